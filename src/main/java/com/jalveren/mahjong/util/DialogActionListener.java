package com.jalveren.mahjong.util;

import android.content.DialogInterface;

/**
 * Class - DialogActionListener
 * 点击Button response
 */
final class DialogActionListener implements DialogInterface.OnClickListener
{
	/**
	 * 成员变量 owner 所属的升级管理器
	 */
	final AppUpdater owner;

	/**
	 * Constructor 初始化
	 */
	DialogActionListener(AppUpdater owner)
	{
		this.owner = owner;
	}

	/**
	 * Method: onClick
	 * @param dialog Dialog管理器
	 * @param which 点击的按钮
	 * void onClick(DialogInterface dialog, int which) 按钮监听：关闭对话框并显示升级对话框
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		owner.showUpdateDialog();
		owner.retryCount = 4;
		AppUpdater.markCancelled(owner);
	}
}

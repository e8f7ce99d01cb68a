package com.jalveren.mahjong.util;

import android.content.DialogInterface;

/**
 * Class - DialogDismissListener
 * Dialog消失时响应的动作
 */
final class DialogDismissListener implements DialogInterface.OnClickListener
{
	/**
	 * 成员变量 owner 所属的升级管理器
	 */
	final AppUpdater owner;

	/**
	 * Constructor 初始化
	 */
	DialogDismissListener(AppUpdater owner)
	{
		this.owner = owner;
	}

	/**
	 * @param dialog Dialog管理器
	 * @param which 点击的按钮
	 * void onClick(DialogInterface dialog, int which) 按钮监听：当点击时关闭对话框
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

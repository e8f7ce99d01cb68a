/*
 * Handles the friends-message screen's buttons: back finishes the FriendsMessage activity, clear
 * only shows a toast, and clicks on any other view id are ignored.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

// 点击事件监听器，处理后退按钮以及清除按钮的事件
public final class FriendsClickListener implements View.OnClickListener {
	// 该监听器所属的Activity
	final FriendsMessage friendsMessage;

	// 构造方法
	public FriendsClickListener(final FriendsMessage FriendsMessage) {
		friendsMessage = FriendsMessage;
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 后退
			friendsMessage.finish();
			break;
		// Clearing changes no data; only the not-open toast is shown.
		case R.id.btn_clear:
			// 清除功能暂未开放，仅提示
			ToastHelper.showToastResId(friendsMessage.getApplicationContext(),
					R.string.toast_function_not_open,
					1000);
			break;
		}
	}
}

/*
 * Turns FriendsMessage broadcasts into list updates. The type comes from the int extra
 * "com.jalveren.lobbyAndMessageAndMycard": 0x12 shows an add-friend-success toast and then
 * refreshes messageAdapter, and 0x23 only refreshes. Any other value, including a missing extra
 * read as 0, does nothing.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

// 消息广播接收器，负责将后端线程发来的广播进行分发
final class FriendsMessageReceiver extends BroadcastReceiver {
	// 该广播接收器所属的Activity
	final FriendsMessage friendsMessage;

	// 构造方法
	FriendsMessageReceiver(final FriendsMessage friendsMessage) {
		super();
		this.friendsMessage = friendsMessage;
	}

	// 供所属Activity创建实例的构造方法，byte参数不使用
	FriendsMessageReceiver(final FriendsMessage friendsMessage, final byte unused) {
		this(friendsMessage);
	}

	@Override
	public final void onReceive(final Context c, final Intent intent) {
		// 获取广播内含，即广播类型标识
		final int type = intent.getIntExtra("com.jalveren.lobbyAndMessageAndMycard",
				0);
		switch (type) {
		// There is no break here, so this case falls into 0x23 and the toast is always followed by
		// the refresh.
		case 0x12:
			ToastHelper.showToastResId(friendsMessage.getApplicationContext(),
					R.string.toast_add_friend_success,
					1000);
			// 继续执行下面的刷新
		case 0x23:
			friendsMessage.messageAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}
}

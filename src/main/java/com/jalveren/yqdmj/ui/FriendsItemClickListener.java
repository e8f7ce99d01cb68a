package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.PlayerInfo;

// 好友消息选中监听器，负责处理列表项目选中事件
public final class FriendsItemClickListener implements AdapterView.OnItemClickListener {
	// 该监听器所属的Activity
	final FriendsMessage friendsMessage;

	// 构造方法
	public FriendsItemClickListener(final FriendsMessage FriendsMessage) {
		friendsMessage = FriendsMessage;
	}

	/* 用户选中某个对象，跳转到ObjectCards界面 */
	@Override
	public final void onItemClick(final AdapterView parent,
								  final View view, final int position, final long id) {
		// The position indexes messageAdapter directly, so it must match the adapter's current
		// order.
		final PlayerInfo friend = (PlayerInfo)
				friendsMessage.messageAdapter.getItem(position);
		// 跳转
		final Intent intent = new Intent(friendsMessage, ObjectCards.class);
		// The selected player reaches ObjectCards through the static
		// ApplicationContext.targetUserId, not an intent extra, so it must be set before
		// startActivity.
		ApplicationContext.targetUserId = friend.getPlayerId();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		friendsMessage.startActivity(intent);
	}

}

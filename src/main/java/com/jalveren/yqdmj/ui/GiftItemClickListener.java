/*
 * Opens ObjectCards for the player behind a tapped row of GiftMessage's list.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.PlayerInfo;

// 收到的礼物消息选中监听器，负责处理列表项目选中事件
public final class GiftItemClickListener implements AdapterView.OnItemClickListener {
	// 该监听器所属的Activity
	final GiftMessage giftMessage;

	// 构造方法
	public GiftItemClickListener(final GiftMessage giftMessage) {
		this.giftMessage = giftMessage;
	}

	/* 用户选中某个对象，跳转到ObjectCards界面 */
	@Override
	public final void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {
		// position indexes giftAdapter directly, and the item is cast to PlayerInfo.
		final PlayerInfo gift = (PlayerInfo) giftMessage.giftAdapter.getItem(position);
		// 跳转
		final Intent intent = new Intent(giftMessage, ObjectCards.class);
		// The player id reaches ObjectCards through the static ApplicationContext.targetUserId
		// rather than an intent extra, so it has to be set before startActivity.
		ApplicationContext.targetUserId = gift.getPlayerId();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		giftMessage.startActivity(intent);
	}

}

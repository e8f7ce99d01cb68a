/*
 * Handles clicks on a player's card screen: back, opening the large avatar, and following or
 * unfollowing the viewed user. Follow actions only queue a request packet; the labels change later
 * when the reply reaches the card receiver.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.mahjong.util.ToastHelper;

import java.nio.ByteBuffer;

public final class ObjectCardsClickListener implements View.OnClickListener {

	final ObjectCards cards;

	public ObjectCardsClickListener(ObjectCards cards) {
		this.cards = cards;
	}

	@Override
	public final void onClick(View clickView) {
		Intent intent = null;
		ByteBuffer buffer = null;
		switch (clickView.getId()) {
		case R.id.btn_back:// 返回
			cards.finish();
			break;
		case R.id.object_card_head:// 大头像
			intent = new Intent(cards, LookHead.class);
			intent.putExtra("FaceId", ApplicationContext.cardInfo.getFaceId());
			cards.startActivity(intent);
			break;
		case R.id.object_card_concern:// 关注
			// Rapid repeat taps are dropped, so one tap queues at most one request.
			if (!GameDataUtil.isRapidClick()) {
				// The label text picks the action: while it reads the follow string a follow
				// request is queued; otherwise an unfollow is queued, unless concern type is 0,
				// which only shows a toast.
				if (cards.concernText.getText().equals(
						cards.getResources().getString(
								R.string.app_concern))) {
					buffer = PacketCodec.buildStringRequestA(2,
								String.valueOf(ApplicationContext.targetUserId));
						ApplicationContext.sendQueue.add(buffer);
				} else {
					if (ApplicationContext.cardInfo.getConcernType() == 0) {
						ToastHelper
								.showToast(cards,
										cards.getResources()
												.getString(
														R.string.app_no_cancel_concern),
										1000);
					} else {
						buffer = PacketCodec.buildStringRequestB(2,
									String.valueOf(ApplicationContext.targetUserId));
							ApplicationContext.sendQueue.add(buffer);
					}
				}

			}
			break;
		}
	}
}

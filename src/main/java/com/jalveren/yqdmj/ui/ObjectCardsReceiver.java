/*
 * Applies server replies to the card screen, chosen by the int extra under
 * "com.jalveren.objectCard"; a missing extra reads as 0 and is ignored.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

final class ObjectCardsReceiver extends BroadcastReceiver {

	final ObjectCards cards;

	private ObjectCardsReceiver(ObjectCards cards) {
		this.cards = cards;
	}

	// 供外部创建实例，byte 参数未使用
	ObjectCardsReceiver(ObjectCards cards, byte ignored) {
		this(cards);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (intent.getIntExtra("com.jalveren.objectCard", 0)) {
		// Code 3 rebuilds the screen: the cards are reset first, then info, gifts and stats are
		// redrawn in that order.
		case 3:
			// 数据返回
			ObjectCards.resetCards(cards);
			cards.refreshCardInfo();
			cards.refreshGifts();
			cards.refreshStats();
			break;
		case 4:
			// 关注完成
			cards.concernText.setText(cards.getResources().getString(
					R.string.app_concerned));
			cards.concernImage.setBackgroundResource(R.drawable.app_card_concerned);
			// The follower count is read back from the displayed text, so that text must hold a
			// plain integer or parseInt throws; the stored count and the label both become the
			// shown value plus one, e.g. "7" becomes 8.
			ApplicationContext.cardInfo.setConcernCount(Integer
					.parseInt(cards.concernNumber.getText().toString()) + 1);
			cards.concernNumber.setText((Integer.parseInt(cards.concernNumber
					.getText().toString()) + 1) + "");
			break;
		case 25:
			// 取消关注
			if (ApplicationContext.friendFlag) {
				ApplicationContext.cardInfo.setConcernType(0);
				cards.addFriendImage
						.setBackgroundResource(R.drawable.app_add_friend_txt);
			} else {
				cards.concernText.setText(cards.getResources().getString(
						R.string.app_concern));
				cards.concernImage
						.setBackgroundResource(R.drawable.app_card_concern);
				ApplicationContext.cardInfo.setConcernCount(Integer
						.parseInt(cards.concernNumber.getText().toString()) - 1);
				cards.concernNumber.setText((Integer.parseInt(cards.concernNumber
						.getText().toString()) - 1) + "");
			}
			break;
		default:
			break;
		}
	}
}

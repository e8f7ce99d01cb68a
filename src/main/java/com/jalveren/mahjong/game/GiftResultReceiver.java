/*
 * Reacts to gift broadcasts by the code in the extra com.jalveren.giftList. Code 20 only redraws
 * the gift list. Code 21 reports a send result, taken from ApplicationContext.giftSendSucceeded,
 * as a success or failure toast.
 */
package com.jalveren.mahjong.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.ui.DemandMessage;
import com.jalveren.mahjong.util.ToastHelper;

final class GiftResultReceiver extends BroadcastReceiver
{

	final GamingGiftList giftList;

	GiftResultReceiver(GamingGiftList giftList)
	{
		this.giftList = giftList;
	}

	public final void onReceive(Context context, Intent intent)
	{
		// A missing extra reads as 0, which matches no case, so nothing happens.
		switch (intent.getIntExtra("com.jalveren.giftList", 0))
		{
		case 20:
			this.giftList.adapter.notifyDataSetChanged();
			break;

		case 21:
			if (ApplicationContext.giftSendSucceeded)
			{

				this.giftList.adapter.notifyDataSetChanged();
				ToastHelper.showToastResId(this.giftList.getApplicationContext(), R.string.give_success, 1000);
				// Only while the gift screen is active and DemandMessage has a handler does that
				// handler get message 0x999 and the gift list get reloaded. Without both, success
				// only redraws the list and shows the toast.
				if (this.giftList.active && DemandMessage.messageHandler != null)
				{
					Message msg = new Message();
					msg.what = 0x999;
					DemandMessage.messageHandler.sendMessage(msg);
					GamingGiftList.refreshGifts(this.giftList);
				}
			}

			else
			{
				ToastHelper.showToastResId(this.giftList.getApplicationContext(), R.string.give_fail, 1000);
			}

		}
	}

}

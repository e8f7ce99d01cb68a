/*
 * Reacts on the GiveGiftList screen to broadcasts keyed by the int extra "com.jalveren.giftList":
 * 20 refreshes the list and 21 reports the end of a send. On success it refreshes and toasts, and
 * on failure it only shows the give_fail toast. A missing extra reads as 0 and is ignored like any
 * other value.
 */
package com.jalveren.yqdmj.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.ui.DemandMessage;
import com.jalveren.mahjong.util.ToastHelper;

final class GiveGiftReceiver extends BroadcastReceiver
{
	final GiveGiftList list;

	GiveGiftReceiver(GiveGiftList list)
	{
		this.list = list;
	}

	GiveGiftReceiver(GiveGiftList list, byte marker)
	{
		this(list);
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		switch(intent.getIntExtra("com.jalveren.giftList", 0))
		{
		case 20: // 刷新礼物列表
			this.list.giftAdapter.notifyDataSetChanged();
			break;

		case 21: // 送礼完毕
			// Success is read from giftSendSucceeded, not from the intent. It must be set before
			// flag 21 is broadcast.
			if(ApplicationContext.giftSendSucceeded)
			{
				list.giftAdapter.notifyDataSetChanged();

				ToastHelper.showToastResId(this.list.getApplicationContext(), R.string.give_success,
						1000);

				// Message 2457 goes out and markBusy runs only when the list is idle and
				// DemandMessage has a handler registered; otherwise neither happens.
				if(list.isIdle && DemandMessage.messageHandler != null)
				{
					Message message = new Message();

					message.what = 2457;

					DemandMessage.messageHandler.sendMessage(message);

					GiveGiftList.markBusy(list);
				}
			}
			else
			{
				ToastHelper.showToastResId(this.list.getApplicationContext(), R.string.give_fail,
						1000);
			}

			break;
		}
	}
}

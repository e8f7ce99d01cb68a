/*
 * Reacts to broadcasts by reading an int extra. The value 37 makes the gift screen re-sort its
 * gifts and refresh its list adapter. Any other value, including a missing extra read as 0, does
 * nothing.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GiftMessageReceiver extends BroadcastReceiver {

	final GiftMessage gift;
	GiftMessageReceiver(GiftMessage gift) {
		super();
		this.gift = gift;
	}

	GiftMessageReceiver(GiftMessage gift, byte unused) {
		this(gift);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int v = intent.getIntExtra("com.jalveren.lobbyAndMessageAndMycard", 0);
		switch (v) {
		case 37:
			gift.sortGifts();
			gift.giftAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

}

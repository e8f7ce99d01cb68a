/*
 * Broadcast receiver that refreshes DemandMessage's list. For an int extra of 36 it reloads the
 * adapter from ApplicationContext.demandMessages, updates which time labels show, redraws and
 * scrolls to the last row. Other values, including the default 0 when the extra is missing, are
 * ignored.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;

final class DemandMessageReceiver extends BroadcastReceiver {
	final DemandMessage demandMessage;

	private DemandMessageReceiver(DemandMessage demandmessage) {
		super();
		this.demandMessage = demandmessage;
	}

	DemandMessageReceiver(DemandMessage demandmessage, byte unused) {
		this(demandmessage);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra("com.jalveren.lobbyAndMessageAndMycard", 0);
		switch (type) {
		case 36:
			demandMessage.demandAdapter
					.setMessages(ApplicationContext.demandMessages);
			demandMessage.demandAdapter
					.markTimeVisibility(ApplicationContext.demandMessages);
			demandMessage.demandAdapter.notifyDataSetChanged();
			demandMessage.demandList.setSelection(demandMessage.demandList.getCount()-1);
			break;
		}
	}

}

package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MyselfCardReceiver extends BroadcastReceiver {

	final MyselfCard card;

	private MyselfCardReceiver(MyselfCard myselfCard) {
		this.card = myselfCard;
	}

	/* synthetic */ MyselfCardReceiver(MyselfCard myselfCard, byte b) {
	        this(myselfCard);
	}

	public final void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra("com.jalveren.lobbyAndMessageAndMycard", 0)) {
        case 6:
        	card.reloadCardData();
        	card.refreshCardView();
        	break;
        }
    }
}

/*
 * Refreshes the card screen when a broadcast's extra is 6: the card info is redrawn first, then
 * the game record.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MyselfCardReceiver extends BroadcastReceiver {

	final MyselfCard card;

	MyselfCardReceiver(MyselfCard myselfCard) {
		this.card = myselfCard;
	}

	/* synthetic */ MyselfCardReceiver(MyselfCard myselfCard, byte b) {
	        this(myselfCard);
	}

	public final void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0 and, like any other code, is ignored.
        switch (intent.getIntExtra("com.jalveren.lobbyAndMessageAndMycard", 0)) {
        case 6:
        	MyselfCard.showCardInfo(card);
        	MyselfCard.showGameRecord(card);
        	break;
        }
    }
}

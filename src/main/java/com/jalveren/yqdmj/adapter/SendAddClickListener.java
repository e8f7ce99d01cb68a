/*
 * Handles the send button of a freshly inflated row. For rows whose getWinTotal() is 1, it records
 * recipient details in static fields of ApplicationContext and starts GiveGiftList with the row's
 * getCoins() as the giftId extra.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.widget.GiveGiftList;
import com.jalveren.yqdmj.model.UserProfile;

final class SendAddClickListener implements View.OnClickListener {

        /**
         * Fixed when getView creates the row; later binds of a recycled view replace this listener
         * with ReusedSendAddClickListener.
         */
        private final int position;
        final DemandMessageAdapter adapter;

        SendAddClickListener(DemandMessageAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }
        
        @Override
        public final void onClick(View v) {
        	if (((UserProfile)adapter.messages.get(position)).getWinTotal()==1)//赠送
        	{
        	ApplicationContext.targetUserId = ((UserProfile)adapter.messages.get(position)).getAge();
        	ApplicationContext.giftReceiver = ((UserProfile)adapter.messages.get(position)).getCity();
        	ApplicationContext.giftPosition = position;
        	Intent intent = new Intent(adapter.context, GiveGiftList.class);
        	intent.putExtra("giftId", ((UserProfile)adapter.messages.get(position)).getCoins());
        	// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
        	// Activity.
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	adapter.context.startActivity(intent);
        	}
        }
    }

/*
 * Send-button handler for recycled rows, behaving like SendAddClickListener. When the row's
 * getWinTotal() is 1, it stores the target id, receiver name and position in ApplicationContext
 * and opens GiveGiftList with the row's getCoins() as the giftId extra.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.widget.GiveGiftList;
import com.jalveren.yqdmj.model.UserProfile;

final class ReusedSendAddClickListener implements View.OnClickListener {

        private final int position;
        final DemandMessageAdapter adapter;

        ReusedSendAddClickListener(DemandMessageAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }
        
        @Override
        public final void onClick(View v) {
        	// Any other value, such as 2 where getView hides this button, makes the click do
        	// nothing.
        	if (((UserProfile)adapter.messages.get(position)).getWinTotal()==1)//赠送
        	{
        	ApplicationContext.targetUserId = ((UserProfile)adapter.messages.get(position)).getAge();
        	ApplicationContext.giftReceiver = ((UserProfile)adapter.messages.get(position)).getCity();
        	ApplicationContext.giftPosition = position;
        	Intent intent = new Intent(adapter.context, GiveGiftList.class);
        	intent.putExtra("giftId", ((UserProfile)adapter.messages.get(position)).getCoins());
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	adapter.context.startActivity(intent);
        	}
        }
    }

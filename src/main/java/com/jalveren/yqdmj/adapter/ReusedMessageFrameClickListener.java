/*
 * Click handler that getView installs on the frame of a recycled row, so the click uses the row's
 * current position. It acts the same as MessageFrameClickListener: it passes getAge() through
 * ApplicationContext.targetUserId and opens ObjectCards.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.ui.ObjectCards;
import com.jalveren.yqdmj.model.UserProfile;

final class ReusedMessageFrameClickListener implements View.OnClickListener {

        private final int position;
        final DemandMessageAdapter adapter;

        ReusedMessageFrameClickListener(DemandMessageAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }
        
        @Override
        public final void onClick(View v) {
        	ApplicationContext.targetUserId = ((UserProfile)adapter.messages.get(position)).getAge();
        	
        	Intent intent = new Intent(adapter.context, ObjectCards.class);
        	// Needed for startActivity when adapter.context is not an Activity.
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	adapter.context.startActivity(intent);
        }
    }

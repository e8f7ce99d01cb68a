package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.yqdmj.ui.ThanksObjects;

/**
 * Thanks-button listener set when a message row is first created.
 */
final class GiftMessageThanksListener implements View.OnClickListener {
    private final int position;
    final GiftMessageAdapter adapter;

    GiftMessageThanksListener(GiftMessageAdapter paramGiftMessageAdapter, int paramInt)
    {
        this.adapter = paramGiftMessageAdapter;
        this.position = paramInt;
    }

    public final void onClick(View paramView)
    {
        // The chosen player's id is handed over through a static field rather than an Intent
        // extra, so ThanksObjects reads it from ApplicationContext.
        ApplicationContext.thanksPlayerId = ((PlayerInfo)this.adapter.items.get(this.position)).getPlayerId();
        Intent localIntent = new Intent(this.adapter.context, ThanksObjects.class);
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. It lets the activity be started from a
        // context that may not be an Activity.
        localIntent.addFlags(268435456);

        this.adapter.context.startActivity(localIntent);
    }
}

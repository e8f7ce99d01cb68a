/*
 * Does the same thanks action as GiftMessageThanksListener and is attached when GiftMessageAdapter
 * rebinds a recycled row. It records the player id at its position in
 * ApplicationContext.thanksPlayerId and starts ThanksObjects. The item is looked up at click time,
 * so the list must still hold that position.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.yqdmj.ui.ThanksObjects;

final class RecycledThanksListener implements View.OnClickListener {
    private final int position;
    final GiftMessageAdapter adapter;

    RecycledThanksListener(GiftMessageAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    public final void onClick(View view)
    {
        ApplicationContext.thanksPlayerId = ((PlayerInfo)this.adapter.items.get(this.position)).getPlayerId();
        Intent intent = new Intent(this.adapter.context, ThanksObjects.class);

        // Intent.FLAG_ACTIVITY_NEW_TASK lets the activity be started from a
        // context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this.adapter.context.startActivity(intent);
    }
}

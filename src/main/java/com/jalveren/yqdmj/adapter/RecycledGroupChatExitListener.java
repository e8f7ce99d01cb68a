/*
 * ChooseGroupChatAdapter attaches this to the exit button each time a recycled row is rebound; a
 * click sends a broadcast through ApplicationContext.instance whose action string is also the key
 * of its int extra 0x45.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;

final class RecycledGroupChatExitListener implements android.view.View.OnClickListener
{
    final ChooseGroupChatAdapter adapter;

    RecycledGroupChatExitListener(final ChooseGroupChatAdapter adapter0)
    {
        adapter = adapter0;
    }

    @Override
    public final void onClick(final View view)
    {
        Intent i = new Intent();
        i.setAction("com.jalveren.GroupChating");
        i.putExtra("com.jalveren.GroupChating", 0x45);
        ApplicationContext.instance.sendBroadcast(i);
    }
}

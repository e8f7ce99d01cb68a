/*
 * Clicks on the exit button of freshly inflated group chat rows send a broadcast through
 * ApplicationContext.instance whose action string also serves as the key of its int extra 0x45.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;

final class GroupChatExitListener implements android.view.View.OnClickListener
{
    final ChooseGroupChatAdapter adapter;

    GroupChatExitListener(ChooseGroupChatAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view)
    {
        Intent i = new Intent();
        i.setAction("com.jalveren.GroupChating");
        i.putExtra("com.jalveren.GroupChating", 0x45);
        ApplicationContext.instance.sendBroadcast(i);
    }
}

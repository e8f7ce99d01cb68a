/*
 * Replaces a recycled row's click handler on each rebind, so the click uses the position the row
 * currently shows. A click clears the shared checked map, marks this position and redraws so the
 * arrow moves. After 300 ms it passes the row's nick to RecycledGroupChatSelectRunnable.
 */
package com.jalveren.yqdmj.adapter;

import android.os.Handler;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.ScoreBoard;

final class RecycledGroupChatItemClickListener implements android.view.View.OnClickListener
{
    final ChooseGroupChatAdapter adapter;
    private final int position;

    RecycledGroupChatItemClickListener(final ChooseGroupChatAdapter adapter0, final int position0)
    {
        adapter = adapter0;
        position = position0;
    }

    @Override
    public final void onClick(final View view)
    {
        for(int i = 0; i < ChooseGroupChatAdapter.getCheckedStates().size(); i++)
            ChooseGroupChatAdapter.getCheckedStates().put(Integer.valueOf(i), Boolean.valueOf(false));

        ChooseGroupChatAdapter.getCheckedStates().put(Integer.valueOf(position), Boolean.valueOf(true));
        // new Handler() binds to the looper of the thread running onClick, so the delayed runnable
        // runs on that same thread.
        adapter.notifyDataSetChanged();
        // Reads the nick from ApplicationContext.chatParamList, which must be in the same order as
        // the adapter's items.
        String s = ((ScoreBoard)ApplicationContext.chatParamList.get(position)).getPlayerNick();
        (new Handler()).postDelayed(new RecycledGroupChatSelectRunnable(this, s), 300L);
    }
}

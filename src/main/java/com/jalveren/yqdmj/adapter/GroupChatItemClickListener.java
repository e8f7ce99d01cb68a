/*
 * Handles a click on a freshly inflated group chat row: it clears the shared checked map, marks
 * its own position and redraws the list. After 300 ms it hands the row's nick to
 * GroupChatSelectRunnable.
 */
package com.jalveren.yqdmj.adapter;

import android.os.Handler;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.ScoreBoard;

final class GroupChatItemClickListener implements android.view.View.OnClickListener
{
    final ChooseGroupChatAdapter adapter;
    private final int position;

    GroupChatItemClickListener(ChooseGroupChatAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view)
    {
        // Resets indexes 0 to size-1 of the shared map, which the adapter filled with an entry for
        // every row.
        for(int i = 0; i < ChooseGroupChatAdapter.getCheckedStates().size(); i++)
            ChooseGroupChatAdapter.getCheckedStates().put(Integer.valueOf(i), Boolean.valueOf(false));

        ChooseGroupChatAdapter.getCheckedStates().put(Integer.valueOf(position), Boolean.valueOf(true));
        // The redraw moves the arrow to the new selection; the Handler created below binds to the
        // clicking thread's looper, so the runnable runs on that thread.
        adapter.notifyDataSetChanged();
        // Indexes ApplicationContext.chatParamList by row position, so that list must be in the
        // same order as the adapter's items.
        String s = ((ScoreBoard)ApplicationContext.chatParamList.get(position)).getPlayerNick();
        (new Handler()).postDelayed(new GroupChatSelectRunnable(this, s), 300L);
    }
}

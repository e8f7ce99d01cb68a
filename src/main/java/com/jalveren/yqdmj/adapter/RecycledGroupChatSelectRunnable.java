/*
 * After the click delay, selects the channel named by the captured nick through
 * IrcStateController, then finishes the activity held by the listener's adapter.
 */
package com.jalveren.yqdmj.adapter;

import com.jalveren.backstage.IrcStateController;

final class RecycledGroupChatSelectRunnable implements Runnable
{
    private final String selectedName;
    final RecycledGroupChatItemClickListener parent;

    RecycledGroupChatSelectRunnable(final RecycledGroupChatItemClickListener parent0, final String name)
    {
        parent = parent0;
        selectedName = name;
    }

    @Override
    public final void run()
    {
        IrcStateController.selectChannel(selectedName);
        parent.adapter.activity.finish();
    }
}

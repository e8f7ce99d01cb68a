/*
 * Runs after the click delay: it selects the channel for the captured nick through
 * IrcStateController, then finishes the activity it reaches through the listener's adapter field.
 */
package com.jalveren.yqdmj.adapter;

import com.jalveren.backstage.IrcStateController;

final class GroupChatSelectRunnable implements Runnable
{
    private final String selectedName;
    final GroupChatItemClickListener parent;

    GroupChatSelectRunnable(GroupChatItemClickListener parent, String name)
    {
        this.parent = parent;
        this.selectedName = name;
    }

    @Override
    public final void run()
    {
        IrcStateController.selectChannel(selectedName);
        parent.adapter.activity.finish();
    }
}

/*
 * Pauses the invite grid's adapter while the grid is touched or flung and resumes it when
 * scrolling stops. On every state change it refreshes the grid, so the adapter redraws under the
 * new setting.
 */
package com.jalveren.yqdmj.ui;

import android.widget.AbsListView;

public final class InvitePersonScrollListener implements AbsListView.OnScrollListener
{
	final InvitePerson invitePersonScroll;

	public InvitePersonScrollListener(InvitePerson invitePerson)
	{
		this.invitePersonScroll = invitePerson;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{

	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Any other state value leaves the paused flag as it is but still triggers the refresh
		// below.
		switch (scrollState)
		{
		case 2: // SCROLL_STATE_FLING
			invitePersonScroll.adapter.setPaused(true);
			break;
		case 1: // SCROLL_STATE_TOUCH_SCROLL
			invitePersonScroll.adapter.setPaused(true);
			break;
		case 0: // SCROLL_STATE_IDLE
			invitePersonScroll.adapter.setPaused(false);
			break;
		}
		invitePersonScroll.adapter.notifyDataSetChanged();
	}
}

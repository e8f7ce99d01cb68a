package com.jalveren.yqdmj.ui;

import android.widget.AbsListView;

public final class ChooseFriendsScrollListener implements AbsListView.OnScrollListener
{
	final ChooseFriends friends;

	public ChooseFriendsScrollListener(ChooseFriends friends)
	{
		this.friends = friends;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	/**
	 * The adapter is inverted while the list moves and back at idle; rows redraw on each change.
	 */
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (this.friends.adapter == null)
		{
			return;
		}
		this.friends.adapter.setInverted(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		this.friends.adapter.notifyDataSetChanged();
	}
}

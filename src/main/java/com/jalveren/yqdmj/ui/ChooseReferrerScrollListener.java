package com.jalveren.yqdmj.ui;

import android.widget.AbsListView;

public final class ChooseReferrerScrollListener implements AbsListView.OnScrollListener
{
	final ChooseReferrer referrer;

	public ChooseReferrerScrollListener(ChooseReferrer referrer)
	{
		this.referrer = referrer;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	/**
	 * The adapter is inverted while the list moves and back at idle; rows redraw on each change.
	 * The first scroll ends the first load.
	 */
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		ChooseReferrer.setFirstLoadDone(this.referrer);
		this.referrer.referrerAdapter.setInverted(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		this.referrer.referrerAdapter.notifyDataSetChanged();
	}
}

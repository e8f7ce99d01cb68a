package com.jalveren.yqdmj.widget;

import android.widget.AbsListView;

final class ScoreRankScrollListener implements AbsListView.OnScrollListener
{
	final ScoreRankActivity rank;

	ScoreRankScrollListener(ScoreRankActivity rank)
	{
		this.rank = rank;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	/**
	 * Only a fling sets the adapter's load flag; touch scroll and idle clear it. Rows redraw on
	 * each change.
	 */
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.rank.adapter.setLoadHighRes(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		this.rank.adapter.notifyDataSetChanged();
	}
}

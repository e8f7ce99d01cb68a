/*
 * Pager adapter over a fixed list of prebuilt page views.
 */
package com.jalveren.yqdmj.ui;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

final class FriendsPagerAdapter extends PagerAdapter {
	final Activity findFriends;
	private final ArrayList pages;

	FriendsPagerAdapter(Activity activity, ArrayList arraylist) {
		super();
		this.findFriends = activity;
		this.pages = arraylist;
	}

	@Override
	public final boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public final int getCount() {
		return pages.size();
	}

	@Override
	public final void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView((View) pages.get(position));
	}

	/**
	 * Adds the page view at this position to the pager and returns that same view as the page key,
	 * which isViewFromObject matches by identity; destroyItem removes it again. The list is only
	 * read here, so getCount stays constant.
	 */
	@Override
	public final Object instantiateItem(View viewpager, int position) {
		((ViewPager) viewpager).addView((View) pages.get(position));
		return (pages.get(position));
	}
}

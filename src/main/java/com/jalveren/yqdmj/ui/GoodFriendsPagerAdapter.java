/*
 * Supplies a fixed list of prebuilt views as the friends screen's ViewPager pages. A view is added
 * to the pager when its page is instantiated and removed when it is destroyed. The view itself
 * serves as the page key.
 */
package com.jalveren.yqdmj.ui;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;

final class GoodFriendsPagerAdapter extends PagerAdapter {

	final GoodFriends friends;
	/**
	 * This is a raw list. Every element must be a View, as the casts in instantiateItem and
	 * destroyItem assume.
	 */
	private final ArrayList views;

	GoodFriendsPagerAdapter(GoodFriends friends, ArrayList views) {
		super();
		this.friends = friends;
		this.views = views;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, as returned by instantiateItem(View, int).
		return view == object;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) views.get(position));
		return views.get(position);
	}
	
}

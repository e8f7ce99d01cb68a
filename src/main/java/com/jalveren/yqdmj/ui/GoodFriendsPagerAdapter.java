package com.jalveren.yqdmj.ui;

import android.support.v4.view.ViewPager;
import android.support.v4.view.aa;
import android.view.View;

import java.util.ArrayList;

/**
 * Serves a fixed list of prebuilt views; page position equals list index.
 */
final class GoodFriendsPagerAdapter extends aa {

	final GoodFriends friends;
	private final ArrayList views;

	GoodFriendsPagerAdapter(GoodFriends friends, ArrayList views) {
		super();
		this.friends = friends;
		this.views = views;
	}

	@Override
	public boolean a(View view, Object object) {
		// The page key is the view itself, as returned by a(View, int).
		return view == object;
	}

	@Override
	public int a() {
		return views.size();
	}

	@Override
	public void b(View container, int position) {
		((ViewPager) container).removeView((View) views.get(position));
	}

	/**
	 * Position must lie in 0 to views.size() - 1; the same view is added and returned.
	 */
	@Override
	public Object a(View container, int position) {
		((ViewPager) container).addView((View) views.get(position));
		return views.get(position);
	}
	
}

/*
 * Pages over a list of prebuilt views: each page object is the view itself, added to the pager
 * when instantiated and removed when destroyed, so isViewFromObject is an identity check.
 */
package com.jalveren.yqdmj.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

final class ObtainGoldPagerAdapter
extends android.support.v4.view.PagerAdapter {

private final ArrayList items;

final ObtainGold gold;

ObtainGoldPagerAdapter(ObtainGold gold, ArrayList items) {
	this.gold = gold;
	this.items = items;
}

@Override
public final boolean isViewFromObject(View view, Object object) {
	return view == object;
}

@Override
public final int getCount() {
	// The list is held by reference, so its size at each call sets the page count.
	return items.size();
}

@Override
public final void destroyItem(View container, int position, Object object) {
	((ViewPager) container).removeView((View) items.get(position));
}

@Override
public final Object instantiateItem(View container, int position) {
	((ViewPager) container).addView((View) items.get(position));
	return items.get(position);
}
}

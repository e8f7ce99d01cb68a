/*
 * Updates four page-indicator images when the referrer guide's ViewPager selects a page. The
 * selected page's image gets the current-page drawable and the other three get the plain one. The
 * page number is then stored in currentPage.
 */
package com.jalveren.yqdmj.ui;

import android.support.v4.view.ViewPager;

import com.jalveren.mahjong.R;

public final class HowReferrerPersonPageChangeListener implements ViewPager.OnPageChangeListener {

	final HowReferrerPerson person;
	
	public HowReferrerPersonPageChangeListener(HowReferrerPerson person) {
		super();
		this.person = person;
	}
	
	@Override
	public void onPageSelected(int page) {
		// Each case sets all four images, so no earlier highlight survives. For example, page 2
		// highlights only page2Image.
		switch (page) {
		case 0:
			person.page0Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page_now));
			person.page1Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page));
			person.page2Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page));
			person.page3Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page));
			break;
		case 1:
			person.page0Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page));
			person.page1Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page_now));
			person.page2Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page));
			person.page3Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page));
			break;
		case 2:
			person.page0Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page));
			person.page1Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page));
			person.page2Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page_now));
			person.page3Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page));
			break;
		case 3:
			person.page0Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page));
			person.page1Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page));
			person.page2Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page));
			person.page3Image.setImageDrawable(person.getResources().getDrawable(R.drawable.app_page_now));
			break;
		}
		// This is stored for any page value, even one outside 0 to 3, which changes no images.
		person.currentPage = page;
	}

	/**
	 * Scroll progress and scroll state are ignored. The indicator changes only once a page is
	 * selected.
	 */
	@Override
	public void onPageScrolled(int page, float offset, int offsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}

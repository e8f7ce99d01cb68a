/*
 * Reacts to FindFriends pager page changes. It highlights the tab button for the new page, and on
 * ranking pages 1 to 4 it either requests that ranking or refreshes the adapter that already has
 * data in ApplicationContext. A request shows the loading indicator and queues a packet; a
 * FindFriendsReceiver broadcast can later refresh the adapter and close the indicator. Page 0 only
 * changes backgrounds. currentTab is updated for every page.
 */
package com.jalveren.yqdmj.ui;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;

import java.nio.ByteBuffer;

public final class TabPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	final FindFriends activity;

	public TabPageChangeListener(FindFriends activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(int pos) {
		switch (pos) {
		case 0:
			this.activity.nearbyChoose.setBackgroundResource(R.drawable.app_bottom_press);
			this.activity.attentionChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.charmChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.experienceChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.bigGoldChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			break;
		case 1:
			this.activity.nearbyChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.attentionChoose.setBackgroundResource(R.drawable.app_bottom_press);
			this.activity.charmChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.experienceChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.bigGoldChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			// An empty list counts as not loaded, so a ranking whose reply was empty is requested
			// again each time its page is selected.
			if (ApplicationContext.rankList1.size() == 0) {
				ApplicationContext.rankList1.clear();
				FindFriends.showLoading(activity);
				// Page numbers and request arguments differ: page 1 sends 3, page 2 sends 1, page
				// 3 sends 2 and page 4 sends 4. Keep this pairing if the pages are reordered.
				ByteBuffer request = PacketCodec.buildIntRequestB(3);
				ApplicationContext.sendQueue.add(request);
			}else {
				// The data is already cached, so no request is sent and the existing rows are just
				// redrawn.
				this.activity.rankAdapter1.notifyDataSetChanged();
			}
			break;
		case 2:
			this.activity.nearbyChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.attentionChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.charmChoose.setBackgroundResource(R.drawable.app_bottom_press);
			this.activity.experienceChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.bigGoldChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			if (ApplicationContext.rankList2.size() == 0) {
				ApplicationContext.rankList2.clear();
				FindFriends.showLoading(activity);
				ByteBuffer request = PacketCodec.buildIntRequestB(1);
				ApplicationContext.sendQueue.add(request);
			}else {
				this.activity.rankAdapter2.notifyDataSetChanged();
			}
			break;
		case 3:
			this.activity.nearbyChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.attentionChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.charmChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.experienceChoose.setBackgroundResource(R.drawable.app_bottom_press);
			this.activity.bigGoldChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			if (ApplicationContext.rankList3.size() == 0) {
				ApplicationContext.rankList3.clear();
				FindFriends.showLoading(activity);
				ByteBuffer request = PacketCodec.buildIntRequestB(2);
				ApplicationContext.sendQueue.add(request);
			}else {
				this.activity.rankAdapter3.notifyDataSetChanged();
			}
			break;
		case 4:
			this.activity.nearbyChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.attentionChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.charmChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.experienceChoose.setBackgroundResource(R.drawable.app_bottom_normal);
			this.activity.bigGoldChoose.setBackgroundResource(R.drawable.app_bottom_press);
			if (ApplicationContext.rankList4.size() == 0) {
				ApplicationContext.rankList4.clear();
				FindFriends.showLoading(activity);
				ByteBuffer request = PacketCodec.buildIntRequestB(4);
				ApplicationContext.sendQueue.add(request);
			}else {
				this.activity.rankAdapter4.notifyDataSetChanged();
			}
			break;
		}
		// Set after the switch, so currentTab follows pos even for a position with no case above.
		this.activity.currentTab = pos;

	}

	/**
	 * Scroll progress and scroll state are not needed here; only the page finally selected is
	 * handled.
	 */
	@Override
	public final void onPageScrolled(int pos, float posOffset, int offsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}

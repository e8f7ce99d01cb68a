/*
 * Keeps the gold screen's bottom tabs in step with the pager when the user swipes, and loads each
 * page's content as it is selected.
 */
package com.jalveren.yqdmj.ui;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.TopupAdapter;
import com.jalveren.backstage.PacketCodec;

import java.nio.ByteBuffer;

public final class ObtainGoldPageChangeListener implements
		android.support.v4.view.ViewPager.OnPageChangeListener {

	final ObtainGold gold;

	public ObtainGoldPageChangeListener(ObtainGold gold) {
		this.gold = gold;
	}

	@Override
	public final void onPageSelected(int page) {
		ByteBuffer buffer;
		switch (page) {
		case 0:
			gold.freeTabButton.setBackgroundResource(R.drawable.app_bottom_press);
			gold.topUpTabButton
					.setBackgroundResource(R.drawable.app_bottom_normal);
			// Each time the free page is shown a request with no body is queued; the list itself
			// is refreshed when its reply arrives.
			buffer = PacketCodec.buildEmptyRequest4_11();
			ApplicationContext.sendQueue.add(buffer);
			break;
		case 1:
			gold.freeTabButton
					.setBackgroundResource(R.drawable.app_bottom_normal);
			gold.topUpTabButton.setBackgroundResource(R.drawable.app_bottom_press);
			// A new top-up adapter is built from the shared money list only once that list is
			// loaded; while it is null the list keeps any earlier adapter.
			if (ApplicationContext.moneyList != null) {
				gold.taskManager = new TopupAdapter(gold,
						ApplicationContext.moneyList, R.layout.top_up_item);
				gold.topUpList.setAdapter(gold.taskManager);
				gold.taskManager.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		// selectedPage is updated for every index, including ones with no branch.
		gold.selectedPage = page;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

}

/*
 * Refreshes the gold count once a second: each run reschedules itself on the refresh handler
 * first, then writes the value.
 */
package com.jalveren.yqdmj.ui;

import com.jalveren.mahjong.ApplicationContext;

final class GoldTickerTask implements Runnable {

	final ObtainGold gold;

	GoldTickerTask(ObtainGold gold) {
		this.gold = gold;
	}

	@Override
	public final void run() {
		gold.refreshHandler.postDelayed(gold.refreshTask, 1000);
		// Above 100000 the count is shown in units of 10000 by integer division, so 123456 reads
		// "12万"; 100000 itself shows in full.
		if (ApplicationContext.userInfo.getGold() > 100000) {
			gold.goldText.setText(ApplicationContext.userInfo.getGold()
					/ 10000 + "万");
		} else {
			gold.goldText
					.setText(ApplicationContext.userInfo.getGold() + "");
		}
	}
}

package com.jalveren.yqdmj.ui;

import java.util.TimerTask;

final class CustomerServicePollTask extends TimerTask {

	final SupplyCustomerService activity;

	CustomerServicePollTask(SupplyCustomerService activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Runs on the Timer thread: the redraw of the current page's table list is posted to the UI
	 * thread.
	 */
	@Override
	public final void run() {
		activity.pager.post(new Runnable() {
			public void run() {
				if (activity.currentPage == 0 && activity.primaryAdapter != null) {
					activity.primaryAdapter.notifyDataSetChanged();
				} else if (activity.currentPage == 1 && activity.intermediateAdapter != null) {
					activity.intermediateAdapter.notifyDataSetChanged();
				} else if (activity.currentPage == 2 && activity.highAdapter != null) {
					activity.highAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}

/*
 * Runs once the delay scheduled by GoodFriendsClickListener ends. It restores the friends screen's
 * reconnect and details buttons and hides the progress bar.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

final class ReconnectRunnable implements Runnable {

	final GoodFriendsClickListener owner;
	
	ReconnectRunnable(GoodFriendsClickListener owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.friends.reconnectButton.setVisibility(View.VISIBLE);
		owner.friends.lookBreaklineButton.setVisibility(View.VISIBLE);
		owner.friends.breaklineBar.setVisibility(View.GONE);
	}

}

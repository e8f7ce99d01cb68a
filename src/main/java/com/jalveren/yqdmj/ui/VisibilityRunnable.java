/*
 * Runnable that puts FindFriends, reached through the host click listener's findFriends field,
 * into its reconnected state: it shows networkReconnected and networkLookBreakline and hides
 * breaklineBar.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

final class VisibilityRunnable implements Runnable {
	final FindFriendsClickListener host;

	VisibilityRunnable(FindFriendsClickListener host) {
		super();
		this.host = host;
	}

	@Override
	public final void run() {
		this.host.findFriends.networkReconnected.setVisibility(View.VISIBLE);
		this.host.findFriends.networkLookBreakline.setVisibility(View.VISIBLE);
		this.host.findFriends.breaklineBar.setVisibility(View.GONE);
	}
}

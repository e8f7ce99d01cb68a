/*
 * Applies FindFriendsStatusTask's results to the FindFriends views on the thread it was created
 * on. Code 628995 shows networkBreaklinePrompt; 628996 hides it and the progress bar and shows the
 * reconnect button; other codes do nothing.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class FindFriendsHandler extends Handler {
	final FindFriends findFriends;

	FindFriendsHandler(FindFriends findfriends) {
		super();
		this.findFriends = findfriends;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 628995:
			findFriends.networkBreaklinePrompt.setVisibility(View.VISIBLE);
			break;
		case 628996:
			findFriends.networkBreaklinePrompt.setVisibility(View.GONE);
			findFriends.networkReconnected.setVisibility(View.VISIBLE);
			findFriends.breaklineBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}

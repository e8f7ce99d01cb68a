/*
 * Runs once the reconnect delay from GroupChatClickListener ends. Through the listener's chat
 * reference, it restores the reconnect and details buttons and hides the progress bar.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

final class GroupChatReconnectRunnable implements Runnable {

	final GroupChatClickListener owner;
	
	GroupChatReconnectRunnable(GroupChatClickListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.chat.reconnectButton.setVisibility(View.VISIBLE);
		owner.chat.lookBreaklineButton.setVisibility(View.VISIBLE);
		owner.chat.breaklineBar.setVisibility(View.GONE);
	}

}

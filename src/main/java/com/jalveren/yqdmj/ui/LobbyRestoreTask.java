/*
 * Posted ten seconds after a reconnect click, this brings back the reconnect and disconnect-detail
 * buttons and hides the progress bar, reaching the lobby through the listener that posted it.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

final class LobbyRestoreTask implements Runnable {
	final LobbyClickListener listener;

	LobbyRestoreTask(final LobbyClickListener listener) {
		this.listener = listener;

	}

	@Override
	public final void run() {
		listener.lobby.reconnectButton.setVisibility(View.VISIBLE);
		listener.lobby.lookBreaklineButton.setVisibility(View.VISIBLE);
		listener.lobby.breaklineBar.setVisibility(View.GONE);
	}
}

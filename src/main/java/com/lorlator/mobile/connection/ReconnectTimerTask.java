/*
 * Timer task that drives reconnect attempts for a ConnectionManager. Each run first calls
 * addReconnectElapsed. Once owner.reconnectElapsed reaches 30000, it cancels the owner's reconnect
 * timer, clears it and calls notifyReconnectTimeout. Otherwise it calls sendReget and then
 * notifyReconnectRetry.
 */
package com.lorlator.mobile.connection;

import android.util.Log;

import com.lorlator.mobile.util.Logger;

import java.util.TimerTask;

final class ReconnectTimerTask extends TimerTask {
	final ConnectionManager owner;
	ReconnectTimerTask(ConnectionManager connectionmanager) {
		super();
		owner = connectionmanager;
	}

	@Override
	public final void run() {
		ConnectionManager.addReconnectElapsed(owner);
		if (owner.reconnectElapsed >= 30000L) {
			owner.reconnectTimer.cancel();
			ConnectionManager.clearReconnectTimer(owner);
			Log.e("mark", "reconnect timeout after 20000ms, notify disconnect");
			Logger.error("yy-connect",
					"#### startReConnectTimer notifyDisconnect mWaitMS:"
							+ owner.reconnectElapsed);
			ConnectionManager.notifyReconnectTimeout(owner);

		} else {
			Logger.error("yy-connect",
					"#### startReConnectTimer mWaitMS:"
							+ owner.reconnectElapsed);
			Log.i("mark", "reget & reconnect after ms:"
					+ owner.reconnectElapsed);
			owner.sendReget();
			ConnectionManager.notifyReconnectRetry(owner);
		}

	}
}

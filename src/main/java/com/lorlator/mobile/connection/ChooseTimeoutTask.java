/*
 * Timer task that logs the chooser's mode as an IP address and reports a port failure for that
 * mode, unless a probe has already connected.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.Logger;

import java.util.TimerTask;

final class ChooseTimeoutTask extends TimerTask {
	final PortChooser chooser;

	ChooseTimeoutTask(PortChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public void run() {
		Logger.info("yy-connect", "ChoosePort timeout:" + NetworkUtils.intToIp(chooser.config.getMode()));
		// Probe threads set connected while holding this same lock, so failure is reported only
		// when no probe has won.
		synchronized (chooser.lock) {
			if (!chooser.connected)
				chooser.callback.onPortFailed(chooser.config
						.getMode());
		}
	}
}

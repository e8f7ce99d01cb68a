package com.lorlator.mobile.connection;

import com.lorlator.mobile.video.network.NetworkAddress;

/**
 * Both callbacks run on probe or timer threads while the chooser's lock is held.
 */
public abstract interface PortChooserCallback {
	/*
	 * The port to connect
	 */
	public abstract void onPortSelected(NetworkAddress socket, int port);

	/*
	 * Connect timeout
	 */
	public abstract void onPortFailed(int mode);
}

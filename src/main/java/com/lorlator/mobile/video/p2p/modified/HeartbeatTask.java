/*
 * Sends a heartbeat and reposts itself every second; only quitting the write thread ends the
 * cycle.
 */
package com.lorlator.mobile.video.p2p.modified;

final class HeartbeatTask implements Runnable{

	final HolePuncherImpl owner;
	
	HeartbeatTask(HolePuncherImpl impl) {
		this.owner = impl;
	}
	
    @Override
    public final void run() {
    	owner.sendHeartbeat();
    	owner.writeHandler.postDelayed(owner.heartbeatTask, 1000);
    }
}

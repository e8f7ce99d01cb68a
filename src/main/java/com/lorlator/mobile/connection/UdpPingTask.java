/*
 * Ping timeout for a UDP link: each timeout sends a ping stamped with the current uptime and calls
 * startLoginTask, until too many misses tear the link down.
 */
package com.lorlator.mobile.connection;

import android.os.SystemClock;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

import java.nio.ByteBuffer;

final class UdpPingTask extends TimeoutTask {
	final UdpLink link;

	// delay: 3000ms.
	UdpPingTask(UdpLink link) {
		super(3000L);
		this.link = link;
	}

	@Override
	public void onTimeout() {
		// getAndIncrement returns the count before it is raised, so the fourth timeout with no
		// reset in between (old value 3) breaks the link: loggedIn is cleared, the login tasks are
		// stopped and the callback is told.
		int cn = this.link.pingMissCount.getAndIncrement();
		if (cn >= 3) {
			Logger.error("yy-audio", "[udp-link]ping in-balanced.");
			this.link.loggedIn = false;
			this.link.stopLoginTasks();
			this.link.linkCallback.onLinkBreak(this.link);
		} else {
			int timestamp = (int)SystemClock.uptimeMillis();
			int sn = this.link.getSendCount();
			byte[] ping = MediaProto.toPingPacket(this.link.config.seq,
					this.link.config.type, timestamp,
					this.link.config.flags, sn);
			this.link.send(ByteBuffer.wrap(ping));
			this.link.startLoginTask();
		}
	}
}

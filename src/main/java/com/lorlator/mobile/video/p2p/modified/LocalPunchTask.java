/*
 * Self-rescheduling write-thread task that sends a try-punch to the peer's local address each
 * second until a punch ack arrives; a missing address is logged and checked again a second later.
 */
package com.lorlator.mobile.video.p2p.modified;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.p2p.TryPunchPacket;

import java.io.IOException;
import java.nio.ByteBuffer;

final class LocalPunchTask implements Runnable {
	final HolePuncherImpl owner;

	LocalPunchTask(HolePuncherImpl impl) {
		this.owner = impl;
		seq = 0;
		buffer = ByteBuffer.allocate(18);
	}

	private int seq;
	private ByteBuffer buffer;

	@Override
	public final void run() {
		if (!owner.punchAckReceived) {
			if(null == owner.localAddr) {
				Logger.error("yy-p2p", "try punch local ip: null");
			} else {
				TryPunchPacket pkt = new TryPunchPacket();
				// The sequence counts attempts and rises even when the send fails.
				pkt.seq = seq++;
				pkt.sessionId = owner.session.selfId;
				buffer.clear();
				// The 18-byte buffer fits the packet exactly; encode leaves it flipped, ready for
				// send.
				pkt.encode(buffer);

				try {
					owner.channel.send(buffer, owner.localAddr);
					Logger.debug("yy-p2p", "try punch local ip:"
							+ owner.localAddr);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			owner.writeHandler.postDelayed(owner.localPunchTask, 1000);
		}
	}
}

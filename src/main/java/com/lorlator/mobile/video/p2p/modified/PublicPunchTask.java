/*
 * Same cycle as the local punch, aimed at the peer's public address from the server's notice: one
 * try-punch per second until punchAckReceived is set, with the null check repeated on each run.
 */
package com.lorlator.mobile.video.p2p.modified;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.p2p.TryPunchPacket;

import java.io.IOException;
import java.nio.ByteBuffer;

final class PublicPunchTask implements Runnable {
	final HolePuncherImpl owner;

	PublicPunchTask(HolePuncherImpl impl) {
		this.owner = impl;
		seq = 0;
		buffer = ByteBuffer.allocate(18);
	}

	private int seq;
	private ByteBuffer buffer;

	@Override
	public final void run() {
		if (!owner.punchAckReceived) {
			Logger.debug("yy-video-p2p","P2pHolePuncher:tryPunchPublic");
			if(null == owner.publicAddr){
				Logger.error("yy-p2p", "try punch public ip: null");
			} else {
				TryPunchPacket pkt = new TryPunchPacket();
				pkt.seq = seq++;
				pkt.sessionId = owner.session.selfId;
				buffer.clear();
				pkt.encode(buffer);

				try {
					owner.channel.send(buffer, owner.publicAddr);
					Logger.debug("yy-p2p", "try punch public ip:"
							+ owner.publicAddr);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			// Reposted even after a send error or a null address; only the ack flag or quitting
			// the write thread ends the cycle.
			owner.writeHandler.postDelayed(owner.publicPunchTask, 1000);
		}
	}
}

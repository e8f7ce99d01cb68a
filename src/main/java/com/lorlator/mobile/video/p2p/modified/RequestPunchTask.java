/*
 * Asks the server to start punching: each second it sends a punch request with both ids and this
 * side's local IP and bound port, until the peer's try-punch sets punchReceived.
 */
package com.lorlator.mobile.video.p2p.modified;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.NetworkUtil;
import com.lorlator.mobile.video.p2p.PunchRequest;

import java.io.IOException;
import java.nio.ByteBuffer;

final class RequestPunchTask implements Runnable{
	
	final HolePuncherImpl owner;
	
	RequestPunchTask(HolePuncherImpl impl) {
		this.owner = impl;
		buffer = ByteBuffer.allocate(28);
	}
	
	private ByteBuffer buffer;
	
    @Override
	public final void run() {
        if (!owner.punchReceived) {
    		Logger.debug("yy-video-p2p", "P2pHolePuncher:requestPunch");
            PunchRequest request = new PunchRequest();
            request.selfId = owner.session.selfId;
            request.peerId = owner.session.peerId;
            request.hint = -1;
            request.localIp = NetworkUtil.getLocalIpAsInt();

            // Ports above 32767 turn negative as a short but keep their 16 bits: 50000 is stored
            // as -15536.
            request.localPort = (short) owner.channel.socket().getLocalPort();
            Logger.debug("yy-p2p", "sending PP2pPunchReq:" + request);
            buffer.clear();
            request.encode(buffer);
            
			try {
				owner.channel.send(buffer, owner.serverAddr);
			} catch (IOException e) {
				e.printStackTrace();
			}
            
			// Reposted even if the send failed, so a lost request is retried a second later.
			owner.writeHandler.postDelayed(owner.requestPunchTask, 1000);
		}
	}
}

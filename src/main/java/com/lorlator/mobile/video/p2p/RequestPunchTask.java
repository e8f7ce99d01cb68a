/*
 * Sends a punch request carrying this peer's ids and local endpoint to the server once a second on
 * the puncher's handler, until punchSent shows this side has answered a peer's try punch. After
 * more than 20 successful sends, it reports onBothConnected and stops the puncher.
 */
package com.lorlator.mobile.video.p2p;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.NetworkUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

final class RequestPunchTask implements Runnable {
    private int attempts;
    private ByteBuffer buffer;
    final HolePuncher owner;

    RequestPunchTask(HolePuncher holePuncher) {
        this.owner = holePuncher;
        this.attempts = 0;
        this.buffer = ByteBuffer.allocate(28);
    }

    @Override
    public final void run() {
        if (!this.owner.punchSent) {
            Logger.debug("yy-video-p2p", "P2pHolePuncher:requestPunch");
            PunchRequest punchRequest = new PunchRequest();
            punchRequest.selfId = this.owner.config.selfId;
            punchRequest.peerId = this.owner.config.peerId;
            punchRequest.hint = -1;
            punchRequest.localIp = NetworkUtil.getLocalIpAsInt();
            // The port is narrowed to short. Ports above 32767 appear negative as a Java short but
            // keep the same low 16 bits.
            punchRequest.localPort = (short) this.owner.socket.socket().getLocalPort();
            Logger.debug("yy-p2p", "sending PP2pPunchReq:" + punchRequest);
            // clear resets position and limit so that encode writes from the start of the reused
            // 28-byte buffer.
            this.buffer.clear();
            punchRequest.encode(this.buffer);
            try {
                this.owner.socket.send(this.buffer, this.owner.serverAddr);
                this.attempts += 1;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only successful sends count, so failing sends keep retrying without approaching the
            // limit.
            if (this.attempts > 20) {
                this.owner.listener.onBothConnected();
                Logger.warn("yy-video-p2p", "try punch req tried 20 times but failed, closing");
                // force is false because this runs on the handler thread.
                this.owner.stop(false);
            } else {
                this.owner.handler.postDelayed(this.owner.requestPunchTask, 1000);
            }
        }
    }
}

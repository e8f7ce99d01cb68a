/*
 * Sends a punch request to the puncher's target on each tick until a TryPunch arrives or retries
 * run out.
 */
package com.lorlator.mobile.connection.p2p;

import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.NetworkUtil;
import com.lorlator.mobile.video.p2p.PunchRequest;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public final class RequestPunchTask extends PunchTask {
    /**
     * Up to 20 requests, about one per second, before the punch is failed.
     */
    private int retryCount = 20;
    private ByteBuffer requestBuffer = ByteBuffer.allocate(28);

    @Override
    public final void runPunch(HolePuncher puncher) {
        // isPunchReady turns true once any TryPunch has been received, from whichever address.
        if (puncher.isPunchReady()) {
            this.active = false;
        } else if (this.retryCount <= 0) {
            Logger.error("yy-p2p", "[p2p]punch failed due to no TryPunch recv.");
            puncher.onPunchFailed();
        } else {
            this.retryCount--;
            PunchRequest request = new PunchRequest();
            request.selfId = puncher.getUid();
            // The peer field carries the puncher's appId, and the hint is fixed at -1.
            request.peerId = puncher.getAppId();
            request.hint = -1;
            request.localIp = NetworkUtil.getLocalIpAsInt();
            request.localPort = puncher.getLocalPort();
            this.requestBuffer.clear();
            request.encode(this.requestBuffer);
            SocketAddress addr = puncher.getPunchTarget();
            // A failed send deactivates this task without failing the punch; the attempt is still
            // logged below.
            if (!puncher.sendToPeer(this.requestBuffer, addr)) {
                Logger.error("yy-p2p", "[p2p]send request punch failed.");
                this.active = false;
            }
            Logger.info("yy-p2p", "[p2p]send request punch, local addr=" + NetworkUtils.intToIp(request.localIp) + ":" + (request.localPort & 65535) + ", target addr=" + addr);
        }
    }
}

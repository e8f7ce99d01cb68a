/*
 * Completes a UDP login on the first accepted response among the five URIs that UdpLink.startLogin
 * registers. Only a new-style response with a non-zero code is a rejection; the other URIs,
 * including the voice-type ones, count as login. The first success starts the ping, retry and
 * probe timers, requests the call config and removes the login timer. It then swaps in the
 * logged-in handlers and reports onLoginSuccess.
 */
package com.lorlator.mobile.connection;

import android.os.Build;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

final class UdpLoginHandler implements DataListener {
    final UdpLink link;
    UdpLoginHandler(UdpLink link) {
        this.link = link;
    }

    @Override
    public final void onData(int type, ByteBuffer buffer) {
        if (type == 205826 ||
                type == 71682 ||
                type == 46082 ||
                type == 9730 ||
                type == 227842
                ) {
            if (type == 205826) {
                Logger.info("yy-audio", "[udp-link]recv login mediaproxy res!" + this.link.label);
            } else if (type == 227842) {
                MediaProto.LoginMediaProxyResNew packet = new MediaProto.LoginMediaProxyResNew();
                packet.parse(buffer.array());

                Logger.info("yy-audio", "[udp-link]recv login mediaproxy new res:" + link.label +
                        ", code:" + (int) packet.resCode);

                // it is rejected?
                if (packet.resCode != 0) {
                    Logger.error("yy-audio", "[udp-link]login MS failed:" + (int) packet.resCode);

                    link.loggedIn = false;

                    // notify error
                    boolean authFailure = (packet.resCode == 5);
                    // resCode 5 is reported as an auth failure (true), and any other non-zero code
                    // as false.
                    link.linkCallback.onLinkError(link, authFailure);
                    return ;
                }
            } else {
                Logger.debug("yy-audio", "[udp-link]recv voice after login!" + link.label);
            }

            // This guard stops later responses on the still-registered 205826 and 227842 URIs from
            // restarting tasks or reporting success twice.
            if (!link.loggedIn) {
                link.loggedIn = true;
                Logger.info("yy-audio", "[udp-link]start logined tasks.");
                link.startLoginTask();
                link.startKeepalive();

                // request the call config
                byte[] callConfig = MediaProto.toGetCallConfig(0,
                        1,
                        Build.MODEL.getBytes()
                );
                // getBytes() encodes Build.MODEL with the platform default charset.
                link.send(ByteBuffer.wrap(callConfig));
                link.startCallConfigTask();

                // stop the loginTask
                link.transport.remove(link.loginTask);

                // register the logged-in handlers
                link.registerHandler(208642, link.pingHandler);
                link.registerHandler(41218, link.p2pPingHandler);
                link.registerHandler(5378050, link.probeReplyHandler);
                link.registerHandler(5378306, link.pingReplyHandler);

                // unregister login handlers
                link.registerHandler(71682, null);
                // 71682, 46082 and 9730 are unregistered, so later packets of those URIs go to the
                // general callback.
                link.registerHandler(46082, null);
                link.registerHandler(9730, null);

                // notify
                link.linkCallback.onLoginSuccess(link);
            }
        }
    }
}

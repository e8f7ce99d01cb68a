/*
 * Handles the three response URIs that TcpLink registers. Ping responses give an RTT sample for
 * rttWindow and the RTT listener. A parsed login response, or a new-style response with code 0,
 * completes login once: it starts PingTask, removes the login timer and calls onLoginSuccess. A
 * login response that fails to parse, or a non-zero code, stops the ping timer and reports
 * onLinkError.
 */
package com.lorlator.mobile.connection;

import android.os.SystemClock;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

final class TcpPacketHandler implements DataListener {
    final TcpLink link;
    TcpPacketHandler(TcpLink link) {
        this.link = link;
    }

    @Override
    public final void onData(int type, ByteBuffer buffer) {
        if (type == 208642) {
            // parse the packet
            MediaProto.PingRes packet = new MediaProto.PingRes();
            if (packet.parse(buffer.array())) {
                int now = (int) SystemClock.uptimeMillis();
                // Both stamps are uptime truncated to int, and only a stamp below now yields a
                // sample. For example, stampc 5000 at now 5120 adds 120 ms.
                if (packet.stampc < now) {
                    int rttMS = now - packet.stampc;
                    link.rttWindow.add(rttMS);

                    // notify rtt listener
                    if (link.rttListener != null) {
                        link.rttListener.onRttUpdate(link, rttMS);
                    }

                    Logger.info("yy-audio", "[tcp-link]recv a ping res, rttMS=" + rttMS);
                }
            }
        } else if (type == 205826) {
            Logger.info("yy-audio", "[tcp-link]recv login mediaproxy res!");
            MediaProto.LoginMediaProxyRes packet = new MediaProto.LoginMediaProxyRes();
            if (packet.parse(buffer.array())) {
                // The loggedIn guard makes repeated login responses harmless: tasks start and
                // success is reported only once.
                if (!link.loggedIn) {
                    link.loggedIn = true;
                    Logger.info("yy-audio", "[tcp-link]start logined tasks.");
                    link.startPingTask();

                    // stop the loginTask
                    link.transport.remove(link.loginTask);
                    // notify
                    link.linkCallback.onLoginSuccess(link);
                }
            } else {
                // login failed
                link.stopLoginTasks();
                // notify
                link.linkCallback.onLinkError(link, true);
            }
        } else if (type == 227842) {
            MediaProto.LoginMediaProxyResNew packet = new MediaProto.LoginMediaProxyResNew();
            packet.parse(buffer.array());

            Logger.info("yy-audio", "[tcp-link]recv login mediaproxy new res:" + link.label +
                    ", code:" + (int) packet.resCode);

            // it is rejected?
            if (packet.resCode != 0) {
                Logger.error("yy-audio", "[tcp-link]login MS failed:" + (int) packet.resCode);

                // Cleared so that a later response with code 0 would run the login start-up again.
                link.loggedIn = false;
                link.stopLoginTasks();

                // notify error
                boolean authFailure = (packet.resCode == 5);
                // Only code 5 counts as an auth failure: resCode 5 gives onLinkError(link, true),
                // while resCode 3 gives false.
                link.linkCallback.onLinkError(link, authFailure);
                return ;
            }

            if (!link.loggedIn) {
                link.loggedIn = true;
                Logger.info("yy-audio", "[tcp-link]start logined tasks.");
                link.startPingTask();

                // stop the loginTask
                link.transport.remove(link.loginTask);
                // notify
                link.linkCallback.onLoginSuccess(link);
            }
        }
    }

}

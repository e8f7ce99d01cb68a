/*
 * Logs a session into a media proxy over a UDP NetworkAddress. login sends one packet that
 * MediaProto.toLoginMediaProxy2 builds from the session's uid, sid, cookie and token. It then
 * reads replies until one parses as a LoginMediaProxyRes, a read fails, or 2000 ms pass. On
 * success it fills the reusable LoginResult with the returned sid and uid, the elapsed time and
 * the address. On any failure it disconnects the sender and returns null.
 */
package com.lorlator.mobile.connection;

import android.os.SystemClock;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.mediasdk.MediaProto.LoginMediaProxyRes;
import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.ChannelInfo;
import com.lorlator.mobile.video.network.NetworkAddress;

import java.nio.ByteBuffer;

public final class UdpLoginHelper {
    private ChannelInfo session;
    private NetworkAddress udpSender;
    /**
     * Every call reuses this one instance, so each successful login returns the same object and
     * overwrites the values an earlier caller received.
     */
    private LoginResult result;
    
    public UdpLoginHelper() {
        super();
        result = new LoginResult();
    }

    public final LoginResult login(ChannelInfo session, final NetworkAddress udpSender) {
        this.session = session;
        this.udpSender = udpSender;
        // For now this holds the start time; it becomes the elapsed time just before returning.
        result.costMillis = SystemClock.uptimeMillis();
        
        boolean success = false;
        final NetworkAddress addr = this.udpSender;
        Logger.info("yy-connect", 
                "udpLogin uid=" + (session.uid & 0xFFFFFFFFL) + ", sid=" + (session.sid & 0xFFFFFFFFL));
        byte[] outBytes = MediaProto.toLoginMediaProxy2(session.uid, session.sid, session.cookie,
                session.token, 1);

        if (outBytes != null) {
            addr.send(ByteBuffer.wrap(outBytes));

            //读UDP包
            final long startTs = SystemClock.uptimeMillis();
            boolean readFailed = false;
            // The 2000 ms limit is checked only after each receive returns, so a receive that
            // blocks can stretch the wait past the limit.
            do {
                ByteBuffer udpPacket = addr.receive();
                // A null receive ends the loop at once and marks a read failure, which suppresses
                // the timeout warning below.
                if (udpPacket == null) {
                    Logger.warn("yy-connect", "udpLogin read fail");
                    readFailed = true;
                    break;
                }

                byte[] bytes = NetworkUtils.toByteArray(udpPacket);
                int uri = NetworkUtils.readIntAtOffset4(bytes);
                // Only these four uri values are tried as a login response. A packet that carries
                // one of them but fails to parse is logged and skipped like any other packet.
                if (uri == 205826 || uri == 46082 || uri == 9218
                    || uri == 9730) {
                    MediaProto.LoginMediaProxyRes loginRes = new MediaProto.LoginMediaProxyRes();
                    if (loginRes.parse(bytes)) {
                        Logger.info("yy-connect", "Login to UDP " + addr.getAddress() + " Succeed");
                        result.sid = loginRes.sid;
                        result.uid = loginRes.uid;
                        success = true;
                        break;
                    }
                }

                Logger.warn("yy-connect", "udpLogin non login res uri=" + uri);

            } while (SystemClock.uptimeMillis() - startTs < 2000);

            if (!success && !readFailed) {
                Logger.warn("yy-connect", "udpLogin timeout");
            }
        } else {
            Logger.error("yy-connect", "MediaProto.toLoginUdp2Packet return null");
        }

        // A failed login always leaves udpSender disconnected, including when no packet could be
        // built.
        if (!success) {
            addr.disconnect();
        }
        
        result.costMillis = SystemClock.uptimeMillis() - result.costMillis;
        result.address = addr.getAddress();
        result.success = success;

        return success ? result : null;
    }
}

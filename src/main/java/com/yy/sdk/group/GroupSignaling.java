/*
 * Sends the group join and media-server keep-alive requests through the shared session and parses
 * the replies. register() hooks this handler to tags 11464 and 5832. sendJoinRequest sends on
 * 11464 and sendKeepAlive on 5832; sendUriData routes incoming data by the same tags to the
 * MediaServerListener as onServerReady or onRegetMediaServer. Both requests draw sequence numbers
 * from one counter, and replies are dropped while no listener is set.
 */
package com.yy.sdk.group;

import android.os.RemoteException;
import android.os.SystemClock;

import com.yy.sdk.callfacade.ServiceLocator;
import com.yy.sdk.linkd.UriHandler;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallSession;
import com.yy.sdk.proto.call.CallStatus;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.proto.ext.ChannelInfo;
import com.yy.sdk.proto.ext.ExtraInfo;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class GroupSignaling extends UriHandler {
    /**
     * The id given to the constructor; GroupCall passes its app id. It is the source and uid of
     * keep-alive requests and filters 5832 replies.
     */
    private int groupId;

    private MediaServerListener listener;

    private int sequence;

    public GroupSignaling(int id) {
        // Seeded from uptime truncated to int; nextSequence increments first, so the first request
        // carries seed plus one.
        this.sequence = (int) SystemClock.uptimeMillis();
        this.listener = null;
        this.groupId = id;
    }

    public final boolean register() {
        try {
            ServiceLocator.getSession().registerUriHandler(11464, this);
            ServiceLocator.getSession().registerUriHandler(5832, this);
            return true;
        } catch (RemoteException e) {
            Logger.errorWithThrowable("lorlator-group", "[group]register uri handler failed", e);
            return false;
        }
    }

    public final void unregister() {
        try {
            ServiceLocator.getSession().unregisterUriHandler(11464, this);
            ServiceLocator.getSession().unregisterUriHandler(5832, this);
        } catch (RemoteException e) {
            Logger.errorWithThrowable("lorlator-group", "[group]unregister uri handler failed", e);
        }
    }

    public final void setListener(MediaServerListener msl) {
        this.listener = msl;
    }

    /**
     * Wraps around on int overflow like any Java int addition.
     */
    private int nextSequence() {
        int i = this.sequence + 1;
        this.sequence = i;
        return i;
    }

    /**
     * srcUid carries the sequence, dstUid the app id, appId the user id and timestamp the server
     * region. Group and token are encoded with the platform default charset. Returns false only
     * when sending throws RemoteException.
     */
    public final boolean sendJoinRequest(String group, int userId, int appId, int serverRegion, String authToken) {
        ExtraInfo pkt = new ExtraInfo();
        pkt.srcUid = nextSequence();
        pkt.dstUid = appId;
        pkt.cookie = group.getBytes();
        pkt.token = authToken.getBytes();
        pkt.appId = userId;
        pkt.timestamp = serverRegion;
        pkt.clientType = 1;
        pkt.flags = 145;
        ByteBuffer payload = ProtoHelper.buildPacket(11208, pkt);
        try {
            ServiceLocator.getSession().sendBytesTagged(payload.array(), 11464);
            return true;
        } catch (RemoteException e) {
            Logger.errorWithThrowable("lorlator-group", "send join channel string failed", e);
            return false;
        }
    }

    public static void noop() {
    }

    /**
     * srcId goes into extra and sid into sid. Flag 17 gains bit 32 when extra is nonzero: extra 0
     * leaves 17, and extra 5 gives 49. Send failures are only printed; no result is returned.
     */
    public final void sendKeepAlive(int srcId, int sid) {
        CallStatus pkt = new CallStatus();
        pkt.reqId = nextSequence();
        pkt.srcId = this.groupId;
        pkt.uid = this.groupId;
        pkt.sid = sid;
        pkt.extra = srcId;
        pkt.flag = 17;
        CallStatus callStatus = pkt;
        if (callStatus.extra != 0) {
            callStatus.flag |= 32;
        }
        ByteBuffer payload = ProtoHelper.buildPacket(5576, callStatus);
        try {
            ServiceLocator.getSession().sendBytesTagged(payload.array(), 5832);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both replies are read little-endian starting at byte 10. Parse errors are printed and the
     * data is dropped.
     */
    @Override
    public final void sendUriData(int uri, byte[] payload, boolean cipher) {
        switch (uri) {
            case 11464:
                ChannelInfo pkt = new ChannelInfo();
                ByteBuffer buf = ByteBuffer.wrap(payload);
                buf.order(ByteOrder.LITTLE_ENDIAN);
                buf.position(10);
                try {
                    pkt.unmarshal(buf);
                    PYYMediaServerInfo msinfo = new PYYMediaServerInfo();
                    // Builds the media server info from the channel reply; the channel session id
                    // comes from its rate field.
                    msinfo.srcId = pkt.mode;
                    msinfo.timestamp = pkt.groupId;
                    msinfo.cookie = pkt.extraData;
                    msinfo.mediaProxyInfos = pkt.proxyList;
                    msinfo.videoProxyInfos = pkt.relayList;
                    int sid = pkt.rate;
                    if (this.listener != null) {
                        this.listener.onServerReady(sid, msinfo);
                        return;
                    }
                    return;
                } catch (ProtocolException e2) {
                    e2.printStackTrace();
                    return;
                }
            case 5832:
                CallSession cs = new CallSession();
                buf = ByteBuffer.wrap(payload);
                buf.order(ByteOrder.LITTLE_ENDIAN);
                buf.position(10);
                try {
                    cs.unmarshal(buf);
                    // Replies for any other source id are ignored.
                    if (cs.srcId == this.groupId) {
                        PYYMediaServerInfo mss = new PYYMediaServerInfo();
                        mss.srcId = this.groupId;
                        mss.mediaProxyInfos = cs.mediaProxyInfos;
                        mss.videoProxyInfos = cs.videoProxyInfos;
                        if (this.listener != null) {
                            this.listener.onRegetMediaServer(cs.sid, mss);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (ProtocolException e3) {
                    e3.printStackTrace();
                    return;
                }
            default:
                Logger.warn("lorlator-group", "unknown group signal data, uri=" + uri);
                return;
        }
    }
}

/*
 * Holds the parameters of one call as public mutable fields. CallSession and CallMessenger fill
 * them in: the sid and media server list come from the channel response, the ssrc is generated on
 * start, and the dsrc and target fields are read when building messages. The constructor sets only
 * uid.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.call.PYYMediaServerInfo;

import java.util.Iterator;
import java.util.Vector;

public final class CallInfo {
    public int audioPlaytime;
    public int callType;
    public Vector extraInfos;
    public int flags;
    public Vector mediaServerInfos;
    public int mediaType;
    public int networkType;
    public Vector pendingInfos;
    public int platform;
    public int retryCount;
    public int sessionFlags;
    public int sid;
    public int ssrc;
    public int dsrc;
    public int targetUid;
    public String targetUserName;
    public int uid;
    public int version;
    public int mediaLevel;
    public int peerExtra;

    public CallInfo(int uid) {
        this.uid = uid;
    }

    @Override
    public final String toString() {
        String infoStr = "mUid:" + this.uid;
        String infoStr2 = infoStr + " mSid:" + this.sid;
        String infoStr3 = infoStr2 + " mTargetUid:" + this.targetUid;
        String infoStr4 = infoStr3 + " mTargetUserName:" + this.targetUserName;
        if (!(this.mediaServerInfos == null || this.mediaServerInfos.size() <= 0)) {
            infoStr4 = (infoStr4 + " msInfos size:" + this.mediaServerInfos.size()) + " ";
            Iterator it = this.mediaServerInfos.iterator();
            while (it.hasNext()) {
                infoStr4 = infoStr4 + ((PYYMediaServerInfo) it.next()).toString();
            }
        }
        String infoStr5 = infoStr4 + " mVersion:" + this.version;
        infoStr3 = infoStr5 + " network:" + this.networkType;
        return infoStr3 + " mPlatform:" + this.platform;
    }
}

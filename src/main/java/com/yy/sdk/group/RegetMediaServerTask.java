/*
 * Posted by GroupCall.onRegetMediaServer; hands the media server info from a 5832 reply to the
 * CallController's handleRegetMSRes.
 */
package com.yy.sdk.group;

import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.util.Logger;

final class RegetMediaServerTask implements Runnable {
    final PYYMediaServerInfo serverInfo;

    final int ssrc;

    final GroupCall owner;

    RegetMediaServerTask(GroupCall groupCall, PYYMediaServerInfo mediaServerInfo, int ssrc) {
        owner = groupCall;
        serverInfo = mediaServerInfo;
        this.ssrc = ssrc;
    }

    @Override
    public final void run() {
        Logger.info("lorlator-group", "[group]handle reget MS:" + serverInfo);
        // After hangUp the session is null and the reply is dropped.
        if (owner.mediaSession == null) {
            return;
        }
        owner.mediaSession.handleRegetMSRes(serverInfo);
    }
}

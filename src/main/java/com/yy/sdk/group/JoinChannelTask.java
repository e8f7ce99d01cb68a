/*
 * Posted by GroupCall.onServerReady to start the media link for the joined channel. It moves the
 * call to CONNECTING, or on failure to TERMINATED with onError sent to listeners.
 */
package com.yy.sdk.group;

import com.yy.sdk.call.data.CallMediaType;
import com.yy.sdk.callfacade.CallState;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.util.Logger;

final class JoinChannelTask implements Runnable {
    final PYYMediaServerInfo serverInfo;

    final int sessionId;

    final GroupCall owner;

    JoinChannelTask(GroupCall groupCall, int sid, PYYMediaServerInfo msinfo) {
        owner = groupCall;
        sessionId = sid;
        serverInfo = msinfo;
    }

    @Override
    public final void run() {
        boolean succ = false;
        Logger.info("lorlator-group", "[group]on join channel, sid:" + (((long) sessionId) & 4294967295L) + ", ms:" + serverInfo);
        // Only logs a warning if the call was hung up or terminated before this delayed task ran.
        if (owner.state.get() != CallState.TERMINATED && owner.mediaSession != null) {
            // Info without media proxies counts as failure, and startMSSDK is not called.
            // currentSid is recorded first because keep-alive requests reuse it.
            if (!(serverInfo == null || serverInfo.mediaProxyInfos == null || serverInfo.mediaProxyInfos.isEmpty())) {
                owner.currentSid = sessionId;
                succ = owner.mediaSession.startMSSDK(sessionId, serverInfo, CallMediaType.AUDIO_ONLY);
            }
            if (!succ) {
                Logger.error("lorlator-group", "[group]join channel failed, msinfo:" + serverInfo);
                owner.state.set(CallState.TERMINATED);
                owner.terminate();
                return;
            }
            Logger.info("lorlator-group", "[group]join channel response ok, start connect media.");
            owner.state.set(CallState.CONNECTING);
            return;
        }
        Logger.warn("lorlator-group", "[group]on join channel, but session was terminated.");
    }
}

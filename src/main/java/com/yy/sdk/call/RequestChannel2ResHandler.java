/*
 * Handles the reply to a request-channel call by decoding a MediaServerList. It acts only when the
 * call state is 2, and it checks the reply's reqId against the session's pendingReqId. On a match
 * it records the reply time and, under the messenger lock, lets the messenger process the server
 * list. Success moves the session to state 3, and failure ends the call with reason 2048.
 */
package com.yy.sdk.call;

import android.os.SystemClock;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.MediaServerList;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

final class RequestChannel2ResHandler implements MessageHandler {
    final LinkdMessageDispatcher manager;

    @Override
    public final void handle(ByteBuffer bb, String fromName) {
        Logger.verbose("lorlator-call", "RequestChannel2ResHandler");
        MediaServerList req2Res = new MediaServerList();
        try {
            req2Res.unmarshal(bb);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        Logger.verbose("lorlator-call", "req2Res ==> " + req2Res.toString());
        DebugLog.log("yymobilesdk-callinfo", "###### RequestChannel2ResHandler state = " + (this.manager.linkdClient.getCallState()));
        // State 2 is required, so a reply arriving after the session has moved to another state is
        // logged and dropped.
        if (this.manager.linkdClient.getCallState() != 2) {
            Logger.error("lorlator-call", "RequestChannel2ResHandler error callstate=" + (this.manager.linkdClient.getCallState()));
            return;
        }
        CallSession target = this.manager.linkdClient.getSession();
        // A reqId other than pendingReqId is treated as a stale reply and only logged.
        if (req2Res.reqId == target.pendingReqId) {
            DebugLog.log("yymobilesdk-callinfo", "###### RequestChannel2ResHandler confirm reqId ");
            Logger.verbose("lorlator-call", "onRequestChannelRes");
            target.stateInfo.channelResTime = SystemClock.elapsedRealtime();
            synchronized (target.messenger) {
                // handleRequestChannelRes decides the outcome. The state change or end
                // notification happens inside the same lock, so it does not interleave with other
                // handlers that lock this messenger.
                boolean succeed = target.messenger.handleRequestChannelRes(req2Res);
                if (succeed) {
                    target.state = 3;
                } else {
                    target.notifyCallEnded(2048);
                }
            }
            target.logState("onRequestChannelRes ");
            return;
        }
        Logger.error("lorlator-call", "RequestChannel2ResHandler error req2Res.mReqId=" + req2Res.reqId + ", target.getReqId()=" + target.pendingReqId);
    }

    RequestChannel2ResHandler(LinkdMessageDispatcher dispatcher) {
        this.manager = dispatcher;
    }
}

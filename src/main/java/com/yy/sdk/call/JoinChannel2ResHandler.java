/*
 * Handles the reply to a join-channel request by decoding a CallResponse. It acts only when the
 * call state is 7, 8, 5 or 10 and the reply's reqId matches the session's pendingReqId. Under the
 * messenger lock it clears the QA entry keyed 1224. If the reply has a nonzero sid, a cookie and
 * at least one media proxy, it stores the sid, appends a PYYMediaServerInfo built from the reply
 * to callInfo.mediaServerInfos and starts the AV server. Otherwise it sends a stop call to the
 * target and ends the session with reason 2304.
 */
package com.yy.sdk.call;

import android.os.SystemClock;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallResponse;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.util.Vector;

final class JoinChannel2ResHandler implements MessageHandler {
    /**
     * Dispatcher supplying the linkd client whose session this reply updates.
     */
    final LinkdMessageDispatcher manager;

    JoinChannel2ResHandler(LinkdMessageDispatcher dispatcher) {
        this.manager = dispatcher;
    }

    @Override
    public final void handle(ByteBuffer bb, String fromName) {
        Logger.verbose("lorlator-call", "JoinChannel2ResHandler");
        CallResponse join2Res = new CallResponse();
        try {
            join2Res.unmarshal(bb);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        Logger.verbose("lorlator-call", "join2Res ==> " + join2Res.toString());
        // Replies that arrive in any other call state are only logged and change nothing.
        if (this.manager.linkdClient.getCallState() == 7 || this.manager.linkdClient.getCallState() == 8 || this.manager.linkdClient.getCallState() == 5 || this.manager.linkdClient.getCallState() == 10) {
            CallSession session = this.manager.linkdClient.getSession();
            if (session == null) {
                Logger.verbose("lorlator-call", "JoinChannel2ResHandler return for target == null");
            } else if (join2Res.reqId == session.pendingReqId) {
                DebugLog.log("yymobilesdk-callinfo", "###### JoinChannel2ResHandler confirm reqId ");
                Logger.verbose("lorlator-call", "onJoinChannelRes");
                // The reply time uses the elapsed-realtime clock, which counts from boot and does
                // not jump when the wall clock is changed.
                session.stateInfo.channelResTime = SystemClock.elapsedRealtime();
                synchronized (session.messenger) {
                    CallMessenger callMessenger = session.messenger;
                    boolean succeed = false;
                    Logger.verbose("lorlator-call", "OnJoinChannelRes sid:" + (join2Res.sid & 0xffffffffL)
                            + " ms.len=" + (join2Res.mediaProxyInfos == null ? 0 : join2Res.mediaProxyInfos.size())
                            + " vs.len=" + (join2Res.videoProxyInfos == null ? 0 : join2Res.videoProxyInfos.size()));
                    // The QA entry is removed before the reply is validated, so it is gone on both
                    // the success and the failure path.
                    callMessenger.session.dispatcher.removeFromQaList(1224, 0);
                    // A zero sid, a null or empty cookie, or a null or empty media proxy list
                    // fails this check.
                    if (join2Res.sid != 0 && join2Res.cookie != null && join2Res.cookie.length != 0 && join2Res.mediaProxyInfos != null && join2Res.mediaProxyInfos.size() > 0) {
                        callMessenger.session.callInfo.sid = join2Res.sid;
                        PYYMediaServerInfo info = new PYYMediaServerInfo();
                        info.srcId = join2Res.uid;
                        info.timestamp = join2Res.timestamp;
                        info.cookie = join2Res.cookie;
                        info.mediaProxyInfos = join2Res.mediaProxyInfos;
                        info.videoProxyInfos = join2Res.videoProxyInfos;
                        // The vector is created lazily. Each accepted reply appends one entry, so
                        // several successful joins accumulate server infos rather than replacing
                        // them.
                        if (callMessenger.session.callInfo.mediaServerInfos == null) {
                            callMessenger.session.callInfo.mediaServerInfos = new Vector<>();
                        }
                        callMessenger.session.callInfo.mediaServerInfos.add(info);
                        Logger.verbose("lorlator-call", "onJoinChannelRes msInfos:" + callMessenger.session.callInfo.mediaServerInfos.toString());
                        callMessenger.session.startAVServer();
                        succeed = true;
                    } else {
                        Logger.info("lorlator-call", "onJoinChannelRes mSid == 0 or mMediaProxyInfo empty");
                    }
                    if (succeed) {
                        // Setting pendingReqId to -1 makes any repeat of this reply fail the reqId
                        // check above.
                        session.pendingReqId = -1;
                    } else {
                        // On failure the peer is told first with a stop call carrying 7424 and
                        // 512, then local listeners learn the call ended with 2304. pendingReqId
                        // is left unchanged, so a later reply with the same reqId can still pass
                        // the check.
                        session.messenger.sendStopCall(7424, 512, session.callInfo.targetUid);
                        session.notifyCallEnded(2304);
                    }
                }
                session.logState("onJoinChannelRes ");
            } else {
                Logger.error("lorlator-call", "JoinChannel2ResHandler error join2Res.mReqId=" + join2Res.reqId + ", target.getReqId()=" + session.pendingReqId);
            }
        } else {
            Logger.verbose("lorlator-call", "CallSession return for state not correct ==> state = " + this.manager.linkdClient.getCallState());
        }
    }
}

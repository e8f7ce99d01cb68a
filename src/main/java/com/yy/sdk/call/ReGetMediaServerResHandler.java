/*
 * Handles the reply to a media-server re-fetch by decoding the protocol-level CallSession message.
 * The reply is ignored while the call state is 1 and accepted only when its reqId matches the
 * session's pendingReqId. Under the messenger lock it clears the QA entry keyed 5832. It then
 * stores the reply's media and video proxy lists in callInfo.pendingInfos and extraInfos and
 * passes callInfo to the call manager's notifyRegetResult.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

final class ReGetMediaServerResHandler implements MessageHandler {
    final LinkdMessageDispatcher manager;

    @Override
    public final void handle(ByteBuffer bb, String fromName) {
        Logger.verbose("lorlator-call", "PReGetMediaServerRes");
        // The fully qualified name is needed because this wire message shares its simple name with
        // the com.yy.sdk.call.CallSession used below.
        com.yy.sdk.proto.call.CallSession regetRes = new com.yy.sdk.proto.call.CallSession();
        try {
            regetRes.unmarshal(bb);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        Logger.verbose("lorlator-call", "regetMsRes ==> " + regetRes.toString());
        DebugLog.log("yymobilesdk-callinfo", "###### ReGetMediaServerResHandler state = " + (this.manager.linkdClient.getCallState()));
        if (this.manager.linkdClient.getCallState() == 1) {
            Logger.verbose("lorlator-call", "ReGetMediaServerResHandler return for target == null");
            return;
        }
        CallSession session = this.manager.linkdClient.getSession();
        // Unlike the join reply, pendingReqId is not reset here, so a repeated reply is applied again.
        if (regetRes.reqId == session.pendingReqId) {
            DebugLog.log("yymobilesdk-callinfo", "###### ReGetMediaServerResHandler confirm reqId ");
            Logger.verbose("lorlator-call", "onRegetMSListRes");
            synchronized (session.messenger) {
                CallMessenger callMessenger = session.messenger;
                Logger.verbose("lorlator-call", "OnRegetMSListRes sid=" + (callMessenger.session.sid & 0xffffffffL));
                callMessenger.session.dispatcher.removeFromQaList(5832, 0);
                // Both lists replace earlier values rather than being merged, and they are stored
                // before notifyRegetResult receives callInfo.
                callMessenger.session.callInfo.pendingInfos = regetRes.mediaProxyInfos;
                callMessenger.session.callInfo.extraInfos = regetRes.videoProxyInfos;
                callMessenger.session.callManager.notifyRegetResult(callMessenger.session.callInfo);
            }
            session.logState("onRegetMSListRes ");
            return;
        }
        Logger.error("lorlator-call", "ReGetMediaServerResHandler error regetMsRes.mReqId=" + regetRes.reqId + ", target.getReqId()=" + session.pendingReqId);
    }

    ReGetMediaServerResHandler(LinkdMessageDispatcher dispatcher) {
        this.manager = dispatcher;
    }
}

/*
 * Handles the acknowledgement of a start-call confirmation by decoding a little-endian CallSimple.
 * The message is dropped when its srcId is zero or when there is no session. When it matches the
 * session, onStartCallConfirmAck is called with its reqId; a mismatch is only logged.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallSimple;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class StartCallFirmAckHandler implements MessageHandler {
    final LinkdMessageDispatcher manager;

    @Override
    public final void handle(ByteBuffer bb, String fromName) {
        Logger.verbose("lorlator-call", "StartCallFirmAckHandler");
        CallSimple confirmAck = new CallSimple();
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            confirmAck.unmarshal(bb);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        if (confirmAck.srcId == 0) {
            Logger.error("lorlator-call", "PStartCallConfirmAck.mSid == 0");
            return;
        }
        Logger.verbose("lorlator-call", "startCallConfirmAck mSid:" + (confirmAck.srcId & 0xffffffffL) + " mDSrcId" + (confirmAck.sid & 0xffffffffL));
        DebugLog.log("yymobilesdk-callinfo", "###### StartCallFirmAckHandler ");
        CallSession session = this.manager.linkdClient.getSession();
        if (session == null) {
            return;
        }
        // When the sid field is zero, srcId must equal session.sid; when it is nonzero, it must
        // equal callInfo.ssrc and srcId is not compared. For example, sid 0 with srcId 77 is
        // accepted only when session.sid is 77.
        if (confirmAck.sid == 0 && session.sid != confirmAck.srcId) {
            Logger.error("lorlator-call", "StartCallFirmAckHandler confirmAck.mSid=" + (confirmAck.srcId & 0xffffffffL) + " session.getSid()=" + (session.sid & 0xffffffffL));
        } else if (confirmAck.sid == 0 || session.callInfo.ssrc == confirmAck.sid) {
            DebugLog.log("yymobilesdk-callinfo", "###### StartCallFirmAckHandler find session dsrcId = " + confirmAck.sid + ", sid = " + (session.sid & 0xffffffffL));
            session.onStartCallConfirmAck(confirmAck.reqId);
        } else {
            Logger.error("lorlator-call", "StartCallFirmAckHandler confirm.mDSrcId=" + confirmAck.sid + " session.mUserInfo.mSSrcId=" + (session.callInfo.ssrc));
        }
    }

    StartCallFirmAckHandler(LinkdMessageDispatcher dispatcher) {
        this.manager = dispatcher;
    }
}

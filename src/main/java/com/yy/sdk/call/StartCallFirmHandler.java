/*
 * Handles the peer's start-call confirmation by decoding a little-endian SimpleCallData. It acts
 * only when the message's sid is nonzero and the call state is 6. When the message matches the
 * current session, it calls onStartCallConfirm with the message's srcId. A missing session is
 * ignored without logging.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.SimpleCallData;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class StartCallFirmHandler implements MessageHandler {
    final LinkdMessageDispatcher manager;

    @Override
    public final void handle(ByteBuffer bb, String fromName) {
        Logger.verbose("lorlator-call", "StartCallFirmHandler");
        SimpleCallData startCallConfirm = new SimpleCallData();
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            startCallConfirm.unmarshal(bb);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        // Checks run in order: zero sid, then wrong call state, then session match. Every failure
        // logs except a missing session.
        if (startCallConfirm.sid == 0) {
            Logger.error("lorlator-call", "startCallConfirm.mSid == 0");
        } else if (this.manager.linkdClient.getCallState() != 6) {
            Logger.info("lorlator-call", "StartCallFirmHandler session state error state = " + (this.manager.linkdClient.getCallState()));
        } else {
            CallSession session = this.manager.linkdClient.getSession();
            Logger.verbose("lorlator-call", "startCallConfirm mSid:" + (startCallConfirm.sid & 0xffffffffL) + "mDSrcId:" + (startCallConfirm.uid & 0xffffffffL));
            DebugLog.log("yymobilesdk-callinfo", "###### StartCallFirmHandler ");
            if (session != null) {
                // A zero uid means matching by sid, so sid 55 needs session.sid 55. A nonzero uid
                // must equal callInfo.ssrc, and then sid is not compared at all.
                if (startCallConfirm.uid == 0 && session.sid != startCallConfirm.sid) {
                    Logger.error("lorlator-call", "StartCallFirmAckHandler confirm.mSid=" + (startCallConfirm.sid & 0xffffffffL) + " session.getSid()=" + (session.sid & 0xffffffffL));
                } else if (startCallConfirm.uid == 0 || session.callInfo.ssrc == startCallConfirm.uid) {
                    DebugLog.log("yymobilesdk-callinfo", "###### StartCallFirmHandler find session dsrcId = " + startCallConfirm.uid + ", sid = " + (session.sid & 0xffffffffL));
                    // Only srcId is passed on; sid and uid are used for matching alone.
                    session.onStartCallConfirm(startCallConfirm.srcId);
                } else {
                    Logger.error("lorlator-call", "StartCallFirmAckHandler confirm.mDSrcId=" + startCallConfirm.uid + " session.mUserInfo.mSSrcId=" + (session.callInfo.ssrc));
                }
            }
        }
    }

    StartCallFirmHandler(LinkdMessageDispatcher dispatcher) {
        this.manager = dispatcher;
    }
}

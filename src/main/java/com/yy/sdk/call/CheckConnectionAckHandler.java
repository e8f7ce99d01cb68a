/*
 * Handles the reply to a connection check. It decodes a CallHeader, and if a session exists
 * outside states 9, 1 and 5 and the header's sid equals the local ssrc, it notifies the session
 * through onCheckConnectionAck. A packet that fails to decode is dropped after its stack trace is
 * printed. A mismatch or a missing session is only logged.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallHeader;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

final class CheckConnectionAckHandler implements MessageHandler {
    final LinkdMessageDispatcher dispatcher;

    CheckConnectionAckHandler(LinkdMessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void handle(ByteBuffer buffer, String extra) {
        Logger.verbose("lorlator-call", "CheckConnectionAckHandler");
        CallHeader callHeader = new CallHeader();

        try {
            callHeader.unmarshal(buffer);
        } catch(ProtocolException e) {
            e.printStackTrace();
            return;
        }

        DebugLog.log("yymobilesdk-callinfo", "###### CheckConnectionAckHandler state = " + this.dispatcher.linkdClient.getCallState() + ", dsrcid = " + callHeader.sid + ", sid = " + (0xFFFFFFFFL & (long)callHeader.tarId));
        CallSession session = this.dispatcher.linkdClient.getSession();
        // A session in state 9, 1 or 5 is treated the same as no session, so the acknowledgement
        // is ignored.
        if(session != null && session.state != 9 && session.state != 1 && session.state != 5) {
            // Only sid is compared; tarId appears only in the log above.
            if(callHeader.sid == session.callInfo.ssrc) {
                DebugLog.log("yymobilesdk-callinfo", "###### CheckConnectionAckHandler confirm find session");
                session.onCheckConnectionAck();
            } else {
                Logger.error("lorlator-call", "CheckConnectionAckHandler ssrcId not correct info.mDSrcId=" + callHeader.sid + " local mSSrcId=" + session.callInfo.ssrc);
            }
        } else {
            Logger.error("lorlator-call", "ExChangeInfoHandler not find session");
        }
    }
}

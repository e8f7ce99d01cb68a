/*
 * Answers a peer's connection check. It decodes a CallIdentity, and if a session exists outside
 * states 9, 1 and 5 and the packet's sid equals the local ssrc, it has the session send an
 * acknowledgement. A packet that fails to decode is dropped after its stack trace is printed. A
 * mismatch or a missing session is only logged.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallIdentity;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

final class CheckConnectionHandler implements MessageHandler {
    final LinkdMessageDispatcher dispatcher;

    CheckConnectionHandler(LinkdMessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void handle(ByteBuffer buffer, String extra) {
        Logger.verbose("lorlator-call", "CheckConnectionHandler");
        CallIdentity packet = new CallIdentity();

        try {
            packet.unmarshal(buffer);
        } catch(ProtocolException e) {
            e.printStackTrace();
            return;
        }

        DebugLog.log("yymobilesdk-callinfo", "###### CheckConnectionHandler state = " + this.dispatcher.linkdClient.getCallState() + ", dsrcid = " + packet.sid + ", sid = " + (0xFFFFFFFFL & (long)packet.srcId));
        CallSession session = this.dispatcher.linkdClient.getSession();
        // Uses the same session filter as CheckConnectionAckHandler, so a check is answered only
        // in the states where its acknowledgement would also be accepted.
        if(session != null && session.state != 9 && session.state != 1 && session.state != 5) {
            if(packet.sid == session.callInfo.ssrc) {
                DebugLog.log("yymobilesdk-callinfo", "###### CheckConnectionHandler confirm find session");
                // Only replies; no session state changes here.
                session.sendCheckConnectionAck();
            } else {
                Logger.error("lorlator-call", "CheckConnectionHandler ssrcId not correct info.mDSrcId=" + packet.sid + " local mSSrcId=" + session.callInfo.ssrc);
            }
        } else {
            Logger.error("lorlator-call", "CheckConnectionHandler not find session");
        }
    }
}

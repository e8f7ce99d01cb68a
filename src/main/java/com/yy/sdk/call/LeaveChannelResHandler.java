/*
 * Decodes a leave-channel reply as a CallResult and only logs its uid, sid and reqId; the session
 * is neither read nor changed.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallResult;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

final class LeaveChannelResHandler implements MessageHandler {
    final LinkdMessageDispatcher manager;

    LeaveChannelResHandler(LinkdMessageDispatcher dispatcher) {
        this.manager = dispatcher;
    }

    @Override
    public final void handle(ByteBuffer bb, String fromName) {
        Logger.verbose("lorlator-call", "LeaveChannelResHandler");
        CallResult leaveRes = new CallResult();
        try {
            leaveRes.unmarshal(bb);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        // Masking with 0xffffffffL prints the 32-bit ids as unsigned values, so an id of -1 logs
        // as 4294967295.
        Logger.info("lorlator-call", "onLeaveChannelRes leaveRes uid:" + (leaveRes.uid & 0xffffffffL) + " mSid:" + (leaveRes.sid & 0xffffffffL) + " mReqid:" + (leaveRes.reqId & 0xffffffffL));
    }
}

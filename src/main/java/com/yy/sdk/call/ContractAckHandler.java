/*
 * Handles the peer's contract acknowledgement by decoding a CallRecordInfo and checking it against
 * the current session. It acts only when the linkd client's call state is 5 and the ack belongs to
 * the session. It then removes the pending QA entry keyed by 7368 and the ack's reqId.
 * StartCallResHandler forwards its contract with 7368 and then sets state 5, so this handler only
 * clears that contract after a call has been accepted.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallRecordInfo;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

final class ContractAckHandler implements MessageHandler {
    /**
     * Dispatcher that owns this handler; it gives access to the linkd client and its current
     * session.
     */
    final LinkdMessageDispatcher manager;

    @Override
    public final void handle(ByteBuffer bb, String fromName) {
        Logger.verbose("lorlator-call", "ContractAckHandler");
        CallRecordInfo ack = new CallRecordInfo();
        try {
            ack.unmarshal(bb);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        Logger.verbose("lorlator-call", "ContractAckHandler ack.mSid:" + (ack.sid & 0xffffffffL) + " ack.mDSrcId" + (ack.flag & 0xffffffffL));
        if (this.manager.linkdClient.getCallState() != 5) {
            Logger.error("lorlator-call", "ContractAckHandler session state error state = " + (this.manager.linkdClient.getCallState()));
            return;
        }
        CallSession session = this.manager.linkdClient.getSession();
        // A zero flag means the ack is matched by sid alone; any other flag must equal the
        // session's ssrc, so flag 42 is accepted only when callInfo.ssrc is 42.
        if (ack.flag == 0) {
            if (session.sid != ack.sid) {
                Logger.error("lorlator-call", "ContractAckHandler ack.mSid=" + (ack.sid & 0xffffffffL) + " session.getSid()=" + (session.sid & 0xffffffffL));
                return;
            }
        } else if (ack.flag != session.callInfo.ssrc) {
            Logger.error("lorlator-call", "ContractAckHandler ack.mDSrcId=" + ack.flag + " session.mUserInfo.mSSrcId=" + (session.callInfo.ssrc));
            return;
        }
        Logger.verbose("lorlator-call", "onPContractAck");
        // Locking the messenger keeps this QA-list change from interleaving with other handlers
        // that lock the same messenger.
        synchronized (session.messenger) {
            CallMessenger callMessenger = session.messenger;
            callMessenger.session.dispatcher.removeFromQaList(7368, ack.reqId);
        }
        session.logState("onPContractAck ");
    }

    ContractAckHandler(LinkdMessageDispatcher dispatcher) {
        this.manager = dispatcher;
    }
}

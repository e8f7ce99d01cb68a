/*
 * Handles the peer's acknowledgement of an exchange-info message by decoding a CallPair. It
 * returns when there is no session or the session state is 9 or 1. Otherwise it removes the QA
 * entry keyed 8392 and 8136 under the messenger lock. 8392 is also the value ExChangeInfoHandler
 * uses when forwarding its ack to the peer.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallPair;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

final class ExChangeInfoAckHandler implements MessageHandler {
    final LinkdMessageDispatcher manager;

    @Override
    public final void handle(ByteBuffer bb, String fromName) {
        Logger.verbose("lorlator-call", "ExChangeInfoAckHandler");
        CallPair pair = new CallPair();
        try {
            pair.unmarshal(bb);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        DebugLog.log("yymobilesdk-callinfo", "###### ExChangeInfoAckHandler state = " + (this.manager.linkdClient.getCallState()));
        CallSession session = this.manager.linkdClient.getSession();
        // States 9 and 1 are treated like having no session, so acks that arrive after the session
        // reaches either state are dropped.
        if (session == null || session.state == 9 || session.state == 1) {
            Logger.error("lorlator-call", "ExChangeInfoHandler not find session");
            return;
        }
        int tarId = pair.srcId;
        Logger.verbose("lorlator-call", "onExChangeInfoAck");
        synchronized (session.messenger) {
            CallMessenger callMessenger = session.messenger;
            Logger.verbose("lorlator-call", "onExChangeInfoAck");
            callMessenger.session.dispatcher.removeFromQaList(8392, 8136);
        }
        session.logState("onExChangeInfoAck ");
    }

    ExChangeInfoAckHandler(LinkdMessageDispatcher dispatcher) {
        this.manager = dispatcher;
    }
}

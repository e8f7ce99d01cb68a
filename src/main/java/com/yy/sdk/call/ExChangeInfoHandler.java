/*
 * Handles an exchange-info message from the peer by decoding CallAttributes. The message is
 * dropped when there is no session or the session state is 9 or 1. Otherwise the sender's uid and
 * attribute map go to the call manager together with the session's ssrc. The handler then replies
 * to that sender with a CallPair ack under the messenger lock. The manager is always notified
 * before the ack is sent.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallAttributes;
import com.yy.sdk.proto.call.CallPair;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.util.Map;

final class ExChangeInfoHandler implements MessageHandler {
    final LinkdMessageDispatcher manager;

    @Override
    public final void handle(ByteBuffer bb, String fromName) {
        Logger.verbose("lorlator-call", "ExChangeInfoHandler");
        CallAttributes changeInfo = new CallAttributes();
        try {
            changeInfo.unmarshal(bb);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        DebugLog.log("yymobilesdk-callinfo", "###### ExChangeInfoHandler state = " + (this.manager.linkdClient.getCallState()));
        CallSession session = this.manager.linkdClient.getSession();
        if (session == null || session.state == 9 || session.state == 1) {
            Logger.error("lorlator-call", "ExChangeInfoHandler not find session");
            return;
        }
        // The sender's uid is both reported to the manager and used as the forward target for the
        // ack.
        int tarId = changeInfo.srcUid;
        Map<String, String> attribute = changeInfo.attributes;
        Logger.verbose("lorlator-call", "onExChangeInfo");
        session.callManager.notifyCallExchange(tarId, attribute, session.callInfo.ssrc);
        synchronized (session.messenger) {
            CallMessenger callMessenger = session.messenger;
            Logger.verbose("lorlator-call", "exChangeInfoAck");
            CallPair ack = new CallPair();
            ack.srcId = callMessenger.session.callInfo.uid;
            // The ack's tarId carries only the low 32 bits of the current wall-clock milliseconds,
            // because the int cast truncates the long.
            ack.tarId = (int) System.currentTimeMillis();
            callMessenger.dispatchByPCSForwardToPeer(8392, ack, tarId);
        }
        session.logState("onExChangeInfo ");
    }

    ExChangeInfoHandler(LinkdMessageDispatcher dispatcher) {
        this.manager = dispatcher;
    }
}

/*
 * Handles the peer's answer to an outgoing call by decoding a CallNotify. It acts only when the
 * session exists, is in state 4 or 3, and the answer matches both the session's ssrc and its sid.
 * It then copies the peer's media attributes into callInfo and stops the connect-alive timer.
 * Under the messenger lock it clears three QA entries, forwards a CallRecordInfo contract to the
 * peer and records acceptance. An accepted call moves to state 5 and calls notifyCallAccept; a
 * rejected one records its end time and reason 8704, moves to state 9 and calls notifyCallReject.
 */
package com.yy.sdk.call;

import android.os.SystemClock;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallNotify;
import com.yy.sdk.proto.call.CallRecordInfo;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

final class StartCallResHandler implements MessageHandler {
    final LinkdMessageDispatcher manager;

    @Override
    public final void handle(ByteBuffer bb, String fromName) {
        Logger.verbose("lorlator-call", "StartCallResHandler");
        CallNotify startcallRes = new CallNotify();
        try {
            startcallRes.unmarshal(bb);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        Logger.verbose("lorlator-call", "StartCallResHandler mPeerInfo = " + startcallRes.attachment.toString());
        Logger.verbose("lorlator-call", "StartCallResHandler mSid:" + (startcallRes.tarUid & 0xffffffffL) + ", mDSrcId:" + (startcallRes.attachment.callSeqid & 0xffffffffL) + ", mNetworkType:" + ((int) startcallRes.attachment.net));
        DebugLog.log("yymobilesdk-callinfo", "###### StartCallResHandler state = " + (this.manager.linkdClient.getCallState()) + ", mAccept = " + startcallRes.video + ", dsrcId = " + startcallRes.attachment.callSeqid + ", sid = " + (startcallRes.tarUid & 0xffffffffL) + ", mNetworkType = " + ((int) startcallRes.attachment.net));
        CallSession session = this.manager.linkdClient.getSession();
        if (session == null) {
            Logger.error("lorlator-call", "StartCallResHandler session == null");
        } else if (session.state == 4 || session.state == 3) {
            int tarUid = startcallRes.srcUid;
            boolean accept = startcallRes.video;
            int endReason = startcallRes.attachment.callReason;
            // The answer is matched first by attachment.callSeqid against callInfo.ssrc, then by
            // tarUid against callInfo.sid; either mismatch only logs.
            if (startcallRes.attachment.callSeqid != session.callInfo.ssrc) {
                Logger.error("lorlator-call", "StartCallResHandler startcallRes.mDSrcId=" + startcallRes.attachment.callSeqid + " session.mUserInfo.mSSrcId=" + (session.callInfo.ssrc));
            } else if (session.callInfo.sid != startcallRes.tarUid) {
                Logger.error("lorlator-call", "StartCallResHandler sid not correct sid = " + (session.callInfo.sid & 0xffffffffL) + ", remote = " + (startcallRes.tarUid & 0xffffffffL));
            } else {
                session.callInfo.sessionFlags = startcallRes.attachment.width;
                session.callInfo.mediaLevel = startcallRes.attachment.height;
                session.callInfo.networkType = startcallRes.attachment.net;
                session.callInfo.mediaType = startcallRes.attachment.callType;
                Logger.verbose("lorlator-call", "onStartCallRes");
                // The timer is stopped only once the answer is known to belong to this session,
                // and before the messenger lock is taken.
                session.stopConnectAliveTimer();
                synchronized (session.messenger) {
                    CallMessenger callMessenger = session.messenger;
                    Logger.verbose("lorlator-call", "OnPStartCallRes srcUid:" + (tarUid & 0xffffffffL) + " accept:" + accept + " endReason:" + endReason);
                    callMessenger.session.dispatcher.removeFromQaList(7112, 0);
                    callMessenger.session.dispatcher.removeFromQaList(8904, 8648);
                    callMessenger.session.dispatcher.removeFromQaList(2, 1);
                    // The contract carries this side's sid, uid and dsrc with reqId 6600. It is
                    // forwarded to the peer with 7368, the same value ContractAckHandler removes
                    // from the QA list together with the ack's reqId.
                    CallRecordInfo contract = new CallRecordInfo();
                    contract.reqId = 6600;
                    contract.sid = callMessenger.session.sid;
                    contract.srcId = callMessenger.session.callInfo.uid;
                    contract.flag = callMessenger.session.callInfo.dsrc;
                    callMessenger.dispatchByPCSForwardToPeer(7368, contract, tarUid);
                    session.stateInfo.accepted = accept;
                    if (!accept) {
                        session.stateInfo.endTime = SystemClock.elapsedRealtime();
                        session.stateInfo.endReason = 8704;
                        session.stateInfo.accepted = false;
                        session.callManager.notifyCallReject(endReason, tarUid, session.callInfo.ssrc);
                        // The contract is sent for both outcomes, before the state becomes 9 on
                        // rejection or 5 on acceptance. State 5 is what ContractAckHandler
                        // requires before it processes the peer's contract ack.
                        session.state = 9;
                    } else {
                        session.state = 5;
                        session.callManager.notifyCallAccept(session.callInfo, tarUid);
                    }
                }
                session.logState("onStartCallRes ");
            }
        } else {
            Logger.error("lorlator-call", "StartCallResHandler session state = " + session.state);
        }
    }

    StartCallResHandler(LinkdMessageDispatcher dispatcher) {
        this.manager = dispatcher;
    }
}

/*
 * Decodes an alerting packet, checks that it belongs to the current call session, and on a match
 * copies the peer's details into the session's call info and asks the session to confirm. A packet
 * that fails to decode is dropped after its stack trace is printed. Work goes ahead only while the
 * client's call state is 3; in any other state, and when the packet does not match the session, it
 * only logs an error.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallSessionInfo;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

final class AlertingHandler implements MessageHandler {
    final LinkdMessageDispatcher dispatcher;

    AlertingHandler(LinkdMessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void handle(ByteBuffer buffer, String extra) {
        Logger.verbose("lorlator-call", "AlertingHandler");
        CallSessionInfo alerting = new CallSessionInfo();
        try {
            alerting.unmarshal(buffer);
        }  catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }

        // The 0xFFFFFFFFL masks print the int fields as unsigned 32-bit values, so an int of -1
        // logs as 4294967295.
        Logger.verbose("lorlator-call", "AlertingHandler SSrc:" + (0xFFFFFFFFL & (long)alerting.sid) + " DSrc:" + (0xFFFFFFFFL & (long)alerting.flag) + " Version:" + alerting.seqNo + " Platform:" + (0xFFFFFFFFL & (long)alerting.mediaType));
        DebugLog.log("yymobilesdk-callinfo", "###### AlertingHandler state = " + this.dispatcher.linkdClient.getCallState() + ", ssrcid = " + alerting.sid + ", dsrcId = " + alerting.flag + ", sid = " + (0xFFFFFFFFL & (long)alerting.tarId) + ", version = " + alerting.seqNo);
        if(this.dispatcher.linkdClient.getCallState() != 3) {
            Logger.error("lorlator-call", "AlertingHandler session state error state = " + this.dispatcher.linkdClient.getCallState());
        } else {
            boolean canHandle = true;
            CallSession session = this.dispatcher.linkdClient.getSession();
            // When both sid and flag are nonzero, the packet is matched by comparing flag with the
            // local ssrc; when either is zero, tarId is compared with the session's sid instead.
            if(alerting.sid != 0 && alerting.flag != 0) {
                if(alerting.flag != session.callInfo.ssrc) {
                    Logger.error("lorlator-call", "AlertingHandler alerting.mDSrcId=" + alerting.flag + " session.mUserInfo.mSSrcId=" + session.callInfo.ssrc);
                    canHandle = false;
                }
            } else if(session.sid != alerting.tarId) {
                Logger.error("lorlator-call", "AlertingHandler alerting.mSid=" + (0xFFFFFFFFL & (long)alerting.tarId) + " alerting.mSSrcId=" + alerting.sid + " alerting.mDSrcId=" + alerting.flag);
                canHandle = false;
            }

            if(!canHandle) return;
            DebugLog.log("yymobilesdk-callinfo", "###### AlertingHandler confirm find session");
            // These fields are written only after a match, so a packet for another call leaves the
            // session untouched; srcId is both stored as targetUid and handed to
            // onPAlertingNeedConfirm.
            session.callInfo.dsrc = alerting.sid;
            session.callInfo.version = alerting.seqNo;
            session.callInfo.platform = alerting.mediaType;
            session.callInfo.targetUid = alerting.srcId;
            session.callInfo.retryCount = alerting.extra;
            session.onPAlertingNeedConfirm(alerting.srcId);
        }
    }
}

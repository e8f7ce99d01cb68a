/*
 * Handles an incoming hang-up request for the current call. handle decodes a CallControl and
 * checks that it belongs to the live session held by manager.linkdClient. It then stops that
 * session's keep-alive timer, releases it, forwards a SimpleAck to the requesting peer through the
 * session's messenger, and records when and why the call ended. The session is read once into a
 * local, and that same object is used for every later check.
 */
package com.yy.sdk.call;

import android.os.SystemClock;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallControl;
import com.yy.sdk.proto.call.SimpleAck;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

/**
 * 挂断电话包处理
 */
final class StopCallHandler implements MessageHandler {
    final LinkdMessageDispatcher manager;

    StopCallHandler(LinkdMessageDispatcher manager) {
        this.manager = manager;
    }

    @Override
    public final void handle(ByteBuffer packet, String instanceKey) {
        Logger.verbose("lorlator-call", "StopCallHandler");
        CallControl stopcall = new CallControl();
        try {
            stopcall.unmarshal(packet);
        } catch (ProtocolException e) {
            // A packet that fails to decode is dropped without sending any ack.
            e.printStackTrace();
            return;
        }
        
        
        DebugLog.log("yymobilesdk-callinfo", "###### StopCallHandler"
                + " state = " + manager.linkdClient.getCallState()
                + ", reason = " + stopcall.flag
                + ", dsrcId = " + stopcall.sid
                + ", sid = " + (stopcall.srcId & 0xffffffffL) );
        
        Logger.verbose("lorlator-call", "###### StopCallHandler"
                + " state = " + manager.linkdClient.getCallState()
                + ", reason = " + stopcall.flag
                + ", dsrcId = " + (stopcall.sid & 0xffffffffL) 
                + ", sid = " + (stopcall.srcId & 0xffffffffL) );
 
        final CallSession session = manager.linkdClient.getSession();
        // Only a present session in a state other than 1 or 9 is handled; otherwise the else
        // branch just logs the current call state.
        if (session != null && session.state != 1 && session.state != 9) {
            // 检查sid是否和当前会话一致
            if (stopcall.sid != 0 
                && stopcall.sid != session.callInfo.ssrc) {
                Logger.error("lorlator-call", "StopCallHandler"
                            + " stopcall.mDSrcId=" + stopcall.sid
                            + " session.mUserInfo.mSSrcId=" + session.callInfo.ssrc);
                // A nonzero sid that differs from callInfo.ssrc is treated as a hang-up for
                // another call, so the session is left untouched and no ack is sent.
                return;
            }
            // When the request carries sid 0, it is matched by srcId against session.sid instead;
            // for example, srcId 42 passes only if session.sid is 42, and otherwise the request is
            // ignored.
            if (stopcall.sid == 0 && session.sid != stopcall.srcId ) {
                Logger.error("lorlator-call", "StopCallHandler"
                        + " stopcall.mSid=" + (stopcall.srcId & 0xffffffffL)
                        + " session.getSid()=" + (session.sid & 0xffffffffL));
                return;
            }
            
            DebugLog.log("yymobilesdk-callinfo", "###### StopCallHandler"  
                    + " confirm find session" );
            
            
            // reqId names the peer that receives the ack, and flag becomes the recorded end
            // reason.
            int remoteUid = stopcall.reqId;
            short flag = stopcall.flag;
            Logger.verbose("lorlator-call", "onStopCall remoteUid:" + remoteUid);
            session.stopConnectAliveTimer();
            session.release();
            final CallMessenger messenger = session.messenger;
            final int sid = session.sid;
            final int uid = session.callInfo.uid;
            Logger.verbose("lorlator-call", "SendStopCallAck" + " sid="
                        + (sid & 0xffffffffL) + " to=" + (remoteUid & 0xffffffffL));
            // The ack echoes the session's sid, takes srcId from this session's uid and uid from
            // the messenger's session, and is forwarded to remoteUid with code 9160.
            final SimpleAck stopCallAck = new SimpleAck();
            stopCallAck.sid = sid;
            stopCallAck.srcId = uid;
            stopCallAck.uid = messenger.session.callInfo.uid;
            messenger.dispatchByPCSForwardToPeer(9160,
                        stopCallAck, remoteUid);
            // elapsedRealtime is monotonic time since boot, so lastChangeTime is unaffected by
            // wall-clock changes.
            session.stateInfo.lastChangeTime = SystemClock.elapsedRealtime();
            session.stateInfo.endReason = flag;
            // A session in state 6 is reset to state 1 without calling notifyCallEnded; any other
            // state reports the end with the received flag, so state 3 with flag 2 calls
            // notifyCallEnded(2).
            if (session.state == 6) {
                session.state = 1;
            } else {
                session.notifyCallEnded(flag);
            }
            session.logState("onStopCall ");
        } else {
            int state = manager.linkdClient.getCallState();
            Logger.error("lorlator-call", "StopCallHandler session not alive state = "  + state );
        }
    }
}

/*
 * Handles an incoming call invitation by decoding a little-endian CallInvite and rejecting it when
 * its sid is zero. The invitation is declined through handleInvalidStartCall when the phone is not
 * idle (reason 6144) or when a call already exists. Otherwise a CallInfo is filled from the invite
 * and its PeerInfo attachment, and a new CallSession is created with it. That session is marked as
 * callee, installed on the linkd client and started with onStartCall.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.PeerInfo;
import com.yy.sdk.proto.call.CallInvite;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.NetworkHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class OnStartCallHandler implements MessageHandler {
    final LinkdMessageDispatcher manager;

    @Override
    public final void handle(ByteBuffer bb, String fromName) {
        Logger.verbose("lorlator-call", "OnStartCallHandler");
        CallInvite startCall = new CallInvite();
        // The byte order is set before unmarshalling and remains set on the caller's buffer after
        // this method returns.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        try {
            startCall.unmarshal(bb);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        if (startCall.sid == 0) {
            Logger.error("lorlator-call", "startcall.mSid == 0");
            return;
        }
        DebugLog.log("yymobilesdk-callinfo", "###### OnStartCallHandler ");
        if (NetworkHelper.isPhoneIdle(this.manager.context)) {
            // The busy reason comes from the existing session: 6400 if it is a group call, else
            // 7168 if its state is 5, else 6656 if its callRole is 1, else the default 6912. For
            // example, a one-to-one session in state 3 with callRole 1 gives 6656.
            int busyReason = 6912;
            if (this.manager.linkdClient.isCallExisting()) {
                if (this.manager.linkdClient.getSession().isGroup) {
                    busyReason = 6400;
                } else if (this.manager.linkdClient.getSession().state == 5) {
                    busyReason = 7168;
                } else if (this.manager.linkdClient.getSession().callRole == 1) {
                    busyReason = 6656;
                }
                this.manager.handleInvalidStartCall(startCall, busyReason, fromName);
                return;
            }
            // Accept the incoming call into a new session
            LinkdMessageDispatcher dispatcher = this.manager;
            CallInfo userInfo = new CallInfo(dispatcher.linkdClient.getAppUid());
            userInfo.targetUid = startCall.srcUid;
            userInfo.targetUserName = fromName;
            userInfo.flags = startCall.extraId;
            userInfo.sid = startCall.sid;
            PeerInfo peerInfo = startCall.attachment;
            userInfo.sessionFlags = peerInfo.width;
            userInfo.mediaLevel = peerInfo.height;
            userInfo.networkType = peerInfo.net;
            userInfo.version = peerInfo.version;
            userInfo.platform = peerInfo.platform;
            userInfo.dsrc = peerInfo.callSeqid;
            userInfo.peerExtra = peerInfo.uVersion;
            DebugLog.log("yymobilesdk-callinfo", "###### handleVaildPStartCall mDSrcId = " + (userInfo.dsrc & 0xffffffffL));
            Logger.verbose("lorlator-call", "OnStartCallHandler userinfo.mVersion:" + userInfo.version + " userinfo.mDSrcId:" + (userInfo.dsrc & 0xffffffffL) + " mNet:" + userInfo.networkType + " userinfo.mPlatform:" + (userInfo.platform & 0xffffffffL));
            // Only bit 2 of mode matters, so mode 3 gives callType 2 and mode 1 gives 0.
            userInfo.callType = (startCall.mode & 2) == 0 ? 0 : 2;
            Logger.verbose("lorlator-call", "startcall.mFlag:" + (int) startCall.mode + " userinfo.mCallType:" + userInfo.callType);
            CallSession session = new CallSession(dispatcher.linkdClient, userInfo, dispatcher.linkdClient.nextSeqId());
            // The session is marked as callee and its sid is copied from the invite before
            // setSession publishes it, so it is complete when other handlers fetch it.
            session.setCaller(false);
            session.sid = userInfo.sid;
            dispatcher.linkdClient.setSession(session);
            session.onStartCall();
            return;
        }
        Logger.error("lorlator-call", "OnStartCallHandler SysPhoneCall busy");
        this.manager.handleInvalidStartCall(startCall, 6144, fromName);
    }

    OnStartCallHandler(LinkdMessageDispatcher dispatcher) {
        this.manager = dispatcher;
    }
}

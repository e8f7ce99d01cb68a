/*
 * Builds and sends every outgoing call message for one CallSession, reading and writing that
 * session's CallInfo, pendingReqId, sid and lastSeqId. There are three delivery paths: channel
 * requests wrapped directly, packets forwarded to a peer by uid, and packets forwarded to a user
 * by name. Each path sends through ServiceCallManager.dispatchToLinkd and then registers the
 * packet with the session's QaManager under its inner uri. Callers in CallSession and
 * ConnectAliveTask synchronize on this messenger object around sends.
 */
package com.yy.sdk.call;

import android.os.SystemClock;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.call.CallControl;
import com.yy.sdk.proto.call.CallHeader;
import com.yy.sdk.proto.call.LeaveChannel;
import com.yy.sdk.proto.call.CallIdentity;
import com.yy.sdk.proto.call.CallInvite;
import com.yy.sdk.proto.call.CallRequest;
import com.yy.sdk.proto.call.MediaServerList;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.proto.linkd.ForwardInfo;
import com.yy.sdk.proto.linkd.HeaderInfo;
import com.yy.sdk.proto.linkd.WrappedForwardPacket;
import com.yy.sdk.proto.linkd.WrappedPacket;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class CallMessenger {
    /**
     * Back reference to the owning session; every method reaches the manager, dispatcher and call
     * data through it.
     */
    CallSession session = null;

    public CallMessenger(CallSession session) {
        this.session = session;
    }

    /**
     * Consumes the channel response. It clears the 4808 QA entry, rejects a zero sid, and stores
     * the sid and server list. It then finds the server entry whose srcId equals the app uid,
     * sends the invite (6088) to the target by user name, and starts the AV server. It returns
     * false either on a zero sid or when no entry matches, and in the second case the new sid and
     * list have already been stored.
     */
    public final boolean handleRequestChannelRes(MediaServerList msInfo) {
        // Masking with 4294967295L prints the int as unsigned, so a sid of -1 logs as 4294967295.
        Logger.verbose("lorlator-call", "OnRequestChannelRes sid:" + (((long) msInfo.sid) & 4294967295L) + " mMsInfos.len=" + (msInfo.msInfos == null ? 0 : msInfo.msInfos.size()));
        this.session.dispatcher.removeFromQaList(4808, 0);
        if (msInfo.sid == 0) {
            Logger.error("lorlator-call", "onRequestChannelRes sid == 0");
            return false;
        }
        this.session.callInfo.sid = msInfo.sid;
        this.session.callInfo.mediaServerInfos = msInfo.msInfos;
        this.session.sid = msInfo.sid;
        PYYMediaServerInfo serverInfo = null;
        if (msInfo.msInfos != null) {
            for (int i = 0; i < msInfo.msInfos.size(); i++) {
                if (((PYYMediaServerInfo) msInfo.msInfos.get(i)).srcId == this.session.callManager.getAppUid()) {
                    serverInfo = (PYYMediaServerInfo) msInfo.msInfos.get(i);
                    break;
                }
            }
        }
        if (serverInfo == null) {
            Logger.error("lorlator-call", "onRequestChannelRes msinfo == null");
            return false;
        }
        Logger.verbose("lorlator-call", "sendPStartCall srcid:" + this.session.callInfo.ssrc);
        // The network type is set to the ssrc only while the invite is built and sent, and is
        // reset to 0 right after dispatch.
        this.session.callManager.setNetworkType(this.session.callInfo.ssrc);
        String targetUser = this.session.callInfo.targetUserName;
        Logger.verbose("lorlator-call", "SendPStartCall remote:" + targetUser + " sid:" + this.session.callInfo.sid);
        CallInvite callInvite = new CallInvite();
        callInvite.srcUid = this.session.callInfo.uid;
        callInvite.version = 0;
        callInvite.sid = this.session.callInfo.sid;
        // The cast keeps only the low 32 bits of wall-clock milliseconds, so this value wraps and
        // can be negative.
        callInvite.extraId = (int) System.currentTimeMillis();
        // Base mode 17; for callType 2 the OR gives 17 | 2 = 19.
        callInvite.mode = 17;
        if (this.session.callInfo.callType == 2) {
            callInvite.mode |= 2;
        }
        callInvite.attachment = this.session.callManager.getCallInfo();
        // The attachment comes from the manager, and its callType is then overwritten with this
        // call's type, truncated to a byte.
        callInvite.attachment.callType = (byte) this.session.callInfo.callType;
        dispatchByPCSForwardToUser(6088, callInvite, targetUser);
        this.session.callManager.setNetworkType(0);
        this.session.startAVServer();
        return true;
    }

    /**
     * Records the join's sequence id as pendingReqId. sendPLeaveChannel later overwrites it the same
     * way.
     */
    public final void sendJoinChannel(CallInfo callInfo) {
        Logger.verbose("lorlator-call", "sendJoinChannel");
        CallRequest joinRequest = new CallRequest();
        joinRequest.reqId = this.session.callManager.nextSeqId();
        this.session.stateInfo.joinTime = SystemClock.elapsedRealtime();
        this.session.pendingReqId = joinRequest.reqId;
        joinRequest.sid = callInfo.sid;
        // Flags accumulate by OR. For example, callType 2 gives 19, a non-zero sid gives 51, and
        // non-zero session flags give 179. The sid test reads the argument, while the flags test
        // reads the session's own CallInfo.
        joinRequest.flags = 17;
        if (callInfo.callType == 2) {
            joinRequest.flags |= 2;
        }
        if (joinRequest.sid != 0) {
            joinRequest.flags |= 32;
        }
        if (this.session.callInfo.flags != 0) {
            joinRequest.flags |= 128;
        }
        joinRequest.srcId = this.session.callManager.getAppUid();
        joinRequest.ip = this.session.callManager.getUserId();
        joinRequest.clientType = 1;
        joinRequest.appId = this.session.callManager.getAppId();
        Logger.verbose("lorlator-call", "SendJoinChannel from:" + (((long) callInfo.uid) & 4294967295L) + " sid:" + (((long) callInfo.sid) & 4294967295L));
        // Wrapped requests are tracked in the QA list under their own uri, here 5064.
        dispatchByPCSWrapRequest(5064, joinRequest);
    }

    /**
     * A targetUid of -1 routes the stop (6344) by the stored target user name; any other value
     * forwards it by uid.
     */
    public final void sendStopCall(int reason, int error, int targetUid) {
        Logger.verbose("lorlator-call", "SendStopCall reason:" + reason + " error:" + error + " to:" + (((long) targetUid) & 4294967295L) + " sid:" + (((long) this.session.callInfo.sid) & 4294967295L) + " dsrcId:" + (((long) this.session.callInfo.dsrc) & 4294967295L));
        CallControl callControl = new CallControl();
        // The control packet carries the call sid in srcId, the local uid in reqId and the dsrc in
        // sid; reason and error are truncated to short.
        callControl.srcId = this.session.callInfo.sid;
        callControl.reqId = this.session.callInfo.uid;
        callControl.flag = (short) reason;
        callControl.mode = (short) error;
        callControl.sid = this.session.callInfo.dsrc;
        // stopQa runs before the dispatch, so the stop packet is registered with the dispatcher
        // only after that call.
        this.session.dispatcher.stopQa();
        if (targetUid == -1) {
            dispatchByPCSForwardToUser(6344, callControl, this.session.callInfo.targetUserName);
        } else {
            dispatchByPCSForwardToPeer(6344, callControl, targetUid);
        }
    }

    /**
     * Uses the session's sid rather than callInfo.sid, and replaces pendingReqId with this
     * request's sequence id.
     */
    public final void sendPLeaveChannel() {
        Logger.verbose("lorlator-call", "SendPLeaveChannel sid=" + (((long) this.session.sid) & 4294967295L));
        LeaveChannel leaveRequest = new LeaveChannel();
        leaveRequest.reqId = this.session.callManager.nextSeqId();
        this.session.pendingReqId = leaveRequest.reqId;
        leaveRequest.srcId = this.session.callManager.getAppUid();
        leaveRequest.uid = this.session.callManager.getAppUid();
        leaveRequest.sid = this.session.sid;
        dispatchByPCSWrapRequest(1480, leaveRequest);
    }

    /**
     * Liveness probe (9416), which ConnectAliveTask sends only while the session has the caller
     * role; the local app uid goes in reqId.
     */
    public final synchronized void sendCheckConnection(int targetUid) {
        Logger.verbose("lorlator-call", "sendCheckConnection ToUid=" + (((long) targetUid) & 4294967295L));
        CallIdentity callIdentity = new CallIdentity();
        callIdentity.reqId = this.session.callManager.getAppUid();
        callIdentity.srcId = this.session.callInfo.sid;
        callIdentity.sid = this.session.callInfo.dsrc;
        dispatchByPCSForwardToPeer(9416, callIdentity, targetUid);
    }

    /**
     * Reply to a probe (9672) with the same sid/dsrc pairing, the app uid as sender and the call
     * sid as target.
     */
    public final synchronized void sendCheckConnectionAck(int targetUid) {
        Logger.verbose("lorlator-call", "sendCheckConnectionAck ToUid=" + (((long) targetUid) & 4294967295L));
        CallHeader callHeader = new CallHeader();
        callHeader.srcId = this.session.callManager.getAppUid();
        callHeader.tarId = this.session.callInfo.sid;
        callHeader.sid = this.session.callInfo.dsrc;
        dispatchByPCSForwardToPeer(9672, callHeader, targetUid);
    }

    /**
     * Sends the payload as a top-level packet under its own uri, then records the built buffer in
     * the QA list under that same uri.
     */
    public final void dispatchByPCSWrapRequest(int uri, Marshallable payload) {
        Logger.verbose("lorlator-call", "dispatchByPCSWrapRequest");
        ByteBuffer packet = ProtoHelper.buildPacket(uri, payload);
        this.session.callManager.dispatchToLinkd(packet);
        this.session.dispatcher.addToQaList(uri, packet);
    }

    /**
     * Forwards a message to one peer uid by embedding the marshalled payload in a WrappedPacket
     * sent under uri 2340. The inner uri travels as the tag and is also the QA key.
     */
    public final synchronized void dispatchByPCSForwardToPeer(int uri, Marshallable payload, int targetUid) {
        Logger.verbose("lorlator-call", "dispatchByPCSForwardToPeer uri:" + uri);
        int capacity = payload.size();
        WrappedPacket wrappedPacket = new WrappedPacket();
        // A zero-size payload sends a null body instead of an empty array.
        if (capacity == 0) {
            wrappedPacket.payload = null;
        } else {
            // The buffer is sized exactly to payload.size() in little-endian order, so array()
            // returns just the marshalled bytes.
            ByteBuffer allocate = ByteBuffer.allocate(capacity);
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer marshal = payload.marshal(allocate);
            marshal.rewind();
            wrappedPacket.payload = marshal.array();
        }
        wrappedPacket.tag = uri;
        wrappedPacket.header = new HeaderInfo();
        HeaderInfo headerInfo = wrappedPacket.header;
        // Clearing with -16 (~0xF) and setting 1 makes the low nibble 1; clearing with -241
        // (~0xF0) and setting 16 makes the next nibble 1. The low byte ends as 0x11 and higher
        // bits are kept.
        headerInfo.kind &= -16;
        headerInfo = wrappedPacket.header;
        headerInfo.kind = 1 | headerInfo.kind;
        headerInfo = wrappedPacket.header;
        headerInfo.kind &= -241;
        headerInfo = wrappedPacket.header;
        headerInfo.kind |= 16;
        wrappedPacket.header.last = 36;
        wrappedPacket.header.extra = targetUid;
        wrappedPacket.header.seqNo = this.session.callManager.getAppUid();
        // Each forwarded packet takes a fresh serial from the manager.
        wrappedPacket.header.count = this.session.callManager.nextSerial();
        ByteBuffer packet = ProtoHelper.buildPacket(2340, wrappedPacket);
        this.session.callManager.dispatchToLinkd(packet);
        this.session.dispatcher.addToQaList(uri, packet);
        // An invite is registered twice, under 6088 and under key 1.
        if (uri == 6088) {
            this.session.dispatcher.addToQaList(1, packet);
        }
    }

    /**
     * Forwards a message to a user by name inside a WrappedForwardPacket under uri 512292. The
     * payload is marshalled the same way as in the peer path.
     */
    private synchronized void dispatchByPCSForwardToUser(int uri, Marshallable payload, String targetUser) {
        int capacity = payload.size();
        WrappedForwardPacket wrappedForwardPacket = new WrappedForwardPacket();
        if (capacity == 0) {
            wrappedForwardPacket.payload = null;
        } else {
            ByteBuffer allocate = ByteBuffer.allocate(capacity);
            allocate.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer marshal = payload.marshal(allocate);
            marshal.rewind();
            wrappedForwardPacket.payload = marshal.array();
        }
        ForwardInfo forwardInfo = new ForwardInfo();
        // Both the request and response marks are set on the same forward header.
        forwardInfo.markRequest();
        forwardInfo.markResponse();
        forwardInfo.senderUid = this.session.callManager.getAppUid();
        forwardInfo.senderName = this.session.callManager.getLocalName();
        forwardInfo.toName = targetUser;
        forwardInfo.appId = this.session.callManager.getAppId();
        forwardInfo.seqId = this.session.callManager.nextSerial();
        Logger.verbose("lorlator-call", "dispatchByPCSForwardToUser uri:" + uri + ", toUser:" + targetUser + ", senderName:" + forwardInfo.senderName + ", seqId:" + forwardInfo.seqId + ", appId:" + forwardInfo.appId);
        wrappedForwardPacket.tag = uri;
        wrappedForwardPacket.forward = forwardInfo;
        ByteBuffer packet = ProtoHelper.buildPacket(512292, wrappedForwardPacket);
        this.session.callManager.dispatchToLinkd(packet);
        this.session.dispatcher.addToQaList(uri, packet);
        // For an invite, the forward seqId is also kept in session.lastSeqId, and the packet gets
        // the extra QA entry under key 1.
        if (uri == 6088) {
            this.session.lastSeqId = forwardInfo.seqId;
            this.session.dispatcher.addToQaList(1, packet);
        }
    }
}

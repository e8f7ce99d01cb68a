/*
 * Runs at most one call session at a time, sitting between a linkd Transport, the peer protocol
 * and a UI-side CallListener. Outgoing actions (start, answer, join, reget, exchange) build
 * protocol requests while holding the session's messenger lock and send them. Incoming packets
 * reach the LinkdMessageDispatcher, whose events come back through the notify methods as
 * CallInfoHolder records in a FIFO queue. The queue head goes to the listener only after
 * onUIStarted, and each delivered message must be acknowledged by ackCallMsg before the next is
 * sent. A timeout task, rescheduled by start, incoming-call, UI-start and ping calls, tears the
 * session down if the UI goes silent; setLinkd must run before any call that touches linkd.
 */
package com.yy.sdk.call;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.yy.sdk.call.data.CallAcceptInfo;
import com.yy.sdk.call.data.CallAlertingInfo;
import com.yy.sdk.call.data.CallEndInfo;
import com.yy.sdk.call.data.CallExChangeInfo;
import com.yy.sdk.call.data.CallRejectInfo;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallStartUIInfo;
import com.yy.sdk.config.ClientInfo;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.Sized;
import com.yy.sdk.proto.Transport;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.proto.call.PeerInfo;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.NetworkHelper;
import com.yy.sdk.util.ProtocolUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public final class ServiceCallManager extends CallManagerStub implements Sized {
    /**
     * The single active session, or null, in which case getCallState reports 1; it is replaced by
     * startCall and cleared by stopCall and the UI timeout.
     */
    CallSession session; // current session
    private Context context;
    private ClientInfo appInfo;
    private CallListener listener;
    // Handlers
    Map handlers = null;
    Transport linkd = null;
    LinkdMessageDispatcher dispatcher = null;
    /**
     * One PeerInfo reused across calls and attached by reference to answer messages, so a field
     * written here affects every later answer until reset.
     */
    PeerInfo callInfo = null;
    /**
     * FIFO of CallInfoHolder events for the listener; the head is the message currently awaiting
     * delivery or acknowledgement, and all access is guarded by this list's own monitor.
     */
    private LinkedList messageQueue = new LinkedList();
    /**
     * Starts at 0 so the first nextSeqId seeds it from the clock.
     */
    int seqId = 0;
    int reqSerial = 0;
    /**
     * Starts at -1 so the first genSSrcId increments it to 0, which then triggers seeding from the
     * clock.
     */
    int ssrcSeq = -1;
    long lastSeqNo = 0;
    /**
     * Gates notifyUi: set only by onUIStarted and cleared whenever a call starts, stops or goes
     * idle, so events queue up until the UI side reports in.
     */
    boolean uiStarted = false;
    /**
     * A single Runnable instance, so cancelTimeout can remove exactly the pending copy by identity
     * before a new one is posted.
     */
    Runnable uiTimeoutTask = new ReleaseTask(this);

    // Stops the current session when the UI has not reported back in time.
    static void onUIAliveTimeout(ServiceCallManager manager) {
        // Does nothing when there is no session or it is in state 1; otherwise a one-to-one call
        // is stopped with reason 9984 and a group call only leaves its channel.
        Logger.verbose("lorlator-call", "onUIAliveTimeout");
        DebugLog.log("yymobilesdk-callinfo", "###### onUIAliveTimeout");
        CallSession current = manager.session;
        if (current != null && current.state != 1) {
            Logger.verbose("lorlator-call", "onUIAliveTimeout stop current session");
            DebugLog.log("yymobilesdk-callinfo", "###### onUIAliveTimeout stop current session");
            if (!current.isGroup) {
                current.stopCall(9984, 512);
            } else {
                current.sendLeaveChannel();
            }
            // The idle event is queued before the session is dropped, and notifyCallIdle first
            // empties the queue so this event is the next thing the listener sees.
            manager.notifyCallIdle(current.callInfo.ssrc);
            manager.session = null;
        }
    }

    /**
     * Seeds both the sequence-id and serial counters from the clock, so later ids start from a
     * positive, time-based value instead of 1.
     */
    public ServiceCallManager(Context context, ClientInfo appInfo) {
        this.context = context;
        this.appInfo = appInfo;
        this.dispatcher = new LinkdMessageDispatcher(this.context, this);
        this.callInfo = new PeerInfo();
        this.callInfo.platform = 2;
        // The network level is mapped to a protocol type and folded into uVersion once here;
        // refreshNetworkType later stores the raw level in a different field.
        int level = ProtocolUtil.mapNetworkType(NetworkHelper.getNetworkLevel(this.context));
        this.callInfo.uVersion = ProtocolUtil.buildClientVersion(level);
        nextSeqId();
        nextSerial();
    }

    /**
     * Returns callInfo.platform, which the constructor sets to 2 and nothing else in this class
     * changes.
     */
    public final int getCallType() {
        return this.callInfo.platform;
    }

    /**
     * Returns the uVersion computed once in the constructor from the network level at that moment.
     */
    public final int getCallMode() {
        return this.callInfo.uVersion;
    }

    public final String getLocalName() {
        return this.appInfo.getName();
    }

    public final int getAppId() {
        return this.appInfo.getAppId();
    }

    public final void setPeerType(int type) {
        this.callInfo.version = type;
    }

    public final int getPeerType() {
        return this.callInfo.version;
    }

    /**
     * Stored in callSeqid; answerCall writes the session's dsrc here and resets it to 0 right
     * after sending, so it only rides on that one message.
     */
    public final void setNetworkType(int type) {
        this.callInfo.callSeqid = type;
    }

    /**
     * Both values are narrowed to short, so anything above 32767 wraps to a negative number.
     */
    public final void setResolution(int w, int h) {
        this.callInfo.width = (short) w;
        this.callInfo.height = (short) h;
    }

    /**
     * Stores the raw network level as a byte in net, without the mapping the constructor applies;
     * startCall calls this before every one-to-one call.
     */
    public final void refreshNetworkType() {
        int level = NetworkHelper.getNetworkLevel(this.context);
        this.callInfo.net = (byte) level;
    }

    /**
     * Stored in callReason; answerCall sets 8704 for a reject and then restores 5632 after
     * sending.
     */
    public final void setPlatform(int platform) {
        this.callInfo.callReason = platform;
    }

    public final PeerInfo getCallInfo() {
        return this.callInfo;
    }

    /**
     * A null transport leaves any earlier handler map in place; each non-null call builds a fresh
     * bridge and map and registers all seven command ids on the transport again.
     */
    public final void setLinkd(Transport linkd) {
        this.linkd = linkd;

        if (this.linkd != null) {
            PacketListener callbackBridge = new ProtoCallbackBridge(this);
            this.handlers = new HashMap();
            this.handlers.put(Integer.valueOf(4808), callbackBridge);
            this.handlers.put(Integer.valueOf(1224), callbackBridge);
            this.handlers.put(Integer.valueOf(1736), callbackBridge);
            this.handlers.put(Integer.valueOf(5832), callbackBridge);
            this.handlers.put(Integer.valueOf(2340), callbackBridge);
            this.handlers.put(Integer.valueOf(512292), callbackBridge);
            this.handlers.put(Integer.valueOf(512804), callbackBridge);
            // Every key points at the same ProtoCallbackBridge, so all seven commands come back
            // into this manager through one object.
            for (Integer mapping : (Set<Integer>) this.handlers.keySet()) {
                this.linkd.dispatch(mapping.intValue(), (PacketListener) this.handlers.get(mapping));
            }
        }
    }

    @Override
    public final int startCall(boolean group, String dest, int callType) {
        DebugLog.log("yymobilesdk-callinfo", "###### startCall state = " + getCallState() + ", to = " + dest + ", groupCall = " + group);
        Logger.verbose("lorlator-call", "startCall remote:" + dest);
        if (!this.linkd.isConnected()) {
            Logger.error("lorlator-call", "startCall return for linkd not connected");
            return -2;
        }
        // A session left in state 6 is stopped with reasons 6912 and 5632 and dropped, so it does
        // not block the idle check below.
        if (this.session != null && this.session.state == 6) {
            this.session.stopCall(6912, 5632);
            this.session = null;
        }
        if (getCallState() != 1) {
            Logger.error("lorlator-call", "startCall return for state not Idle State=" + getCallState());
            return -3;
        }
        // Generated before the branch, so group and one-to-one calls draw from the same ssrc
        // sequence.
        int ssrcId = genSSrcId();
        DebugLog.log("yymobilesdk-callinfo", "###### startCall ssrcid = " + (((long) ssrcId) & 4294967295L));
        if (group) {
            CallInfo callInfo = new CallInfo(this.appInfo.getUid());
            callInfo.uid = this.appInfo.getUid();
            callInfo.ssrc = ssrcId;
            callInfo.callType = callType;
            // Post-increments seqId directly, bypassing nextSeqId's seeding; the constructor has
            // already seeded it, so the value is positive.
            this.session = new CallSession(this, callInfo, this.seqId++);
            this.session.setGroup(true);
            // Gives the UI 8000 ms to call onUIStarted before onUIAliveTimeout tears the session
            // down.
            cancelTimeout();
            scheduleTimeout(8000);
            this.uiStarted = false;
            return callInfo.ssrc;
        }
        refreshNetworkType();
        CallInfo callInfo = new CallInfo(this.appInfo.getUid());
        callInfo.callType = callType;
        // Only the callee's name is known at this point; the uid is left at -1.
        callInfo.targetUid = -1;
        callInfo.targetUserName = dest;
        callInfo.uid = this.appInfo.getUid();
        callInfo.ssrc = ssrcId;
        this.session = new CallSession(this, callInfo, this.seqId++);
        CallSession callSession = this.session;
        Logger.verbose("lorlator-call", "startCall");
        // Holding the messenger's monitor keeps this request from interleaving with other sends on
        // the same session.
        synchronized (callSession.messenger) {
            callSession.state = 2;
            CallMessenger sender = callSession.messenger;
            CallInfo info = callSession.callInfo;
            com.yy.sdk.proto.call.RequestChannel req = new com.yy.sdk.proto.call.RequestChannel();
            // Drawn through nextSeqId, and the same id is kept on the session as pendingReqId.
            req.reqId = sender.session.callManager.nextSeqId();
            sender.session.pendingReqId = req.reqId;
            req.srcId = info.uid;
            req.sid = info.sid;
            // The flag starts at 17 and gains bit 2 for callType 2 and bit 0x20 for a non-zero
            // sid; with both it becomes 17 | 2 | 0x20 = 51.
            req.flag = 17;
            if (info.callType == 2) {
                req.flag |= 2;
            }
            if (req.sid != 0) {
                req.flag |= 0x20;
            }
            req.uinfos = new Vector<>();
            com.yy.sdk.proto.call.ClientInfo user = new com.yy.sdk.proto.call.ClientInfo();
            user.srcId = info.uid;
            // getUserId returns the login info's clientIp, which is what goes into this field.
            user.ip = sender.session.callManager.getUserId();
            user.clientType = 1;
            req.uinfos.add(user);
            req.appId = sender.session.callManager.appInfo.getAppId();
            Logger.verbose("lorlator-call", "SendRequestChannel from:" + (((long) info.uid) & 4294967295L));
            sender.dispatchByPCSWrapRequest(4552, req);
        }
        // reqTs starts equal to beginTs; startAVServer later passes both, with the channel
        // response time, to the listener.
        callSession.stateInfo.beginTs = SystemClock.elapsedRealtime();
        callSession.stateInfo.reqTs = callSession.stateInfo.beginTs;
        callSession.stateInfo.reason = 5632;
        callSession.callRole = 2;
        callSession.logState("startCall ");
        // Same 8000 ms UI deadline as the group path.
        cancelTimeout();
        scheduleTimeout(8000);
        this.uiStarted = false;
        return callInfo.ssrc;
    }

    @Override
    public final boolean stopCall(int reason, int ssrcId) {
        Logger.verbose("lorlator-call", "stopCall");
        DebugLog.log("yymobilesdk-callinfo", "###### stopCall ssrcid = " + (((long) ssrcId) & 4294967295L) + ", reason = " + reason);
        // Reason 5632 maps to 256 and every other reason to 512; for example stopCall(9984, ssrc)
        // sends 512.
        int finalReason = reason == 5632 ? 256 : 512;
        if (this.session != null && this.session.callInfo.ssrc == ssrcId) {
            DebugLog.log("yymobilesdk-callinfo", "###### stopCall mSSrcId == ssrcid ");
            Logger.verbose("lorlator-call", "stopCall mSSrcId == ssrcid ");
            // Pending events are dropped first so the listener is not sent stale messages for a
            // call that is gone; unlike the timeout path, no idle event is queued here.
            synchronized (this.messageQueue) {
                this.messageQueue.clear();
            }
            if (!this.session.isGroup) {
                this.session.stopCall(reason, finalReason);
            } else {
                this.session.sendLeaveChannel();
            }
            cancelTimeout();
            this.session = null;
            this.uiStarted = false;
        }
        return true;
    }

    @Override
    public final int answerCall(boolean accept, int ssrcId, int callType) {
        Logger.verbose("lorlator-call", "answerCall accept:" + accept);
        DebugLog.log("yymobilesdk-callinfo", "###### answerCall ssrcid = " + (((long) ssrcId) & 4294967295L) + ", accept = " + accept + ", type = " + callType);
        if (this.session == null || this.session.state != 8 || this.session.callInfo.ssrc != ssrcId) {
            return -3;
        }
        Logger.verbose("lorlator-call", "answerCall mSSrcId == ssrcid ");
        DebugLog.log("yymobilesdk-callinfo", "###### answerCall mSSrcId == ssrcid ");
        if (this.linkd.isConnected()) {
            CallSession callSession = this.session;
            Logger.verbose("lorlator-call", "answerCall");
            // The session records the answer before the notify message is built and sent.
            callSession.onAnswer();
            synchronized (callSession.messenger) {
                CallMessenger sender = callSession.messenger;
                Logger.verbose("lorlator-call", "AnswerCall accept:" + accept + " sid:" + (((long) sender.session.sid) & 4294967295L) + " from:"
                        + (((long) sender.session.callInfo.uid) & 4294967295L) + " type:" + (((long) callType) & 4294967295L));
                com.yy.sdk.proto.call.CallNotify req = new com.yy.sdk.proto.call.CallNotify();
                req.video = accept;
                req.tarUid = sender.session.sid;
                req.srcUid = sender.session.callInfo.uid;
                // A reject sets callReason to 8704 on the shared PeerInfo, which is then attached
                // as the message body.
                if (!accept) {
                    sender.session.callManager.setPlatform(8704);
                }
                if (sender.session.callInfo.dsrc != 0) {
                    sender.session.callManager.setNetworkType(sender.session.callInfo.dsrc);
                }
                // The attachment is the shared PeerInfo itself, so the callType written below
                // stays in it after sending.
                req.attachment = sender.session.callManager.callInfo;
                req.attachment.callType = (byte) callType;
                sender.dispatchByPCSForwardToPeer(6600, req, sender.session.callInfo.targetUid);
                // Resets callSeqid and callReason straight after the send, so the reject and dsrc
                // values only go out with this one message.
                sender.session.callManager.setNetworkType(0);
                sender.session.callManager.setPlatform(5632);
                // An accepted call moves to state 5 and a rejected one to state 9, which
                // exChangeInfo, getIncomingCall and hangUpCall treat as ended.
                if (accept) {
                    callSession.state = 5;
                } else {
                    callSession.state = 9;
                }
            }
            callSession.logState("answerCall ");
            return 0;
        }
        Logger.error("lorlator-call", "answerCall return for linkd not connected");
        return -2;
    }

    @Override
    public final void registerListener(CallListener cbk) {
        this.listener = cbk;
        CallInfoHolder msgInfo = null;
        synchronized (this.messageQueue) {
            if (!this.messageQueue.isEmpty()) {
                msgInfo = (CallInfoHolder) this.messageQueue.getFirst();
            }
        }
        if (msgInfo != null) {
            notifyUi(msgInfo);
        }
    }

    @Override
    public final boolean joinChannel(int sid, int flags, int ssrc) {
        Logger.verbose("lorlator-call", "joinChannel sid=" + (((long) sid) & 4294967295L));
        DebugLog.log("yymobilesdk-callinfo", "###### joinChannel sid = " + (((long) sid) & 4294967295L) + ", ssrcid = " + (((long) ssrc) & 4294967295L));
        if (this.session != null && this.session.callInfo.ssrc == ssrc && this.session.isGroup) {
            DebugLog.log("yymobilesdk-callinfo", "###### joinChannel mSSrcId == ssrcid ");
            // A null or empty server list means the channel has not been joined yet, so a join
            // request is sent.
            if (this.session.callInfo.mediaServerInfos == null || this.session.callInfo.mediaServerInfos.size() <= 0) {
                if (this.linkd.isConnected()) {
                    this.session.sid = sid;
                    this.session.callInfo.sid = sid;
                    this.session.callInfo.flags = sid;
                    this.session.callInfo.callType = flags;
                    CallSession callSession = this.session;
                    Logger.verbose("lorlator-call", "sendJoinChannel");
                    synchronized (callSession.messenger) {
                        callSession.messenger.sendJoinChannel(callSession.callInfo);
                    }
                    callSession.logState("sendJoinChannel ");
                } else {
                    Logger.error("lorlator-call", "answerCall return for linkd not connected");
                    return false;
                }
            } else {
                DebugLog.log("yymobilesdk-callinfo", "###### joinChannel startAVServer ");
                startAVServer(this.session.callInfo, this.session);
            }
        } else {
            Logger.error("lorlator-call", "joinChannel return mSSrcId = " + (this.session == null ? -1 : this.session.callInfo.ssrc) + ", ssrcid = " + ssrc);
        }
        return true;
    }

    @Override
    public final boolean regetMSList(int sid, int ssrc) {
        Logger.verbose("lorlator-call", "regetMSList sid=" + sid);
        DebugLog.log("yymobilesdk-callinfo", "###### regetMsList sid = " + (((long) sid) & 4294967295L) + ", ssrcid = " + (((long) ssrc) & 4294967295L));
        if (this.session == null || this.session.sid != sid) {
            Logger.error("lorlator-call", "regetMsList sesion not exist sid=" + sid);
            return false;
        }
        DebugLog.log("yymobilesdk-callinfo", "###### regetMsList confirm to send ");
        CallSession callSession = this.session;
        Logger.verbose("lorlator-call", "sendRegetMS");
        synchronized (callSession.messenger) {
            CallMessenger sender = callSession.messenger;
            Logger.verbose("lorlator-call", "SendRegetMSList sid=" + (((long) sender.session.sid) & 4294967295L));
            com.yy.sdk.proto.call.CallStatus req = new com.yy.sdk.proto.call.CallStatus();
            // Like startCall, this replaces the session's pendingReqId with a fresh sequence id.
            req.reqId = sender.session.callManager.nextSeqId();
            sender.session.pendingReqId = req.reqId;
            req.srcId = sender.session.callManager.appInfo.getUid();
            req.uid = sender.session.callManager.appInfo.getUid();
            req.extra = sender.session.callManager.getUserId();
            req.sid = sender.session.sid;
            req.flag = 17;
            if (sender.session.callInfo.callType == 2) {
                req.flag |= 2;
            }
            if (req.sid != 0) {
                req.flag |= 0x20;
            }
            sender.dispatchByPCSWrapRequest(5576, req);
        }
        callSession.logState("sendRegetMSList ");
        return true;
    }

    @Override
    public final boolean leaveChannel(int sid, int ssrc) {
        Logger.verbose("lorlator-call", "leaveChannel sid=" + (((long) sid) & 4294967295L));
        DebugLog.log("yymobilesdk-callinfo", "###### leaveChannel sid = " + (((long) sid) & 4294967295L) + ", ssrcid = " + (((long) ssrc) & 4294967295L));
        if (this.session == null || this.session.sid != sid || !this.session.isGroup) {
            Logger.error("lorlator-call", "leaveChannel mGroupSession not exist sid=" + sid);
            return false;
        } else {
            DebugLog.log("yymobilesdk-callinfo", "###### leaveChannel confirm to send ");
            this.session.sendLeaveChannel();
            return true;
        }
    }

    @Override
    public final boolean exChangeInfo(int to, String tag, String value, int ssrc) {
        DebugLog.log("yymobilesdk-callinfo", "###### exChangeInfo, to = " + (((long) to) & 4294967295L) + ", ssrcid = " + (((long) ssrc) & 4294967295L));
        if (this.session == null || this.session.callInfo.targetUid != to || this.session.state == 1 || this.session.state == 9) {
            Logger.error("lorlator-call", "exChangeInfo sesion not exist to=" + to);
            return false;
        }
        // Keys 0 and 1 carry the tag and the value in the attributes map.
        Map params = new HashMap();
        params.put(Integer.valueOf(0), tag);
        params.put(Integer.valueOf(1), value);
        DebugLog.log("yymobilesdk-callinfo", "###### exChangeInfo confirm to send, action = " + tag + ", val = " + value);
        CallSession callSession = this.session;
        Logger.verbose("lorlator-call", "exChangeInfo");
        synchronized (callSession.messenger) {
            CallMessenger sender = callSession.messenger;
            Logger.verbose("lorlator-call", "exChangeInfo to:" + (((long) to) & 4294967295L));
            com.yy.sdk.proto.call.CallAttributes req = new com.yy.sdk.proto.call.CallAttributes();
            req.srcUid = sender.session.callInfo.uid;
            req.tarUid = to;
            // The low 32 bits of the current time in ms are sent in the sid field.
            req.sid = (int) System.currentTimeMillis();
            req.attributes = params;
            sender.dispatchByPCSForwardToPeer(8136, req, to);
        }
        callSession.logState("exChangeInfo ");
        return true;
    }

    /**
     * Looks for the first media server entry whose srcId is this app's uid. If there is none it
     * only logs, and no start-AV event is queued.
     */
    public final void startAVServer(CallInfo info, CallSession session) {
        Logger.verbose("lorlator-call", "startAVServer");
        Iterator it;
        PYYMediaServerInfo mine = null;
        if (info.mediaServerInfos != null) {
            it = info.mediaServerInfos.iterator();
            while (it.hasNext()) {
                PYYMediaServerInfo ms = (PYYMediaServerInfo) it.next();
                if (ms.srcId == this.appInfo.getUid()) {
                    mine = ms;
                    break;
                }
            }
        }
        if (mine == null) {
            Logger.error("lorlator-call", "startAVServer no res find");
            return;
        }
        CallStartAVInfo startAVInfo = new CallStartAVInfo();
        startAVInfo.sessionId = info.sid;
        startAVInfo.ssrcId = info.ssrc;
        startAVInfo.beginTs = session.stateInfo.beginTs;
        startAVInfo.reqTs = session.stateInfo.reqTs;
        startAVInfo.resTs = session.stateInfo.channelResTime;
        startAVInfo.platform = info.platform;
        startAVInfo.retryCount = info.retryCount;
        Logger.verbose("lorlator-call", "startAVServer, sid = " + (((long) info.sid) & 4294967295L) + ", ssrcid = " + (((long) info.ssrc) & 4294967295L) + " mBeginTs = " + startAVInfo.beginTs + " mReqTs = " + startAVInfo.reqTs + ", avInfo.mResTs = " + startAVInfo.resTs);
        DebugLog.log("yymobilesdk-callinfo", "###### startAVServer, sid = " + (((long) info.sid) & 4294967295L) + ", ssrcid = " + (((long) info.ssrc) & 4294967295L) + " mReqTs = " + startAVInfo.reqTs + ", avInfo.mResTs = " + startAVInfo.resTs);
        // Message id 5 carries the server entry as payload and the timings as extra; notifyUi
        // reads them in that order.
        enqueueMessage(5, startAVInfo.ssrcId, mine, startAVInfo);
    }

    public final void dispatchToLinkd(ByteBuffer bb) {
        Logger.verbose("lorlator-call", "dispatchToLinkd");
        if (this.linkd != null && bb != null) {
            ((Buffer) bb).rewind();
            this.linkd.transmit(bb);
        }
    }

    public final void onLinkdMsgRecv(int cmd, ByteBuffer buff) {
        Logger.verbose("lorlator-call", "onLinkdMsgRecv");
        this.dispatcher.onRecvLinkdMsg(cmd, buff);
    }

    /**
     * Tries the listener first; with no listener, or when the listener throws RemoteException, it
     * falls back to a broadcast. In every case the 8000 ms UI deadline is restarted.
     */
    public final void showIncomingCall(int flags, int from, int sid, int callType, int sessionFlags, int mediaLevel, int networkType, int ssrcId, int peerVer, String peerName, int cpType) {
        Logger.verbose("lorlator-svc", "showIncomingCall");
        CallStartUIInfo info = new CallStartUIInfo();
        info.flags = flags;
        info.fromUid = from;
        info.sessionId = sid;
        info.callType = callType;
        info.sessionFlags = sessionFlags;
        info.mediaLevel = mediaLevel;
        info.version = peerVer;
        info.ssrcId = ssrcId;
        info.networkType = networkType;
        info.peerName = peerName;
        info.cpType = cpType;
        if (this.listener == null) {
            sendStartUiBroadcast(info);
        } else {
            try {
                this.listener.onStartUI(info);
            } catch (RemoteException e) {
                Logger.warnWithThrowable("lorlator-call", "dead call listener, try broadcast instead.", e);
                sendStartUiBroadcast(info);
            }
        }
        cancelTimeout();
        scheduleTimeout(8000);
    }

    public final void notifyCallArrived(int fromUid, CallInfo ci) {
        Logger.info("lorlator-call", "CALL_ARRIVED mSid=" + (((long) ci.sid) & 4294967295L) + " mFromUid=" + fromUid + " mSSrcId=" + (((long) ci.ssrc) & 4294967295L));
        // The stored target user name is passed as the peer name, and cpType is always 0 on this
        // path.
        showIncomingCall(ci.flags, fromUid, ci.sid, ci.callType, ci.sessionFlags, ci.mediaLevel, ci.networkType, ci.ssrc, ci.version, ci.targetUserName, 0);
    }

    public final void notifyCallAlerting(int fromUid, CallInfo ci) {
        // Each notify method stamps its event with elapsedRealtime and queues it under a fixed
        // message id that must match the branch in notifyUi and the id the UI acknowledges.
        CallAlertingInfo info = new CallAlertingInfo();
        info.fromUid = fromUid;
        info.version = ci.version;
        info.ssrcId = ci.ssrc;
        info.timestamp = SystemClock.elapsedRealtime();
        info.platform = ci.platform;
        info.retryCount = ci.retryCount;
        Logger.verbose("lorlator-call", "CALL_Alerting mFromUid=" + fromUid + " mSSrcId=" + (((long) ci.ssrc) & 4294967295L));
        enqueueMessage(2, info.ssrcId, info, null);
    }

    public final void notifyCallReject(int reason, int peerId, int ssrcId) {
        CallRejectInfo info = new CallRejectInfo();
        info.reason = reason;
        info.fromUid = peerId;
        info.ssrcId = ssrcId;
        info.timestamp = SystemClock.elapsedRealtime();
        // The reason is logged shifted right by 8, so 512 appears as 2 and 5632 as 22.
        Logger.info("lorlator-call", "CALL_REJECT mReason=" + (((long) info.reason) >> 8) + " mFromUid=" + info.fromUid + " mSSrcId=" + (((long) ssrcId) & 4294967295L));
        enqueueMessage(4, info.ssrcId, info, null);
    }

    public final void notifyCallAccept(CallInfo ci, int peerId) {
        CallAcceptInfo info = new CallAcceptInfo();
        info.mediaLevel = ci.mediaLevel;
        info.sessionFlags = ci.sessionFlags;
        info.fromUid = peerId;
        info.ssrcId = ci.ssrc;
        info.timestamp = SystemClock.elapsedRealtime();
        info.networkType = ci.networkType;
        info.acceptType = ci.mediaType;
        Logger.info("lorlator-call", "CALL_ACCEPT mFromUid=" + info.fromUid + " mSSrcId=" + (((long) ci.ssrc) & 4294967295L) + " mNetworkType=" + ci.networkType + " mCallAcceptType=" + ci.mediaType);
        enqueueMessage(3, info.ssrcId, info, null);
    }

    public final void notifyCallEnd(int reason, int peerId, int ssrcId) {
        CallEndInfo info = new CallEndInfo();
        info.reason = reason;
        info.fromUid = peerId;
        info.ssrcId = ssrcId;
        info.timestamp = SystemClock.elapsedRealtime();
        Logger.info("lorlator-call", "CALL_END mReason=" + (((long) info.reason) >> 8) + " mFromUid=" + info.fromUid + " mSSrcId=" + ssrcId);
        enqueueMessage(6, info.ssrcId, info, null);
    }

    public final void notifyCallExchange(int from, Map extra, int ssrc) {
        CallExChangeInfo info = new CallExChangeInfo();
        info.fromUid = from;
        info.infos = extra;
        info.ssrcId = ssrc;
        Logger.verbose("lorlator-call", "notifyCallExchange ");
        enqueueMessage(8, ssrc, info, null);
    }

    public final void notifyRegetResult(CallInfo info) {
        // Repackages the session's pending and extra proxy lists as one server entry for the own
        // uid, with the sid boxed as extra for message id 9.
        PYYMediaServerInfo ms = new PYYMediaServerInfo();
        ms.srcId = info.uid;
        ms.mediaProxyInfos = info.pendingInfos;
        ms.videoProxyInfos = info.extraInfos;
        Logger.info("lorlator-call", "CALL_REGETRES mSid=" + info.sid + " ms.size=" + (ms.mediaProxyInfos == null ? 0 : ms.mediaProxyInfos.size()) + " vs.size=" + (ms.videoProxyInfos == null ? 0 : ms.videoProxyInfos.size()));
        enqueueMessage(9, info.ssrc, ms, Integer.valueOf(info.sid));
    }

    public final void notifyCallIdle(int ssrcId) {
        // Clearing first makes the idle event the only queued item, so enqueueMessage sees size 1
        // and sends it at once instead of behind unacknowledged events.
        synchronized (this.messageQueue) {
            this.messageQueue.clear();
        }
        Logger.verbose("lorlator-call", "notifyCallIdle");
        enqueueMessage(7, ssrcId, Integer.valueOf(ssrcId), null);
        this.uiStarted = false;
    }

    private void sendStartUiBroadcast(CallStartUIInfo info) {
        Logger.verbose("lorlator-call", "sendStartUIIntent ");
        // With no broadcast action configured the incoming call cannot be announced, so the
        // current session is hung up with reason 9984.
        if (TextUtils.isEmpty(this.appInfo.getLoginInfo().broadcastAction)) {
            stopCall(9984, this.session.callInfo.ssrc);
            Logger.error("lorlator-call", "## no way to notify the incoming call(no listener, no broadcast act), hang up instead.");
            return;
        }
        Intent intent = new Intent(this.appInfo.getLoginInfo().broadcastAction);
        // The intent carries only the ssrc as call_id and is limited to this app's package; the UI
        // can then fetch details through getIncomingCall.
        intent.putExtra("call_id", info.ssrcId);
        intent.setPackage(this.context.getPackageName());
        Logger.info("lorlator-call", "sending incoming call broadcast to package:" + this.context.getPackageName());
        this.context.sendBroadcast(intent);
    }

    /**
     * Only a message that lands in an empty queue is sent right away; later ones wait for
     * ackCallMsg. For example, alerting into an empty queue goes out at once, while an accept
     * queued after it waits until alerting is acknowledged.
     */
    private void enqueueMessage(int id, int ssrcId, Object payload, Object extra) {
        boolean notify = false;
        CallInfoHolder holder;
        synchronized (this.messageQueue) {
            holder = new CallInfoHolder(this);
            holder.reason = id;
            holder.code = ssrcId;
            holder.payload = payload;
            holder.extra = extra;
            this.messageQueue.add(holder);
            if (this.messageQueue.size() == 1) {
                notify = true;
            }
        }
        // The listener call is made after the queue monitor is released, so a slow listener does
        // not block other threads queuing events.
        if (notify) {
            notifyUi(holder);
        }
    }

    @Override
    public final boolean ackCallMsg(int messageId) {
        Logger.verbose("lorlator-call", "ackCallMsg messageId = " + messageId);
        CallInfoHolder next;
        synchronized (this.messageQueue) {
            if (!this.messageQueue.isEmpty()) {
                CallInfoHolder msg = (CallInfoHolder) this.messageQueue.getFirst();
                DebugLog.log("yymobilesdk-callinfo", "###### ackCallMsg, messageId = " + messageId + ", first msgId = " + msg.reason);
                if (msg.reason != messageId) {
                    Logger.error("lorlator-call", "ackCallMsg but messageId is not equal first=" + msg.reason + ", in messageId=" + messageId);
                    return false;
                }
                this.messageQueue.removeFirst();
                if (this.messageQueue.isEmpty()) {
                    next = null;
                } else {
                    DebugLog.log("yymobilesdk-callinfo", "###### ackCallMsg, mQueueMessages not empty");
                    next = (CallInfoHolder) this.messageQueue.getFirst();
                }
            } else {
                next = null;
            }
        }
        if (next != null) {
            notifyUi(next);
        }
        return true;
    }

    /**
     * Synchronized on the manager, separate from the queue monitor. With no listener or before
     * onUIStarted it only logs, and the message stays queued until registerListener or onUIStarted
     * sends the head again.
     */
    private synchronized void notifyUi(CallInfoHolder msg) {
        if (this.listener == null) {
            Logger.error("lorlator-call", "notifyUI but mCallListener = null");
        } else if (this.uiStarted) {
            try {
                int ssrc = -1;
                Logger.verbose("lorlator-call", "notifyUI msg.mMessageId = " + msg.reason);
                if (msg.reason == 2) {
                    ssrc = ((CallAlertingInfo) msg.payload).ssrcId;
                    this.listener.onCallAlerting((CallAlertingInfo) msg.payload);
                } else if (msg.reason == 3) {
                    ssrc = ((CallAcceptInfo) msg.payload).ssrcId;
                    this.listener.onCallAccepted((CallAcceptInfo) msg.payload);
                } else if (msg.reason == 4) {
                    ssrc = ((CallRejectInfo) msg.payload).ssrcId;
                    this.listener.onCallRejected((CallRejectInfo) msg.payload);
                } else if (msg.reason == 5) {
                    // For id 5 the start info is in extra and the server entry in payload, the
                    // reverse of the other ids.
                    ssrc = ((CallStartAVInfo) msg.extra).ssrcId;
                    this.listener.onStartAV((CallStartAVInfo) msg.extra, (PYYMediaServerInfo) msg.payload);
                } else if (msg.reason == 6) {
                    ssrc = ((CallEndInfo) msg.payload).ssrcId;
                    this.listener.onCallEnded((CallEndInfo) msg.payload);
                } else if (msg.reason == 7) {
                    ssrc = ((Integer) msg.payload).intValue();
                    this.listener.onCallStopped(((Integer) msg.payload).intValue());
                } else if (msg.reason == 8) {
                    ssrc = ((CallExChangeInfo) msg.payload).ssrcId;
                    this.listener.onCallExchange((CallExChangeInfo) msg.payload);
                } else if (msg.reason == 9) {
                    // Id 9 leaves ssrc at -1, so the log line below shows -1 for reget results.
                    this.listener.onMediaServerReady(((Integer) msg.extra).intValue(), (PYYMediaServerInfo) msg.payload);
                }
                DebugLog.log("yymobilesdk-callinfo", "###### notifyUI, mMessageId = " + msg.reason + ", ssrcid = " + ssrc);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error("lorlator-call", "notifyUI but mUIStarted == false");
        }
    }

    public final boolean isCallExisting() {
        int state = getCallState();
        if (state == 1) {
            return false;
        }
        Logger.info("lorlator-call", "isExistCall mCallSession state=" + state);
        return true;
    }

    /**
     * Reports 1 whenever there is no session, which is the state startCall requires before
     * beginning a call.
     */
    public final int getCallState() {
        if (this.session == null) {
            return 1;
        }
        return this.session.state;
    }

    public final CallSession getSession() {
        return this.session;
    }

    public final void setSession(CallSession session) {
        this.session = session;
    }

    public final int getUserId() {
        // Returns the login info's clientIp; request builders put it in the ip and extra fields.
        return this.appInfo.getLoginInfo().clientIp;
    }

    /**
     * Returns the current value and then increments it. A counter at or below zero, including one
     * that wrapped past Integer.MAX_VALUE, is reseeded from the absolute clock value; for example
     * 1000 returns 1000 and leaves 1001.
     */
    public final int nextSeqId() {
        if (this.seqId <= 0) {
            this.seqId = (int) System.currentTimeMillis();
            this.seqId = Math.abs(this.seqId);
        }
        int i = this.seqId;
        this.seqId = i + 1;
        return i;
    }

    public final int getAppUid() {
        return this.appInfo.getUid();
    }

    /**
     * Increments first and returns the new value, unlike nextSeqId; the first call moves -1 to 0,
     * which triggers the clock seed.
     */
    public final int genSSrcId() {
        this.ssrcSeq++;
        if (this.ssrcSeq <= 0) {
            this.ssrcSeq = (int) System.currentTimeMillis();
            this.ssrcSeq = Math.abs(this.ssrcSeq);
        }
        Logger.verbose("lorlator-call", "genCallSSrcId = " + this.ssrcSeq);
        return this.ssrcSeq;
    }

    /**
     * Same scheme as nextSeqId on a separate counter; size() also advances it.
     */
    public final int nextSerial() {
        if (this.reqSerial <= 0) {
            this.reqSerial = (int) System.currentTimeMillis();
            this.reqSerial = Math.abs(this.reqSerial);
        }
        int i = this.reqSerial;
        this.reqSerial = i + 1;
        return i;
    }

    @Override
    public final boolean onUIStarted(int ssrcId) {
        Logger.verbose("lorlator-call", "onUIStarted ssrcid = " + ssrcId + ", state = " + getCallState());
        DebugLog.log("yymobilesdk-callinfo", "###### onUIStarted, state = " + getCallState());
        this.uiStarted = true;
        cancelTimeout();
        scheduleTimeout(5000);
        if (this.session != null) {
            CallSession callSession = this.session;
            Logger.verbose("lorlator-call", "onUIStarted");
            if (callSession.state == 7) {
                callSession.state = 8;
                callSession.stateInfo.beginTs = SystemClock.elapsedRealtime();
                callSession.stateInfo.reason = 5632;
            }
            callSession.logState("onUIStarted ");
        }
        synchronized (this.messageQueue) {
            if (!this.messageQueue.isEmpty()) {
                notifyUi((CallInfoHolder) this.messageQueue.getFirst());
            }
        }
        return true;
    }

    @Override
    public final boolean onUIPing(int ssrcId) {
        int curId = -1;
        if (this.session != null) {
            curId = this.session.callInfo.ssrc;
        }
        if (curId == ssrcId) {
            cancelTimeout();
            scheduleTimeout(5000);
            if (this.listener != null) {
                try {
                    this.listener.onCallStateChanged(ssrcId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (getCallState() == 1) {
                return false;
            }
            return true;
        }
        Logger.error("lorlator-call", "onUIPing error ssrcid =" + ssrcId + ", curSSrcid = " + curId);
        return false;
    }

    private void scheduleTimeout(int delay) {
        // All four callers cancel first, so at most one timeout is pending on the daemon handler.
        DaemonThreads.getDaemonHandler().postDelayed(this.uiTimeoutTask, (long) delay);
    }

    private void cancelTimeout() {
        DaemonThreads.getDaemonHandler().removeCallbacks(this.uiTimeoutTask);
    }

    @Override
    public final boolean getIncomingCall(CallStartUIInfo info, int ssrcId) {
        int state = getCallState();
        if (state == 9 || state == 1) {
            Logger.error("lorlator-call", "getIncomingCall return false callstate = " + state);
            return false;
        } else if (ssrcId != this.session.callInfo.ssrc) {
            Logger.error("lorlator-call", "getIncomingCall return false cur ssrcid = " + this.session.callInfo.ssrc + ", in ssrcid = " + ssrcId);
            return false;
        } else {
            info.flags = this.session.callInfo.flags;
            info.fromUid = this.session.callInfo.uid;
            info.sid = this.session.callInfo.sid;
            info.callType = this.session.callInfo.callType;
            info.sessionFlags = this.session.callInfo.sessionFlags;
            info.mediaLevel = this.session.callInfo.mediaLevel;
            info.version = this.session.callInfo.version;
            info.ssrcId = this.session.callInfo.ssrc;
            info.networkType = this.session.callInfo.networkType;
            info.peerName = this.session.callInfo.targetUserName;
            return true;
        }
    }

    /**
     * For an active session in any state other than 9, this only sends a media server list
     * re-request through regetMSList; the session itself is not stopped here.
     */
    public final void hangUpCall() {
        int state = getCallState();
        if (state != 1 && state != 9) {
            regetMSList(this.session.sid, this.session.callInfo.ssrc);
        }
    }

    @Override
    public final int size() {
        return nextSerial();
    }
}

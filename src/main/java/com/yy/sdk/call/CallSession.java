/*
 * Drives one call through integer states, such as 1 (logged as STATE_IDLE), 4, 5, 6, 7, 9 and 10.
 * Peer and server messages are handed to CallMessenger, and call events go to ServiceCallManager.
 * Incoming handlers change state, clear the matching QaManager entry for the message they answer,
 * send the next message and refresh lastAliveTime. Sends and state changes are wrapped in
 * synchronized(messenger), the same lock ConnectAliveTask takes. A repeating alive timer on the
 * daemon handler detects a silent peer.
 */
package com.yy.sdk.call;

import android.os.SystemClock;

import com.yy.sdk.proto.call.CallRequest;
import com.yy.sdk.proto.call.CallSessionInfo;
import com.yy.sdk.proto.call.CallSimple;
import com.yy.sdk.proto.call.SimpleCallData;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public final class CallSession {
    CallRecord stateInfo = null;
    CallInfo callInfo = null;
    CallMessenger messenger = null;
    QaManager dispatcher = null;
    ServiceCallManager callManager = null;
    boolean isGroup = false;
    /**
     * Starts at 1, the idle value; notifyCallEnded and stopCall treat 1 and 9 as already finished.
     */
    int state = 1;
    /**
     * 2 marks the caller, per setCaller; only that role sends liveness probes. onStartCall
     * switches it to 1.
     */
    int callRole = 2;
    /**
     * Sequence id of the latest channel join or leave, overwritten by each sendJoinChannel and
     * sendPLeaveChannel.
     */
    int pendingReqId = 0;
    int lastSeqId = 0;
    int sid = 0;
    /**
     * Holds elapsedRealtime truncated to int. The int subtraction in ConnectAliveTask wraps
     * consistently, so the gap stays correct across overflow.
     */
    AtomicInteger lastAliveTime = new AtomicInteger();
    /**
     * A single runnable instance, so removeCallbacks in stopConnectAliveTimer cancels exactly the
     * post made by startConnectAliveTimer.
     */
    Runnable aliveTask = new ConnectAliveTask(this);

    public CallSession(ServiceCallManager manager, CallInfo info, int pendingReqId) {
        // sid defaults to 0 and is copied from callInfo when one is given.
        int i = 0;
        this.pendingReqId = pendingReqId;
        this.callManager = manager;
        this.callInfo = info;
        if (this.callInfo != null) {
            i = this.callInfo.sid;
        }
        this.sid = i;
        this.messenger = new CallMessenger(this);
        this.dispatcher = new QaManager(this);
        this.stateInfo = new CallRecord(info.uid, info.targetUid);
    }

    /**
     * Entering group mode forces state 10; passing false leaves the state unchanged.
     */
    public final void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
        if (isGroup) {
            this.state = 10;
        }
    }

    /**
     * Reports the end only from a live state and then moves to 9, so repeated calls notify once.
     */
    public final void notifyCallEnded(int reason) {
        if (this.state != 9 && this.state != 1) {
            this.callManager.notifyCallEnd(reason, this.callInfo.targetUid, this.callInfo.ssrc);
            this.state = 9;
        }
    }

    /**
     * The timer and QA are stopped first even when idle. A live session sends a stop only when the
     * state is neither 9 nor 2, always sends a channel leave, and then returns to idle.
     */
    public final synchronized void stopCall(int reason, int error) {
        Logger.verbose("lorlator-call", "stopCall");
        stopConnectAliveTimer();
        release();
        if (this.state == 1) {
            Logger.info("lorlator-call", "stopCall mState == STATE_IDLE return");
        } else {
            synchronized (this.messenger) {
                if (this.state != 9 && this.state != 2) {
                    CallMessenger callMessenger = this.messenger;
                    Logger.verbose("lorlator-call", "sendStopCall reason:" + reason + " error:" + error);
                    // The stored targetUid is passed, so the stop is forwarded by uid unless that
                    // uid is -1.
                    callMessenger.sendStopCall(reason, error, callMessenger.session.callInfo.targetUid);
                }
                this.messenger.sendPLeaveChannel();
                this.state = 1;
            }
            this.stateInfo.stopTime = SystemClock.elapsedRealtime();
            this.stateInfo.stopReason = reason;
            logState("stopCall ");
        }
    }

    public final void sendLeaveChannel() {
        Logger.verbose("lorlator-call", "sendLeaveChannel");
        synchronized (this.messenger) {
            this.messenger.sendPLeaveChannel();
            this.stateInfo.stopTime = SystemClock.elapsedRealtime();
        }
        logState("sendLeaveChannel ");
    }

    public final void sendCheckConnectionAck() {
        // An incoming probe counts as proof of life before the acknowledgement is sent.
        this.lastAliveTime.set((int) SystemClock.elapsedRealtime());
        Logger.verbose("lorlator-call", "sendCheckConnectionAck ToUid=" + this.callInfo.targetUid);
        synchronized (this.messenger) {
            this.messenger.sendCheckConnectionAck(this.callInfo.targetUid);
        }
        logState("sendCheckConnectionAck ");
        logState("onCheckConnection ");
    }

    public final void onCheckConnectionAck() {
        this.lastAliveTime.set((int) SystemClock.elapsedRealtime());
        logState("onCheckConnectionAck ");
    }

    public final void startAVServer() {
        Logger.verbose("lorlator-call", "startAVServer");
        this.callManager.startAVServer(this.callInfo, this);
        logState("startAVServer ");
    }

    public final void onAnswer() {
        this.state = 5;
        logState("onAnswer ");
    }

    public final void setCaller(boolean caller) {
        // caller true gives role 2, false gives 1.
        this.callRole = caller ? 2 : 1;
    }

    /**
     * Answers the peer's start with an alerting message (7112) carrying a freshly generated ssrc,
     * moves to state 6 as callee, and stamps startTime. The alive timer is restarted only for
     * remote platform 1 or 2.
     */
    public final void onStartCall() {
        Logger.verbose("lorlator-call", "onStartCall");
        // Cancels any pending alive check before it may be re-posted below, so only one stays
        // queued.
        stopConnectAliveTimer();
        this.callManager.refreshNetworkType();
        synchronized (this.messenger) {
            this.state = 6;
            this.callRole = 1;
            CallMessenger callMessenger = this.messenger;
            Logger.verbose("lorlator-call", "SendPAlerting from:" + (callMessenger.session.callManager.getAppUid() & 4294967295L) + " to:" + (callMessenger.session.callInfo.targetUid & 4294967295L) + " sid:" + (callMessenger.session.callInfo.sid & 4294967295L) + " version:" + callMessenger.session.callManager.getPeerType());
            callMessenger.session.callInfo.ssrc = callMessenger.session.callManager.genSSrcId();
            CallSessionInfo callSessionInfo = new CallSessionInfo();
            callSessionInfo.tarId = callMessenger.session.callInfo.sid;
            callSessionInfo.srcId = callMessenger.session.callManager.getAppUid();
            // With a zero dsrc, only tarId and srcId are sent and the ssrc, peer type and call
            // type/mode stay unset.
            if (callMessenger.session.callInfo.dsrc != 0) {
                callSessionInfo.sid = callMessenger.session.callInfo.ssrc;
                callSessionInfo.flag = callMessenger.session.callInfo.dsrc;
                callSessionInfo.seqNo = callMessenger.session.callManager.getPeerType();
                callSessionInfo.mediaType = callMessenger.session.callManager.getCallType();
                callSessionInfo.extra = callMessenger.session.callManager.getCallMode();
            }
            Logger.verbose("lorlator-call", "PAlerting  ssrc:" + callMessenger.session.callInfo.ssrc + " dsrc:" + callMessenger.session.callInfo.dsrc + " version:" + callSessionInfo.seqNo);
            callMessenger.dispatchByPCSForwardToPeer(7112, callSessionInfo, callMessenger.session.callInfo.targetUid);
        }
        this.stateInfo.startTime = SystemClock.elapsedRealtime();
        this.lastAliveTime.set((int) SystemClock.elapsedRealtime());
        if (this.callInfo.platform == 1 || this.callInfo.platform == 2) {
            startConnectAliveTimer();
        }
        logState("onStartCall ");
    }

    /**
     * Handles the peer's confirm. It clears the 8648 entry that onPAlertingNeedConfirm registers,
     * acks with 8904, joins the channel and reports the call as arrived, all under the messenger
     * lock, and enters state 7.
     */
    public final void onStartCallConfirm(int uid) {
        Logger.verbose("lorlator-call", "onStartCallConfirm");
        synchronized (this.messenger) {
            this.lastAliveTime.set((int) SystemClock.elapsedRealtime());
            this.state = 7;
            CallMessenger callMessenger = this.messenger;
            Logger.verbose("lorlator-call", "OnPStartCallConfirm uid:" + (((long) uid) & 4294967295L));
            callMessenger.session.dispatcher.removeFromQaList(8648, 0);
            Logger.verbose("lorlator-call", "SendPStartCallConfirmAck from:" + (callMessenger.session.callManager.getAppUid() & 4294967295L) + " sid:" + (callMessenger.session.callInfo.sid & 4294967295L));
            CallSimple callSimple = new CallSimple();
            callSimple.reqId = callMessenger.session.callManager.getAppUid();
            callSimple.srcId = callMessenger.session.callInfo.sid;
            callSimple.sid = callMessenger.session.callInfo.dsrc;
            callMessenger.dispatchByPCSForwardToPeer(8904, callSimple, callMessenger.session.callInfo.targetUid);
            callMessenger.sendJoinChannel(callMessenger.session.callInfo);
            this.callManager.notifyCallArrived(this.callInfo.targetUid, this.callInfo);
        }
        logState("onStartCallConfirm ");
    }

    /**
     * Only clears the 8904 ack entry and refreshes liveness; the state is not changed.
     */
    public final void onStartCallConfirmAck(int uid) {
        Logger.verbose("lorlator-call", "onStartCallConfirmAck");
        synchronized (this.messenger) {
            this.lastAliveTime.set((int) SystemClock.elapsedRealtime());
            CallMessenger callMessenger = this.messenger;
            Logger.verbose("lorlator-call", "OnPStartCallConfirmAck from:" + (((long) uid) & 4294967295L) + " sid:" + (callMessenger.session.callInfo.sid & 4294967295L));
            callMessenger.session.dispatcher.removeFromQaList(8904, 0);
        }
        logState("onStartCallConfirmAck ");
    }

    /**
     * Handles the alerting message, clearing the 7112 entry that onStartCall registers, and
     * replies with a confirm (8648) in state 4. The alive timer is restarted only for remote
     * platform 1 or 2.
     */
    public final synchronized void onPAlertingNeedConfirm(int uid) {
        Logger.verbose("lorlator-call", "onPAlertingNeedConfirm uid:" + uid + ", remote platform:" + this.callInfo.platform);
        stopConnectAliveTimer();
        synchronized (this.messenger) {
            this.lastAliveTime.set((int) SystemClock.elapsedRealtime());
            if (this.callInfo.platform == 1 || this.callInfo.platform == 2) {
                startConnectAliveTimer();
            }
            this.state = 4;
            CallMessenger callMessenger = this.messenger;
            Logger.verbose("lorlator-call", "OnPAlerting from:" + (((long) uid) & 4294967295L) + " sid:" + (callMessenger.session.callInfo.sid & 4294967295L));
            callMessenger.session.dispatcher.removeFromQaList(7112, 0);
            Logger.verbose("lorlator-call", "SendPStartCallConfirm from:" + (callMessenger.session.callManager.getAppUid() & 4294967295L) + " sid:" + (callMessenger.session.callInfo.sid & 4294967295L));
            SimpleCallData callRequest = new SimpleCallData();
            callRequest.sid = callMessenger.session.callInfo.sid;
            callRequest.srcId = callMessenger.session.callManager.getAppUid();
            callRequest.uid = callMessenger.session.callInfo.dsrc;
            callMessenger.dispatchByPCSForwardToPeer(8648, callRequest, callMessenger.session.callInfo.targetUid);
            this.callManager.notifyCallAlerting(uid, this.callInfo);
        }
        logState("onPAlertingNeedConfirm ");
    }

    /**
     * A timed-out stop (6344) only releases the QA, so no further stop is sent. Other timeouts
     * send a stop unless the state is 2, 1 or 9. From state 6 the session drops straight to idle
     * without an end notification; otherwise it ends with the code that getQaCode maps for true.
     */
    public final void onCallMsgTimeOut(int reqUri) {
        Logger.info("lorlator-call", "OnCallMsgTimeOut reqUri:" + reqUri + ", mTargetUid:" + this.callInfo.targetUid + ", mTargetUserName:" + this.callInfo.targetUserName);
        int stopUri = QaManager.getQaCode(reqUri, false);
        int endUri = QaManager.getQaCode(reqUri, true);
        if (reqUri == 6344) {
            release();
        } else {
            synchronized (this.messenger) {
                if (!(this.state == 2 || this.state == 1 || this.state == 9)) {
                    this.messenger.sendStopCall(stopUri, 512, this.callInfo.targetUid);
                }
            }
            if (this.state == 6) {
                this.state = 1;
            } else {
                notifyCallEnded(endUri);
            }
        }
        logState("onCallMsgTimeOut ");
    }

    /**
     * true gives 4864, used as the end code; false gives 9728, used as the stop code.
     */
    static int pickRetryUri(boolean retry) {
        return retry ? 4864 : 9728;
    }

    public final synchronized void startConnectAliveTimer() {
        Logger.verbose("lorlator-call", "startConnectAliveTimer");
        // One-shot post 3000 ms ahead; ConnectAliveTask re-posts itself to keep checking.
        DaemonThreads.getDaemonHandler().postDelayed(this.aliveTask, 3000);
    }

    public final synchronized void stopConnectAliveTimer() {
        Logger.verbose("lorlator-call", "stopConnectAliveTimer");
        DaemonThreads.getDaemonHandler().removeCallbacks(this.aliveTask);
    }

    public final void release() {
        Logger.debug("lorlator-call", "release");
        this.dispatcher.stopQa();
    }

    public final void logState(String tag) {
        // sid and ssrc are masked to print unsigned.
        Logger.info("call-state", tag + "mState=" + this.state + " mSid=" + (((long) this.sid) & 4294967295L) + " mSSrcId=" + (((long) this.callInfo.ssrc) & 4294967295L) + " isGroup=" + this.isGroup);
    }
}

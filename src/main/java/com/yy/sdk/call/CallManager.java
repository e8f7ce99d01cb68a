/*
 * Runs a single client call at a time: incoming signalling messages (incoming call, alerting,
 * accept, reject, end, start-AV, info exchange) arrive through the handle methods, media-engine
 * changes arrive through onStateChanged, and network changes arrive through onConnectivityChanged.
 * All of them share callSession. Its sequence (the ssrc) lets each handler drop messages that
 * belong to another call, and its state moves from RINGING or ALERTING through CONNECTING to
 * ESTABLISHED, may swing to RECONNECTING and back, and ends at TERMINATED. Termination ends in
 * stopCall, which cancels the ping task, releases the Wi-Fi lock, sends the call statistics, tells
 * the facade to stop and resets the ids to -1, so later calls for the same ssrc are ignored.
 * onCallEvent runs once the media side is bound; it starts statistics, schedules the ping and
 * takes the Wi-Fi lock.
 */
package com.yy.sdk.call;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.yy.sdk.SdkClient;
import com.yy.sdk.SdkEnvironmentChecker;
import com.yy.sdk.callfacade.CallManagerFacade;
import com.yy.sdk.callfacade.ServiceLocator;
import com.yy.sdk.call.data.CallAcceptInfo;
import com.yy.sdk.call.data.CallAlertingInfo;
import com.yy.sdk.call.data.CallDirection;
import com.yy.sdk.call.data.CallEndInfo;
import com.yy.sdk.call.data.CallExChangeInfo;
import com.yy.sdk.call.data.CallFailReason;
import com.yy.sdk.call.data.CallMediaType;
import com.yy.sdk.call.data.CallRejectInfo;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallStartUIInfo;
import com.yy.sdk.call.data.CallStatus;
import com.yy.sdk.linkd.StatusInfo;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.NetworkHelper;
import com.yy.sdk.util.NetworkListener;
import com.yy.sdk.util.NetworkReceiver;
import com.yy.sdk.util.NetworkUtil;

import java.util.concurrent.atomic.AtomicInteger;

public final class CallManager implements CallSessionCallback, CallStateListener, NetworkListener {

    private static final String TAG = "lorlator-call";

    /**
     * Lazily created singleton; it keeps the Context passed on the first getInstance call, and
     * contexts passed on later calls are ignored.
     */
    private static CallManager instance;

    Context context;
    /**
     * Never null after construction, because the constructor installs a placeholder with sequence
     * -1 in TERMINATED state and handleIncomingCall replaces it. That is why most handlers
     * dereference it without a null check.
     */
    ClientCallSession callSession;
    private TelephonyManager telephonyManager;
    /**
     * Bound to the main looper, so pingRunnable and anything else posted here runs on the main
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled from the peer's alerting or start-AV message; handleAlerting and handleStartAV both
     * derive peer feature flags from it.
     */
    int peerVersion = 0;
    int peerPlatform = 0;

    /**
     * Held from onCallEvent until stopCall and null whenever no lock is held, which lets
     * releaseWifiLock be called repeatedly.
     */
    private WifiManager.WifiLock wifiLock;
    private PhoneStateListener phoneStateListener = new PhoneCallStateListener(this);

    CallController mediaController;
    CallStatReporter callStats;

    /**
     * Set back to zero by resetCallPingCount, but only when the caller's ssrc matches the live
     * session.
     */
    AtomicInteger pingCount = new AtomicInteger();

    /**
     * Posted one second after onCallEvent accepts a call and removed in stopCall, so it only runs
     * while a call is in progress.
     */
    Runnable pingRunnable = new PingTask(this);

    /**
     * Treats a missing session as ssrc -1, and -1 never matches. Once stopCall has reset the
     * sequence to -1, a late reset for the old call only logs. For example, with a live ssrc of 7,
     * a reset for 7 zeroes the count and a reset for 6 is ignored.
     */
    final void resetCallPingCount(int ssrcId) {
        int currentSsrcId;
        if (callSession == null) {
            currentSsrcId = -1;
        } else {
            currentSsrcId = callSession.sequence.get();
        }
        if (currentSsrcId != -1 && ssrcId == currentSsrcId) {
            pingCount.set(0);
        } else {
            Logger.verbose(TAG, "resetCallPingCount but ssrcId(" + ssrcId + ") != mSsrcId(" + currentSsrcId + ")");
        }
    }

    /**
     * Forwards a re-fetched media-server list to the controller only when its session id matches.
     * stopCall sets sessionId to -1, so replies that arrive after the call ended are dropped. The
     * request that produces this reply is sent from onStateChanged on event 1.
     */
    final void handleRegetMSRes(int sid, PYYMediaServerInfo info) {
        Logger.verbose(TAG, "CallController.handleRegetMSRes");
        if (sid != callSession.sessionId) {
            Logger.error(TAG, "handleRegetMSRes return in sid = " + sid
                    + ", internalCall sid = " + callSession.sessionId);
            return;
        }
        mediaController.handleRegetMSRes(info);
    }

    /**
     * The peer accepted the call. The handler is ignored for another ssrc, a terminated call, no
     * media object, or an audio-video call without a video object. Otherwise it adopts the
     * accepted media type, connects audio and video, records timing and network statistics, and
     * moves to CONNECTING.
     */
    final void handleAccept(CallAcceptInfo info) {
        Logger.verbose(TAG, "handleAccept");
        if (callSession.sequence.get() != info.ssrcId) {
            Logger.error(TAG, "handleAccept return in SSrcId = " + info.ssrcId
                    + ", internalCall ssrcId = " + callSession.sequence.get());
            return;
        }
        if (callSession.state == CallStatus.TERMINATED) {
            Logger.error(TAG, "handleAccept return for state is Terminated");
            return;
        }
        if (mediaController.getMedia() == null) {
            Logger.error(TAG, "handleAccept return for yymeida = null");
            return;
        }
        if (mediaController.getVideo() == null && callSession.mediaType == CallMediaType.AUDIO_VIDEO) {
            Logger.error(TAG, "handleAccept return for yyvideo == null");
            return;
        }

        // Only acceptType 2 means audio-video and any other value falls back to audio only, so an
        // audio-video call accepted with type 1 continues as audio only.
        CallMediaType acceptedType;
        if (info.acceptType == 2) {
            acceptedType = CallMediaType.AUDIO_VIDEO;
        } else {
            acceptedType = CallMediaType.AUDIO_ONLY;
        }
        if (acceptedType != callSession.mediaType) {
            callSession.mediaType = acceptedType;
        }
        // The peer's network type, flags and media level are passed before media is connected; the
        // local microphone is unmuted and sending resumed before video is connected.
        mediaController.setPeerInfo(info.networkType, info.sessionFlags, info.mediaLevel);
        mediaController.connectMedia();
        mediaController.getMedia().muteMe(false);
        mediaController.getMedia().resumeStreamSending();
        mediaController.connectVideo();
        mediaController.setPeerNetworkType(info.networkType);
        // responseDelay is the time elapsed since callStats.startTime; handleReject records the
        // same figure when the peer declines.
        callStats.getStat().responseDelay = (int) (SystemClock.elapsedRealtime() - callStats.startTime);
        callStats.getStat().netType = (short) info.networkType;
        callSession.state = CallStatus.CONNECTING;
        notifyCallListener(3);
        // If the media layer already reports state 3, the call skips straight to ESTABLISHED and
        // fires event 4 right after event 3. Otherwise the status-3 branch of onStateChanged makes
        // the same transition later.
        if (mediaController.getMediaState() == 3) {
            callSession.state = CallStatus.ESTABLISHED;
            notifyCallListener(4);
        }
    }

    /**
     * The remote side is ringing. For the live, non-terminated ssrc the handler records the peer's
     * version and platform, sets controller features from the version, stores the peer uid as
     * ownerUid, moves to ALERTING, records alertingDelay and fires event 1.
     */
    final void handleAlerting(CallAlertingInfo info) {
        Logger.verbose(TAG, "handleAlerting");
        if (callSession.sequence.get() != info.ssrcId) {
            Logger.error(TAG, "handleAlerting return in SSrcId = " + info.ssrcId
                    + ", internalCall ssrcId = " + callSession.sequence.get());
            return;
        }
        if (callSession.state == CallStatus.TERMINATED) {
            Logger.error(TAG, "handleAlerting return for state is Terminated");
            return;
        }

        peerVersion = info.version;
        peerPlatform = info.platform;
        Logger.verbose(TAG, "mPeerUVersion = " + peerVersion + ", mPeerPlatform = " + peerPlatform);
        // the peer's protocol version is kept in the high 16 bits
        int version = peerVersion >> 16 & 0xffff;
        // Example: peerVersion 0x00030001 gives version 3, which enables the v2 features and v3
        // support. On an audio-video call it also turns v4 video support off, because that needs
        // version 4 or higher. Video flags are only touched for audio-video calls.
        Log.i("mark", "## CallController,handleAlerting, peer version=" + version);
        if (version >= 2) {
            mediaController.enablePeerV2Features();
        }
        if (version >= 3) {
            mediaController.setPeerV3Supported(true);
        } else {
            mediaController.setPeerV3Supported(false);
        }
        if (callSession.mediaType == CallMediaType.AUDIO_VIDEO) {
            if (version >= 4) {
                mediaController.setPeerV4VideoSupported(true);
            } else {
                mediaController.setPeerV4VideoSupported(false);
            }
        }
        // ownerUid is later the target of exchangeNetworkType messages in onConnectivityChanged.
        callSession.ownerUid = info.fromUid;
        callSession.state = CallStatus.ALERTING;
        mediaController.onAlerting();
        callStats.getStat().alertingDelay = (int) (SystemClock.elapsedRealtime() - callStats.startTime);
        notifyCallListener(1);
    }

    /**
     * The remote or server side ended the call. For the live ssrc the handler records the reason
     * code, its category and its description, marks the session terminated, stops the call with
     * code 5632, and fires event 6 or 7 depending on the reason.
     */
    final void handleEnd(CallEndInfo info) {
        Logger.verbose(TAG, "handleEnd");
        if (callSession.sequence.get() != info.ssrcId) {
            Logger.error(TAG, "handleEnd return in SSrcId = " + info.ssrcId
                    + ", internalCall ssrcId = " + callSession.sequence.get());
            return;
        }
        if (callSession.state == CallStatus.TERMINATED) {
            Logger.error(TAG, "handleEnd return for CallState = TERMINATED");
            return;
        }

        // The category is computed before the state becomes TERMINATED because getCallEndState
        // reads the state for codes 256 and 5632 to choose between CANCELED and HUNG_UP.
        CallFailReason reason = getCallEndState(info.reason);
        callSession.stats.reason = reason;
        callSession.stats.failInfo.failCode = info.reason;
        callSession.stats.failInfo.failDesc = getEndReasonDesc(info.reason);
        callSession.state = CallStatus.TERMINATED;
        callStats.getStat().endReason = info.reason;
        stopCall(info.ssrcId, 5632);
        // Codes below 5376 fire event 6 and the rest fire event 7. For example, reason 256 gives
        // event 6 and reason 6144 gives event 7.
        if (info.reason < 5376) {
            notifyCallListener(6);
        } else {
            notifyCallListener(7);
        }
    }

    /**
     * The first element of infos names the exchange and later elements carry its arguments.
     * exchangeNetworkType passes the peer's level to the media engine only when the media engine
     * is ready. startVideoCall starts local video if a video object exists and fires event 8.
     * stopVideoCall fires event 9. Any other name is ignored.
     */
    final void handleExchange(CallExChangeInfo info) {
        String type = (String) info.infos.get(0);
        if ("exchangeNetworkType".equals(type)) {
            if (mediaController.getMedia() != null && mediaController.getMedia().isReady()) {
                int myType = NetworkHelper.getNetworkLevel(context);
                // The second element must be a decimal string; anything else throws
                // NumberFormatException out of this handler.
                int peerType = Integer.valueOf((String) info.infos.get(1));
                Logger.info(TAG, "updatePeersNetworkType: " + myType + ", " + peerType);
                mediaController.getMedia().updatePeersNetworkType(myType, peerType);
            }
        } else if ("startVideoCall".equals(type)) {
            if (mediaController.getVideo() != null) {
                mediaController.getVideo().start();
            }
            notifyCallListener(8);
        } else if ("stopVideoCall".equals(type)) {
            notifyCallListener(9);
        }
    }

    /**
     * The peer declined. This mirrors handleEnd, but also records responseDelay and always fires
     * event 2, whatever the reason code.
     */
    final void handleReject(CallRejectInfo info) {
        Logger.verbose(TAG, "handleReject reason:" + info.reason);
        if (callSession.sequence.get() != info.ssrcId) {
            Logger.error(TAG, "handleReject return in SSrcId = " + info.ssrcId
                    + ", internalCall ssrcId = " + callSession.sequence.get());
            return;
        }
        if (callSession.state == CallStatus.TERMINATED) {
            Logger.error(TAG, "handleReject return for state is Terminated");
            return;
        }

        CallFailReason reason = getCallEndState(info.reason);
        callSession.stats.reason = reason;
        callSession.stats.failInfo.failCode = info.reason;
        callSession.stats.failInfo.failDesc = getEndReasonDesc(info.reason);
        callSession.state = CallStatus.TERMINATED;
        callStats.getStat().endReason = info.reason;
        callStats.getStat().responseDelay = (int) (SystemClock.elapsedRealtime() - callStats.startTime);
        stopCall(info.ssrcId, 5632);
        notifyCallListener(2);
    }

    /**
     * Starts the media SDK for the server-assigned session. There is no ssrc check here, only the
     * terminated check. The session id is stored before the start attempt, so stopCall reports it
     * even when the start fails.
     */
    final void handleStartAV(CallStartAVInfo info, PYYMediaServerInfo serverInfo) {
        Logger.verbose(TAG, "handleStartAV");
        if (callSession.state == CallStatus.TERMINATED) {
            Logger.error(TAG, "handleStartAV return for state is Terminated");
            return;
        }

        callSession.sessionId = info.sessionId;
        // If the media SDK cannot start, the call is ended as reason 4096 (FAILURE, "Media
        // connection was broken") with stop code 9216 and event 6, before any peer or timing data
        // is applied.
        if (!mediaController.startMSSDK(info.sessionId, serverInfo, callSession.mediaType)) {
            CallFailReason reason = getCallEndState(4096);
            callSession.stats.reason = reason;
            callSession.stats.failInfo.failCode = 4096;
            callSession.stats.failInfo.failDesc = getEndReasonDesc(4096);
            callSession.state = CallStatus.TERMINATED;
            callStats.getStat().endReason = 4096;
            stopCall(callSession.sequence.get(), 9216);
            notifyCallListener(6);
            return;
        }
        peerPlatform = info.platform;
        peerVersion = info.version;
        Logger.verbose(TAG, "mPeerUVersion = " + peerVersion + ", mPeerPlatform = " + peerPlatform);
        // the peer's protocol version is kept in the high 16 bits
        int version = peerVersion >> 16 & 0xffff;
        // Feature flags are set here only when the controller reports that they have not been
        // applied yet, with the same version thresholds as handleAlerting.
        if (!mediaController.isPeerFeaturesApplied()) {
            Log.i("mark", "## CallController, handleStartAV, peer version=" + version);
            if (version >= 2) {
                mediaController.enablePeerV2Features();
            }
            if (version >= 3) {
                mediaController.setPeerV3Supported(true);
            } else {
                mediaController.setPeerV3Supported(false);
            }
            if (callSession.mediaType == CallMediaType.AUDIO_VIDEO) {
                if (version >= 4) {
                    mediaController.setPeerV4VideoSupported(true);
                } else {
                    mediaController.setPeerV4VideoSupported(false);
                }
            }
        }
        // startTime is replaced by the value in the message, and the invite and answer delays are
        // measured from it. The callee flag set by onCallEvent decides whether incoming or
        // outgoing answer delays are recorded.
        callStats.startTime = info.startTime;
        callStats.getStat().sessionId = info.sessionId;
        if (callStats.getStat().callee) {
            callStats.getStat().inviteDelay = (int) (info.inviteTime - callStats.startTime);
            callStats.getStat().answerDelay = (int) (info.answerTime - callStats.startTime);
        } else {
            callStats.getStat().outgoingAnswerDelay = (int) (info.answerTime - callStats.startTime);
        }
    }

    /**
     * A busy flag of 1 only reports a missed call and leaves the current session untouched.
     * Otherwise a new RINGING session replaces callSession, and it is either refused straight away
     * or its media is prepared before the client is told of the incoming call.
     */
    final void handleIncomingCall(CallStartUIInfo info) {
        if (info.busy == 1) {
            Logger.error(TAG, "handleIncomingCall return for YYCall Sdk is busy notify missingcall");
            SdkEnvironmentChecker.getInstance(context).notifyMissedCall();
            return;
        }

        // mediaType 0 means audio only; every other value gives an audio-video call.
        CallMediaType mediaType = info.mediaType == 0 ? CallMediaType.AUDIO_ONLY : CallMediaType.AUDIO_VIDEO;
        callSession = new ClientCallSession(info.ssrcId, info.fromUid, info.peerName, mediaType,
                CallDirection.INCOMING, this, mediaController, mediaController);
        callSession.sessionId = info.sessionId;
        callSession.state = CallStatus.RINGING;
        // When something outside the SDK is busy, the call is refused through the facade with code
        // 6656 directly rather than through stopCall. No statistics are sent and no ping or Wi-Fi
        // state is touched. The session is marked HUNG_UP with code 256 and a missed call is
        // reported.
        if (SdkEnvironmentChecker.getInstance(context).isOutsideBusy()) {
            Logger.error(TAG, "handleIncomingCall return for YYMobileSDK detect outside is busy");
            CallManagerFacade.stopCall(6656, info.ssrcId);
            if (callSession.state != CallStatus.TERMINATED) {
                callSession.stats.reason = CallFailReason.HUNG_UP;
                callSession.stats.failInfo.failCode = 256;
                callSession.stats.failInfo.failDesc = getEndReasonDesc(callSession.stats.failInfo.failCode);
                callSession.state = CallStatus.TERMINATED;
            }
            SdkEnvironmentChecker.getInstance(context).notifyMissedCall();
        } else {
            // The controller is reset before the peer info and media binding for the new ssrc are
            // set, so nothing from a previous call carries over.
            mediaController.reset();
            mediaController.setPeerInfo(info.networkType, info.sessionFlags, info.mediaLevel);
            mediaController.initMedia(true, callSession.mediaType);
            mediaController.bindMedia(info.ssrcId, callSession.mediaType);
            mediaController.setPeerNetworkType(info.networkType);
            SdkClient client = SdkEnvironmentChecker.getInstance(context);
            client.onIncomingCall();
        }
    }

    /**
     * Unlike the other end paths, this one sets FAILURE without a fail code or description. It
     * records endReason 256, stops with code 9984 and fires event 6.
     */
    final void handleCallIdle(int ssrcId) {
        if (callSession == null) {
            Logger.error(TAG, "handleCallIdle return for mInternalCall == null");
            return;
        }
        if (callSession.sequence.get() != ssrcId) {
            Logger.error(TAG, "handleCallIdle return for SSrcId = " + ssrcId
                    + ", internalCall ssrcId = " + callSession.sequence.get());
            return;
        }
        callSession.stats.reason = CallFailReason.FAILURE;
        callSession.state = CallStatus.TERMINATED;
        callStats.getStat().endReason = 256;
        stopCall(callSession.sequence.get(), 9984);
        notifyCallListener(6);
    }

    /**
     * Code 768 maps to BUSY with the description "End for local has a system call", and 6144 is
     * the code passed on to the facade's stop.
     */
    final void endForLocalSystemCall() {
        endCallWithReason(768, 6144);
    }

    /**
     * Fires event 6 without changing the session state or stopping anything.
     */
    final void notifyCallEnded() {
        notifyCallListener(6);
    }

    /**
     * The controller and stats reporter must exist before the placeholder session, which receives
     * the controller twice. The placeholder is TERMINATED, so isCallActive is false and every
     * state-guarded handler returns until a real call exists.
     */
    private CallManager(Context context) {
        this.context = context;
        mediaController = new CallController(this.context, handler, this);
        callStats = new CallStatReporter(this.context);
        callSession = new ClientCallSession(-1, -1, "", CallMediaType.AUDIO_ONLY,
                CallDirection.OUTGOING, this, mediaController, mediaController);
        callSession.state = CallStatus.TERMINATED;
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        registerListeners();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CallManager getInstance(Context context) {
        if (instance == null) {
            CallManager.instance = new CallManager(context);
        }
        return CallManager.instance;
    }

    /**
     * If registering the call bridge throws, the method returns early and the network listener is
     * never added, so onConnectivityChanged will not be called.
     */
    public final void registerListeners() {
        try {
            CallManagerFacade.registerCallListener(new CallEventBridge(this));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        NetworkReceiver.addListener(this);
    }

    /**
     * Returns early when the session has no participant collection. Otherwise it logs the event
     * and, for each participant, logs the session's end statistics when the event is 2 or 6.
     */
    final void notifyCallListener(int event) {
        if (callSession.participants == null) {
            Logger.error(TAG, "notifyCallListener return for CallListener null, event:" + event);
            return;
        }

        // Locks on the participant collection itself, so code that changes it must lock on it too.
        synchronized (callSession.participants) {
            Logger.verbose(TAG, "notifyCallListener event:" + event);
            // only the reject and end events are logged for each listener
            for (Object listener : callSession.participants) {
                switch (event) {
                case 2:
                    Logger.verbose(TAG, "notifyCallListener rejectinfo:" + callSession.stats.toString());
                    break;

                case 6:
                    Logger.verbose(TAG, "notifyCallListener endinfo:" + callSession.stats.toString());
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * The event value is checked before status, so events 1, 2, 3 and 10 take priority and status
     * is only examined for other events. For example, event 3 with status 3 records
     * mediaConnectTime but does not establish the call.
     */
    @Override
    public final void onStateChanged(boolean isAudio, int status, int event) {
        Logger.verbose(TAG, "onMSSDKStatusChange isAudio:" + isAudio
                + ", status:" + status
                + ", event:" + event
                + ", callstate:" + callSession.state);
        if (callSession.state == CallStatus.TERMINATED) {
            Logger.error(TAG, "onMSSDKStatusChange return for state is Terminated");
            return;
        }

        // Event 1 requests a fresh media-server list for the current session and ssrc, and the
        // reply comes back through handleRegetMSRes.
        if (event == 1) {
            CallManagerFacade.regetMSList(callSession.sessionId, callSession.sequence.get());
        } else if (event == 2) {
            // The state is re-checked before ending so that a path which already terminated is not
            // ended a second time.
            if (callSession.state != CallStatus.TERMINATED) {
                callStats.getStat().endReason = 4352;
                endCallWithReason(4352, 9472);
            }
        } else if (event == 3) {
            callStats.getStat().mediaConnectTime =
                    (int) (SystemClock.elapsedRealtime() - callStats.startTime);
        } else if (event == 10) {
            if (callSession.state != CallStatus.TERMINATED) {
                notifyCallListener(10);
            }
        } else if (status == 3) {
            // Zero means not recorded yet, so only the first status-3 report sets firstMediaTime.
            if (callStats.getStat().firstMediaTime == 0) {
                callStats.getStat().firstMediaTime = (int) (SystemClock.elapsedRealtime() - callStats.startTime);
            }
            if (callSession.state == CallStatus.CONNECTING ||
                    callSession.state == CallStatus.RECONNECTING) {
                callSession.state = CallStatus.ESTABLISHED;
                notifyCallListener(4);
            }
        } else if (status == 4) {
            // Only an established call can drop to RECONNECTING. A later status 3 returns it to
            // ESTABLISHED with event 4.
            if (callSession.state == CallStatus.ESTABLISHED) {
                callSession.state = CallStatus.RECONNECTING;
                notifyCallListener(5);
            }
        } else if (status == 1) {
            if (callSession.state != CallStatus.TERMINATED) {
                callStats.getStat().endReason = 4096;
                endCallWithReason(4096, 9216);
            }
        } else if (status == 5) {
            if (callSession.state != CallStatus.TERMINATED) {
                callStats.getStat().endReason = 3840;
                endCallWithReason(3840, 8960);
            }
        }
    }

    /**
     * Runs when the media side reports a bound ssrc. It proceeds only for the live, non-terminated
     * ssrc and only when the facade's onUIStarted returns true. It then starts statistics with the
     * callee flag taken from the call direction, schedules the first ping after one second and
     * takes a Wi-Fi lock.
     */
    @Override
    public final void onCallEvent(int ssrcId) {
        Logger.verbose(TAG, "onMSSDKBound success = true SSrcId = " + ssrcId);

        // Unlike most handlers this one checks for a null session, and it reports -1 as the live
        // ssrc in that case.
        if (callSession == null || callSession.sequence.get() != ssrcId) {
            Logger.verbose(TAG, "onCallInited but ssrcId(" + ssrcId + ") != mSsrcId(" +
                    (callSession == null ? -1 : callSession.sequence.get()) + ")");
            return;
        }

        if (callSession.state == CallStatus.TERMINATED) {
            Logger.error(TAG, "onMSSDKBound return for state is Terminated");
            return;
        }

        if (!CallManagerFacade.onUIStarted(ssrcId)) {
            Logger.verbose(TAG, "CallLet.onUIStarted return false");
            return;
        }

        Logger.verbose(TAG, "CallLet.onUIStarted");

        // Incoming calls start statistics as callee and outgoing calls as caller. A
        // RemoteException while reading the peer network type is only printed, which leaves
        // netType unset.
        if (callSession.direction == CallDirection.INCOMING) {
            try {
                callStats.initStat(true);
                callStats.getStat().netType = (short) mediaController.getPeerNetworkType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                callStats.initStat(false);
                callStats.getStat().netType = (short) mediaController.getPeerNetworkType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        handler.postDelayed(pingRunnable, 1000L);
        // Any lock left from before is released first, so at most one lock is held. If creating or
        // acquiring the lock throws, wifiLock may stay null or unacquired.
        releaseWifiLock();

        Logger.verbose(TAG, "lockWiFiAndCpu");
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock("lorlator_wifilock");
            wifiLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first code feeds the session's reason category and description; the second is what
     * stopCall passes to the facade. Callers set callStats endReason themselves beforehand where
     * they need it. Event 6 is always fired.
     */
    final void endCallWithReason(int mssdkReason, int nativeReason) {
        CallFailReason reason = getCallEndState(mssdkReason);
        callSession.state = CallStatus.TERMINATED;
        callSession.stats.reason = reason;
        callSession.stats.failInfo.failCode = mssdkReason;
        callSession.stats.failInfo.failDesc = CallManager.getEndReasonDesc(mssdkReason);
        stopCall(callSession.sequence.get(), nativeReason);
        notifyCallListener(6);
    }

    /**
     * True only when the session's connection state is 2. A missing session or a RemoteException
     * leaves the state at 0, which gives false.
     */
    private static boolean isPhoneInCall() {
        StatusInfo statusInfo = ServiceLocator.getSession();

        int phoneState = 0;
        try {
            if (statusInfo != null) {
                phoneState = statusInfo.getConnState();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return phoneState == 2;
    }

    /**
     * Only the live ssrc is stopped. Because the method ends by setting the sequence to -1, a
     * second stop for the same call hits the negative check and returns, so statistics are sent
     * once per call.
     */
    final void stopCall(int ssrcId, int code) {
        if (ssrcId < 0) {
            Logger.verbose(TAG, "stopCall but ssrcId < 0 maybe has been reset");
            return;
        } else if (ssrcId != callSession.sequence.get()) {
            Logger.verbose(TAG, "stopCall but ssrcId(" + ssrcId + ") != mSsrcId(" +
                    callSession.sequence.get() + ")");
            return;
        }

        handler.removeCallbacks(pingRunnable);
        releaseWifiLock();

        // Packet counts are read after disconnecting and only when the media engine is ready;
        // otherwise they keep whatever values they already held.
        if (mediaController.getMedia() != null && mediaController.getMedia().isReady()) {
            mediaController.getMedia().disconnect();
            callStats.getStat().pktSent = mediaController.getMedia().getSentCount();
            callStats.getStat().pktRecv = mediaController.getMedia().getRecvCount();
        }
        if (mediaController.getVideo() != null) {
            callStats.getStat().videoFrames = mediaController.getVideo().getEncodedFrames();
        }

        if (callStats.getStat() != null) {
            callStats.getStat().sessionId = callSession.sessionId;
            callStats.getStat().phoneInCall = isPhoneInCall();
            callStats.getStat().networkAvailable = NetworkUtil.isNetworkAvailable(context);
            if (callSession.mediaType == CallMediaType.AUDIO_ONLY) {
                // The statistics use media type 2 for audio only and 3 for audio-video.
                callStats.getStat().mediaType = 2;
            } else {
                callStats.getStat().mediaType = 3;
            }
            // Duration is recorded only when a start time has been set. Without one it stays at
            // its previous value.
            if (callStats.startTime > 0) {
                callStats.getStat().callDuration = (int) (SystemClock.elapsedRealtime() - callStats.startTime);
            }
            // endReason maps to endType: 10240 gives 8, 10496 or 10752 gives 4, and any other
            // value (including 0 when nothing set it) gives 1.
            int endReason = callStats.getStat().endReason;
            if (endReason == 10240) {
                callStats.getStat().endType = 8;
            } else if (endReason == 10496 ||
                    endReason == 10752) {
                callStats.getStat().endType = 4;
            } else {
                callStats.getStat().endType = 1;
            }
            Logger.info(TAG, "[call-stat]sending~~");
            // Extras key 200 carries the device model bytes in the platform default charset.
            callStats.getStat().extras.put((short) 200, Build.MODEL.getBytes());
            callStats.sendStat();
        }
        // The facade is told to stop before the controller is reset and the ids are cleared.
        CallManagerFacade.stopCall(code, ssrcId);

        mediaController.reset();
        callSession.ownerUid = -1;
        callSession.sessionId = -1;
        // With the sequence at -1, every later message or stop for this call fails its ssrc check,
        // and resetCallPingCount ignores it.
        callSession.sequence.set(-1);
    }

    /**
     * Maps a reason code to a category, and unlisted codes give UNKNOWN. For example, 4096 gives
     * FAILURE, 6656 gives BUSY, 3072 gives NO_ANSWER and 8704 gives DENIED. Callers must compute
     * this before setting TERMINATED, because codes 256 and 5632 depend on the current state.
     */
    final CallFailReason getCallEndState(int reason) {
        CallFailReason callEndState = CallFailReason.UNKNOWN;
        if (reason == 512 ||
                reason == 2048 ||
                reason == 2304 ||
                reason == 3840 ||
                reason == 4096 ||
                reason == 4352 ||
                reason == 7424 ||
                reason == 8960 ||
                reason == 9216 ||
                reason == 9472 ||
                reason == 10240 ||
                reason == 10496 ||
                reason == 10752) {
            callEndState = CallFailReason.FAILURE;
        } else if (reason == 768 ||
                reason == 6144 ||
                reason == 6400 ||
                reason == 6656 ||
                reason == 6912 ||
                reason == 7168) {
            callEndState = CallFailReason.BUSY;
        } else if (reason == 2560 ||
                reason == 2816 ||
                reason == 7680 ||
                reason == 7936 ||
                reason == 4864 ||
                reason == 9728) {
            callEndState = CallFailReason.FAILURE;
        } else if (reason == 8192 || reason == 3072) {
            callEndState = CallFailReason.NO_ANSWER;
        } else if (reason == 8704) {
            callEndState = CallFailReason.DENIED;
        } else if (reason == 256 || reason == 5632) {
            if (callSession.state != CallStatus.ESTABLISHED &&
                    callSession.direction == CallDirection.OUTGOING) {
                callEndState = CallFailReason.CANCELED;
            } else {
                callEndState = CallFailReason.HUNG_UP;
            }
        }
        return callEndState;
    }

    /**
     * Static, so it can be used without a session; codes not listed return "No Desc". For example,
     * 4352 returns "Local Recorder is unavailable" and 256 returns "No Desc".
     */
    static String getEndReasonDesc(int reason) {
        String desc = "No Desc";
        if (reason == 512) {
            desc = "Network is unavailable";
        } else if (reason == 2048 ||
                reason == 2304) {
            desc = "Local Request Media Server fail";
        } else if (reason == 7424) {
            desc = "Remote Request Media Server fail";
        } else if (reason == 3840 ||
                reason == 4096 ||
                reason == 8960 ||
                reason == 9216) {
            desc = "Media connection was broken";
        } else if (reason == 4352) {
            desc = "Local Recorder is unavailable";
        } else if (reason == 9472) {
            desc = "Remote Recorder is unavailable";
        } else if (reason == 2560 ||
                reason == 2816 ||
                reason == 7680 ||
                reason == 7936 ||
                reason == 4864 ||
                reason == 9728) {
            desc = "No response from remote";
        } else if (reason == 10240) {
            desc = "Remote user was not registerd";
        } else if (reason == 10496) {
            desc = "Remote user was not online";
        } else if (reason == 10752) {
            desc = "Remote user query timeout";
        } else if (reason == 6144) {
            desc = "End for remote has a system call";
        } else if (reason == 768) {
            desc = "End for local has a system call";
        }
        return desc;
    }

    /**
     * Nulling the field after release makes repeated calls harmless, which matters because both
     * onCallEvent and stopCall call this.
     */
    private void releaseWifiLock() {
        Logger.verbose(TAG, "unlockWifiAndCpu");
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    /* ends a call that is not yet connected when the network goes away, otherwise exchanges the network type */
    @Override
    public final void onConnectivityChanged(boolean isAvailable) {
        Logger.verbose(TAG, "onNetworkStateChanged available:" + isAvailable);

        if (callSession != null
                && (callSession.state != CallStatus.TERMINATED)) {

            // Example: losing the network while ALERTING records endReason 512 and ends with stop
            // code 5376. The same loss while ESTABLISHED or RECONNECTING does not end the call;
            // the network type is still exchanged.
            if ((callSession.state != CallStatus.ESTABLISHED
                    && callSession.state != CallStatus.RECONNECTING) && !isAvailable) {
                callStats.getStat().endReason = 512;
                endCallWithReason(512, 5376);
                return;
            }

            // The local level comes from the current connection, while the peer's value is the
            // last one the controller was given at incoming call or accept.
            int myType = NetworkHelper.getNetworkLevel(context);
            int hisType = mediaController.getPeerNetworkType();
            Logger.verbose(TAG, "refreshNetworkType myType:" + myType + ", hisType:" + hisType);

            // exchange network type
            int ssrcId = callSession.sequence.get();
            if (callSession != null && ssrcId == callSession.sequence.get()) {
                Logger.info(TAG, "exchangeNetworkType: " + myType);
                // The local level is sent as a decimal string to the peer uid stored by
                // handleAlerting. The receiving side parses it in its handleExchange
                // exchangeNetworkType branch.
                CallManagerFacade.exChangeInfo(callSession.ownerUid,
                        "exchangeNetworkType", "" + myType, ssrcId);
            } else {
                Logger.verbose(TAG, "exchangeNetworkType but ssrcId(" + ssrcId + ") != mSsrcId(" +
                        (callSession == null ? -1: callSession.sequence.get()) + ")");
            }
            // The local media engine is updated whether or not it is ready, as long as it exists,
            // unlike handleExchange, which also requires it to be ready.
            if (mediaController.getMedia() != null) {
                mediaController.getMedia().updatePeersNetworkType(myType, hisType);
            }
        }
    }

    // a call counts as active unless its state is unknown or terminated
    public final boolean isCallActive() {
        // The constructor's placeholder session is TERMINATED, so this stays false until a real
        // call is set up.
        return (callSession != null
                && callSession.state != CallStatus.UNKNOWN
                && callSession.state != CallStatus.TERMINATED);
    }
}

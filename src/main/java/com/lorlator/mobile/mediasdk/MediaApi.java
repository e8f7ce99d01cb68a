/*
 * Client-side facade over YYMediaService. bindMediaService starts an asynchronous bind, and
 * MediaServiceConnection then fills in service and bound and registers the stats callback. After
 * that, each control method forwards to the bound service instance or to a static YYMediaService
 * method, so the forwarding methods depend on onServiceReady having been signalled. Statistics
 * arrive through AudioStatsUpdater, which writes the counters and the ring held here; connect
 * resets them for each session, and release unbinds.
 */
package com.lorlator.mobile.mediasdk;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;

import com.lorlator.mobile.audio.cap.AudioParams;
import com.lorlator.mobile.audio.stat.data.PairStat;
import com.lorlator.mobile.util.CPUFeatures;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.SharedState;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MediaApi {
    /**
     * Public sets of device model strings, filled once by the static initializer; a model may
     * appear in more than one set.
     */
    public static final HashSet aecDeviceModels = new HashSet();
    public static int audioMode = 0;
    /**
     * Being private and never reassigned in this class, it stays false, so checkBound only logs.
     */
    private static boolean strictMode = false;
    public static final HashSet lowLatencyModels = new HashSet();
    public static final HashSet micDeviceModels = new HashSet();
    /**
     * Set by MediaServiceConnection on connect and cleared on disconnect or release; together with
     * a non-null service it gates prepare, connect and isReady.
     */
    boolean bound;
    /**
     * Lets release unbind even when the connection callback has not arrived yet, because
     * bindService was already called.
     */
    private boolean bindRequested = false;
    /**
     * The same connection object must be passed to unbindService as was passed to bindService, so
     * it is created once per instance.
     */
    private ServiceConnection connection = new MediaServiceConnection(this);
    private Context context = null;
    /**
     * Records whether this instance changed the audio mode, so disabling restores the normal mode
     * only after an enable took effect.
     */
    private AtomicBoolean commModeSet = new AtomicBoolean(false);
    private IntValueListener aecListener = new AecEnableListener(this);
    /**
     * Totals of the per-snapshot send and receive deltas, added by AudioStatsUpdater and zeroed by
     * connect; int arithmetic, so they can wrap.
     */
    int sendCount;
    /**
     * Running totals of the deltas stored into statsRing, updated under the MediaApi monitor.
     */
    long sendSum = 0;
    int recvCount;
    long recvSum = 0;
    /**
     * Slot count of statsRing; ringIndex wraps modulo this value.
     */
    int ringSize;
    /**
     * Handed to the service in onServiceConnected; its callbacks update the statistics fields of
     * this instance.
     */
    AudioStatsCallback statsListener = new AudioStatsUpdater(this);
    MediaEventListener mediaListener;
    StatsEntry[] statsRing;
    /**
     * Next slot to write in statsRing; it starts at 0, advances modulo ringSize and is reset by
     * connect, so it stays in 0..ringSize-1.
     */
    Integer ringIndex;
    ServiceReadyListener readyListener;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected.
     */
    YYMediaService service;

    static {
        aecDeviceModels.add("MI-ONE Plus");
        aecDeviceModels.add("Galaxy Nexus");
        micDeviceModels.add("MI 2");
        lowLatencyModels.add("MI 2");
        lowLatencyModels.add("MI-ONE Plus");
        lowLatencyModels.add("MI 1S");
        lowLatencyModels.add("GIO-GiONEE C620");
    }

    /**
     * Loads the two native libraries in this order; a library that cannot be loaded throws
     * UnsatisfiedLinkError.
     */
    public static void loadLibraries() {
        System.loadLibrary("yycommonlib");
        System.loadLibrary("yyjni");
        Logger.info("yy-media", "#### yycodec and yyjni loaded");
    }

    /**
     * Builds an empty 3-slot statistics ring, tries to load native code and stores the app files
     * directory path in SharedState.tag; it does not bind the service.
     */
    public MediaApi(Context ctx) {
        this.service = null;
        this.lastLoss = -1;
        this.lastJitter = -1;
        this.lastInfo = "";
        this.sendCount = 0;
        this.recvCount = 0;
        this.ringSize = 3;
        this.bound = false;
        this.ringIndex = Integer.valueOf(0);
        this.statsRing = new StatsEntry[this.ringSize];
        // A load failure is logged and swallowed, so construction still succeeds without the
        // native libraries.
        try {
            CPUFeatures.init();
            loadLibraries();
        } catch (UnsatisfiedLinkError e) {
            Logger.debug("yy-media", "### load library failed in YYVideo()!!!", e);
        }
        this.context = ctx;
        // ctx must be non-null, since getFilesDir is called on it here.
        SharedState.tag = ctx.getFilesDir().getPath();
        Logger.info("yy-media", "[YYMediaAPI]create instance @" + SystemClock.uptimeMillis());
        Logger.info("yy-media", "[YYMediaAPI]SDK Version:1.1.0");
        Logger.info("yy-media", "[YYMediaAPI]SDK Version Code:" + 65792);
        Logger.info("yy-media", "[YYMediaAPI]SDK Version Tag:dev");
    }

    public final void setCaller(boolean is_caller) {
        Logger.debug("yy-media", "[YYMediaAPI]:setIsCaller = " + is_caller);
        checkBound();
        this.service.setMuted(is_caller);
    }

    /**
     * The listener is stored before binding so onServiceConnected can notify it; flag 1 is
     * Context.BIND_AUTO_CREATE, which creates the service if needed. The bind is asynchronous, so
     * service stays null until the connection callback runs.
     */
    public final void bindMediaService(ServiceReadyListener listener) {
        this.readyListener = listener;
        Logger.debug("yy-media", "[YYMedia]start bind yymedia service.");
        this.context.bindService(new Intent(this.context, YYMediaService.class), this.connection, 1);
        this.bindRequested = true;
    }

    /**
     * True only between onServiceConnected and a later disconnect or release.
     */
    public final boolean isReady() {
        return this.bound && this.service != null;
    }

    /**
     * Shared guard for the forwarding methods: when unbound it logs an error, and it throws
     * IllegalStateException only when strictMode is set.
     */
    private void checkBound() {
        if (!this.bound || this.service == null) {
            Logger.error("yy-media", "[yymedia-svc]service haven't been bound!");
            if (strictMode) {
                throw new IllegalStateException("YYMediaService haven't been bound!");
            }
        }
    }

    /**
     * Skips silently while unbound instead of using checkBound, so login info passed before the
     * bind completes is not delivered.
     */
    public final void prepare(int appUid, int clientUid, int serverIp, byte[] vKey, int sid) {
        Logger.debug("yy-media", "[YYMediaAPI]prepare:" + appUid + "," + clientUid);
        if (this.bound && this.service != null) {
            this.service.applyLoginInfo(appUid, clientUid, serverIp, vKey, sid);
        }
    }

    /**
     * Starts a fresh session: a new empty ring, index 0, zeroed sums and counters, and -1 for
     * lastLoss and lastJitter. The reset runs even when unbound; only the service call is skipped.
     */
    public final void connect() {
        Logger.debug("yy-media", "[YYMediaAPI]connect");
        this.statsRing = new StatsEntry[this.ringSize];
        this.ringIndex = Integer.valueOf(0);
        this.sendSum = 0;
        this.recvSum = 0;
        this.lastLoss = -1;
        this.lastJitter = -1;
        this.sendCount = 0;
        this.recvCount = 0;
        if (this.bound && this.service != null) {
            this.service.connectAudio();
        }
    }

    public final void applyNetworkOp(int op, List msList) {
        // msList must be non-null, because its size is read for logging before anything else.
        Logger.debug("yy-media", "[YYMediaAPI]networkOP:" + op + ",msList:" + msList.size());
        checkBound();
        this.service.handleNetworkOp(op, msList);
    }

    public final void disconnect() {
        Logger.debug("yy-media", "[YYMediaAPI]disconnect");
        checkBound();
        this.service.disconnectAudio();
    }

    public final int getAudioState() {
        checkBound();
        return this.service.getAudioState();
    }

    public final int getVideoState() {
        checkBound();
        return this.service.getMediaState();
    }

    public final void startAudio() {
        Logger.debug("yy-media", "[YYMediaAPI]startRecord");
        checkBound();
        this.service.startAudioFlow();
    }

    public final void stopAudio() {
        Logger.debug("yy-media", "[YYMediaAPI]stopRecord");
        checkBound();
        this.service.pauseAudio();
    }

    public final void resumeAudio() {
        Logger.debug("yy-media", "[YYMediaAPI]stopStatistics");
        checkBound();
        this.service.resumeAudio();
    }

    public final void muteMe(boolean newMuted) {
        Logger.debug("yy-media", "[YYMediaAPI]mute me:" + newMuted);
        checkBound();
        YYMediaService.setSpeakerOn(newMuted);
    }

    public final void pauseMedia() {
        Logger.debug("yy-media", "[YYMediaAPI]pause media from  server.");
        int[] wifiAddr = new int[0];
        int[] localAddr = new int[0];
        checkBound();
        this.service.setConfigArrays(wifiAddr, localAddr);
    }

    public final void resumeMedia() {
        Logger.debug("yy-media", "[YYMediaAPI]resume media from server.");
        int[] wifiAddr = new int[0];
        int[] localAddr = new int[0];
        checkBound();
        this.service.applyConfigs(wifiAddr, localAddr);
    }

    public final void mutePlayer(boolean isMute) {
        Logger.debug("yy-media", "[YYMediaAPI]mute player:" + isMute);
        checkBound();
        YYMediaService.setVoiceEnabled(isMute);
    }

    public final void pauseStreamSending() {
        Logger.debug("yy-media", "[YYMediaAPI]pauseMedia, stop sending voice to me.");
        checkBound();
        this.service.stopCapture();
    }

    public final void resumeStreamSending() {
        Logger.debug("yy-media", "[YYMediaAPI]resumeMedia, start sending voice to me.");
        checkBound();
        this.service.startPlayback();
    }

    public final void enableAGC(boolean agc, int targetLevel) {
        Logger.debug("yy-media", "[YYMediaAPI]enableAGC:" + agc + ",val=" + targetLevel);
        checkBound();
        this.service.setStreamMode(agc, targetLevel);
    }

    public final void enableEcho() {
        checkBound();
        this.service.enableEcho();
    }

    public final void disEcho() {
        checkBound();
        this.service.disableEcho();
    }

    public final void setAudioSpeaker() {
        checkBound();
        // "audio" is Context.AUDIO_SERVICE; the speakerphone state becomes 1 or 0 for
        // changeSpeakerType.
        int isSpeaker = ((AudioManager) this.context.getSystemService("audio")).isSpeakerphoneOn() ? 1 : 0;
        AudioParams aps = AudioParams.inst();
        // AEC is enabled only when AudioParams exists and changeSpeakerType returns 1.
        if (aps != null && aps.changeSpeakerType(isSpeaker) == 1) {
            enableAEC(true);
        }
    }

    public final void setMicType() {
        Logger.debug("yy-media", "[YYMediaAPI]setMicType:7");
        checkBound();
        this.service.setAudioMode();
    }

    public final void setBufferSize() {
        Logger.debug("yy-media", "[YYMediaAPI]setBufferSize:120/3000");
        checkBound();
        this.service.releaseAudio();
    }

    public final void setStereoPlayer() {
        Logger.debug("yy-media", "[YYMediaAPI]setStereoPlayer for device not support mono mix:true");
        checkBound();
        YYMediaService.enableAudioMode();
    }

    public final void setJBMaxDelay() {
        Logger.debug("yy-media", "[YYMediaAPI]setJBMaxDelay=1000");
        checkBound();
        YYMediaService.resetEngine();
    }

    public final void setJBMinDelay() {
        Logger.debug("yy-media", "[YYMediaAPI]setJBMinDelay=80");
        checkBound();
        YYMediaService.stopEngine();
    }

    /**
     * The ready listener is dropped first, so a connection callback that arrives later notifies no
     * one.
     */
    public final void release() {
        Logger.info("yy-media", "[YYMediaAPI]release yymedia service.");
        this.readyListener = null;
        Logger.debug("yy-media", "[YYMedia]start unbind yymedia service.");
        // Unbinds only when a bind was requested or is active, so a second release does nothing.
        if (this.bound || this.bindRequested) {
            this.bindRequested = false;
            this.context.unbindService(this.connection);
            this.bound = false;
        }
    }

    /**
     * Sum of send deltas since the last connect, not a value read from the service.
     */
    public final int getSentCount() {
        return this.sendCount;
    }

    public final int getRecvCount() {
        return this.recvCount;
    }

    /**
     * The media link's packet totals as the statistics read them (sum sent, count received), 0
     * while no link is logged in.
     */
    public final PairStat getLinkStat() {
        checkBound();
        // A new PairStat is created on each call and filled by the service.
        PairStat stat = new PairStat();
        this.service.fillPairStat(stat);
        return stat;
    }

    public final boolean setSoundTouchEffect(boolean enable) {
        int val;
        // val mirrors enable as 1 or 0, and the method returns true after forwarding whatever the
        // service does.
        if (enable) {
            val = 1;
        } else {
            val = 0;
        }
        Logger.info("yy-media", "[YYMediaAPI]setEncoderType:codec=2,srate=16000,split=true,frames=2,highQ=" + enable + ",qualityValue=" + val);
        checkBound();
        this.service.configureAndStart(enable, val);
        return true;
    }

    public final void enableSoundTouch() {
        Logger.debug("yy-media", "[YYMediaAPI]setSoundTouchEffect:false,val=0.0");
        checkBound();
        YYMediaService.disableSoundTouch();
    }

    public final void enableSendDoubleVoice(boolean lowVoice) {
        Logger.debug("yy-media", "[YYMediaAPI]enableSendDoubleVoice:" + lowVoice);
        checkBound();
        YYMediaService.setAgcEnabled(lowVoice);
    }

    public final void setVadConfig(int frameType, int aggressiveMode) {
        Logger.debug("yy-media", "[YYMediaAPI]setVadConfig:" + frameType + "," + aggressiveMode);
        checkBound();
        this.service.setAudioParams(frameType, aggressiveMode);
    }

    public final void enablePeerAliveCheck() {
        Logger.debug("yy-media", "[YYMediaAPI]enable PeerAliveCheck:true");
        checkBound();
        this.service.flushAudio();
    }

    public final void enableCompactHeader() {
        Logger.debug("yy-media", "[YYMediaAPI]enable CompactVoiceHeader:true");
        checkBound();
        YYMediaService.restoreAudio();
    }

    public final void enableAudioRS(boolean enableRS) {
        Logger.debug("yy-media", "[YYMediaAPI]enable AudioYYCallAudioRS:" + enableRS);
        checkBound();
        YYMediaService.setNoiseSuppress(enableRS);
    }

    /**
     * Also reached from AecEnableListener and setAudioSpeaker.
     */
    public final void enableAEC(boolean open) {
        this.context.getSystemService("audio");
        Logger.debug("yy-media", "[YYMediaAPI]enableAEC:" + open);
        checkBound();
        YYMediaService.setAecmEnabled(open);
    }

    public final void enableMixer() {
        Logger.debug("yy-media", "[YYMediaAPI]enableMixer(software):true");
        checkBound();
        YYMediaService.releaseMedia();
    }

    public final void setAecMRoutingMode(int routeMode) {
        Logger.debug("yy-media", "[YYMediaAPI]setAecMRoutingMode:" + routeMode);
        checkBound();
        YYMediaService.setAecmRoute(routeMode);
    }

    public final void resetEngine() {
        checkBound();
        YYMediaService.clearCache();
    }

    public final void setMediaReadyListener(MediaReadyListener cl) {
        Logger.info("yy-media", "[YYMediaAPI]setMediaReadyListener:" + cl);
        checkBound();
        this.service.setClientListener(cl);
    }

    public final void reloadDevice() {
        checkBound();
        this.service.resetMedia();
    }

    public final void updatePeersNetworkType(int uid, int networkType) {
        checkBound();
        // Checks service itself as well, so while unbound (strictMode off) it logs a warning
        // instead of calling through.
        if (this.service != null) {
            this.service.setServerIds(uid, networkType);
        } else {
            Logger.warn("yy-media", "[YYMedia]updatePeersNetworkType while service is not bound.");
        }
    }

    /**
     * Enabling changes the mode only when the device profile reports communication mode as
     * supported. Disabling restores MODE_NORMAL (0) only if this instance had set a mode. Example:
     * an enable sets commModeSet, the first disable resets the mode, and a second disable does
     * nothing because getAndSet already returned false.
     */
    public final void setCommMode(boolean enable) {
        if (enable) {
            if (SharedState.DeviceProfile.commModeSupported) {
                AudioManager audioManager = (AudioManager) this.context.getSystemService("audio");
                // MODE_IN_COMMUNICATION (3) exists from API level 11; older releases get
                // MODE_IN_CALL (2).
                if (Build.VERSION.SDK_INT >= 11) {
                    audioManager.setMode(3);
                } else {
                    audioManager.setMode(2);
                }
                this.commModeSet.set(true);
            }
        } else if (this.commModeSet.getAndSet(false)) {
            ((AudioManager) this.context.getSystemService("audio")).setMode(0);
        }
    }

    /**
     * -1 until the first snapshot arrives and again after connect; AudioStatsUpdater overwrites
     * them on each snapshot.
     */
    int lastLoss = -1;
    int lastJitter = -1;
    String lastInfo = "";

    public final void setSpeakerChangeListener(PcmDataListener listener) {
        Logger.info("yy-media", "[YYMediaAPI]setOnSpeakerChangeListener:" + listener);
        checkBound();
        this.service.setMediaCallback(listener);
    }
}

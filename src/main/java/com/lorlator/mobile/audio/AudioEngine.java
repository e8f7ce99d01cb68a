/*
 * Coordinates one audio call session. The constructor wires a MediaClient, capture unit, play
 * unit, AudioNetAdapter and StatsManager together. start() registers URI handlers and listeners
 * and connects, and stop() tears the same pieces down. Network events from the media client arrive
 * through onError, which reports status codes to the StatusListener and, on types 2 and 3, starts
 * statistics once. A separate HandlerThread, begun by startStatusCheck, runs StatusCheckTask every
 * 5000 ms, which calls updateRsOpen and, while RS receive is closed, checkNetworkState to adjust
 * encoder level and double voice.
 */
package com.lorlator.mobile.audio;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.lorlator.mobile.audio.cache.AudioNetAdapter;
import com.lorlator.mobile.audio.cache.MediaClient;
import com.lorlator.mobile.audio.cache.ReGetListener;
import com.lorlator.mobile.audio.cap.AudioCaptureUnit;
import com.lorlator.mobile.audio.cap.AudioParams;
import com.lorlator.mobile.audio.render.AudioPlayUnit;
import com.lorlator.mobile.audio.stat.StatsManager;
import com.lorlator.mobile.audio.stat.data.PairStat;
import com.lorlator.mobile.connection.DebugInjector;
import com.lorlator.mobile.connection.ErrorListener;
import com.lorlator.mobile.connection.MediaPacket;
import com.lorlator.mobile.connection.ReadyListener;
import com.lorlator.mobile.connection.Timeouts;
import com.lorlator.mobile.connection.p2p.PunchStateListener;
import com.lorlator.mobile.mediasdk.AudioStatsCallback;
import com.lorlator.mobile.mediasdk.EncodedFrameListener;
import com.lorlator.mobile.mediasdk.RecordFrameListener;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.SharedState;

import java.util.List;

/**
 * Ties together audio capture, playback, the media client and statistics.
 */
public final class AudioEngine implements ErrorListener {
    /**
     * Shared by the net adapter, stats manager and play unit; its taskScheduler also drives the
     * adapter and NetworkWatcher's retry task.
     */
    private MediaClient dispatcher;
    private AudioCaptureUnit recorder;
    AudioPlayUnit playUnit;
    AudioNetAdapter rsEngine;
    StatsManager voiceEngine;
    private NetworkWatcher networkWatcher;

    /**
     * Guards restartEngine so statistics start only once between start() and stop(), both of which
     * clear it.
     */
    private boolean checkStarted = false;
    private boolean paused = false;
    private MediaPacket packet;
    /**
     * Posted 500 ms after statistics start to push the current voice-call volume into AudioParams.
     */
    private Runnable volumeTask = new VolumeSyncTask(this);
    private StatusListener statusListener;
    /**
     * 3G hysteresis state: high-loss mode is entered at a loss of 5 or more and left after 10
     * checks at 1 or less with no high-loss check in between; both fields reset when the level
     * changes to 3.
     */
    boolean highLossMode = false;
    int lowLossCount = 0;
    /**
     * Last RS-receive state seen by updateRsOpen; while rsInited is false the next check counts as
     * a change, and stopStatusCheck clears it.
     */
    boolean rsInited = false;
    boolean rsOpen;
    boolean rsChanged;
    /**
     * Same first-call and change tracking as the rs fields, but for SharedState.qualityLevel in
     * checkNetworkState.
     */
    boolean netInited = false;
    int lastNetType;
    boolean netChanged;
    Context context;
    /**
     * Last network type from onError, not overwritten by types 4 and 5; reset to 0 by the
     * constructor, start() and stop().
     */
    private volatile int netType;

    /**
     * Handler, thread and task of the periodic status check, all null until startStatusCheck and
     * again after stopStatusCheck.
     */
    Handler statusHandler;
    private HandlerThread statusThread;
    StatusCheckTask statusCheckTask;


    /**
     * RS receive is open only when config both enables and allows it and neither the current nor
     * the default quality level is 2. Example: enabled, allowed, level 1, default 3 gives true.
     * The first call after init always counts as a change.
     */
    static boolean updateRsOpen(AudioEngine che) {
        boolean isRecvEnabled = SdkConfig.getInstance().isRsRecvEnabled();
        boolean isRecvAllowed = SdkConfig.getInstance().isRsRecvAllowed();

        boolean newRsOpen = false;
        if (isRecvEnabled && isRecvAllowed) {
            newRsOpen = (SharedState.qualityLevel != 2 &&
                    SharedState.defaultQualityLevel != 2);
        }

        if (!che.rsInited) {
            che.rsInited = true;
            che.rsOpen = newRsOpen;
            che.rsChanged = true;
        } else {
            if (che.rsOpen != newRsOpen) {
                che.rsOpen = newRsOpen;
                che.rsChanged = true;
            } else {
                che.rsChanged = false;
            }
        }

        // On a change to open, the play unit's RS receiver and the adapter are reset first; any
        // change, open or closed, is written back to SdkConfig.
        if (che.rsChanged) {
            if (newRsOpen) {
                Logger.debug("yy-audiorsrecv", "open rs");

                if (che.playUnit != null) {
                    che.playUnit.resetRSReceiver();
                }
                if (che.rsEngine != null) {
                    che.rsEngine.reset();
                }
            }
            SdkConfig.getInstance().setRsRecvOpen(newRsOpen);
        }

        return newRsOpen;
    }

    /**
     * On a level change, level 2 (logged as 2G) selects recv level 0 without double voice, level 1
     * (logged as wifi) level 1 with double voice, and level 3 level 1 without double voice,
     * clearing the loss state. Other levels change nothing.
     */
    static void checkNetworkState(AudioEngine che) {
        int newLevel = SharedState.qualityLevel;
        if (!che.netInited) {
            che.netInited = true;
            che.lastNetType = newLevel;
            che.netChanged = true;
        } else {
            if (che.lastNetType != newLevel) {
                che.lastNetType = newLevel;
                che.netChanged = true;
            } else {
                che.netChanged = false;
            }
        }

        if (che.netChanged) {
            if (newLevel == 2) {
                Logger.info("yy-audiorsrecv", "change to 2g");
                che.setRecvMode(true, 0);
                SdkConfig.getInstance().setDoubleVoice(false);
            } else if (newLevel == 1) {
                Logger.info("yy-audiorsrecv", "change to wifi");
                che.setRecvMode(true, 1);
                SdkConfig.getInstance().setDoubleVoice(true);

            } else if (newLevel == 3) { // 3G.
                Logger.info("yy-audiorsrecv", "change to 3g");
                che.setRecvMode(true, 1);
                SdkConfig.getInstance().setDoubleVoice(false);
                che.highLossMode = false;
                che.lowLossCount = 0;
            }
        }

        // Unlike the block above, this runs on every check at level 3. The loss rate is scaled by
        // 100 and truncated: 0.057 gives 5, which enters high-loss mode with recv level 0 and
        // double voice; 0.019 gives 1 and counts toward leaving it; values from 2 to 4 change
        // nothing.
        if (newLevel == 3) { // 3G.
            LossRateSource provider = che.voiceEngine.getStatsTimer();
            int lossRate = provider != null ? (int) (provider.getLossRate() * 100) : 0;

            if (lossRate >= 5) { // high loss rate
                che.lowLossCount = 0;
                if (!che.highLossMode) {
                    che.setRecvMode(true, 0);
                    SdkConfig.getInstance().setDoubleVoice(true);
                    che.highLossMode = true;
                    Logger.info("yy-audio", "[audiosdk]switch to silkEx 8k + double voice due to high loss rate.");
                }
            } else if (lossRate <= 1) {
                if (che.highLossMode) {
                    che.lowLossCount++;
                    // With the 5000 ms check interval, leaving high-loss mode takes at least about
                    // 50 s of low loss.
                    if (che.lowLossCount >= 10) {
                        che.setRecvMode(true, 1);
                        SdkConfig.getInstance().setDoubleVoice(false);
                        Logger.info("yy-audio", "[audiosdk]switch to silkEx 16k due to low loss rate.");
                        che.highLossMode = false;
                        che.lowLossCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Components are built in dependency order: the adapter and stats manager take the dispatcher
     * and play unit, so those exist first, and init calls run only after everything is
     * constructed.
     */
    public AudioEngine(Context context) {

        this.context = context;

        dispatcher = new MediaClient(this);
        playUnit = new AudioPlayUnit();

        recorder = new AudioCaptureUnit();
        netType = 0;
        rsEngine = new AudioNetAdapter(dispatcher, playUnit, dispatcher.taskScheduler);
        voiceEngine = new StatsManager(dispatcher, playUnit, dispatcher, rsEngine);
        networkWatcher = new NetworkWatcher(context, dispatcher.taskScheduler);

        recorder.init();
        playUnit.init(dispatcher, dispatcher.jitterProvider);
        rsEngine.setAudioCapture(recorder);
    }

    public void shutdownEngine() {
        recorder.release();
        rsEngine.flush();
    }

    public void setSpeakerListener(SpeakerChangeListener l) {
        playUnit.setSpeakerChangeListener(l);
    }

    public void setCaptureListener(TickListener l) {
        recorder.setRecordDeviceListener(l);
    }

    /**
     * The same listener receives onError status codes and peer events from the adapter.
     */
    public void setStatusListener(StatusListener l) {
        statusListener = l;
        rsEngine.setPeerListener(l);
    }

    public void setStopListener(StopListener l) {
        voiceEngine.setConnectListener(l);
    }

    /**
     * md5lo and md5hi go into packet seq and type and are also handed as ids to the adapter, play
     * unit and stats; extra is a fixed constant. Must run before updateRsUp or updateRsDown, which
     * read packet.
     */
    public void setIdentity(int md5lo, int md5hi, int mediaProto, byte[] phash, int extraFlags) {
        packet = new MediaPacket();
        packet.seq = md5lo;
        packet.type = md5hi;
        packet.length = mediaProto;
        packet.payload = phash;
        packet.flags = extraFlags;
        packet.extra = 220090707;
        dispatcher.setLoginInfo(packet);
        rsEngine.setAudioParams(packet.seq, packet.type);
        playUnit.setUidSid(md5lo, md5hi);
        voiceEngine.setIds(packet.seq, packet.type);
    }

    public void setNetworkList(List addrList) {
        dispatcher.setAddresses(addrList);
    }

    /**
     * Audio params are loaded before the stereo and mic choices, the play unit starts before
     * connecting, and all URI handlers and listeners are registered before connect2.
     */
    public void start() {
        AudioParams.inst().loadParams();
        // Stereo comes from SharedState flags only when config has not already turned it on.
        if (!SdkConfig.getInstance().isStereo()) {
            SdkConfig.getInstance().setStereo(SharedState.flags.audioStereo);
            Logger.info("yy-video", "### use stereo:" + SdkConfig.getInstance().isStereo());
        }

        // If both flags are set, setAudioMode is called twice and the VOICE_CALL source is applied
        // second.
        if (Build.VERSION.SDK_INT >= 11) {
            if (SharedState.flags.audioVoiceComm) {
                Logger.info("yy-video", "### use mic: voice communication !!!");
                setAudioMode(7); // MediaRecorder.AudioSource.VOICE_COMMUNICATION
            }
            if (SharedState.flags.audioVoiceCall) {
                Logger.info("yy-audio-record", "### use mic: voice call !!!!");
                setAudioMode(4); // MediaRecorder.AudioSource.VOICE_CALL
            }
        }

        Timeouts.applyNetworkTimeouts(context);

        DebugInjector.instance.start();

        playUnit.start();

        // Clearing checkStarted lets the next onError of type 2 or 3 start statistics again.
        checkStarted = false;
        netType = 0;
        // Most URIs go to the adapter's chat quality handler; three go to other adapter handlers
        // and one to the stats package listener.
        dispatcher.setUriHandler(0xB402, rsEngine.chatQualityHandler);
        dispatcher.setUriHandler(0x11802, rsEngine.chatQualityHandler);
        dispatcher.setUriHandler(0x2, rsEngine.chatQualityHandler);
        dispatcher.setUriHandler(0x4, rsEngine.chatQualityHandler);
        dispatcher.setUriHandler(0x4902, rsEngine.chatQualityHandler);
        dispatcher.setUriHandler(0xA102, rsEngine.chatQualityHandler);
        dispatcher.setUriHandler(0xB302, rsEngine.chatQualityHandler);
        dispatcher.setUriHandler(0x11702, rsEngine.chatQualityHandler);
        dispatcher.setUriHandler(0x5802, rsEngine.chatQualityHandler);
        dispatcher.setUriHandler(0x1, rsEngine.chatQualityHandler);
        dispatcher.setUriHandler(0x4E2B02, rsEngine.mediaSwitchHandler);
        dispatcher.setUriHandler(0x3E9C8, rsEngine.callConfigHandler);
        dispatcher.setUriHandler(0x36B102, rsEngine.mediaParamsHandler);
        dispatcher.setUriHandler(0x521402, rsEngine.chatQualityHandler);
        dispatcher.setUriHandler(0x35C02, voiceEngine.pkgListener);
        // Casts require AudioNetAdapter to implement PunchStateListener and CloseListener,
        // otherwise ClassCastException is thrown here.
        dispatcher.setP2pListener((PunchStateListener) rsEngine);
        dispatcher.addFrontEndListener((CloseListener) rsEngine);
        dispatcher.addFrontEndListener(voiceEngine.resetListener);

        rsEngine.setFeedbackSink(voiceEngine.callConnectListener);
        voiceEngine.startConnect();
        dispatcher.connect2();
        // RS sending starts only if config enables it; restartIfNeeded can enable and start it
        // later.
        if (SdkConfig.getInstance().isRsEnabled()) {
            rsEngine.start();
        }
        networkWatcher.register();
    }

    /**
     * Saves audio params, drops URI handlers before disconnecting, stops capture and playback,
     * detaches the feedback sink and clears netType, checkStarted and paused so a later start()
     * behaves like the first.
     */
    public void stop() {
        AudioParams.inst().storeAudioParams();
        dispatcher.clearUriHandlers();
        voiceEngine.stop();
        recorder.stopRecording();
        playUnit.stop();
        voiceEngine.resetStats();
        dispatcher.disconnect();
        rsEngine.setFeedbackSink((ReadyListener) null);
        rsEngine.stop();
        netType = 0;
        networkWatcher.unregister();
        DebugInjector.instance.stop();
        checkStarted = false;
        paused = false;
    }

    /**
     * Direction 1 here and 0 in updateRsDown; packet.seq is the id given to setIdentity.
     */
    public void updateRsUp(int[] ratios, int[] goodratios) {
        int ms4rs = packet.seq;
        rsEngine.scheduleResend(ms4rs, 1, ratios, goodratios);
    }

    public void updateRsDown(int[] ratios, int[] goodratios) {
        int ms4rs = packet.seq;
        rsEngine.scheduleResend(ms4rs, 0, ratios, goodratios);
    }

    public void pause() {
        playUnit.pause();
    }

    public void resume() {
        playUnit.resume();
    }

    public void checkVoiceBreak() {
        voiceEngine.stop();
        playUnit.checkLastVoiceBroken();
    }

    /**
     * Starts statistics, schedules volumeTask on the handler returned by onClose after removing
     * any earlier post, and gives the stats timer to the dispatcher as its loss-rate source.
     */
    private void restartEngine() {
        if (!checkStarted) {
            checkStarted = true;
            voiceEngine.start();
            Handler handler = voiceEngine.onClose();
            if ((handler != null) && checkStarted) {
                handler.removeCallbacks(volumeTask);
                handler.postDelayed(volumeTask, 500);
            }
            dispatcher.setLossRateProvider(voiceEngine.getStatsTimer());
        }
    }

    /**
     * Maps network types to status codes: 0→904, 1→903, 2→901, 3→902, 4→905, 5→906. Types 2 and 3
     * also start statistics once; 4 and 5 pause and resume the stats connection and leave netType
     * unchanged. Unknown types only update netType.
     */
    @Override
    public void onError(int newNetType) {
        Logger.info("yy-audio", "[audio-client]media network change:" + newNetType);
        boolean setMode = true;
        switch (newNetType) {
            case 0: {
                int lastType = netType;
                if (statusListener != null) {
                    statusListener.onStatus(904);
                }
                break;
            }
            case 1:
                if (statusListener != null) {
                    statusListener.onStatus(903);
                }
                break;
            case 2:
                restartEngine();
                if (statusListener != null) {
                    statusListener.onStatus(901);
                }
                break;
            case 3:
                restartEngine();
                if (statusListener != null) {
                    statusListener.onStatus(902);
                }
                break;
            case 4:
                if (statusListener != null) {
                    statusListener.onStatus(905);
                }
                voiceEngine.pauseConnect();
                paused = true;
                setMode = false;
                break;
            case 5:
                if (statusListener != null) {
                    statusListener.onStatus(906);
                }
                voiceEngine.resumeConnect();
                paused = false;
                setMode = false;
                break;
            default:
                break;
        }
        if (setMode) {
            netType = newNetType;
        }
    }

    public void setEventListener(ReGetListener l) {
        dispatcher.setReGetListener(l);
        networkWatcher.setListener(l);
    }

    public void setDeviceList(List addrList) {
        dispatcher.updateReGetAddresses(addrList);
    }

    /**
     * The stats connection is stopped on every call; both encoded-handler overloads are set only
     * when not already recording, before recording starts.
     */
    public void startRecording() {
        voiceEngine.stopConnect();
        if (!recorder.isRecording()) {
            recorder.setEncodedHandler(rsEngine.recordCallback);
            recorder.setEncodedHandler(rsEngine.encodeCallback);

            recorder.startRecording();
        }
    }

    public void stopRecording() {
        if (recorder.isRecording()) {
            // The null casts select each overload so both handlers are cleared before recording
            // stops.
            recorder.setEncodedHandler((RecordFrameListener) null);
            recorder.setEncodedHandler((EncodedFrameListener) null);

            recorder.stopRecording();
        }
    }

    public void setAudioMode(int micType) {
        recorder.setMicType(micType);
    }

    public void setSendMode(boolean useSilk, int sendLevel) {
        recorder.setAgcEnabled(useSilk, sendLevel);
    }

    /**
     * Configures the capture unit's encoder type; checkNetworkState passes level 0 or 1.
     */
    public void setRecvMode(boolean useSilk, int recvLevel) {
        recorder.setEncoderType(useSilk, recvLevel);
    }

    public void setJitterBuffer() {
        playUnit.setJitterBuffer(0x78, 0xBB8);
    }

    public void setVadConfig(int vadMin, int vadPercentage) {
        playUnit.setVadConfig(vadMin, vadPercentage);
    }

    public void setAudioCallback(AudioStatsCallback rawCallback) {
        voiceEngine.setMediaCallback(rawCallback);
    }

    /**
     * Enables RS in config, then starts the adapter at once only if already connected; otherwise
     * start() picks it up through isRsEnabled.
     */
    public void restartIfNeeded() {
        SdkConfig.getInstance().enableRs();

        if (dispatcher.isConnected()) {
            rsEngine.start();
        }
    }

    public void setMute(boolean on) {
        dispatcher.setForceRelay(on);
        voiceEngine.setCaller(on);
    }

    public void resetBuffers() {
        dispatcher.enableP2p();
    }

    public int getVoiceBrokenTime() {
        return playUnit.getVoiceBrokenTime();
    }

    public int getVoiceBrokenCount() {
        return playUnit.getVoiceBrokenCount();
    }

    public void fillPairStat(PairStat stat) {
        voiceEngine.fillPairStat(stat);
    }


    /**
     * Each of thread, handler and task is created only if missing, so a repeated call posts no
     * second task chain; the first check runs after 5000 ms.
     */
    public void startStatusCheck() {
        if (statusThread == null) {
            statusThread = new HandlerThread("audio status check");
            statusThread.start();
        }
        if (statusHandler == null) {
            statusHandler = new Handler(statusThread.getLooper());
        }
        if (statusCheckTask == null) {
            statusCheckTask = new StatusCheckTask(this);
            statusHandler.postDelayed(statusCheckTask, 5000);
        }

        Logger.debug("yy-audiorsrecv", "start:AudioStatusCheck");
    }

    /**
     * Removes the pending task and quits the looper before nulling the fields; StatusCheckTask
     * reposts only while statusHandler is non-null. Clearing rsInited and netInited makes the next
     * start report fresh changes.
     */
    public void stopStatusCheck() {
        if ((statusCheckTask != null) && (statusHandler != null)) {
            statusHandler.removeCallbacks(statusCheckTask);
        }
        if (statusThread != null) {
            statusThread.quit();
        }
        statusCheckTask = null;
        statusHandler = null;
        statusThread = null;

        rsInited = false;
        netInited = false;
        Logger.debug("yy-audiorsrecv", "stop:AudioStatusCheckTask");
    }
}

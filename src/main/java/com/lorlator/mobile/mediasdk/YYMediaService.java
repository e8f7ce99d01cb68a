/*
 * Android Service that hosts one AudioEngine and exposes it to bound clients through MediaBinder.
 * onCreate puts the service in the foreground by reflection, loads native libraries, and
 * initializes SdkConfig, SdkData, AudioParams and DeviceProfile. It then builds the engine and
 * attaches the speaker and status listeners. onDestroy resets SdkConfig, shuts the engine down and
 * releases SdkData. Instance methods forward to the engine, while the static ones change SdkConfig
 * or AudioProcessConfig. applyLoginInfo hands over whatever setLoginInfo stored, so setLoginInfo
 * must come first.
 */
package com.lorlator.mobile.mediasdk;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.lorlator.mobile.audio.AudioEngine;
import com.lorlator.mobile.audio.SdkData;
import com.lorlator.mobile.audio.StopListener;
import com.lorlator.mobile.audio.TickListener;
import com.lorlator.mobile.audio.cache.ReGetListener;
import com.lorlator.mobile.audio.cap.AudioParams;
import com.lorlator.mobile.audio.cap.AudioProcessConfig;
import com.lorlator.mobile.audio.stat.data.PairStat;
import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.CPUFeatures;
import com.lorlator.mobile.util.SharedState.DeviceProfile;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.SharedState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class YYMediaService extends Service {

    /**
     * Parameter types for the reflective lookups: setForeground(boolean), startForeground(int,
     * Notification) and stopForeground(boolean).
     */
    private static final Class[] SET_FOREGROUND_SIGNATURE = new Class[]{Boolean.TYPE};
    private static final Class[] START_FOREGROUND_SIGNATURE = new Class[]{Integer.TYPE, Notification.class};
    private static final Class[] STOP_FOREGROUND_SIGNATURE = new Class[]{Boolean.TYPE};
    /**
     * Built once with this service and returned by every onBind call, so all clients share one
     * binder.
     */
    private final IBinder binder = new MediaBinder(this);
    private AudioEngine audioEngine;
    private boolean recvModeStarted = false;
    private final AudioDataForwarder captureCallback = new AudioDataForwarder(this, (byte) 0);
    private final IntEventForwarder engineListener = new IntEventForwarder(this, (byte) 0);
    /**
     * Set by setLoginInfo and handed to the engine in applyLoginInfo; it stays null until set.
     */
    private AudioStatsCallback loginInfo;
    PcmDataListener mediaCallback;
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;

    /**
     * These three listeners are built with the service but registered only later: recordListener
     * and playListener in connectAudio, statusListener in startAudioFlow.
     */
    private ReGetListener recordListener = new ReGetMsAddrTrigger(this);
    private StopListener playListener = new PeerConnectedNotifier(this);
    private TickListener statusListener = new PeerStateNotifier(this);
    MediaReadyListener clientListener;
    /**
     * Argument arrays reused for the reflective calls; onCreate fills them before invoking.
     */
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];

    // Forwards PCM data to the registered media callback, if any.
    static void dispatchPcmData(YYMediaService service, int[] data, int length) {
        if (service.mediaCallback != null) {
            service.mediaCallback.onPcmData(data, length);
        }
    }

    public void onCreate() {
        super.onCreate();
        try {
            // getMethod finds public methods, inherited ones included. If either lookup fails,
            // both are nulled, so startForeground is used only when stopForeground was found too;
            // otherwise setForeground is looked up instead.
            this.startForegroundMethod = getClass().getMethod("startForeground", START_FOREGROUND_SIGNATURE);
            this.stopForegroundMethod = getClass().getMethod("stopForeground", STOP_FOREGROUND_SIGNATURE);
        } catch (NoSuchMethodException e) {
            this.stopForegroundMethod = null;
            this.startForegroundMethod = null;
            Logger.debug("yy-biz", "", e);
            try {
                this.setForegroundMethod = getClass().getMethod("setForeground", SET_FOREGROUND_SIGNATURE);
            } catch (NoSuchMethodException nsme) {
                Logger.debug("yy-biz", "", nsme);
            }
        }
        // startForeground gets id 1024 and a blank Notification; the fallback path calls
        // setForeground(true).
        if (this.startForegroundMethod != null) {
            startForegroundArgs[0] = Integer.valueOf(1024);
            startForegroundArgs[1] = new Notification();
            invokeSafely(this.startForegroundMethod, startForegroundArgs);
        } else {
            setForegroundArgs[0] = Boolean.valueOf(true);
            invokeSafely(this.setForegroundMethod, setForegroundArgs);
        }

        try {
            CPUFeatures.load();
            MediaApi.loadLibraries();
        } catch (UnsatisfiedLinkError e2) {
            Logger.debug("yy-media", "### load library failed in YYMediaService!!!", e2);
        }

        SdkConfig.init();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The level is the maximum volume of stream type 0 plus one; a maximum of 5 gives 6.
        SdkConfig.getInstance().setLevel(audioManager.getStreamMaxVolume(0) + 1);

        SdkData.init(this);
        AudioParams.init();
        DeviceProfile.init();

        audioEngine = new AudioEngine(this);
        // captureCallback receives the speaker levels; startAudioFlow later sets statusListener
        // as the capture listener.
        audioEngine.setSpeakerListener(captureCallback);
        // engineListener receives the engine's status callbacks from creation onward.
        audioEngine.setStatusListener(engineListener);

        Logger.info("yy-media", "[YYMediaService]created.");
    }

    /**
     * SdkConfig is reset before the engine shuts down, and SdkData is released last.
     */
    public void onDestroy() {
        Logger.info("yy-media", "[YYMediaService]destroying..");
        super.onDestroy();
        SdkConfig.reset();
        audioEngine.shutdownEngine();
        SdkData.release();
        Logger.info("yy-media", "[YYMediaService]destroyed.");
    }

    public IBinder onBind(Intent intent) {
        Logger.info("yy-media", "[YYMediaService]on bind by yymedia client.");
        return binder;
    }

    /**
     * Passes whatever setLoginInfo stored, so without an earlier setLoginInfo call the engine
     * receives null.
     */
    public final void applyLoginInfo(int sid, int sdc, int roomId, byte[] loginInfo, int loginInfoLen) {
        audioEngine.setIdentity(sid, sdc, roomId, loginInfo, loginInfoLen);
        audioEngine.setAudioCallback(this.loginInfo);
        Logger.debug("yy-audio", "[yyservice]set login info");
    }

    public final void connectAudio() {
        Logger.debug("yy-audio", "[yyservice]audio client connecting.");
        // Each connect overwrites qualityLevel with the current network type, replacing any value
        // setServerIds wrote.
        SharedState.qualityLevel = NetworkUtils.getNetworkType(this);
        audioEngine.setEventListener(recordListener);
        audioEngine.setStopListener(playListener);
        audioEngine.start();
    }

    /**
     * opType 301 hands the list to setDeviceList and 305 hands it to setNetworkList; any other
     * value only logs a warning. A null list with 305 throws at data.size().
     */
    public final void handleNetworkOp(int opType, List data) {
        switch (opType) {
            case 301:
                audioEngine.setDeviceList(data);
                Logger.error("yy-audio", "[yyservice]reget media server addr result:" + data);
                break;
            case 305:
                audioEngine.setNetworkList(data);
                Logger.debug("yy-audio", "[yyservice]reset media server addr:" + data.size());
                break;
            default:
                Logger.warn("yy-media", "[YYMediaService]unknown network OP:" + opType);
                break;
        }
    }

    /**
     * The engine is stopped before the shared static state is reset.
     */
    public final void disconnectAudio() {
        Logger.error("yy-audio", "[yyservice]audio client disconnecting.");
        audioEngine.stop();
        SharedState.reset();
    }

    /**
     * The capture listener is registered before recording starts.
     */
    public final void startAudioFlow() {
        audioEngine.setCaptureListener(statusListener);
        audioEngine.startRecording();
    }

    public final void pauseAudio() {
        audioEngine.stopRecording();
    }

    public final void resumeAudio() {
        audioEngine.checkVoiceBreak();
    }

    /**
     * Static, like the other SdkConfig and AudioProcessConfig setters here, so it reads no
     * instance field.
     */
    public static void setSpeakerOn(boolean enabled) {
        SdkConfig.getInstance().setSpeakerOn(enabled);
    }

    public static void setVoiceEnabled(boolean enabled) {
        SdkConfig.getInstance().setVoiceEnabled(enabled);
    }

    /**
     * setConfigArrays feeds updateRsUp and applyConfigs feeds updateRsDown, each passing its keys
     * and values arrays unchanged.
     */
    public final void setConfigArrays(int[] keys, int[] values) {
        audioEngine.updateRsUp(keys, values);
    }

    public final void applyConfigs(int[] keys, int[] values) {
        audioEngine.updateRsDown(keys, values);
    }

    public final void stopCapture() {
        audioEngine.pause();
    }

    public final void startPlayback() {
        audioEngine.resume();
    }

    /**
     * setStreamMode configures the send side; configureAndStart passes the same two arguments to
     * the receive side.
     */
    public final void setStreamMode(boolean isBinaural, int sampleRate) {
        audioEngine.setSendMode(isBinaural, sampleRate);
    }

    public final void enableEcho() {
        audioEngine.startStatusCheck();
    }

    public final void disableEcho() {
        audioEngine.stopStatusCheck();
    }

    public final void setAudioMode() {
        audioEngine.setAudioMode(7);
    }

    public final void releaseAudio() {
        audioEngine.setJitterBuffer();
    }

    public static void resetEngine() {
        SdkConfig.getInstance().resetDelayMs();
    }

    public static void stopEngine() {
        SdkConfig.getInstance().resetBitrate();
    }

    public static void enableAudioMode() {
        SdkConfig.getInstance().setAudioModeEnabled(true);
    }

    /**
     * Returns true on every call, and applies SdkConfig's receive mode after the engine's.
     */
    public final boolean configureAndStart(boolean isBinaural, int sampleRate) {
        recvModeStarted = true;
        audioEngine.setRecvMode(isBinaural, sampleRate);
        SdkConfig.getInstance().applyRecvMode();
        return true;
    }

    public static void disableSoundTouch() {
        AudioProcessConfig.setSoundTouchEffect(false, 0.0f);
    }

    public static void setAgcEnabled(boolean enabled) {
        SdkConfig.getInstance().setAgcEnabled(enabled);
    }

    public final void setAudioParams(int type, int value) {
        audioEngine.setVadConfig(type, value);
    }

    public final void flushAudio() {
        audioEngine.restartIfNeeded();
    }

    public static void clearCache() {
        SdkConfig.getInstance().clearCache();
    }

    public static void restoreAudio() {
        SdkConfig.getInstance().restoreAudio();
    }

    public static void setNoiseSuppress(boolean enabled) {
        SdkConfig.getInstance().setNsEnabled(enabled);
    }

    public static void setAecmEnabled(boolean enabled) {
        AudioProcessConfig.enableAecm(enabled);
    }

    public static void releaseMedia() {
        SdkConfig.getInstance().releaseMedia();
    }

    public static void setAecmRoute(int routingMode) {
        AudioProcessConfig.setAecmRoutingMode(routingMode);
    }

    public final void setMuted(boolean muted) {
        audioEngine.setMute(muted);
    }

    public final void resetMedia() {
        audioEngine.resetBuffers();
    }

    public final void setClientListener(MediaReadyListener listener) {
        clientListener = listener;
    }

    public final void setMediaCallback(PcmDataListener listener) {
        mediaCallback = listener;
    }


    public final void setLoginInfo(AudioStatsCallback callback) {
        loginInfo = callback;
    }

    /**
     * Writes only SharedState.qualityLevel and defaultQualityLevel; a later connectAudio replaces
     * qualityLevel with the network type.
     */
    public final void setServerIds(int index, int id) {
        SharedState.qualityLevel = index;
        SharedState.defaultQualityLevel = id;
        AudioEngine engine = audioEngine;
    }

    /**
     * Returns the engine's voice broken time; getMediaState returns the broken count.
     */
    public final int getAudioState() {
        return audioEngine.getVoiceBrokenTime();
    }

    public final int getMediaState() {
        return audioEngine.getVoiceBrokenCount();
    }

    public final void fillPairStat(PairStat stat) {
        audioEngine.fillPairStat(stat);
    }

    /**
     * Only InvocationTargetException and IllegalAccessException are caught and logged at debug
     * level; any other exception from invoke reaches the caller.
     */
    private void invokeSafely(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException ite) {
            Logger.debug("yy-biz", "invokeMethod", ite);
        } catch (IllegalAccessException iae) {
            Logger.debug("yy-biz", "invokeMethod", iae);
        }
    }
}

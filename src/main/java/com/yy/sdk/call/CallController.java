/*
 * Owns one call's audio MediaApi and optional VideoSdk and drives them through their lifecycle. A
 * caller constructs it (which picks a camera), calls initMedia to create the engines, bindMedia to
 * bind services, then startMSSDK to configure and connect with the server info, and reset to stop
 * and release both. Bind callbacks chain through MediaServiceBoundListener, BindMediaCallback,
 * VideoServiceBoundListener and BindVideoCallback to the state listener. Peer network type and
 * size, set from outside, feed the codec, bitrate and target-size choices; media and video status
 * callbacks are reposted onto the shared handler. Several public methods dereference media
 * directly, so they need initMedia first.
 */
package com.yy.sdk.call;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.yy.sdk.call.data.CallMediaType;
import com.yy.sdk.callfacade.CallMarker;
import com.yy.sdk.callfacade.CallTransport;
import com.yy.sdk.proto.ServerPorts;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.util.DeviceInfo;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.NetworkHelper;
import com.yy.sdk.util.NetworkUtil;
import com.lorlator.mobile.mediasdk.MediaApi;
import com.lorlator.mobile.mediasdk.MediaReadyListener;
import com.lorlator.mobile.mediasdk.PcmDataListener;
import com.lorlator.mobile.mediasdk.PortConfig;
import com.lorlator.mobile.mediasdk.ServiceReadyListener;
import com.lorlator.mobile.videosdk.CodecConfig;
import com.lorlator.mobile.videosdk.VideoSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class CallController implements CallTransport, CallMarker {
    /**
     * Created by initMedia, released and set to null by stopMedia; null before initMedia and after
     * reset.
     */
    com.lorlator.mobile.mediasdk.MediaApi media;
    /**
     * Created by initVideo (from initMedia for AUDIO_VIDEO calls, or lazily by bindVideo),
     * released and set to null by stopVideo.
     */
    com.lorlator.mobile.videosdk.VideoSdk video;

    // peer info
    private int peerNetworkType = 5;
    /**
     * Replaced only when setPeerInfo gets both dimensions non-zero; passed to setTargetSize height
     * first.
     */
    private int peerWidth = 240; // default: 240x320
    private int peerHeight = 320;

    /**
     * Set by initMedia; false makes startMedia enable comm mode and the caller role, and makes
     * startVideo enable the encoder.
     */
    boolean incoming = false; // incoming or not

    private Context context; // context
    Handler handler; // handler
    CallStateListener listener; // listener

    private boolean videoConfigured = false; // is video configured?
    boolean audioDisabled = false;
    boolean callDropped = false;
    /**
     * stopMedia sets mediaReleased back to false and micEnabled back to true.
     */
    boolean mediaReleased = false;
    boolean micEnabled = true;
    /**
     * Kept as a single instance because abandonAudioFocus in stopMedia must receive the same
     * listener that requestAudioFocus got in startMedia.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);

    // media state
    int mediaState = 0; // media state

    // video state
    int maxFrames = 10; // max frames
    /**
     * Camera ids found by initCamera; -1 means no camera of that facing was found. cameraId is the
     * front id if any, else the back id.
     */
    private int frontCameraId = -1;
    private int backCameraId = -1;
    private int cameraId = -1;
    /**
     * True only if camera enumeration finished without an exception.
     */
    private boolean cameraInfoOk = false;
    /**
     * These counters and timestamps are zeroed by initVideo; lastBindTime holds the media connect
     * time in ms and goes back to 0 on disconnect, lastVideoTime holds the first-frame time.
     */
    private int videoStatus = 0;
    private int videoErrors = 0;
    private long lastBindTime = 0;
    private long lastVideoTime = 0;
    /**
     * Set true by onFirstVideoFrame, cleared by initVideo and reset.
     */
    boolean videoStarted = false;

    // network statistics
    private int audioTraffic = 0;
    /**
     * Snapshots taken just before release: stopMedia stores sent plus received counts in
     * audioTraffic, stopVideo stores encoded plus dropped frames here.
     */
    private int videoTraffic = 0;

    /**
     * Camera ids are resolved here, before any engine exists, so initVideo can use cameraId.
     */
    public CallController(Context context, Handler handler, CallStateListener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;

        initCamera();
    }

    /**
     * The network type is always stored; the size only when both values are non-zero, e.g. (3, 0,
     * 480) keeps the old 240x320. A live VideoSdk gets the new target size at once, and initVideo
     * applies the stored size to one created later.
     */
    public final void setPeerInfo(int peerNet, int peerW, int peerH) {
        Logger.verbose("lorlator-call", "setPeerInfo peerNetType=" + peerNet +
                ", peerWidth=" + peerW + ", peerHeight=" + peerH);
        peerNetworkType = peerNet;
        if (peerW != 0 && peerH != 0) {
            peerWidth = peerW;
            peerHeight = peerH;

            if (video != null) {
                video.setTargetSize(peerHeight, peerWidth); // note swap
            }
        }
    }

    public final int getPeerNetworkType() {
        return peerNetworkType;
    }

    public final void setPeerNetworkType(int peerNetworkType) {
        Logger.verbose("lorlator-call", "setPeerNetworkType type=" + peerNetworkType);
        this.peerNetworkType = peerNetworkType;
    }

    public final int getMediaState() {
        return mediaState;
    }

    public final com.lorlator.mobile.mediasdk.MediaApi getMedia() {
        return media;
    }

    public final com.lorlator.mobile.videosdk.VideoSdk getVideo() {
        return video;
    }

    /**
     * Records the direction used later by startMedia and startVideo and creates a new MediaApi;
     * VideoSdk is created here only for AUDIO_VIDEO calls.
     */
    public final void initMedia(boolean incoming, CallMediaType callType) {
        this.incoming = incoming;

        Logger.verbose("lorlator-call", "initMedia");

        media = new MediaApi(context);

        if (callType == CallMediaType.AUDIO_VIDEO) {
            initVideo();
        }
    }

    // stop media and video service
    public final void reset() {
        // Audio stops first, then video; each stop does nothing when its engine is already null,
        // so reset can be repeated.
        stopMedia();
        stopVideo();

        // Fields go back to the same values as their initializers.
        incoming = false;
        peerNetworkType = 5;
        peerWidth = 240;
        peerHeight = 320;

        mediaState = 0;
        maxFrames = 10;

        audioDisabled = false;
        callDropped = false;

        videoStarted = false;
    }

    // bind media service
    public final void bindMedia(int uid, CallMediaType callType) {
        // Starts the bind chain; once the media service is ready, BindMediaCallback either binds
        // video (AUDIO_VIDEO) or reports uid to the listener. Requires initMedia, since
        // bindMediaService dereferences media.
        Logger.verbose("lorlator-call", "bindMSSDK calltype = " + callType + " SSrcId = " + uid);
        ServiceReadyListener listener = new BindMediaCallback(this, uid, callType);
        bindMediaService(listener);
    }

    // start mssdk
    public final boolean startMSSDK(int uid, PYYMediaServerInfo serverInfo, CallMediaType callType) {
        // Video starts only if audio started; the result is false if either fails, and a video
        // failure leaves audio running.
        Logger.verbose("lorlator-call", "startMSSDK");
        boolean started = startMedia(uid, serverInfo);
        if (started && callType == CallMediaType.AUDIO_VIDEO) {
            started = startVideo(uid, serverInfo);
        }

        return started;
    }

    // bind media service
    private void bindMediaService(ServiceReadyListener listener) {
        Logger.verbose("lorlator-call", "bindMedia");
        // The caller's listener is wrapped so the bound event is logged before it is forwarded.
        media.bindMediaService(new MediaServiceBoundListener(this, listener));
    }

    // bind video service, initializing VideoSdk first if needed
    final void bindVideo(ServiceReadyListener listener) {
        Logger.verbose("lorlator-call", "bindVideo");
        // Lazily creates VideoSdk when initMedia skipped it, e.g. for a call type other than
        // AUDIO_VIDEO.
        if (video == null) {
            Logger.warn("lorlator-call", "bind video but mVideo is not inited");
            initVideo();
        }
        video.connect(new VideoServiceBoundListener(this, listener));
    }

    // initialize VideoSdk
    final void initVideo() {
        Logger.verbose("lorlator-call", "initVideo");

        // Starts at 100,000 under a 2,000,000 cap; configVideoParams later sets the cap to 200,000
        // or 500,000 depending on the network.
        video = new VideoSdk(context);
        video.setMaxBitrate(2000000);
        video.setBitrate(100000);

        video.resetDropCount(); // reset dropped count

        video.setTargetSize(peerHeight, peerWidth); // note: swapped

        video.setRotation(0);

        VideoSdk.pauseCapture();
        video.disableFocus();

        VideoSdk.resetVideoInterleave();

        video.setRotation(cameraId);

        // preview size and mode depend on the device level
        if (video != null) {
            // DeviceInfo is initialized lazily when its level is still 0 or less, and the level is
            // then read again.
            if (DeviceInfo.level <= 0) {
                DeviceInfo.init();
            }

            // Example: level 1 with score 1,200,000 gives 400x300 in mode 2; level 2 with score
            // exactly 1,500,000 gives 400x300 in mode 1; level 3 or more gets 500x400, mode 1.
            if (DeviceInfo.level <= 1) {
                if (DeviceInfo.score <= 1000000) {
                    video.setPreviewSize(320, 240);
                } else {
                    video.setPreviewSize(400, 300);
                }
                video.setMode(2);
            } else if (DeviceInfo.level == 2) {
                if (DeviceInfo.score <= 1500000) {
                    video.setPreviewSize(400, 300);
                } else {
                    video.setPreviewSize(500, 400);
                }
                video.setMode(1);
            } else {
                video.setPreviewSize(500, 400);
                video.setMode(1);
            }
        }

        // The continuous-video focus mode exists only from API level 9, so older devices use auto.
        if (Build.VERSION.SDK_INT >= 9) {
            video.setFocusMode("continuous-video");
        } else {
            video.setFocusMode("auto");
        }

        // Status values are posted to the handler as VideoStatusTask; the per-session video
        // counters are cleared so a new session starts fresh.
        video.setPreviewCallback(new VideoStatusListener(this));
        videoStatus = 0;
        videoErrors = 0;
        lastBindTime = 0;
        lastVideoTime = 0;
        videoStarted = false;
    }

    // start MediaService
    private boolean startMedia(int mySID, PYYMediaServerInfo msinfo) {
        // Returns false without touching audio when initMedia was not called.
        if (media == null) {
            Logger.warn("lorlator-call", "mMedia=" + media);
            return false;
        }

        // Audio focus requests exist from API 8; focus is taken for the voice-call stream before
        // the server info is checked, and stopMedia gives it back.
        if (Build.VERSION.SDK_INT >= 8) {
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            int ret = am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
            Logger.info("lorlator-call", "#### request audio focus for voice call, ret=" + ret);
        }

        try {
            // A zero session id or a missing proxy list or cookie aborts the start; any exception
            // in the configuration below also returns false.
            if (msinfo == null || msinfo.mediaProxyInfos == null
                    || msinfo.cookie == null || mySID == 0) {
                Logger.info("lorlator-call", "invalid msinfo" + msinfo);
                return false;
            }

            // The ready listener is installed before prepare and connect, and reposts each status
            // to the handler as a MediaConnectStatusTask.
            MediaReadyListener listener = new MediaStatusListener(this);
            media.setMediaReadyListener(listener);

            media.prepare(msinfo.srcId, mySID, mySID, msinfo.cookie, msinfo.timestamp);

            // Server port lists are converted to PortConfig and handed over with op 305;
            // handleRegetMSRes sends refreshed lists with op 301.
            ArrayList<PortConfig> pms = toMediaIpList(msinfo.mediaProxyInfos);
            Logger.verbose("lorlator-call", "MeidaService mSrcId:" + msinfo.srcId + " mSid:" + mySID);
            StringBuilder sb = new StringBuilder();
            sb.append("msinfo.mCookielen:");
            sb.append(msinfo.cookie.length);
            Logger.verbose("lorlator-call", sb.toString());
            for (int i = 0; i < pms.size(); i++) {
                PortConfig ipinfo = pms.get(i);
                sb = new StringBuilder();
                sb.append("MeidaService i:").append(i);
                sb.append(" ipinfo:").append(ipinfo.describe());
                Logger.verbose("lorlator-call", sb.toString());
            }

            media.applyNetworkOp(305, pms);

            // enable double voice only for WIFI
            if (NetworkUtil.isWifiConnected(context)) {
                media.enableSendDoubleVoice(true);
            } else {
                media.enableSendDoubleVoice(false);
            }

            media.setVadConfig(1200, 400);

            media.enableAGC(true, 255);

            media.enableCompactHeader();

            // set encoder type
            if (!",2".equals(NetworkHelper.getNetworkTypeCode(context))) { // codec decision
                // Sound touch is switched off only for the ",2" local network code;
                // configAudioParams revisits this once the peer type is known.
                media.setSoundTouchEffect(true);
            } else {
                Logger.info("lorlator-call", "[call-control]use SILK8k for GPRS.");
                media.setSoundTouchEffect(false);
            }

            media.setBufferSize();
            media.setJBMaxDelay();
            media.setJBMinDelay();

            // Stereo playback and, below, the VOICE_COMMUNICATION mic source are applied only to
            // device models in the MediaApi model lists.
            if (MediaApi.lowLatencyModels.contains(Build.MODEL)) {
                Logger.error("lorlator-call", "[audiosdk]use stereo player.");
                media.setStereoPlayer();
            }

            media.enableMixer();

            // Audio starts muted with sending paused; enableVoice unmutes and resumeMedia or
            // connectMedia resume sending.
            media.muteMe(true);
            media.pauseStreamSending();

            if (Build.VERSION.SDK_INT >= 11) {
                if (MediaApi.aecDeviceModels.contains(Build.MODEL)) {
                    media.setMicType(); //AudioSource.VOICE_COMMUNICATION
                } else {
                    Logger.error("lorlator-call", "[mic type]do not use VoiceCommunication for " + Build.MODEL);
                }
            }

            // Comm mode is turned on here only for outgoing calls; stopMedia turns it off.
            if (!incoming) {
                media.setCommMode(true);
            }

            // AEC follows the current speakerphone state, and the AECM routing mode is derived
            // from the same audio route.
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            boolean isOn = am.isSpeakerphoneOn();
            media.enableAEC(isOn);
            Logger.info("lorlator-call", "[audiosdk]startMedia, enable AEC:" + isOn);
            media.setAudioSpeaker();
            updateAecMode();

            // The caller role is the inverse of incoming, set just before connect.
            media.setCaller(!incoming);
            media.connect();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // stop media service
    private boolean stopMedia() {
        // These flags are reset even when media is already null, in which case the method returns
        // false.
        mediaReleased = false;
        micEnabled = true;

        try {
            if (media != null) {
                // Traffic is read before release because the counters are taken from the engine.
                audioTraffic = media.getSentCount() + media.getRecvCount();

                AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                // Routes audio off the speakerphone, undoes the comm mode and AGC enabled in
                // startMedia, and clears both listeners before audio stops.
                am.setSpeakerphoneOn(false);
                media.setCommMode(false);
                media.enableEcho();
                media.setMediaReadyListener(null);
                media.setSpeakerChangeListener(null);
                media.enableAGC(false, 0);
                media.enableSoundTouch();

                media.stopAudio();
                Logger.error("lorlator-call", "[call-control]stopRecord.");
                media.disconnect();
                media.release();
                media = null;

                // Abandons the focus requested in startMedia, using the same listener instance.
                if (Build.VERSION.SDK_INT >= 8) {
                    am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                    int ret = am.abandonAudioFocus(audioFocusListener);
                    Logger.info("lorlator-call", "#### abandon audio focus, ret=" + ret);
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // start VideoSdk
    private boolean startVideo(int mySID, Object info) {
        // Needs initVideo plus a video proxy list and cookie; unlike startMedia it does not reject
        // a zero session id.
        if (video == null) {
            Logger.warn("lorlator-call", "mVideo=" + video);
            return false;
        }

        try {
            // An argument of another type throws ClassCastException, which the catch below turns
            // into false.
            PYYMediaServerInfo msinfo = (PYYMediaServerInfo)info;
            if (msinfo == null || msinfo.videoProxyInfos == null
                    || msinfo.cookie == null) {
                return false;
            }

            // disable encoder for incoming calls
            VideoSdk.setEncoderEnabled(!incoming);

            VideoSdk.flushEncoder();
            VideoSdk.enableCongestionControl();
            VideoSdk.enableModifiedCongestionControl();
            VideoSdk.setCongestionControlMode();

            List<CodecConfig> vms = toVideoIpList(msinfo.videoProxyInfos);
            StringBuilder sb = new StringBuilder();
            sb.append("VideoService mSrcId:").append(msinfo.srcId);
            sb.append(" mSid:").append(mySID);
            sb.append(" msinfo.mCookielen:").append(msinfo.cookie.length);
            Logger.verbose("lorlator-call", sb.toString());

            for (int i = 0; i < vms.size(); i++) {
                sb = new StringBuilder();
                CodecConfig ipinfo = vms.get(i);
                sb.append("VideoService i:").append(i);
                sb.append(" ipinfo:").append(ipinfo.toString());
                Logger.verbose("lorlator-call", sb.toString());
            }

            // Order is prepare, proxy list, start; handleRegetMSRes later replaces the list with
            // updateMsiList instead of sendMsiList.
            video.prepare(msinfo.srcId, mySID, msinfo.srcId, msinfo.pipUid, msinfo.timestamp, msinfo.cookie);
            video.sendMsiList(vms);
            video.start();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // stop VideoSdk
    private boolean stopVideo() {
        try {
            if (video != null) {
                // Frame counters are read before stop and release, and the preview callback is
                // cleared before stop.
                int encoded = video.getEncodedFrames();
                int drop = video.getDroppedFrames();
                videoTraffic = encoded + drop;

                video.setPreviewCallback(null);
                video.stop();
                video.release();
                video = null;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reloads the audio device and resumes the sending paused in startMedia; media must exist, so
     * this throws NullPointerException before initMedia or after reset.
     */
    public final void resumeMedia() {
        media.reloadDevice();
        media.resumeStreamSending();
    }

    /**
     * Opposite of resumeMedia: resets the engine, turns on the peer alive check and pauses
     * sending.
     */
    public final void pauseMedia() {
        media.resetEngine();
        media.enablePeerAliveCheck();
        media.pauseStreamSending();
    }

    public final void setAudioRecordEnabled(boolean enabled) {
        Log.e("mark", "## sdk.enableAudioRS:" + enabled);
        media.enableAudioRS(enabled);
    }

    public final void setVideoSending(boolean enabled) {
        // Static VideoSdk switch, so it acts whether or not this controller's video exists.
        VideoSdk.enableStreaming(enabled);
    }

    public final boolean isOutgoing() {
        return !incoming;
    }

    public final void setMediaEventListener(
            PcmDataListener listener) {
        media.setSpeakerChangeListener(listener);
    }

    /**
     * Each ServerPorts entry becomes one PortConfig with the same ip. Ports arrive as Short, so &
     * 0xffff maps them into 0..65535: a stored -15536 becomes 50000 and 443 stays 443. An empty
     * vector gives an empty list.
     */
    private static ArrayList<PortConfig> toMediaIpList(Vector<ServerPorts> list) {
        ArrayList<PortConfig> pmList = new ArrayList<PortConfig>();

        for (ServerPorts info : list) {
            PortConfig portBean = new PortConfig();
            List<Integer> tcpPorts = new ArrayList<Integer>();
            List<Integer> udpPorts = new ArrayList<Integer>();

            int sz_tcp = info.getTcpPorts().size();
            int sz_udp = info.getUdpPorts().size();

            for (int i=0; i<sz_tcp; i++)
                tcpPorts.add(((Short) info.getTcpPorts().get(i)) & 0xffff);

            for (int i=0; i<sz_udp; i++)
                udpPorts.add(((Short) info.getUdpPorts().get(i)) & 0xffff);

            portBean.setMode(info.getIp());
            portBean.setTcpPorts(tcpPorts);
            portBean.setUdpPorts(udpPorts);

            pmList.add(portBean);
        }

        return pmList;
    }

    /**
     * Does nothing until media reports ready. Speaker is checked first, so speaker on with a
     * headset plugged in still selects mode 3; a wired headset or Bluetooth A2DP gives 0, and the
     * earpiece 1.
     */
    private void updateAecMode() {
        if (media == null || !media.isReady()) {
            Logger.warn("lorlator-call", "mMedia = null");
            return;
        }

        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (am.isSpeakerphoneOn()) {
            media.setAecMRoutingMode(3);
            Logger.info("lorlator-call", "[call_control]set AECM mode=3 for speaker");
        } else if (am.isWiredHeadsetOn() || am.isBluetoothA2dpOn()) {
            media.setAecMRoutingMode(0);
            Logger.info("lorlator-call", "[call_control]set AECM mode=0 for headset");
        } else {
            media.setAecMRoutingMode(1);
            Logger.info("lorlator-call", "[call_control]set AECM mode=1 for earphone");
        }
    }

    /**
     * convert server port lists to CodecConfig
     */
    private static ArrayList<CodecConfig> toVideoIpList(Vector<ServerPorts> list) {
        // Same conversion as toMediaIpList, but TCP port values become CodecConfig sizes and UDP
        // port values become formats, each mapped into 0..65535.
        ArrayList<CodecConfig> ipList = new ArrayList<CodecConfig>();

        for (ServerPorts info : list) {
            CodecConfig ipinfo = new CodecConfig();
            List<Integer> sizes = new ArrayList<Integer>();
            List<Integer> formats = new ArrayList<Integer>();

            int sz_tcp = info.getTcpPorts().size();
            int sz_udp = info.getUdpPorts().size();

            for (int i=0; i<sz_tcp; i++)
                sizes.add(((Short) info.getTcpPorts().get(i)) & 0xffff);

            for (int i=0; i<sz_udp; i++)
                formats.add(((Short) info.getUdpPorts().get(i)) & 0xffff);

            ipinfo.setMode(info.getIp());
            ipinfo.setSizes(sizes);
            ipinfo.setFormats(formats);

            ipList.add(ipinfo);
        }

        return ipList;
    }

    // configure Audio parameters
    public final void configAudioParams() {
        // Needs a ready media engine and a peer type other than 5, the initial and reset value;
        // otherwise it only logs.
        if (media != null && peerNetworkType != 5) {
            if (!media.isReady()) {
                Logger.error("lorlator-call", "[configAudioParam]YYMedia not bind.");
                return;
            }

            String myNet = NetworkHelper.getNetworkTypeCode(context);
            if (myNet.equals("")) {
                Logger.error("lorlator-call", "[configAudioParam]my network type not available.");
                return;
            }

            // network levels
            int myLevel = NetworkHelper.networkLevelOfCode(myNet);
            // The engine gets both levels: the local one derived from the network code, the peer's
            // taken directly from peerNetworkType.
            int peerLevel = peerNetworkType;
            media.updatePeersNetworkType(myLevel, peerLevel);

            Logger.error("lorlator-call", "[configAudioParam]my net:" + myNet + ", peer net:" + peerNetworkType);

            // set encoder type
            if (myNet.equals(",2") || peerNetworkType == 2) {
                // codec decision
                Logger.info("lorlator-call", "[call-control]use SILK 8K for GPRS(local or peer)" );
                // Either side on the ",2" code or peer type 2 turns sound touch off: local ",3"
                // with peer 2 gives false, local ",3" with peer 3 gives true.
                media.setSoundTouchEffect(false);
            } else {
                media.setSoundTouchEffect(true);
            }

            // enable double voice for WIFI
            if (NetworkUtil.isWifiConnected(context)) {
                media.enableSendDoubleVoice(true);
            } else {
                media.enableSendDoubleVoice(false);
            }
        } else {
            Logger.error("lorlator-call", "[configAudioParam]YYMedia/PeerNetworkType not available.");
        }
    }

    public final void configVideoParams() {
        // Applies once per controller; a missing VideoSdk, peer type 5 or an empty local code
        // returns without setting the flag, so a later call can still apply the settings.
        if (videoConfigured) {
            Logger.debug("lorlator-call", "[configVideoParams]already configured.");
            return;
        }

        if (video == null || peerNetworkType == 5) {
            Logger.error("lorlator-call", "[configVideoParams]YYVideo/PeerNetworkType not available.");
            return;
        }

        String myNet = NetworkHelper.getNetworkTypeCode(context);
        if (myNet.equals("")) {
            Logger.error("lorlator-call", "[configVideoParams]my network type is not available.");
            return;
        }

        // This branch is reached by a 2G peer (type 2) or through the local ",2" code. It
        // starts at 1,000 with a 200,000 cap, while the other branches start
        // at 100,000 with a 500,000 cap.
        if (peerNetworkType == 2 || myNet.equals(",2")) {
            video.setBitrate(1000);
            video.setMaxBitrate(200000);
            VideoSdk.setCongestionControlMode();
            video.setEncoderQuality(1000);
            Logger.info("lorlator-call", "[video-config]1k, 1k~1000k, mode1 for 2G");
        } else if (peerNetworkType == 3 || myNet.equals(",3")) {
            video.setBitrate(100000);
            video.setMaxBitrate(500000);
            VideoSdk.setCongestionControlMode();
            video.setEncoderQuality(10000);
            Logger.info("lorlator-call", "[video-config]100k, 1k~1000k, mode2 for 3G");
        } else {
            video.setBitrate(100000);
            video.setMaxBitrate(500000);
            VideoSdk.setCongestionControlMode();
            video.setEncoderQuality(10000);
            Logger.info("lorlator-call", "[video-config]100k, 1k~2000k, mode2 for WIFI");
        }

        videoConfigured = true;
    }

    /**
     * Applies refreshed proxy lists from a new server response: audio only when media is ready and
     * the list is non-empty, video whenever VideoSdk exists and its list is non-empty. msinfo must
     * not be null.
     */
    public final void handleRegetMSRes(PYYMediaServerInfo msinfo) {
        Logger.verbose("lorlator-call", "CallController.handleRegetMSRes");
        if (media != null && media.isReady()) {
            if (msinfo.mediaProxyInfos != null &&
                    msinfo.mediaProxyInfos.size() > 0) {

                ArrayList<PortConfig> pmsList = toMediaIpList(msinfo.mediaProxyInfos);
                media.applyNetworkOp(301, pmsList);
            }
        }

        if (video != null) {
            if (msinfo.videoProxyInfos != null &&
                    msinfo.videoProxyInfos.size() > 0) {

                List<CodecConfig> vmsList = toVideoIpList(msinfo.videoProxyInfos);
                video.updateMsiList(vmsList);
            }
        }

    }

    /**
     * Ignored until media is ready. The speakerphone state is read back after setting it, so AEC
     * and the routing mode follow the route the system actually applied.
     */
    private void setSpeakerOn(boolean on) {
        if (media != null && media.isReady()) {
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            am.setSpeakerphoneOn(on);
            on = am.isSpeakerphoneOn();
            media.enableAEC(on);
            media.setAudioSpeaker();
            updateAecMode();
        }
    }

    @Override
    public final void setSpeakerOff() {
        setSpeakerOn(false);
    }

    @Override
    public final void setSpeakerOnRoute() {
        setSpeakerOn(true);
    }

    @Override
    public final void enableVoice() {
        // Both mute toggles do nothing before initMedia and after reset.
        if (media != null) {
            media.muteMe(false);
        }
    }

    @Override
    public final void disableVoice() {
        if (media != null) {
            media.muteMe(true);
        }
    }

    @Override
    public final void enableVideo() {
        if (media != null) {
            media.mutePlayer(true);
            media.pauseMedia();
        }
    }

    @Override
    public final void disableVideo() {
        if (media != null) {
            media.mutePlayer(false);
            media.resumeMedia();
        }
    }

    /**
     * Below API 9 camera enumeration is unavailable, so a back camera with id 0 is assumed. With
     * several cameras of one facing the highest index wins, e.g. front cameras 1 and 2 leave
     * frontCameraId at 2.
     */
    private void initCamera() {
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                int numberOfCameras = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        frontCameraId = i;
                    } else {
                        backCameraId = i;
                    }
                }
            } else {
                backCameraId = 0;
            }
            cameraInfoOk = true;
        } catch (Exception e) {
            Logger.errorWithThrowable("lorlator-call", "[MediaSdkMgr]failed to get camera info", e);
            cameraInfoOk = false;
        }

        // The front camera is preferred; with none found cameraId stays -1. Ids found before an
        // exception are still used.
        if (frontCameraId != -1) {
            cameraId = frontCameraId;
        } else if (backCameraId != -1) {
            cameraId = backCameraId;
        }
    }

    public final void setMediaParams(int mode, int frameCount) {
        // Overrides the 1200/400 VAD values set by startMedia; needs media.
        media.setVadConfig(mode, frameCount);
    }

    /**
     * Peer capability flags; any of the three setters marks peerFeaturesApplied true, even when
     * called with false, and onAlerting only logs them.
     */
    private boolean peerV3Supported = false;
    private boolean peerV4VideoSupported = false;
    private boolean peerFeaturesApplied = false;

    /**
     * Incoming calls pause media before it starts; accepting resumes it.
     */
    public final void connectMedia() {
        resumeMedia();
    }

    public final void connectVideo() {
        setVideoSending(true);
    }

    public final void enablePeerV2Features() {
        // Needs media; calling it also marks peer features as applied.
        media.enablePeerAliveCheck();
        peerFeaturesApplied = true;
    }

    public final void setPeerV3Supported(boolean supported) {
        peerV3Supported = supported;
        peerFeaturesApplied = true;
    }

    public final void setPeerV4VideoSupported(boolean supported) {
        peerV4VideoSupported = supported;
        peerFeaturesApplied = true;
    }

    public final boolean isPeerFeaturesApplied() {
        return peerFeaturesApplied;
    }

    public final void onAlerting() {
        Logger.info("lorlator-call", "[call-control]peer alerting, v3=" + peerV3Supported + ", v4video=" + peerV4VideoSupported);
    }

    static void startRecording(CallController controller) {
        // Static hooks take the controller explicitly; startRecording re-runs updateAecMode, which
        // only acts once media is ready.
        controller.updateAecMode();
    }

    static void onMediaConnected(CallController controller) {
        // Holds the connect time in milliseconds; handleMediaDisconnected clears it back to 0.
        controller.lastBindTime = System.currentTimeMillis();
    }

    static void handleMediaDisconnected(CallController controller) {
        controller.lastBindTime = 0;
    }

    static void onFirstVideoFrame(CallController controller) {
        // Marks video as started and records when the first frame arrived.
        controller.videoStarted = true;
        controller.lastVideoTime = System.currentTimeMillis();
    }
}

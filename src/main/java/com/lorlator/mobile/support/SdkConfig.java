/*
 * Holds process-wide audio and transport switches in one instance: init creates it, getInstance
 * throws IllegalStateException until then, and reset reapplies resetDefaults to it. Several
 * getters read a field under another name, for example getMaxPlayerCount returns frameCount and
 * isRsRecvEnabled returns nsEnabled, and several return a constant. MixPlayThread reads
 * isVoiceEnabled to choose stereo output.
 */
package com.lorlator.mobile.support;

/**
 * SDK 配置类，单例模式
 */
public final class SdkConfig {
    /**
     * Null until init; each init replaces it, so a caller holding an older reference keeps that
     * object's values.
     */
    private static SdkConfig instance = null;

    private boolean voiceEnabled;

    /**
     * Only resetDefaults assigns it, to false, so isAecEnabled and isAecEnabledWithoutAgc read
     * false.
     */
    private boolean aecEnabled;

    /**
     * Also returned by isRsRecvEnabled; resetDefaults leaves it unchanged.
     */
    private boolean nsEnabled;

    private boolean agcEnabled;

    /**
     * 1000 after construction, reset or resetDelayMs; no other method changes it.
     */
    private int delayMs;

    private int bitrate;

    /**
     * Returned by getPeerDeadThreshold; resetDefaults sets 10.
     */
    private int reservedValue;

    /**
     * Returned by both getFrameCount and getMaxPlayerCount; resetDefaults sets 5.
     */
    private int frameCount;

    private int retryCount;

    private boolean reportEnabled;

    private boolean pendingFlag;

    private boolean paused;

    private boolean dtxEnabled;

    private boolean bypass;

    private boolean loopback;

    private boolean statsEnabled;

    private boolean logged;

    private boolean enhanced;

    private int level;

    /**
     * 10 after resetDefaults; setLongLatency raises it to 20.
     */
    private int latencyMs;

    private boolean wideband;

    private boolean speakerOn;

    private boolean stereo;

    /**
     * Returned by isStereoOutput, not by isStereo.
     */
    private boolean audioModeEnabled;

    /**
     * Set true only by restoreAudio; nothing here clears it.
     */
    private boolean compactType4Enabled;

    private boolean rsEnabled;

    /**
     * Returned by isRsGenEnabled and isRedundancyEnabled.
     */
    private boolean rsRecvOpen;

    private boolean doubleVoice;

    /**
     * Set by releaseMedia and read by both isMixPlayEnabled and isExternalPlayback; nothing here
     * clears it.
     */
    private boolean mixPlayEnabled;

    /**
     * Written by applyRecvMode and clearCache; no getter here returns it.
     */
    private boolean recvModeApplied;

    /**
     * Set by enableRs, not by setRsEnabled; isPeerAliveCheckEnabled returns it.
     */
    private boolean peerAliveCheck;

    public final boolean isVoiceEnabled() {
        return this.voiceEnabled;
    }

    public final void setVoiceEnabled(boolean enable) {
        this.voiceEnabled = enable;
    }

    public final boolean isAecEnabled() {
        return this.aecEnabled;
    }

    public final boolean isAecEnabledWithoutAgc() {
        return this.aecEnabled && !this.agcEnabled;
    }

    public final boolean isNsEnabled() {
        return this.nsEnabled;
    }

    public final void setNsEnabled(boolean enable) {
        this.nsEnabled = enable;
    }

    public final boolean isAgcEnabled() {
        return this.agcEnabled;
    }

    public final void setAgcEnabled(boolean enable) {
        this.agcEnabled = enable;
    }

    public final int getDelayMs() {
        return this.delayMs;
    }

    public final void resetDelayMs() {
        this.delayMs = 1000;
    }

    public final int getBitrate() {
        return this.bitrate;
    }

    /**
     * Restores the resetDefaults value of 80; no method here sets any other bitrate.
     */
    public final void resetBitrate() {
        this.bitrate = 80;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final void resetRetryCount() {
        this.retryCount = 2;
    }

    public final boolean isLogged() {
        return this.logged;
    }

    /**
     * setLogged and setEnhanced only set true; resetDefaults clears enhanced, while logged is
     * cleared only by construction.
     */
    public final void setLogged() {
        this.logged = true;
    }

    public final void enableReport() {
        this.reportEnabled = true;
    }

    public final boolean isReportEnabled() {
        return this.reportEnabled;
    }

    public final boolean isPendingFlag() {
        return this.pendingFlag;
    }

    public final boolean isEnhanced() {
        return this.enhanced;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final void setBypass(boolean enable) {
        this.bypass = enable;
    }

    public final boolean isBypass() {
        return this.bypass;
    }

    public final void setLoopback(boolean enable) {
        this.loopback = enable;
    }

    public final boolean isLoopback() {
        return this.loopback;
    }

    public final void setDtxEnabled(boolean enable) {
        this.dtxEnabled = enable;
    }

    public final boolean isDtxEnabled() {
        return this.dtxEnabled;
    }

    public final void setEnhanced() {
        this.enhanced = true;
    }

    public final boolean isStatsEnabled() {
        return this.statsEnabled;
    }

    public final void setStatsEnabled(boolean enable) {
        this.statsEnabled = enable;
    }

    public final int getLatencyMs() {
        return this.latencyMs;
    }

    public final void setLongLatency() {
        this.latencyMs = 20;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final boolean isWideband() {
        return this.wideband;
    }

    /**
     * Returns speakerOn, the value setSpeakerOn stores.
     */
    public final boolean getRecordFlag() {
        return this.speakerOn;
    }

    public final void setSpeakerOn(boolean enable) {
        this.speakerOn = enable;
    }

    public final boolean isStereo() {
        return this.stereo;
    }

    public final void setStereo(boolean enable) {
        this.stereo = enable;
    }

    /**
     * Same value as isStereo; isStereoOutput reads a different flag.
     */
    public final boolean useStereoChannel() {
        return this.stereo;
    }

    public final boolean isStereoOutput() {
        return this.audioModeEnabled;
    }

    public final void setAudioModeEnabled(boolean enable) {
        this.audioModeEnabled = enable;
    }

    public final boolean isCompactType4Enabled() {
        return this.compactType4Enabled;
    }

    public final void restoreAudio() {
        this.compactType4Enabled = true;
    }

    public final boolean isRsEnabled() {
        return this.rsEnabled;
    }

    public final void setRsEnabled(boolean enable) {
        this.rsEnabled = enable;
    }

    public final void enableRs() {
        this.peerAliveCheck = true;
    }

    /**
     * Both this and isNetworkCodecEnabled report rsEnabled, like isRsEnabled.
     */
    public final boolean isRsRecvAllowed() {
        return this.rsEnabled;
    }

    public final boolean isRsRecvEnabled() {
        return this.nsEnabled;
    }

    public final void setRsRecvOpen(boolean open) {
        this.rsRecvOpen = open;
    }

    public final boolean isRsGenEnabled() {
        return this.rsRecvOpen;
    }

    public final boolean isDoubleSendEnabled() {
        return this.doubleVoice;
    }

    public final void setDoubleVoice(boolean enable) {
        this.doubleVoice = enable;
    }

    public final boolean isMixPlayEnabled() {
        return this.mixPlayEnabled;
    }

    public final void releaseMedia() {
        this.mixPlayEnabled = true;
    }

    public final void applyRecvMode() {
        this.recvModeApplied = true;
    }

    public final void clearCache() {
        this.recvModeApplied = false;
    }

    public final boolean isNetworkCodecEnabled() {
        return this.rsEnabled;
    }

    public final int getMaxPlayerCount() {
        return this.frameCount;
    }

    public final int getPeerDeadThreshold() {
        return this.reservedValue;
    }

    /**
     * Fixed at 2, as isFecEnabled, isResendExEnabled, isEmptyFrameDisabled, isGroupCall,
     * isNackDisabled, isPlaybackHeld, isPlaybackMuted and isSnifferDisabled are fixed at false
     * regardless of any field.
     */
    public final int getFramesPerPacket() {
        return 2;
    }

    public final boolean isFecEnabled() {
        return false;
    }

    public final boolean isResendExEnabled() {
        return false;
    }

    public final boolean isRedundancyEnabled() {
        return this.rsRecvOpen;
    }

    public final boolean isEmptyFrameDisabled() {
        return false;
    }

    public final boolean isExternalPlayback() {
        return this.mixPlayEnabled;
    }

    public final boolean isGroupCall() {
        return false;
    }

    public final boolean isNackDisabled() {
        return false;
    }

    public final boolean isPeerAliveCheckEnabled() {
        return this.peerAliveCheck;
    }

    public final boolean isPlaybackHeld() {
        return false;
    }

    public final boolean isPlaybackMuted() {
        return false;
    }

    public final boolean isSnifferDisabled() {
        return false;
    }

    /**
     * Resets only these fields; nsEnabled, stereo, speakerOn, bypass, loopback, dtxEnabled,
     * rsEnabled, rsRecvOpen, doubleVoice, mixPlayEnabled, compactType4Enabled, peerAliveCheck,
     * paused and logged keep their values across reset.
     */
    private void resetDefaults() {
        this.voiceEnabled = false;
        this.aecEnabled = false;
        this.agcEnabled = false;
        this.delayMs = 1000;
        this.bitrate = 80;
        this.reservedValue = 10;
        this.frameCount = 5;
        this.retryCount = 2;
        this.enhanced = false;
        this.reportEnabled = false;
        this.pendingFlag = false;
        this.statsEnabled = false;
        this.latencyMs = 10;
        this.level = 1;
        this.wideband = false;
    }

    /**
     * Fields not named here or in resetDefaults start at Java defaults, false or 0, for example
     * stereo and nsEnabled.
     */
    private SdkConfig() {
        this.pendingFlag = false;
        this.paused = false;
        this.dtxEnabled = false;
        this.bypass = false;
        this.loopback = false;
        this.statsEnabled = false;
        this.logged = false;
        this.enhanced = false;
        this.wideband =false;
        resetDefaults();
    }

    public static SdkConfig getInstance() {
        if (instance == null) {
            // Any call before init, including through MixPlayThread's isVoiceEnabled check, fails
            // here.
            throw new IllegalStateException("SdkConfig not initialized yet!");
        }

        return instance;
    }

    public static void init() {
        // Builds a fresh instance, dropping every value set on the previous one; resetDefaults
        // runs again after the constructor's own call, with the same result.
        instance = new SdkConfig();
        instance.resetDefaults();
    }

    public static void reset() {
        // Before init instance is null, so this throws NullPointerException rather than the
        // IllegalStateException of getInstance.
        instance.resetDefaults();
    }
}

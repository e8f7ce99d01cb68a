package com.lorlator.mobile.audio.cap;

/**
 * AEC values for the call reports, filled by AudioParams.getReportData: -1 (errCode 0) unless
 * AEC is the active mode.
 */
public final class AudioReportData {
    public int systemVol;
    public int decreaseRatio;
    public int speakerType;
    public int sysDelay;
    public int errCode;
}

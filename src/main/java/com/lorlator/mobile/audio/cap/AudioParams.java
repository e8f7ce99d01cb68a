/*
 * Keeps echo-cancellation, noise and gain tuning state for a native audio engine and moves it
 * between the engine and a persisted key-value store. init() creates the single instance and
 * chooses AEC or AECM for each speaker type from CPU checks. loadParams() reads the stored delay,
 * volume ratios and earpiece mic level, then pushes them with the native setAudioParams.
 * storeAudioParams() pulls values with the native getAudioParams and saves them with smoothing.
 * The speaker, volume and server setters update fields and set the dataChanged bitmask before each
 * native call, and all public instance methods synchronize on the instance.
 */
package com.lorlator.mobile.audio.cap;

import android.os.Build;

import com.lorlator.mobile.audio.SdkData;
import com.lorlator.mobile.audio.VolumeRatioStore;
import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.CPUFeatures;
import com.lorlator.mobile.util.Logger;

import java.util.HashSet;

public class AudioParams
{
  private static final String TAG = "yy-audio";
  private int errCode;
  private int nsMode;
  private int vadMode;
  private int nlpMode;
  private String str_stored_sys_delay;
  private int i_stored_sys_delay;
  /**
   * Bitmask of changed fields, using the same bit values as the *_POS constants: 1 AEC mode, 2
   * delay, 8 volume info, 16 speaker type, 32 system volume, 64 decrease ratio. Each public method
   * assigns it just before a native call.
   */
  private int dataChanged = 0;
  private int aecMode = -1;
  private int sysDelay = -1;
  private int sysDelayFromServer = -1;
  /**
   * Stays null until loadRatio sizes it to twice the configured level, so saveRatio skips it
   * before a load.
   */
  private int[] mVolumnInfoArray = null;
  private int mVolumnInfoArrayLen = 0;
  /**
   * Stored values from 127 to 255 are blended on save; anything else falls back to this default or
   * is overwritten.
   */
  private int agcMicLevelEarpiece = 127;
  /**
   * Server updates are accepted only from 16 to 192.
   */
  private int farVolumeGain = 64;
  private int speakerType = -1;
  private int systemVol = -1;
  private int decreaseRatio = -1;
  private VolumeRatioStore mVolumnInfo = new VolumeRatioStore();
  private static final HashSet MODELS_AECM_LOUDSPEAKER = new HashSet();
  /**
   * Rows are indexed by speaker type (0 earphone, 1 loudspeaker) and columns by the NS, VAD and
   * NLP constants. They are applied only when the chosen mode is AEC, e.g. loudspeaker gives ns 3,
   * vad 3, nlp 2.
   */
  private int[][] modeConfig = { { 2, 0, 1 }, { 3, 3, 2 } };
  /**
   * AEC type per speaker type (0 AECM, 1 AEC), set by calculateAecMode and overridable through
   * setAecModeConfig or the stored keys.
   */
  private int[] aecModeConfig = { 0, 0 };
  public static final int EARPHONE = 0;
  public static final int LOUDSPEAKER = 1;
  public static final int AECTYPE_WEBRTC_AECM = 0;
  public static final int AECTYPE_WEBRTC_AEC = 1;
  private static final int NS = 0;
  private static final int VAD = 1;
  private static final int NLP = 2;
  private static final int SPEAKER_TYPE_POS = 16;
  private static final int SYSTEM_VOL_POS = 32;
  private static final int VOLUMN_INFO_POS = 8;
  private static final int AEC_DELAY_INFO_POS = 2;
  private static final int AEC_MODE_POS = 1;
  private static final int DECREASE_RATIO_POS = 64;
  private static final int MAX_CPU_FREQ_LIMIT = 1000000;
  private static AudioParams instance = null;
  
  /**
   * Replaces any earlier instance and reads nothing persisted, so loadParams must follow before
   * stored values take effect.
   */
  public static void init()
  {
    instance = new AudioParams();
    instance.calculateAecMode();
    
    Logger.info("yy-audio", "[AudioParams]## init & load ##");
  }
  
  /**
   * Returns null if init has not run, after logging, so callers must check.
   */
  public static AudioParams inst()
  {
    if (instance == null) {
      Logger.error("yy-audio", "[AudioParams]inst():audio params is not inited!");
    }
    return instance;
  }
  
  /**
   * A missing or non-numeric value becomes -1, which lets setDelayFromServer fill sysDelay, since
   * it acts only when sysDelay is 0 or less.
   */
  private void loadDelay()
  {
    byte[] data = SdkData.getInstance().get("stored_sys_delay");
    if (data != null)
    {
      this.str_stored_sys_delay = new String(data);
      Logger.info("yy-audio", "[AEC]Get stored delay param:" + this.str_stored_sys_delay);
      try
      {
        this.i_stored_sys_delay = Integer.parseInt(this.str_stored_sys_delay);
      }
      catch (NumberFormatException e)
      {
        this.i_stored_sys_delay = -1;
      }
    }
    else
    {
      this.i_stored_sys_delay = -1;
    }
    this.sysDelay = this.i_stored_sys_delay;
  }
  
  /**
   * Keeps a running average of positive delays across sessions. The first three samples are always
   * averaged in. After that, a sample within 50 of the stored average is added, and any other
   * counts as abnormal. For example, sum 300, count 3, average 100, delay 130: diff -30, so sum
   * 430, count 4, stored 107. A delay of 200 instead adds one abnormal sample.
   */
  private void saveDelay()
  {
    int delaySum = 0;
    int delay = this.sysDelay;
    int errorCode = this.errCode;
    
    Logger.info("yy-audio", "[AEC]delay is " + delay);
    if (delay > 0)
    {
      byte[] data = SdkData.getInstance().get("stored_normal_sys_delay_sum");
      String sumText;
      if (data != null) {
        sumText = new String(data);
      } else {
        sumText = "0";
      }
      data = SdkData.getInstance().get("stored_normal_count");
      String countText;
      if (data != null) {
        countText = new String(data);
      } else {
        countText = "0";
      }
      data = SdkData.getInstance().get("stored_abnormal_count");
      String abnormalText;
      if (data != null) {
        abnormalText = new String(data);
      } else {
        abnormalText = "0";
      }
      Logger.info("yy-audio", "[AEC]previous stored data is: " + this.str_stored_sys_delay + "," + sumText + "," + countText + "," + abnormalText);
      
      int normalCount = 0;
      int abnormalCount = 0;
      int diff = 0;
      // If any stored counter is unparsable, all counters and the average restart from zero.
      try
      {
        delaySum = Integer.parseInt(sumText);
        normalCount = Integer.parseInt(countText);
        abnormalCount = Integer.parseInt(abnormalText);
      }
      catch (NumberFormatException e)
      {
        normalCount = 0;
        delaySum = 0;
        abnormalCount = 0;
        this.i_stored_sys_delay = 0;
      }
      if (normalCount <= 0)
      {
        delaySum = 0;
        normalCount = 0;
        abnormalCount = 0;
        this.i_stored_sys_delay = 0;
      }
      // Abnormal samples are reset only while fewer than three normal samples exist; after that
      // they accumulate until they outnumber normal ones.
      if (normalCount < 3)
      {
        delaySum += delay;
        normalCount++;
        abnormalCount = 0;
        this.i_stored_sys_delay = (delaySum / normalCount);
      }
      else
      {
        // The comparison is against the average read by loadDelay, not against sysDelay.
        diff = this.i_stored_sys_delay - delay;
        if ((diff >= -50) && (diff <= 50))
        {
          delaySum += delay;
          normalCount++;
          this.i_stored_sys_delay = (delaySum / normalCount);
        }
        else
        {
          abnormalCount++;
          // too many outliers: drop the stored history
          if (abnormalCount > normalCount)
          {
            delaySum = 0;
            normalCount = 0;
            abnormalCount = 0;
            this.i_stored_sys_delay = 0;
          }
        }
      }
      SdkData.getInstance().put("stored_sys_delay", Integer.toString(this.i_stored_sys_delay).getBytes());
      SdkData.getInstance().put("stored_normal_sys_delay_sum", Integer.toString(delaySum).getBytes());
      SdkData.getInstance().put("stored_normal_count", Integer.toString(normalCount).getBytes());
      SdkData.getInstance().put("stored_abnormal_count", Integer.toString(abnormalCount).getBytes());
      
      Logger.info("yy-audio", "[AEC]after update, stored data is: " + this.i_stored_sys_delay + "," + delaySum + "," + normalCount + "," + abnormalCount);
    }
    // The error code is stored even when the delay is not positive.
    SdkData.getInstance().put("stored_aec_error_code", Integer.toString(errorCode).getBytes());
  }
  
  private void loadRatio()
  {
    this.mVolumnInfoArrayLen = (SdkConfig.getInstance().getLevel() * 2);
    this.mVolumnInfoArray = new int[this.mVolumnInfoArrayLen];
    this.mVolumnInfo.load(this.mVolumnInfoArray);
    
    byte[] data = SdkData.getInstance().get("stored_agc_mic_level_earpiece");
    if (data != null)
    {
      String text = new String(data);
      Logger.info("yy-audio", "[AGC]Get stored earpiece mic level param:" + text);
      try
      {
        this.agcMicLevelEarpiece = Integer.parseInt(text);
      }
      catch (NumberFormatException e)
      {
        this.agcMicLevelEarpiece = 127;
      }
    }
    else
    {
      this.agcMicLevelEarpiece = 127;
    }
  }
  
  /**
   * If the previous stored level lies from 127 to 255, it is weighted 9 to 1 against the current
   * one. For example, previous 200 and current 150 give (150 + 1800) / 10 = 195. A missing key
   * reads as "0", which is out of range, so the current level is stored unchanged.
   */
  private void saveRatio()
  {
    if (this.mVolumnInfoArray != null) {
      this.mVolumnInfo.save(this.mVolumnInfoArray);
    }
    byte[] data = SdkData.getInstance().get("stored_agc_mic_level_earpiece");
    String text;
    if (data != null) {
      text = new String(data);
    } else {
      text = "0";
    }
    Logger.info("yy-audio", "[AGC]previous stored earpiece agc mic level is: " + text);
    int level = 0;
    try
    {
      level = Integer.parseInt(text);
    }
    catch (NumberFormatException e) {}
    if ((level >= 127) && (level <= 255)) {
      level = (this.agcMicLevelEarpiece + level * 9) / 10;
    } else {
      level = this.agcMicLevelEarpiece;
    }
    SdkData.getInstance().put("stored_agc_mic_level_earpiece", Integer.toString(level).getBytes());
    
    Logger.info("yy-audio", "[AGC]now stored earpiece agc mic level is: " + level);
  }
  
  /**
   * Integer.parseInt here has no fallback, so a non-numeric stored mode throws. If a speaker type
   * is already active, it reapplies it so the loaded mode takes effect.
   */
  private void loadAecMode()
  {
    byte[] data = SdkData.getInstance().get("aecModeEarphone");
    if (data != null) {
      this.aecModeConfig[0] = Integer.parseInt(new String(data));
    }
    data = SdkData.getInstance().get("aecModeLoudspeaker");
    if (data != null) {
      this.aecModeConfig[1] = Integer.parseInt(new String(data));
    }
    if (this.speakerType != -1) {
      changeSpeakerType(this.speakerType);
    }
  }
  
  private void saveAecMode()
  {
    SdkData.getInstance().put("aecModeEarphone", Integer.toString(this.aecModeConfig[0]).getBytes());
    SdkData.getInstance().put("aecModeLoudspeaker", Integer.toString(this.aecModeConfig[1]).getBytes());
  }
  
  private void calculateAecMode()
  {
    // weak single-core devices fall back to AECM
    if (((!NetworkUtils.isSingleCore()) || (NetworkUtils.getMaxCpuFreq() >= 1000000)) && (CPUFeatures.supportsAec()))
    {
      // AEC for both speaker types when the device has more than one core or a max frequency of at
      // least 1000000, and the CPU supports AEC.
      this.aecModeConfig[0] = 1;
      this.aecModeConfig[1] = 1;
    }
    else
    {
      this.aecModeConfig[0] = 0;
      this.aecModeConfig[1] = 0;
    }
    // Models listed in the static set are forced to AECM on the loudspeaker only.
    if (MODELS_AECM_LOUDSPEAKER.contains(Build.MODEL)) {
      this.aecModeConfig[1] = 0;
    }
  }
  
  /**
   * The server value is always recorded but used only when there is no positive local delay,
   * pushing with just the delay bit set.
   */
  public synchronized void setDelayFromServer(int delay)
  {
    this.sysDelayFromServer = delay;
    Logger.info("yy-audio", "[AEC]Get delay parameter from server:" + this.sysDelayFromServer);
    if (this.sysDelay <= 0)
    {
      this.sysDelay = this.sysDelayFromServer;
      this.dataChanged = 2;
      setAudioParams();
      Logger.info("yy-audio", "[AEC]Use delay value from server since no local stored info:" + this.sysDelay);
    }
  }
  
  /**
   * Values outside 16 to 192 are only logged and ignored.
   */
  public synchronized void setFarVolumeGainFromServer(int gain)
  {
    Logger.info("yy-audio", "[AGC]Get farVolumeGain parameter from server:" + gain);
    if ((gain >= 16) && (gain <= 192))
    {
      this.farVolumeGain = gain;
      this.dataChanged = 8;
      setAudioParams();
      Logger.info("yy-audio", "[AGC]Use farVolumeGain value from server:" + this.farVolumeGain);
    }
  }
  
  public synchronized void loadParams()
  {
    // This only logs; loading continues anyway.
    if (SdkData.getInstance() == null) {
      Logger.error("yy-audio", "LorlaTorData not initialized.");
    }
    this.dataChanged = 8;
    
    loadRatio();
    
    // OR keeps the volume bit, so setAudioParams sees 8 | 2 = 10.
    this.dataChanged |= 0x2;
    loadDelay();
    
    Logger.info("yy-audio", "[AEC]Set preset system delay value:" + this.sysDelay + "dataChanged:" + this.dataChanged);
    setAudioParams();
  }
  
  /**
   * The native getAudioParams runs first with dataChanged 8, then delay, ratio and AEC mode are
   * saved from the Java fields.
   */
  public synchronized void storeAudioParams()
  {
    this.dataChanged = 8;
    
    getAudioParams();
    
    saveDelay();
    saveRatio();
    saveAecMode();
  }
  
  /**
   * Pushes only on a real change; the first call always pushes because systemVol starts at -1.
   */
  public synchronized void changeSystemVol(int volume)
  {
    this.dataChanged = 0;
    if (this.systemVol != volume)
    {
      this.systemVol = volume;
      this.dataChanged |= 0x20;
      setAudioParams();
    }
  }
  
  /**
   * type must be 0 or 1 because it indexes aecModeConfig and modeConfig. For example, a first call
   * with type 1 and config {1,1} sets mode 1 (bit 1) with ns 3, vad 3, nlp 2, then speaker type 1
   * (bit 16), so dataChanged is 17 and the values are pushed. Returns the resulting AEC mode.
   */
  public synchronized int changeSpeakerType(int type)
  {
    this.dataChanged = 0;
    int mode = this.aecModeConfig[type];
    if (mode != this.aecMode)
    {
      this.aecMode = mode;
      this.dataChanged |= 0x1;
      if (this.aecMode == 1)
      {
        this.nsMode = this.modeConfig[type][0];
        this.vadMode = this.modeConfig[type][1];
        this.nlpMode = this.modeConfig[type][2];
      }
    }
    if (type != this.speakerType)
    {
      this.speakerType = type;
      this.dataChanged |= 0x10;
    }
    Logger.info("yy-audio", "speaker type change: aecMode=" + this.aecMode + ",speakerType=" + this.speakerType);
    if (this.dataChanged > 0) {
      setAudioParams();
    }
    return this.aecMode;
  }
  
  /**
   * The report keeps -1 values and error 0 unless AEC mode 1 is active; only then does it query
   * the native side with the decrease-ratio bit.
   */
  public synchronized void getReportData(AudioReportData report)
  {
    report.systemVol = -1;
    report.decreaseRatio = -1;
    report.speakerType = -1;
    report.sysDelay = -1;
    report.errCode = 0;
    if (this.aecMode == 1)
    {
      this.dataChanged = 64;
      getAudioParams();
      
      report.decreaseRatio = this.decreaseRatio;
      
      report.systemVol = this.systemVol;
      report.speakerType = this.speakerType;
      
      report.sysDelay = this.sysDelay;
      report.errCode = this.errCode;
    }
    Logger.debug("yy-audio", "getReportData ratio=" + report.decreaseRatio + ",sysvol=" + report.systemVol + ",speakerType=" + report.speakerType + ",sysDelay=" + report.sysDelay + ",errorCode=" + report.errCode);
  }
  
  public synchronized void setAecModeConfig(int type, int mode)
  {
    // An invalid mode falls back to AEC for type 0 and AECM for any other type.
    if ((mode != 1) && (mode != 0))
    {
      Logger.info("yy-audio", "invalid aecMode value, now set to default: earphone = AEC, loudspeaker = AECM");
      if (type == 0) {
        mode = 1;
      } else {
        mode = 0;
      }
    }
    Logger.info("yy-audio", "setAecModeConfig speakerType=" + type + ",aecMode=" + mode);
    this.aecModeConfig[type] = mode;
    // Reapplies at once only when the configured type is the current speaker type; otherwise the
    // mode waits for the next changeSpeakerType.
    if (type == this.speakerType) {
      changeSpeakerType(this.speakerType);
    }
  }
  
  private native void getAudioParams();
  
  private native void setAudioParams();
  
  /**
   * Fills the device set before any instance exists, so calculateAecMode in init can consult it.
   */
  static
  {
    MODELS_AECM_LOUDSPEAKER.add("Nexus 4");
  }
}

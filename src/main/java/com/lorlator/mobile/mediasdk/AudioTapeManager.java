/*
 * Manages microphone capture: it keeps a fixed set of encoders, picks the current one under lock,
 * and on startRecording builds an AudioRecorder whose output goes to either the plain or the
 * encoded sink, depending on splitEnabled. Group-call mode adds a VoiceActivityDetector whose
 * listener, RecorderMuteHandler, flips muted and silence encoding on the current encoder. Callers
 * set the frame, encoded and error callbacks through setters, and errorCallback fires when the
 * recorder cannot be started. Calling setEncoder before startRecording decides which sink a new
 * recorder gets, while calling it during recording swaps the listener on the live recorder.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.audio.TickListener;
import com.lorlator.mobile.audio.cap.AudioProcessConfig;
import com.lorlator.mobile.util.Logger;

public final class AudioTapeManager
{
  /**
   * Fixed byte patterns filled in by the static block; the 8-byte array repeats the 2-byte pattern
   * four times.
   */
  static final byte[] silenceFrame = new byte[2];
  static final byte[] silenceDoubleFrame = new byte[8];
  public static volatile boolean enabled = false;
  private AudioRecordListener activeSink;
  VoiceActivityDetector groupCallTimer;
  /**
   * Seven encoders are built once per manager and all are released together in release; setEncoder
   * only picks among the three silk ones, and the constructor starts with pcmEncoder8k.
   */
  private final Encoder pcmEncoder16k = new Encoder(0, 8, false, 16000);
  private final Encoder pcmEncoder8k = new Encoder(0, 2, false, 8000);
  private final Encoder speexEncoder16k = new Encoder(4, 4, false, 16000);
  private final Encoder silkHqEncoder = new Encoder(4, 8, true, 16000);
  private final Encoder silkEncoder = new Encoder(4, 4, true, 16000);
  private final Encoder silkLowEncoder = new Encoder(4, 1, true, 16000);
  private final Encoder pcmEncoder8kSplit = new Encoder(8, 1, true, 8000);
  /**
   * The two sinks activeSink switches between: plainSink when split mode is off, encodedSink when
   * it is on.
   */
  private final AudioRecordListener plainSink = new PlainRecordSink(this, (byte)0);
  private final AudioRecordListener encodedSink = new RedundantRecordSink(this, (byte)0);
  private AudioRecorder recorder = null;
  RecordFrameListener recordCallback = null;
  EncodedFrameListener encodedCallback = null;
  TickListener errorCallback = null;
  boolean muted = false;
  boolean isGroupCall = false;
  /**
   * Installed on each new group-call detector, so voice-activity changes reach muted and the
   * encoder.
   */
  private VoiceActivityListener muteListener = new RecorderMuteHandler(this);
  private int micType = 1;
  /**
   * The first value nextSequence hands out; later values step by 2.
   */
  private int sequence = 20000;
  volatile boolean paused;
  volatile boolean splitEnabled;
  volatile int frameDuration;
  volatile Encoder currentEncoder;
  /**
   * Guards currentEncoder, splitEnabled and frameDuration so that setEncoder, release and
   * startRecording see a consistent set.
   */
  Object lock;

  static
  {
    silenceFrame[0] = 0;
    silenceFrame[1] = -4;
    silenceDoubleFrame[0] = 0;
    silenceDoubleFrame[1] = -4;
    silenceDoubleFrame[2] = 0;
    silenceDoubleFrame[3] = -4;
    silenceDoubleFrame[4] = 0;
    silenceDoubleFrame[5] = -4;
    silenceDoubleFrame[6] = 0;
    silenceDoubleFrame[7] = -4;
  }

  static void updateGroupCall(AudioTapeManager manager, boolean isGroupCall)
  {
    manager.setGroupCall(isGroupCall);
  }

  /**
   * currentEncoder must be assigned before setGroupCall runs, because setGroupCall calls
   * enableEncodeSilence on it.
   */
  public AudioTapeManager()
  {
    Logger.info("yy-media", "[audio]AudioTapeManager created in thread " + Thread.currentThread().getId());
    this.paused = false;
    this.splitEnabled = false;
    this.frameDuration = 20;
    this.currentEncoder = this.pcmEncoder8k;
    this.lock = new Object();
    setGroupCall(false);
  }

  public final void setErrorCallback(TickListener errorCallback)
  {
    this.errorCallback = errorCallback;
  }

  public final void setRecordCallback(RecordFrameListener recordCallback)
  {
    this.recordCallback = recordCallback;
  }

  public final void setEncodedCallback(EncodedFrameListener encodedCallback)
  {
    this.encodedCallback = encodedCallback;
  }

  /**
   * Each call resets muted and re-enables silence encoding on the current encoder, so
   * currentEncoder must not be null (it is null after release). In group mode a fresh detector
   * with thresholds (1000, 0) replaces any earlier one; otherwise the detector is dropped.
   */
  private void setGroupCall(boolean isGroupCall)
  {
    Logger.debug("yy-media", "setIsGroupCall isGroupCall=" + isGroupCall + ",mIsGroupCall=" + this.isGroupCall);
    this.isGroupCall = isGroupCall;
    this.muted = false;
    this.currentEncoder.enableEncodeSilence(true);
    if (this.isGroupCall)
    {
      this.groupCallTimer = new VoiceActivityDetector(0);
      this.groupCallTimer.setThresholds(1000, 0);
      this.groupCallTimer.setListener(this.muteListener);
    }
    else
    {
      this.groupCallTimer = null;
    }
  }

  public final void release()
  {
    Logger.info("yy-media", "[audio]AudioTapeManager release");
    synchronized (this.lock)
    {
      // Nulling the encoder under the lock first means code that reads it under the lock sees null
      // before the encoders are torn down.
      this.currentEncoder = null;
    }
    this.pcmEncoder8k.release();
    this.pcmEncoder16k.release();
    this.speexEncoder16k.release();
    this.silkEncoder.release();
    this.silkLowEncoder.release();
    this.pcmEncoder8kSplit.release();
    this.silkHqEncoder.release();
  }

  /**
   * Picks the encoder from qualityValue alone: 0 gives silkLowEncoder, 2 gives silkHqEncoder, and
   * 1 or any other value gives silkEncoder. Every call also forces 20 ms frames and split mode.
   */
  public final void setEncoder(int codec, boolean split, boolean isHighQuality, int qualityValue)
  {
    Logger.info("yy-media", "AudioTapeMgr->setEncoder=2, split=true,isHighQuality=" + isHighQuality + ",qualityValue=" + qualityValue);
    synchronized (this.lock)
    {
      switch (qualityValue)
      {
      case 0:
        this.currentEncoder = this.silkLowEncoder;
        break;
      case 1:
        this.currentEncoder = this.silkEncoder;
        break;
      case 2:
        this.currentEncoder = this.silkHqEncoder;
        break;
      default:
        this.currentEncoder = this.silkEncoder;
        break;
      }
      this.frameDuration = 20;
      this.splitEnabled = true;
      // The first switch to encodedSink resets it through onRecordStop before a running recorder
      // starts feeding it. With no recorder, startRecording picks encodedSink later because
      // splitEnabled is now true.
      if (this.activeSink != this.encodedSink)
      {
        this.activeSink = this.encodedSink;
        this.activeSink.onRecordStop();
        if (this.recorder != null)
        {
          this.recorder.setListener(this.activeSink);
          Logger.warn("yy-media", "AudioTapeMgr->switch to silkEx");
        }
      }
    }
  }

  public final void setMicType(int micType)
  {
    Logger.info("yy-media", "Set MIC type " + micType);
    this.micType = micType;
  }

  /**
   * Reads split and duration under the lock, then builds the recorder outside it. Does nothing if
   * a recorder already exists.
   */
  public final void startRecording()
  {
    boolean split;
    int duration;
    synchronized (this.lock)
    {
      split = this.splitEnabled;
      duration = this.frameDuration;
    }
    if (this.recorder == null)
    {
      try
      {
        this.recorder = new AudioRecorder(this.micType, duration);
        if (split)
          this.activeSink = this.encodedSink;
        else
          this.activeSink = this.plainSink;
        this.recorder.setListener(this.activeSink);
        this.recorder.start();
      }
      catch (Exception e)
      {
        Logger.debug("yy-media", "##Initialize Recorder Device Failed!", e);
        if (this.errorCallback != null)
          this.errorCallback.onTick();
      }
    }
  }

  /**
   * Clearing recorder lets the next startRecording build a fresh one, and repeated calls are
   * harmless.
   */
  public final void stopRecording()
  {
    if (this.recorder != null)
    {
      this.recorder.stop();
      this.recorder = null;
    }
  }

  /**
   * Only sets the flag; the recorder itself keeps running.
   */
  public final void pause()
  {
    this.paused = true;
  }

  public final void resume()
  {
    this.paused = false;
  }

  /**
   * Static and process-wide: it toggles AGC in AudioProcessConfig for every manager, not just this
   * one.
   */
  public static void setAgcEnabled(boolean enable, int level)
  {
    Logger.info("yy-media", "AudioTapeMgr->setAGC=" + enable + "," + level);
    AudioProcessConfig.enableAGC(enable);
  }

  // returns the current sequence and advances it by 2, wrapping back to 20000 on overflow
  public final int nextSequence()
  {
    int current = this.sequence;
    this.sequence += 2;
    // For example, from 2147483646 the call returns that value, the addition overflows to
    // -2147483648, and the sequence resets to 20000.
    if (this.sequence < 0)
      this.sequence = 20000;
    return current;
  }
}

/*
 * Owns the player's PlayerAudioTrack and estimates how much written audio is still unplayed.
 * configure sets frame bytes and frames per packet on the player for the codec and sizes the track
 * buffer. In playing mode it also creates, primes and starts the track; otherwise it only sets
 * minLeftBytesInBuffer. writeData then writes PCM and returns the pending delay, and releaseTrack
 * tears the track down. configure does nothing while track is set.
 */
package com.lorlator.mobile.mediasdk;

import android.media.AudioTrack;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;

final class TrackController
{
  PlayerAudioTrack track;
  final AudioPlayer player;
  private int bufferSize;
  /**
   * Written samples not yet played as of the last writeData, measured against lastPlaybackHead.
   */
  int writtenSamples;
  private int pendingOffset;
  int lastPlaybackHead;

  TrackController(AudioPlayer player)
  {
    this.player = player;
    this.bufferSize = 0;
    this.writtenSamples = 0;
    this.pendingOffset = 0;
    this.lastPlaybackHead = 0;
  }

  TrackController(AudioPlayer player, byte unused)
  {
    this(player);
  }

  // writes PCM data and returns the delay of the still unplayed samples in ms, or -1 on a short write
  static int writeData(TrackController controller, byte[] data, int length)
  {
    int written = controller.track.write(data, 0, length);
    int delay;
    if (written != length)
    {
      Logger.error("yy-player", "[audio-player] written error! written=" + written + ", len=" + length);
      delay = -1;
    }
    else
    {
      // Converts bytes to 16-bit samples: 640 bytes adds 320.
      controller.writtenSamples = (written >> 1) + controller.writtenSamples;
      int playbackHeadPosition = controller.track.getPlaybackHeadPosition();
      // A playback head that moved backward, for example after a flush, restarts the baseline at
      // 0.
      if (playbackHeadPosition < controller.lastPlaybackHead)
        controller.lastPlaybackHead = 0;
      // Example: 960 pending samples with the head moving from 1000 to 1320 leaves 640, so the
      // delay is 640 * 1000 / 16000 = 40 ms. If more samples played than were counted, the count
      // is clamped to 0.
      if (playbackHeadPosition - controller.lastPlaybackHead > controller.writtenSamples)
        controller.writtenSamples = 0;
      else
        controller.writtenSamples -= playbackHeadPosition - controller.lastPlaybackHead;
      controller.lastPlaybackHead = playbackHeadPosition;
      delay = controller.writtenSamples * 1000 / controller.track.getSampleRate();
    }
    return delay;
  }

  static void releaseTrack(TrackController controller)
  {
    // Flush, then stop, then release; any exception, including one from a null track, is printed
    // and swallowed.
    try
    {
      controller.track.flush();
      controller.track.stop();
      controller.track.release();
      Logger.debug("yy-stat", "[AudioPlayer]:player release");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void configure(int codec, int framePerPackage)
  {
    if (this.track != null)
      return;
    this.writtenSamples = 0;
    this.pendingOffset = 0;
    this.lastPlaybackHead = 0;
    // Codecs 0, 2, 97 and 23 all use 640-byte frames and 4 frames per packet unless voiceSplited,
    // in which case the caller's count is used. An unknown codec throws after logging, leaving the
    // track unset.
    switch (codec)
    {
    case 0:
      this.player.frameBytes = 640;
      this.player.framePerPackage = 4;
      if (this.player.voiceSplited)
      {
        this.player.framePerPackage = framePerPackage;
        Logger.debug("yy-player", "[audio]AudioPlayer-[SpeexMode8 Ex]frameNum=" + framePerPackage);
        break;
      }
      this.player.framePerPackage = 4;
      break;
    case 2:
    case 97:
      this.player.frameBytes = 640;
      if (this.player.voiceSplited)
      {
        this.player.framePerPackage = framePerPackage;
        Logger.debug("yy-player", "[audio]AudioPlayer-[SilkEx]frameNum=" + framePerPackage);
      }
      else
      {
        this.player.framePerPackage = 4;
      }
      // Skips the division when a split caller passes 0. With 4 frames per packet, mRsStatPeriod
      // becomes 3000 / 80 = 37.
      if (this.player.framePerPackage != 0)
        this.player.mRsStatPeriod = 3000 / (this.player.framePerPackage * 20);
      break;
    case 23:
      this.player.frameBytes = 640;
      if (this.player.voiceSplited)
      {
        this.player.framePerPackage = framePerPackage;
        Logger.debug("yy-player", "[audio]AudioPlayer-[SpeexMode2 Ex]frameNum=" + framePerPackage);
        break;
      }
      this.player.framePerPackage = 4;
      break;
    default:
      Logger.error("yy-player", "[audio]Unknow codec: " + codec);
      throw new RuntimeException();
    }
    int channelConfig;
    int channels;
    if (SdkConfig.getInstance().useStereoChannel())
    {
      Logger.info("yy-player", "[audio]### use stereo channel for audio track.");
      // AudioFormat's stereo and mono output channel masks.
      channelConfig = 12;
      channels = 2;
    }
    else
    {
      channelConfig = 4;
      channels = 1;
    }
    // 20 ms and 120 ms of 16 kHz 16-bit PCM
    int frameBufferBytes = 640000 * channels / 1000;
    int maxBufferBytes = 3840000 * channels / 1000;
    int minBufferSize = AudioTrack.getMinBufferSize(16000, channelConfig, 2);
    // Stored per channel, so stereo halves the reported minimum.
    AudioPlayer.playMinBufferSize = minBufferSize / channels;
    if (minBufferSize <= maxBufferBytes)
    {
      this.bufferSize = maxBufferBytes;
    }
    else
    {
      Logger.error("yy-player", "[audio]audio track minSize >= 120ms, actualSize=" + minBufferSize);
      // round up to a whole number of 20 ms frames
      this.bufferSize = (minBufferSize / frameBufferBytes + (minBufferSize % frameBufferBytes == 0 ? 0 : 1)) * frameBufferBytes;
    }
    if (this.player.playing)
    {
      try
      {
        // A failed construction is only logged; track stays null, so the priming and play steps
        // are skipped.
        this.track = new PlayerAudioTrack(this.player, channelConfig, this.bufferSize);
      }
      catch (Exception e)
      {
        Logger.error("yy-player", "[audio][YYPlayer]ctor failed,too large buffer:" + this.bufferSize + ":" + e);
      }
      if (this.track != null)
      {
        this.track.writeInitialSilence();
        this.track.play();
      }
    }
    else
    {
      // Same floor that writeInitialSilence sets, for example 960 bytes in mono.
      this.player.minLeftBytesInBuffer = channels * (this.player.frameBytes * 3) / 2;
    }
  }
}

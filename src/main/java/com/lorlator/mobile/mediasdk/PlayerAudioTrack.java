/*
 * AudioTrack subclass for the player that streams 16 kHz 16-bit PCM on the voice-call stream, with
 * the channel mask and buffer size chosen by the caller. write adds the number of frames to
 * player.audioDataWritePos, and writeInitialSilence fills the track buffer with zeros.
 */
package com.lorlator.mobile.mediasdk;

import android.media.AudioTrack;
import com.lorlator.mobile.util.Logger;

final class PlayerAudioTrack extends AudioTrack
{
  final AudioPlayer player;
  private int channelCount;

  public PlayerAudioTrack(AudioPlayer player, int channelConfig, int bufferSize)
  {
    super(0, 16000, channelConfig, 2, bufferSize, 1);
    this.player = player;
    Logger.debug("yy-player", "[YYPlayer]ctor. buffer size=" + bufferSize);
    this.channelCount = getChannelCount();
  }

  @Override
  public final void play()
  {
    super.play();
  }

  @Override
  public final int write(byte[] data, int offset, int length)
  {
    // Converts bytes to frames before writing: 640 bytes is 320 frames in mono and 160 in stereo.
    // The count uses the requested length, not the bytes actually written.
    this.player.audioDataWritePos += length / (this.channelCount * 2);
    return super.write(data, offset, length);
  }

  public final void writeInitialSilence()
  {
    byte[] silence = new byte[getNativeFrameCount() * this.channelCount * 2];
    Logger.debug("yy-player", "[audio-player]initial empty data=" + silence.length);
    // Sets the player's buffer floor to 1.5 frames of audio, for example 640 * 3 * 1 / 2 = 960
    // bytes in mono.
    this.player.minLeftBytesInBuffer = this.player.frameBytes * 3 * this.channelCount / 2;
    write(silence, 0, silence.length);
  }
}

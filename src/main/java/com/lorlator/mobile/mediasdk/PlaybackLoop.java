/*
 * Drives an AudioPlayer's decode loop: it fetches an entry from the player's JitterBuffer, decodes
 * a real packet frame by frame (states 1 and 5) or recovers a packet's worth of frames for gaps
 * (states 0, 2, 3, and any state while playback is muted or held), and feeds the VAD detector and
 * FrameTracker along the way. decodeState carries progress between passes: GET_NEXT fetches, while
 * DECODE and RECOVER continue the current packet. When player.playing is true, run loops until
 * running is cleared and then releases the AECM handle. Otherwise each call handles one step and
 * returns, except that state-5 entries keep it looping.
 */
package com.lorlator.mobile.mediasdk;

import android.os.SystemClock;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.FrameTracker;

final class PlaybackLoop
  implements Runnable
{
  final AudioPlayer player;

  PlaybackLoop(AudioPlayer player)
  {
    this.player = player;
  }

  PlaybackLoop(AudioPlayer player, byte unused)
  {
    this(player);
  }

  // starts recovering a whole packet's worth of frames in place of real data
  private void writeEmptyData()
  {
    // Only valid from GET_NEXT; any other state is logged and forced back to GET_NEXT without
    // producing a frame.
    if (this.player.decodeState != DecodeState.GET_NEXT)
    {
      Logger.error("yy-audio-play", "illegal state in writeEmptyData. decodeState=" + this.player.decodeState);
      this.player.decodeState = DecodeState.GET_NEXT;
    }
    else
    {
      // With framePerPackage 4, four recovered frames stand in for the packet: the first is
      // produced here, and later passes call recoverNextFrame again while decodeState stays
      // RECOVER.
      this.player.remainRecoverCount = this.player.framePerPackage;
      this.player.decodeState = DecodeState.RECOVER;
      this.player.recoverNextFrame();
    }
  }

  @Override
  public final void run()
  {
    while (this.player.running)
    {
      // GET_NEXT: fetch the next jitter-buffer entry; its state code chooses the handling below.
      if (this.player.decodeState != DecodeState.RECOVER && this.player.decodeState != DecodeState.DECODE)
      {
        JitterBuffer jitterBuffer = this.player.jb;
        int leftBytesInBuffer = this.player.leftBytesInBuffer;
        StateHolder frame = jitterBuffer.get();
        this.player.datatype = frame.state;
        // Samples the queue depth on every 25th fetch, so fetches 25, 50, 75 and so on each add
        // one value to mAvgJbSize.
        if (++this.player.mPutJitterCount % 25 == 0)
          this.player.mAvgJbSize.add(this.player.jb.getQueuedCount());
        if (!SdkConfig.getInstance().isPlaybackMuted() && !SdkConfig.getInstance().isPlaybackHeld())
        {
          // States 1 and 5 carry a real packet; states 3 and 2 below are handled the same way, by
          // recovery.
          if (frame.state != 1 && frame.state != 5)
          {
            if (frame.state == 3)
            {
              writeEmptyData();
              this.player.mVadDetector.updateState(true, this.player.framePerPackage);
            }
            else if (frame.state == 2)
            {
              writeEmptyData();
              this.player.mVadDetector.updateState(true, this.player.framePerPackage);
            }
            else if (frame.state == 0)
            {
              // A missing frame also counts toward missingPackageCount and resets the decoder
              // after recovery starts.
              Logger.debug("yy-player", "[audioplayer]Get PJMEDIA_JB_MISSING_FRAME ");
              this.player.missingPackageCount++;
              this.player.mSoundOn = true;
              writeEmptyData();
              this.player.mVadDetector.updateState(true, this.player.framePerPackage);
              this.player.resetDecoder();
            }
            else if (frame.state == 4)
            {
              // At end of data, playing mode waits 10 ms and polls again; otherwise it sets
              // player.state to 1 and returns without the AECM release at the end.
              if (this.player.playing)
              {
                SystemClock.sleep(10L);
                continue;
              }
              this.player.state = 1;
              return;
            }
          }
          else
          {
            this.player.mSoundOn = true;
            this.player.normalPackageCount++;
            // firstFragment is passed on as the silence flag; a non-silent packet resets
            // recoverCount.
            this.player.mSilentPacket = frame.config.firstFragment;
            this.player.mVadDetector.updateState(frame.config.firstFragment, this.player.framePerPackage);
            if (!frame.config.firstFragment)
              this.player.recoverCount = 0;
            int now = (int)SystemClock.uptimeMillis();
            FrameTracker.instance.update(this.player.uid, frame.config.timestamp, now);
            this.player.curPlaySeq = frame.config.sequence;
            this.player.payload = frame.config.payload;
            this.player.startPosition = 0;
            // DECODE must be set before the first frame is decoded so that later passes continue
            // the same payload from startPosition.
            this.player.decodeState = DecodeState.DECODE;
            this.player.decodeNextFrameInPacket();
            if (frame.state == 5)
              continue;
          }
          // In playing mode the loop continues; otherwise control falls through to the single-step
          // return.
          if (this.player.playing)
            continue;
        }
        else
        {
          // While muted or held, real packets still update FrameTracker, but their audio is
          // replaced by recovered frames.
          if (frame.state == 1)
          {
            int now = (int)SystemClock.uptimeMillis();
            FrameTracker.instance.update(this.player.uid, frame.config.timestamp, now);
          }
          writeEmptyData();
          this.player.mVadDetector.updateState(true, this.player.framePerPackage);
          if (this.player.playing || frame.state == 5)
            continue;
        }
      }
      else
      {
        // Continues the current packet or recovery; a state-5 entry keeps looping even when not
        // playing.
        if (this.player.decodeState == DecodeState.RECOVER)
          this.player.recoverNextFrame();
        else
          this.player.decodeNextFrameInPacket();
        if (this.player.playing || this.player.datatype == 5)
          continue;
      }
      return;
    }
    // Reached only when running is cleared, not through the early returns.
    if (this.player.playing)
      this.player.releaseAecmHandle(this.player.uid);
  }
}

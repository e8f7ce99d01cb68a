/*
 * Handles a player timeout: it releases the track if there is one, calls jb.reset(), closes the
 * decoder, and then reports the player's uid through stateHandler, logged as REMOVE_ME.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.util.Logger;

final class PlayerTimeoutTask
  implements Runnable
{
  final AudioPlayer player;

  PlayerTimeoutTask(AudioPlayer player)
  {
    this.player = player;
  }

  PlayerTimeoutTask(AudioPlayer player, byte unused)
  {
    this(player);
  }

  @Override
  public final void run()
  {
    Logger.verbose("yy-player", "[audioplayer]timeout for player:" + this.player.uid);
    // releaseTrack catches and prints its own exceptions, so the cleanup steps after it still run.
    if (this.player.mPlayer != null)
      TrackController.releaseTrack(this.player.mPlayer);
    this.player.jb.reset();
    this.player.closeDecoder();
    if (this.player.stateHandler != null)
    {
      this.player.stateHandler.onValue(this.player.uid);
      Logger.info("yy-player", "[audioplayer]notify REMOVE_ME, uid:" + this.player.uid);
    }
  }
}

/*
 * Requests retransmission of missing sequences from the player's mReqMissingPacket listener,
 * passing the player's uid and keeping a per-sequence request count in a SparseIntArray.
 */
package com.lorlator.mobile.mediasdk;

import android.util.SparseIntArray;

final class MissingPacketRequester
  implements IntEventListener
{
  final AudioPlayer player;
  private SparseIntArray missCounts;

  MissingPacketRequester(AudioPlayer player)
  {
    this.player = player;
    this.missCounts = new SparseIntArray();
  }

  MissingPacketRequester(AudioPlayer player, byte unused)
  {
    this(player);
  }

  @Override
  public final void onEvent(int seq)
  {
    if (this.missCounts.indexOfKey(seq) >= 0)
    {
      // a missing packet is requested at most 3 times
      if (this.missCounts.get(seq) < 3)
      {
        int count = this.missCounts.get(seq) + 1;
        this.missCounts.put(seq, count);
        if (this.player.mReqMissingPacket != null)
          this.player.mReqMissingPacket.onStatus(seq, this.player.uid);
      }
    }
    else
    {
      // The first miss stores 1 and requests at once; the next two misses raise the count to 2 and
      // 3 and request again, and later misses are ignored. The count rises even when no listener
      // is set.
      this.missCounts.put(seq, 1);
      if (this.player.mReqMissingPacket != null)
        this.player.mReqMissingPacket.onStatus(seq, this.player.uid);
    }
    // Past 20 tracked sequences the whole map is cleared, so a sequence seen again after the clear
    // can be requested up to 3 more times.
    if (this.missCounts.size() > 20)
      this.missCounts.clear();
  }
}

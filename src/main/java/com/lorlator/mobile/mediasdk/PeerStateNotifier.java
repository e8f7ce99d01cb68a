/*
 * Turns each tick from the audio layer into onMediaReady(912) on the service's client listener, if
 * one is set.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.audio.TickListener;

final class PeerStateNotifier
  implements TickListener
{
  final YYMediaService service;

  PeerStateNotifier(YYMediaService service)
  {
    this.service = service;
  }

  @Override
  public final void onTick()
  {
    if (this.service.clientListener != null)
      this.service.clientListener.onMediaReady(912);
  }
}

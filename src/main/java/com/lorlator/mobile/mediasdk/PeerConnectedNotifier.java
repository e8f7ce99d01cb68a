/*
 * Implements StopListener so that each event sends onMediaReady(909), logged as peer-connected, to
 * the service's client listener; with no listener set, nothing happens and nothing is logged.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.audio.StopListener;
import com.lorlator.mobile.util.Logger;

final class PeerConnectedNotifier
  implements StopListener
{
  final YYMediaService service;

  PeerConnectedNotifier(YYMediaService service)
  {
    this.service = service;
  }

  @Override
  public final void onEvent()
  {
    if (this.service.clientListener != null)
    {
      Logger.info("yy-media", "[yymedia-service]send MEDIA_PEER_CONNECTED message!");
      this.service.clientListener.onMediaReady(909);
    }
  }
}

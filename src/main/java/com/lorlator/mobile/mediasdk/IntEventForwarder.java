/*
 * Relays each status code from the audio layer's StatusListener to the service's clientListener as
 * onMediaReady, and drops it when no client listener is set.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.audio.StatusListener;

final class IntEventForwarder
  implements StatusListener
{
  final YYMediaService service;

  private IntEventForwarder(YYMediaService service)
  {
    this.service = service;
  }

  IntEventForwarder(YYMediaService service, byte unused)
  {
    this(service);
  }

  @Override
  public final void onStatus(int status)
  {
    if (this.service.clientListener != null)
      this.service.clientListener.onMediaReady(status);
  }
}

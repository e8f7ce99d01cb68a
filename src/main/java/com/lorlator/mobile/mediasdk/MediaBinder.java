/*
 * Binder for bound clients; getService exposes the owning YYMediaService to callers in the same
 * process.
 */
package com.lorlator.mobile.mediasdk;

import android.os.Binder;

public final class MediaBinder extends Binder
{
  final YYMediaService service;

  public MediaBinder(YYMediaService service)
  {
    this.service = service;
  }

  final YYMediaService getService()
  {
    return this.service;
  }
}

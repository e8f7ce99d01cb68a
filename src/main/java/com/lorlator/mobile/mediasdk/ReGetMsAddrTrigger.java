/*
 * Throttles re-get requests from the audio cache layer to at most one onMediaReady(920) sent to
 * the client listener, with one shared timestamp kept under synchronized.
 */
package com.lorlator.mobile.mediasdk;

import android.os.SystemClock;
import com.lorlator.mobile.audio.cache.ReGetListener;
import com.lorlator.mobile.util.Logger;

final class ReGetMsAddrTrigger
  implements ReGetListener
{
  final YYMediaService service;
  private long lastReGetTime;

  ReGetMsAddrTrigger(YYMediaService service)
  {
    this.service = service;
    this.lastReGetTime = 0L;
  }

  @Override
  public final synchronized void onReGet()
  {
    long now = SystemClock.uptimeMillis();
    // at most one re-get request every 3 seconds
    if (now - this.lastReGetTime > 3000L)
    {
      if (this.service.clientListener != null)
      {
        Logger.info("yy-media", "[yymedia-service]send MEDIA_REGET_MS_LIST message!");
        this.service.clientListener.onMediaReady(920);
      }
      // The timestamp moves even when no listener is set. With calls at uptimes 5000, 7000 and
      // 8001 ms, the first and third pass and the second is rejected (2000 ms gap). Because
      // lastReGetTime starts at 0, a call in the first 3 s of uptime is rejected.
      this.lastReGetTime = now;
    }
    else
    {
      Logger.warn("yy-media", "[yymedia-service]ReGetMSAddr() already triggered before:" + (now - this.lastReGetTime));
    }
  }
}

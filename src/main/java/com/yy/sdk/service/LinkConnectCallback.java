/*
 * Handles the result of every linkd connect started with SdkService.linkdCallback. Success marks
 * the service connected and notifies the client. Each failure increments the shared
 * SdkService.retryCount and then either retries through LBS or, at the limit, reports to the
 * client and passes the reconnect decision to the Reconnector.
 */
package com.yy.sdk.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.yy.sdk.util.Logger;

final class LinkConnectCallback
  implements ResultListener
{
  final SdkService owner;

  LinkConnectCallback(SdkService service) {
    this.owner = service;
  }

  @Override
  public final IBinder asBinder() {
    return null;
  }

  @Override
  public final void onDone() {
    Logger.info("lorlator-svc", "[client]linkd connect done.");
    // Without a client callback the connected flag stays false, and that flag later feeds the
    // reconnect decision.
    if (this.owner.callback != null)
      try {
        this.owner.connected.set(true);
        this.owner.callback.onConnected();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
  }

  @Override
  public final void onCode(int code)
  {
    Logger.error("lorlator-svc", "[client]linkd connect fail.");
    this.owner.retryCount += 1;
    boolean shouldReconnect;
    // The first two failures retry through LBS. The third reports code to the client once,
    // resets the counter and decides reconnect.
    if (this.owner.retryCount < 3) {
      this.owner.linkdSender.connectWithLbs(this.owner.loginType, this.owner.linkdCallback);
    } else {
      if (this.owner.callback != null) {
        try {
          this.owner.callback.onStateChanged(code);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }

      // Resetting here starts a fresh cycle, so the next failure counts as 1 and retries through
      // LBS again.
      this.owner.retryCount = 0;
      // For example, a first login that never reached onDone, with keepBackground false, gives
      // false and disables reconnect.
      shouldReconnect = (this.owner.account.getLoginInfo().keepBackground) || (this.owner.connected.get());
      Logger.debug("lorlator-svc", "[client]should reconnect:" + shouldReconnect);
      this.owner.reconnector.setReconnectEnabled(shouldReconnect);
    }
  }
}

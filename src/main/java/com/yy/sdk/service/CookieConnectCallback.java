/*
 * Handles the result of a linkd connect that reuses a stored login cookie. On success it marks the
 * shared SdkService connected and notifies the client. On failure it either falls back to a full
 * LBS login or counts a retry and reconnects through linkd using the service's shared
 * LinkConnectCallback, so any later failure follows that callback's retry limit.
 */
package com.yy.sdk.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.yy.sdk.util.Logger;

final class CookieConnectCallback 
  implements ResultListener
{
  final SdkService owner;

  CookieConnectCallback(SdkService service)
  {
    this.owner = service;
  }

  @Override
  public final IBinder asBinder() {
    return null;
  }

  @Override
  public final void onDone() {
    Logger.info("lorlator-svc", "[client]linkd connect with stored cookie done.");
    // connected is set only when a client callback exists, so with no callback onDone leaves the
    // flag false.
    if (this.owner.callback != null) {
      try {
        this.owner.connected.set(true);
        this.owner.callback.onConnected();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public final void onCode(int code) {
    // Code 22 goes straight to an LBS login with the stored loginType and does not touch
    // retryCount.
    if (code==22)
    {
      Logger.info("lorlator-svc", "[client]lbs connect with stored cookie fail, re-login lbs.");

      this.owner.linkdSender.connectWithLbs(this.owner.loginType, this.owner.linkdCallback);
    } 
    else
    {
      Logger.error("lorlator-svc", "[client]linkd connect fail. retry");
      // retryCount is shared with LinkConnectCallback. After one failure here the count is 1, so
      // the next linkd failure (count 2) retries through LBS and the one after (count 3) reports
      // to the client.
      this.owner.retryCount += 1;
      this.owner.linkdSender.connectWithCallback(this.owner.linkdCallback);
    }
  }
}

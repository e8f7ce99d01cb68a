/*
 * Handles the result of a reconnect started through LinkdManager.connectWithCallback. On success
 * it clears the Reconnector's useLbsLogin flag and cancels any pending alarm; on failure it asks
 * for the next backoff attempt. Both paths release the wake lock that Reconnector.reconnect handed
 * to this listener.
 */
package com.yy.sdk.service;

import android.os.IBinder;

import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;
import com.yy.sdk.power.WakeLockHolder;

/**
 * Handles the outcome of a reconnect made without loginType.
 */
final class CookieReconnectListener implements ResultListener {
    final WakeLockHolder lock;
    final Reconnector reconnector;

    CookieReconnectListener(Reconnector reconnector, WakeLockHolder lock) {
        this.reconnector = reconnector;
        this.lock = lock;
    }

    @Override
    public final void onDone() {
        this.reconnector.useLbsLogin = false;
        // cancelReconnect also resets the delay to 2000 ms and sets enabled to false, so no
        // further alarms fire until setReconnectEnabled(true) is called again.
        this.reconnector.cancelReconnect();
        this.lock.release();
        Logger.info("lorlator-svc", "connected");
        DebugLog.log("lorlator-svc", "connected");
    }

    @Override
    public final void onCode(int res) {
        if (res == 22) {
            // Code 22 switches the next attempt to the loginType path.
            this.reconnector.useLbsLogin = true;
        }
        // Ignored by the Reconnector unless it is still enabled; reconnect() has already cleared
        // the reconnecting flag, so this call is not rejected as a duplicate.
        this.reconnector.scheduleReconnect();
        this.lock.release();
        Logger.info("lorlator-svc", "connect fail:" + res);
        DebugLog.log("lorlator-svc", "connect fail:" + res);
    }

    @Override
    public final IBinder asBinder() {
        // Returns no binder, because this listener is handed to LinkdManager as a plain Java
        // object.
        return null;
    }
}

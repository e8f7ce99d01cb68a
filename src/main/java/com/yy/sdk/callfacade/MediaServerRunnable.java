/*
 * Bundles the result code and server info from onMediaServerReady so both reach the listener
 * together in one main-thread call; the pair is passed unchanged, and a RemoteException is only
 * printed.
 */
package com.yy.sdk.callfacade;

import android.os.RemoteException;

import com.yy.sdk.proto.call.PYYMediaServerInfo;

final class MediaServerRunnable implements Runnable {
    final int code;
    final CallListenerProxy owner;
    final PYYMediaServerInfo serverInfo;

    MediaServerRunnable(CallListenerProxy callListenerProxy, int resCode, PYYMediaServerInfo serverInfo) {
        this.owner = callListenerProxy;
        this.code = resCode;
        this.serverInfo = serverInfo;
    }

    @Override
    public final void run() {
        try {
            this.owner.listener.onMediaServerReady(this.code, this.serverInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

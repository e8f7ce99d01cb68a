/*
 * Ends a fetch that got no reply in time by removing its listener from the owner's pending map and
 * calling onComplete.
 */
package com.yy.sdk.proto.fetch;

import android.os.RemoteException;

import com.yy.sdk.service.AppUserQueryListener;

final class TimeoutTask implements Runnable {
    final int requestId;
    final FetchManager owner;

    TimeoutTask(FetchManager owner, int requestId) {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        AppUserQueryListener callback = null;
        // Locks the same map that FetchManager locks, so a reply and this task cannot both take
        // the listener.
        synchronized(owner.pendingCallbacks) {
            callback = (AppUserQueryListener)owner.pendingCallbacks.remove(this.requestId);
        }
        if (callback != null) {
            try {
                callback.onComplete();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}

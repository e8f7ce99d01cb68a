/*
 * Links MediaApi to the bound media service. On connection it takes the service from the binder,
 * marks the owner bound, registers the owner's stats callback and notifies the ready listener if
 * one is set. On disconnection it clears the bound state and the service reference.
 */
package com.lorlator.mobile.mediasdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorlator.mobile.util.Logger;

final class MediaServiceConnection implements ServiceConnection {
    final MediaApi owner;

    MediaServiceConnection(MediaApi api) {
        this.owner = api;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        Logger.info("yy-media", "[YYMedia]connected with yymedia service.");
        MediaBinder mediaBinder = (MediaBinder) binder;
        this.owner.service = mediaBinder.getService();
        this.owner.bound = true;
        // Registered before the listener is notified, so statistics flow as soon as the caller
        // starts using the service.
        this.owner.service.setLoginInfo(this.owner.statsListener);
        if (this.owner.readyListener != null) {
            this.owner.readyListener.onServiceReady();
            Logger.debug("yy-media", "MediaSDK service connected");
            return;
        }
        Logger.debug("yy-media", "MediaSDK service connected but no listener to handle it");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        Logger.info("yy-media", "[YYMedia]disconnected with yymedia service.");
        this.owner.bound = false;
        this.owner.service = null;
    }
}

/*
 * Receives connectivity broadcasts and passes them on to registered NetworkStateListener objects
 * held through weak references. On each broadcast it reapplies network timeouts when connectivity
 * is present, then calls onNetworkChanged with true unless the intent's noConnectivity extra is
 * set. Listeners must be kept reachable elsewhere, because weak references do not keep them alive.
 */
package com.lorlator.mobile.video.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlator.mobile.connection.Timeouts;
import com.lorlator.mobile.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    private List<WeakReference<NetworkStateListener>> listeners;
    
    public NetworkChangeReceiver() {
        this.listeners = new ArrayList<WeakReference<NetworkStateListener>>();
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A missing extra counts as connected, so an intent without it reports available=true.
        final boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
        if (!noConnectivity) {
            Logger.info("yy-audio", "reset timeout values when network changes.");
            Timeouts.applyNetworkTimeouts(context);
        }
        boolean available;
        if (!noConnectivity) {
            available = true;
        }
        else {
            available = false;
        }
        Logger.warn("yy-audio", "[network-change-receiver]set notifyChanged available=" + available);
        synchronized (this.listeners) {
            // Collected references stay in the list and are skipped; the list shrinks only through
            // clearListeners().
            for (final WeakReference<NetworkStateListener> reference : this.listeners) {
                final NetworkStateListener listener = reference.get();
                if (listener != null) {
                    listener.onNetworkChanged(available);
                }
            }
        }
    }
    
    /**
     * Clears each weak reference, then empties the list, so no listener registered so far is
     * notified again.
     */
    public final void clearListeners() {
        if (this.listeners != null) {
            final Iterator<WeakReference<NetworkStateListener>> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().clear();
            }
            this.listeners.clear();
        }
    }
    
    /**
     * Null listeners are ignored, and a listener equal to one still referenced is not added twice;
     * adding holds the same lock as notifying.
     */
    public final void addListener(final NetworkStateListener listener) {
        synchronized (this.listeners) {
            if (listener != null && this.listeners != null) {
                final Iterator<WeakReference<NetworkStateListener>> iterator = this.listeners.iterator();
                while (iterator.hasNext()) {
                    if (listener.equals(iterator.next().get())) {
                        return;
                    }
                }
                final WeakReference<NetworkStateListener> reference = new WeakReference<NetworkStateListener>(listener);
                this.listeners.add(reference);
            }
        }
    }
}

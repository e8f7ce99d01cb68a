/*
 * Listens for connectivity broadcasts through a NetworkChangeReceiver and, when the network comes
 * back, schedules a RetryTask on the shared registry that calls the ReGetListener. The first
 * notification after each register() is ignored. Every later change cancels a pending retry, so
 * only the most recent reconnect leads to a re-get.
 */
package com.lorlator.mobile.audio;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lorlator.mobile.audio.cache.ReGetListener;
import com.lorlator.mobile.video.network.NetworkChangeReceiver;
import com.lorlator.mobile.video.network.NetworkStateListener;
import com.lorlator.mobile.video.network.TimeoutTask;

/**
 * Watches connectivity changes and schedules a re-get after the network comes back.
 */
public final class NetworkWatcher implements NetworkStateListener {
    /**
     * Read and cleared by RetryTask when it fires.
     */
    ReGetListener listener;
    TimeoutTask retryTask;

    private boolean firstCall = true;
    private boolean registered = false;

    private NetworkTaskRegistry taskRegistry;
    private Context context;
    private NetworkChangeReceiver receiver;

    /**
     * @param ctx  app scope context
     * @param reg  registry used to schedule the retry task
     */
    public NetworkWatcher(Context ctx, NetworkTaskRegistry reg) {
        super();
        context = ctx;
        taskRegistry = reg;
        receiver = new NetworkChangeReceiver();
    }

    public void register() {
        receiver.addListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
        registered = true;

        firstCall = true;
    }

    /**
     * Listeners are always cleared, but the receiver is unregistered only while registered is set,
     * since Context.unregisterReceiver throws for a receiver that is not registered.
     */
    public void unregister() {
        receiver.clearListeners();
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void setListener(ReGetListener l) {
        listener = l;
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        // the first notification after register() is skipped
        if (firstCall) {
            firstCall = false;
            return;
        }

        // A disconnect cancels any pending retry without scheduling a new one.
        if (retryTask != null) {
            taskRegistry.removeTask(retryTask);
            retryTask = null;
        }

        if (connected) {
            retryTask = new RetryTask(this);
            taskRegistry.addTask(retryTask);
        }
    }
}

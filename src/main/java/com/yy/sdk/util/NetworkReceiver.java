/*
 * Receives connectivity broadcasts and passes the result to registered listeners. Listeners are
 * held through weak references, so registering one does not keep it alive. Each live listener is
 * called through a Runnable posted on a shared Handler, not inside onReceive.
 */
package com.yy.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {
    private static List<WeakReference<NetworkListener>> listeners = new ArrayList();
    /**
     * The handler is created when the class is initialized, so it posts to the looper of the
     * thread that first loads this class.
     */
    private static Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean noConnectivity = false;
        try {
            // The extra is true when no network is left. If reading it fails, the failure is
            // logged and the network is treated as connected.
            noConnectivity = intent.getBooleanExtra("noConnectivity", false);
        } catch (Exception e) {
            Logger.info("lorlator-svc", "Exception thrown when get ConnectivityManager.EXTRA_NO_CONNECTIVITY. " + e.getMessage());
        }
        Logger.debug("lorlator-svc", "network change, has connectivity ->" + (noConnectivity ^ true));
        notifyListeners(!noConnectivity);
    }

    public static void addListener(NetworkListener networkListener) {
        if (listeners != null) {
            synchronized (listeners) {
                // A null listener is ignored, and a listener already registered (compared with
                // equals) is not added twice.
                if (!(networkListener == null || listeners == null)) {
                    Iterator it = listeners.iterator();
                    while (it.hasNext()) {
                        if (networkListener.equals(((WeakReference) it.next()).get())) {
                            return;
                        }
                    }
                    listeners.add(new WeakReference(networkListener));
                }
            }
        }
    }

    private static void notifyListeners(boolean connected) {
        if (listeners != null) {
            synchronized (listeners) {
                // References whose listeners were garbage-collected stay in the list and are
                // skipped here.
                for (WeakReference weakReference : listeners) {
                    NetworkListener networkListener = (NetworkListener) weakReference.get();
                    if (networkListener != null) {
                        handler.post(new ListenerNotifier(networkListener, connected));
                    }
                }
            }
        }
    }
}

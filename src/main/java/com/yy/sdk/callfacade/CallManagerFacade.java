/*
 * Static entry points the app uses to drive a call in the bound service. Each method fetches
 * ICallManager from ServiceLocator, forwards its arguments unchanged, and turns a null manager or
 * a RemoteException into false after printing the trace. ServiceLocator.getCallManager throws
 * IllegalStateException when no service is bound, and none of these methods catch it, so callers
 * see that exception rather than false. CallListenerProxy also uses the shared mainHandler to
 * deliver events.
 */
package com.yy.sdk.callfacade;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.yy.sdk.call.CallListener;
import com.yy.sdk.call.ICallManager;

public final class CallManagerFacade {
    /**
     * The handler is bound to the main looper at class load, so every runnable posted through it
     * runs on the main thread in post order, whatever thread posted it.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the remote stopCall result.
     */
    public static boolean stopCall(int reason, int ssrcId) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        // A null manager here comes from a RemoteException inside getCallManager, while an unbound
        // service throws instead.
        if (imCallManager != null) {
            try {
                return imCallManager.stopCall(reason, ssrcId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the remote onUIStarted result.
     */
    public static boolean onUIStarted(int ssrcId) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        if (imCallManager != null) {
            try {
                return imCallManager.onUIStarted(ssrcId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean onUIPing(int ssrcId) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        if (imCallManager != null) {
            try {
                return imCallManager.onUIPing(ssrcId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean ackCallMsg(int messageId) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        if (imCallManager != null) {
            try {
                return imCallManager.ackCallMsg(messageId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean exChangeInfo(int to, String tag, String value, int ssrc) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        if (imCallManager != null) {
            try {
                return imCallManager.exChangeInfo(to, tag, value, ssrc);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean regetMSList(int sid, int ssrc) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        if (imCallManager == null) {
            return false;
        }
        try {
            return imCallManager.regetMSList(sid, ssrc);
        } catch (RemoteException e) {
            e.printStackTrace();
            // a failed remote call is reported as failure
            return false;
        }
    }

    public static boolean registerCallListener(CallListener callListener) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        if (imCallManager != null) {
            try {
                // Each registration wraps the listener in a new proxy, so registering the same
                // listener twice hands the remote side two distinct objects; true only means the
                // remote call returned without throwing.
                imCallManager.registerListener(new CallListenerProxy(callListener));
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}

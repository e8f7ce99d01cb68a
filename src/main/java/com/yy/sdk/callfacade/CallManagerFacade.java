package com.yy.sdk.callfacade;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.yy.sdk.call.CallListener;
import com.yy.sdk.call.ICallManager;

/**
 * Static wrappers over the remote call manager. getCallManager throws IllegalStateException when
 * the service is unbound, so each method can throw it; false means a null manager or a
 * RemoteException.
 */
public final class CallManagerFacade {
    /**
     * Listener events are posted here so they run on the main thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the remote answerCall result for the call id and peer.
     */
    public static boolean stopCall(int justCallId, int peerUid) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        if (imCallManager != null) {
            try {
                return imCallManager.stopCall(justCallId, peerUid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the remote isRinging result for the call id.
     */
    public static boolean onUIStarted(int justCallId) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        if (imCallManager != null) {
            try {
                return imCallManager.onUIStarted(justCallId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean onUIPing(int justCallId) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        if (imCallManager != null) {
            try {
                return imCallManager.onUIPing(justCallId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean ackCallMsg(int justCallId) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        if (imCallManager != null) {
            try {
                return imCallManager.ackCallMsg(justCallId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean exChangeInfo(int callType, String coturnServer, String token, int peerUid) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        if (imCallManager != null) {
            try {
                return imCallManager.exChangeInfo(callType, coturnServer, token, peerUid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean regetMSList(int state, int password) {
        ICallManager imCallManager = ServiceLocator.getCallManager();
        if (imCallManager == null) {
            return false;
        }
        try {
            return imCallManager.regetMSList(state, password);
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
                // Each registration wraps the listener in a new proxy, so registering one listener
                // twice delivers every event twice.
                imCallManager.registerListener(new CallListenerProxy(callListener));
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}

/*
 * Manages the connection to LorlaTorService and rebinds lazily when the binder is gone.
 * bindService stores the context and starts an asynchronous bind; BinderConnection later fills
 * service and fires callbackListener. Accessors call ensureBound first, which only starts a bind,
 * so an accessor can still see a null service until onServiceConnected runs.
 */
package com.yy.sdk.callfacade;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.yy.sdk.call.ICallManager;
import com.yy.sdk.linkd.StatusInfo;
import com.yy.sdk.service.SdkBinderInterface;
import com.yy.sdk.service.LorlaTorService;
import com.yy.sdk.util.Logger;

/**
 * Holds the single binding to LorlaTorService. BinderConnection sets and clears service.
 */
public final class ServiceLocator {
    /**
     * BinderConnection reads this on each connect, so set it before bindService to be told when
     * the service arrives.
     */
    static ServiceBindListener callbackListener;
    private static ServiceConnection connection = new BinderConnection();
    private static Context context;
    static SdkBinderInterface service;

    public static void setBindCallback(ServiceBindListener serviceBindListener) {
        callbackListener = serviceBindListener;
    }

    public static synchronized void bindService(Context context) {
        if (isBound()) {
            Logger.warn("lorlator-svc", "yyglobals.bound but already bound.");
        } else {
            Logger.info("lorlator-svc", "yyglobals.bound");
            ServiceLocator.context = context;
            Intent intent = new Intent(ServiceLocator.context, LorlaTorService.class);
            Logger.error("lorlator-svc", "### start bind service.");
            // Flag 1 is Context.BIND_AUTO_CREATE, so the system creates the service if needed; the
            // result arrives later in BinderConnection.
            ServiceLocator.context.bindService(intent, connection, 1);
        }
    }

    public static boolean isBound() {
        // A service object whose binder has died counts as unbound, which makes ensureBound
        // rebind.
        return service != null && service.asBinder().isBinderAlive();
    }

    private static void ensureBound() {
        // Before the first bindService call the context is null, so no bind is attempted and
        // accessors fall through to their null handling.
        if (!isBound() && context != null) {
            bindService(context);
        }
    }

    public static SdkBinderInterface getService() {
        ensureBound();
        return service;
    }

    public static StatusInfo getSession() {
        ensureBound();
        if (service != null) {
            StatusInfo statusInfo = null;
            try {
                statusInfo = service.getStatusInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return statusInfo;
        }
        throw new IllegalStateException("linkd YYService is not bound yet");
    }

    public static ICallManager getCallManager() {
        ensureBound();
        if (service != null) {
            ICallManager callManager = null;
            try {
                return service.getCallManager();
            } catch (RemoteException e) {
                e.printStackTrace();
                return callManager;
            }
        }
        throw new IllegalStateException("callmanager YYService is not bound!");
    }
}

/*
 * Receives the bind result for ServiceLocator: on connect it wraps the binder with
 * YYClientStub.asInterface, stores it in ServiceLocator.service and notifies the bind callback if
 * one is set; on disconnect it clears service so isBound reports false and the next accessor
 * rebinds.
 */
package com.yy.sdk.callfacade;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.yy.sdk.service.YYClientStub;
import com.yy.sdk.util.Logger;

final class BinderConnection implements ServiceConnection {
    BinderConnection() {
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        Logger.info("lorlator-svc", "### service connected.");
        ServiceLocator.service = YYClientStub.asInterface(service);
        if (ServiceLocator.callbackListener != null) {
            ServiceLocator.callbackListener.onServiceBound();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        Logger.info("lorlator-svc", "### service disconnected.");
        ServiceLocator.service = null;
    }
}

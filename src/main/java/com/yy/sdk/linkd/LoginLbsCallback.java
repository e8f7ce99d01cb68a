/*
 * Finishes connectWithLbs. When the LBS login succeeds, it rebuilds the address list, which
 * connectWithLbs emptied, from the login info's linkAddresses and connects. When it fails, it
 * reports the error to the queued connect callbacks and sets the state to 0.
 */
package com.yy.sdk.linkd;

import android.os.IBinder;

import com.yy.sdk.service.ResultListener;
import com.yy.sdk.util.Logger;

final class LoginLbsCallback implements ResultListener {
    final LinkdManager manager;

    LoginLbsCallback(LinkdManager linkdManager) {
        this.manager = linkdManager;
    }

    @Override
    public final void onDone() {
        Logger.verbose("lorlator-linkd", "login lbs.onOpSuccess");
        this.manager.updateAddrs(this.manager.appInfo.getLoginInfo().linkAddresses);
        this.manager.connectNow();
    }

    @Override
    public final void onCode(int errCode) {
        Logger.verbose("lorlator-linkd", "login lbs.onOpFailed:" + errCode);
        this.manager.notifyConnResult(false, errCode);
        this.manager.setConnState(0);
    }

    @Override
    public final IBinder asBinder() {
        return null;
    }
}

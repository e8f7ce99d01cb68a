/*
 * Passes link connection state changes to the stat manager, so queued stat packets are sent only
 * while the link is up.
 */
package com.yy.sdk.stat;

import com.yy.sdk.linkd.ConnStatListener;
import com.yy.sdk.util.Logger;

final class LinkdConnListener implements ConnStatListener {
    final StatManager manager;

    LinkdConnListener(StatManager statManager) {
        this.manager = statManager;
    }

    @Override
    public final void onConnStatChanged(int state) {
        // Only state 2, which is logged as connected, resumes sending; every other value stops it.
        if (state == 2) {
            Logger.debug("stat-manager", "LinkdConnStatListener, linkd connected");
            this.manager.sendNext();
            return;
        }
        Logger.debug("stat-manager", "LinkdConnStatListener, linkd disconnect + " + state);
        this.manager.stopSending();
    }
}

/*
 * Applies a changed connection count from LinkManager.setConnectionNumber on the socket manager's
 * queue. For two connections it logs in an existing slave that is not yet logged in, or requests
 * addresses when there is no slave. For one connection it makes a logged-in slave leave, drops it
 * and sends the current state to the listener again before requesting addresses.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

final class ConnNumberTask extends TimeoutTask {

    ConnNumberTask(LinkManager mgr)
    {
        super(0L);
        owner = mgr;
    }

    @Override
    public final void onTimeout() {
        if (owner.connectionCount == 2) {
            if (owner.slaveLink != null && !owner.slaveLink.isLoggedIn()) {
                Logger.error("yy-audio", "[conn-biz]login slave link for 2 conns.");
                owner.slaveLink.startLogin();
                return;
            } else
            if (owner.slaveLink != null) {
                return;
            } else {
                Logger.debug("yy-audio", "[conn-biz]switching to 2 conns, but no slave yet.");
            }
        } else
        if (owner.connectionCount == 1) {
            if (owner.slaveLink != null && owner.slaveLink.isLoggedIn()) {
                owner.slaveLink.sendLeave();
                owner.slaveLink.disconnect();
                owner.slaveLink = null;
                Logger.error("yy-audio", "[conn-biz]logout slave for 1 cons, notify CONNECTED again.");
                if (owner.listener != null)
                    owner.listener.onError(owner.state);
            } else {
                return;
            }
        } else {
            return;
        }
        // Reached only after a slave was dropped for one connection, or when two are wanted and no
        // slave exists.
        owner.requestNewAddrs();
    }

    final LinkManager owner;
}

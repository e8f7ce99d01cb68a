/*
 * Repeats every 3000 ms in slave mode: it sends a check packet and reschedules itself via
 * startSlaveCheck.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

final class SlaveCheckTask extends TimeoutTask {
    final UdpLink link;
    SlaveCheckTask(UdpLink link) {
        super(3000L);
        this.link = link;
    }

    @Override
    public final void onTimeout() {
        int cc = link.checkCounter.getAndIncrement();
        // checkCounter values 0, 1 and 2 each send a check; at 3, the check cycle stops, its reply
        // handler is cleared and onLinkBreak is reported.
        if (cc >= 3) {
            Logger.error("yy-audio", "[udp-link]slave check in-balance.");
            link.stopSlaveCheck();
            // notify
            link.linkCallback.onLinkBreak(link);
        } else {
            link.sendCheck();
            // restart timer
            link.startSlaveCheck();
        }
    }
}

package com.yy.sdk.linkd;

import com.yy.sdk.callfacade.NetworkTimeouts;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.linkd.Flags;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

/**
 * Sends one ping and schedules the next. The chain stops on the first run that finds loggedIn
 * false.
 */
final class PingTask implements Runnable {
    final LinkdClient client;

    PingTask(LinkdClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        if (this.client.loggedIn) {
            Flags ping = new Flags();
            boolean screenOn = this.client.screenStateProvider.isScreenOn();
            ping.setFlag(screenOn);
            // The count rises with every ping and drops to 0 on any received data. With a maximum
            // of 4, the fifth ping in a row without data closes with code 11. It rises before the
            // ping goes out, so a fast reply is not counted as missing.
            if (this.client.pingCount.incrementAndGet() > this.client.maxPingCount) {
                Logger.info("lorlator-linkd", "incPingCount mismatch");
                DebugLog.log("lorlator-linkd", "close linkd conn as ping not balance.");
                this.client.disconnect(11);
            }
            this.client.send(ProtoHelper.buildPacket(791, ping));
            Logger.debug("lorlator-linkd", "sendPing, screenOn=" + screenOn);
            // The interval is half of pingTimeout when enabled, otherwise 20 s.
            if (this.client.manager.isEnabled()) {
                DaemonThreads.getDaemonHandler().postDelayed(this.client.pingTask, NetworkTimeouts.pingTimeout / 2);
            } else {
                DaemonThreads.getDaemonHandler().postDelayed(this.client.pingTask, 20000);
            }
        }
    }
}

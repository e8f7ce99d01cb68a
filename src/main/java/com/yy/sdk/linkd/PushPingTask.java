/*
 * Runnable that sends one keep-alive packet over the manager's link and then releases the wake
 * lock it was given. All of it runs while holding the manager's monitor, so it cannot interleave
 * with other blocks synchronized on the same manager, such as WakeupTask.
 */
package com.yy.sdk.linkd;

import com.yy.sdk.power.WakeLockHolder;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.codec.NoOpCodec;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

final class PushPingTask implements Runnable {
    final LinkdManager manager;
    final WakeLockHolder holder;

    PushPingTask(LinkdManager manager, WakeLockHolder holder) {
        this.manager = manager;
        this.holder = holder;
    }

    public final void run() {
        boolean ok = false;
        synchronized (this.manager) {
            // The packet is sent only when the manager reports a connection and linkdClient is
            // non-null; a false result from send also counts as failure and is logged as a
            // warning.
            if (this.manager.isConnected()) {
                ByteBuffer pkt = ProtoHelper.buildPacket(11799, new NoOpCodec());
                if (this.manager.linkdClient != null && this.manager.linkdClient.send(pkt)) {
                    Logger.debug("lorlator-linkd", "[linkd]send push ping success.");
                    DebugLog.log("lorlator-linkd", "push-conn sent a keep-alive:" + this.manager.linkdClient);
                    ok = true;
                }
            }
            if (!ok) {
                Logger.warn("lorlator-linkd", "[linkd]send push ping failed.");
            }
            if (this.holder != null) {
                this.holder.release();
            }
        }
    }
}

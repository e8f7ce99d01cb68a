/*
 * Restores pending stat reports at startup. It loads the saved history queue, turns any call
 * record left in the store into a request packet appended to that queue, and then clears the
 * store.
 */
package com.yy.sdk.stat;

import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;

final class LoadCrashRecordTask implements Runnable {
    final StatManager manager;

    LoadCrashRecordTask(StatManager statManager) {
        this.manager = statManager;
    }

    @Override
    public final void run() {
        this.manager.history = HistoryQueue.loadFrom(this.manager.context);
        if (this.manager.history == null || this.manager.history.isEmpty()) {
            Logger.debug("stat-manager", "loaded histories, no histories.");
        } else {
            Logger.info("stat-manager", "loaded histories count=" + this.manager.history.size());
        }
        // A record still in the store holds a call's stats that were never reported, so it is
        // queued as a packet.
        CallStat load = this.manager.store.load();
        if (load != null) {
            CallStatRequest callStatRequest = new CallStatRequest();
            callStatRequest.setFrom(load);
            ByteBuffer buildPacket = ProtoHelper.buildPacket(512200, callStatRequest);
            StatPacket statPacket = new StatPacket();
            statPacket.data = buildPacket.array();
            // The packet carries the record's report time; its timestamp field is only logged.
            statPacket.timestamp = load.reportTime;
            // The history load can return null, so an empty queue is created before the packet is
            // added.
            if (this.manager.history == null) {
                this.manager.history = new HistoryQueue();
            }
            Logger.error("stat-manager", "loaded a crashed call record, ts=" + load.timestamp + "\n" + load);
            StatManager.addPacket(this.manager, statPacket);
        }
        // This runs whether or not a record was found, so the same record is not queued again on
        // the next load.
        this.manager.store.delete();
    }
}

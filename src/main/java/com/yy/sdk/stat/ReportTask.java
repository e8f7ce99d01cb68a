/*
 * Sends the oldest queued stat packet without removing it, after arming the reply timeout.
 */
package com.yy.sdk.stat;

final class ReportTask implements Runnable {
    final StatManager manager;

    ReportTask(StatManager statManager) {
        this.manager = statManager;
    }

    @Override
    public final void run() {
        // The head is used without a null check, so this task must only run while history holds a
        // packet.
        this.manager.pending = this.manager.history.peek();
        this.manager.scheduleTimeout();
        this.manager.connection.sendBytesTagged(this.manager.pending.data, 512456);
    }
}

package com.yy.sdk.stat;

final class ReportTask implements Runnable {
    final StatManager manager;

    ReportTask(StatManager statManager) {
        this.manager = statManager;
    }

    @Override
    public final void run() {
        this.manager.pollPending();
        this.manager.scheduleTimeout();
        this.manager.connection.send(this.manager.pending.data, 512456);
    }
}

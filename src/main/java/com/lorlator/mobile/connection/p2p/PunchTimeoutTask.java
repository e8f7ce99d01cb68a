/*
 * One-second tick of a HolePuncher: runs each active task once, removes inactive ones through the
 * iterator, then arms a fresh timeout for the next pass.
 */
package com.lorlator.mobile.connection.p2p;

import com.lorlator.mobile.video.network.TimeoutTask;

import java.util.Iterator;

final class PunchTimeoutTask extends TimeoutTask {
    final HolePuncher owner;

    PunchTimeoutTask(HolePuncher puncher) {
        super(1000L);
        this.owner = puncher;
    }

    @Override
    public final void onTimeout() {
        Iterator it = this.owner.tasks.iterator();
        while (it.hasNext()) {
            PunchTask task = (PunchTask) it.next();
            if (task.isActive()) {
                task.runPunch(this.owner);
            } else {
                it.remove();
            }
        }
        this.owner.startPunchTask();
    }
}

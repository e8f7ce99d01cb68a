/*
 * A deadline for Delayed-based queues: the constructor fixes a nanoTime deadline, and getDelay
 * reports the time left, negative once past. compareTo sorts earlier deadlines first, and
 * subclasses supply onTimeout, as ConnectTimeoutTask does.
 */
package com.lorlator.mobile.video.network;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public abstract class TimeoutTask implements Delayed {
    protected long deadline;

    @Override
    public int compareTo(Delayed rhs) {
        long thisDelay = ((Delayed) rhs).getDelay(TimeUnit.NANOSECONDS);
        long myDelay = getDelay(TimeUnit.NANOSECONDS);
        return thisDelay < myDelay ? 1 : (thisDelay == myDelay ? 0 : -1);
    }

    public TimeoutTask(long timeoutMs) {
        deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    abstract public void onTimeout();
}

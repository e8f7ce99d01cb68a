/*
 * Lets one thread block until another thread calls wakeUp or a timeout passes, and reports a
 * timeout as SocketTimeoutException.
 */
package com.yy.sdk.util;

import android.os.SystemClock;

import com.yy.sdk.proto.Marshallable;

import java.net.SocketTimeoutException;

public final class SyncWaiter extends SyncLock {
    private Marshallable result;

    public final void waitFor(long timeout) throws SocketTimeoutException {
        synchronized (this.lock) {
            this.result = null;
            this.waiting = true;
            long uptimeMillis = SystemClock.uptimeMillis();
            try {
                long left = timeout;
                // The loop rechecks the flag, so an early or spurious return from wait resumes
                // with the time left, measured on the uptime clock.
                while (this.waiting && left > 0) {
                    this.lock.wait(left);
                    left = (uptimeMillis + timeout) - SystemClock.uptimeMillis();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // A timeout is thrown when no wakeUp arrived or the deadline had passed, so an
                // interrupt without a wakeUp also ends in a timeout. For example, with a 3000 ms
                // timeout and a wakeUp at 1200 ms, the method returns normally.
                long remaining = (uptimeMillis + timeout) - SystemClock.uptimeMillis();
                boolean woken = !this.waiting;
                this.waiting = false;
                if (!woken || remaining <= 0) {
                    throw new SocketTimeoutException("wait more than " + timeout);
                }
            }
        }
    }

    public final void wakeUp() {
        synchronized (this.lock) {
            // A wakeUp with no thread waiting does nothing, so it must come after waitFor has
            // started.
            if (this.waiting) {
                this.result = null;
                this.waiting = false;
                this.lock.notify();
            }
        }
    }
}

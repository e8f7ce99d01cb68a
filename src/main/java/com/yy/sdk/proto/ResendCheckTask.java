/*
 * Runs on the daemon handler once a second while packets are pending. It drops each packet past
 * its timeout, resends those whose resend time has passed, and reposts itself until the queue is
 * empty.
 */
package com.yy.sdk.proto;

import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.Logger;

import java.nio.Buffer;
import java.util.Iterator;

/**
 * 检查待重发包的task
 */
final class ResendCheckTask implements Runnable {
    final ResendManager manager;

    ResendCheckTask(ResendManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        long curTime = System.currentTimeMillis();
        synchronized (manager.pending) {
            Logger.verbose(ResendManager.TAG, "checkTask count=" + manager.pending.size());
            Iterator iterator = manager.pending.iterator();
            while (iterator.hasNext()) {
                PendingPacket pendingPkt = (PendingPacket) iterator.next();
                // Expiry is checked first, so an expired packet is dropped without a final resend.
                // With a 6000 ms timeout and divisor 2, a packet is resent at most once, after
                // send + 3000, and dropped after send + 6000.
                if (pendingPkt.sendTime + pendingPkt.timeout < curTime) {
                    iterator.remove(); // remove from pending 队列
                    Logger.verbose(ResendManager.TAG, "checkTask remove resUri=" + pendingPkt.resUri);
                } else if (pendingPkt.nextResendTime < curTime) {
                    ((Buffer) pendingPkt.buffer).rewind();
                    manager.transport.transmit(pendingPkt.buffer);
                    // The next time advances from the scheduled time, not from now, so a late
                    // check does not shift later resends.
                    pendingPkt.nextResendTime += pendingPkt.timeout / pendingPkt.resendDivisor;
                    Logger.verbose(ResendManager.TAG, "checkTask send resUri=" + pendingPkt.resUri);
                }
            }

            if (manager.pending.isEmpty()) {
                // Emptiness is checked and the chain stopped under the pending lock. A packet that
                // send adds afterwards therefore finds checkTaskRunning false and starts a new
                // chain.
                manager.stopCheckTask();
            } else {
                DaemonThreads.getDaemonHandler().postDelayed(manager.checkTask, 1 * 1000);
            }
        }
    }
}

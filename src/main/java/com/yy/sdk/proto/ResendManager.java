/*
 * Sends packets that expect a reply and keeps them queued, resending them, until a response with
 * the matching uri arrives or their timeout passes. send transmits at once, queues the packet, and
 * starts a one-second ResendCheckTask chain if none is running. onResponse removes matching
 * packets, and reset empties the queue and stops the chain. The queue is guarded by its own
 * monitor, and the chain flag by this object's monitor.
 */
package com.yy.sdk.proto;

import com.yy.sdk.callfacade.NetworkTimeouts;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

public class ResendManager {
    Transport transport;
    /**
     * PendingPacket entries in send order, shared with ResendCheckTask; every access locks on the
     * list itself.
     */
    LinkedList pending = new LinkedList();
    static final String TAG = ResendManager.class.getSimpleName();
    Runnable checkTask = new ResendCheckTask(this);
    private boolean checkTaskRunning;

    public ResendManager(Transport transport) {
        this.transport = transport;
    }

    /**
     * 发送、添加到重发观察队列、启动重发任务
     *
     * @param packet .
     * @param resUri .
     */
    public final void send(ByteBuffer packet, int resUri) {
        // Every packet uses the current ping timeout as its total lifetime.
        int resendTimeout = NetworkTimeouts.pingTimeout;

        Logger.verbose(TAG, "send: resUri=" + resUri);
        // The packet is transmitted before it is queued, and its first resend comes half the
        // timeout after this send.
        transport.transmit(packet);

        PendingPacket pendingPkt = new PendingPacket();
        pendingPkt.buffer = packet;
        pendingPkt.resUri = resUri;
        pendingPkt.sendTime = System.currentTimeMillis();
        pendingPkt.timeout = resendTimeout;
        pendingPkt.resendDivisor = 2;
        pendingPkt.nextResendTime = pendingPkt.sendTime + pendingPkt.timeout / pendingPkt.resendDivisor;

        synchronized (pending) {
            pending.add(pendingPkt);
        }
        this.startCheckTask();
    }

    /**
     * 回包，从重发监测队列中去除
     *
     * @param resUri .
     */
    public final void onResponse(int resUri) {
        Logger.verbose(TAG, "onRes: " + resUri);
        long curTime = System.currentTimeMillis();
        synchronized (pending) {
            Iterator iterator = pending.iterator();
            while (iterator.hasNext()) {
                PendingPacket pendingPkt = (PendingPacket) iterator.next();
                // Every queued packet with this uri is removed, not just the first. The check
                // chain stops itself on its next run if the queue is now empty.
                if (pendingPkt.resUri == resUri) {
                    iterator.remove();
                    Logger.verbose(TAG, "onRes remove, total time=" + (curTime - pendingPkt.sendTime));
                }
            }
        }
    }

    public final void reset() {
        Logger.verbose(TAG, "reset");

        synchronized (pending) {
            pending.clear();
        }
        this.stopCheckTask();
    }


    /**
     * 启动一个检查 pending包的 定时任务，每次延迟1秒
     */
    private synchronized void startCheckTask() {
        Logger.verbose(TAG, "startCheckTask mCheckTaskRunning=" + checkTaskRunning);
        // The flag keeps a single chain running; only stopCheckTask clears it.
        if (!checkTaskRunning) {
            DaemonThreads.getDaemonHandler().postDelayed(checkTask, 1 * 1000);
            checkTaskRunning = true;
        }
    }

    /**
     * 停止检查 pending包的 定时任务
     */
    final synchronized void stopCheckTask() {
        Logger.verbose(TAG, "stopCheckTask mCheckTaskRunning=" + checkTaskRunning);
        DaemonThreads.getDaemonHandler().removeCallbacks(checkTask);
        checkTaskRunning = false;
    }

}

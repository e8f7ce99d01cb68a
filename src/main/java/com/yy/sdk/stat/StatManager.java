/*
 * Queues call statistics and sends them to the server one packet at a time over the linkd
 * connection. report() encodes a CallStat, appends it to the persisted HistoryQueue and starts
 * sending if idle. sendNext() transmits the queue head, stored in pending, and arms sendTask.
 * onMessage() matches the acknowledgement, drops the head, saves the queue and sends the next
 * packet. Outcomes go to the listener last given through reportWithListener.
 */
package com.yy.sdk.stat;

import android.content.Context;
import android.os.RemoteException;

import com.yy.sdk.callfacade.NetworkTimeouts;
import com.yy.sdk.linkd.LinkdManager;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StatManager extends StatManagerStub implements PacketListener {
    /**
     * Delay before sendTask runs, unless a matching acknowledgement cancels it first.
     */
    private static final int SEND_INTERVAL = NetworkTimeouts.pingTimeout;
    private LinkdConnListener transportCallback;
    HistoryQueue history;
    LinkdManager connection;
    Context context;
    StatPacket pending;
    private IStatResultListener listener;
    /**
     * Set by sendNext and cleared when the queue is empty or stopSending runs; report only starts
     * a send while it is false, so an in-flight packet is not sent again by a new report.
     */
    private volatile boolean sending;
    private Runnable sendTask;
    CallStatStore store;
    /**
     * Counter behind getPendingCount; zero means not yet seeded.
     */
    private int seq;

    // Entry points for the helper tasks that work on this manager.
    static void addPacket(StatManager manager, StatPacket packet) {
        manager.addToHistory(packet);
    }

    /**
     * Signals failure with code 1; stopSending uses code 2.
     */
    static void notifyFailed(StatManager manager) {
        manager.notifyListener(false, 1);
    }

    public StatManager(Context context, LinkdManager connection) {
        this.history = new HistoryQueue();
        this.pending = null;
        this.transportCallback = new LinkdConnListener(this);
        this.seq = 0;
        this.sending = false;
        this.sendTask = new ReportTask(this);
        this.listener = null;
        this.context = context;
        this.connection = connection;
        // Registers for 512456, the same number sendNext sends with, so replies under it reach
        // onMessage.
        connection.dispatch(512456, this);
        connection.addConnStatListener(this.transportCallback);
        this.store = new CallStatStore(context);
        DaemonThreads.getDaemonHandler().post(new LoadCrashRecordTask(this));
    }

    public final void save(CallStat info) {
        this.store.save(info);
    }

    /**
     * Packs the request under 512200 and tags the packet with info.reportTime, which onMessage
     * later compares with the response sequence. The stored CallStat is deleted only after the
     * packet is queued and saved.
     */
    public final synchronized void report(CallStat info) {
        CallStatRequest request = new CallStatRequest();
        request.setFrom(info);
        ByteBuffer data = ProtoHelper.buildPacket(512200, request);
        StatPacket packet = new StatPacket();
        packet.data = data.array();
        packet.timestamp = info.reportTime;
        addToHistory(packet);

        if (!this.sending) {
            sendNext();
        }
        this.store.delete();
    }

    public final void onMessage(int proto, ByteBuffer data, boolean isExtProto) {
        // Reads little-endian; extended packets are read from offset 10.
        data.order(ByteOrder.LITTLE_ENDIAN);
        if (isExtProto) {
            data.position(10);
        }
        if (proto == 512456) {
            StatResponse res = new StatResponse();
            try {
                res.unmarshal(data);
                Logger.verbose("stat-manager", res.toString());
                synchronized (this) {
                    if (this.pending != null) {
                        // A response counts only if its sequence equals the pending packet's
                        // timestamp; any other response is ignored and the timeout stays armed.
                        if (res.sequence == this.pending.timestamp) {
                            this.pending = null;
                            cancelTimeout();
                            notifyListener(true, 0);
                            // The head leaves the queue only here, after a match, and the shorter
                            // queue is saved before the next packet goes out.
                            this.history.dequeue();
                            this.history.saveTo(this.context);
                            sendNext();
                        }
                    }
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    private void addToHistory(StatPacket pack) {
        if (this.history == null) {
            this.history = new HistoryQueue();
        }
        this.history.enqueue(pack);
        this.history.saveTo(this.context);
    }

    final void scheduleTimeout() {
        DaemonThreads.getDaemonHandler().postDelayed(this.sendTask, (long) SEND_INTERVAL);
    }

    private void cancelTimeout() {
        DaemonThreads.getDaemonHandler().removeCallbacks(this.sendTask);
    }

    /**
     * Leaves the head in the queue, so only a matching response in onMessage removes it; a null or
     * empty queue just clears the sending flag.
     */
    final void sendNext() {
        if (this.history == null || this.history.isEmpty()) {
            this.sending = false;
            Logger.debug("stat-manager", "startStatSend, history queue empty");
            return;
        }
        Logger.debug("stat-manager", "startStatSend, begin send");
        this.sending = true;
        this.pending = this.history.peek();
        this.connection.sendBytesTagged(this.pending.data, 512456);
        scheduleTimeout();
    }

    /**
     * Reports code 2 to the listener but leaves pending and the queue untouched, so a later report
     * calls sendNext and starts again from the same head.
     */
    public final void stopSending() {
        this.sending = false;
        cancelTimeout();
        notifyListener(false, 2);
    }

    /**
     * Hands out increasing numbers seeded from the clock's low 32 bits, and reseeds whenever seq
     * is zero. Example: a first call with (int) millis equal to 5000 returns 5000 and leaves seq
     * at 5001.
     */
    public final int getPendingCount() {
        if (this.seq == 0) {
            this.seq = (int) System.currentTimeMillis();
        }
        int i = this.seq;
        this.seq = i + 1;
        return i;
    }

    /**
     * The listener stays set after this report, so later outcomes, including those of plain report
     * calls, also reach it until another listener replaces it.
     */
    public final synchronized void reportWithListener(CallStat info, IStatResultListener l) {
        this.listener = l;
        report(info);
    }

    /**
     * A RemoteException from the listener is printed and ignored.
     */
    private synchronized void notifyListener(boolean res, int code) {
        if (this.listener != null) {
            try {
                if (res) {
                    this.listener.onResult();
                } else {
                    this.listener.onError(code);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}

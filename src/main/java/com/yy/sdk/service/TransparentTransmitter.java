/*
 * Sends short text messages to other users through linkd and tracks them until they are
 * acknowledged. sendTransparentMsg marshals a CallUserInfo, wraps it in a forwarded packet (tag
 * 10696) sent via the transport, and queues a PendingMessage; ResendCheckTask is posted on the
 * daemon handler to process that queue. Incoming packets reach the static handlers through
 * PushMessageListener. Tag 10696 messages are deduplicated per sender by acceptMessage,
 * acknowledged with a tag 10952 packet and passed to ackCallback. Acks arrive either as SeqInfo
 * matched by sequence id or as tag 10952 packets matched by message id, and removeAckedSeq removes
 * the matching queue entry.
 */
package com.yy.sdk.service;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import com.yy.sdk.callfacade.NetworkTimeouts;
import com.yy.sdk.config.ClientInfo;
import com.yy.sdk.linkd.LinkdManager;
import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.Sized;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.call.CallUserInfo;
import com.yy.sdk.proto.call.IntPacket;
import com.yy.sdk.proto.linkd.ForwardInfo;
import com.yy.sdk.proto.linkd.SeqInfo;
import com.yy.sdk.proto.linkd.WrappedForwardPacket;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.Logger;

public final class TransparentTransmitter {
    public static int STATE_ERROR = 4;
    public static int STATE_INIT = 0;
    public static int STATE_PAUSED = 2;
    public static int STATE_RUNNING = 1;
    public static int STATE_STOPPED = 3;
    static String TAG = "lorlator-linkd";
    ClientInfo account;
    private boolean checkTaskRunning;
    EventCallback ackCallback;
    PacketListener linkdListener;
    Runnable checkTask;
    Sized protocolClient;
    /**
     * Messages awaiting acknowledgement; every access locks on the list itself.
     */
    LinkedList<PendingMessage> pendingSendQueue;
    /**
     * Maps a sender uid to a PendingQueue holding recently received message timestamps and the
     * lastSeen time used for eviction.
     */
    private Map seqSessions;
    /**
     * Zero until the first send, then seeded from the absolute value of the current time truncated
     * to int. It increments per message, and that value is the message id returned to callers.
     */
    int seqCounter;
    LinkdManager transport;

    static void handleForwardToUserAck(TransparentTransmitter transmitter, ByteBuffer buffer) {
        SeqInfo ack = new SeqInfo();
        try {
            ack.unmarshal(buffer);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        ((Buffer) buffer).rewind();
        // Matches on sequence id only; the msgId argument of -1 disables the message-id match.
        int msgId = transmitter.removeAckedSeq(ack.seqId, -1);
        Logger.verbose(TAG, "TransparentTrasmitter handleForwardToUserAck msgid=" + msgId);
        if (msgId != -1) {
            transmitter.ackCallback.onPairEvent(msgId, ack.status);
        }
    }

    static void handleForwardToUser(TransparentTransmitter transmitter, ByteBuffer buffer) {
        Logger.verbose(TAG, "TransparentTrasmitter handleForwardToUser");
        WrappedForwardPacket packet = new WrappedForwardPacket();
        try {
            packet.unmarshal(buffer);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        // Only tags 10696 and 10952 with a payload are handled; anything else just has its buffer
        // rewound.
        if (packet.payload != null && (packet.tag == 10696 || packet.tag == 10952)) {
            ByteBuffer payload = ByteBuffer.wrap(packet.payload);
            // Little-endian, the same byte order packAndSend uses when marshalling payloads.
            payload.order(ByteOrder.LITTLE_ENDIAN);
            String senderName = packet.forward.senderName;
            if (packet.tag == 10952) {
                Logger.verbose(TAG, "TransparentTrasmitter PTransparentMsgAck");
                IntPacket ack = new IntPacket();
                try {
                    ack.unmarshal(payload);
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    return;
                }
                // The ack carries the sender's message id, so matching is done by msgId with the
                // sequence-id criterion turned off.
                int msgId = transmitter.removeAckedSeq(-1, ack.value);
                if (msgId != -1) {
                    // This ack path always reports status 0 (STATE_INIT), whereas the SeqInfo path
                    // forwards ack.status.
                    transmitter.ackCallback.onPairEvent(msgId, STATE_INIT);
                }
            } else {
                Logger.verbose(TAG, "TransparentTrasmitter PTransparentMsg");
                CallUserInfo cui = new CallUserInfo();
                try {
                    cui.unmarshal(payload);
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    return;
                }
                // A null result means a duplicate: no ack is sent and the callback is not called.
                String msg = transmitter.acceptMessage(cui);
                if (msg != null) {
                    int msgId = cui.timestamp;
                    Logger.verbose(TAG, "transparentMsgAck");
                    int seqId = transmitter.protocolClient.size();
                    IntPacket ack = new IntPacket();
                    ack.value = msgId;
                    // Echoes the received timestamp back so the sender can find its queued message
                    // through the msgId branch of removeAckedSeq.
                    transmitter.packAndSend(10952, ack, seqId, senderName);
                    transmitter.ackCallback.onStringEvent(senderName, msg);
                }
            }
        } else {
            ((Buffer) buffer).rewind();
        }
    }

    /**
     * Returns cui.info for a message not seen before from this sender, or null if its timestamp is
     * already recorded. It also refreshes the sender's lastSeen and bounds the number of tracked
     * senders.
     */
    final String acceptMessage(CallUserInfo cui) {
        boolean existen = true;
        // Truncated to int, so ages are int differences; a wrap can make an age negative, and such
        // entries are treated as stale.
        int now = (int) System.currentTimeMillis();
        PendingQueue q = (PendingQueue) this.seqSessions.get(Integer.valueOf(cui.srcUid));
        if (q == null) {
            existen = false;
            q = new PendingQueue();
        }
        if (q.receivedSeqs == null) {
            q.receivedSeqs = new LinkedList();
        }
        if (q.receivedSeqs.contains(Integer.valueOf(cui.timestamp))) {
            return null;
        }
        // The check runs before adding, so the list settles at 201 entries: at 201 it drops the
        // oldest to 200 and then adds one.
        if (q.receivedSeqs.size() > 200) {
            q.receivedSeqs.removeFirst();
        }
        q.receivedSeqs.add(Integer.valueOf(cui.timestamp));
        synchronized (this.seqSessions) {
            LinkedList<Integer> dead = new LinkedList();
            // Eviction happens only when a new sender arrives while more than 100 are tracked.
            // Entries older than 86400000 ms (24 hours) or with negative age are dropped. If none
            // qualify, the key in age_min, which holds the sender with the greatest age, is
            // removed instead.
            if (!existen && this.seqSessions.size() > 100) {
                int age_max = 0;
                int age_min = 0;
                for (Integer id2 : (Set<Integer>) this.seqSessions.keySet()) {
                    int age = now - ((PendingQueue) this.seqSessions.get(id2)).lastSeen;
                    if (age < 0 || age > 86400000) {
                        dead.add(id2);
                    } else if (age > age_max) {
                        age_max = age;
                        age_min = id2.intValue();
                    }
                }
                if (dead.size() == 0) {
                    dead.add(Integer.valueOf(age_min));
                }
                while (dead.size() > 0) {
                    this.seqSessions.remove((Integer) dead.removeFirst());
                }
            }
            q.lastSeen = now;
            this.seqSessions.put(Integer.valueOf(cui.srcUid), q);
        }
        return cui.info;
    }

    /**
     * Returns the message id (cui.timestamp), which ackCallback.onPairEvent later reports when the
     * ack arrives.
     */
    public final int sendTransparentMsg(String userId, String transparentMsg) {
        Logger.verbose(TAG, "transparentMsg userId=" + userId + ", msg=" + transparentMsg);
        int seqId = this.protocolClient.size();
        CallUserInfo cui = new CallUserInfo();
        cui.srcUid = this.account.getUid();
        if (this.seqCounter == 0) {
            this.seqCounter = (int) System.currentTimeMillis();
            this.seqCounter = Math.abs(this.seqCounter);
        }
        int i = this.seqCounter;
        this.seqCounter = i + 1;
        cui.timestamp = i;
        cui.info = transparentMsg;
        ByteBuffer pkt = packAndSend(10696, cui, seqId, userId);
        PendingMessage pm = new PendingMessage();
        pm.buffer = pkt;
        // The sequence id is stored in type; handleForwardToUserAck matches SeqInfo.seqId against
        // it.
        pm.type = seqId;
        pm.msgId = cui.timestamp;
        pm.sendTime = System.currentTimeMillis();
        pm.timeout = NetworkTimeouts.pingTimeout;
        pm.retryCount = 3;
        // Splits the timeout across the retries; for example, a timeout of 9000 ms with 3 retries
        // gives a first resend time 3000 ms after sending.
        pm.nextResendTime = pm.sendTime + (pm.timeout / ((long) pm.retryCount));
        synchronized (this.pendingSendQueue) {
            this.pendingSendQueue.add(pm);
        }
        // Queued before starting the check task so that the task sees the message when it runs.
        startSendCheckTask();
        return cui.timestamp;
    }

    /**
     * Marshals the payload, wraps it in a forward packet addressed to userId with this account's
     * uid, name and app id, and sends it as packet 512292. It returns the built buffer, which
     * sendTransparentMsg keeps for resending.
     */
    final ByteBuffer packAndSend(int type, Marshallable payload, int seqId, String userId) {
        int len = payload.size();
        WrappedForwardPacket sp = new WrappedForwardPacket();
        // Sized exactly to payload.size(), so the backing array taken below holds just the
        // marshalled bytes.
        ByteBuffer pbuf = ByteBuffer.allocate(len);
        pbuf.order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer marshalled = payload.marshal(pbuf);
        ((Buffer) marshalled).rewind();
        sp.payload = marshalled.array();
        ForwardInfo fi = new ForwardInfo();
        fi.markRequest();
        fi.markResponse();
        fi.senderUid = this.account.getUid();
        fi.senderName = this.account.getName();
        fi.toName = userId;
        fi.appId = this.account.getAppId();
        fi.seqId = seqId;
        Logger.verbose(TAG, "sendToLinkd userId:" + userId + ", senderName:" + fi.senderName + ", seqId:" + fi.seqId + ", userId=" + userId + ", appId:" + fi.appId);
        sp.tag = type;
        sp.forward = fi;
        ByteBuffer buffer = ProtoHelper.buildPacket(512292, sp);
        this.transport.transmit(buffer);
        return buffer;
    }

    /**
     * Passing -1 for an argument disables that criterion. The first queued message that matches is
     * removed and its msgId returned; -1 means no match.
     */
    private int removeAckedSeq(int seq, int msgId) {
        synchronized (this.pendingSendQueue) {
            Iterator<PendingMessage> pick = this.pendingSendQueue.iterator();
            while (pick.hasNext()) {
                PendingMessage pm = (PendingMessage) pick.next();
                if (seq != -1 && pm.type == seq) {
                    pick.remove();
                    return pm.msgId;
                } else if (msgId != -1 && pm.msgId == msgId) {
                    pick.remove();
                    return pm.msgId;
                }
            }
            return -1;
        }
    }

    private synchronized void startSendCheckTask() {
        Logger.verbose(TAG, "startSendCheckTask mCheckTaskRunning=" + this.checkTaskRunning);
        // The flag keeps the task from being posted twice; its first run is 1000 ms later.
        if (!this.checkTaskRunning) {
            DaemonThreads.getDaemonHandler().postDelayed(this.checkTask, 1000);
            this.checkTaskRunning = true;
        }
    }

    final synchronized void stopSendCheckTask() {
        Logger.verbose(TAG, "stopSendCheckTask mCheckTaskRunning=" + this.checkTaskRunning);
        // Removes any posted run and clears the flag so the next send can post the task again.
        DaemonThreads.getDaemonHandler().removeCallbacks(this.checkTask);
        this.checkTaskRunning = false;
    }

    public TransparentTransmitter(ClientInfo ci, LinkdManager transport, Sized psc, EventCallback ackcb) {
        this.pendingSendQueue = new LinkedList();
        this.seqSessions = new HashMap();
        this.seqCounter = 0;
        this.linkdListener = new PushMessageListener(this);
        this.checkTask = new ResendCheckTask(this);
        this.account = ci;
        this.transport = transport;
        this.protocolClient = psc;
        this.ackCallback = ackcb;
        // The same listener is registered for both packet ids; PushMessageListener routes them to
        // the static handlers.
        transport.dispatch(512292, this.linkdListener);
        transport.dispatch(512804, this.linkdListener);
    }
}

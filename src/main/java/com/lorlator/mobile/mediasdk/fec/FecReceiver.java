/*
 * Runs per-sender parity recovery on the receive side in one process-wide instance. onFecData
 * creates a FecSession for a uid on its first parity packet, and only at that point purges
 * sessions idle over 300 seconds. feedPacket passes data only to a uid that already has a session.
 * Packets rebuilt by either path are parsed in deliverPacket and handed to the listener if valid.
 * Both feeding methods are synchronized, so sessions change on one thread at a time.
 */
package com.lorlator.mobile.mediasdk.fec;

import android.util.SparseArray;

import com.lorlator.mobile.audio.VoiceDataListener;
import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.mediasdk.ChatQualityVoiceReply;
import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.mediasdk.VoicePacket;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.SharedState;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

public final class FecReceiver {
    private static FecReceiver instance = null;
    private VoiceDataListener listener;
    /**
     * Maps each sender uid to its FecSession.
     */
    private SparseArray mDecoders = new SparseArray();
    public final int timeoutSeconds = 300;

    public static synchronized FecReceiver getInstance() {
        FecReceiver fecReceiver;
        synchronized (FecReceiver.class) {
            if (instance == null) {
                instance = new FecReceiver();
            }
            fecReceiver = instance;
        }
        return fecReceiver;
    }

    private FecReceiver() {
    }

    public final void setListener(VoiceDataListener listener) {
        this.listener = listener;
    }

    /**
     * Data for a uid with no session is not stored, so it cannot help any later recovery.
     */
    public final synchronized void feedPacket(boolean isCompact, byte[] data, int seq, int uid) {
        int index = this.mDecoders.indexOfKey(uid);
        if (index >= 0) {
            for (byte[] pkt : (List<byte[]>) ((FecSession) this.mDecoders.valueAt(index)).addPacket(isCompact, data, seq)) {
                deliverPacket(isCompact, pkt);
            }
        }
    }

    /**
     * Parses a rebuilt packet and passes it on only if VoicePacket finds it valid. Malformed or
     * unrecognised packets are dropped silently. The listener's second argument is true for the
     * compact and extended forms and false for the other two.
     */
    private void deliverPacket(boolean isCompact, byte[] data) {
        if (isCompact) {
            // 25 bytes covers every fixed field read below, through the payload1 length:
            // 2+1+1+4+4+4+1+1+4+1+2.
            if (data.length < 25) {
                return;
            }
            MediaProto.ChatQualityVoiceExRes packet = new MediaProto.ChatQualityVoiceExRes();
            ByteBuffer bbuf = ByteBuffer.wrap(data);
            // The leading short is the declared length. It is compared later with the read
            // position to see whether a second segment follows.
            int flag = bbuf.getShort();
            bbuf.get();
            packet.fnum = bbuf.get();
            packet.seq = bbuf.getInt();
            packet.stamp = bbuf.getInt();
            packet.from = bbuf.getInt();
            packet.ssrc = bbuf.get();
            packet.type = bbuf.get();
            packet.fidx = bbuf.getInt();
            packet.foff1 = bbuf.get();
            // This sets bits in the packet's own flag field, not in the local flag read above.
            packet.flag |= 0xffffff80;
            packet.isFec = true;
            int len1 = bbuf.getShort();
            if (len1 < 0 || len1 > bbuf.remaining()) {
                return;
            }
            byte[] tmp = new byte[len1];
            bbuf.get(tmp);
            packet.payload1 = tmp;
            // A second segment is read only when the declared length runs past payload1 and at
            // least its 1-byte offset and 2-byte size remain.
            if (flag > bbuf.position() && bbuf.remaining() >= 3) {
                packet.foff2 = bbuf.get();
                int len2 = bbuf.getShort();
                if (len2 < 0 || len2 > bbuf.remaining()) {
                    return;
                }
                tmp = new byte[len2];
                bbuf.get(tmp);
                packet.payload2 = tmp;
            }
            VoicePacket vpacket = new VoicePacket(packet);
            if (vpacket.isValid()) {
                Logger.debug("yy-fec", "[FEC]recovered Compact PChatQualityVoiceRes:" + packet.seq);
                this.listener.onVoiceData(vpacket, true);
                return;
            }
            return;
        }
        // Non-compact packets are told apart by the int at offset 4, the same offset the decoder
        // reads its sourceId from.
        switch (NetworkUtils.readIntAtOffset4(data)) {
            case 9730:
                ChatQualityVoiceReply packet2 = new ChatQualityVoiceReply();
                if (packet2.parse(data)) {
                    packet2.rawPacket = data;
                    VoicePacket vpacket2 = new VoicePacket(packet2);
                    if (vpacket2.isValid()) {
                        Logger.debug("yy-fec", "[FEC]recovered PChatVoice:" + packet2.seq);
                        this.listener.onVoiceData(vpacket2, false);
                        return;
                    }
                    return;
                }
                return;
            case 46082:
                MediaProto.ChatQualityVoiceRes packet3 = new MediaProto.ChatQualityVoiceRes();
                if (packet3.parse(data)) {
                    packet3.rawPacket = data;
                    VoicePacket vpacket3 = new VoicePacket(packet3);
                    if (vpacket3.isValid()) {
                        Logger.debug("yy-fec", "[FEC]recovered PChatQualityVoiceRes:" + packet3.seq);
                        this.listener.onVoiceData(vpacket3, false);
                        return;
                    }
                    return;
                }
                return;
            case 71682:
                MediaProto.ChatQualityVoiceExRes packet4 = new MediaProto.ChatQualityVoiceExRes();
                if (packet4.parse(data, SharedState.ready.get())) {
                    packet4.rawPacket = data;
                    VoicePacket vpacket4 = new VoicePacket(packet4);
                    if (vpacket4.isValid()) {
                        Logger.debug("yy-fec", "[FEC]recovered PChatQualityVoiceExRes:" + packet4.seq);
                        this.listener.onVoiceData(vpacket4, true);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * A new session takes its grid size from this packet and needs positive counts. Later packets
     * with different counts reuse the existing grid. A resetFlag drops the existing session's
     * blocks before the parity is added.
     */
    public final synchronized void onFecData(MediaProto.VoiceFecData data) {
        int index = this.mDecoders.indexOfKey(data.fromUid);
        if (index < 0) {
            if (data.rowCount <= 0 || data.colCount <= 0) {
                return;
            }
            long currentTime = new Date().getTime() / 1000;
            removeExpired(currentTime);
            FecSession session = new FecSession();
            session.init(data.rowCount, data.colCount);
            session.setLastActive(currentTime);
            this.mDecoders.put(data.fromUid, session);
            // Looked up again because inserting into a key-sorted SparseArray can shift indices.
            index = this.mDecoders.indexOfKey(data.fromUid);
        } else if (data.resetFlag) {
            ((FecSession) this.mDecoders.valueAt(index)).clearBlocks();
        }
        for (byte[] pkt : (List<byte[]>) ((FecSession) this.mDecoders.valueAt(index)).addFecData(data)) {
            deliverPacket(data.isCompact, pkt);
        }
    }

    /**
     * Walks backwards so that removing an entry does not shift the ones still to be checked. For
     * example, a session last active at 1000 is removed once current exceeds 1300.
     */
    private void removeExpired(long current) {
        for (int i = this.mDecoders.size() - 1; i >= 0; i--) {
            if (((FecSession) this.mDecoders.valueAt(i)).getLastActive() + 300 < current) {
                this.mDecoders.remove(this.mDecoders.keyAt(i));
            }
        }
    }
}

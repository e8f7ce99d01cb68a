/*
 * Wraps a TcpLink in an RSA-then-RC4 handshake. Once the TCP connect completes, the client sends
 * its RSA public key and expects an RC4 key back from the server, encrypted under that key; only
 * then does it carry traffic. The state field moves from 0 to 1 after the key request is sent and
 * to 2 after the RC4 key is set. EncryptedLinkCallback makes both of those changes. send refuses
 * everything before state 2 and passes outgoing buffers through rc4.encrypt. The callback decrypts
 * incoming bytes and reframes them, using recvBuffer, packetBuffer and decryptedBuffer.
 */
package com.lorlator.mobile.video.network;

import com.lorlator.mobile.mediasdk.crypto.ProtoRsa;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.RC4Crypt;
import com.lorlator.mobile.video.packet.BytesPayload;
import com.lorlator.mobile.video.packet.HeaderUtil;
import com.lorlator.mobile.video.packet.NullPayload;
import com.lorlator.mobile.video.packet.ProtocolException;

import java.net.InetSocketAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class EncryptedLink extends AbstractConnection {
    private ProtoRsa rsaKeys = null;

    PacketHandler listener;
    // 0 = initial, 1 = key exchange, 2 = established
    int state;
    TcpLink tcpLink;
    RC4Crypt rc4 = new RC4Crypt();
    ByteBuffer recvBuffer;
    private PacketHandler tcpCallback;
    int packetLength = 0;
    ByteBuffer decryptedBuffer;
    byte[] packetBuffer;

    public EncryptedLink(LinkManager manager, InetSocketAddress addr, PacketHandler callback) {
        super(addr, callback);
       
        // The callback rejects any packet longer than packetBuffer or decryptedBuffer, so the
        // smaller capacity of 10250 bytes is the largest packet this link can deliver. recvBuffer
        // is twice that so a full packet plus the start of the next can be buffered.
        packetBuffer = new byte[20500];
        recvBuffer = ByteBuffer.allocate(20500);
        decryptedBuffer = ByteBuffer.allocate(10250); 

        // The callback is built before tcpLink, so the TCP link reports its events to the
        // handshake logic here. Only listener, the caller's handler, is told once the handshake is
        // done.
        tcpCallback = new EncryptedLinkCallback(this);
        tcpLink = new TcpLink(manager, addr, tcpCallback);
        listener = callback;
        state = 0;
    }
    /**
     * initialize TCP connection
     * that is actually 3-way handshake procedure.
     */
    @Override
    public final boolean open() {
        return tcpLink.open();
    }

    /**
     * release encrypt TCP link.
     */
    @Override
    public final void close() {
        tcpLink.close();
    }

    @Override
    public final boolean send(ByteBuffer buffer) {
        // No RC4 key exists until state 2, so data is refused and false tells the caller nothing
        // was written.
        if (state != 2) {
            return false;
        }

        if (rc4 != null) {
            rc4.encrypt(buffer);
        }
        return tcpLink.send(buffer);
    }

    final boolean exchangeKey() {
    	
        Logger.info("yy-network", "Exchange key with server " + address.toString());
        
        // ProtoRsa.getInstance is tried up to five times, and an exception only logs and retries.
        // If no instance results, false is returned, and the callback turns that into a TCP error.
        for (int i = 0; i < 5; ++i) {
            try {
                rsaKeys = ProtoRsa.getInstance();
            } catch (Exception ex) {
                Logger.info("yy-network", "ProtoRSA.generate fail", ex);
            }
            if (rsaKeys != null) {
                break;
            }
        }
        if (rsaKeys == null) {
        	Logger.error("yy-network", "ProtoRSA.generate fail finally");
            return false;
        }
        
        // The key request is a 10-byte little-endian header followed by the BytesPayload holding
        // the exponent and modulus. The header is a 4-byte total length, a 4-byte uri taken from
        // the payload type and a 2-byte version of 200. For example, a 140-byte payload gives a
        // 150-byte buffer whose first int is 150.
        byte[] e = rsaKeys.getPublicKey().getPublicExponent().toByteArray();
        byte[] m = rsaKeys.getPublicKey().getModulus().toByteArray();
        BytesPayload tp = new BytesPayload(e, m);
        int uri = tp.type;
        int totalLen = tp.size() + 10;
        ByteBuffer buffer = ByteBuffer.allocate(totalLen);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // 包长度
        buffer.putInt(totalLen);
        // 协议uri
        buffer.putInt(uri);
        // 协议版本
        buffer.putShort((short) 200);
        ByteBuffer encoded = tp.encode(buffer);
        // rewind moves the position back to 0 so that tcpLink.send writes from the header onward.
        encoded.rewind();
       
        return tcpLink.send(encoded);
    }

    /**
     * buf must hold exactly one packet from index 0 to limit. The uri is checked first, then that
     * the little-endian length at offset 0 equals limit. After that comes a short-prefixed blob at
     * offset 10, which is RSA-decrypted into the RC4 key. Any mismatch returns false and leaves
     * the RC4 key unset.
     */
    final boolean parseRc4Key(ByteBuffer buf) {
        int uri = HeaderUtil.readUri(buf);
        if (uri != RC4_KEY_PROTO_URI) {
            Logger.error("yy-network", "rc4key from media server is not valid");
            return false;
        }

        buf.order(ByteOrder.LITTLE_ENDIAN);
        // check length
        if (buf.getInt(0) != buf.limit()) {
            Logger.error("yy-network", "rc4key from media server is not valid");
            return false;
        }

        NullPayload pl = new NullPayload();
        // Skips the same 10-byte header layout that exchangeKey writes.
        buf.position(10);
        
        // decode payload
        try {
            try {
                // A buffer too short for the 2-byte length, or for blobLen bytes after it, raises
                // BufferUnderflowException. That is wrapped as a ProtocolException and ends in
                // false.
                short blobLen = buf.getShort();
                if (blobLen < 0) {
                    Logger.error("yy-network", "rc4key from media server is not valid");
                    return false;
                }
                pl.data = new byte[blobLen];
                buf.get(pl.data, 0, blobLen);
            } catch (BufferUnderflowException e1) {
                e1.printStackTrace();
                throw new ProtocolException(e1);
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            return false;
        }

         
        if (pl.data.length <= 0) {
            Logger.error("yy-network", "rc4key from media server is not valid");
            return false;
        }
        // rsaKeys is non-null here, because state 1 is only set after exchangeKey returns true.
        byte[] key = rsaKeys.decrypt(pl.data);
        if (key == null) {
        	Logger.error("yy-network", "rc4key from media server is not valid");
            return false;
        }

        rc4.setKey(key);
       
        Logger.info("yy-network", "Exchange key Succeed");
        return true;
    }

    static final int RC4_KEY_PROTO_URI = 0x8702;
}

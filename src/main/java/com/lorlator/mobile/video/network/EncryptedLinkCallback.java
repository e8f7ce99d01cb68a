/*
 * Receives TcpLink events for an EncryptedLink and drives its handshake state. onOpen starts the
 * key exchange in state 0. In state 1 the next received chunk is taken as the RC4 key reply. In
 * state 2, incoming bytes are decrypted, accumulated in recvBuffer and split into whole packets
 * that go one at a time to the caller's listener. Every failure calls tcpLink.handleError, which
 * closes the link and comes back here as onClose.
 */
package com.lorlator.mobile.video.network;

import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class EncryptedLinkCallback implements PacketHandler {
    final EncryptedLink owner;

    EncryptedLinkCallback(EncryptedLink owner) {
        this.owner = owner;
    }

    @Override
    public final void onOpen() {
        Logger.info("yy-audio", "[tcp-link]onConnected!");
        if (owner.state == 0) {
            // start RC4 key exchange
            if (!owner.exchangeKey()) {
                Logger.error("yy-network", "getRC4Key failed connId = " + owner.id);
                owner.tcpLink.handleError();
            } else {
                owner.state = 1;
            }
        }
    }

    @Override
    public final void onClose() {
        Logger.error("yy-audio", "[tcp-link]onError!");
        owner.listener.onClose();
    }

    @Override
    public final void onPacket(ByteBuffer recvBuf) {
        // The whole chunk is parsed as the key reply, and parseRc4Key requires its length field to
        // equal the chunk size. The reply must therefore arrive in a single read. recvBuf is
        // cleared so the TCP read buffer starts empty next time.
        if (owner.state == 1) {
            owner.decryptedBuffer.clear();
            owner.decryptedBuffer.put(recvBuf);
            owner.decryptedBuffer.flip();
            recvBuf.clear();

            if (owner.parseRc4Key(owner.decryptedBuffer)) {
                owner.state = 2;
                if (owner.listener != null) {
                    owner.listener.onOpen();
                }
            } else {
            	Logger.error("yy-network", "readRC4Key failed connId = " + owner.id);
                owner.tcpLink.handleError();
            }
            
            Logger.info("yy-audio", "[tcp-link]on key exchange!");
        } else if (owner.state == 2) {
            if (owner.rc4 != null) {
                owner.rc4.decrypt(recvBuf);
            }
            // recvBuffer stays in write mode between calls, so its position is the number of
            // buffered bytes. That is why the loop tests position and reads headers with absolute
            // gets at index 0.
            owner.recvBuffer.put(recvBuf);
            recvBuf.clear();
            while (owner.recvBuffer.position() >= 4) {
                owner.recvBuffer.order(ByteOrder.LITTLE_ENDIAN);
                
                int uriOrLen = owner.recvBuffer.getInt(0);
       
                // With the top bit of the first little-endian int set, the length is the first
                // short shifted right by 4. For example, 0x80000640 gives the short 0x0640, and
                // 0x0640 >> 4 is 100. Otherwise the int itself is the length. A negative short
                // gives a negative length that the check below rejects.
                if ((uriOrLen & 0x80000000) != 0) {
                    owner.packetLength =    
                        owner.recvBuffer.getShort(0) >> 4;
                } else {
                    owner.packetLength = uriOrLen;
                }

                // A length outside 1..10250 cannot be framed. The buffered bytes are discarded,
                // the link is failed, and the rest of this chunk is dropped.
                if (owner.packetLength <= 0
                        || owner.packetLength > owner.packetBuffer.length
                        || owner.packetLength > owner.decryptedBuffer.capacity()) {
                    Logger.error("yy-network", "invalid packet length " + owner.packetLength
                            + " connId = " + owner.id);
                    owner.recvBuffer.clear();
                    owner.tcpLink.handleError();
                    return;
                }
                
                if (owner.recvBuffer.position() < owner.packetLength) {
                    break;
                } else {
                    // flip, get and compact remove exactly one packet from the front and leave any
                    // following bytes at index 0, still in write mode, for the next pass.
                    // decryptedBuffer is reused for every packet, so the listener must finish with
                    // it before onPacket returns.
                    owner.recvBuffer.flip();
                    owner.recvBuffer.get(owner.packetBuffer, 0, owner.packetLength);
                    owner.recvBuffer.compact();

                    owner.decryptedBuffer.clear();
                    owner.decryptedBuffer.put(owner.packetBuffer, 0, owner.packetLength);
                    owner.decryptedBuffer.flip();
                    if (owner.listener != null) {
                        owner.listener.onPacket(owner.decryptedBuffer);
                    }
                }
            }
        }
    }
}

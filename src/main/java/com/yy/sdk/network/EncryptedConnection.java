/*
 * Adds an RSA-to-RC4 key exchange on top of BaseConnection. After the socket connects, exchangeKey
 * creates an RSA key pair and sends its public exponent and modulus through the subclass's
 * sendRaw. readKeyResponse then checks the server's reply, RSA-decrypts the RC4 key it carries and
 * installs it. From then on encrypt and decrypt pass all traffic through that one RC4 object.
 */
package com.yy.sdk.network;

import com.yy.sdk.proto.ByteArrayPair;
import com.yy.sdk.proto.LengthPrefixedBytes;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.RsaCipher;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.RC4Crypt;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class EncryptedConnection extends BaseConnection {
    private RC4Crypt rc4 = null;
    private int protoVersion;
    private RsaCipher rsaKeys = null;
    private int rc4Magic;

    protected abstract int sendRaw(ByteBuffer byteBuffer);

    public EncryptedConnection(InetSocketAddress address, ConnectionListener listener) {
        super(address, listener);
        this.rc4 = new RC4Crypt();
        // Both values are fixed here: the first is handed to the key request, the second is the
        // URI a valid key response must carry.
        this.protoVersion = 4356;
        this.rc4Magic = 5380;
    }

    protected final boolean hasRc4Key() {
        return this.rc4 != null;
    }

    protected final boolean exchangeKey() {
        Logger.info("lorlator-network", "Exchange key with server " + this.address.toString());
        int i = 0;
        // RSA key creation is tried up to five times; an exception or a null result each use up
        // one attempt.
        while (i < 5) {
            try {
                this.rsaKeys = RsaCipher.getInstance();
            } catch (Exception e) {
                Logger.warnWithThrowable("lorlator-network", "ProtoRSA.generate fail", e);
            }
            if (this.rsaKeys != null) {
                break;
            } else {
                i++;
            }
        }
        if (this.rsaKeys == null) {
            Logger.error("lorlator-network", "ProtoRSA.generate fail finally");
            return false;
        }
        // 发送RSA公钥的指数e和模数n
        byte[] x = this.rsaKeys.getPublicKey().getPublicExponent().toByteArray();
        byte[] y = this.rsaKeys.getPublicKey().getModulus().toByteArray();
        ByteArrayPair request = new ByteArrayPair(this.protoVersion, x, y);
        // Returns true as soon as the request is handed to sendRaw; write failures are handled
        // inside sendRaw itself.
        sendRaw(ProtoHelper.buildPacket(request.code, request));
        return true;
    }

    protected final boolean readKeyResponse(ByteBuffer packet) {
        if (ProtoHelper.readUri(packet) != this.rc4Magic) {
            Logger.error("lorlator-network", "rc4key from media server is not valid");
            return false;
        }
        // The first 4 bytes, read little-endian, must equal the buffer's limit, so the whole
        // response has to arrive as exactly one packet.
        packet.order(ByteOrder.LITTLE_ENDIAN);
        if (packet.getInt(0) != packet.limit()) {
            Logger.error("lorlator-network", "rc4key from media server is not valid");
            return false;
        }
        LengthPrefixedBytes rc4Key = new LengthPrefixedBytes();
        // Position 10 skips the packet header so unmarshal starts at the length-prefixed encrypted
        // key.
        packet.position(10);
        try {
            rc4Key.unmarshal(packet);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return false;
        }
        // An empty key and a failed RSA decryption both reject the response.
        if (rc4Key.data.length > 0) {
            byte[] rc4KeyBytes = this.rsaKeys.decrypt(rc4Key.data);
            if (rc4KeyBytes == null) {
                Logger.error("lorlator-network", "rc4key from media server is not valid");
                return false;
            }
            this.rc4.setKey(rc4KeyBytes);
            Logger.info("lorlator-network", "Exchange key Succeed");
            return true;
        }
        Logger.error("lorlator-network", "rc4key from media server is not valid");
        return false;
    }

    protected final ByteBuffer encrypt(ByteBuffer src) {
        return this.rc4 != null ? this.rc4.encrypt(src) : null;
    }

    protected final boolean decrypt(ByteBuffer data) {
        return this.rc4 != null ? this.rc4.decrypt(data) : false;
    }
}

// Stand-in for the call SDK's audio media proxy (UDP and TCP on 127.0.0.1).
package stubs.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Speaks the record format of the native stand-in (stubs/native): little-endian u32 length,
 * u32 uri, u16 200, then the fields in order. It answers logins, pings and checks, keeps who is
 * logged in to which session (uid and sid of the login, until its leave) and relays every voice
 * packet to each audio link of the sender's session, the sender included. A video link (its
 * login's last field is 1) is relayed to the session's other video links: its media packets (no
 * uri; the top bit of the first u32 is set), its transmissions to the peer (3584514) and its
 * sound probes (P2pPing3, 41218).
 * Over TCP the client first sends its RSA key (uri 4356); the answer (uri 34562) carries an RC4
 * key encrypted with it, and both directions are RC4 streams from then on.
 */
public final class MediaProxyServer {
    static final int LOGIN_PROXY2 = 205570, LOGIN_UDP2 = 205314, LOGIN_RES = 205826;
    static final int CHECK = 208898, CHECK_RES = 209154;
    static final int PING = 208386, PING_RES = 208642;
    static final int VOICE = 45826, VOICE_RES = 46082, VOICE_EX = 71426, VOICE_EX_RES = 71682;
    static final int GET_CALL_CONFIG = 256200, CALL_CONFIG = 256456;
    static final int LEAVE_UDP = 209410, LEAVE_TCP = 209666;
    static final int RSA_KEY = 4356, RC4_KEY = 34562;
    static final int P2P_PING3 = 41218, TRANSMISSION = 3584514;

    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private volatile boolean running = true;
    /** Packets received per client address. */
    private final Map<SocketAddress, AtomicInteger> received = new ConcurrentHashMap<>();
    /** Uris received, in order, for whoever watches the server. */
    public final java.util.List<Integer> uris = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** While set, nothing is answered. */
    public volatile boolean silent;
    /** Time each answer takes, as over a real network. */
    public volatile int delayMs;

    /** A logged-in link: its uid and session, whether it is a video link, and how to send to it. */
    static final class Member {
        final int uid, sid;
        final boolean video;
        final java.util.function.Consumer<byte[]> link;

        Member(int uid, int sid, boolean video, java.util.function.Consumer<byte[]> link) {
            this.uid = uid;
            this.sid = sid;
            this.video = video;
            this.link = link;
        }
    }

    private final Map<SocketAddress, Member> members = new ConcurrentHashMap<>();

    /** The session a uid is logged in to, or 0. */
    public int sidOf(int uid) {
        for (Member m : members.values()) {
            if (m.uid == uid) {
                return m.sid;
            }
        }
        return 0;
    }

    public MediaProxyServer(int port) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(lo, port));
        tcp = new ServerSocket();
        tcp.bind(new InetSocketAddress(lo, udp.getLocalPort()));
        Thread u = new Thread(this::udpLoop, "media-proxy-udp");
        u.setDaemon(true);
        u.start();
        Thread t = new Thread(this::acceptLoop, "media-proxy-tcp");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return udp.getLocalPort();
    }

    public void stop() {
        running = false;
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        MediaProxyServer s = new MediaProxyServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("media proxy on 127.0.0.1:" + s.getPort() + " (udp and tcp)");
        Thread.currentThread().join();
    }

    // ---- records ----

    static ByteBuffer record(int uri, int... ints) {
        ByteBuffer b = ByteBuffer.allocate(10 + 4 * ints.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(b.capacity()).putInt(uri).putShort((short) 200);
        for (int v : ints) {
            b.putInt(v);
        }
        return b;
    }

    static int[] ints(ByteBuffer req, int n) {
        int[] v = new int[n];
        for (int i = 0; i < n && 10 + 4 * i + 4 <= req.limit(); i++) {
            v[i] = req.getInt(10 + 4 * i);
        }
        return v;
    }

    /** The answer to one request, or null; link sends to the requester. */
    byte[] answer(SocketAddress from, byte[] data, java.util.function.Consumer<byte[]> link) {
        if (data.length < 10) {
            return null;
        }
        ByteBuffer req = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        boolean media = req.getInt(0) < 0;
        int uri = media ? 0 : req.getInt(4);
        if (!media) {
            uris.add(uri);
        }
        int count = received.computeIfAbsent(from, k -> new AtomicInteger()).incrementAndGet();
        if (silent) {
            return null;
        }
        if (media) {
            relay(from, data, false);
            return null;
        }
        int now = (int) System.currentTimeMillis();
        switch (uri) {
        case LOGIN_PROXY2:
        case LOGIN_UDP2: {
            int[] v = ints(req, 2);
            members.put(from, new Member(v[0], v[1], req.getInt(data.length - 4) == 1, link));
            return record(LOGIN_RES, v[0], v[1]).array();
        }
        case PING: {
            int[] v = ints(req, 5);
            return record(PING_RES, now, v[2], 0, v[4], count).array();
        }
        case CHECK: {
            int[] v = ints(req, 3);
            return record(CHECK_RES, now, v[2], 0).array();
        }
        case GET_CALL_CONFIG:
            // no settings: two empty arrays
            return record(CALL_CONFIG, 0, 0).array();
        case VOICE:
        case VOICE_EX: {
            byte[] back = data.clone();
            ByteBuffer.wrap(back).order(ByteOrder.LITTLE_ENDIAN).putInt(4, uri == VOICE ? VOICE_RES : VOICE_EX_RES);
            relay(from, back, true);
            return null;
        }
        case P2P_PING3:
        case TRANSMISSION: {
            Member sender = members.get(from);
            if (sender != null && sender.video) {
                relay(from, data, false);
            }
            return null;
        }
        case LEAVE_UDP:
        case LEAVE_TCP:
            received.remove(from);
            members.remove(from);
            return null;
        default:
            return null;
        }
    }

    /**
     * Sends a packet to each link of the sender's session of the sender's kind (audio or video),
     * the sender's own when self is set.
     */
    private void relay(SocketAddress from, byte[] packet, boolean self) {
        Member sender = members.get(from);
        for (Map.Entry<SocketAddress, Member> e : members.entrySet()) {
            Member m = e.getValue();
            if (sender != null && m.sid == sender.sid && m.video == sender.video && (self || !e.getKey().equals(from))) {
                if (delayMs > 0) {
                    sleep(delayMs);
                }
                m.link.accept(packet);
            }
        }
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- UDP ----

    private void udpLoop() {
        byte[] buf = new byte[10250];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                byte[] data = java.util.Arrays.copyOf(p.getData(), p.getLength());
                SocketAddress from = p.getSocketAddress();
                byte[] out = answer(from, data, b -> {
                    try {
                        udp.send(new DatagramPacket(b, b.length, from));
                    } catch (IOException e) {
                        // the member is gone
                    }
                });
                if (out != null) {
                    if (delayMs > 0) {
                        Thread.sleep(delayMs);
                    }
                    udp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (IOException | InterruptedException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    // ---- TCP ----

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = tcp.accept();
                Thread t = new Thread(() -> serve(s), "media-proxy-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private static byte[] readFrame(DataInputStream in) throws IOException {
        byte[] head = new byte[4];
        in.readFully(head);
        int len = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (len < 10 || len > 10250) {
            throw new IOException("bad length " + len);
        }
        byte[] frame = new byte[len];
        System.arraycopy(head, 0, frame, 0, 4);
        in.readFully(frame, 4, len - 4);
        return frame;
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            DataInputStream plain = new DataInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            // key exchange: u16 length + modulus, u16 length + exponent
            ByteBuffer keyReq = ByteBuffer.wrap(readFrame(plain)).order(ByteOrder.LITTLE_ENDIAN);
            if (keyReq.getInt(4) != RSA_KEY) {
                return;
            }
            keyReq.position(10);
            byte[] modulus = new byte[keyReq.getShort() & 0xFFFF];
            keyReq.get(modulus);
            byte[] exponent = new byte[keyReq.getShort() & 0xFFFF];
            keyReq.get(exponent);
            PublicKey clientKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
            byte[] rc4Key = new byte[16];
            new SecureRandom().nextBytes(rc4Key);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, clientKey);
            byte[] blob = rsa.doFinal(rc4Key);
            ByteBuffer keyRes = ByteBuffer.allocate(12 + blob.length).order(ByteOrder.LITTLE_ENDIAN);
            keyRes.putInt(keyRes.capacity()).putInt(RC4_KEY).putShort((short) 200).putShort((short) blob.length).put(blob);
            out.write(keyRes.array());
            out.flush();

            Cipher dec = Cipher.getInstance("ARCFOUR");
            dec.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rc4Key, "ARCFOUR"));
            Cipher enc = Cipher.getInstance("ARCFOUR");
            enc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rc4Key, "ARCFOUR"));
            DataInputStream in = new DataInputStream(new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = plain.read(b, off, len);
                    if (n > 0) {
                        byte[] clear = dec.update(b, off, n);
                        System.arraycopy(clear, 0, b, off, n);
                    }
                    return n;
                }
            });
            SocketAddress from = sock.getRemoteSocketAddress();
            java.util.function.Consumer<byte[]> link = b -> {
                synchronized (enc) {
                    try {
                        out.write(enc.update(b));
                        out.flush();
                    } catch (IOException e) {
                        // the member is gone
                    }
                }
            };
            try {
                while (running) {
                    byte[] answer = answer(from, readFrame(in), link);
                    if (answer != null) {
                        link.accept(answer);
                    }
                }
            } finally {
                members.remove(from);
            }
        } catch (Exception e) {
            // connection closed
        }
    }
}

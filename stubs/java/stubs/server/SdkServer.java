// Stand-in for the call SDK's servers (LBS, linkd, group signalling, names, stats): one loopback TCP server.
package stubs.server;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

/**
 * Speaks the client's framing (u32 length | u32 uri | u16 200 | body, little-endian), the RSA/RC4
 * key exchange (4356 to 5380) and answers from its own state: registered apps (key and secret),
 * logged-in users with their cookies, groups with their members. The LBS answers with its own
 * address as the linkd, so one port serves both.
 */
public final class SdkServer {
    /** Ports the client's LBS tries; the server takes the first free one unless a port is given. */
    public static final int[] LBS_PORTS = {6001, 5001, 4001};

    private final ServerSocket socket;
    private final Map<String, String> apps = new ConcurrentHashMap<String, String>();
    private final Map<Integer, User> usersByUid = new ConcurrentHashMap<Integer, User>();
    private final Map<String, User> usersByName = new ConcurrentHashMap<String, User>();
    private final Map<String, List<Integer>> groups = new ConcurrentHashMap<String, List<Integer>>();
    private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
    private final AtomicInteger nextUid = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();
    /** Media server handed out with a group join; 0 means this server's own address. */
    public volatile int mediaPort = 0;
    /** Every request uri received, in order. */
    public final List<Integer> received = new CopyOnWriteArrayList<Integer>();

    public int received(int uri) {
        int n = 0;
        for (int u : received) if (u == uri) n++;
        return n;
    }

    /** Request uris the server leaves unanswered. */
    public final List<Integer> unanswered = new CopyOnWriteArrayList<Integer>();
    /** Groups whose join is refused (answered without a media server). */
    public final List<String> closedGroups = new CopyOnWriteArrayList<String>();
    /** Pings answered. */
    public final AtomicInteger pings = new AtomicInteger();
    /** Stat packets received, newest last (their timestamps). */
    public final List<Integer> stats = new CopyOnWriteArrayList<Integer>();

    static final class User {
        int uid;
        String name;
        byte[] cookie;
        Conn conn;
    }

    public SdkServer(int port) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Binds the first free port of the client's LBS port list. */
    public static SdkServer onLbsPort() throws IOException {
        for (int p : LBS_PORTS) {
            try {
                return new SdkServer(p);
            } catch (IOException e) {
                // taken, try the next one
            }
        }
        throw new IOException("no LBS port free");
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void addApp(String appKey, String secret) {
        apps.put(appKey, secret);
    }

    /**
     * The LBS address source the client reads first: files "LBS" and "WT_LBS" in its files dir,
     * each a serialized list holding 127.0.0.1.
     */
    public static void writeLbsAddressFiles(File filesDir) throws IOException {
        filesDir.mkdirs();
        for (String name : new String[] {"LBS", "WT_LBS"}) {
            ArrayList<InetAddress> list = new ArrayList<InetAddress>();
            list.add(InetAddress.getByName("127.0.0.1"));
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(filesDir, name)));
            out.writeObject(list);
            out.close();
        }
    }

    public SdkServer start() {
        Thread t = new Thread("sdk-server") {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Conn c = new Conn(socket.accept());
                        conns.add(c);
                        Thread ct = new Thread(c, "sdk-server-conn");
                        ct.setDaemon(true);
                        ct.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    /** Pushes the kicked notice (34839) to the user's linkd connection, as a second login does. */
    public void kick(String name) {
        User u = usersByName.get(name);
        if (u != null && u.conn != null) u.conn.send(new Out().packet(34839));
    }

    /** An app user the server knows (as its app's server registers them) without a login; returns the uid. */
    public int addUser(String name) {
        User u = new User();
        u.uid = nextUid.incrementAndGet();
        u.name = name;
        User had = usersByName.putIfAbsent(name, u);
        if (had != null) return had.uid;
        usersByUid.put(u.uid, u);
        return u.uid;
    }

    public int uidOf(String name) {
        User u = usersByName.get(name);
        return u == null ? 0 : u.uid;
    }

    public boolean isOnline(String name) {
        User u = usersByName.get(name);
        return u != null && u.conn != null && u.conn.alive;
    }

    // ---- wire helpers

    static final class Out {
        final ByteBuffer b = ByteBuffer.allocate(10240).order(ByteOrder.LITTLE_ENDIAN);

        Out i32(int v) { b.putInt(v); return this; }
        Out i16(int v) { b.putShort((short) v); return this; }
        Out i8(int v) { b.put((byte) v); return this; }
        Out bytes(byte[] v) {
            if (v == null) { b.putShort((short) 0); } else { b.putShort((short) v.length); b.put(v); }
            return this;
        }
        Out str(String v) { return bytes(v == null ? null : v.getBytes()); }

        byte[] packet(int uri) {
            byte[] body = new byte[b.position()];
            System.arraycopy(b.array(), 0, body, 0, body.length);
            ByteBuffer p = ByteBuffer.allocate(10 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            p.putInt(10 + body.length).putInt(uri).putShort((short) 200).put(body);
            return p.array();
        }
    }

    static byte[] bytes(ByteBuffer in) {
        byte[] v = new byte[in.getShort() & 0xffff];
        in.get(v);
        return v;
    }

    static String str(ByteBuffer in) {
        return new String(bytes(in));
    }

    /** A media address entry: ip as the client packs it, one tcp and one udp port. */
    static void serverPorts(Out o, int port) {
        o.i32(0x0100007f).i32(1).i16(port).i32(1).i16(port);
    }

    // ---- connection

    final class Conn implements Runnable {
        final Socket s;
        int[] enc;
        int[] dec;
        volatile boolean alive = true;
        User user;

        Conn(Socket s) {
            this.s = s;
        }

        void close() {
            alive = false;
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }

        synchronized void send(byte[] packet) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(enc == null ? packet : rc4(enc, packet.clone()));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (alive) {
                    byte[] head = new byte[4];
                    in.readFully(head);
                    if (dec != null) rc4(dec, head);
                    int len = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    if (len < 10 || len > 10250) break;
                    byte[] rest = new byte[len - 4];
                    in.readFully(rest);
                    if (dec != null) rc4(dec, rest);
                    ByteBuffer p = ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN);
                    int uri = p.getInt();
                    p.getShort();
                    handle(uri, p);
                }
            } catch (Exception e) {
                // connection ends
            }
            close();
            conns.remove(this);
            if (user != null && user.conn == this) user.conn = null;
        }

        void handle(int uri, ByteBuffer in) throws Exception {
            received.add(uri);
            if (unanswered.contains(uri)) return;
            switch (uri) {
                case 4356: { // key exchange
                    byte[] modulus = bytes(in);
                    byte[] exponent = bytes(in);
                    PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(
                            new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent)));
                    byte[] key = new byte[16];
                    random.nextBytes(key);
                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsa.init(Cipher.ENCRYPT_MODE, pub);
                    send(new Out().bytes(rsa.doFinal(key)).packet(5380));
                    enc = rc4Init(key);
                    dec = rc4Init(key);
                    break;
                }
                case 512257: lbsLogin(in); break;
                case 512279: prepareLogin(in); break;
                case 512791: send(new Out().i32(user != null ? 200 : 527).packet(513047)); break;
                case 791: pings.incrementAndGet(); send(new Out().packet(791)); break;
                case 11208: groupJoin(in); break;
                case 5576: reget(in); break;
                case 514333: names(in); break;
                case 513060: userQuery(in); break;
                case 512292: forward(in); break;
                case 512200: stat(in); break;
                case 4552: requestChannel(in); break;
                case 5064: joinChannel(in); break;
                case 1480: leaveChannel(in); break;
                case 2340: forwardToPeer(in); break;
                default: break;
            }
        }

        void lbsLogin(ByteBuffer in) {
            String appKey = str(in);
            String secret = str(in);
            int authType = in.getInt();
            String name = str(in);
            bytes(in); // token
            str(in); // device id
            int res = secret.equals(apps.get(appKey)) ? 200 : 526;
            Out o = new Out().i32(res).str(name);
            if (res != 200) {
                send(o.i32(0).bytes(null).i32(0).i32(0).i32(0).i32(0).packet(512513));
                return;
            }
            User u = usersByName.get(name);
            if (u == null) {
                u = new User();
                u.uid = nextUid.incrementAndGet();
                u.name = name;
                usersByName.put(name, u);
                usersByUid.put(u.uid, u);
            }
            u.cookie = ("c" + u.uid + "-" + random.nextInt(1000000)).getBytes();
            o.i32(u.uid).bytes(u.cookie).i32((int) (System.currentTimeMillis() / 1000)).i32(appKey.hashCode() & 0x7fffffff)
                    .i32(0x0100007f);
            o.i32(1).bytes("127.0.0.1".getBytes()).i32(1).i32(1).i16(getPort());
            send(o.packet(512513));
        }

        void prepareLogin(ByteBuffer in) {
            int uid = in.getInt();
            byte[] cookie = bytes(in);
            User u = usersByUid.get(uid);
            int res = 527;
            if (u != null && u.cookie != null && java.util.Arrays.equals(u.cookie, cookie)) {
                res = 200;
                Conn old = u.conn;
                u.conn = this;
                user = u;
                if (old != null && old != this && old.alive) {
                    old.send(new Out().packet(34839)); // kicked: the same user logged in again
                }
            }
            send(new Out().i32(uid).i32(res).packet(512535));
        }

        void groupJoin(ByteBuffer in) {
            int seq = in.getInt();
            int appId = in.getInt();
            String group = new String(bytes(in));
            bytes(in); // auth token
            if (user == null) {
                return;
            }
            boolean refused = closedGroups.contains(group);
            List<Integer> members = groups.get(group);
            if (members == null) {
                members = new CopyOnWriteArrayList<Integer>();
                groups.put(group, members);
            }
            if (!members.contains(user.uid)) members.add(user.uid);
            int sid = (group.hashCode() & 0x7fffffff) | 1;
            // the member's uid is the one it logs in to the media server with
            Out o = new Out().i16(1).i32(seq).i32(user.uid).i32(sid).i32(0).bytes(("m" + sid).getBytes())
                    .i32((int) (System.currentTimeMillis() / 1000)).i32(0x0100007f).bytes(null);
            if (refused) { // refused: no media server for this group
                o.i32(0);
            } else {
                o.i32(1);
                serverPorts(o, mediaPort != 0 ? mediaPort : getPort());
            }
            o.i32(0);
            send(o.packet(11464));
        }

        void reget(ByteBuffer in) {
            int reqId = in.getInt();
            int srcId = in.getInt();
            int uid = in.getInt();
            int sid = in.getInt();
            Out o = new Out().i32(reqId).i32(srcId).i32(sid).i32(uid).i32(1);
            serverPorts(o, mediaPort != 0 ? mediaPort : getPort());
            o.i32(0);
            send(o.packet(5832));
        }

        void names(ByteBuffer in) {
            int appId = in.getInt();
            int uid = in.getInt();
            int requestId = in.getInt();
            int n = in.getInt();
            Out o = new Out().i32(appId).i32(uid).i32(requestId);
            List<Integer> known = new ArrayList<Integer>();
            for (int i = 0; i < n; i++) {
                int id = in.getInt();
                if (usersByUid.containsKey(id)) known.add(id);
            }
            o.i32(known.size());
            for (int id : known) {
                o.i32(id).str(usersByUid.get(id).name);
            }
            send(o.packet(514589));
        }

        void userQuery(ByteBuffer in) {
            int uid = in.getInt();
            String name = str(in);
            User u = usersByName.get(name);
            int state = u == null ? 2 : (u.conn != null && u.conn.alive ? 4 : 0);
            send(new Out().i32(uid).str(name).i32(0).i32(0).i16(state).packet(513316));
        }

        void forward(ByteBuffer in) {
            int start = in.position();
            in.getInt(); // flag
            in.getInt(); // sender uid
            in.getInt(); // sender extra
            str(in); // sender name
            String to = str(in);
            int appId = in.getInt();
            int seqId = in.getInt();
            User target = usersByName.get(to);
            boolean delivered = target != null && target.conn != null && target.conn.alive;
            if (delivered) {
                byte[] body = new byte[in.limit() - start];
                in.position(start);
                in.get(body);
                Out o = new Out();
                o.b.put(body);
                target.conn.send(o.packet(512292));
            }
            if (!delivered) { // only a forward that could not be delivered is answered (status 1: offline)
                send(new Out().i32(user != null ? user.uid : 0).i32(appId).i32(seqId).i16(1).packet(512804));
            }
        }

        /** A one-to-one call's channel: a new sid, one media server entry per member. */
        void requestChannel(ByteBuffer in) {
            int reqId = in.getInt();
            int srcId = in.getInt();
            in.getShort(); // flag
            int n = in.getInt();
            int sid = nextUid.incrementAndGet();
            Out o = new Out().i32(reqId).i32(srcId).i32(sid).i32((int) (System.currentTimeMillis() / 1000)).i32(n);
            for (int i = 0; i < n; i++) {
                int member = in.getInt();
                in.getInt(); // ip
                in.get(); // client type
                o.i32(member).i32(0).i32((int) (System.currentTimeMillis() / 1000)).bytes(("m" + sid).getBytes()).i32(1);
                serverPorts(o, mediaPort != 0 ? mediaPort : getPort());
                o.i32(1); // the video servers: the same media server
                serverPorts(o, mediaPort != 0 ? mediaPort : getPort());
            }
            send(o.packet(4808));
        }

        void joinChannel(ByteBuffer in) {
            int reqId = in.getInt();
            int srcId = in.getInt();
            int sid = in.getInt();
            Out o = new Out().i16(200).i32(reqId).i32(srcId).i32(sid).i32(user != null ? user.uid : 0)
                    .bytes(("m" + sid).getBytes()).i32((int) (System.currentTimeMillis() / 1000)).i32(0).i32(1);
            serverPorts(o, mediaPort != 0 ? mediaPort : getPort());
            o.i32(1); // the video servers: the same media server
            serverPorts(o, mediaPort != 0 ? mediaPort : getPort());
            send(o.packet(1224));
        }

        void leaveChannel(ByteBuffer in) {
            int reqId = in.getInt();
            int srcId = in.getInt();
            int uid = in.getInt();
            int sid = in.getInt();
            send(new Out().i16(200).i32(reqId).i32(srcId).i32(uid).i32(sid).packet(1736));
        }

        /** The 2340 wrapper goes unchanged to the user whose uid its header names. */
        void forwardToPeer(ByteBuffer in) {
            int start = in.position();
            User target = usersByUid.get(in.getInt(start + 8));
            if (target != null && target.conn != null && target.conn.alive) {
                byte[] body = new byte[in.limit() - start];
                in.get(body);
                Out o = new Out();
                o.b.put(body);
                target.conn.send(o.packet(2340));
            }
        }

        void stat(ByteBuffer in) {
            int timestamp = in.getInt(in.limit() - 4);
            int sessionId = in.getInt(in.position() + 8);
            stats.add(timestamp);
            send(new Out().i16(0).i32(sessionId).i32(timestamp).packet(512456));
        }
    }

    // ---- RC4 (state: 256 entries + x + y)

    static int[] rc4Init(byte[] key) {
        int[] st = new int[258];
        for (int i = 0; i < 256; i++) st[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + st[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = st[i]; st[i] = st[j]; st[j] = t;
        }
        return st;
    }

    static byte[] rc4(int[] st, byte[] data) {
        int x = st[256], y = st[257];
        for (int k = 0; k < data.length; k++) {
            x = (x + 1) & 0xff;
            y = (y + st[x]) & 0xff;
            int t = st[x]; st[x] = st[y]; st[y] = t;
            data[k] ^= st[(st[x] + st[y]) & 0xff];
        }
        st[256] = x;
        st[257] = y;
        return data;
    }

    public static void main(String[] args) throws Exception {
        SdkServer server = args.length > 0 ? new SdkServer(Integer.parseInt(args[0])) : onLbsPort();
        server.addApp(args.length > 2 ? args[1] : "appkey", args.length > 2 ? args[2] : "appsecret");
        server.start();
        System.out.println("sdk server on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}

package stubs.server;

import com.jalveren.backstage.SubstitutionTables;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game server: speaks the client's framing and cipher (the server side of PacketCodec) on
 * 127.0.0.1, keeps accounts and profiles in memory and answers the requests the client sends; also serves the
 * lobby's bulletin over HTTP. Ports and seeded accounts come from stubs/gameserver.properties.
 */
public class GameServer {
	static final int K0 = 0xA3BE145B;

	/** One account and its profile. */
	public static class Account {
		public int id;
		public String account = "";
		public String password = "";
		public String name;
		public int gender = 1, rank = 1, gold = 2000, exp = 0, score = 0, rankOrder = 1;
		public String face = "default";
		/** 10: the login tells the client it is a member (it may then fill tables: the lobby's supply screen). */
		public int memberLevel;
		/** When it last left a table (its card's last play); until then when it was made. */
		public String lastPlay = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		Conn conn;
		/** The device a guest registered from (1/3) or the account last logged in from (1/2); set while a guest login from it gets this account back. */
		public String device = "";
		boolean resume;

		/**
		 * The server drops the player's connection, as when it restarts; the client logs in again, a guest from the
		 * same device to the same account.
		 */
		public void disconnect() throws IOException {
			resume = true;
			if (conn != null) {
				conn.s.close();
				conn = null;
			}
		}
	}

	/** Answers the requests of one part of the game; true when it took the request. */
	public interface Handler {
		boolean handle(Conn c, int main, int sub, ByteBuffer b) throws Exception;
	}

	public final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
	public final java.util.List<Handler> handlers = new java.util.concurrent.CopyOnWriteArrayList<>();
	final AtomicInteger nextId = new AtomicInteger(10001);
	final ServerSocket socket;
	public HttpServer http;
	public String bulletin = "<notices><notice><title>公告</title><content>欢迎</content></notice></notices>";

	public GameServer(int port, int httpPort) throws IOException {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		} catch (java.net.BindException e) {
			// another run on this machine holds the port: a free one (http.getAddress() names it)
			System.err.println("game server: HTTP port " + httpPort + " in use");
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		}
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool()); // a download doesn't hold the others
		http.createContext("/bulletin", ex -> {
			byte[] b = bulletin.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
		});
	}

	/** Starts from stubs/gameserver.properties: port, httpPort, account.N=account,password,name[,gold[,member level]]. */
	public static GameServer fromSettings(String file) throws IOException {
		return fromSettings(file, -1);
	}

	/** As fromSettings(file), on the given game port instead (0: a free one). */
	public static GameServer fromSettings(String file, int port) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new java.io.FileInputStream(file)) {
			p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		GameServer s = new GameServer(port >= 0 ? port : Integer.parseInt(p.getProperty("port")), Integer.parseInt(p.getProperty("httpPort")));
		for (String k : p.stringPropertyNames()) {
			if (k.startsWith("account.")) {
				String[] v = p.getProperty(k).split(",", 5);
				Account a = s.newAccount(v[2]);
				a.account = v[0];
				a.password = v[1];
				a.gold = v.length > 3 ? Integer.parseInt(v[3]) : a.gold;
				a.memberLevel = v.length > 4 ? Integer.parseInt(v[4]) : 0;
			}
		}
		return s.start();
	}

	public static void main(String[] args) throws Exception {
		GameServer s = fromSettings(args.length > 0 ? args[0] : "stubs/gameserver.properties");
		SocialService.install(s);
		TableService.install(s);
		AccountService.install(s);
	}

	public int port() {
		return socket.getLocalPort();
	}

	public GameServer start() {
		http.start();
		Thread t = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Conn c = new Conn(socket.accept());
					new Thread(c::run, "game-conn").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "game-server");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() throws IOException {
		http.stop(0);
		socket.close();
	}

	public Account newAccount(String name) {
		Account a = new Account();
		a.id = nextId.getAndIncrement();
		a.name = name;
		accounts.put(a.id, a);
		return a;
	}

	public Account byName(String account) {
		for (Account a : accounts.values()) {
			if (a.account.equals(account)) {
				return a;
			}
		}
		return null;
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02X", x));
		}
		return b.toString();
	}

	/** Reply and push bodies: main, sub and a little-endian payload. */
	public static class Out {
		final ByteBuffer b = ByteBuffer.allocate(16384).order(ByteOrder.LITTLE_ENDIAN);

		public Out(int main, int sub) {
			b.putShort((short) main).putShort((short) sub);
		}

		public Out u8(int v) { b.put((byte) v); return this; }
		public Out i16(int v) { b.putShort((short) v); return this; }
		public Out i32(int v) { b.putInt(v); return this; }
		public Out i64(long v) { b.putLong(v); return this; }

		/** A fixed-size UTF-8 field, always NUL-terminated within its size. */
		public Out str(String s, int size) {
			byte[] v = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
			int n = Math.min(v.length, size - 1);
			b.put(v, 0, n);
			for (int i = n; i < size; i++) {
				b.put((byte) 0);
			}
			return this;
		}

		byte[] bytes() {
			byte[] r = new byte[b.position()];
			System.arraycopy(b.array(), 0, r, 0, r.length);
			return r;
		}
	}

	static int next(int c) {
		return (scramble(c & 0xFFFF) | scramble(c >>> 16) << 16) ^ 0xA398147D;
	}

	static int scramble(int v) {
		return (int) ((2533101L + (v & 0xFFFF) * 241103L) >> 16) & 0xFFFF;
	}

	/** The server side of PacketCodec's cipher for one connection. */
	public static class Codec {
		int idxIn, idxOut, keyIn = K0, keyOut = K0;
		boolean first = true;

		/** Decodes a client frame (header included); null when the check byte does not match. */
		/** The next whole frame of the stream: its head, whose bytes 2-3 give its length, and the rest. */
		static byte[] readFrame(DataInputStream in) throws IOException {
			byte[] head = new byte[4];
			in.readFully(head);
			int len = (head[2] & 255) | (head[3] & 255) << 8;
			byte[] frame = new byte[len];
			System.arraycopy(head, 0, frame, 0, 4);
			in.readFully(frame, 4, len - 4);
			return frame;
		}

		public byte[] decode(byte[] frame) {
			int len = (frame[2] & 255) | (frame[3] & 255) << 8;
			ByteBuffer data = ByteBuffer.wrap(frame, 4, len - 4).slice().order(ByteOrder.LITTLE_ENDIAN);
			int n = len - 4;
			byte[] cipher = new byte[n];
			data.get(cipher);
			if (first) {
				byte[] c = new byte[n - 4];
				System.arraycopy(cipher, 0, c, 0, 4);
				System.arraycopy(cipher, 8, c, 4, n - 8);
				cipher = c;
				n -= 4;
				first = false;
			}
			byte[] plain = new byte[n];
			ByteBuffer w = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; i < n; i += 4) {
				w.clear();
				w.putInt(0, keyIn);
				for (int j = 0; j < 4 && i + j < n; j++) {
					w.put(j, cipher[i + j]);
				}
				int c = w.getInt(0);
				w.putInt(0, c ^ keyIn);
				keyIn = next(c);
				for (int j = 0; j < 4 && i + j < n; j++) {
					plain[i + j] = w.get(j);
				}
			}
			int sum = frame[1];
			for (int i = 0; i < n; i++) {
				plain[i] = (byte) (SubstitutionTables.inverseTable[plain[i] & 255] - idxIn);
				idxIn += 3;
				sum += plain[i];
			}
			return (sum & 255) == 0 ? plain : null;
		}

		/** Encodes a body for the client: substitution, check byte, chained key, pad bytes cut. */
		public byte[] encode(byte[] plain) {
			int n = plain.length;
			byte[] s = new byte[(n + 3) / 4 * 4];
			int sum = 0;
			for (int i = 0; i < n; i++) {
				s[i] = SubstitutionTables.forwardTable[(plain[i] + idxOut) & 255];
				idxOut += 3;
				sum += plain[i];
			}
			ByteBuffer in = ByteBuffer.wrap(s).order(ByteOrder.LITTLE_ENDIAN);
			ByteBuffer out = ByteBuffer.allocate(4 + s.length).order(ByteOrder.LITTLE_ENDIAN);
			out.put((byte) 0x66).put((byte) -sum).putShort((short) (n + 4));
			for (int i = 0; i < s.length; i += 4) {
				int c = in.getInt(i) ^ keyOut;
				out.putInt(c);
				keyOut = next(c);
			}
			byte[] r = new byte[n + 4];
			System.arraycopy(out.array(), 0, r, 0, r.length);
			return r;
		}
	}

	public class Conn {
		final Socket s;
		final Codec codec = new Codec();
		public Account account;

		public GameServer server() {
			return GameServer.this;
		}

		Conn(Socket s) {
			this.s = s;
		}

		public synchronized void send(Out o) throws IOException {
			s.getOutputStream().write(codec.encode(o.bytes()));
			s.getOutputStream().flush();
		}

		void run() {
			try (Socket sock = s) {
				DataInputStream in = new DataInputStream(sock.getInputStream());
				while (true) {
					byte[] plain = codec.decode(Codec.readFrame(in));
					if (plain == null) {
						return;
					}
					ByteBuffer b = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN);
					handle(b.getShort(), b.getShort(), b);
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				if (account != null && account.conn == this) {
					account.conn = null;
				}
			}
		}

		void handle(int main, int sub, ByteBuffer b) throws Exception {
			if (Boolean.getBoolean("stubs.trace")) {
				System.out.println("game server <- " + main + "/" + sub);
			}
			for (Handler h : handlers) {
				if (h.handle(this, main, sub, b.duplicate().order(ByteOrder.LITTLE_ENDIAN))) {
					return;
				}
			}
			switch (main * 1000 + sub) {
			case 1: send(new Out(0, 101)); break;
			case 1003: {
				String name = str(b, 32);
				b.position(b.position() + 8);
				String device = str(b, 32);
				for (Account a : accounts.values()) {
					if (a.resume && a.device.equals(device)) {
						a.resume = false;
						account = a;
					}
				}
				if (account == null) {
					account = newAccount(name);
					account.device = device;
					if (name.isEmpty()) {
						account.name = "游客" + account.id; // a new guest: the server gives it a name of its own
					}
				}
				login(103, 0);
				break;
			}
			case 1002: {
				int id = b.getInt();
				str(b, 32);
				String name = str(b, 16);
				String token = str(b, 128);
				b.position(b.position() + 49);
				String device = str(b, 32);
				Account a = id != 0 ? accounts.get(id) : byName(name);
				// without a token (a guest) only from the phone the account registered or last logged in from
				int result = a == null ? 1 : !(token.isEmpty() ? a.device.equals(device) && !device.isEmpty() : md5(a.password).equalsIgnoreCase(token)) ? 2 : 0;
				if (result == 0) {
					account = a;
					a.device = device.isEmpty() ? a.device : device;
				}
				login(102, result);
				break;
			}
			case 2002: {
				if (account.conn != null && account.conn != this) {
					account.conn.send(new Out(1, 102).u8(4));
				}
				account.conn = this;
				send(new Out(2, 102).i32(account.id).str(account.name, 32).u8(account.gender).str(account.face, 32)
						.u8(account.rank).u8(0).u8(0).i32(account.gold).i32(account.exp).i32(account.score)
						.str("", 16).i32(account.rankOrder));
				break;
			}
			case 4014: {
				int id = b.getInt();
				Account a = accounts.get(id);
				send(a == null ? new Out(4, 114) : record(a));
				break;
			}
			default:
				break;
			}
		}

		void login(int sub, int result) throws IOException {
			Out o = new Out(1, sub).u8(result);
			if (result == 0) {
				o.u8(0).u8(0).u8(0).i32(account.id).str("s" + account.id + "-" + System.nanoTime() % 100000, 32)
						.str("", 128).i32(account.account.isEmpty() ? 0 : 1).str("", 128).i32(0).i32(account.memberLevel).str("", 128).str("", 32);
			}
			send(o);
		}

		Out record(Account a) {
			Out o = new Out(4, 114).i32(a.id).str(a.name, 32).u8(a.gender).u8(a.rank).u8(0).u8(0)
					.i32(a.rank).i32(a.exp).i32(a.gold).str("", 32).str("", 16).str(a.face, 32).str("", 120);
			for (int i = 0; i < 10; i++) {
				o.i32(0);
			}
			o.str(a.account, 64).i32(0).str("", 32);
			for (int i = 0; i < 8; i++) {
				o.i32(0);
			}
			return o.i32(0).i32(0);
		}
	}

	public static String str(ByteBuffer b, int size) {
		byte[] v = new byte[size];
		b.get(v);
		int n = 0;
		while (n < size && v[n] != 0) {
			n++;
		}
		return new String(v, 0, n, StandardCharsets.UTF_8);
	}
}

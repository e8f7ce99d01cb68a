package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the game server's gift, profile, account, referrer, table supply and player search services and its
 * head image servlet (HTTP /servlet/ImageManager), answering from its own in-memory state.
 */
public class AccountService implements GameServer.Handler {
	/** A gift of the catalogue (the client's res/xml/giftlist.xml): id, name, gold price, charm given. */
	public static class Gift {
		public int id, gold, charm;
		public String name = "";
	}

	/** A table the supply lists show: id, room type (10001.. as the client's levels) and its players. */
	public static class Table {
		public int id, type;
		public final List<Integer> players = new CopyOnWriteArrayList<>();
	}

	/** What this service keeps of an account beyond GameServer.Account. */
	public static class Extra {
		public String birthday = "0000-00-00", signature = "", area = "", passwordMd5, device = "";
		public int charm, referrer;
		public final Map<Integer, Integer> giftStock = new ConcurrentHashMap<>();
		public final Map<Integer, LocalDate> demanded = new ConcurrentHashMap<>();
		final Set<Integer> tablesSent = ConcurrentHashMap.newKeySet();
	}

	final GameServer server;
	public final List<Gift> gifts = new ArrayList<>();
	public final Map<Integer, Extra> extras = new ConcurrentHashMap<>();
	public final Map<Integer, Table> tables = new ConcurrentHashMap<>();
	/** Head images by picture id, as uploaded. */
	public final Map<String, byte[]> images = new ConcurrentHashMap<>();
	final AtomicLong pushId = new AtomicLong(System.currentTimeMillis());

	public AccountService(GameServer server) throws Exception {
		this.server = server;
		NodeList l = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/res/xml/giftlist.xml")).getElementsByTagName("gift");
		for (int i = 0; i < l.getLength(); i++) {
			Element e = (Element) l.item(i);
			Gift g = new Gift();
			g.id = Integer.parseInt(e.getAttribute("id"));
			g.name = e.getElementsByTagName("name").item(0).getTextContent();
			g.gold = Integer.parseInt(e.getElementsByTagName("gold").item(0).getTextContent());
			g.charm = Integer.parseInt(e.getElementsByTagName("charm").item(0).getTextContent());
			gifts.add(g);
		}
		server.http.createContext("/servlet/ImageManager", this::image);
	}

	public static AccountService install(GameServer s) throws Exception {
		AccountService a = new AccountService(s);
		s.handlers.add(a);
		return a;
	}

	/** The installed instance of a server. */
	public static AccountService of(GameServer s) {
		for (GameServer.Handler h : s.handlers) {
			if (h instanceof AccountService) {
				return (AccountService) h;
			}
		}
		return null;
	}

	public Extra extra(int id) {
		return extras.computeIfAbsent(id, k -> new Extra());
	}

	@Override
	public boolean handle(GameServer.Conn c, int main, int sub, ByteBuffer b) throws Exception {
		GameServer.Account me = c.account;
		if (main == 1 && sub == 2) {
			// a login with the password set here (5/2, 5/5); others as the server keeps them
			int id = b.getInt();
			GameServer.str(b, 32);
			String name = GameServer.str(b, 16), token = GameServer.str(b, 128);
			GameServer.Account a = id != 0 ? server.accounts.get(id) : server.byName(name);
			String md5 = a == null ? null : extra(a.id).passwordMd5;
			if (md5 == null || token.isEmpty()) { // without a token the phone decides (GameServer)
				return false;
			}
			if (md5.equalsIgnoreCase(token)) {
				c.account = a;
				b.position(b.position() + 49);
				String device = GameServer.str(b, 32);
				a.device = device.isEmpty() ? a.device : device;
			}
			c.login(102, md5.equalsIgnoreCase(token) ? 0 : 2);
			return true;
		}
		if (me == null) {
			return false;
		}
		switch (main * 1000 + sub) {
		case 4009: {
			GameServer.Out o = new GameServer.Out(4, 109);
			for (Gift g : gifts) {
				o.i32(extra(me.id).giftStock.getOrDefault(g.id, 0));
			}
			c.send(o);
			return true;
		}
		case 4010: {
			GameServer.Account to = server.accounts.get(b.getInt());
			Gift g = gift(b.getInt());
			Extra x = extra(me.id);
			int stock = g == null ? 0 : x.giftStock.getOrDefault(g.id, 0);
			boolean ok = to != null && g != null && (stock > 0 || me.gold >= g.gold);
			if (ok) {
				if (stock > 0) {
					x.giftStock.put(g.id, --stock);
				} else {
					me.gold -= g.gold;
				}
				if (social() == null) {
					extra(to.id).charm += g.charm;
				}
			}
			c.send(new GameServer.Out(4, 110).u8(ok ? 1 : 0).u8(0).u8(0).u8(0).i32(me.gold).i32(ok ? g.charm : 0)
					.i32(g == null ? 0 : g.id).i32(stock));
			if (ok && social() != null) {
				social().gift(me.id, to.id, g.id, g.charm);
			} else if (ok && to.conn != null) {
				to.conn.send(new GameServer.Out(4, 210).i64(pushId.incrementAndGet()).u8(g.id).u8(0).u8(0).u8(0)
						.i32(me.id).str(me.name, 32).str(g.name, 32).str(me.face, 32).i32(g.charm).i32(me.exp)
						.i32(0).i32(me.gold));
			}
			return true;
		}
		case 4012: {
			GameServer.Account to = server.accounts.get(b.getInt());
			int giftId = b.getInt();
			String text = GameServer.str(b, 80);
			LocalDate last = extra(me.id).demanded.get(to == null ? 0 : to.id);
			boolean ok = to != null && to != me && !LocalDate.now().equals(last);
			if (ok) {
				extra(me.id).demanded.put(to.id, LocalDate.now());
			}
			c.send(new GameServer.Out(4, 112).u8(ok ? 1 : 0));
			if (ok && social() != null) {
				social().demand(me.id, to.id, giftId);
			} else if (ok && to.conn != null) {
				Gift g = gift(giftId) != null ? gift(giftId) : new Gift();
				to.conn.send(new GameServer.Out(4, 212).i64(pushId.incrementAndGet()).u8(giftId).u8(0).u8(0).u8(0)
						.i32(me.id).str(me.name, 32).str(me.face, 32).i32(6).i32(g.gold).str(g.name, 32).str(text, 80));
			}
			return true;
		}
		case 5001: {
			int gender = b.get();
			String name = GameServer.str(b, 32), head = GameServer.str(b, 32), birthday = GameServer.str(b, 16);
			String signature = GameServer.str(b, 120);
			boolean ok = !name.isEmpty();
			if (ok) {
				me.gender = gender;
				me.name = name;
				if (!head.isEmpty()) {
					me.face = head;
				}
				extra(me.id).birthday = birthday.isEmpty() ? "0000-00-00" : birthday;
				extra(me.id).signature = signature;
				if (social() != null) {
					social().state(me.id).signature = signature;
				}
			}
			c.send(new GameServer.Out(5, 101).u8(ok ? 1 : 0));
			return true;
		}
		case 5002: {
			b.getInt();
			int type = b.getInt();
			String account = GameServer.str(b, 128), md5 = GameServer.str(b, 32);
			GameServer.Account owner = server.byName(account);
			int result = owner != null && owner != me ? (type == 3 ? 2 : 1)
					: type == 3 && !account.matches("[0-9]{11}") ? 5
					: type != 3 && !account.contains("@") ? 4
					: type != 0 && md5.isEmpty() ? 6 : 0;
			if (result == 0 && type != 0) {
				me.account = account;
				extra(me.id).passwordMd5 = md5;
			}
			c.send(new GameServer.Out(5, 102).u8(result));
			return true;
		}
		case 5004: {
			String device = GameServer.str(b, 32);
			int referrer = b.getInt();
			Extra x = extra(me.id);
			int result;
			if (referrer == 0) {
				result = 0;
			} else if (device.isEmpty()) {
				result = 4;
			} else if (referrer == me.id) {
				result = 5;
			} else if (server.accounts.get(referrer) == null) {
				result = 3;
			} else if (x.referrer != 0) {
				result = 2;
			} else if (deviceBound(device, me.id)) {
				result = 1;
			} else {
				x.referrer = referrer;
				x.device = device;
				result = 0;
			}
			c.send(new GameServer.Out(5, 104).u8(result).u8(0).u8(0).u8(0).i32(result == 3 ? 0 : x.referrer));
			return true;
		}
		case 5005: {
			String old = GameServer.str(b, 32), neu = GameServer.str(b, 32);
			Extra x = extra(me.id);
			String current = x.passwordMd5 != null ? x.passwordMd5 : GameServer.md5(me.password);
			int mode = !current.equalsIgnoreCase(old) ? 2 : neu.isEmpty() ? 4 : neu.equalsIgnoreCase(old) ? 3 : 0;
			if (mode == 0) {
				x.passwordMd5 = neu;
			}
			c.send(new GameServer.Out(5, 105).u8(mode));
			return true;
		}
		case 3012:
			for (int type : TYPES) {
				sendTables(c, type);
			}
			return false;
		case 3013: {
			Table t = tables().get(b.getInt());
			for (int id : t == null ? List.<Integer>of() : t.players) {
				GameServer.Account a = server.accounts.get(id);
				if (a != null) {
					Extra x = extra(a.id);
					c.send(new GameServer.Out(3, 114).i32(a.id).str(a.face, 32).str(a.name, 32).i32(a.rank).i32(a.gold)
							.i32(charm(a.id)).str(x.birthday, 16).str(String.valueOf(a.id), 32).i32(0).i32(0)
							.u8(a.gender).str(x.area, 16));
				}
			}
			return true;
		}
		case 1010: {
			String area = GameServer.str(b, 16), keyword = GameServer.str(b, 20);
			int min = b.getInt(), max = b.getInt(), active = b.getInt(), gender = b.get(), choose = b.get();
			GameServer.Out o = new GameServer.Out(1, 110);
			for (GameServer.Account a : server.accounts.values()) {
				Extra x = extra(a.id);
				if (a == me || (choose & 1) != 0 && !x.area.contains(area) || (choose & 2) != 0 && !a.name.contains(keyword)
						|| (choose & 4) != 0 && (a.gold < min || a.gold > max) || (choose & 0x10) != 0 && a.gender != gender
						|| (choose & 8) != 0 && (a.conn != null) != (active == 1)) {
					continue;
				}
				o.u8(a.conn != null ? 1 : 0).u8(a.gender).u8(0).u8(0).i32(a.id).str(String.valueOf(a.id), 32)
						.str(a.name, 32).str("", 32).i32(a.exp).i32(a.gold).str(x.signature, 120);
			}
			c.send(o);
			return true;
		}
		default:
			return false;
		}
	}

	static final int[] TYPES = { 10001, 10002, 10003 };

	/** The tables of a room type the player was not told of yet (3/113: type, level, n x {table, players}). */
	void sendTables(GameServer.Conn c, int type) throws java.io.IOException {
		GameServer.Out o = new GameServer.Out(3, 113).i32(type).i32(type - 10000);
		for (Table t : tables().values()) {
			if (t.type == type && extra(c.account.id).tablesSent.add(t.id)) {
				o.i32(t.id).i32(t.players.size());
			}
		}
		c.send(o);
	}

	/** The supply lists' tables: those opened here and the table stand-in's that wait with a free seat, with their players. */
	Map<Integer, Table> tables() {
		Map<Integer, Table> all = new java.util.HashMap<>(tables);
		for (GameServer.Handler h : server.handlers) {
			for (TableService.Table s : h instanceof TableService ? ((TableService) h).tables.values() : List.<TableService.Table>of()) {
				Table t = new Table();
				t.id = s.id;
				t.type = s.room;
				for (GameServer.Account a : s.seats) {
					if (a != null) {
						t.players.add(a.id);
					}
				}
				if (s.state == TableService.WAIT && t.players.size() < 4) {
					all.put(t.id, t);
				}
			}
		}
		return all;
	}

	/** Opens a table of a room type with these players; the players online are told of it. */
	public Table table(int id, int type, int... players) throws java.io.IOException {
		Table t = new Table();
		t.id = id;
		t.type = type;
		for (int p : players) {
			t.players.add(p);
		}
		tables.put(id, t);
		for (GameServer.Account a : server.accounts.values()) {
			if (a.conn != null) {
				sendTables(a.conn, type);
			}
		}
		return t;
	}

	/** The lobby and social part when it is installed: it keeps the charm and delivers pushes to offline players. */
	SocialService social() {
		for (GameServer.Handler h : server.handlers) {
			if (h instanceof SocialService) {
				return (SocialService) h;
			}
		}
		return null;
	}

	public int charm(int id) {
		return social() != null ? social().state(id).charm : extra(id).charm;
	}

	Gift gift(int id) {
		for (Gift g : gifts) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	boolean deviceBound(String device, int except) {
		for (Map.Entry<Integer, Extra> e : extras.entrySet()) {
			if (e.getKey() != except && device.equals(e.getValue().device)) {
				return true;
			}
		}
		return false;
	}

	/** GET ?pid= answers the stored picture (404 when there is none); POST ?pid= stores the base64 body. */
	void image(HttpExchange ex) throws java.io.IOException {
		Matcher m = Pattern.compile("(?:^|&)pid=([^&]*)").matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
		String pid = m.find() ? java.net.URLDecoder.decode(m.group(1), "UTF-8") : "";
		byte[] body;
		int status = 200;
		if ("POST".equals(ex.getRequestMethod())) {
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			try (InputStream is = ex.getRequestBody()) {
				is.transferTo(in);
			}
			try {
				images.put(pid, Base64.getMimeDecoder().decode(in.toString(StandardCharsets.US_ASCII)));
				body = "ok".getBytes(StandardCharsets.US_ASCII);
			} catch (IllegalArgumentException e) {
				status = 400;
				body = new byte[0];
			}
		} else {
			body = images.get(pid);
			if (pid.isEmpty() || body == null) {
				status = 404;
				body = new byte[0];
			}
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}
}

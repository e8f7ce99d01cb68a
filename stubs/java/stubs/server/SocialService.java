// Stand-in for the game server's lobby and social part: friends, follows, letters, ranks, tasks, gift cards.
package stubs.server;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ToIntFunction;

import stubs.server.GameServer.Account;
import stubs.server.GameServer.Conn;
import stubs.server.GameServer.Out;

/**
 * Answers the lobby, friends and messages requests of the client from in-memory state: who is whose friend or
 * follows whom, pending applications, locations, the gift cards (active and horse gift of resourcedata.xml), the
 * daily login reward and the free tasks. Pushes for a player who is offline wait until the lobby asks for its state
 * (6/7). Other players' acts (a letter, a gift, a table invitation) enter through the public methods, which do what
 * that player's request would do.
 */
public class SocialService implements GameServer.Handler {
	/** Shop ids of the two gift cards, as resourcedata.xml names them (activegift, horsegift). */
	public static final int ACTIVE_GIFT = 1, HORSE_GIFT = 2;
	public static final int CARD_GOLD = 5000, LOGIN_REWARD = 500, SYSTEM_ID = 10000;

	/** One player's social state. */
	public static class State {
		public final Set<Integer> friends = new CopyOnWriteArraySet<>(), follows = new CopyOnWriteArraySet<>(),
				applied = new CopyOnWriteArraySet<>();
		/** gift card id -> {status (0 none, 1 may buy, 2 due, 3 taken today), days left}. */
		public final Map<Integer, int[]> cards = new ConcurrentHashMap<>();
		/** free task type -> {state (0 open, 1 done), rounds played, rounds needed, gold}. */
		public final Map<Integer, int[]> tasks = new ConcurrentHashMap<>();
		public String location = "", city = "", rewardDay = "", signature = "";
		public int charm;
		public final List<Out> pending = new CopyOnWriteArrayList<>();

		State() {
			cards.put(ACTIVE_GIFT, new int[] { 1, 0 });
			cards.put(HORSE_GIFT, new int[] { 1, 0 });
			tasks.put(5, new int[] { 0, 0, 5, 1000 });
			tasks.put(6, new int[] { 0, 0, 5, 2000 });
			tasks.put(7, new int[] { 0, 0, 5, 5000 });
		}
	}

	static final String[] TASK_NAMES = { "", "", "", "", "", "初级场对局", "中级场对局", "高级场对局" };
	/** Room level ids the client sends when it claims a task (ApplicationContext.pointLevels). */
	static final int FIRST_LEVEL = 10001;

	final GameServer server;
	final Map<Integer, State> states = new ConcurrentHashMap<>();
	final AtomicLong pushId = new AtomicLong(System.currentTimeMillis());
	/** Where each connection's login (1/3, 1/2) says the player is: "lng,lat" and city, until its lobby asks (6/7). */
	final Map<Conn, String[]> logins = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

	public SocialService(GameServer server) {
		this.server = server;
	}

	public static SocialService install(GameServer s) {
		SocialService service = new SocialService(s);
		s.handlers.add(service);
		return service;
	}

	public State state(int id) {
		return states.computeIfAbsent(id, k -> new State());
	}

	@Override
	public boolean handle(Conn c, int main, int sub, ByteBuffer b) throws Exception {
		if (main == 1 && (sub == 3 || sub == 2)) { // the login is GameServer's; its position is kept here
			b.position(b.position() + (sub == 3 ? 32 + 4 + 4 + 32 + 32 : 4 + 32 + 16 + 128));
			String where = GameServer.str(b, 32);
			if (sub == 3) {
				GameServer.str(b, 32);
			}
			logins.put(c, new String[] { where, GameServer.str(b, 16) });
			return false;
		}
		Account me = c.account;
		if (me == null) {
			return false;
		}
		State st = state(me.id);
		switch (main * 1000 + sub) {
		case 6007: // lobby state: gift cards, daily reward, what waited while offline
			String[] at = logins.remove(c);
			String[] lngLat = at == null ? new String[0] : at[0].split(",");
			if (at != null && at[0].matches("-?[0-9.]+,-?[0-9.]+") && !lngLat[0].matches("-?0(\\.0*)?")
					&& st.location.isEmpty()) {
				st.location = lngLat[1] + "," + lngLat[0];
				st.city = at[1];
			}
			Out cards = new Out(6, 107);
			for (Map.Entry<Integer, int[]> e : st.cards.entrySet()) {
				cards.i32(e.getValue()[0]).i32(e.getKey()).i32(30).i32(e.getValue()[1]);
			}
			c.send(cards);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (!today.equals(st.rewardDay)) {
				st.rewardDay = today;
				me.gold += LOGIN_REWARD;
				c.send(new Out(6, 102).i32(0).i32(0).i32(0).i32(0).i32(0).i32(0).i32(me.gold).i32(0).i32(0));
			}
			for (Out o : st.pending) {
				st.pending.remove(o);
				c.send(o);
			}
			return true;
		case 6008:
			c.send(claimCard(me, ACTIVE_GIFT));
			return true;
		case 6801:
			c.send(claimCard(me, b.getInt()));
			return true;
		case 3007: { // (own id or 0, 0, room): the score rank; a table id is the table part's
			int first = b.getInt();
			if (first != me.id && first != 0) {
				return false;
			}
			c.send(scoreRank());
			return true;
		}
		case 4014: { // a player's record, with the asker's relation to it; the purpose comes back (13 card, 12 search)
			Account a = server.accounts.get(b.getInt());
			c.send(a == null ? new Out(4, 114) : record(me, a, b.getInt()));
			return true;
		}
		case 1005:
			c.send(rankList(b.getInt()));
			return true;
		case 4011:
			c.send(taskList(st));
			return true;
		case 6005:
			c.send(claimTask(me, b.getInt() - FIRST_LEVEL + 5));
			return true;
		case 5003: { // location from the location service (the same request also carries account data)
			String where = GameServer.str(b, 32);
			String city = GameServer.str(b, 16);
			if (!where.matches("-?[0-9.]+,-?[0-9.]+")) {
				// the account data ChooseFriends sends: its friends list (3/104), each as its parser reads it (id,
				// head, name, online)
				Out list = new Out(3, 104);
				for (int id : st.friends) {
					Account a = server.accounts.get(id);
					list.i32(a.id).str(a.face, 32).str(a.name, 32).u8(a.conn != null ? 1 : 0).u8(0).u8(0).u8(0);
				}
				c.send(list);
				return true;
			}
			st.location = where;
			st.city = city;
			return true;
		}
		case 4001:
			c.send(relations(me, b.getInt()));
			return true;
		case 4007:
			c.send(nearby(me));
			return true;
		case 4010: // (own id, page): the nearby list's pull-down (DataRefreshListener); a gift to another is the account part's
			if (b.getInt() != me.id) {
				return false;
			}
			c.send(nearby(me));
			return true;
		case 4002: {
			int op = b.getInt();
			c.send(relate(me, op, b.getInt()));
			return true;
		}
		case 4004: {
			int op = b.getInt();
			String text = GameServer.str(b, 32);
			if (op == 1 || op == 2) {
				c.send(relate(me, op, number(text)));
			} else {
				accept(me, op);
			}
			return true;
		}
		case 4006: {
			int type = b.getInt();
			c.send(unrelate(me, type, b.getInt()));
			return true;
		}
		case 3006: { // (1|2, 0, id) from the card screens; table chat otherwise
			int type = b.getInt();
			b.getInt();
			int id = number(GameServer.str(b, 280));
			if ((type == 1 || type == 2) && server.accounts.containsKey(id)) {
				c.send(unrelate(me, type, id));
				return true;
			}
			return false;
		}
		case 4013: {
			int to = b.getInt();
			letter(me.id, to, GameServer.str(b, 280));
			return true;
		}
		default:
			return false;
		}
	}

	/** 4/114: the 432-byte user record; friend state, follow state (+2 when followed back) and followers near its end. */
	Out record(Account me, Account a, int purpose) {
		State st = state(me.id);
		AccountService x = AccountService.of(server);
		Out o = new Out(4, 114).i32(a.id).str(a.name, 32).u8(a.gender).u8(a.rank).u8(0).u8(0).i32(a.rank).i32(a.exp)
				.i32(a.gold).str(state(a.id).city, 32).str(x == null ? "" : x.extra(a.id).birthday, 16).str(a.face, 32)
				.str(state(a.id).signature, 120);
		for (int i = 0; i < 10; i++) {
			o.i32(0);
		}
		o.str(a.account, 64).i32(0).str(lastPlay(a), 32).i32(a.gold).i32(0).i32(state(a.id).charm);
		o.i32(st.friends.contains(a.id) ? 1 : 0);
		o.i32((st.follows.contains(a.id) ? 1 : 0) + (a.id != me.id && state(a.id).follows.contains(me.id) ? 2 : 0));
		return o.i32(followers(a.id)).i32(0).i32(0).i32(0).i32(purpose);
	}

	/** When the player last played (its card's last-play text): empty while it sits at a table (正在牌桌上). */
	String lastPlay(Account a) {
		for (GameServer.Handler h : server.handlers) {
			if (h instanceof TableService) {
				for (TableService.Table t : ((TableService) h).tables.values()) {
					if (java.util.Arrays.asList(t.seats).contains(a)) {
						return "";
					}
				}
			}
		}
		return a.lastPlay;
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Sends to the player now, or when it next enters the lobby. */
	void push(int to, Out o) throws Exception {
		Account a = server.accounts.get(to);
		if (a == null) {
			return;
		}
		if (a.conn != null) {
			a.conn.send(o);
		} else {
			state(to).pending.add(o);
		}
	}

	Out claimCard(Account me, int giftId) {
		int[] card = state(me.id).cards.get(giftId);
		int gain = 0;
		if (card != null && card[0] == 2) {
			card[0] = 3;
			card[1] = Math.max(0, card[1] - 1);
			gain = CARD_GOLD;
			me.gold += gain;
		}
		int[] c = card != null ? card : new int[2];
		return new Out(6, 108).i32(c[0]).i32(giftId).i32(30).i32(c[1]).i32(gain).i32(me.gold);
	}

	List<Account> ranked(ToIntFunction<Account> by) {
		List<Account> all = new ArrayList<>(server.accounts.values());
		all.sort(Comparator.comparingInt(by).reversed().thenComparingInt(a -> a.id));
		return all.size() > 50 ? all.subList(0, 50) : all;
	}

	Out scoreRank() {
		Out o = new Out(4, 116);
		for (Account a : ranked(a -> a.score)) {
			o.u8(1).u8(0).u8(0).u8(0).i32(a.id).str(a.name, 32).str(a.face, 32).str(a.face, 32).i32(a.score);
		}
		return o;
	}

	int followers(int id) {
		int n = 0;
		for (State s : states.values()) {
			n += s.follows.contains(id) ? 1 : 0;
		}
		return n;
	}

	/** 1 charm, 2 experience, 3 attention (followers), 4 gold. */
	Out rankList(int type) {
		ToIntFunction<Account> by = type == 1 ? a -> state(a.id).charm : type == 2 ? a -> a.exp
				: type == 3 ? a -> followers(a.id) : a -> a.gold;
		Out o = new Out(1, 105);
		for (Account a : ranked(by)) {
			o.u8(type).u8(0).u8(0).u8(0).i32(by.applyAsInt(a)).i32(a.id).str(a.face, 32).u8(a.conn != null ? 1 : 0)
					.str(a.name, 32).u8(a.gender).u8(a.rank).u8(0).i32(0).i32(0).i32(a.gold)
					.str(state(a.id).signature, 120);
		}
		return o;
	}

	Out taskList(State st) {
		Out o = new Out(4, 111);
		for (Map.Entry<Integer, int[]> e : st.tasks.entrySet()) {
			int[] t = e.getValue();
			o.i32(e.getKey()).str(TASK_NAMES[e.getKey()], 32).u8(t[0]).u8(0).u8(0).u8(0).i32(t[3]).i32(t[1]).i32(t[2]);
		}
		return o;
	}

	Out claimTask(Account me, int type) {
		int[] t = state(me.id).tasks.get(type);
		int gain = 0;
		if (t != null && t[0] == 0 && t[1] >= t[2]) {
			t[0] = 1;
			gain = t[3];
			me.gold += gain;
		}
		int[] v = t != null ? t : new int[4];
		return new Out(6, 105).i32(gain).i32(me.gold).u8(v[0]).u8(0).u8(0).u8(0).i32(type - 5 + FIRST_LEVEL).i32(0)
				.i32(0).i32(v[1]).i32(v[2]);
	}

	/** 1: friends (4/101), 2: followed (4/201); 204-byte records. */
	Out relations(Account me, int type) {
		Out o = new Out(4, type == 1 ? 101 : 201);
		for (int id : type == 1 ? state(me.id).friends : state(me.id).follows) {
			Account a = server.accounts.get(id);
			o.u8(type).u8(0).u8(0).u8(0).i32(a.id).u8(a.conn != null ? 1 : 0).u8(a.gender).u8(a.rank).u8(0)
					.i32(state(a.id).charm).i32(a.exp).str(a.name, 32).str(a.face, 32).str(state(a.id).signature, 120);
		}
		return o;
	}

	static double distance(String from, String to) {
		String[] p = from.split(","), q = to.split(",");
		double dLat = Double.parseDouble(p[0]) - Double.parseDouble(q[0]);
		double dLng = Double.parseDouble(p[1]) - Double.parseDouble(q[1]);
		return dLat * dLat + dLng * dLng;
	}

	/** Other players with a known location, nearest first (232-byte records, location as "lat,lng"). */
	Out nearby(Account me) {
		String here = state(me.id).location;
		List<Account> near = new ArrayList<>();
		for (Account a : server.accounts.values()) {
			if (a.id != me.id && !state(a.id).location.isEmpty()) {
				near.add(a);
			}
		}
		if (!here.isEmpty()) {
			near.sort(Comparator.comparingDouble(a -> distance(here, state(a.id).location)));
		}
		Out o = new Out(4, 107);
		for (Account a : near) {
			o.u8(a.conn != null ? 1 : 0).u8(0).u8(0).u8(0).i32(a.id).str(a.face, 32).str(a.name, 32)
					.str(state(a.id).location, 32).i32(a.exp).i32(a.gold).str(state(a.id).signature, 120);
		}
		return o;
	}

	/** op 1: apply for friendship (mutual applications make friends), op 2: follow. Reply 4/102. */
	public Out relate(Account me, int op, int id) throws Exception {
		Account other = server.accounts.get(id);
		State st = state(me.id);
		if (other == null || id == me.id) {
			return new Out(4, 102).u8(0).u8(op).u8(2);
		}
		if (op == 2) {
			if (!st.follows.add(id)) {
				return new Out(4, 102).u8(0).u8(2).u8(1);
			}
			push(id, new Out(4, 203).i64(pushId.incrementAndGet()).i32(me.id).u8(me.rank).str(me.name, 32)
					.str(st.signature, 32));
			return new Out(4, 102).u8(1).u8(2).u8(0);
		}
		if (st.friends.contains(id)) {
			return new Out(4, 102).u8(0).u8(1).u8(1);
		}
		if (state(id).applied.contains(me.id)) {
			accept(me, id);
			return new Out(4, 102).u8(1).u8(1).u8(0);
		}
		st.applied.add(id);
		push(id, new Out(4, 103).i64(pushId.incrementAndGet()).u8(0).u8(me.rank).u8(0).u8(0).i32(me.id)
				.str(me.name, 32).str(st.signature, 32));
		return new Out(4, 102).u8(1).u8(1).u8(0);
	}

	/** Accepts the friendship applicant asked for: 4/105 to me, a 4/104 "now friends" message to the applicant. */
	public void accept(Account me, int applicant) throws Exception {
		Account other = server.accounts.get(applicant);
		if (other == null || !state(applicant).applied.remove(me.id)) {
			return;
		}
		state(me.id).friends.add(applicant);
		state(applicant).friends.add(me.id);
		push(me.id, new Out(4, 105));
		push(applicant, new Out(4, 104).i64(pushId.incrementAndGet()).u8(me.conn != null ? 1 : 0).u8(0).u8(0).u8(0)
				.i32(me.id).u8(0).u8(me.gender).u8(me.rank).u8(0).i32(me.score).i32(0).str(me.name, 32)
				.str(state(me.id).signature, 32).str("", 120));
	}

	/** type 1: delete a friend (both sides), 2: stop following. Reply 4/106. */
	Out unrelate(Account me, int type, int id) {
		boolean done = type == 1 ? state(me.id).friends.remove(id) && state(id).friends.remove(me.id)
				: state(me.id).follows.remove(id);
		return new Out(4, 106).u8(done ? 1 : 0).u8(type).u8(0).u8(0).i32(id);
	}

	// ---- what other players (and the server itself) send to a player

	/** A letter from one player to another (4/13 → 4/213). */
	public void letter(int from, int to, String text) throws Exception {
		Account a = server.accounts.get(from);
		if (a != null) {
			push(to, new Out(4, 213).i64(pushId.incrementAndGet()).i32(a.id).str(a.name, 32)
					.str(state(a.id).signature, 32).str(text, 280));
		}
	}

	/** A system hint to a player (1/107). */
	public void hint(int to, String name, String text) throws Exception {
		push(to, new Out(1, 107).i64(pushId.incrementAndGet()).i32(SYSTEM_ID).str(name, 32).str("", 32).str(text, 280));
	}

	/** One player asks another for friendship, as its 4/2 (1, id) does. */
	public void apply(int from, int to) throws Exception {
		relate(server.accounts.get(from), 1, to);
	}

	/** One player follows another, as its 4/2 (2, id) does. */
	public void follow(int from, int to) throws Exception {
		relate(server.accounts.get(from), 2, to);
	}

	/** A gift arrives from another player (4/210): item, giver, and the receiver's new charm and gold. */
	public void gift(int from, int to, int item, int charm) throws Exception {
		Account a = server.accounts.get(from), me = server.accounts.get(to);
		state(to).charm += charm;
		push(to, new Out(4, 210).i64(pushId.incrementAndGet()).u8(item).u8(0).u8(0).u8(0).i32(a.id).str(a.name, 32)
				.str(catalogue(item).name, 32).str(a.face, 32).i32(charm).i32(me.exp).i32(0).i32(me.gold));
	}

	/** A gift of the catalogue (res/xml/giftlist.xml, as AccountService reads it); a nameless one for another id. */
	AccountService.Gift catalogue(int item) {
		AccountService s = AccountService.of(server);
		AccountService.Gift g = s == null ? null : s.gift(item);
		return g != null ? g : new AccountService.Gift();
	}

	/** Another player asks for a gift (4/212): item, asker, the row's type (6), the gift's gold and name, a message. */
	public void demand(int from, int to, int item) throws Exception {
		Account a = server.accounts.get(from);
		push(to, new Out(4, 212).i64(pushId.incrementAndGet()).u8(item).u8(0).u8(0).u8(0).i32(a.id).str(a.name, 32)
				.str(a.face, 32).i32(6).i32(catalogue(item).gold).str(catalogue(item).name, 32).str(state(a.id).signature, 80));
	}

	/** Another player invites to its table (3/204): table id, players online / playing, the room's least gold and id. */
	public void inviteToTable(int from, int to, int tableId, int room) throws Exception {
		Account a = server.accounts.get(from);
		int online = 0;
		for (Account x : server.accounts.values()) {
			online += x.conn != null ? 1 : 0;
		}
		push(to, new Out(3, 204).u8(0).u8(0).u8(0).u8(0).i32(tableId).u8(0).str(a.name, 32)
				.str(state(a.id).signature, 32).u8(0).u8(0).u8(0).i32(online).i32(0)
				.i16(TableService.LEAST[room - TableService.ROOMS[0]]).i16(0).i32(room).i32(0));
	}
}

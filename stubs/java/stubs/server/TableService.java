// Stand-in for the game server's tables: seats the user with three stand-in players and plays plain rounds.
package stubs.server;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tables of the game server (main 3 and 99): a room entry (4/16) seats the user at a table with three stand-in players,
 * who are always ready, choose the void suit with the fewest tiles and discard what they draw. The table deals, takes
 * the user's void-suit choice, discards and pung/kong/win claims (each checked against the hands it holds, HandCheck),
 * scores the round and sends its result; a user who lets the turn run out is put into trustee and played for.
 */
public class TableService implements GameServer.Handler {
	/** Room ids of the lobby (ApplicationContext.pointLevels) with their least gold (res/xml/leastgolds.xml). */
	static final int[] ROOMS = { 10001, 10002, 10003, 10004, 10005, 10006, 10007 };
	static final int[] LEAST = { 1000, 5000, 20000, 100000, 0, 0, 0 };
	/** Rounds a table plays at one stake before its multiple grows (3/101's bureau). */
	static final int ROUNDS = 3;
	static final int WAIT = 0, DINGQUE = 1, PLAY = 2, CLAIM = 3, RESULT = 4;

	public static void install(GameServer s) {
		s.handlers.add(new TableService(s));
	}

	final GameServer server;
	/** The table of each seated account id. */
	public final Map<Integer, Table> tables = new ConcurrentHashMap<>();
	/** Tiles the next wall starts with, in dealing order (seats 0..3 take 13 each, the banker one more, then draws). */
	public final List<Byte> nextWall = Collections.synchronizedList(new ArrayList<>());
	/** How long a stand-in player thinks, how long the user's turn lasts before trustee and the pause before a deal, in ms. */
	public volatile int playerDelay = 300, turnTime = 15000, syncPeriod = 3000, dealDelay = 0;
	/** The pause before the user's draw after the seat before discards: the client shows that discard (300 ms move,
	 * 500 ms hold), and the end of the show ends the own-turn offers (a kong) of any draw that came before it. */
	public volatile int drawDelay = 1500;
	/** While true the tables push nothing on their own (no table sync): the server has gone quiet. */
	public volatile boolean quiet;
	/** Stand-in players seated with the user at a new table (0..3); a table with an empty seat waits and deals no round. */
	public volatile int seated = 3;
	final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "table-clock");
		t.setDaemon(true);
		return t;
	});
	final AtomicInteger nextTable = new AtomicInteger(101);
	final Random random = new Random();
	final GameServer.Account[] players = new GameServer.Account[3];

	public TableService(GameServer server) {
		this.server = server;
		for (int i = 0; i < 3; i++) {
			players[i] = server.newAccount("Player " + (i + 2));
			players[i].gender = i % 2;
		}
	}

	@Override
	public boolean handle(GameServer.Conn c, int main, int sub, ByteBuffer b) throws Exception {
		if (c.account == null) {
			return false;
		}
		b.position(4);
		Table t = tables.get(c.account.id);
		if (t != null) {
			t.conn = c;
		}
		switch (main * 1000 + sub) {
		case 4016:
			enter(c, b.getInt());
			return true;
		case 3003: // the invite screen's table (InvitePerson): its room id first, or 1 and then, after a short, the room id (rooms 0 to 2)
			int room = b.getShort();
			b.getShort();
			own(c, room == 1 ? b.getShort() : room);
			return true;
		case 3002:
			if (t != null) {
				synchronized (t) {
					t.leave();
				}
			}
			for (Table x : tables.values()) { // a player who joined a table (3/10) leaves it
				synchronized (x) {
					x.leave(c);
				}
			}
			return true;
		case 3006:
			if (t == null || b.getInt() != c.account.id) {
				return false;
			}
			b.getInt();
			c.send(new GameServer.Out(3, 106).i32(c.account.id).i32(0).str(GameServer.str(b, 280), 280));
			return true;
		case 3001: // the invite screen opens (3/1): its list (3/104), the user's friends, with whether each is online
			GameServer.Out list = new GameServer.Out(3, 104);
			for (int id : social().state(c.account.id).friends) {
				GameServer.Account a = server.accounts.get(id);
				list.i32(a.id).str(a.name, 32).str(a.face, 32).u8(a.conn != null ? 1 : 0).u8(0).u8(0).u8(0);
			}
			c.send(list);
			return true;
		case 3017: { // the invite screen's recommended players (3/117, asked while it holds none): the others online, no friends
			GameServer.Out o = new GameServer.Out(3, 117).i32(0);
			int n = 0;
			for (GameServer.Account a : server.accounts.values()) {
				if (a.conn != null && a != c.account && !social().state(c.account.id).friends.contains(a.id)) {
					o.i32(a.id).str(a.name, 32).str(social().state(a.id).signature, 32).u8(0).u8(0).u8(0).u8(0)
							.i32(0).i32(0).i32(0);
					n++;
				}
			}
			o.b.putInt(4, n);
			c.send(o);
			return true;
		}
		case 3010: // invitations to the user's (or a joined player's) table (3/110 for each); the invited player gets it as 3/204
			for (Table x : tables.values()) {
				t = t == null && java.util.Arrays.asList(x.seats).contains(c.account) ? x : t;
			}
			if (t == null) { // from a player at no table: the table it joins
				join(c, b.getInt() > 0 ? b.getInt() : 0);
				return true;
			}
			for (int n = b.getInt(); n > 0 && t != null; n--) {
				int to = b.getInt();
				if (server.accounts.containsKey(to) && to != c.account.id) {
					social().inviteToTable(c.account.id, to, t.id, t.room);
					c.send(new GameServer.Out(3, 110).i32(to));
				}
			}
			return true;
		case 3011:
		case 99002:
		case 99001:
		case 99003:
		case 99008:
			if (t != null) {
				synchronized (t) {
					t.request(main * 1000 + sub, b);
				}
			}
			return true;
		case 99004:
		case 100001:
			return true;
		default:
			return false;
		}
	}

	SocialService social() {
		for (GameServer.Handler h : server.handlers) {
			if (h instanceof SocialService) {
				return (SocialService) h;
			}
		}
		return null;
	}

	/** The room's index, or -1 once it is refused (3/107: 5 for an unknown room, 4 for too little gold). */
	int room(GameServer.Conn c, int room) throws Exception {
		int r = 0;
		while (r < ROOMS.length && ROOMS[r] != room) {
			r++;
		}
		int result = r == ROOMS.length ? 5 : c.account.gold < LEAST[r] ? 4 : 0;
		if (result != 0) {
			c.send(new GameServer.Out(3, 107).u8(result));
			return -1;
		}
		return r;
	}

	/** The table's sync (100/101) every syncPeriod, while the server is not quiet. */
	void sync(Table t) {
		t.sync = clock.scheduleAtFixedRate(() -> {
			if (!quiet) {
				synchronized (t) {
					t.pushAll(new GameServer.Out(100, 101).i32(t.serial));
				}
			}
		}, syncPeriod, syncPeriod, TimeUnit.MILLISECONDS);
	}

	/** Room entry: refused (3/107) when the room is unknown or the gold below its least, else seated at a new table with the stand-in players (3/101, 3/105). */
	void enter(GameServer.Conn c, int room) throws Exception {
		int r = room(c, room);
		if (r < 0) {
			return;
		}
		Table old = tables.get(c.account.id);
		if (old != null) {
			synchronized (old) {
				if (old.state != WAIT && old.state != RESULT) {
					// a round in progress: the user comes back to it
					old.conn = c;
					old.sendJoin(0);
					old.sendSeats();
					old.sendSnapshot();
					return;
				}
				old.close();
			}
		}
		Table t = new Table(c, room, Math.max(LEAST[r] / 10, 10));
		tables.put(c.account.id, t);
		synchronized (t) {
			t.sendJoin(0);
			t.sendSeats();
			t.sendFlags();
		}
		sync(t);
	}

	/** 3/3: a table of the user's own in the room named, refused as a room entry is (3/107), else the user alone at it (3/103, 3/105), its other seats kept for the friends it invites (3/10). */
	void own(GameServer.Conn c, int room) throws Exception {
		int r = room(c, room);
		if (r < 0) {
			return;
		}
		Table old = tables.get(c.account.id);
		if (old != null) {
			synchronized (old) {
				old.close();
			}
		}
		Table t = new Table(c, room, Math.max(LEAST[r] / 10, 10));
		for (int i = 1; i < 4; i++) {
			t.seats[i] = null;
			t.ready[i] = false;
		}
		tables.put(c.account.id, t);
		synchronized (t) {
			// the user's seat (0) twice: the client seats the user by the first (GameGlobals.updateChair); 3/105 then brings the stake
			t.push(new GameServer.Out(3, 103).i32(c.account.id).i32(0).i32(t.id).i32(0).i16(0).i16(room).u8(0).u8(0).u8(0).u8(0)
					.i32(t.round).i32(0).i32(ROUNDS).i32(0).u8(0).u8(0).u8(0).u8(0).i32(room));
			t.sendSeats();
			t.sendFlags();
		}
		sync(t);
	}

	/** 3/10 from a player at no table: a free seat at the table it names, refused as a room entry is (3/107: 2 for a table gone, 3 for a full one, 4 for too little gold). */
	void join(GameServer.Conn c, int id) throws Exception {
		Table t = null;
		for (Table x : tables.values()) {
			t = x.id == id ? x : t;
		}
		if (t == null) {
			c.send(new GameServer.Out(3, 107).u8(2));
			return;
		}
		synchronized (t) {
			int seat = java.util.Arrays.asList(t.seats).indexOf(null);
			int result = seat < 0 ? 3 : c.account.gold < LEAST[t.room - ROOMS[0]] ? 4 : 0;
			if (result != 0) {
				c.send(new GameServer.Out(3, 107).u8(result));
			} else {
				t.join(c, seat);
			}
		}
	}

	/** One table: seat 0 is the user, seats 1..3 the stand-in players or players who joined. */
	public class Table {
		public final int id = nextTable.getAndIncrement(), room, base;
		GameServer.Conn conn;
		final GameServer.Account[] seats = new GameServer.Account[4];
		public int state = WAIT, banker = 0, current, round;
		public final boolean[] ready = new boolean[4];
		public final boolean[] trustee = new boolean[4];
		public final List<List<Byte>> hands = new ArrayList<>(), discards = new ArrayList<>();
		/** Melds per seat: {kind (8 pung, 16 kong), card, provider, public}. */
		final List<List<int[]>> melds = new ArrayList<>();
		public final int[] voidSuit = new int[4];
		public final int[] drawn = new int[4], gangScore = new int[4], kongs = new int[4];
		List<Byte> wall = new ArrayList<>();
		int claimMask, claimCard, discarder, serial;
		ScheduledFuture<?> sync, timer;

		Table(GameServer.Conn c, int room, int base) {
			conn = c;
			this.room = room;
			this.base = base;
			seats[0] = c.account;
			System.arraycopy(players, 0, seats, 1, seated);
			for (int i = 0; i < 4; i++) {
				hands.add(new ArrayList<>());
				discards.add(new ArrayList<>());
				melds.add(new ArrayList<>());
				ready[i] = i != 0 && seats[i] != null;
			}
		}

		void push(GameServer.Out o) {
			try {
				conn.send(o);
			} catch (Exception e) {
				// the user went away; the table waits for the next connection
			}
		}

		/** To the user and the players who joined (3/10). */
		void pushAll(GameServer.Out o) {
			push(o);
			for (int i = 1; i < 4; i++) {
				try {
					if (seats[i] != null && seats[i].conn != null) {
						seats[i].conn.send(o);
					}
				} catch (Exception e) {
					// the player went away
				}
			}
		}

		GameServer.Out player(GameServer.Out o, int seat) {
			GameServer.Account a = seats[seat];
			if (a == null) {
				return o.i32(0).u8(0).str("", 32).str("", 32).u8(0).u8(0).u8(0);
			}
			return o.i32(a.id).u8(a.gender).str(a.name, 32).str(a.face, 32).u8(0).u8(0).u8(0);
		}

		/** 3/101: the table the user (or who joins at the seat) joins, with its four seats and its status (2 = gaming). */
		void sendJoin(int seat) {
			GameServer.Out o = sat(new GameServer.Out(3, 101).i32(seats[seat].id).i32(id).i16(seat).i16(room).i16(base))
					.i16(wall.size());
			for (int i = 0; i < 4; i++) {
				player(o, i);
			}
			push(o.i16(base).i16(0).i32(round).i32(0).i32(ROUNDS).i32(0).u8(0).u8(0).u8(0).u8(0).i32(room)
					.i32(state == WAIT || state == RESULT ? 0 : 2));
		}

		void sendSeats() {
			GameServer.Out o = sat(new GameServer.Out(3, 105).i32(id).i16(base)).i16(0);
			for (int i = 0; i < 4; i++) {
				player(o, i);
			}
			pushAll(o);
		}

		/** Which seats are taken (1). */
		GameServer.Out sat(GameServer.Out o) {
			for (int i = 0; i < 4; i++) {
				o.u8(seats[i] != null ? 1 : 0);
			}
			return o;
		}

		/** 3/205: who is ready (2). */
		void sendFlags() {
			GameServer.Out o = new GameServer.Out(3, 205).i32(id);
			for (int i = 0; i < 4; i++) {
				o.u8(ready[i] ? 2 : 0);
			}
			pushAll(o.i32(0).u8(0));
		}

		void request(int code, ByteBuffer b) {
			switch (code) {
			case 3011:
				if (state == WAIT || state == RESULT) {
					ready[0] = true;
					sendFlags();
					clock.schedule(() -> {
						synchronized (this) {
							if (ready[0] && seats[3] != null && tables.get(seats[0].id) == this && (state == WAIT || state == RESULT)) {
								deal();
							}
						}
					}, dealDelay, TimeUnit.MILLISECONDS);
				}
				break;
			case 99002:
				if (state == DINGQUE) {
					voidSuit[0] = b.get();
					start();
				}
				break;
			case 99001:
				if (state == PLAY && current == 0) {
					discard(0, b.get());
				}
				break;
			case 99003:
				operate(b.get(), b.get());
				break;
			case 99008:
				trustee[0] = false;
				if (state == PLAY && current == 0 || state == CLAIM) {
					startTimer();
				}
				break;
			}
		}

		/** 99/102: dice, banker and the user's tiles; the stand-in players choose their void suit at once. */
		void deal() {
			List<Byte> all = new ArrayList<>();
			for (int s = 0; s < 3; s++) {
				for (int r = 1; r <= 9; r++) {
					for (int k = 0; k < 4; k++) {
						all.add((byte) (s * 16 + r));
					}
				}
			}
			wall = new ArrayList<>();
			synchronized (nextWall) {
				for (Byte x : nextWall) {
					if (all.remove(x)) {
						wall.add(x);
					}
				}
				nextWall.clear();
			}
			Collections.shuffle(all, random);
			wall.addAll(all);
			for (int i = 0; i < 4; i++) {
				hands.get(i).clear();
				discards.get(i).clear();
				melds.get(i).clear();
				voidSuit[i] = -1;
				gangScore[i] = kongs[i] = 0;
				trustee[i] = false;
				drawn[i] = -1;
				for (int k = 0; k < 13; k++) {
					hands.get(i).add(wall.remove(0));
				}
			}
			drawn[banker] = wall.remove(0);
			hands.get(banker).add((byte) drawn[banker]);
			round++;
			serial = 0;
			state = DINGQUE;
			GameServer.Out o = new GameServer.Out(99, 102).i16(1 + random.nextInt(6)).i16(1 + random.nextInt(6)).i16(banker)
					.i16(0).u8(0).u8(0).i16(0).i32(0).i32(0).i32(0).i32(0);
			for (int k = 0; k < 14; k++) {
				o.u8(k < hands.get(0).size() ? hands.get(0).get(k) : 0);
			}
			push(o.u8(0).u8(0).u8(0).u8(15).u8(15));
			for (int i = 1; i < 4; i++) {
				voidSuit[i] = HandCheck.fewestSuit(hands.get(i));
			}
		}

		/** All void suits chosen: 99/101, the table as it stands, and the banker's turn. */
		void start() {
			state = PLAY;
			current = banker;
			sendSnapshot();
			turn();
		}

		void sendSnapshot() {
			GameServer.Out o = new GameServer.Out(99, 101);
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					int[] m = j < melds.get(i).size() ? melds.get(i).get(j) : new int[4];
					o.i16(m[2]).u8(m[0]).u8(m[1]).u8(m[3]).u8(0).u8(0).u8(0);
				}
			}
			o.i16(banker).i16(current).i32(0).i32(0).i16(current).u8(trustee[0] ? 1 : 0).u8(0).u8(0);
			for (int i = 0; i < 4; i++) {
				o.u8(melds.get(i).size());
			}
			o.u8(0).u8(wall.size());
			List<Byte> own = new ArrayList<>(hands.get(0));
			Collections.sort(own);
			for (int k = 0; k < 14; k++) {
				o.u8(k < own.size() ? own.get(k) : 0);
			}
			for (int i = 0; i < 4; i++) {
				o.u8(voidSuit[i]);
			}
			o.u8(0);
			for (int i = 0; i < 4; i++) {
				o.u8(discards.get(i).size());
			}
			for (int i = 0; i < 4; i++) {
				for (int k = 0; k < 55; k++) {
					o.u8(k < discards.get(i).size() ? discards.get(i).get(k) : 0);
				}
			}
			o.u8(0).i32(0).i32(0).i32(0).u8(0);
			push(o.i32(0).u8(15).u8(15));
		}

		/** The seat to move: the user gets the turn timer, a stand-in player (or a user in trustee) plays. */
		void turn() {
			cancelTimer();
			if (current == 0 && !trustee[0]) {
				startTimer();
			} else {
				later(() -> {
					if (state == PLAY) {
						discard(current, (byte) (drawn[current] > 0 && hands.get(current).contains((byte) drawn[current])
								? drawn[current] : hands.get(current).get(hands.get(current).size() - 1)));
					}
				});
			}
		}

		void later(Runnable r) {
			clock.schedule(() -> {
				synchronized (this) {
					r.run();
				}
			}, playerDelay, TimeUnit.MILLISECONDS);
		}

		void startTimer() {
			cancelTimer();
			int r = round;
			timer = clock.schedule(() -> {
				synchronized (this) {
					if (r == round && !trustee[0] && (state == PLAY && current == 0 || state == CLAIM)) {
						trustee[0] = true;
						push(new GameServer.Out(99, 108).u8(1).i16(0));
						if (state == CLAIM) {
							operate((byte) 0, (byte) 0);
						} else {
							turn();
						}
					}
				}
			}, turnTime, TimeUnit.MILLISECONDS);
		}

		void cancelTimer() {
			if (timer != null) {
				timer.cancel(false);
			}
		}

		/** 99/107: a discard; then the user's claims on it (99/105), or the next seat draws. */
		void discard(int seat, byte card) {
			if (!hands.get(seat).remove((Byte) card)) {
				return;
			}
			cancelTimer();
			discards.get(seat).add(card);
			drawn[seat] = -1;
			push(new GameServer.Out(99, 107).i16(seat).u8(card).u8(trustee[seat] ? 1 : 0));
			int mask = 0;
			if (seat != 0 && card / 16 != voidSuit[0]) {
				int n = Collections.frequency(hands.get(0), card);
				mask = (n >= 2 ? 8 : 0) | (n >= 3 ? 16 : 0) | (wins(0, card) ? 64 : 0);
			}
			if (mask != 0) {
				state = CLAIM;
				claimMask = mask;
				claimCard = card;
				discarder = seat;
				push(new GameServer.Out(99, 105).i16(seat).u8(mask).u8(card));
				if (trustee[0]) {
					later(() -> operate((byte) 0, (byte) 0));
				} else {
					startTimer();
				}
			} else if (seat == 3) {
				int r = round;
				clock.schedule(() -> {
					synchronized (this) {
						if (r == round && state == PLAY && current == 3) {
							draw(0);
						}
					}
				}, drawDelay, TimeUnit.MILLISECONDS);
			} else {
				draw((seat + 1) % 4);
			}
		}

		boolean wins(int seat, int extra) {
			List<Byte> h = new ArrayList<>(hands.get(seat));
			if (extra != 0) {
				h.add((byte) extra);
			}
			return HandCheck.complete(h, voidSuit[seat]);
		}

		/** 99/103: the next tile for the seat, with the user's own kong and win options. */
		void draw(int seat) {
			if (wall.isEmpty()) {
				result(-1, -1, 0, false);
				return;
			}
			state = PLAY;
			current = seat;
			byte card = wall.remove(0);
			drawn[seat] = card;
			hands.get(seat).add(card);
			int mask = 0;
			if (seat == 0) {
				mask = (ownKong(card) != 0 ? 16 : 0) | (wins(0, 0) ? 64 : 0);
			}
			push(new GameServer.Out(99, 103).u8(card).u8(mask).i16(seat).u8(0));
			if (mask != 0 && trustee[0]) {
				later(() -> operate((byte) 0, (byte) 0));
			}
			turn();
		}

		/** A kong the user can make on its own turn: four in hand, or a pung with the fourth in hand; 0 for none. */
		int ownKong(int prefer) {
			List<Byte> h = hands.get(0);
			if (Collections.frequency(h, (byte) prefer) == 4 || hasPung(prefer) && h.contains((byte) prefer)) {
				return prefer;
			}
			for (Byte x : h) {
				if (Collections.frequency(h, x) == 4 || hasPung(x)) {
					return x;
				}
			}
			return 0;
		}

		boolean hasPung(int card) {
			for (int[] m : melds.get(0)) {
				if (m[0] == 8 && m[1] == card) {
					return true;
				}
			}
			return false;
		}

		/** 99/3 from the user: pass (0), pung (8), kong (16) or win (64), each checked against the hands. */
		void operate(byte action, byte card) {
			List<Byte> h = hands.get(0);
			if (state == CLAIM) {
				if ((action & claimMask) == 0 && action != 0) {
					return;
				}
				cancelTimer();
				state = PLAY;
				int from = discarder;
				if (action == 0) {
					draw((from + 1) % 4);
				} else if (action == 64) {
					h.add((byte) claimCard);
					discards.get(from).remove(discards.get(from).size() - 1);
					win(0, from, claimCard, false);
				} else {
					int take = action == 8 ? 2 : 3;
					for (int k = 0; k < take; k++) {
						h.remove((Byte) (byte) claimCard);
					}
					discards.get(from).remove(discards.get(from).size() - 1);
					melds.get(0).add(new int[] { action, claimCard, from, 1 });
					current = 0;
					push(new GameServer.Out(99, 104).i16(0).i16(from).u8(action).u8(claimCard));
					if (action == 16) {
						kong(0, from, claimCard, 0);
						draw(0);
					} else {
						turn();
					}
				}
			} else if (state == PLAY && current == 0) {
				if (action == 64 && wins(0, 0)) {
					cancelTimer();
					win(0, 0, drawn[0] > 0 ? drawn[0] : h.get(h.size() - 1), true);
				} else if (action == 16 && card != 0 && ownKong(card) == card) {
					cancelTimer();
					boolean added = hasPung(card);
					for (int k = added ? 1 : 4; k > 0; k--) {
						h.remove((Byte) card);
					}
					if (added) {
						for (int[] m : melds.get(0)) {
							if (m[0] == 8 && m[1] == card) {
								m[0] = 16;
							}
						}
					} else {
						melds.get(0).add(new int[] { 16, card, 0, 0 });
					}
					push(new GameServer.Out(99, 104).i16(0).i16(0).u8(16).u8(card));
					kong(0, -1, card, added ? 0 : 1);
					draw(0);
				}
			}
		}

		/** 99/106: kong payments; from a discard its giver pays 2 stakes, else every other seat pays (1 added, 2 concealed). */
		void kong(int seat, int from, int card, int kind) {
			int[] pay = new int[4];
			for (int i = 0; i < 4; i++) {
				if (i != seat && (from < 0 || i == from)) {
					int v = base * (from >= 0 ? 2 : kind == 1 ? 2 : 1);
					pay[i] -= v;
					pay[seat] += v;
				}
			}
			kongs[seat]++;
			serial++;
			GameServer.Out o = new GameServer.Out(99, 106).i16(seat).u8(kind).u8(card);
			for (int i = 0; i < 4; i++) {
				gangScore[i] += pay[i];
				o.i32(pay[i]);
			}
			push(o);
		}

		/** 99/109 for the win, then the round's result. */
		void win(int seat, int from, int card, boolean self) {
			serial++;
			push(new GameServer.Out(99, 109).i16(seat).i16(from).u8(card).u8(0).u8(0).u8(0).i32(0)
					.i32(self ? 0x20000 : 0).i16(0).u8(0).u8(0).u8(0).u8(0));
			state = RESULT;
			later(() -> result(seat, from, card, self));
		}

		/** 99/100: hands, scores and flags of the round as this table computed them; 99/111 the user's gold. */
		void result(int winner, int from, int card, boolean self) {
			cancelTimer();
			state = RESULT;
			int fan = winner < 0 ? 0 : HandCheck.fan(hands.get(winner), melds.get(winner));
			int[] hu = new int[4];
			if (winner >= 0) {
				for (int i = 0; i < 4; i++) {
					if (i != winner && (self || i == from)) {
						hu[i] -= base * fan;
						hu[winner] += base * fan;
					}
				}
				banker = winner;
			}
			GameServer.Out o = new GameServer.Out(99, 100);
			for (int i = 0; i < 4; i++) {
				o.u8(hands.get(i).size());
			}
			for (int i = 0; i < 4; i++) {
				List<Byte> h = new ArrayList<>(hands.get(i));
				Collections.sort(h);
				for (int k = 0; k < 14; k++) {
					o.u8(k < h.size() ? h.get(k) : 0);
				}
			}
			for (int i = 0; i < 4; i++) {
				o.i16(i == winner ? from : i);
			}
			for (int i = 0; i < 4; i++) {
				o.i32(i == winner ? 1 | (self ? 0x20000 : 0) : 0);
			}
			for (int i = 0; i < 4; i++) {
				o.i32(hu[i] + gangScore[i]);
			}
			o.i32(0).i32(0).i32(0).i32(0);
			for (int i = 0; i < 4; i++) {
				o.i16(i == winner ? 1 : 0);
			}
			for (int i = 0; i < 4; i++) {
				o.i32(gangScore[i]);
			}
			for (int i = 0; i < 8; i++) {
				o.i32(0);
			}
			for (int i = 0; i < 4; i++) {
				o.u8(i == winner ? HandCheck.gen(hands.get(i), melds.get(i)) : 0);
			}
			for (int i = 0; i < 16; i++) {
				o.i16(i / 4 == winner && hu[i % 4] < 0 ? fan : 0);
			}
			for (int i = 0; i < 16; i++) {
				o.i32(0);
			}
			for (int i = 0; i < 4; i++) {
				o.i32(!self && i == from ? hu[i] : 0);
			}
			o.i16(0);
			for (int i = 0; i < 4; i++) {
				o.u8(kongs[i]);
			}
			for (int i = 0; i < 4; i++) {
				o.u8(i == winner && self ? 1 : 0);
			}
			o.u8(0).u8(0);
			for (int i = 0; i < 4; i++) {
				o.i32(hu[i]);
			}
			for (int i = 0; i < 8; i++) {
				o.i32(0);
			}
			for (int i = 0; i < 4; i++) {
				o.i32(Math.max(gangScore[i], 0));
			}
			for (int i = 0; i < 4; i++) {
				o.i32(Math.min(gangScore[i], 0));
			}
			for (int i = 0; i < 8; i++) {
				o.i32(0);
			}
			o.u8(0).u8(0).u8(0).u8(0).i32(round).i32(round).u8(0);
			for (int i = 0; i < 4; i++) {
				o.u8(i == winner ? card : 0);
			}
			o.u8(0);
			for (int i = 0; i < 4; i++) {
				o.i16(i == winner ? fan : 0);
			}
			push(o.u8(0).u8(0).i32(0).i32(0).i32(0));
			seats[0].gold += hu[0] + gangScore[0];
			push(new GameServer.Out(99, 111).i32(seats[0].gold).i32(0).i32(0));
			ready[0] = false;
		}

		/** A player joins at the seat (3/10): 3/101 as to the user at a room entry, the seats (3/105) and who is ready (3/205) to all. */
		void join(GameServer.Conn c, int seat) {
			GameServer.Conn user = conn;
			seats[seat] = c.account;
			conn = c;
			sendJoin(seat);
			conn = user;
			sendSeats();
			sendFlags();
		}

		/** 3/2 from a player who joined: its seat is freed, 3/102 tells its client, the seats (3/105) the others. */
		void leave(GameServer.Conn c) throws Exception {
			int seat = java.util.Arrays.asList(seats).indexOf(c.account);
			if (seat > 0) {
				seats[seat] = null;
				c.send(new GameServer.Out(3, 102).i32(c.account.id).i32(id));
				sendSeats();
			}
		}

		/** 3/2: the user leaves; 3/102 tells its client, which closes the table. */
		void leave() {
			push(new GameServer.Out(3, 102).i32(seats[0].id).i32(id));
			close();
		}

		public void close() {
			cancelTimer();
			if (sync != null) {
				sync.cancel(false);
			}
			state = WAIT;
			tables.remove(seats[0].id, this);
			for (GameServer.Account a : seats) {
				if (a != null) {
					a.lastPlay = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
				}
			}
		}
	}

	/** The table's own plain hand check over tiles suit * 16 + rank. */
	static final class HandCheck {
		static int[] counts(List<Byte> hand) {
			int[] c = new int[48];
			for (Byte x : hand) {
				c[x]++;
			}
			return c;
		}

		/** Four sets and a pair (or seven pairs), with no tile of the void suit. */
		static boolean complete(List<Byte> hand, int voidSuit) {
			for (Byte x : hand) {
				if (x / 16 == voidSuit) {
					return false;
				}
			}
			if (hand.size() % 3 != 2) {
				return false;
			}
			int[] c = counts(hand);
			if (hand.size() == 14 && pairs(c) == 7) {
				return true;
			}
			for (int p = 0; p < 48; p++) {
				if (c[p] >= 2) {
					c[p] -= 2;
					boolean ok = sets(c, 0);
					c[p] += 2;
					if (ok) {
						return true;
					}
				}
			}
			return false;
		}

		static int pairs(int[] c) {
			int n = 0;
			for (int v : c) {
				n += v / 2;
			}
			return n;
		}

		static boolean sets(int[] c, int i) {
			while (i < 48 && c[i] == 0) {
				i++;
			}
			if (i == 48) {
				return true;
			}
			if (c[i] >= 3) {
				c[i] -= 3;
				boolean ok = sets(c, i);
				c[i] += 3;
				if (ok) {
					return true;
				}
			}
			if (i % 16 <= 7 && c[i + 1] > 0 && c[i + 2] > 0) {
				c[i]--;
				c[i + 1]--;
				c[i + 2]--;
				boolean ok = sets(c, i);
				c[i]++;
				c[i + 1]++;
				c[i + 2]++;
				return ok;
			}
			return false;
		}

		/** Fours held or melded as kongs ("gen"). */
		static int gen(List<Byte> hand, List<int[]> melds) {
			int[] c = counts(hand);
			int n = 0;
			for (int[] m : melds) {
				c[m[1]] += m[0] == 16 ? 4 : 3;
			}
			for (int v : c) {
				n += v / 4;
			}
			return n;
		}

		/** The fan: 1, 2 for all pungs, 4 for one suit or seven pairs, doubled for each gen. */
		static int fan(List<Byte> hand, List<int[]> melds) {
			int[] c = counts(hand);
			int suits = 0;
			for (int s = 0; s < 3; s++) {
				boolean any = false;
				for (int r = 1; r <= 9; r++) {
					any |= c[s * 16 + r] > 0;
				}
				for (int[] m : melds) {
					any |= m[1] / 16 == s;
				}
				suits += any ? 1 : 0;
			}
			int fan = suits == 1 || melds.isEmpty() && hand.size() == 14 && pairs(c) == 7 ? 4 : 1;
			boolean pungs = true;
			for (int v : c) {
				pungs &= v == 0 || v == 2 || v == 3;
			}
			if (fan == 1 && pungs && pairs(c) == 1 + (hand.size() - 2) / 3) {
				fan = 2;
			}
			return fan << gen(hand, melds);
		}

		/** A stand-in player's void suit: the suit it holds fewest tiles of. */
		static int fewestSuit(List<Byte> hand) {
			int[] n = new int[3];
			for (Byte x : hand) {
				n[x / 16]++;
			}
			return n[0] <= n[1] && n[0] <= n[2] ? 0 : n[1] <= n[2] ? 1 : 2;
		}
	}
}

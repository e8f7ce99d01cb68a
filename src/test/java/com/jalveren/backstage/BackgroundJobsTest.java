package com.jalveren.backstage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.util.PreferenceStore;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.Shadows;

import start.Device;
import start.StartServices;
import stubs.server.GameServer;

/**
 * The service's background jobs, with the game server stand-in behind a loopback relay that notes what the client
 * sends (main/sub of each frame, per connection) and can stay silent or drop the connection as a server would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // boot and the silent login before any login
public class BackgroundJobsTest {
	private static int gamePort; // the game server's, as resourcedata.xml names it

	/** Forwards client connections to the game server; decodes a copy of the client's frames. */
	static final class Relay implements Runnable {
		final ServerSocket socket;
		final List<int[]> frames = Collections.synchronizedList(new ArrayList<>()); // {connection, main, sub}
		final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<>());
		final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
		volatile boolean silentFirst;

		Relay() throws Exception {
			socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread t = new Thread(this, "relay");
			t.setDaemon(true);
			t.start();
		}

		public void run() {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					int n = clients.size();
					clients.add(client);
					Socket server = silentFirst && n == 0 ? null : new Socket(InetAddress.getLoopbackAddress(), gamePort);
					pump(() -> {
						GameServer.Codec codec = new GameServer.Codec();
						InputStream in = client.getInputStream();
						byte[] head = new byte[4];
						while (readFully(in, head, 0, 4)) {
							int len = (head[2] & 255) | (head[3] & 255) << 8;
							byte[] frame = new byte[len];
							System.arraycopy(head, 0, frame, 0, 4);
							if (!readFully(in, frame, 4, len - 4)) {
								break;
							}
							byte[] plain = codec.decode(frame);
							ByteBuffer b = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN);
							frames.add(new int[] { n, b.getShort(), b.getShort() });
							bodies.add(plain);
							if (server != null) {
								server.getOutputStream().write(frame);
							}
						}
						client.close();
						if (server != null) {
							server.close();
						}
					});
					if (server != null) {
						pump(() -> {
							server.getInputStream().transferTo(client.getOutputStream());
							client.close();
						});
					}
				} catch (Exception e) {
					return;
				}
			}
		}

		interface Io {
			void run() throws Exception;
		}

		static void pump(Io io) {
			Thread t = new Thread(() -> {
				try {
					io.run();
				} catch (Exception e) {
					// a side closed
				}
			});
			t.setDaemon(true);
			t.start();
		}

		static boolean readFully(InputStream in, byte[] b, int off, int len) throws Exception {
			while (len > 0) {
				int r = in.read(b, off, len);
				if (r < 0) {
					return false;
				}
				off += r;
				len -= r;
			}
			return true;
		}

		int count(int connection, int main, int sub) {
			int c = 0;
			synchronized (frames) {
				for (int[] f : frames) {
					if ((connection < 0 || f[0] == connection) && f[1] == main && f[2] == sub) {
						c++;
					}
				}
			}
			return c;
		}

		/** Logins sent on the connection: by device (a new guest, 1/3) or by account (1/2). */
		int logins(int connection) {
			return count(connection, 1, 3) + count(connection, 1, 2);
		}

		byte[] last(int main, int sub) {
			synchronized (frames) {
				for (int i = frames.size() - 1; i >= 0; i--) {
					if (frames.get(i)[1] == main && frames.get(i)[2] == sub) {
						return bodies.get(i);
					}
				}
			}
			return null;
		}
	}

	private Relay relay;
	private Device device;

	@Before
	public void setUp() throws Exception {
		StartServices.start();
		relay = new Relay();
		// the resource server's list names the relay as the logon server
		File data = new File(Environment.getExternalStorageDirectory(), "com.jalveren/account/resourcedata.xml");
		String xml = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(<server [^>]*><ip>127.0.0.1</ip><port>)(\\d+)").matcher(xml);
		assertTrue(m.find());
		gamePort = Integer.parseInt(m.group(2));
		Files.write(data.toPath(), m.replaceFirst("$1" + relay.socket.getLocalPort()).getBytes(StandardCharsets.UTF_8));
		ApplicationContext.loadResourceData();
		device = new Device();
	}

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(zone);
		// the app's process ends now, while the data names this relay (closed): its service stops with its connection,
		// its monitor with it, and nothing of it reaches the next test's relay
		Device.endProcess();
		relay.socket.close();
		for (Socket client : relay.clients) {
			client.close();
		}
		System.clearProperty("baidu.location");
	}

	private void until(java.util.function.BooleanSupplier done, int ms) throws Exception {
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 200) {
			device.run(200);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Runs until done, for at most the given passes of the service's monitor (500 ms each on an idle machine, more on a
	 * busy one) while the login waits for its answer: ApplicationContext.lsCheckTicks counts them, back to 0 at the 16th.
	 */
	private void untilPasses(java.util.function.BooleanSupplier done, int passes) throws Exception {
		int last = ApplicationContext.lsCheckTicks;
		for (int n = 0, t = 0; n <= passes && t < 120000 && !done.getAsBoolean(); t += 100) {
			device.run(100);
			int now = ApplicationContext.lsCheckTicks;
			n += (now - last + 16) % 16;
			last = now;
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void serviceLogsInAndHeartbeatsKeepItsConnection() throws Exception {
		device.enterLobby();
		assertEquals(ConnectionState.GsWorking, BindService.state);
		assertTrue(relay.logins(0) >= 1);
		Thread socketThread = ApplicationContext.bindService.connectThread;
		assertNotNull(socketThread);
		device.run(12000); // more than 20 monitor ticks: only the heartbeats keep the count down
		assertSame(socketThread, ApplicationContext.bindService.connectThread);
		assertEquals(ConnectionState.GsWorking, BindService.state);
	}

	@Test
	public void connectionSilentAtTheLoginIsResentThenRenewed() throws Exception {
		relay.silentFirst = true;
		device.launch("com.jalveren.mahjong.HomePageActivity");
		device.waitFor("in_come", 60000);
		device.click("in_come");
		untilPasses(() -> relay.logins(0) >= 2, 9); // resent at the 8th pass
		assertEquals(ConnectionState.LsConnected, BindService.state);
		untilPasses(() -> relay.clients.size() >= 2, 9); // back to LsConnect at the 16th, a new connection at the next
		until(() -> BindService.state == ConnectionState.GsWorking, 60000);
		assertTrue(relay.logins(1) >= 1);
	}

	@Test
	public void droppedConnectionIsReconnectedAndLoggedInAgain() throws Exception {
		device.enterLobby();
		int n = relay.clients.size();
		relay.clients.get(n - 1).close();
		// a new connection: the login, then the profile request (2/2) that brings the service back to work
		until(() -> relay.logins(n) >= 1 && relay.count(n, 2, 2) >= 1 && BindService.state == ConnectionState.GsWorking, 60000);
	}

	@Test
	public void foregroundAndScreenOnSendTheHandshake() throws Exception {
		device.enterLobby();
		Context app = Device.app();
		device.home();
		until(() -> ApplicationContext.isBackground, 30000);
		int before = relay.count(-1, 0, 1);
		device.launch("com.jalveren.mahjong.HomePageActivity"); // the app's icon: its task on top again
		until(() -> relay.count(-1, 0, 1) >= before + 1, 30000);
		assertTrue(!ApplicationContext.isBackground);

		Device.onMain(() -> app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)));
		until(() -> !ApplicationContext.screenOn, 30000);
		Device.onMain(() -> app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON)));
		until(() -> relay.count(-1, 0, 1) >= before + 2, 30000);
		assertTrue(ApplicationContext.screenOn);
	}

	@Test
	public void positionReachesTheServer() throws Exception {
		System.setProperty("baidu.location", "104.06,30.67,成都");
		device.enterLobby();
		// the fix of the service's start went with the queue cleared on connect; the next comes after the scan span
		org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
		until(() -> relay.last(5, 3) != null, 30000);
		ByteBuffer b = ByteBuffer.wrap(relay.last(5, 3)).order(ByteOrder.LITTLE_ENDIAN);
		b.position(4);
		assertEquals("30.67,104.06", GameServer.str(b, 32));
		assertEquals("成都", GameServer.str(b, 16));
		assertEquals(104.06f, Device.app().getSharedPreferences("location", 0).getFloat("longitude", 0), 0.001f);
	}

	@Test
	public void bootStartsTheWatchdogWhichStartsTheService() throws Exception {
		long before = ApplicationContext.monitorSessionId;
		device.home(); // the device on, the watchdog's process with it
		Device.onMain(() -> Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
		until(() -> ApplicationContext.monitorSessionId != before, 30000); // the service's onCreate starts a new monitor
		Service service = ApplicationContext.bindService;
		// the watchdog pings itself again every 4 s; each pass starts the service when it is not among the running ones
		int pings = pings();
		long passes = System.currentTimeMillis() + 9000; // two more of the watchdog's passes
		until(() -> System.currentTimeMillis() > passes && pings() >= pings + 2, 30000);
		assertEquals(1, Collections.frequency(device.serviceStarts, BindService.class.getName()));
		assertSame(service, ApplicationContext.bindService);
	}

	/** The watchdog's broadcasts sent so far. */
	private static int pings() {
		int n = 0;
		for (Intent i : Shadows.shadowOf(Device.app()).getBroadcastIntents()) {
			if ("com.jalveren.YQDMJ".equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** The game server's connection to the logged-in client (what it pushes on). */
	private static GameServer.Conn serverSide() throws Exception {
		GameServer.Account account = StartServices.game.accounts.get(ApplicationContext.userId);
		java.lang.reflect.Field conn = GameServer.Account.class.getDeclaredField("conn");
		conn.setAccessible(true);
		return (GameServer.Conn) conn.get(account);
	}

	@Test
	public void pushesInTheBackgroundNotifyAndTheTapOpensTheLobby() throws Exception {
		// the device's clock in the afternoon: the code keeps quiet from 23:30 to 08:30
		int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - hour)));
		device.enterLobby();
		device.home();
		until(() -> ApplicationContext.isBackground, 30000);
		// another player's phone (the start's peer) applies for friendship, writes and invites to its table
		stubs.server.Peer peer = StartServices.peer();
		String name = StartServices.game.accounts.get(peer.id).name;
		android.app.NotificationManager nm = (android.app.NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
		peer.act(ApplicationContext.userId, "friend");
		until(() -> ticker(nm).equals(name + "发来一条好友申请"), 30000);
		peer.act(ApplicationContext.userId, "letter hello");
		until(() -> ticker(nm).equals(name + "发来一条消息"), 30000);
		assertEquals("hello", text(nm, com.jalveren.mahjong.R.id.message));
		peer.act(ApplicationContext.userId, "table");
		until(() -> ticker(nm).equals(name + "邀请您加入牌桌"), 30000);
		android.app.Notification n = Shadows.shadowOf(nm).getNotification(1122867);
		assertEquals(com.jalveren.mahjong.R.layout.push_message_view, n.contentView.getLayoutId());
		assertEquals("android.resource://" + Device.app().getPackageName() + "/" + com.jalveren.mahjong.R.raw.notificationsound,
				n.sound.toString());
		Device.onMain(() -> {
			try {
				n.contentIntent.send();
			} catch (android.app.PendingIntent.CanceledException e) {
				throw new IllegalStateException(e);
			}
		});
		// the lobby it opens (a push's, its pending kinds kept) opens the hub, which opens no screen for three pending
		// kinds, and the letter for a letter alone
		until(() -> device.top() instanceof com.jalveren.yqdmj.ui.MessageDetail, 30000);
		assertEquals(100, com.jalveren.yqdmj.ui.GameLobby.instance.getIntent().getIntExtra("isPushComing", 0));
		device.back();
		device.home();
		until(() -> ApplicationContext.isBackground, 30000);
		peer.act(ApplicationContext.userId, "letter again");
		until(() -> text(nm, com.jalveren.mahjong.R.id.message).equals("收到1个牌桌邀请以及3条消息"), 30000);
		device.launch("com.jalveren.mahjong.HomePageActivity");
		device.runUntil(com.jalveren.yqdmj.ui.GameLobby.class, 30000);
		device.click("lobby_message_btn");
		assertTrue(device.runUntil(com.jalveren.yqdmj.ui.LetterMessage.class, 30000) instanceof com.jalveren.yqdmj.ui.LetterMessage);
	}

	/** A text of the app's notification as its layout shows it, "" while there is none. */
	private static String text(android.app.NotificationManager nm, int id) {
		android.app.Notification n = Shadows.shadowOf(nm).getNotification(1122867);
		String[] t = { "" };
		Device.onMain(() -> t[0] = n == null ? "" : ((android.widget.TextView) n.contentView.apply(Device.app(), null)
				.findViewById(id)).getText().toString());
		return t[0];
	}

	/** The ticker of the app's notification (one id for all), "" while there is none. */
	private static String ticker(android.app.NotificationManager nm) {
		android.app.Notification n = Shadows.shadowOf(nm).getNotification(1122867);
		return n == null || n.tickerText == null ? "" : n.tickerText.toString();
	}

	@Test
	public void kickedByASecondLoginStopsTheService() throws Exception {
		device.enterLobby();
		assertEquals(ConnectionState.GsWorking, BindService.state);
		Service service = ApplicationContext.bindService;
		until(() -> !ApplicationContext.isBackground, 30000);
		// the server's notice (1/106): its title and text on the warning screen
		serverSide().send(new GameServer.Out(1, 106).str("升级", 32).str("恭喜", 280));
		device.runUntil(Class.forName("com.jalveren.yqdmj.widget.WarnNotice"), 30000);
		assertEquals("升级恭喜", ((android.widget.TextView) device.find("system_warn_tital")).getText() + ""
				+ ((android.widget.TextView) device.find("system_warn_content")).getText());
		// what the game server sends the first connection when the account logs in on a second device
		serverSide().send(new GameServer.Out(1, 102).u8(4));
		until(() -> BindService.state == ConnectionState.init, 30000);
		assertEquals("true", PreferenceStore.getKickedOfflineMark(Device.app()));
		assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
		assertEquals("您的帐号在其它设备已登录", Device.lastToast());
		device.runUntil(Class.forName("com.jalveren.yqdmj.widget.KickedOffline"), 30000);
		assertEquals("com.jalveren.yqdmj.widget.KickedOffline", device.top().getClass().getName());
	}
}

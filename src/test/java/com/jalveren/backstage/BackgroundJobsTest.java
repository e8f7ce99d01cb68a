package com.jalveren.backstage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.Device;
import start.StartServices;
import stubs.server.GameServer;

/**
 * The service's background jobs, with the game server stand-in behind a loopback relay that notes what the client
 * sends (main/sub of each frame, per connection) and can stay silent or drop the connection as a server would.
 */
@RunWith(RobolectricTestRunner.class)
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

	@After
	public void tearDown() throws Exception {
		relay.socket.close();
		System.clearProperty("baidu.location");
	}

	private void until(java.util.function.BooleanSupplier done, int ms) throws Exception {
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 200) {
			device.run(200);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The device's top task, as ActivityManager reports it to the monitor thread. */
	private static void topTask(String pkg, String cls) {
		ActivityManager am = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, cls);
		Shadows.shadowOf(am).setTasks(Collections.singletonList(task));
	}

	@Test
	public void serviceLogsInAndHeartbeatsKeepItsConnection() throws Exception {
		device.enterLobby();
		assertEquals(ConnectionState.GsWorking, BindService.state);
		assertTrue(relay.count(0, 1, 3) >= 1); // a new guest: device login
		Thread socketThread = ApplicationContext.bindService.connectThread;
		assertNotNull(socketThread);
		device.run(12000); // more than 20 monitor ticks: only the heartbeats keep the count down
		assertSame(socketThread, ApplicationContext.bindService.connectThread);
		assertEquals(ConnectionState.GsWorking, BindService.state);
		assertEquals(1, relay.clients.size());
	}

	@Test
	public void unansweredLoginIsResentThenTheServiceReconnects() throws Exception {
		relay.silentFirst = true;
		device.launch("com.jalveren.mahjong.HomePageActivity");
		device.run(4500);
		device.click("in_come");
		until(() -> relay.count(0, 1, 3) >= 2, 8000); // resent at the 8th tick
		assertEquals(ConnectionState.LsConnected, BindService.state);
		until(() -> relay.clients.size() >= 2, 8000); // back to LsConnect at the 16th
		until(() -> BindService.state == ConnectionState.GsWorking, 10000);
		assertTrue(relay.count(1, 1, 3) >= 1);
	}

	@Test
	public void droppedConnectionIsReconnectedAndLoggedInAgain() throws Exception {
		device.enterLobby();
		relay.clients.get(0).close();
		until(() -> relay.clients.size() >= 2 && BindService.state == ConnectionState.GsWorking, 15000);
		assertTrue(relay.count(1, 1, 2) + relay.count(1, 1, 3) >= 1);
		assertTrue(relay.count(1, 2, 2) >= 1);
	}

	@Test
	public void foregroundAndScreenOnSendTheHandshake() throws Exception {
		device.enterLobby();
		Context app = Device.app();
		topTask("com.android.launcher", "com.android.launcher.Launcher");
		until(() -> ApplicationContext.isBackground, 3000);
		int before = relay.count(0, 0, 1);
		topTask("com.jalveren.yqdmj", "com.jalveren.yqdmj.ui.GameLobby");
		until(() -> relay.count(0, 0, 1) == before + 1, 3000);
		assertTrue(!ApplicationContext.isBackground);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		device.run(300);
		assertTrue(!ApplicationContext.screenOn);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		until(() -> relay.count(0, 0, 1) == before + 2, 3000);
		assertTrue(ApplicationContext.screenOn);
	}

	@Test
	public void positionReachesTheServer() throws Exception {
		System.setProperty("baidu.location", "104.06,30.67,成都");
		device.enterLobby();
		// the fix of the service's start went with the queue cleared on connect; the next comes after the scan span
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		until(() -> relay.last(5, 3) != null, 3000);
		ByteBuffer b = ByteBuffer.wrap(relay.last(5, 3)).order(ByteOrder.LITTLE_ENDIAN);
		b.position(4);
		assertEquals("30.67,104.06", GameServer.str(b, 32));
		assertEquals("成都", GameServer.str(b, 16));
		assertEquals(104.06f, Device.app().getSharedPreferences("location", 0).getFloat("longitude", 0), 0.001f);
	}

	@Test
	public void bootStartsTheWatchdogWhichStartsTheService() throws Exception {
		Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Shadows.shadowOf(Looper.getMainLooper()).idle(); // one watchdog pass (it sleeps 4 s, then pings again)
		Intent started = Shadows.shadowOf(Device.app()).getNextStartedService();
		assertNotNull(started);
		assertEquals(BindService.class.getName(), started.getComponent().getClassName());

		// with the service among the running ones the watchdog only pings again
		ActivityManager am = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(Device.app(), BindService.class);
		Shadows.shadowOf(am).setServices(Collections.singletonList(running));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, Shadows.shadowOf(Device.app()).getNextStartedService());
	}

	@Test
	public void kickedByASecondLoginStopsTheService() throws Exception {
		device.enterLobby();
		assertEquals(ConnectionState.GsWorking, BindService.state);
		Service service = ApplicationContext.bindService;
		topTask("com.jalveren.yqdmj", "com.jalveren.yqdmj.ui.GameLobby");
		until(() -> !ApplicationContext.isBackground, 3000);
		// what the game server sends the first connection when the account logs in on a second device
		GameServer.Account account = StartServices.game.accounts.get(ApplicationContext.userId);
		java.lang.reflect.Field conn = GameServer.Account.class.getDeclaredField("conn");
		conn.setAccessible(true);
		((GameServer.Conn) conn.get(account)).send(new GameServer.Out(1, 102).u8(4));
		until(() -> BindService.state == ConnectionState.init, 5000);
		assertEquals("true", PreferenceStore.getKickedOfflineMark(Device.app()));
		assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
		assertEquals("您的帐号在其它设备已登录", Device.lastToast());
		assertEquals("com.jalveren.yqdmj.widget.KickedOffline", device.top().getClass().getName());
	}
}

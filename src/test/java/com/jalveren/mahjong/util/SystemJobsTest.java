package com.jalveren.mahjong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.widget.ProgressBar;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.ui.GameLobby;

import com.jalveren.yqdmj.sound.SoundPlayer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import start.Device;
import start.StartServices;
import stubs.server.GameLibrary;

/**
 * System jobs of the app's start: the sound effects and voices from the assets following the setting, the crash log, the
 * updater.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class SystemJobsTest {
	private Device device;

	@Before
	public void setUp() throws Exception {
		StartServices.start();
		device = new Device();
	}

	private void start() throws Exception {
		device.launch("com.jalveren.mahjong.HomePageActivity");
		device.run(1500);
	}

	@Test
	public void soundsFromTheAssetsFollowTheSettings() throws Exception {
		start();
		SoundPlayer.init(Device.app()); // done at the start already; the pool it loaded the assets into
		SoundPool pool = ReflectionHelpers.getStaticField(SoundPlayer.class, "soundPool");
		List<?> played = ReflectionHelpers.getField(Shadows.shadowOf(pool), "playedSounds");
		played.clear();
		SoundPlayer.setEffectsEnabled(false);
		SoundPlayer.play(200);
		SoundPlayer.playVoice(10, true);
		assertEquals(0, played.size());
		SoundPlayer.setEffectsEnabled(true);
		SoundPlayer.play(200);
		SoundPlayer.playVoice(10, true);
		SoundPlayer.playVoice(10, false);
		SoundPlayer.playCardSound(0x25, false);
		assertEquals(4, played.size());
		// the background music from the assets, as the table turns it on and off (a device plays any file)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		SoundPlayer.setMusicEnabled(true, Device.app());
		MediaPlayer music = ReflectionHelpers.getStaticField(SoundPlayer.class, "musicPlayer");
		assertTrue(music.isPlaying() && music.isLooping());
		SoundPlayer.setMusicEnabled(false, Device.app());
		assertTrue(!music.isPlaying());
	}

	@Test
	public void crashIsLoggedReportedAndEndsTheProcess() throws Exception {
		start();
		Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(crashHandler instanceof CrashHandler);
		List<Integer> exits = new CopyOnWriteArrayList<>();
		SecurityManager before = System.getSecurityManager();
		// the process end (System.exit) is refused and noted, so the test JVM lives on
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			Thread t = new Thread(() -> {
				throw new IllegalStateException("provoked crash");
			});
			t.start();
			t.join();
			File log = new File(Environment.getExternalStorageDirectory(), "com.jalveren/error/errorlog.txt");
			String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("java.lang.IllegalStateException: provoked crash"));
			assertTrue(ShadowLog.getLogsForTag("CrashLogger").get(0).msg.contains("Exception: provoked crash"));
			// the refused exit comes back as an uncaught exception of the restart thread
			Thread.setDefaultUncaughtExceptionHandler((th, e) -> { });
			for (int i = 0; i < 50 && exits.isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertEquals(List.of(1), exits);
			assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			System.setSecurityManager(before);
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
	}

	/** The port of the game server stand-in's HTTP side (resource.ini's, unless another run on this machine holds it). */
	private static int httpPort() throws Exception {
		com.sun.net.httpserver.HttpServer http = StartServices.game.http;
		if (http.getAddress() == null) {
			http.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.start();
		}
		return http.getAddress().getPort();
	}

	/** The first update dialog shown after the first `after` dialogs, once it shows. */
	private AlertDialog updateDialog(int after) throws Exception {
		for (int t = 0; t < 15000; t += 100) {
			List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = after; i < shown.size(); i++) {
				if ("软件版本更新".equals(String.valueOf(Shadows.shadowOf((AlertDialog) shown.get(i)).getTitle()))
						&& shown.get(i).isShowing()) {
					return (AlertDialog) shown.get(i);
				}
			}
			device.run(100);
		}
		throw new AssertionError("no update dialog");
	}

	@Test
	public void newerVersionIsOfferedDownloadedWithProgressAndInstalled() throws Exception {
		// the resource server's data names a newer version than the app's (versionCode 1); its download folder holds it
		File data = new File(Environment.getExternalStorageDirectory(), "com.jalveren/account/resourcedata.xml");
		Files.write(data.toPath(), new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)
				.replace("<version>1</version>", "<version>2</version>").getBytes(StandardCharsets.UTF_8));
		ApplicationContext.loadResourceData();
		File library = Files.createTempDirectory("GameLibrary").toFile();
		byte[] apk = new byte[100 * 1024];
		new Random(1).nextBytes(apk);
		Files.write(new File(library, "com.jalveren.yqdmj.apk").toPath(), apk);
		GameLibrary.install(StartServices.game, library);
		device.launch("com.jalveren.mahjong.HomePageActivity");
		device.waitFor("in_come", 20000);
		ApplicationContext.resourcePort = httpPort();
		device.click("in_come");
		device.runUntil(GameLobby.class, 15000);

		// the lobby's own record opens the offer; "later" closes it
		AlertDialog offer = updateDialog(0);
		Device.onMain(() -> offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
		for (int t = 0; t < 5000 && offer.isShowing(); t += 100) {
			device.run(100);
		}
		assertTrue(!offer.isShowing());
		int shown = ShadowDialog.getShownDialogs().size();
		Device.onMain(() -> ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 6));
		AlertDialog again = updateDialog(shown);
		shown = ShadowDialog.getShownDialogs().size();
		Device.onMain(() -> again.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		AlertDialog progress = updateDialog(shown);
		ProgressBar bar = progress.findViewById(R.id.progress);
		Intent install = null;
		for (int t = 0; t < 15000 && install == null; t += 50) {
			Thread.sleep(50);
			install = Shadows.shadowOf(Device.app()).peekNextStartedActivity();
		}
		File file = new File(Environment.getExternalStorageDirectory(), "updatedemo/com.jalveren.yqdmj.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + file, install.getDataString());
		assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
		assertEquals(100, bar.getProgress());
		assertTrue(!progress.isShowing());
	}
}

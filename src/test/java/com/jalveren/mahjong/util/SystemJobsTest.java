/*
 * Each test gets freshly started services and a new Device, launches HomePageActivity and runs 1.5
 * s so the app's start has run; after each test the process is ended. The sound test reaches
 * SoundPlayer's static SoundPool and MediaPlayer through reflection. It counts plays in the pool's
 * shadow and toggles the looping music. The crash test refuses System.exit with a SecurityManager
 * that records the status. It provokes an uncaught exception, then checks CrashHandler's log file,
 * its log entry, the exit status 1 and the process kill.
 */
package com.jalveren.mahjong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;

import com.jalveren.yqdmj.sound.SoundPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import start.Device;
import start.StartServices;

/** System jobs of the app's start: the sound effects, voices and music from the assets following the settings, the crash log. */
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

	@After
	public void endProcess() throws Exception {
		Device.endProcess();
	}

	@Test
	public void soundsFromTheAssetsFollowTheSettings() throws Exception {
		start();
		SoundPlayer.init(Device.app()); // done at the start already; the pool it loaded the assets into
		SoundPool pool = ReflectionHelpers.getStaticField(SoundPlayer.class, "soundPool");
		List<?> played = ReflectionHelpers.getField(Shadows.shadowOf(pool), "playedSounds");
		// Drops the plays made during the start, so the counts below begin at zero.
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
		// Four plays after enabling: one effect, two voices and one card sound; the two calls made
		// while disabled added none.
		assertEquals(4, played.size());
		// the background music from the assets, as the table turns it on and off
		SoundPlayer.setMusicEnabled(true, Device.app());
		MediaPlayer music = ReflectionHelpers.getStaticField(SoundPlayer.class, "musicPlayer");
		assertTrue(music.isPlaying() && music.isLooping());
		SoundPlayer.setMusicEnabled(false, Device.app());
		// The player is read once, at 586, so this checks that the same player stopped.
		assertTrue(!music.isPlaying());
	}

	@Test
	public void crashIsLoggedReportedAndEndsTheProcess() throws Exception {
		start();
		Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(crashHandler instanceof CrashHandler);
		List<Integer> exits = new CopyOnWriteArrayList<>();
		// Kept so the finally block can restore it.
		SecurityManager before = System.getSecurityManager();
		// the process end (System.exit) is refused and noted, so the test JVM lives on
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// Records the status, then throws so the exit never happens.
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
			// The crash handler runs on the dying thread before it ends, so after join the log
			// file is already written.
			t.join();
			File log = new File(Environment.getExternalStorageDirectory(), "com.jalveren/error/errorlog.txt");
			String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("java.lang.IllegalStateException: provoked crash"));
			assertTrue(ShadowLog.getLogsForTag("CrashLogger").get(0).msg.contains("Exception: provoked crash"));
			// the refused exit comes back as an uncaught exception of the restart thread
			Thread.setDefaultUncaughtExceptionHandler((th, e) -> { });
			// Polls for up to 5 s (50 × 100 ms) for the exit attempt.
			for (int i = 0; i < 50 && exits.isEmpty(); i++) {
				Thread.sleep(100);
			}
			// Exactly one exit attempt, with status 1.
			assertEquals(List.of(1), exits);
			assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			System.setSecurityManager(before);
			// Puts CrashHandler back as the default handler for the tests that follow.
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
	}
}

package com.jalveren.mahjong.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.sound.SoundPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import start.Device;

/** The game menu's music switch at the table: the table's music plays and loops, and stops again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableMusicJobsTest {
	private final TableJobsTest t = new TableJobsTest();

	@Before
	public void start() throws Exception {
		t.start();
		// the device's media lasts longer than the test: Robolectric schedules a looping player's next pass twice at each
		// end of the media, so a short one floods the main looper
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	@After
	public void endProcess() throws Exception {
		t.endProcess();
	}

	private static boolean musicOpen() {
		return Device.app().getSharedPreferences("GameSoundCtrl", 0).getBoolean("MusicOpen", false);
	}

	@Test
	public void musicSwitchOfTheGameMenuPlaysAndStopsTheMusic() throws Exception {
		Scene s = t.sitDown();
		TableMenuJobsTest.openMenu(t, s);
		assertFalse(ApplicationContext.musicOn);
		float x = SceneAdapter.scaleX(GameMenuPanel.button5X) + GameBitmaps.menuMusicOff.getWidth() / 2f;
		float y = SceneAdapter.scaleY(GameMenuPanel.button5BottomY) + 10;
		t.d.tap(x, y);
		t.waitFor("music on", 3000, () -> ApplicationContext.musicOn);
		Field player = SoundPlayer.class.getDeclaredField("musicPlayer");
		player.setAccessible(true);
		t.waitFor("playing", 3000, () -> {
			try {
				MediaPlayer p = (MediaPlayer) player.get(null);
				return p != null && p.isPlaying();
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		// the table's music loops, and the choice is kept; the menu stays open
		assertTrue(((MediaPlayer) player.get(null)).isLooping());
		assertTrue(musicOpen());
		t.shot("music-on");

		t.run(1000);
		t.d.tap(x, y);
		t.waitFor("music off", 3000, () -> !ApplicationContext.musicOn);
		t.waitFor("stopped", 3000, () -> {
			try {
				return !((MediaPlayer) player.get(null)).isPlaying();
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		assertFalse(musicOpen());
	}
}

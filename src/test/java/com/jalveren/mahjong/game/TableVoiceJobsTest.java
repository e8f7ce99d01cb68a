package com.jalveren.mahjong.game;

import static org.junit.Assert.assertTrue;


import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.ui.GameLobby;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import start.Device;
import start.StartServices;

/** The table's voice chat through the call SDK: Open_Table logs in, Scene joins the table's group (its voice panel: TableVoicePanelJobsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableVoiceJobsTest {
	final Device d = new Device();

	@Before
	public void start() throws Exception {
		StartServices.start();
		StartServices.sdk();
		assertTrue(d.enterLobby() instanceof GameLobby);
		// the user has switched the table's music off
		Device.app().getSharedPreferences("GameSoundCtrl", 0).edit().putBoolean("MusicOpen", false).commit();
	}

	private void waitFor(String what, int ms, BooleanSupplier done) throws Exception {
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 100) {
			d.run(100);
		}
		assertTrue(what, done.getAsBoolean());
	}

	/** From a tap on the lobby's first room tile to the table with its surface from the device. */
	Scene sitDown() throws Exception {
		d.tap((49 + ApplicationContext.primaryFieldLarge.getWidth() / 2f) * ApplicationContext.scaleX,
				(359 + ApplicationContext.primaryFieldLarge.getHeight() / 2f) * ApplicationContext.scaleY);
		waitFor("Open_Table", 15000, () -> d.top() instanceof Open_Table);
		Scene s = ((Open_Table) d.top()).scene;
		waitFor("the table's surface", 5000, () -> !s.getHolder().getSurfaceFrame().isEmpty());
		return s;
	}

	Scene joined() throws Exception {
		Scene s = sitDown();
		waitFor("voice group joined", 45000, s::isSessionJoined);
		return s;
	}

	@Test
	public void joinsTheTablesVoiceGroup() throws Exception {
		int joins = StartServices.sdk.received(11208);
		joined();
		assertTrue(StartServices.sdk.received(11208) > joins);
		assertTrue(StartServices.sdk.isOnline("player" + ApplicationContext.userId));
	}
}

package com.jalveren.mahjong.game;

import android.app.Activity;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.ui.GameLobby;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.Device;
import start.StartServices;

/** Leaving the table leaves its voice group: the member logs out of the group's media session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableVoiceLeaveJobsTest {
	private final TableVoiceMembersJobsTest members = new TableVoiceMembersJobsTest();
	private final TableVoiceJobsTest voice = members.voice;

	@Before
	public void start() throws Exception {
		voice.start();
	}

	@Test
	public void leavingTheTableLeavesTheGroup() throws Exception {
		voice.joined();
		int me = StartServices.sdk.uidOf("player" + ApplicationContext.userId);
		members.waitFor("in the media session", 15000, () -> StartServices.media.sidOf(me) != 0);
		// the table closes (as on the game server's answer to leaving; back is refused during a round), and with it its surface
		Activity table = voice.d.top();
		Device.onMain(table::finish);
		members.waitFor("back in the lobby", 20000, () -> voice.d.top() instanceof GameLobby);
		members.waitFor("out of the media session", 15000, () -> StartServices.media.sidOf(me) == 0);
	}
}

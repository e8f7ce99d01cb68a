package com.jalveren.mahjong.game;

import static org.junit.Assert.assertFalse;

import com.jalveren.mahjong.ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.Device;
import start.StartServices;

/**
 * Muting the table's voice chat (Scene.setAudioMuted, which the join calls with the user's setting): muted, the other
 * players' voice is no longer heard (the speaking player drops out of the chat) and the table's music and sounds go off;
 * unmuted, he is heard again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableVoiceMuteJobsTest {
	private final TableVoiceMembersJobsTest members = new TableVoiceMembersJobsTest();
	private final TableVoiceJobsTest voice = members.voice;

	@Before
	public void start() throws Exception {
		voice.start();
	}

	@Test
	public void mutingStopsHearingTheOthersAndUnmutingHearsThemAgain() throws Exception {
		Scene s = voice.joined();
		members.waitFor("in the media session", 15000, () -> StartServices.media.sidOf(StartServices.sdk.uidOf("player" + ApplicationContext.userId)) != 0
				&& TableVoiceMembersJobsTest.otherPlayer() != null);
		ChairInfo other = TableVoiceMembersJobsTest.otherPlayer();
		TableVoiceMembersJobsTest.Member m = TableVoiceMembersJobsTest.speaking(other);
		try {
			members.waitFor("heard", 30000, () -> other.inChat);
			Device.onMain(() -> s.setAudioMuted(true));
			members.waitFor("no longer heard", 15000, () -> !other.inChat);
			assertFalse(ApplicationContext.musicOn);
			assertFalse(ApplicationContext.soundOn);
			Device.onMain(() -> s.setAudioMuted(false));
			members.waitFor("heard again", 30000, () -> other.inChat);
		} finally {
			m.speaking = false;
		}
	}
}

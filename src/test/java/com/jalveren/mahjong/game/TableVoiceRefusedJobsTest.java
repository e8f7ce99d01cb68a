/*
 * Swaps the static app key for one the call SDK's server does not know, sits down at a table and
 * polls Robolectric's log, in 100 ms steps for up to 30 s, until Open_Table logs its failure. It
 * then checks that the scene never joins the voice group and that the server's count for 11208
 * stays at zero.
 */
package com.jalveren.mahjong.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalveren.mahjong.ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import start.StartServices;

/** The call SDK's server refusing the app's login at the table: Open_Table's failure path, no voice group. A JVM of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableVoiceRefusedJobsTest {
	private final TableVoiceJobsTest voice = new TableVoiceJobsTest();

	@Before
	public void start() throws Exception {
		voice.start();
	}

	@Test
	public void anAppKeyTheServerDoesNotKnowGivesTheFailurePath() throws Exception {
		String key = ApplicationContext.appKey;
		// Set before sitDown, so the login the table starts at sitDown already uses the unknown
		// key.
		ApplicationContext.appKey = "UNKNOWN_APP_KEY";
		try {
			Scene s = voice.sitDown();
			for (int t = 0; t < 30000 && !failed(); t += 100) {
				voice.d.run(100);
			}
			assertTrue(failed());
			// Three more seconds, so a join that arrived after the failure would still be caught.
			voice.d.run(3000);
			assertFalse(s.isSessionJoined());
			// An absolute zero, not a rise over a baseline, because this class runs in a JVM of
			// its own.
			assertEquals(0, StartServices.sdk.received(11208));
		} finally {
			// The key is static, so later tests in the same JVM would otherwise log in with the
			// unknown one.
			ApplicationContext.appKey = key;
		}
	}

	private static boolean failed() {
		return ShadowLog.getLogsForTag("Open_Table").stream().anyMatch(l -> l.msg.equals("sdk fail!"));
	}
}

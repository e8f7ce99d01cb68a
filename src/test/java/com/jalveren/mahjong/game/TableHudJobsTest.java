package com.jalveren.mahjong.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.global.GameGlobals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import start.Device;
import start.StartServices;
import stubs.server.GameServer;
import stubs.server.SocialService;

/** In-game jobs of the table's HUD: the chest's reward, a friend application taken at the table (the redeem panel). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableHudJobsTest {
	/**
	 * Used as a helper, not run here; its device, table service and account serve both tests.
	 */
	private final TableJobsTest t = new TableJobsTest();

	@Before
	public void start() throws Exception {
		t.start();
	}

	@After
	public void endProcess() throws Exception {
		try {
			TableMenuJobsTest.leave(t);
		} finally {
			// In finally so the process ends even when leaving throws, and the next test starts
			// afresh.
			Device.endProcess();
		}
	}

	static SocialService social() {
		for (GameServer.Handler h : StartServices.game.handlers) {
			if (h instanceof SocialService) {
				return (SocialService) h;
			}
		}
		return null;
	}

	@Test
	public void chestBeforeItsRoundsShowsItsReward() throws Exception {
		Scene s = t.sitDown();
		// the first room (10001) is a chest room; its table has played 0 of the 3 rounds the chest needs
		t.waitFor("chest room", 10000, () -> GameGlobals.tableRule == 10001 && GameGlobals.continueRound == 3);
		// While open, the menu takes every touch, so the chest tap would miss.
		TableMenuJobsTest.menuAtRest(t);
		t.shot("chest");
		t.button(s, TableLayout.tableWidth, TableLayout.dieCount, Assets.highChestReady);
		t.waitFor("award dialog", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog award = ShadowDialog.getLatestDialog();
		// the first room's box of the resource data: 100 gold
		assertEquals("100", ((TextView) award.getWindow().findViewById(R.id.award_golds)).getText().toString());
	}

	@Test
	public void friendApplicationAtTheTableIsTakenFromTheRedeemPanel() throws Exception {
		Scene s = t.sitDown();
		t.waitFor("seats", 10000, () -> GameGlobals.chairList.size() == 4);
		SocialService social = social();
		// Ends as the last seated user who is not the tester; stays 0 only if no such seat exists.
		int from = 0;
		for (Object c : GameGlobals.chairList) {
			from = ((ChairInfo) c).user.userId != t.me.id ? ((ChairInfo) c).user.userId : from;
		}
		// A final copy, since the lambdas below need an effectively final value.
		final int applicant = from;
		social.apply(applicant, t.me.id);
		t.waitFor("application at the table", 8000, () -> GameGlobals.playerMap.containsKey(applicant));
		TableMenuJobsTest.menuAtRest(t);
		t.button(s, TableLayout.moneyX, TableLayout.moneyY, Assets.moneyNormal);
		t.waitFor("redeem panel", 5000, () -> RedeemPanel.visible);
		t.shot("redeem");
		// A design position, which button scales like the others.
		t.button(s, 452, 277, GameBitmaps.confirmIdle);
		t.waitFor("friends", 8000, () -> social.state(t.me.id).friends.contains(applicant));
		// Accepting closes the panel and clears the applicant's entry.
		assertTrue(!RedeemPanel.visible);
		assertTrue(!GameGlobals.playerMap.containsKey(applicant));
	}
}

package com.jalveren.mahjong.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.ui.GameLobby;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Between rounds: continue after the result with too little gold, the back key while waiting for the deal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableContinueJobsTest {
	private final TableJobsTest t = new TableJobsTest();

	@Before
	public void start() throws Exception {
		t.start();
	}

	@After
	public void endProcess() throws Exception {
		t.tables.dealDelay = 0;
		t.endProcess();
	}

	@Test
	public void continueWithTooLittleGoldShowsTheMessageAndDealsNothing() throws Exception {
		// the user (banker) draws 41, the others give 37, 38 and 39, the user draws the 5 that completes HAND
		t.wall(TableJobsTest.HAND, 41, 37, 38, 39, 5);
		Scene s = t.play();
		// the user has spent gold meanwhile: the round's win (3 x 100) leaves 800, below the 1000 a round needs
		t.me.gold = 500;
		t.discard(s, 41);
		t.waitFor("win offered", 10000, () -> (GameGlobals.roundRules.actionMask & 64) != 0);
		t.button(s, TableLayout.huButtonX, TableLayout.huButtonY, GameBitmaps.huDisabled);
		t.waitFor("result", 10000, () -> GameGlobals.roundRules.status == GameStatus.result_win_view);
		t.waitFor("gold told", 5000, () -> ApplicationContext.userInfo.getGold() == 800);

		TablePlayJobsTest.continueAfterResult(t, s);
		t.waitFor("too little gold", 3000, () -> TablePlayJobsTest.showing("金币不足！"));
		t.shot("continue-no-gold");
		t.run(1500);
		assertEquals(2, GameGlobals.autoDiscardDelay);
		assertTrue(!t.table().ready[0]);
		assertEquals(1, t.table().round);
		assertEquals(GameStatus.result_win_view, GameGlobals.roundRules.status);
	}

	@Test
	public void backKeyWhileWaitingForTheDealLeavesTheTable() throws Exception {
		t.tables.dealDelay = 60000;
		t.sitDown();
		// the user's seat is ready, the table has not dealt yet
		t.waitFor("ready, waiting", 20000, () -> t.table() != null && t.table().ready[0] && GameGlobals.roundRules.status == GameStatus.wait);
		t.shot("wait");
		Open_Table table = (Open_Table) t.d.top();
		t.d.back();
		t.waitFor("left", 10000, () -> t.d.top() instanceof GameLobby);
		assertTrue(t.table() == null);
		// the closed table hears the voice SDK no more
		t.waitFor("table closed", 10000, table::isDestroyed);
		Field listeners = ApplicationContext.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		assertTrue(!((Set<?>) listeners.get(ApplicationContext.instance)).contains(table));
	}
}

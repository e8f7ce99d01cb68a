/*
 * Runs two table jobs through a shared TableJobsTest helper: opening the table rule from the game
 * menu and returning, and recovering from a dropped server connection. Setup and teardown reuse
 * the helper's start and leave steps, and the waits poll conditions on the top screen and the
 * binding service's state.
 */
package com.jalveren.mahjong.game;

import static org.junit.Assert.assertTrue;

import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;
import com.jalveren.yqdmj.widget.TableRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.Device;
import start.StartServices;
import stubs.server.GameServer;

/** In-game jobs: the table's rule from the game menu; the reconnect dialog while the server is gone and its end when it answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableConnectionJobsTest {
	private final TableJobsTest t = new TableJobsTest();

	@Before
	public void start() throws Exception {
		t.start();
	}

	@After
	public void endProcess() throws Exception {
		// Leaving is tried first, and the process is ended in the finally block even when leaving
		// throws.
		try {
			TableMenuJobsTest.leave(t);
		} finally {
			Device.endProcess();
		}
	}

	@Test
	public void tableRuleFromTheGameMenu() throws Exception {
		Scene s = t.sitDown();
		TableMenuJobsTest.openMenu(t, s);
		t.d.tap(SceneAdapter.scaleX(GameMenuPanel.button3X) + 10, SceneAdapter.scaleY(GameMenuPanel.button3BottomY) + 10);
		t.waitFor("rule screen", 5000, () -> t.d.top() instanceof TableRule);
		t.d.show("table-rule");
		t.d.back();
		t.waitFor("back at the table", 5000, () -> t.d.top() instanceof Open_Table);
	}

	@Test
	public void serverGoneGivesTheReconnectDialogAndItsAnswerEndsIt() throws Exception {
		t.sitDown();
		Open_Table table = (Open_Table) t.d.top();
		t.waitFor("working", 10000, () -> BindService.state == ConnectionState.GsWorking);
		// the server restarts: it drops the connection and answers nothing until it is back
		GameServer.Handler silent = (c, main, sub, b) -> true;
		StartServices.game.handlers.add(0, silent);
		try {
			t.me.disconnect();
			t.waitFor("reconnect dialog", 40000, () -> table.dialog != null && table.dialog.isShowing());
			assertTrue(BindService.state != ConnectionState.GsWorking);
		} finally {
			// Removed in finally so the server answers again even if the dialog never appears; the
			// wait below then needs the dialog cleared, the state back to GsWorking and the table
			// still open.
			StartServices.game.handlers.remove(silent);
		}
		t.waitFor("dialog gone at the table", 30000,
				() -> table.dialog == null && BindService.state == ConnectionState.GsWorking && !table.isFinishing());
	}
}

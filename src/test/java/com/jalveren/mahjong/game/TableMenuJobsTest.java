package com.jalveren.mahjong.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.ui.GameLobby;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;

import start.Device;
import stubs.server.SocialService;
import stubs.server.TableService;

/** In-game jobs at the table: chat from the game menu, a gift to a seat from its panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableMenuJobsTest {
	private final TableJobsTest t = new TableJobsTest();

	@Before
	public void start() throws Exception {
		t.start();
	}

	/**
	 * Ends the sitting: the stand-in's table closes and the table's screens finish (their onDestroy clears the statics
	 * the next join reads, e.g. Scene's busy flag, which the process end keeps). The back key can't: a round is on.
	 */
	static void leave(TableJobsTest t) throws Exception {
		TableService.Table table = t.tables.tables.get(t.me.id);
		if (table != null) {
			synchronized (table) {
				table.close();
			}
		}
		for (int i = 0; i < 4 && !(t.d.top() instanceof GameLobby); i++) {
			Activity a = t.d.top();
			Device.onMain(a::finish);
			t.run(500);
		}
	}

	@After
	public void endProcess() throws Exception {
		try {
			leave(t);
		} finally {
			Device.endProcess();
		}
	}

	/** Waits for the game menu to slide back to its tab after the table opened (while open it takes every touch). */
	static Field menuAtRest(TableJobsTest t) throws Exception {
		Field state = GameMenuPanel.class.getDeclaredField("state"), delay = GameMenuPanel.class.getDeclaredField("delayFrames");
		state.setAccessible(true);
		delay.setAccessible(true);
		t.waitFor("menu back to its tab", 15000, () -> TableJobsTest.menuState(delay) == 0 && TableJobsTest.menuState(state) == 0);
		return state;
	}

	/** Opens the game menu from its tab once it has slid back after the table opened. */
	static void openMenu(TableJobsTest t, Scene s) throws Exception {
		Field state = menuAtRest(t);
		t.button(s, GameMenuPanel.originX, GameMenuPanel.originY, GameBitmaps.menuTab);
		t.waitFor("menu open", 5000, () -> TableJobsTest.menuState(state) == 2);
	}

	@Test
	public void chatFromTheGameMenuReachesTheSeat() throws Exception {
		Scene s = t.sitDown();
		openMenu(t, s);
		t.shot("menu");
		t.d.tap(SceneAdapter.scaleX(GameMenuPanel.button4X) + 10, SceneAdapter.scaleY(GameMenuPanel.button4BottomY) + 10);
		t.waitFor("effects off", 3000, () -> !ApplicationContext.soundOn);
		t.d.tap(SceneAdapter.scaleX(GameMenuPanel.button2X) + 10, SceneAdapter.scaleY(GameMenuPanel.button2BottomY) + 10);
		t.waitFor("chat screen", 5000, () -> t.d.top() instanceof GamingChating);
		t.d.type("gaming_chating_input", "hello table");
		t.d.click("gaming_chating_send");
		// the table relays the line to its seats (3/106); the user's seat shows it and the chat screen closes
		t.waitFor("chat shown", 8000, () -> "hello table".equals(GameGlobals.seatMessages[0]));
		t.waitFor("chat closed", 5000, () -> t.d.top() instanceof Open_Table);
		Field fx = com.jalveren.yqdmj.sound.SoundPlayer.class.getDeclaredField("effectsEnabled");
		fx.setAccessible(true);
		assertEquals("effects stay off", false, fx.getBoolean(null));
		t.shot("chat");
	}

	@Test
	public void giftToASeatFromItsPanel() throws Exception {
		Scene s = t.play(); // the round under way: the faces are the game's
		t.waitFor("seats", 10000, () -> GameGlobals.chairList.size() == 4);
		menuAtRest(t);
		// North's face, drawn at the top, opens North's panel; a touch beside the panel closes it
		TileSlot north = TableLayout.bottomLeftCorner;
		int northId = 0;
		for (Object c : GameGlobals.chairList) {
			northId = ((ChairInfo) c).position == SeatPosition.Position_North ? ((ChairInfo) c).user.userId : northId;
		}
		t.d.tap(SceneAdapter.scaleX(north.x + north.width / 2), SceneAdapter.scaleY(north.y + north.height / 2));
		t.waitFor("north's panel", 5000, () -> GiftPanel.active);
		assertEquals(northId, ApplicationContext.currentPlayerId);
		t.d.tap(SceneAdapter.scaleX(north.x + north.width / 2), SceneAdapter.scaleY(north.y + north.height / 2));
		t.waitFor("panel closed", 5000, () -> !GiftPanel.active);
		TileSlot east = TableLayout.rightCorner;
		t.d.tap(SceneAdapter.scaleX(east.x + east.width / 2), SceneAdapter.scaleY(east.y + east.height / 2));
		t.waitFor("gift panel", 5000, () -> GiftPanel.active);
		int to = 0;
		for (Object c : GameGlobals.chairList) {
			to = ((ChairInfo) c).position == SeatPosition.Position_East ? ((ChairInfo) c).user.userId : to;
		}
		assertEquals(to, ApplicationContext.currentPlayerId);
		t.shot("gift-panel");
		t.d.tap(SceneAdapter.scaleX(554) + GameBitmaps.thirdIdle.getWidth() / 2f, SceneAdapter.scaleY(267) + GameBitmaps.thirdIdle.getHeight() / 2f);
		t.waitFor("gift list", 5000, () -> t.d.top() instanceof GamingGiftList);
		t.d.show("table-gift-list");
		GridView grid = (GridView) t.d.find("gift_list");
		Device.onMain(() -> grid.performItemClick(null, 0, 0));
		SocialService social = TableHudJobsTest.social();
		int gold = t.me.gold, charm = social.state(to).charm;
		t.d.click("btn_demand_ok");
		// the first gift of the list (100 gold, 1 charm) goes to the seat's player
		t.waitFor("given", 8000, () -> "赠送成功".equals(Device.lastToast()));
		assertEquals(gold - 100, t.me.gold);
		assertEquals(charm + 1, social.state(to).charm);
	}
}

package com.jalveren.mahjong.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.ui.ChooseVIPRoom;
import com.jalveren.yqdmj.ui.GameLobby;
import com.jalveren.yqdmj.widget.InGamingProgress;

import org.junit.After;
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
import stubs.server.GameServer;
import stubs.server.TableService;

/** Entering a table from the lobby's room tiles by a tap on the lobby's carousel: a plain room, a VIP room and the second room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableEntryJobsTest {
	private final Device d = new Device();
	private TableService tables;
	private GameServer.Account me;

	@Before
	public void start() throws Exception {
		StartServices.start();
		for (GameServer.Handler h : StartServices.game.handlers) {
			if (h instanceof TableService) {
				tables = (TableService) h;
			}
		}
		assertTrue(d.enterLobby() instanceof GameLobby);
		me = StartServices.game.accounts.get(ApplicationContext.userId);
		// the user has switched the table's music off (a looping MediaPlayer keeps Robolectric's main looper busy for ever)
		Device.app().getSharedPreferences("GameSoundCtrl", 0).edit().putBoolean("MusicOpen", false).commit();
	}

	@After
	public void endProcess() throws Exception {
		Device.endProcess();
	}

	private void waitFor(String what, int ms, BooleanSupplier done) throws Exception {
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 100) {
			d.run(100);
		}
		assertTrue(what, done.getAsBoolean());
	}

	/** A finger's tap on the lobby's screen at design position (x, y) of its 480 x 854 layout. */
	private void tap(float x, float y) throws Exception {
		d.tap(x * ApplicationContext.scaleX, y * ApplicationContext.scaleY);
		d.run(100);
	}

	/** The tile in front of the carousel (design 49,359, the size of a large tile). */
	private void tapFrontTile() throws Exception {
		tap(49 + ApplicationContext.primaryFieldLarge.getWidth() / 2f, 359 + ApplicationContext.primaryFieldLarge.getHeight() / 2f);
	}

	private void seated(int room) throws Exception {
		waitFor("join progress", 10000, () -> d.top() instanceof InGamingProgress || d.top() instanceof Open_Table);
		waitFor("Open_Table", 20000, () -> d.top() instanceof Open_Table);
		assertEquals(room, tables.tables.get(me.id).room);
		// the table greets with its stake (3/101's, then 3/105's)
		waitFor("the stake's greeting", 20000, () -> TablePlayJobsTest.showing("每轮游戏需要扣" + tables.tables.get(me.id).base + "金币，祝您游戏愉快！"));
		// the join progress went with the server's answer; its loader ends with the tile faces (it must not run on into the next test)
		waitFor("the table's bitmaps", 20000, () -> GameBitmaps.tileFaces != null);
	}

	@Test
	public void tapOnTheFrontRoomTileJoinsItsTable() throws Exception {
		// the lobby opens with the first room's tile in front
		tapFrontTile();
		seated(ApplicationContext.pointLevels[0]);
	}

	@Test
	public void tapOnTheFrontTileWithTooLittleGoldLeavesItUnpressed() throws Exception {
		me.gold = 500;
		waitFor("gold", 15000, () -> ApplicationContext.userInfo.getGold() == me.gold);
		tapFrontTile();
		assertTrue(d.top() instanceof GameLobby);
		assertSame(ApplicationContext.primaryFieldLarge, ApplicationContext.primaryImage);
	}

	@Test
	public void vipTileTurnedToTheFrontOpensTheVipRoomsAndJoinsOne() throws Exception {
		// enough gold for the VIP rooms; the lobby's refresh (4/14) brings the server's count (a gold set on the client alone
		// may be overwritten by a refresh already on its way)
		me.gold = 200000;
		waitFor("gold", 15000, () -> ApplicationContext.userInfo.getGold() == me.gold);
		// a tap on the upper turn area (design 144,259) turns the carousel: the VIP tile comes to the front
		tap(144 + ApplicationContext.primaryFieldLarge.getWidth() / 4f, 259 + ApplicationContext.primaryFieldLarge.getHeight() / 4f);
		waitFor("carousel turned", 5000, () -> ApplicationContext.sequenceDone);
		d.run(300);
		tapFrontTile();
		waitFor("VIP rooms", 5000, () -> d.top() instanceof ChooseVIPRoom);
		ListView rooms = (ListView) d.find("choose_vip_room_list");
		Device.onMain(() -> rooms.performItemClick(null, 0, 0));
		seated(ApplicationContext.pointLevels[3]);
	}

	@Test
	public void seededAccountWithGoldTurnsToTheSecondRoomAndJoinsItsTable() throws Exception {
		// the account of stubs/gameserver.properties with gold for every room, logged in on the login screen (as after an
		// account switch, which clears the saved account and ends the app)
		com.jalveren.mahjong.util.PreferenceStore.clearAccount(Device.app());
		d.restart();
		d.waitFor("start_game", 20000);
		d.type("home_account", "member");
		d.type("home_password", "secret2");
		d.click("start_game");
		d.runUntil(GameLobby.class, 30000);
		me = StartServices.game.byName("member");
		for (int i = 0; i < 3; i++) { // three turns bring the second room's tile to the front
			tap(144 + ApplicationContext.primaryFieldLarge.getWidth() / 4f, 259 + ApplicationContext.primaryFieldLarge.getHeight() / 4f);
			waitFor("carousel turned", 5000, () -> ApplicationContext.sequenceDone);
			d.run(300);
		}
		tapFrontTile();
		seated(ApplicationContext.pointLevels[1]);
	}
}

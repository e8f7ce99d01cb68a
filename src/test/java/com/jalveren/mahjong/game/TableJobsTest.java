package com.jalveren.mahjong.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.sound.SoundPlayer;
import com.jalveren.yqdmj.ui.GameLobby;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import start.Device;
import start.StartServices;
import stubs.server.GameServer;
import stubs.server.TableService;

/** Table jobs from the lobby: entering a room, a round of mahjong against the stand-in table, its result and leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableJobsTest {
	final Device d = new Device();
	TableService tables;
	GameServer.Account me;
	/** The table's scene on the screen, once seated. */
	Scene scene;

	@Before
	public void start() throws Exception {
		StartServices.start();
		for (GameServer.Handler h : StartServices.game.handlers) {
			if (h instanceof TableService) {
				tables = (TableService) h;
			}
		}
		tables.playerDelay = 200;
		assertTrue(d.enterLobby() instanceof GameLobby);
		me = StartServices.game.accounts.get(ApplicationContext.userId);
		// the user has switched the table's music off (a looping MediaPlayer keeps Robolectric's main looper busy for ever)
		Device.app().getSharedPreferences("GameSoundCtrl", 0).edit().putBoolean("MusicOpen", false).commit();
	}

	void run(int ms) throws Exception {
		d.run(ms);
	}

	static int menuState(Field state) {
		try {
			return state.getInt(null);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	void waitFor(String what, int ms, BooleanSupplier done) throws Exception {
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 100) {
			run(100);
		}
		assertTrue(what, done.getAsBoolean());
	}

	/** A tap on the lobby's first room tile (design 49,359, the size of a large tile), in front as the lobby opens. */
	private void tapRoomTile() throws Exception {
		d.tap((49 + ApplicationContext.primaryFieldLarge.getWidth() / 2f) * ApplicationContext.scaleX,
				(359 + ApplicationContext.primaryFieldLarge.getHeight() / 2f) * ApplicationContext.scaleY);
	}

	/** From the lobby to the table: the room tile, the join progress, Open_Table with its surface from the device. */
	Scene sitDown() throws Exception {
		tapRoomTile();
		waitFor("Open_Table", 15000, () -> d.top() instanceof Open_Table);
		scene = ((Open_Table) d.top()).scene;
		waitFor("the table's surface", 5000, () -> !scene.getHolder().getSurfaceFrame().isEmpty());
		return scene;
	}

	void shot(String name) throws Exception {
		run(300);
		d.show("table-" + name);
	}

	/** Taps the table's button whose design position is (x, y) and bitmap b. */
	void button(Scene s, int x, int y, Bitmap b) throws Exception {
		d.tap(SceneAdapter.scaleX(x) + b.getWidth() / 2f, SceneAdapter.scaleY(y) + b.getHeight() / 2f);
	}

	static ChairInfo south() {
		for (Object o : GameGlobals.chairList) {
			if (((ChairInfo) o).position == SeatPosition.Position_South) {
				return (ChairInfo) o;
			}
		}
		return null;
	}

	/** Discards by tapping the tile twice where the table drew it. */
	void discard(Scene s, int card) throws Exception {
		// the table first plays out what it was told (the events of the last move), then the hand is drawn where it is tapped
		run(1000);
		ChairInfo me = south();
		int i = 0;
		while (me.cards[i] != card) {
			i++;
		}
		// a slow machine may not have drawn the hand yet: a tile's place is known once it is drawn
		int at = i;
		waitFor("the hand drawn", 10000, () -> me.cardYOffset[at] > 0);
		Bitmap tile = GameBitmaps.handTiles[1][1];
		float x = me.cardXOffset[i] + tile.getWidth() / 2f, y = me.cardYOffset[i] + tile.getHeight() / 2f;
		d.tap(x, y);
		d.tap(x, y);
	}

	static int count(int card) {
		ChairInfo me = south();
		int n = 0;
		for (int i = 0; i < me.cardCount; i++) {
			n += me.cards[i] == card ? 1 : 0;
		}
		return n;
	}

	TableService.Table table() {
		return tables.tables.get(me.id);
	}

	/** The user's 13 tiles, 39 tiles for the others, then the banker's 14th and the draws. */
	void wall(int[] mine, int... then) {
		for (int x : mine) {
			tables.nextWall.add((byte) x);
		}
		for (int i = 0; i < 39; i++) {
			tables.nextWall.add((byte) (i < 24 ? 20 + i / 4 : i < 36 ? 33 + (i - 24) / 4 : 36));
		}
		for (int x : then) {
			tables.nextWall.add((byte) x);
		}
	}

	/** Sits down, takes the suggested void suit (the last suit button) and runs to the user's first turn as banker. */
	Scene play() throws Exception {
		Scene s = sitDown();
		shot("seats");
		waitFor("void-suit choice", 40000, () -> GameGlobals.roundRules.status == GameStatus.dingque && GameGlobals.isAutoDiscard && GameBitmaps.optionButton != null);
		shot("dingque");
		button(s, TableLayout.notifyWidth, TableLayout.notifyHeight, GameBitmaps.optionButton);
		waitFor("play", 10000, () -> GameGlobals.roundRules.status == GameStatus.gaming && GameGlobals.isDealerTurn);
		return s;
	}

	static final int[] HAND = { 1, 1, 2, 3, 4, 5, 5, 7, 7, 7, 17, 18, 19 };

	@After
	public void endProcess() throws Exception {
		// the table goes with the process, as on a device: its surface (the game loop ends), then its activity
		if (scene != null) {
			Device.endSurfaces();
			Field loop = Scene.class.getDeclaredField("gameThread");
			loop.setAccessible(true);
			((Thread) loop.get(scene)).join(5000);
			Activity top = d.top();
			if (top instanceof Open_Table) {
				Device.onMain(top::finish);
				run(500);
			}
		}
		Device.endProcess();
		// a new process starts without the last round's state
		GameGlobals.roundRules = new TableInfo();
		GameGlobals.autoDiscardDelay = 0;
		// the next test starts afresh: a round left unfinished is closed at the table
		TableService.Table left = me == null ? null : table();
		if (left != null) {
			synchronized (left) {
				left.close();
			}
		}
	}

	@Test
	public void roomTileWithTooLittleGoldGivesTheDialogAndARefusedTableItsToast() throws Exception {
		waitFor("the rooms' least gold, from resourcedata.xml", 10000, () -> ApplicationContext.roomMinGold[0] > 0);
		int gold = ApplicationContext.userInfo.getGold();
		ApplicationContext.userInfo.setGold(0);
		tapRoomTile();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		d.show("lack-gold");
		Device.onMain(() -> ShadowDialog.getLatestDialog().dismiss());

		// the client still thinks it has the gold, the server knows better
		ApplicationContext.userInfo.setGold(gold);
		me.gold = 10;
		tapRoomTile();
		waitFor("refused", 5000, () -> "您的金币不足，无法加入牌桌".equals(Device.lastToast()));
		// the join progress ends (the refusal may come before it is up; then its own time-out ends it)
		waitFor("back in the lobby", 20000, () -> d.top() instanceof GameLobby);
	}

	@Test
	public void soundSwitchOfTheGameMenuTurnsTheSoundsOff() throws Exception {
		Scene s = sitDown();
		// the menu shows itself once as the table opens (a countdown of frames), then slides back to its tab (state 0 hidden, 2 open)
		Field state = GameMenuPanel.class.getDeclaredField("state"), delay = GameMenuPanel.class.getDeclaredField("delayFrames");
		state.setAccessible(true);
		delay.setAccessible(true);
		waitFor("menu back to its tab", 10000, () -> menuState(delay) == 0 && menuState(state) == 0);
		d.tap(SceneAdapter.scaleX(GameMenuPanel.originX) + GameBitmaps.menuTab.getWidth() / 2f,
				SceneAdapter.scaleY(GameMenuPanel.originY) + GameBitmaps.menuTab.getHeight() / 2f);
		waitFor("menu open", 5000, () -> menuState(state) == 2);
		shot("menu");
		assertTrue(ApplicationContext.soundOn);
		d.tap(SceneAdapter.scaleX(GameMenuPanel.button4X) + GameBitmaps.menuSoundOff.getWidth() / 2f,
				SceneAdapter.scaleY(GameMenuPanel.button4BottomY) + 10);
		waitFor("switched", 2000, () -> !ApplicationContext.soundOn);
		// the sound switch switches the sounds (effects) off and keeps the choice; the music stays as it was (off)
		assertTrue(!ApplicationContext.soundOn);
		assertTrue(!Device.app().getSharedPreferences("GameSoundCtrl", 0).getBoolean("SoundOpen", true));
		Field effects = SoundPlayer.class.getDeclaredField("effectsEnabled"), music = SoundPlayer.class.getDeclaredField("musicEnabled");
		effects.setAccessible(true);
		music.setAccessible(true);
		assertTrue(!effects.getBoolean(null));
		assertTrue(!music.getBoolean(null));
	}

	@Test
	public void eachDiscardLiesOnceAmongTheUsersDiscards() throws Exception {
		// the user (banker) gives 41; seats 1 to 3 give 37, 38, 39; the user draws 40 and gives it; seat 1 gives 37
		wall(HAND, 41, 37, 38, 39, 40, 37, 38, 39);
		Scene s = play();
		discard(s, 41);
		waitFor("the user's draw", 10000, () -> count(40) == 1);
		discard(s, 40);
		waitFor("seat 1's discard after the user's", 10000, () -> south().discardCount >= 2 && GameGlobals.roundRules.outCardUser != 0);
		assertEquals("[41, 40]", Arrays.toString(Arrays.copyOf(south().discardCards, south().discardCount)));
	}

	@Test
	public void playsARoundFromTheLobbyToTheResultAndLeaves() throws Exception {
		// the user (banker) holds HAND and 41; seat 1 then draws and gives 5, then 7; the user draws 1
		wall(HAND, 41, 5, 7, 1);
		Scene s = play();
		assertEquals(4, GameGlobals.chairList.size());
		assertEquals(14, south().cardCount);
		// the suit GameLogic suggests is the one the table got
		assertEquals(2, table().voidSuit[0]);
		assertEquals(2, south().dingqueColor);
		shot("gaming");

		// the void-suit tile goes first; seat 1 then gives a 5: pung
		discard(s, 41);
		waitFor("pung offered", 5000, () -> (GameGlobals.roundRules.actionMask & 8) != 0);
		shot("pung-offered");
		button(s, TableLayout.pengButtonX, TableLayout.pengButtonY, GameBitmaps.pengDisabled);
		waitFor("pung", 5000, () -> south().weaves.size() == 1 && GameGlobals.isDealerTurn);
		discard(s, 1);

		// seat 1 gives a 7: kong, and the replacement tile 1 completes the hand
		waitFor("kong offered", 5000, () -> (GameGlobals.roundRules.actionMask & 16) != 0);
		button(s, TableLayout.gangButtonX, TableLayout.gangButtonY, GameBitmaps.gangDisabled);
		waitFor("win offered", 5000, () -> south().weaves.size() == 2 && (GameGlobals.roundRules.actionMask & 64) != 0);
		assertEquals(0, count(7));
		shot("win-offered");
		int gold = me.gold;
		button(s, TableLayout.huButtonX, TableLayout.huButtonY, GameBitmaps.huDisabled);

		// the result with the scores the table computed: each seat pays the self-drawn win (fan 2: one kong), seat 1 the kong
		waitFor("result", 10000, () -> GameGlobals.roundRules.status == GameStatus.result_win_view);
		assertTrue(south().zimo);
		run(6000);
		shot("result");
		assertEquals(gold + 3 * 100 * 2 + 200, me.gold);
		assertEquals(me.gold - gold, south().gameScore);

		// back in the result leaves the table
		d.back();
		waitFor("left", 8000, () -> d.top() instanceof GameLobby);
		assertTrue(table() == null);
	}
}

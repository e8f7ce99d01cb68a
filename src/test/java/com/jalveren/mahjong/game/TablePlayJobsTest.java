package com.jalveren.mahjong.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.global.NamedValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/** Playing at the table: the win-tile hints, discard by drag, pass, kong choices, trustee, continue after the result, the back key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TablePlayJobsTest {
	private final TableJobsTest t = new TableJobsTest();

	@Before
	public void start() throws Exception {
		t.start();
	}

	@After
	public void endProcess() throws Exception {
		t.tables.turnTime = 15000;
		t.endProcess();
	}

	/** A field of the table's scene state that draws the round (GamingScene). */
	static Object gaming(Scene s, String name) throws Exception {
		Field state = Scene.class.getDeclaredField("gamingState");
		state.setAccessible(true);
		Field f = GamingScene.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(state.get(s));
	}

	static boolean showing(String message) {
		if (message.equals(Scene.pendingMessage)) {
			return true;
		}
		for (Object o : GameGlobals.messageQueue.toArray()) {
			if (message.equals(((NamedValue) o).name)) {
				return true;
			}
		}
		return false;
	}

	/** The hand tile's centre where the table drew it. */
	static float[] tile(int card) {
		ChairInfo me = TableJobsTest.south();
		int i = 0;
		while (me.cards[i] != card) {
			i++;
		}
		Bitmap b = GameBitmaps.handTiles[1][1];
		return new float[] { me.cardXOffset[i] + b.getWidth() / 2f, me.cardYOffset[i] + b.getHeight() / 2f };
	}

	/** Waits for the result panel (WinScene at rest) and taps its continue button. */
	static void continueAfterResult(TableJobsTest t, Scene s) throws Exception {
		t.waitFor("result panel", 30000, () -> WinScene.state == 8);
		t.shot("play-result");
		// the button (design 464,464) runs past the bottom of the 480 px high table: its top strip is on the screen
		t.d.tap(SceneAdapter.scaleX(TableLayout.overlayX) + GameBitmaps.actionButton.getWidth() / 2f, SceneAdapter.scaleY(TableLayout.overlayY) + 8);
	}

	/** 13 tiles waiting on 2 and 3 once the void-suit tile goes, with a pair of 6s that wins nothing. */
	static final int[] WAITS_ON_2_3 = { 1, 1, 1, 2, 4, 5, 6, 6, 7, 8, 17, 18, 19 };

	@Test
	public void aRoundWithHintsDragPassWinAndContinue() throws Exception {
		// the user (banker) draws 41; seat 1 gives a 6, seats 2 and 3 give 37 and 38; the user draws 3
		t.wall(WAITS_ON_2_3, 41, 6, 37, 38, 3);
		Scene s = t.play();
		t.run(1000);
		t.waitFor("the hand drawn", 10000, () -> TableJobsTest.south().cardYOffset[13] > 0);

		// picking the void-suit tile up shows the tiles that would win after it goes, with their fan
		float[] at = tile(41);
		t.d.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		t.waitFor("hints", 3000, () -> {
			try {
				return gaming(s, "goodCardsMap") != null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.shot("play-hints");
		Map<?, ?> hints = (Map<?, ?>) gaming(s, "goodCardsMap");
		assertEquals(new HashSet<>(Arrays.asList((byte) 2, (byte) 3)), hints.keySet());

		// dragged up over the hand line and let go: the tile is discarded
		float up = SceneAdapter.scaleY(TableLayout.southHandY) - GameBitmaps.handTiles[1][1].getHeight() * 2;
		t.d.touch(MotionEvent.ACTION_MOVE, at[0], (at[1] + up) / 2);
		t.d.touch(MotionEvent.ACTION_MOVE, at[0], up);
		t.d.touch(MotionEvent.ACTION_UP, at[0], up);
		t.waitFor("discarded", 5000, () -> t.table().discards.get(0).contains((byte) 41) && TableJobsTest.count(41) == 0);

		// seat 1 gives a 6: pung offered; pass declines it and play goes on to the user's next draw
		t.waitFor("pung offered", 8000, () -> (GameGlobals.roundRules.actionMask & 8) != 0);
		t.shot("play-pung-offered");
		t.button(s, TableLayout.passButtonX, TableLayout.passButtonY, GameBitmaps.passEnabled);
		t.waitFor("the user's turn again", 8000, () -> t.table().current == 0 && TableJobsTest.count(3) == 1);
		assertEquals(2, TableJobsTest.count(6));
		assertEquals(0, TableJobsTest.south().weaves.size());

		// the drawn 3 completes the hand: the result shows the fan the table counted (one, self-drawn)
		t.waitFor("win offered", 5000, () -> (GameGlobals.roundRules.actionMask & 64) != 0);
		t.button(s, TableLayout.huButtonX, TableLayout.huButtonY, GameBitmaps.huDisabled);
		t.waitFor("result", 10000, () -> GameGlobals.roundRules.status == GameStatus.result_win_view);
		assertEquals(1, TableJobsTest.south().huFanShu);

		// continue with enough gold: the user is ready and the table deals the next round
		continueAfterResult(t, s);
		t.waitFor("next round", 15000, () -> t.table().round == 2 && GameGlobals.roundRules.status != GameStatus.result_win_view);
		// the tap did it, not the panel's own countdown
		assertTrue(WinScene.countdown > 0);
	}

	@Test
	public void bTrusteeOnRunningOutOfTimeAndOffBySwipe() throws Exception {
		t.tables.turnTime = 1500;
		t.wall(TableJobsTest.HAND, 41);
		Scene s = t.play();
		t.waitFor("trustee", 8000, () -> GameGlobals.isTrusteeship && t.table().trustee[0]);
		// the table plays for the user: the drawn void-suit tile goes
		t.waitFor("played for", 5000, () -> TableJobsTest.count(41) == 0);
		t.shot("play-trustee");

		// a swipe to the right over the trustee icon ends it
		t.tables.turnTime = 15000;
		Bitmap icon = GameBitmaps.trusteeIcon;
		float x = SceneAdapter.scaleX(TableLayout.trusteeIconX) + 2, y = SceneAdapter.scaleY(TableLayout.trusteeIconY) + icon.getHeight() / 2f;
		float to = x + icon.getWidth() - 4;
		t.d.drag(x, y, to, y);
		t.waitFor("trustee off", 5000, () -> !t.table().trustee[0]);
		assertTrue(!GameGlobals.isTrusteeship);
	}

	/** Four 1s and three 2s: the fourth 2 drawn makes two kongs possible. */
	static final int[] TWO_KONGS = { 1, 1, 1, 1, 2, 2, 2, 3, 4, 5, 17, 18, 19 };

	@Test
	public void cKongWithTwoChoicesAndTheBackKeyInPlay() throws Exception {
		t.wall(TWO_KONGS, 41, 37, 38, 39, 2);
		Scene s = t.play();

		// the back key in play keeps the table and asks the user to finish the round
		t.d.back();
		t.run(500);
		assertTrue(showing("你还未打完本局，请打完本局后再离开游戏！"));
		assertTrue(t.d.top() instanceof Open_Table);

		// the drawn 2 makes a kong of 1s and one of 2s possible: the kong button opens the choice panel
		t.discard(s, 41);
		t.waitFor("kong offered", 8000, () -> (GameGlobals.roundRules.actionMask & 16) != 0 && TableJobsTest.count(2) == 4);
		// the table first plays out the offer (its notice closes any choice panel)
		t.waitFor("offer played out", 5000, () -> GameGlobals.syncMessageQueue.isEmpty());
		t.button(s, TableLayout.gangButtonX, TableLayout.gangButtonY, GameBitmaps.gangDisabled);
		t.waitFor("choice panel", 3000, () -> {
			try {
				return gaming(s, "pendingChoices") != null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		byte[] choices = (byte[]) gaming(s, "pendingChoices");
		assertEquals(new HashSet<>(Arrays.asList((byte) 1, (byte) 2)), new HashSet<>(Arrays.asList(choices[0], choices[1])));
		t.shot("play-kong-choices");
		// the first of the two makes the kong
		Bitmap meld = GameBitmaps.meldTiles[0][0];
		t.d.tap(SceneAdapter.scaleX(TableLayout.twoChoiceFirstX) + meld.getWidth() * 1.5f,
				SceneAdapter.scaleY(TableLayout.twoChoiceFirstY) + meld.getHeight() / 2f);
		int kong = choices[0];
		t.waitFor("kong", 8000, () -> TableJobsTest.south().weaves.size() == 1 && TableJobsTest.count(kong) == 0);
		Weave w = (Weave) TableJobsTest.south().weaves.get(0);
		assertEquals(16, w.kind);
		assertEquals(kong, w.centerCard);
		assertEquals(1, t.table().kongs[0]);
	}
}

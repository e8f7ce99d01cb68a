package com.jalveren.mahjong.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/** The table's local rules: GameLogic's win hints, fan, void-suit veto and suit advice; ChairInfo's hand keeping. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameLogicTest {

	/** The winning tiles and their score after discarding the last tile of hand (void suit 2 unless given). */
	private static Map<Byte, Integer> wins(ArrayList melds, int suit, int... hand) {
		byte[] b = new byte[hand.length];
		for (int i = 0; i < hand.length; i++) {
			b[i] = (byte) hand[i];
		}
		@SuppressWarnings("unchecked")
		Map<Byte, Integer> m = GameLogic.calcDiscardScores(melds, b, b.length, (byte) suit, b[b.length - 1]);
		return m;
	}

	private static Map<Byte, Integer> map(int... kv) {
		Map<Byte, Integer> m = new TreeMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((byte) kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void eachHandPatternGivesItsScore() {
		// plain (1), all pungs (2), one suit (4), seven pairs (4), terminals in every set (4), 2-5-8 pungs (8),
		// one-suit pungs (8), seven pairs with a four (16), one-suit seven pairs (16), one-suit seven pairs with a four (32)
		assertEquals(map(19, 1, 22, 1), wins(null, 2, 1, 2, 3, 4, 5, 6, 17, 18, 19, 20, 21, 24, 24, 9));
		assertEquals(map(20, 2, 24, 2), wins(null, 2, 1, 1, 1, 5, 5, 5, 17, 17, 17, 20, 20, 24, 24, 9));
		assertEquals(map(1, 4, 4, 4, 6, 4, 7, 4, 9, 4), wins(null, 2, 1, 2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 5, 5, 24));
		assertEquals(map(23, 4), wins(null, 2, 1, 1, 3, 3, 5, 5, 17, 17, 19, 19, 21, 21, 23, 24));
		assertEquals(map(6, 1, 9, 4), wins(null, 2, 1, 2, 3, 7, 8, 9, 17, 18, 19, 25, 25, 25, 9, 24));
		assertEquals(map(8, 8, 21, 8), wins(null, 2, 2, 2, 2, 5, 5, 5, 18, 18, 18, 21, 21, 8, 8, 24));
		assertEquals(map(7, 8, 9, 8), wins(null, 2, 1, 1, 1, 3, 3, 3, 5, 5, 5, 7, 7, 9, 9, 24));
		assertEquals(map(23, 16), wins(null, 2, 1, 1, 1, 1, 5, 5, 17, 17, 19, 19, 21, 21, 23, 24));
		assertEquals(map(4, 16), wins(null, 2, 1, 1, 3, 3, 5, 5, 7, 7, 9, 9, 2, 2, 4, 24));
		assertEquals(map(4, 32), wins(null, 2, 1, 1, 1, 1, 3, 3, 5, 5, 7, 7, 9, 9, 4, 24));
	}

	@Test
	public void eachKongDoublesTheFanAndTheVoidSuitVetoesAWin() {
		// a concealed four and a melded kong each double the plain hand; terminals with four 9s: 4 x 2
		assertEquals(map(19, 2, 22, 2), wins(null, 2, 1, 1, 1, 1, 2, 3, 17, 18, 19, 20, 21, 24, 24, 9));
		Weave kong = new Weave();
		kong.kind = 16;
		kong.centerCard = 5;
		ArrayList melds = new ArrayList();
		melds.add(kong);
		assertEquals(map(19, 2, 22, 2), wins(melds, 2, 1, 2, 3, 17, 18, 19, 20, 21, 24, 24, 9));
		assertEquals(Integer.valueOf(8), wins(null, 2, 1, 2, 3, 7, 8, 9, 17, 18, 19, 25, 25, 9, 9, 24).get((byte) 9));
		// the same waiting hand holding a tile of the void suit, or void in a suit it holds, wins nothing
		assertTrue(wins(null, 2, 1, 2, 3, 4, 5, 6, 17, 18, 19, 20, 21, 33, 33, 9).isEmpty());
		assertTrue(wins(null, 1, 1, 2, 3, 4, 5, 6, 17, 18, 19, 20, 21, 33, 33, 9).isEmpty());
		// the tile just discarded never counts as a win
		assertFalse(wins(null, 2, 1, 2, 3, 4, 5, 6, 17, 18, 19, 20, 21, 24, 24, 22).containsKey((byte) 22));
	}

	@Test
	public void bestSuitIsTheWeakestSuit() {
		// fewest tiles first; among equal counts the one with fewer triplets and runs; ties keep the lowest suit
		assertEquals(2, GameLogic.getBestSuit(new byte[] { 1, 2, 3, 4, 17, 18, 19, 20, 21, 33, 35, 38, 40 }, 13));
		assertEquals(0, GameLogic.getBestSuit(new byte[] { 1, 2, 3, 4, 17, 17, 17, 20, 33, 34, 35, 36, 40 }, 13));
		assertEquals(1, GameLogic.getBestSuit(new byte[] { 1, 1, 3, 4, 7, 17, 18, 19, 24, 33, 34, 35, 40 }, 13));
	}

	private static ChairInfo chair(int... cards) {
		ChairInfo c = new ChairInfo();
		c.position = SeatPosition.Position_South;
		c.user.seatNo = 0;
		c.dingqueColor = -1;
		for (int card : cards) {
			c.addCardIndex((byte) card);
		}
		return c;
	}

	private static byte[] hand(ChairInfo c) {
		return Arrays.copyOf(c.cards, c.cardCount);
	}

	@Test
	public void chairSortsVoidSuitLastAndRemovesCards() {
		ChairInfo c = chair(33, 5, 17, 1, 34);
		c.dingqueColor = 0;
		c.sortCards();
		assertArrayEquals(new byte[] { 17, 33, 34, 1, 5 }, hand(c));
		c.dingqueColor = -1;
		c.sortCards();
		assertArrayEquals(new byte[] { 1, 5, 17, 33, 34 }, hand(c));

		assertTrue(c.removeCards(new byte[] { 5, 33 }));
		assertArrayEquals(new byte[] { 1, 17, 34 }, hand(c));
		// a card the hand lacks: the count still drops by the whole request and the south seat reports it
		assertFalse(c.removeCards(new byte[] { 17, 9 }));
		assertArrayEquals(new byte[] { 1 }, hand(c));
	}

	@Test
	public void chairWeavesKongs() {
		// an exposed kong on another seat's discard takes three from the hand
		ChairInfo c = chair(3, 3, 3, 7, 8);
		assertTrue(c.addWeaveGang((byte) 3, (short) 2));
		assertArrayEquals(new byte[] { 7, 8 }, hand(c));
		assertEquals(1, ((Weave) c.weaves.get(0)).publicCard);

		// a concealed kong needs all four; with three the south seat refuses it
		c = chair(4, 4, 4, 9);
		assertFalse(c.addWeaveGang((byte) 4, (short) 0));
		c.addCardIndex((byte) 4);
		assertTrue(c.addWeaveGang((byte) 4, (short) 0));
		assertArrayEquals(new byte[] { 9 }, hand(c));
		assertEquals(0, ((Weave) c.weaves.get(0)).publicCard);

		// a pung grows into a kong with the own fourth tile only
		c = chair(6, 9);
		Weave pung = new Weave();
		pung.kind = 8;
		pung.centerCard = 6;
		c.weaves.add(pung);
		assertFalse(c.addWeaveGang((byte) 6, (short) 1));
		assertTrue(c.addWeaveGang((byte) 6, (short) 0));
		assertEquals(16, pung.kind);
		assertArrayEquals(new byte[] { 9 }, hand(c));
	}
}

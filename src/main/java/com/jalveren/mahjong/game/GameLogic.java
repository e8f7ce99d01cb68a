/*
 * Finds the winning tiles for a hand after a discard, scores them, and separately picks a suit to
 * give up. Tiles are bytes: the suit 0 to 2 is card / 16 and the rank 1 to 9 is card % 16.
 * calcDiscardScores first fills the shared static fields through initHand. It then adds each
 * candidate tile in turn and asks calcHandFlags for a criteria code, which it turns into a score.
 * calcHandFlags relies on decompose and HandTreeNode to list every way the concealed tiles can be
 * grouped. getBestSuit stands apart and works only on its own local counts.
 */
package com.jalveren.mahjong.game;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 逻辑模块，计算手牌，自动定缺
 */
public final class GameLogic {

	/**
	 * Weaves passed to initHand, kept apart from the concealed counts; countKongs and
	 * calcHandFlags read them.
	 */
	public static ArrayList handTiles = null;
	public static byte discardTile = -1;
	public static byte suit = -1;

	/**
	 * Concealed tile to copy count, as a TreeMap so keys iterate from the lowest tile; decompose
	 * depends on that order to take the smallest tile first.
	 */
	public static Map tileCounts = null;

	/**
	 * getBestSuit adds this once per tile. The per-tile bonuses below total at most 10,000 + 3 ×
	 * 1,000 + 2 × 10 = 13,020, so for any suit of 76 tiles or fewer, a suit holding fewer tiles
	 * always ends up lighter.
	 */
	public static int BASE_WEIGHT = 1000000;

	public static int TRIPLET_WEIGHT = 10000;

	public static int SEQUENCE_WEIGHT = 1000;

	public static int PAIR_WEIGHT = 100;

	public static int NEIGHBOR_WEIGHT = 10;

	/**
	 * Rebuilds the shared state from scratch: it counts the first size entries of handCards,
	 * copies the weaves from arrayList (null gives none) and records curSuit. Every later helper
	 * reads these fields, so this must run before them.
	 */
	private static void initHand(ArrayList arrayList, byte[] handCards, int size, byte curSuit) {
		tileCounts = new TreeMap();

		for (int i = 0; i < size; i++) {
			Integer count = (Integer) tileCounts.get(handCards[i]);
			tileCounts.put(handCards[i], count == null ? 1 : count + 1);
		}

		handTiles = new ArrayList();
		if (arrayList != null) {
			for (int i = 0; i < arrayList.size(); i++) {
				Weave weave = (Weave) arrayList.get(i);
				handTiles.add(weave);
			}
		}
		suit = curSuit;
	}

	/**
	 * 将cardCount-1，如果cardCount不存在则什么都不做，如果cardCount变成0，则从counts中删除
	 */
	private static void decrementCount(Map counts, byte card) {
		Integer i = (Integer) counts.get(card);

		if (i != null) {
			int cardCount = (i - 1);
			if (cardCount == 0) {
				counts.remove(card);
			} else {
				counts.put(card, cardCount);
			}
		}
	}

	/**
	 * Adds cardCount copies and creates the entry when it is absent; unlike decrementCount it
	 * never removes a key.
	 */
	private static void addCount(Map counts, byte card, int cardCount) {
		Integer i = (Integer) counts.get(card);
		counts.put(card, (i != null) ? i + cardCount : cardCount);
	}

	/**
	 * Recursively grows the tree under lastWeave with every way to split tileCounts into pairs,
	 * triplets, kongs and sequences, and returns whether at least one complete split exists. A
	 * child is attached only after its own subtree succeeded, so every leaf ends a full split.
	 * Each branch works on a copy, so the caller's map is never changed. Example
	 * {1:2,2:1,3:1,4:1}: the pair-of-1 branch leaves {2,3,4}, which is a sequence leaf; the 1-2-3
	 * branch leaves {1,4}, which fails, so there is one path.
	 */
	private static boolean decompose(Map tileCounts, HandTreeNode lastWeave) {
		boolean canDecompose = true;
		boolean addedOneChild = false;
		// Tiles left in total; together with the number of distinct keys, this selects the leaf
		// cases below.
		int countSum = 0;
		for (Iterator ite = tileCounts.keySet().iterator(); ite.hasNext();) {

			Byte tile = (Byte) ite.next();
			countSum += ((Integer) tileCounts.get(tile)).intValue();
		}
		Set keys = tileCounts.keySet();
		if ((countSum == 2) && (tileCounts.size() == 1)) {
			// 有一对将牌
			Byte card = (Byte) keys.iterator().next();
			Weave weave = new Weave();
			weave.centerCard = card;
			weave.kind = HandTreeNode.TYPE_PAIR;
			HandTreeNode newLastWeave = new HandTreeNode(weave);
			lastWeave.addChild(newLastWeave);
		} else if ((countSum == 3) && (tileCounts.size() == 1)) {
			// 有一刻
			Byte card = (Byte) keys.iterator().next();
			Weave weave = new Weave();
			weave.centerCard = card;
			weave.kind = HandTreeNode.TYPE_KEZI;
			HandTreeNode newLastWeave = new HandTreeNode(weave);
			lastWeave.addChild(newLastWeave);
		} else if ((countSum == 4) && (tileCounts.size() == 1)) {
			// 杠牌
			Byte card = (Byte) keys.iterator().next();
			Weave weave = new Weave();
			weave.centerCard = card;
			weave.kind = HandTreeNode.TYPE_GANG;
			HandTreeNode newLastWeave = new HandTreeNode(weave);
			lastWeave.addChild(newLastWeave);
		} else {
			// Three distinct tiles, one of each, form a leaf only if they are consecutive: 4,5,6
			// gives a sequence centred on 5, while 4,5,7 falls through and fails because fewer
			// than four tiles remain.
			if ((countSum == 3) && (tileCounts.size() == 3)) {
				// 可能有一个顺子
				byte[] cards = new byte[3];
				Iterator ite = keys.iterator();
				cards[0] = ((Byte) ite.next()).byteValue();
				cards[1] = ((Byte) ite.next()).byteValue();
				cards[2] = ((Byte) ite.next()).byteValue();
				Arrays.sort(cards);
				if ((cards[0] + 1 == cards[1]) && (cards[1] + 1 == cards[2])) {
					Weave weave = new Weave();
					weave.centerCard = cards[1];
					weave.kind = HandTreeNode.TYPE_SHUNZI;
					HandTreeNode newLastWeave = new HandTreeNode(weave);
					lastWeave.addChild(newLastWeave);
					return canDecompose;
				}
			}
			if (countSum >= 4) {
				// 牌至少是2*2，故可以拆为对和顺。但是要将顺找出来。
				Iterator ite = keys.iterator();
				// The lowest tile must belong to some group, so only the groups that contain it
				// are tried; the TreeMap order makes firstTile the smallest key.
				Byte firstTile = (Byte) ite.next();
				Integer secondTile = null;
				Integer thirdTile = null;
				Integer int0;
				if ((int0 = (Integer) tileCounts.get(firstTile)) != null) {
					// 处理对和刻类型
					if (int0 == 2) {
						// 是一对
						Weave weave = new Weave();
						weave.centerCard = firstTile;
						weave.kind = HandTreeNode.TYPE_PAIR;
						HandTreeNode newLastWeave = new HandTreeNode(weave);
						Map tmpTileCounts = new TreeMap();
						tmpTileCounts.putAll(tileCounts);
						tmpTileCounts.remove(firstTile);
						if (decompose(tmpTileCounts, newLastWeave)) {
							lastWeave.addChild(newLastWeave);
							addedOneChild = true;
						}
					}
					if (int0 == 3) {
						// 是一刻
						Weave weave = new Weave();
						weave.centerCard = firstTile;
						weave.kind = HandTreeNode.TYPE_KEZI;

						HandTreeNode newLastWeave = new HandTreeNode(weave);
						Map tmpTileCounts = new TreeMap();
						tmpTileCounts.putAll(tileCounts);
						tmpTileCounts.remove(firstTile);
						if (decompose(tmpTileCounts, newLastWeave)) {
							lastWeave.addChild(newLastWeave);
							addedOneChild = true;
						}
					}
					if (int0 == 4) {
						// 拆为一刻，余下一张
						Weave weave = new Weave();
						weave.centerCard = firstTile;
						weave.kind = HandTreeNode.TYPE_KEZI;
						HandTreeNode newLastWeave = new HandTreeNode(weave);
						Map tmpTileCounts = new TreeMap();
						tmpTileCounts.putAll(tileCounts);
						// One copy stays behind, and with a count of 1 it can only be used later
						// by a sequence starting at this tile.
						tmpTileCounts.put(firstTile, Integer.valueOf(1));
						if (decompose(tmpTileCounts, newLastWeave)) {
							lastWeave.addChild(newLastWeave);
							addedOneChild = true;
						}
						// 是一个杠牌
						weave = new Weave();
						weave.centerCard = firstTile;
						weave.kind = HandTreeNode.TYPE_GANG;
						newLastWeave = new HandTreeNode(weave);
						tmpTileCounts = new TreeMap();
						tmpTileCounts.putAll(tileCounts);
						tmpTileCounts.remove(firstTile);
						if (decompose(tmpTileCounts, newLastWeave)) {
							lastWeave.addChild(newLastWeave);
							addedOneChild = true;
						}
					}
					// The same-tile branches set the result so far, and a sequence success below
					// can still turn it true. With a count of 1 none of those branches apply, so
					// only the sequence can succeed.
					canDecompose = addedOneChild;
					// firstTile is advanced twice to probe the next two ranks, so afterwards it
					// holds the third tile of the run; hence the -1 and -2 offsets below.
					firstTile = (byte) (firstTile + 1);
					secondTile = (Integer) tileCounts.get(firstTile);
					firstTile = (byte) (firstTile + 1);
					thirdTile = (Integer) tileCounts.get(firstTile);
					if ((secondTile != null) && (thirdTile != null)) {
						// 也就是存在一个顺，可以拆为顺子来处理
						Weave weave = new Weave();
						weave.centerCard = (byte) (firstTile - 1);
						weave.kind = HandTreeNode.TYPE_SHUNZI;

						HandTreeNode newLastWeave = new HandTreeNode(weave);
						Map tmpTileCounts = new TreeMap();
						tmpTileCounts.putAll(tileCounts);
						// Removes one copy of each tile in the run; keys that reach zero
						// disappear, so the counts and key set stay exact for the recursion.
						decrementCount(tmpTileCounts, (byte) (firstTile - 2));
						decrementCount(tmpTileCounts, (byte) (firstTile - 1));
						decrementCount(tmpTileCounts, firstTile);
						if (decompose(tmpTileCounts, newLastWeave)) {
							lastWeave.addChild(newLastWeave);
							canDecompose = true;
						}
					}
				} else {
					canDecompose = false;
				}
			} else {
				canDecompose = false;
			}
		}
		return canDecompose;
	}

	/**
	 * 是否没有顺子
	 */
	private static boolean hasNoPair(ArrayList root) {
		// An empty list has no sequence, so it returns true.
		boolean hasPairs = false;
		for (int i = 0; i < root.size(); i++) {
			Weave weave = (Weave) root.get(i);
			if (weave.kind != HandTreeNode.TYPE_SHUNZI)
				continue;
			hasPairs = true;
			break;
		}

		return !hasPairs;
	}

	/**
	 * 是否每组都带1或9
	 */
	private static boolean checkHandPattern(ArrayList root) {
		// The rank is centerCard % 16, so a sequence centred on 2 or 8 is 1-2-3 or 7-8-9. An empty
		// list passes.
		boolean isHaoHua = true;
		for (int i = 0; i < root.size(); i++) {
			Weave weave = (Weave) root.get(i);
			byte centerValue = (byte) (weave.centerCard % 16);
			switch (weave.kind) {
			case HandTreeNode.TYPE_SHUNZI: {
				// 顺子必须是123或789
				if ((centerValue != 2) && (centerValue != 8)) {
					return false;
				}
				break;
			}
			case HandTreeNode.TYPE_KEZI:
			case HandTreeNode.TYPE_GANG:
			case HandTreeNode.TYPE_PAIR: {
				// 必须是19才可以
				if ((centerValue != 1) && (centerValue != 9)) {
					return false;
				}
				break;
			}
			}
		}
		return isHaoHua; // 好花
	}

	/**
	 * Meaningful only when the caller found no sequences: then every weave must be a triplet, kong
	 * or pair of rank 2, 5 or 8, and any other kind fails. With noAnKe false the result is always
	 * false.
	 */
	private static boolean checkMiddleTiles(ArrayList newHand, boolean noAnKe) {
		if (noAnKe) {
			// 是否全是258
			for (int i = 0; i < newHand.size(); i++) {
				Weave weave = (Weave) newHand.get(i);
				byte centerValue = (byte) (weave.centerCard % 16);
				switch (weave.kind) {
				case HandTreeNode.TYPE_KEZI:
				case HandTreeNode.TYPE_GANG:
				case HandTreeNode.TYPE_PAIR: {
					if ((centerValue == 2) || (centerValue == 5)
							|| (centerValue == 8)) {
						continue;
					}
					return false;
				}
				default:
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Counts distinct tiles with four or more copies across the concealed counts plus the tiles in
	 * handTiles; a sequence adds one each of centre-1, centre and centre+1. Example: a triplet
	 * weave of tile 5 plus one concealed 5 makes four, so one kong. It works on a copy, so
	 * tileCounts is untouched.
	 */
	private static int countKongs() {
		int kongs = 0;
		Map cloneCounts = new TreeMap();
		cloneCounts.putAll(tileCounts);
		for (int i = 0; i < handTiles.size(); i++) {
			Weave weave = (Weave) handTiles.get(i);
			byte riCard = weave.centerCard;
			switch (weave.kind) {
			case HandTreeNode.TYPE_SHUNZI: {
				addCount(cloneCounts, (byte) (riCard - 1), 1);
				addCount(cloneCounts, riCard, 1);
				addCount(cloneCounts, (byte) (riCard + 1), 1);
				break;
			}
			case HandTreeNode.TYPE_KEZI:
				addCount(cloneCounts, riCard, 3);
				break;
			case HandTreeNode.TYPE_GANG:
				addCount(cloneCounts, riCard, 4);
				break;
			default:
				Log.e("GameLogic", "不可能到这个地方。外面碰杠牌中不能有对牌");
			}

		}

		Iterator ite = cloneCounts.keySet().iterator();
		while (ite.hasNext()) {
			Byte key = (Byte) ite.next();
			Integer riCount = (Integer) cloneCounts.get(key);
			if ((riCount != null) && (riCount.intValue() >= 4)) {
				kongs++;
			}
		}
		return kongs;
	}

	/**
	 * 获得番因数，8即8倍
	 */
	private static int getFanFactor(int criteria) {
		// Returns 2 to the power of the kong count. Codes 128 and 1024 are chosen only when
		// countKongs already found a kong, so one kong is dropped for them: 1024 with two kongs
		// gives 2^1 = 2.
		int kongs = countKongs();
		int finalValue = 0;
		if ((criteria == 128) || (criteria == 1024)) {
			if (kongs > 0) {
				kongs--;
			}
		}
		finalValue = (int) Math.pow(2.0D, kongs);
		return finalValue;
	}

	/**
	 * 是否恰有一对将牌
	 */
	private static boolean hasOneKong(ArrayList newHand) {
		// Needed because decompose also accepts splits with several pairs, such as 2,2,3,3 read as
		// two pairs.
		boolean hasKong = false;
		int numKong = 0;
		for (int i = 0; i < newHand.size(); i++) {
			Weave weave = (Weave) newHand.get(i);
			if (weave.kind == HandTreeNode.TYPE_PAIR)
				numKong++;
		}
		if (numKong == 1) {
			hasKong = true;
		}

		return hasKong;
	}

	/**
	 * Returns 0 unless the hand wins, otherwise the largest criteria code over all valid splits.
	 * Any tile of suit, melded or concealed, gives 0 at once. Without melds, counts of only 2 or 4
	 * totalling 14 return a seven-pair code straight away; otherwise each decompose path with
	 * exactly one pair is graded.
	 */
	private static int calcHandFlags() {
		int handCriteria = 0;
		int minCriteria = 0;
		boolean hasAimSuit = false;

		for (int i = 0; i < handTiles.size(); i++) {
			Weave weave = (Weave) handTiles.get(i);
			if (weave.centerCard / 16 == suit) {
				hasAimSuit = true;
				break;
			}
		}

		if (!hasAimSuit) {
			Iterator ite = tileCounts.keySet().iterator();
			while (ite.hasNext()) {
				Byte key = (Byte) ite.next();
				byte keyValue = (byte) (key.byteValue() / 16);
				if (keyValue == suit) {
					hasAimSuit = true;
					break;
				}
			}
		}
		if (hasAimSuit) {
			// 存在目标门的牌，不可能胡牌
			return handCriteria;
		}

		// 测试所有牌花色是否一样
		boolean isSameSuit = true;
		byte cmpSuitValue = -1;
		for (int i = 0; i < handTiles.size(); i++) {
			Weave weave = (Weave) handTiles.get(i);
			byte riCardValue = (byte) (weave.centerCard / 16);
			if (cmpSuitValue == -1) {
				cmpSuitValue = riCardValue;
			} else if (cmpSuitValue != riCardValue) {
				isSameSuit = false;
				break;
			}
		}
		// cmpSuitValue carries over from the weave loop, so the concealed tiles are compared
		// against the suit of the melds.
		if (isSameSuit) {
			Iterator ite = tileCounts.keySet().iterator();
			while (ite.hasNext()) {
				Byte key = (Byte) ite.next();
				byte keyValue = (byte) (key.byteValue() / 16);
				if (cmpSuitValue == -1) {
					cmpSuitValue = keyValue;
				} else if (cmpSuitValue != keyValue) {
					isSameSuit = false;
					break;
				}
			}
		}

		// 需要验证是否是七对
		if (handTiles.isEmpty()) {
			boolean is7Pair = false;
			int votes = 0;
			Iterator ite = tileCounts.keySet().iterator();
			while (ite.hasNext()) {
				Byte select = (Byte) ite.next();
				Integer numTiles = (Integer) tileCounts.get(select);

				// Any count of 1 or 3 resets votes and stops, so 14 is reached only when every
				// count is 2 or 4: five pairs plus one 4-count gives 10 + 4 = 14.
				if ((numTiles.intValue() == 2) || (numTiles.intValue() == 4))
					votes += numTiles.intValue();
				else {
					votes = 0;
					break;
				}
			}

			if (votes == 14)
				is7Pair = true;
			if (is7Pair) {
				int numKong = countKongs();
				if (isSameSuit) {
					if (numKong > 0) {
						minCriteria = 1024;
					} else {
						minCriteria = 256;
					}
				} else if (numKong > 0) {
					minCriteria = 128;
				} else {
					minCriteria = 8;
				}

				return minCriteria;
			}
		}

		HandTreeNode root = new HandTreeNode(null);
		ArrayList resultList = null;
		if (decompose(tileCounts, root)) {
			resultList = new ArrayList();
			root.collectPaths(resultList);
			// 未胡牌
			if (resultList.size() == 0) {
				resultList = null;
			}
		}
		if (resultList != null) {
			for (int i = 0; i < resultList.size(); i++) {
				ArrayList newHand = (ArrayList) resultList.get(i);
				boolean hasKong = false;
				hasKong = hasOneKong(newHand);
				if (hasKong) {
					// Melds and the path are merged so the pattern checks see the whole hand.
					ArrayList totalHand = new ArrayList();
					totalHand.addAll(handTiles);
					totalHand.addAll(newHand);

					boolean noAnKe = hasNoPair(totalHand);
					boolean isHaoHua = checkHandPattern(totalHand);
					boolean is258 = checkMiddleTiles(totalHand, noAnKe);

					// Later assignments override earlier ones, so the last test that matches wins:
					// a mixed-suit hand with no sequence that is all 2-5-8 ends at 32 rather than
					// 2.
					if (!isSameSuit) {
						if (!noAnKe) {
							minCriteria = 1;
						} else {
							minCriteria = 2;
						}
						if (isHaoHua) {
							minCriteria = 16;
						}
						if (is258) {
							minCriteria = 32;
						}
					} else {
						minCriteria = 4;
						if (noAnKe) {
							minCriteria = 64;
						}
						if (isHaoHua) {
							minCriteria = 512;
						}
					}

					// Keeps the highest code across all paths.
					if (minCriteria > handCriteria) {
						handCriteria = minCriteria;
					}
				}
			}

		}

		return handCriteria;
	}

	// ////////////////////////////main method //////////////////////////////////

	/**
	 * 打出driscard后，返回每张可胡的牌及其得分
	 */
	public static Map calcDiscardScores(ArrayList handRoot, byte[] carryCards,
			int carryCount, byte initSuit, byte driscard) {
		// Maps a tile to its score, and holds only the tiles with which the hand wins.
		Map newCompareScore = new TreeMap();
		// 初始化手牌数据
		initHand(handRoot, carryCards, carryCount, initSuit);
		// Removes one copy of the discarded tile; if that tile is not held, nothing changes.
		decrementCount(tileCounts, driscard);

		int criteria;
		// Tries every rank of the two suits other than initSuit; tiles of initSuit are skipped
		// because calcHandFlags would return 0 for them anyway.
		for (byte i = 0; i <= 2; i++) {
			if (i == initSuit) {
				continue;
			}
			for (byte j = 1; j <= 9; j++) {
				byte pushCard = (byte) (i * 16 + j);
				// The discarded tile itself is not offered back as a winning tile.
				if (pushCard == driscard) {
					continue;

				}
				// Each candidate is added, scored and removed again, so tileCounts returns to its
				// post-discard state before the next candidate.
				addCount(tileCounts, pushCard, 1);
				criteria = calcHandFlags();
				if (criteria != 0) {
					int scoreWeight = 0;
					switch (criteria) {
					case 1:
						scoreWeight = 1;
						break;
					case 2:
						scoreWeight = 2;
						break;
					case 32:
					case 64:
						scoreWeight = 8;
						break;
					case 4:
					case 8: {
						scoreWeight = 4;
						break;
					}
					case 128:
					case 256:
					case 512:
						scoreWeight = 16;
						break;
					case 1024:
						scoreWeight = 32;
						break;
					case 16:
						scoreWeight = 4;
						break;
					case 0:
					}

					// Multiplied by 2^kongs: for example, code 4 with one kong stores 4 × 2 = 8.
					scoreWeight *= getFanFactor(criteria);
					newCompareScore.put(pushCard, scoreWeight);
				}
				decrementCount(tileCounts, pushCard);
			}
		}
		return newCompareScore;
	}

	/**
	 * Weights each suit from 0 to 2 by its concealed tiles and returns the lightest, which is the
	 * suit with the fewest and least connected tiles. Cards must lie in suits 0 to 2 or the
	 * finalWeight index fails. Example: tiles 1,2,3 of suit 0 weigh 3 × 1,000,000 + 3 sequences ×
	 * 1,000 + 4 neighbour links × 10 = 3,003,040.
	 */
	public static int getBestSuit(byte[] carryCards, int carryCount) {
		Map tileCounts = new TreeMap();

		for (int i = 0; i < carryCount; i++) {
			Integer count = (Integer) tileCounts.get(carryCards[i]);
			tileCounts.put(carryCards[i], count == null ? 1 : count + 1);
		}

		int[] finalWeight = new int[3];
		for (int i = 0; i < 3; i++) {
			finalWeight[i] = 0;
		}
		for (int i = 0; i < carryCount; i++) {
			byte card = carryCards[i];
			int suit = card / 16;
			finalWeight[suit] += BASE_WEIGHT;
			Integer findResult = (Integer) tileCounts.get(card);
			if (findResult != null) {
				// A count of 3 adds the triplet bonus once for each of the three copies; a count
				// of 4 adds neither bonus.
				switch (findResult.intValue()) {
				case 3: {
					finalWeight[suit] += TRIPLET_WEIGHT;
					break;
				}
				case 2: {
					finalWeight[suit] += PAIR_WEIGHT;
					break;
				}
				}
			}
			// 判断是否有++顺类型，共有3中顺类型
			if ((tileCounts.get((byte) (card - 2)) != null)
					&& (tileCounts.get((byte) (card - 1)) != null)) {
				finalWeight[suit] += SEQUENCE_WEIGHT;
			}
			if ((tileCounts.get((byte) (card - 1)) != null)
					&& (tileCounts.get((byte) (card + 1)) != null)) {
				finalWeight[suit] += SEQUENCE_WEIGHT;
			}
			if ((tileCounts.get((byte) (card + 1)) != null)
					&& (tileCounts.get((byte) (card + 2)) != null)) {
				finalWeight[suit] += SEQUENCE_WEIGHT;

			}
			// 判断边关联
			if (tileCounts.get((byte) (card - 1)) != null) {
				finalWeight[suit] += NEIGHBOR_WEIGHT;
			}
			if (tileCounts.get((byte) (card + 1)) != null) {
				finalWeight[suit] += NEIGHBOR_WEIGHT;
			}

		}

		int bestSuit = 0;
		// Any suit weighing less than this starting value replaces it, and ties keep the lower
		// index, so a suit with no tiles (weight 0) wins first.
		int bestNumber = 1410065408;
		for (int i = 0; i < 3; i++) {
			Log.d("GameLogic", "getBestColor:(" + i + ")-->" + finalWeight[i]);
			if (finalWeight[i] < bestNumber) {
				bestNumber = finalWeight[i];
				bestSuit = i;
			}
		}
		Log.d("GameLogic", "getBestColor choose:" + bestSuit);
		return bestSuit;
	}
}

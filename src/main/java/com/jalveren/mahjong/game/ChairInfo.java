/*
 * Holds one seat's round state: the hand as card bytes in cards[0..cardCount), exposed and
 * concealed weaves, the discard row, scores, win flags and drawing offsets. The hand stays ordered
 * through sortCards, which puts cards of the dingqueColor suit last. removeCards and addWeaveGang
 * call sortCards for that ordering. setUserInfo turns the absolute chair number into a screen
 * SeatPosition relative to the local player's chair, which it keeps in GameGlobals.lastCardValue.
 * Other chairs are placed relative to whatever value is stored there, so the local player's chair
 * needs its call first. reset clears only the per-round counters and flags.
 */
package com.jalveren.mahjong.game;

import android.util.Log;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.global.GameGlobals;

import java.util.ArrayList;
import java.util.Arrays;

public final class ChairInfo {

	public SeatPosition position;
	public TableSeatInfo user = new TableSeatInfo();
	public long timestamp = 0;

	public int licensingCardCount;
	public int cardCount;
	public int soutoutCardCount;
	/**
	 * Fixed room for 15 cards; only the first cardCount entries are the hand, and the rest are
	 * leftovers.
	 */
	public byte cards[] = new byte[15];
	public boolean isListen = false;
	public boolean isZhuang = false;
	public boolean isRobbed = false;
	public boolean isReady = false;
	public int isOption = 0;

	/**
	 * The card this seat is expected to play next; discardCard compares the played card against it
	 * and then zeroes it.
	 */
	public byte currentCard;
	/**
	 * Written only by setWinningCard.
	 */
	public byte spareCard;
	/**
	 * Raw list of Weave objects; readers cast each element back to Weave.
	 */
	public ArrayList weaves = new ArrayList();

	public int discardCount = 0;
	/**
	 * The discard row, parallel to discardDisabled, both filled at index discardCount with room
	 * for 55 entries.
	 */
	public byte[] discardCards = new byte[55];
	public boolean[] discardDisabled = new boolean[55];

	public int gameScore = 0;
	public int gangScore = 0;
	public int huazhuScore = 0;
	public int dajiaoScore = 0;
	public int fangpaoScore = 0;
	public int winOrder = 0;

	/**
	 * Compared with card / 16, the high nibble of a card byte; reset sets -1, which no
	 * non-negative card byte matches.
	 */
	public byte dingqueColor;

	public int genCount = 0;
	public int gangCount = 0;
	public int finalCheck = 0;

	/**
	 * Bit flags that SignetLoader turns into win badges.
	 */
	public int huRight;
	public int lostFanShu = 0;
	public int provideUser = 0;
	public int gameTax = 0;

	public boolean hu = false;
	public boolean zimo = false;
	public boolean fangqiang = false;

	public int flagJ = 0;
	public int huScore = 0;
	public int zhuanGangScore = 0;
	public int lostZhuanGangScore = 0;
	public int guaFengScore = 0;
	public int lostGuaFengScore = 0;
	public int flagP = 0;
	public int flagQ = 0;

	/**
	 * Per-slot drawing offsets for up to 16 hand positions.
	 */
	public float cardXOffset[] = new float[16];
	public float cardYOffset[] = new float[16];

	/** Result of checkFengyou */
	public boolean m_bHasFengyou = false;
	public int chatTicks = 0;

	/** Text shown in the seat's info area (InfoLayout.drawInfo). */
	public String displayInfo = null;
	/** True while this chair's user is a member of the table's voice chat. */
	public boolean inChat = false;
	/** Ready countdown, one less per tick. */
	public int readyCountdown = 0;
	public int huFanShu = 0;
	public boolean isWinner = false;
	public int huFlags = 0;
	public byte huInfoFirst;
	public byte huInfoSecond;
	public byte huInfoThird;
	public byte huInfoFourth;
	/** The card sent to this chair and not yet played. */
	public byte pendingDiscard = 0;
	public int flagB = 0;
	public int actionState = 0;
	public int brickCount = 0;
	public int continuousWinCount = 0;

	/**
	 * Add current card index
	 * 
	 * @param Index
	 */
	public final void addCardIndex(byte Index) {
		// Appends after the last held card without re-sorting, so the hand is in order again only
		// after sortCards or refreshHand.
		cards[cardCount] = Index;
		cardCount++;
	}

	/**
	 * Discard a card
	 * 
	 * @param cbCard
	 * @param cbDisable
	 * @return
	 */
	public final boolean discardCard(byte cbCard, boolean cbDisable) {
		// A mismatch is only logged. The discard is still recorded and currentCard and
		// pendingDiscard cleared.
		if (cbCard != currentCard) {
			Log.e("chair", "DiscardCard, error!" + cbCard + " " + currentCard);
		}
		// Both are cleared on every call, even when the card did not match.
		currentCard = 0;
		pendingDiscard = 0;
		// The discard goes into the next free slot of the row, and its disabled flag goes into the
		// same slot of the parallel array.
		discardCards[discardCount] = cbCard;
		discardDisabled[discardCount] = cbDisable;
		discardCount++;
		return true;
	}

	/**
	 * Remove card indexs
	 * 
	 * @param cbRemoveCardData
	 * @return
	 */
	public final boolean removeCards(byte[] cbRemoveCardData) {
		// Counts requested cards actually found, used only for the South check below.
		int skip = 0;
		for (int removeIndex = 0; removeIndex < cbRemoveCardData.length; removeIndex++) {
			// Each requested value claims at most one held card, then breaks out. For example,
			// removing {5,5,5} from a hand with four 5s marks three of them and leaves one.
			for (int cardIndex = 0; cardIndex < cardCount; cardIndex++) {
				if (cards[cardIndex] == cbRemoveCardData[removeIndex]) {
					skip++;
					// Marked cards sort to the end and are cut off below
					cards[cardIndex] = (byte) 0x7f;
					break;
				}
			}
		}
		sortCards();
		// Drops by the number requested, not the number found. If only 2 of 3 requested cards
		// match, the largest remaining card is cut off too; other seats still return true.
		cardCount -= cbRemoveCardData.length;

		// Only the local South seat has its matches checked and can report failure.
		if (position == SeatPosition.Position_South) {
			if (skip != cbRemoveCardData.length) {
				Log.e("chair", "RemoveLeftCard, error!" + skip + " "
						+ cbRemoveCardData.length);
				return false;
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Sort current card index, cards of the 定缺 color last
	 */
	public final void sortCards() {
		// Tags cards of the chosen suit with bit 0x40 so they sort after all others. For example,
		// with dingqueColor 1, card 0x13 becomes 0x53 and sorts after 0x29.
		for (int index = 0; index < cardCount; index++) {
			if (cards[index] / 16 == dingqueColor) {
				cards[index] |= 0x40;
			}
		}
		// Sorts only the held range, so stale bytes beyond cardCount are untouched.
		Arrays.sort(cards, 0, cardCount);
		for (int index = 0; index < cardCount; index++) {
			// Removes the tag again; this restores the original value only for cards that had bit
			// 0x40 clear to begin with.
			cards[index] &= ~0x40;
		}
	}

	/**
	 * Add a gang of wave
	 * 
	 * @param cbCenterCard
	 * @param wProvideUser
	 * @return
	 */
	public final boolean addWeaveGang(byte cbCenterCard, short wProvideUser) {
		// Add to weave
		for (int i = 0; i < weaves.size(); i++) {
			Weave item = (Weave) weaves.get(i);

			// An existing weave with kind bit 8 and the same centre card is turned into a kind-16
			// gang instead of adding a new weave.
			if (item != null && (item.kind & 8) != 0
					&& item.centerCard == cbCenterCard) {
				// The upgrade is allowed only when this chair supplied the card itself. It then
				// removes just one card from the hand.
				if (wProvideUser == user.seatNo) {
					item.kind = 16;
					item.publicCard = 1;
					return removeCards(new byte[] { cbCenterCard });
				} else {
					Log.e("chair",
							"AddWeaveGang: other's cards cannot gang with my gang!"
									+ cbCenterCard);
					return false;
				}
			}
		}

		// for south player, check if exist enough cards
		if (position == SeatPosition.Position_South) {
			// Only South's hand values are checked: an exact count of matching cards must be
			// present before the gang is built.
			int exist = 0;
			for (int index = 0; index < cardCount; index++) {
				if (cards[index] == cbCenterCard) {
					exist++;
				}
			}

			// A card from another seat needs three matching cards in hand; a self-drawn gang needs
			// all four.
			if (wProvideUser != user.seatNo && exist < 3) {
				Log.e("chair", "AddWeaveGang:South exist count < 3");
				return false;
			}
			if (wProvideUser == user.seatNo && exist < 4) {
				Log.e("chair", "AddWeaveGang:South exist count < 4");
				return false;
			}
		}

		// create a new gang
		Weave item = new Weave();
		item.kind = 16;
		item.centerCard = cbCenterCard;
		item.provideUser = wProvideUser;
		// Self-drawn gangs are stored as concealed (0), others as exposed (1).
		if (wProvideUser == user.seatNo) {
			item.publicCard = 0;
		} else {
			item.publicCard = 1;
		}
		// The weave is added before the cards are removed, and the result of removeCards is not
		// passed back, so this path returns true.
		weaves.add(item);

		// remove card
		if (wProvideUser == user.seatNo) {
			// A self-drawn gang takes four cards from the hand; a gang on another seat's card
			// takes three.
			removeCards(new byte[] { cbCenterCard, cbCenterCard, cbCenterCard,
					cbCenterCard });
		} else {
			removeCards(new byte[] { cbCenterCard, cbCenterCard, cbCenterCard });
		}

		return true;
	}

	/**
	 * Clear data
	 */
	public final void reset() {
		// Only these fields change. The cards and discardCards bytes stay but are hidden by the
		// zero counts, and fields such as gangScore, isReady and position keep their values.
		currentCard = 0;
		weaves = new ArrayList();
		discardCount = 0;
		gameScore = 0;
		isListen = false;
		isZhuang = false;
		cardCount = 0;
		licensingCardCount = 0;
		lostFanShu = 0;
		hu = false;
		// -1 means sortCards tags no suit.
		dingqueColor = -1;
		for (int i = 0; i < 55; i++) {
			discardDisabled[i] = false;
		}
	}

	/**
	 * Set user's profile
	 */
	public final void setUserInfo(int userId, int tableId, int chairId,
			byte userGender, String userName, String userFaceId) {
		user.userId = userId;
		user.seatNo = (short) chairId;
		user.gender = userGender;
		user.tableId = tableId;
		user.name = userName;
		user.nickName = null;
		user.avatarUrl = userFaceId;
		user.hasLeft = false;

		// Seat positions are relative to the local player's chair
		if (user.userId == ApplicationContext.userId) {
			GameGlobals.lastCardValue = user.seatNo;
			position = SeatPosition.Position_South;
		} else {
			int newChairId = user.seatNo;
			// Wraps the offset into 0..3. For example, with local chair 2 and this chair 1: 1 < 2,
			// so 5, minus 2 gives 3, which is East; chair 3 gives 1, which is West.
			if (newChairId < GameGlobals.lastCardValue) {
				newChairId += 4;
			}
			newChairId -= GameGlobals.lastCardValue;
			switch (newChairId) {
			case 1:
				position = SeatPosition.Position_West;
				break;

			case 2:
				position = SeatPosition.Position_North;
				break;

			case 3:
				position = SeatPosition.Position_East;
				break;

			// An offset of 0 or one outside 1..3 leaves position as it was.
			default:
				break;
			}
		}
	}

	/**
	 * Checks that the string is "fengyou" followed by this chair's user id
	 */
	public final void checkFengyou(String sendStr) {
		// m_bHasFengyou is true only when the text exactly equals "fengyou" followed by this
		// chair's user id; null or any other text gives false.
		if (sendStr == null) {
			m_bHasFengyou = false;
		} else if (sendStr.compareTo("fengyou" + user.userId) != 0) {
			m_bHasFengyou = false;
		} else {
			m_bHasFengyou = true;
		}
	}

	/**
	 * Debug
	 */
	public final void dump() {
		// Writes to standard output, not to the Android log.
		System.out.println("Dump chair START:------------------");

		System.out.println("Position:" + position);
		// Dump GameUser
		{
			TableSeatInfo pGameUser = user;

			System.out.println("Dump GameUser START:--------");
			System.out.println("userid:" + pGameUser.userId);
			System.out.println("chairid:" + pGameUser.seatNo);
			System.out.println("tableid:" + pGameUser.tableId);
			System.out.println("chairid:" + pGameUser.seatNo);
			System.out.println("account:" + pGameUser.name);
			System.out.println("gender:" + pGameUser.gender);
			System.out.println("imghead:" + pGameUser.avatarUrl);
			System.out.println("flag:" + pGameUser.hasLeft);

			System.out.println("Dump GameUser END:--------");
		}

		System.out.println("m_cbLeftCardCount:" + cardCount);
		System.out.println("m_cbLicensingCardCount:" + licensingCardCount);
		System.out.println("m_cbSoutoutCardCount:" + soutoutCardCount);
		// Prints all 15 slots, including stale bytes past cardCount.
		for (int i = 0; i < 15; i++) {
			System.out.println("m_cbCardIndex" + i + ":" + cards[i]);
		}
		System.out.println("m_dwChiHuRight:" + huRight);
		System.out.println("dingque_cbColor:" + dingqueColor);
		// Dump wave
		{
			for (int i = 0; i < weaves.size(); i++) {
				System.out.println("Dump wave START:--------");
				Weave item = (Weave) weaves.get(i);

				System.out.println("cbWeaveKind:" + item.kind);
				System.out.println("cbCenterCard:" + item.centerCard);
				System.out.println("cbPublicCard:" + item.publicCard);
				System.out.println("wProvideUser:" + item.provideUser);
				System.out.println("cbProvideUserCount:"
						+ item.provideUserCount);

				System.out.println("Dump wave END:--------");
			}
		}
		System.out.println("m_cbDiscardCount:" + discardCount);
		for (int i = 0; i < discardCount; i++) {
			System.out.println("m_cbDiscardCard" + i + ":" + discardCards[i]);
			System.out.println("m_cbDiscardDisable" + i + ":" + discardDisabled[i]);
		}
		System.out.println("is_listen:" + isListen);
		System.out.println("is_zhuang:" + isZhuang);
		System.out.println("lGameScore:" + gameScore);
		System.out.println("lGangScore:" + gangScore);
		System.out.println("lHuazhuScore:" + huazhuScore);
		System.out.println("lDajiaoScore:" + dajiaoScore);
		System.out.println("lFangpaoScore:" + fangpaoScore);
		System.out.println("lwWinOrder:" + winOrder);
		System.out.println("cbGenCount:" + genCount);
		System.out.println("cbGangCount:" + gangCount);
		System.out.println("wLostFanShu:" + lostFanShu);
		System.out.println("wProvideUser:" + provideUser);
		System.out.println("lGameTax:" + gameTax);
		System.out.println("hu:" + hu);
		System.out.println("zimo:" + zimo);
		System.out.println("fangqiang:" + fangqiang);
		for (int i = 0; i < 16; i++) {
			System.out.println("Card_xOffset" + i + ":" + cardXOffset[i]);
			System.out.println("Card_yOffset" + i + ":" + cardYOffset[i]);
		}
		System.out.println("Dump chair END:------------------");

	}

	/**
	 * The card this chair won on, shown as the last card of the hand
	 */
	public final void setWinningCard(byte card) {
		// Only stores the card; drawing it is left to code that reads spareCard.
		spareCard = card;
	}

	/**
	 * Re-sorts the hand after it changed
	 */
	public final void refreshHand() {
		sortCards();
	}

	/**
	 * member is one voice chat member name ("player" + user id), null when the chat has none
	 */
	public final void updateChatMember(String member) {
		// Null clears the flag, and a matching name sets it; any other name leaves it as it was,
		// so passing each member in turn never clears it.
		if (member == null) {
			inChat = false;
		} else if (member.equals("player" + user.userId)) {
			inChat = true;
		}
	}
}

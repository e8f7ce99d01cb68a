package com.jalveren.mahjong.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.game.ChairInfo;
import com.jalveren.mahjong.game.GameEvent;
import com.jalveren.mahjong.game.GameStatus;
import com.jalveren.mahjong.game.SeatPosition;
import com.jalveren.mahjong.game.TableEvent;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.SeatView;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

// Parses game server messages and updates the table and player state.
public final class MessageParser {

	private static Random random = new Random();

	private Notification notification = null;

	private PendingIntent pendingIntent = null;

	private Intent intent = null;

	private RemoteViews remoteViews = null;

	private static void parseSeatFlags(ByteBuffer byteBufferMessage) {

		int i;

		byte m_byBeginTeam;

		boolean bTest = GameGlobals.isTestMode;

		// In test mode nothing is read, not even the token.
		if (bTest == true) {

			return;

		}

		int token = byteBufferMessage.getInt();

		// A message for another table is dropped after only the token is read, so the rest of the
		// buffer is left unconsumed.
		if (token != GameGlobals.tableToken) {

			return;

		}

		byte[] bArray = new byte[4];
		byte[] bContinuousWinCount = new byte[4];

		for (i = 0; i < 4; i++) {

			bArray[i] = byteBufferMessage.get();

		}

		for (i = 0; i < 4; i++) {

			bContinuousWinCount[i] = byteBufferMessage.get();

		}

		m_byBeginTeam = byteBufferMessage.get();

		// number of players flagged with state 1
		int count = 0;

		for (i = 0; i < 4; i++) {

			ChairInfo chairInfo = GameGlobals.findChairByNo(i);

			if (chairInfo == null) {

				continue;

			}

			// Both flags are reset before the switch, so a chair whose state is neither 1 nor 2
			// ends with neither set.
			chairInfo.isRobbed = false;
			chairInfo.continuousWinCount = bContinuousWinCount[i];

			chairInfo.isReady = false;

			// State 1 forces the win streak to 0, overriding the count just read for that seat.
			switch (bArray[i]) {

			case 1:
				count = count + 1;

				chairInfo.isRobbed = true;

				chairInfo.continuousWinCount = 0;
				break;
			case 2:
				chairInfo.isReady = true;

				break;

			default:
				break;
			}
		}

		// With at most four seats, count > 3 means all four were flagged 1. A positive begin-team
		// byte is shifted down by one (2 becomes 1), a zero stays 0, and 4 is stored whenever
		// there is no team start.
		if (GameGlobals.chairs.size() > 3
				&& count > 3) {

			GameGlobals.isTeamStart = true;

			GameGlobals.beginTeam = m_byBeginTeam > 0 ? (m_byBeginTeam - 1)
					: m_byBeginTeam;

		} else {

			GameGlobals.isTeamStart = false;

			GameGlobals.beginTeam = 4;
		}

		GameGlobals.awaitingSeatFlags = false;
	}

	private static void parseSeatPayload(ByteBuffer byteBufferMessage) {

		int i;

		byte[] byteArray;
		int nTemp;

		nTemp = byteBufferMessage.getInt();

		// The layout is a user id, one skipped int and a fixed 280-byte field that is always
		// consumed, even when no chair matches.
		byteBufferMessage.getInt();

		byteArray = new byte[280];

		byteBufferMessage.get(byteArray, 0, 280);

		for (i = 0; i < GameGlobals.chairs.size(); i++) {

			ChairInfo chairInfo = (ChairInfo) GameGlobals.chairs.get(i);

			// Every chair whose user id matches gets state 6 and the decoded text, not just the
			// first.
			if (chairInfo.chair.userId == nTemp) {

				GameGlobals.seatMessageShown[chairInfo.chair.chairNo] = true;
				GameGlobals.seatState[chairInfo.chair.chairNo] = 6;

				GameGlobals.seatMessages[chairInfo.chair.chairNo] = ByteStringUtil
						.decode(byteArray);
			}
		}
	}

	/**
	 * The layout is out short, in short, card byte, 3 skipped bytes, skipped int, flag int,
	 * skipped short and four hu bytes: 22 bytes in all.
	 */
	private static void parseTileAction(ByteBuffer byteBufferMessage) {

		short byChairNoOut = byteBufferMessage.getShort();

		short byChairNoIn = byteBufferMessage.getShort();

		byte cbCardData = byteBufferMessage.get();

		byteBufferMessage.get();

		byteBufferMessage.get();

		byteBufferMessage.get();

		byteBufferMessage.getInt();

		int wFlagArray = byteBufferMessage.getInt();

		byteBufferMessage.getShort();

		byte huInfoFirst = byteBufferMessage.get();

		byte huInfoSecond = byteBufferMessage.get();

		byte huInfoThird = byteBufferMessage.get();

		byte huInfoFourth = byteBufferMessage.get();

		ChairInfo chairInfo;

		// Each message appends one entry to both hu arrays and bumps tableSerial, which
		// checkTableSync later compares against the server.
		GameGlobals.huChairsOut[GameGlobals.huChairsOutCount] = byChairNoOut;

		GameGlobals.tableSerial = GameGlobals.tableSerial + 1;

		GameGlobals.huChairsOutCount = (GameGlobals.huChairsOutCount + 1);

		GameGlobals.huChairsIn[GameGlobals.huChairsInCount] = byChairNoIn;

		GameGlobals.huChairsInCount = (GameGlobals.huChairsInCount + 1);

		for (int i = 0; i < GameGlobals.chairs.size(); i++) {

			chairInfo = (ChairInfo) GameGlobals.chairs.get(i);

			if (chairInfo.chair.chairNo == byChairNoOut) {

				chairInfo.isWinner = true;

				chairInfo.huFlags = wFlagArray;

				chairInfo.huInfoFirst = huInfoFirst;

				chairInfo.huInfoSecond = huInfoSecond;

				chairInfo.huInfoThird = huInfoThird;

				chairInfo.huInfoFourth = huInfoFourth;

				// The winning card and checkHu apply only when the two chair numbers differ. When
				// they are equal, answerTime is always cleared.
				if (byChairNoOut != byChairNoIn) {

					chairInfo.setWinningCard(cbCardData);

					// The ordinal goes through getPositionOrdinalMap first, and only a mapped
					// value of 2 clears answerTime.
					switch (getPositionOrdinalMap()[chairInfo.position.ordinal()]) {

					case 2:

						GameGlobals.table.answerTime = 0;

						break;

					default:
						break;
					}

				} else {

					GameGlobals.table.answerTime = 0;
				}

				GameEvent gameEvent;

				// bit 0x20000 marks a self-drawn win
				if ((wFlagArray & 0x20000) != 0) {

					chairInfo.isZimo = true;

					gameEvent = new GameEvent(TableEvent.enZimoHu,
							chairInfo.position);

				} else {

					chairInfo.isZimo = false;

					gameEvent = new GameEvent(TableEvent.enOrdinaryHu,
							chairInfo.position);
				}

				GameGlobals.events.add(gameEvent);
			}
		}

		if (byChairNoOut != byChairNoIn) {

			if (!GameGlobals.table.checkHu(true)) {

				Log.e("MessageParser", "\u80e1\u724c\u4e2d\u51fa\u73b0\u4e86\u4e25\u91cd\u9519\u8bef");
			}
		}

		// The table is refreshed before the status is set to gaming.
		GameGlobals.refreshTable();

		GameGlobals.table.status = GameStatus.gaming;

	}

	private static void parseTurnState(ByteBuffer byteBufferMessage) {

		// The four brick counts come first in the buffer, so they must be read before the answer
		// fields.
		byte[] numberBrick = new byte[4];

		for (int i = 0; i < 4; i++) {

			numberBrick[i] = byteBufferMessage.get();

		}

		int i;
		int j;
		ChairInfo chairInfo;

		for (i = 0; i < 4; i++) {

			for (j = 0; j < GameGlobals.chairs.size(); j++) {

				chairInfo = (ChairInfo) GameGlobals.chairs.get(j);

				if (chairInfo.chair.chairNo == i) {

					chairInfo.brickCount = numberBrick[i];

					// This flag is cleared only if at least one chair number 0 to 3 is present.
					GameGlobals.needBrickCount = false;

					// Only the South chair updates southBrickCount and redraws its hand.
					if (chairInfo.position == SeatPosition.Position_South) {

						GameGlobals.southBrickCount = chairInfo.brickCount;

						chairInfo.refreshHand();
					}
				}
			}
		}

		short byAnswerNo = byteBufferMessage.getShort();

		short valAnswer = byteBufferMessage.getShort();

		byte SystemTime = byteBufferMessage.get();

		// answerValue is written only on this player's turn, and otherwise keeps its previous
		// value.
		if (GameGlobals.myChairNo == byAnswerNo) {

			GameGlobals.isMyTurn = true;

			GameGlobals.table.isAnswering = true;

			GameGlobals.table.answerTime = SystemTime;

			GameGlobals.table.answerValue = valAnswer;

		} else {

			GameGlobals.isMyTurn = false;

			GameGlobals.table.isAnswering = false;

			GameGlobals.table.answerTime = 0;
		}

		GameGlobals.waitingDeal = false;
		GameGlobals.turnReady = true;

		GameGlobals.table.status = GameStatus.gaming;
	}

	/**
	 * The layout is a skipped short, the kind byte, a skipped byte and four ints indexed by chair
	 * number.
	 */
	private static void parseGang(ByteBuffer byteBufferMessage) {

		byte gangKind;

		GameEvent gameEvent;
		int[] winrate;

		Map<SeatPosition, Integer> payment;

		ChairInfo chairInfo;

		byteBufferMessage.getShort();

		gangKind = byteBufferMessage.get();

		byteBufferMessage.get();

		winrate = new int[4];

		GameGlobals.tableSerial++;

		for (int i = 0; i < 4; i++) {

			winrate[i] = byteBufferMessage.getInt();
		}

		payment = new HashMap<SeatPosition, Integer>();

		// Chair numbers with no chair get no payment entry, and two chairs sharing a position keep
		// the later amount.
		for (int i = 0; i < 4; i++) {

			for (int j = 0; j < GameGlobals.chairs.size(); j++) {

				chairInfo = (ChairInfo) GameGlobals.chairs.get(j);

				if (chairInfo.chair.chairNo == i) {

					payment.put(chairInfo.position, winrate[i]);
				}
			}
		}

		gameEvent = new GameEvent(TableEvent.enGang, payment, gangKind);

		GameGlobals.events.add(gameEvent);

		GameGlobals.table.status = GameStatus.gaming;

	}

	private static void checkTableSync(ByteBuffer byteBufferMessage) {

		int valGameSerial = byteBufferMessage.getInt();

		// A mismatch triggers a resync only while gaming: the serial is set to 10000 and a
		// seat-status packet is queued. Otherwise it is only logged.
		if (valGameSerial != GameGlobals.tableSerial) {

			Log.e("MessageParser", "Table Sync Error");

			if (GameGlobals.table.status == GameStatus.gaming) {

				GameGlobals.tableSerial = 10000;

				ByteBuffer bt = PacketCodec.buildSeatStatus();

				ApplicationContext.outgoingPackets.add(bt);

			}
		}

	}

	// -----------------------------------------------
	// * Show Toast Msg

	private static void showToast(Context context, String Text) {

		ToastHelper.showToast(context, Text, 1000);

	}

	private static String formatNow() {

		Date date = new Date(System.currentTimeMillis());

		// SimpleDateFormat holds mutable state, so each call builds its own.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return sdf.format(date);

	}

	/**
	 * Both sides are parsed with the same time-only pattern, so only the time of day is compared.
	 * The result is true after 23:30:00 or before 08:30:00, false at exactly those instants, and
	 * false if parsing fails.
	 */
	private static boolean isNightTime() {

		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

		String nowTime = df.format(new Date(System.currentTimeMillis()));

		try {

			Date startime = df.parse(nowTime);

			Date endTime1 = df.parse("23:30:00");

			Date endTime2 = df.parse("08:30:00");

			boolean mark1 = startime.after(endTime1);

			boolean mark2 = startime.before(endTime2);

			if (mark1 || mark2) {

				return true;
			}

			else {

				return false;
			}
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Copies the current user's fields onto every seat view and card keyed by that user's id.
	 */
	private static void syncPlayerInfo() {

		int i;

		SeatView view;

		CardInfo info;

		for (i = 0; i < ApplicationContext.primarySeatViews.size(); i++) {

			view = (SeatView) ApplicationContext.primarySeatViews.get(i);

			if (view.getSeatCol() == ApplicationContext.currentUser.getUserId()) {

				view.setSeatName(ApplicationContext.currentUser.getName());
				view.setSeatStatus(ApplicationContext.currentUser.getStatus());
				view.setSeatLabel(ApplicationContext.currentUser.getLabel());
				view.setSeatScore(ApplicationContext.currentUser.getScore());
				view.setSeatTimer(ApplicationContext.currentUser.getTimer());
				view.setSeatHint(ApplicationContext.currentUser.getHint());
			}
		}

		for (i = 0; i < ApplicationContext.secondarySeatViews.size(); i++) {

			view = (SeatView) ApplicationContext.secondarySeatViews.get(i);

			if (view.getSeatCol() == ApplicationContext.currentUser.getUserId()) {

				view.setSeatName(ApplicationContext.currentUser.getName());
				view.setSeatStatus(ApplicationContext.currentUser.getStatus());
				view.setSeatLabel(ApplicationContext.currentUser.getLabel());
				view.setSeatScore(ApplicationContext.currentUser.getScore());
				view.setSeatTimer(ApplicationContext.currentUser.getTimer());
				view.setSeatHint(ApplicationContext.currentUser.getHint());
			}
		}

		for (i = 0; i < ApplicationContext.tertiarySeatViews.size(); i++) {

			view = (SeatView) ApplicationContext.tertiarySeatViews.get(i);

			if (view.getSeatCol() == ApplicationContext.currentUser.getUserId()) {

				view.setSeatName(ApplicationContext.currentUser.getName());
				view.setSeatStatus(ApplicationContext.currentUser.getStatus());
				view.setSeatLabel(ApplicationContext.currentUser.getLabel());
				view.setSeatScore(ApplicationContext.currentUser.getScore());
				view.setSeatTimer(ApplicationContext.currentUser.getTimer());
				view.setSeatHint(ApplicationContext.currentUser.getHint());
			}
		}

		for (i = 0; i < ApplicationContext.cardInfos.size(); i++) {

			info = (CardInfo) ApplicationContext.cardInfos.get(i);

			if (info.getCardX() == ApplicationContext.currentUser.getUserId()) {

				info.setCardTitle(ApplicationContext.currentUser.getName());
				info.setCardId(ApplicationContext.currentUser.getLabel());
				info.setCardRank(ApplicationContext.currentUser.getRank());
				info.setCardCost(ApplicationContext.currentUser.getTimer());
				info.setCardSlot(ApplicationContext.currentUser.getStatus());
				info.setCardValue(ApplicationContext.currentUser.getScore());
				info.setCardNote(ApplicationContext.currentUser.getHint());

				// Levels 0 and 1 map to 0, levels 2 and 3 map to 1, and any other level leaves the
				// card level unchanged.
				if (ApplicationContext.currentUser.getLevel() == 0) {

					info.setCardLevel(0);

				} else if (ApplicationContext.currentUser.getLevel() == 1) {

					info.setCardLevel(0);

				} else if (ApplicationContext.currentUser.getLevel() == 2) {

					info.setCardLevel(1);

				} else if (ApplicationContext.currentUser.getLevel() == 3) {

					info.setCardLevel(1);

				}
			}
		}

		// The map entry gets the same update as matching list entries.
		if (ApplicationContext.cardInfoMap.containsKey(ApplicationContext.currentUser.getUserId())) {

			info = (CardInfo) ApplicationContext.cardInfoMap.get(ApplicationContext.currentUser.getUserId());

			info.setCardTitle(ApplicationContext.currentUser.getName());
			info.setCardId(ApplicationContext.currentUser.getLabel());
			info.setCardRank(ApplicationContext.currentUser.getRank());
			info.setCardCost(ApplicationContext.currentUser.getTimer());
			info.setCardSlot(ApplicationContext.currentUser.getStatus());
			info.setCardValue(ApplicationContext.currentUser.getScore());
			info.setCardNote(ApplicationContext.currentUser.getHint());

			if (ApplicationContext.currentUser.getLevel() == 0) {

				info.setCardLevel(0);

			} else if (ApplicationContext.currentUser.getLevel() == 1) {

				info.setCardLevel(0);

			} else if (ApplicationContext.currentUser.getLevel() == 2) {

				info.setCardLevel(1);

			} else if (ApplicationContext.currentUser.getLevel() == 3) {

				info.setCardLevel(1);

			}
		}

	}

}

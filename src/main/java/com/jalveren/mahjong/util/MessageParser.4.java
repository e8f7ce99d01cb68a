package com.jalveren.mahjong.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.game.ChairInfo;
import com.jalveren.mahjong.game.GameEvent;
import com.jalveren.mahjong.game.GameStatus;
import com.jalveren.mahjong.game.Scene;
import com.jalveren.mahjong.game.SeatPosition;
import com.jalveren.mahjong.game.TableEvent;
import com.jalveren.mahjong.game.Weave;
import com.jalveren.yqdmj.model.ClubInfo;
import com.jalveren.yqdmj.model.HandInfo;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.yqdmj.model.RoundResult;
import com.jalveren.yqdmj.model.TableInfo2;
import com.jalveren.yqdmj.global.GameGlobals;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Decodes server messages into the shared state held by ApplicationContext and GameGlobals. Each
 * reader consumes a fixed byte layout in order, so any field skipped or added shifts every later
 * read.
 */
public final class MessageParser {
	private static Random random = new Random();

	private Notification notify = null;
	private PendingIntent contentIntent = null;
	private Intent pIntent = null;
	private RemoteViews rview = null;
	private short wLength = 0;

	/**
	 * Reads 69 bytes: user id (4), level (1), rank name (32), description (32).
	 */
	private static void updateUser(ByteBuffer pBuffer) {
		int dwUserId = pBuffer.getInt();
		byte cbLevel = pBuffer.get();

		byte[] RankName = new byte[32];
		pBuffer.get(RankName, 0, 32);

		byte[] Description = new byte[32];
		pBuffer.get(Description, 0, 32);

		ClubInfo clubInfo = new ClubInfo();
		clubInfo.setUserId(dwUserId);
		clubInfo.setLevel(cbLevel);
		clubInfo.setRankName(ByteStringUtil.decode(RankName));
		clubInfo.setDescription(ByteStringUtil.decode(Description));
		clubInfo.setDate(formatNow());
		clubInfo.setReadFlag("false");
		
		// replace an existing entry of the same user, then put the new one first
		for (int i = 0; i < ApplicationContext.clubList.size(); ++i) {
			if (dwUserId == ((ClubInfo) ApplicationContext.clubList.get(i)).getUserId()) {
				System.out.println("dwUserId---->" + dwUserId);
				ApplicationContext
						.showNotification(ApplicationContext.listener);
				// The stored copy is deleted before insertConcerned runs, so one record per user
				// is kept. The break means at most one older entry is removed.
				LocalDataManager.deleteConcerned(dwUserId);
				ApplicationContext.clubList.remove(i);
				break;
			}
		}
		// Always goes to the front, whether the user was new or replaced.
		ApplicationContext.clubList.add(0, clubInfo);

		ApplicationContext.showNotification(ApplicationContext.listener);
		LocalDataManager.insertConcerned(clubInfo);
	}

	/**
	 * Reads one int per hand entry, in list order, so the buffer must hold 4 × handInfoList.size()
	 * bytes.
	 */
	private static void applyMemberScores(ByteBuffer pBuffer) {
		for (int i = 0; i < ApplicationContext.handInfoList.size(); ++i) {
			int dwCount = pBuffer.getInt();
			((HandInfo) ApplicationContext.handInfoList.get(i)).setCount(dwCount);
		}
	}

	/**
	 * Relies on wLength being set for the current message. Any wLength below 58 gives zero records
	 * and only clears the list.
	 */
	private void readRecordList(ByteBuffer pBuffer) {
		ApplicationContext.roundResultList.clear();
		// 6 header bytes, then 52 bytes per record
		int dwCount = (wLength - 6) / 52;

		for (int i = 0; i < dwCount; ++i) {
			int dwEnlistOffset = pBuffer.getInt();

			byte[] userNameBuffer = new byte[32];
			pBuffer.get(userNameBuffer, 0, 32);
			String userName = ByteStringUtil.decode(userNameBuffer);

			byte cbEndReason = pBuffer.get();
			pBuffer.get();
			pBuffer.get();
			pBuffer.get();

			int dwGoldAdd = pBuffer.getInt();
			int huItemId = pBuffer.getInt();
			int huItemCount = pBuffer.getInt();

			RoundResult roundResult = new RoundResult();
			roundResult.setId(dwEnlistOffset);
			roundResult.setName(userName);
			roundResult.setMagnification(cbEndReason);
			roundResult.setGoldAdd(dwGoldAdd);
			roundResult.setCurrentRound(huItemId);
			roundResult.setContinueRound(huItemCount);

			ApplicationContext.roundResultList.add(roundResult);
		}
	}

	/**
	 * Only the six listed ids bump a counter, but any id still sets progress on every hand entry
	 * with that id.
	 */
	private static void updateTaskProgress(int taskId, int progress) {
		if (taskId == 10000001) {
			int count = ApplicationContext.taskStats.getTask1Count();
			ApplicationContext.taskStats.setTask1Count(count + 1);
		} else if (taskId == 10000002) {
			int count = ApplicationContext.taskStats.getTask2Count();
			ApplicationContext.taskStats.setTask2Count(count + 1);
		} else if (taskId == 10000003) {
			int count = ApplicationContext.taskStats.getTask3Count();
			ApplicationContext.taskStats.setTask3Count(count + 1);
		} else if (taskId == 10000004) {
			int count = ApplicationContext.taskStats.getTask4Count();
			ApplicationContext.taskStats.setTask4Count(count + 1);
		} else if (taskId == 10000005) {
			int count = ApplicationContext.taskStats.getTask5Count();
			ApplicationContext.taskStats.setTask5Count(count + 1);
		} else if (taskId == 10000006) {
			int count = ApplicationContext.taskStats.getTask6Count();
			ApplicationContext.taskStats.setTask6Count(count + 1);
		}

		for (int i = 0; i < ApplicationContext.handInfoList.size(); ++i) {
			HandInfo x = (HandInfo) ApplicationContext.handInfoList.get(i);
			if (taskId == x.getId()) {
				x.setCount(progress);
			}
		}
	}

	private static void showBonusToast(final Context context, ByteBuffer pBuffer) {
		// Layout is task id (1), padding (3), reward (4), new total (4). The gold total is applied
		// even for ids that show no toast.
		byte cbTaskId = pBuffer.get();
		pBuffer.get();
		pBuffer.get();
		pBuffer.get();
		final int dwGoldRewardNum = pBuffer.getInt();
		final int dwCurGlodTotal = pBuffer.getInt();
		ApplicationContext.wallet.setGold(dwCurGlodTotal);

		String msgTip = null;
		if (cbTaskId == 0) {
			msgTip = "昵称设置成功奖励"+dwGoldRewardNum+"金币";
		} else if (cbTaskId == 1) {
			msgTip = "性别设置成功奖励"+dwGoldRewardNum+"金币";
		} else if (cbTaskId == 2) {
			msgTip = "头像设置成功奖励"+dwGoldRewardNum+"金币";
		}else if (cbTaskId == 3) {
			msgTip = "完善账号成功奖励"+dwGoldRewardNum+"金币";
		}else if (cbTaskId == 4) {
			msgTip = "接受邀请获得奖励"+dwGoldRewardNum+"金币";
		}
		if (msgTip != null) {
			showToast(context, msgTip);
		}
	}

	private static void showDrawResult(Context context, ByteBuffer pBuffer) {
		// Reads 32 bytes: two ints, one byte, three padding bytes, then five ints.
		final int dwGoldNum = pBuffer.getInt();
		final int dwCurGlodTotal = pBuffer.getInt();
		final byte cbRewardMagnification = pBuffer.get();
		pBuffer.get();
		pBuffer.get();
		pBuffer.get();
		int dwEnlistOffset = pBuffer.getInt();
		final int HuItem = pBuffer.getInt();
		final int HuItemIndex = pBuffer.getInt();
		int currRound = pBuffer.getInt();
		int continueRound = pBuffer.getInt();

		for (int i = 0; i < ApplicationContext.roundResultList.size(); ++i) {
			RoundResult r = (RoundResult) ApplicationContext.roundResultList.get(i);
			// Record ids 5, 6 and 7 pair with seatIds[0], [1] and [2]. A record changes only when
			// its seat matches dwEnlistOffset.
			if (r.getId() == 5) {
				if (ApplicationContext.seatIds[0] == dwEnlistOffset) {
					r.setMagnification(cbRewardMagnification);
					r.setCurrentRound(currRound);
					r.setContinueRound(continueRound);
				}
			}
			if (r.getId() == 6) {
				if (ApplicationContext.seatIds[1] == dwEnlistOffset) {
					r.setMagnification(cbRewardMagnification);
					r.setCurrentRound(currRound);
					r.setContinueRound(continueRound);
				}
			}
			if (r.getId() == 7) {
				if (ApplicationContext.seatIds[2] == dwEnlistOffset) {
					r.setMagnification(cbRewardMagnification);
					r.setCurrentRound(currRound);
					r.setContinueRound(continueRound);
				}
			}
		}

		GameGlobals.lastTurnByte = cbRewardMagnification;
		GameGlobals.currentRound = currRound;
		GameGlobals.continueRound = continueRound;

		// With no gold drawn, the method returns here. The globals above are already updated, but
		// the wallet and the toast are not.
		if (dwGoldNum > 0) {
			GameEvent s = new GameEvent(TableEvent.enChestDraw, dwGoldNum,
					HuItemIndex, HuItem);
			GameGlobals.syncEventQueue.add(s);

		}else{
			return;
		}

		ApplicationContext.wallet.setGold(dwCurGlodTotal);

		// A busy scene suppresses only the toast. The event and the wallet update have already
		// happened.
		if (Scene.isBusy()) {
			return;
		}

		String tipMsg = "恭喜您抽到";
		if (dwGoldNum > 0) {
			tipMsg += dwGoldNum + "金币";
		}

		if (HuItemIndex > 0) {
			for (int i = 0; i < ApplicationContext.handInfoList.size(); ++i) {
				HandInfo hand = (HandInfo) ApplicationContext.handInfoList.get(i);
				// Appends count and name for every hand entry whose id equals HuItem.
				tipMsg += hand != null && hand.getId() == HuItem ? HuItemIndex
						+ hand.getName() : "";
			}
		}

		showToast(context, tipMsg);

	}

	private static void updateGameStats(ByteBuffer pBuffer) {
		int dwPlayTimeCount = pBuffer.getInt();
		int dwWinCount = pBuffer.getInt();
		int dwLostCount = pBuffer.getInt();
		int dwDrawCount = pBuffer.getInt();
		int dwFleeCount = pBuffer.getInt();
		int dwTitleID = pBuffer.getInt();
		int dwGoldAdd = pBuffer.getInt();
		int dwContinueWin = pBuffer.getInt();
		int addYouQuan = pBuffer.getInt();

		// Gold is overwritten with this value, while vouchers are increased by addYouQuan.
		ApplicationContext.wallet.setGold(dwGoldAdd);
		ApplicationContext.wallet.setVoucher(ApplicationContext.wallet.getVoucher() + addYouQuan);
		ApplicationContext.gameStats.setPlayCount(dwPlayTimeCount);
		ApplicationContext.gameStats.setWinCount(dwWinCount);
		ApplicationContext.gameStats.setLostCount(dwLostCount);
		ApplicationContext.gameStats.setDrawCount(dwDrawCount);
		ApplicationContext.gameStats.setFleeCount(dwFleeCount);
		ApplicationContext.gameStats.setTitleId(dwTitleID);
		ApplicationContext.gameStats.setContinueWin(dwContinueWin);
		ApplicationContext.gameStats.setVoucherAdded(addYouQuan);

	}

	private static void updateGoldInfo(ByteBuffer pBuffer) {
		int dwGoldNum = pBuffer.getInt();
		// The diamond count is what ends up as the voucher balance.
		int dwDiamondNum = pBuffer.getInt();
		int dwCoinNum = pBuffer.getInt();

		ApplicationContext.wallet.setVoucher(dwDiamondNum);
		ApplicationContext.wallet.setCoin(dwCoinNum);
		ApplicationContext.wallet.setGold(dwGoldNum);
	}

	private static int handleGoldReward(Context context, ByteBuffer pBuffer) {

		// The first int is skipped. The layout is four ints, 16 bytes.
		pBuffer.getInt();
		int dwCurGoldTotal = pBuffer.getInt();
		int haveGoldReward = pBuffer.getInt();
		int dwLevel = pBuffer.getInt();

		ApplicationContext.wallet.setGold(dwCurGoldTotal);

		showToast(context, "您当前金币总数" + dwCurGoldTotal);
		if (haveGoldReward > 0) {
			ApplicationContext.sendIntentWithExtra("com.jalveren.obtainGold", 85);
		}

		return dwLevel;
	}

	private static void applyRoundStart(ByteBuffer pBuffer) {
		// Indexed [chair][weave]. Holds every slot read from the buffer, empty ones included.
		Weave[][] WeaveItemArray = new Weave[4][4];
		for (int i = 0; i < GameGlobals.chairList.size(); ++i) {
			ChairInfo sp = (ChairInfo) GameGlobals.chairList.get(i);
			sp.weaves.clear();
			sp.dingqueColor = -1;
			sp.isListen = false;
			sp.isZhuang = false;
			sp.pendingDiscard = 0;
			sp.discardCount = 0;
			sp.leftCardCount = 0;
			sp.licensingCardCount = 0;
			sp.soutoutCardCount = 0;

			sp.gameScore = 0;
			sp.gangScore = 0;
			sp.huazhuScore = 0;
			sp.dajiaoScore = 0;
			sp.fangpaoScore = 0;

			sp.winOrder = 0;
			sp.genCount = 0;
			sp.gangCount = 0;
			sp.flagB = 0;
			sp.lostFanShu = 0;
			sp.provideUser = 0;
			sp.gameTax = 0;

			sp.huRight = 0;
			sp.hu = false;
			sp.zimo = false;
			sp.fangqiang = false;
		}
		// Sixteen weave records of 8 bytes: provider (2), kind, center, public, provide card, and
		// 2 padding bytes.
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 4; ++j) {

				short wProvideUser = pBuffer.getShort();
				byte cbWeaveKind = pBuffer.get();
				byte cbCenterCard = pBuffer.get();
				byte cbPublicCard = pBuffer.get();
				byte cbProvideCard = pBuffer.get();
				pBuffer.get();
				pBuffer.get();

				Weave p = new Weave();
				p.weaveKind = cbWeaveKind;
				p.centerCard = cbCenterCard;
				p.publicCard = cbPublicCard;
				p.provideUser = wProvideUser;
				p.provideCard = cbProvideCard;
				WeaveItemArray[i][j] = p;

				for (int k = 0; k < GameGlobals.chairList.size(); ++k) {
					ChairInfo p1 = (ChairInfo) GameGlobals.chairList.get(k);

					// Blocks the provided card for the chair that gave it up. A weave the owner
					// supplied itself is skipped. So are empty slots (center card 0) and card
					// values outside discardDisabled.
					if (wProvideUser != i
							&& p1.user.chairId == wProvideUser
							&& cbCenterCard != 0
							&& cbProvideCard >= 0
							&& cbProvideCard < p1.discardDisabled.length) {
						p1.discardDisabled[cbProvideCard] = true;
					}
				}
			}
		}

		short wBankerUser = pBuffer.getShort();
		short curr_user = pBuffer.getShort();
		pBuffer.getInt();
		pBuffer.getInt();
		short wOutCardUser = pBuffer.getShort();

		byte trusteeFlag = pBuffer.get();
		pBuffer.get();
		pBuffer.get();

		byte[] cbWeaveCount = new byte[4];
		for (int i = 0; i < 4; ++i) {
			// Clamped to 0..4 so later indexing into WeaveItemArray stays in bounds.
			cbWeaveCount[i] = (byte) Math.max(0, Math.min(pBuffer.get(), 4));
		}

		pBuffer.get();
		byte cbLeftCardCount = pBuffer.get();

		byte[] cbCardIndex = new byte[14];
		for (int i = 0; i < 14; ++i) {
			cbCardIndex[i] = pBuffer.get();
		}

		byte[] dingqueColor = new byte[4];
		for (int i = 0; i < 4; ++i) {
			dingqueColor[i] = pBuffer.get();
		}

		byte cbSendCardData = pBuffer.get();

		byte[] cbDiscardCount = new byte[4];
		for (int i = 0; i < 4; ++i) {
			cbDiscardCount[i] = pBuffer.get();
		}
		byte[][] cbDiscardCard = new byte[4][55];
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 55; ++j) {
				cbDiscardCard[i][j] = pBuffer.get();
			}
		}
		byte cbListenCount = pBuffer.get();
		byte[] wListenUser = new byte[4];
		for (int i = 0; i < 4; ++i) {
			wListenUser[i] = pBuffer.get();
		}
		byte[] wLostUser = new byte[4];
		for (int i = 0; i < 4; ++i) {
			wLostUser[i] = pBuffer.get();
		}
		byte[] cbListenCard = new byte[4];
		for (int i = 0; i < 4; ++i) {
			cbListenCard[i] = pBuffer.get();
		}
		pBuffer.get();
		GameGlobals.roundIndex = pBuffer.getInt();
		GameGlobals.defaultTurnSeconds = pBuffer.get();
		GameGlobals.setTurnTimeout(pBuffer.get());

		for (int i = 0; i < GameGlobals.chairList.size(); ++i) {
			ChairInfo sp = (ChairInfo) GameGlobals.chairList.get(i);

			// chairId indexes the four-entry arrays below, so it must be 0..3.
			if (sp.user.chairId == wBankerUser) {
				sp.isZhuang = true;
			}

			// each weave takes three cards out of the 13-card hand
			int leftCount = 13 - cbWeaveCount[sp.user.chairId] * 3;
			// Example: two weaves leave 13 - 6 = 7 cards. The player to move holds one more, 8.
			if (sp.user.chairId == curr_user) {
				leftCount++;
			}
			sp.leftCardCount = leftCount;

			if (sp.position == SeatPosition.Position_South) {
				for (int j = 0; j < leftCount && j < sp.cardIndex.length; ++j) {
					sp.cardIndex[j] = cbCardIndex[j];
				}
			}

			sp.dingqueColor = dingqueColor[sp.user.chairId];
			if (sp.position == SeatPosition.Position_South) {
				GameGlobals.maxFlowers = sp.dingqueColor;
			}
			sp.discardCount = cbDiscardCount[sp.user.chairId];
			for (int j = 0; j < 55; ++j) {
				sp.discardCards[j] = cbDiscardCard[sp.user.chairId][j];
			}
			for (int j = 0; j < cbWeaveCount[sp.user.chairId]; ++j) {
				sp.weaves.add(WeaveItemArray[sp.user.chairId][j]);
			}
			
			GameGlobals.lastCountdown = cbListenCount;
			for (int j = 0; j < cbListenCount && j < wListenUser.length; ++j) {
				if (wListenUser[j] == sp.user.chairId) {
					sp.hu = true;
					// A listen user equal to the lost user counts as self-drawn. Otherwise the
					// winning card is appended to the hand if there is room.
					if (wListenUser[j] == wLostUser[j]) {
						sp.zimo = true;
					} else {
						sp.zimo = false;
						if (sp.leftCardCount >= 0
								&& sp.leftCardCount < sp.cardIndex.length) {
							sp.leftCardCount++;
							sp.cardIndex[sp.leftCardCount - 1] = cbListenCard[j];
						}
					}
				}
			}

		}

		GameGlobals.roundRules.outCardData = cbSendCardData;
		GameGlobals.roundRules.outCardUser = wOutCardUser;
		if (GameGlobals.roundRules.outCardData != 0) {
			ChairInfo p = GameGlobals.findChairByNo(wOutCardUser);
			// If the last discard is the card just played, it is moved back to pendingDiscard. It
			// then shows as the card in play rather than as a settled discard.
			if (p != null
					&& p.discardCount > 0
					&& p.discardCount <= p.discardCards.length
					&& p.discardCards[p.discardCount - 1] == cbSendCardData) {
				p.discardCount--;
				p.pendingDiscard = cbSendCardData;
			}
		}
		GameGlobals.remainingCards = cbLeftCardCount;

		ChairInfo sp = GameGlobals.findChairByNo(GameGlobals.lastCardValue);
		if (!sp.hu) {
			if (trusteeFlag == 1) {
				GameEvent s = new GameEvent(TableEvent.enTrustee);
				GameGlobals.syncMessageQueue.add(s);
				GameGlobals.isTrusteeship = true;
			} else {
				GameGlobals.isTrusteeship = false;
			}
		}

		GameGlobals.startTimer(curr_user);
		if (curr_user == GameGlobals.lastCardValue) {
			GameGlobals.isDealerTurn = true;
		}
		
		GameGlobals.isConnected = true;
		GameGlobals.isInGame = true;
		GameGlobals.isTableReady = true;
		GameGlobals.isGameStarted = true;
		GameGlobals.isRoundOver = true;
		GameGlobals.isDealing = true;
		GameGlobals.isAutoPlay = true;
		GameGlobals.isPaused = true;
		GameGlobals.autoDiscardDelay = 0;
		GameGlobals.isGangDone = true;
		GameGlobals.isBanker = true;
		GameGlobals.roundRules.status = GameStatus.gaming;

	}

	private static void enqueueEvent(TableInfo2 tableInfo) {
		ApplicationContext.listLock.lock();
		GameGlobals.tempList.add(tableInfo);
		ApplicationContext.listLock.unlock();
	}

	/**
	 * Adds the player once for every chair carrying that user id. A player with no chair is not
	 * added. The lock is released even if the loop throws.
	 */
	private static void enqueueSeatEvent(PlayerInfo playerInfo) {
		ApplicationContext.listLock.lock();
		try {
			for (int i = 0; i < GameGlobals.chairList.size(); ++i) {
				ChairInfo chairInfo = (ChairInfo) GameGlobals.chairList.get(i);
				if (chairInfo.user.userId == playerInfo.getUserId()) {
					GameGlobals.playerList.add(playerInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			ApplicationContext.listLock.unlock();
		}

	}

	private static void resetRound(ByteBuffer pBuffer) {
		short wDiceSize0 = pBuffer.getShort();
		// Only the low byte is kept. Example: 0x0106 becomes 6.
		wDiceSize0 &= 0xFF;
		short wDiceSize1 = pBuffer.getShort();
		wDiceSize1 &= 0xFF;
		short wBankerUser = pBuffer.getShort();
		pBuffer.getShort();
		pBuffer.get();
		pBuffer.get();
		pBuffer.getShort();
		pBuffer.getInt();
		pBuffer.getInt();
		pBuffer.getInt();
		pBuffer.getInt();

		for (int i = 0; i < GameGlobals.chairList.size(); ++i) {
			ChairInfo sp = (ChairInfo) GameGlobals.chairList.get(i);
			// Every chair is reset before departed ones are removed. The decrement makes sure the
			// chair that shifts into slot i is not skipped.
			sp.reset();

			if (sp.user.hasLeft) {
				GameGlobals.chairList.remove(i);
				i--;
			}
		}

		for (int i = 0; i < 4; ++i) {
			GameGlobals.seatTrustee[i] = false;
		}

		// 14 card bytes followed by 3 padding bytes.
		byte[] cbCardData = new byte[14];
		for (int i = 0; i < 14; ++i) {
			cbCardData[i] = pBuffer.get();
		}
		pBuffer.get();
		pBuffer.get();
		pBuffer.get();

		GameGlobals.defaultTurnSeconds = pBuffer.get();
		GameGlobals.setTurnTimeout(pBuffer.get());
		
		// Gold reverts to the stored value at each new round.
		ApplicationContext.wallet.setGold(ApplicationContext.wallet.getStoredGold());
		
		GameGlobals.roundRules.diceFirst = (byte) wDiceSize0;
		GameGlobals.roundRules.diceSecond = (byte) wDiceSize1;
		
		for (int i = 0; i < GameGlobals.chairList.size(); ++i) {
			ChairInfo sp = (ChairInfo) GameGlobals.chairList.get(i);
			int leftCount = 1;
			// The banker is dealt 14 cards and everyone else 13.
			if (sp.user.chairId == wBankerUser) {
				sp.leftCardCount = 14;
				leftCount = 14;
				sp.isZhuang = true;
			} else {
				sp.leftCardCount = 13;
				leftCount = 13;
			}
			if (sp.position == SeatPosition.Position_South) {
				// shuffle the dealt cards into the own hand
				for (int j = 0; j < leftCount; ++j) {
					sp.leftCardCount = j + 1;
					int cc = Math.abs(random.nextInt()) % (leftCount - 1 - j + 1)
							+ j;
					sp.cardIndex[j] = cbCardData[cc];
					cbCardData[cc] = cbCardData[j];
				}

			}
		}

		GameGlobals.startTimer(wBankerUser);
		GameGlobals.maxRoundSeconds = 60;
		// The wall count is fixed at 55 for a fresh round, not read from the message.
		GameGlobals.remainingCards = 55;
		GameGlobals.isTrusteeship = false;
		GameGlobals.isDealerTurn = false;
		GameGlobals.roundRules.status = GameStatus.roll;
		GameGlobals.lastCountdown = 0;
		GameGlobals.seatIndexCursor = 0;
		GameGlobals.isBanker=true;
		
		GameGlobals.isInGame = true;
		GameGlobals.isTableReady = true;
		GameGlobals.isGameStarted = true;
		GameGlobals.isAutoPlay = true;
		GameGlobals.isRoundOver = true;
		GameGlobals.isDealing = true;
		GameGlobals.isConnected = true;
		GameGlobals.isPaused = true;
		GameGlobals.roundIndex = 0;
		GameGlobals.autoDiscardDelay =0;
		
	}

	private static void handleOutCard(ByteBuffer pBuffer) {
		// Reads 4 bytes: chair (2), card (1), trustee flag (1).
		short wOutCardUser = pBuffer.getShort();
		byte cbOutCardData = pBuffer.get();
		
		byte trusteeFlag = pBuffer.get();
		
		GameGlobals.cancelRoundTimer();
		
		GameGlobals.roundIndex++;
		
		GameGlobals.roundRules.discardCard(false);

		for (int i = 0; i < GameGlobals.chairList.size(); ++i) {
			ChairInfo sp = (ChairInfo) GameGlobals.chairList.get(i);
			if (sp.user.chairId == wOutCardUser) {
				// A card still pending from the previous turn is committed to the discards before
				// being replaced.
				if (sp.pendingDiscard != 0) {
					Log.e("chair", "OutCard, m_cbOutCardData!=0!"
							+ (int) sp.pendingDiscard);
					sp.discardCard(cbOutCardData, false);
				}

				sp.pendingDiscard = cbOutCardData;

				// If the card cannot be removed, the method returns early. No event is queued, and
				// roundRules keeps its previous out card.
				if (!sp.removeCards(new byte[] { cbOutCardData })) {
					Log.e("MessageParser", "打牌中发现严重错误");
					return;
				}

				GameEvent s = new GameEvent(TableEvent.enOutCard, sp.position,
						cbOutCardData, trusteeFlag);
				GameGlobals.syncMessageQueue.add(s);
				
				if (wOutCardUser == GameGlobals.lastCardValue)
					GameGlobals.isDealerTurn = false;
			}
		}

		GameGlobals.roundRules.outCardData = cbOutCardData;
		GameGlobals.roundRules.outCardUser = wOutCardUser;
		// A new discard clears the count of responses collected for the previous one.
		GameGlobals.roundRules.actionCount = 0;
		GameGlobals.roundRules.status = GameStatus.gaming;
	}

}

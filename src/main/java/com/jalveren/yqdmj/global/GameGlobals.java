/*
 * Holds the client's shared table and round state as static fields that any code can read and
 * write, plus a few helpers that keep the chair list and two timers in step. Chair entries are
 * found by the user's seat number: applyChairUpdate either upserts through updateChair or removes
 * the entry, and updateChair queues a request from PacketCodec on ApplicationContext.sendQueue
 * each time it adds a new entry. Both timers move only when polled: startRoundTimer followed by
 * repeated updateRoundProgress calls gives a fraction over ten seconds, and startTimer followed by
 * repeated tickCountdown calls counts turn seconds down. Only the fields built with
 * Collections.synchronized wrappers guard against concurrent access.
 */
package com.jalveren.yqdmj.global;

import android.graphics.Bitmap;
import android.os.Handler;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.game.ChairInfo;
import com.jalveren.mahjong.game.SeatPosition;
import com.jalveren.mahjong.game.TableInfo;
import com.jalveren.yqdmj.model.MessageInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameGlobals {
	public static boolean isConnected = false;
	public static boolean isInGame = false;
	public static boolean isTableReady = false;
	public static boolean isGameStarted = false;
	public static boolean isAutoPlay = false;
	public static boolean isRoundOver = false;
	public static boolean isDealing = false;
	public static boolean isPaused = false;
	public static Map playerMap = new HashMap();
	public static java.util.List playerList = new ArrayList();
	public static java.util.List tempList = new ArrayList();
	public static MessageInfo currentTable = null;
	public static java.util.List messageQueue = new ArrayList();
	public static String serverAddress = null;
	public static String userToken = null;
	public static String roomCode = null;
	public static Handler uiHandler = null;
	public static Handler netHandler = null;
	public static Bitmap snapshotBitmap = null;
	public static Boolean pendingFlag = null;
	public static Boolean lastFlag = null;
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	public static boolean vibrateEnabled = true;
	public static int tickCount = 0;
	public static int frameCount = 0;
	public static int retryCount = 0;
	public static int errorCount = 0;
	public static short lastCardId = -1;
	public static short lastCardValue = -1;
	public static Handler timerHandler = null;
	public static List discardList = new ArrayList();
	public static java.util.List meldList = new ArrayList();
	public static java.util.List handList = new ArrayList();
	public static java.util.List flowerList = new ArrayList();
	public static java.util.List chairList = new ArrayList();
	public static List chairListBackup = new ArrayList();
	/**
	 * Chooses which list getActiveChairList hands out: true gives chairList and false gives
	 * chairListBackup; only setChairListPrimary changes it.
	 */
	private static boolean usePrimaryList = true;
	public static TableInfo roundRules = new TableInfo();
	public static boolean isDealerTurn = false;
	/**
	 * Seconds left on the turn countdown; tickCountdown lowers it only while it is above zero, so
	 * both a natural 0 and the -1 from stopCountdown freeze it.
	 */
	public static int countdownSeconds = 15;
	/**
	 * A System.nanoTime reading of the last countdown step, meaningful only as a difference
	 * between readings, never as a wall-clock time.
	 */
	public static long lastTickNanos = 0L;
	public static int maxRoundSeconds = 60;
	/**
	 * Zero means the ten-second round timer is idle; startRoundTimer stores 1.0 here as a running
	 * marker until updateRoundProgress replaces it with the elapsed fraction.
	 */
	public static float roundProgress = 0.0F;
	public static long roundStartMillis = 0L;
	/**
	 * Id reported by getTimerId; it starts at 4, startTimer overwrites it and cancelRoundTimer
	 * sets it to -1.
	 */
	private static int timerId = 4;
	public static boolean isRoundPaused = false;
	public static boolean isSyncing = false;
	public static int remainingCards = 55;
	public static int lastCountdown = 0;
	/**
	 * These per-seat arrays have four slots, so seat indexes run from 0 to 3 and a larger index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] seatScores = new int[4];
	public static int seatIndexCursor = 0;
	public static int[] seatHands = new int[4];
	public static boolean[] seatReady = new boolean[4];
	public static boolean[] seatWin = new boolean[4];
	public static int seatCount = 0;
	public static int[] seatFlowerCounts = new int[4];
	public static boolean[] seatTrustee = new boolean[4];
	public static String[] seatNames = new String[4];
	public static int[] seatLevels = new int[4];
	public static int dealerSeat = 0;
	public static int currentSeat = 0;
	public static int maxFlowers = 3;
	public static boolean isTableFull = false;
	public static boolean isRecordingReplay = false;
	public static int minBetLevel = 9;
	public static int turnTimeout = 15;
	public static boolean isSoundOn = true;
	public static boolean isRefreshNeeded = true;
	/**
	 * Each single call on the wrapped list is synchronized, but iterating it while other threads
	 * use it still needs a synchronized block on the list itself.
	 */
	public static List syncMessageQueue = Collections
			.synchronizedList(new ArrayList());
	public static List syncEventQueue = Collections
			.synchronizedList(new ArrayList());
	public static boolean isTrusteeship = false;
	public static SeatPosition currentGameState;
	public static int lastSeatIndex = 0;
	public static int lastRoundResult = 0;
	public static int pendingAction;
	public static boolean isGameOver = false;
	public static boolean isRoundEnding = false;
	public static boolean isDisconnected = false;
	public static boolean isReconnecting = false;
	public static int reconnectCount = 0;
	public static int heartbeatCount = 0;
	public static byte lastTurnByte = 0;
	public static int pendingDiscard = 0;
	public static int pendingMeld = 0;
	public static int pendingFlower = 0;
	public static boolean isSeatChanged = false;
	public static boolean isTileDrawn = false;
	public static boolean isDiscardDone = false;
	public static boolean isMeldDone = false;
	public static boolean isWinCheck = false;
	public static boolean isHuDone = false;
	public static boolean isGangDone = false;
	public static boolean isPengDone = false;
	public static boolean isAutoDiscard = true;
	public static int autoDiscardDelay = 0;
	public static boolean isHostSeat = false;
	public static int hostSeatIndex = 0;
	public static boolean isBanker = false;
	public static boolean isFinalRound = false;
	public static int roundIndex = 0;
	public static int tableNo = 0;
	public static int tableRule = 0;
	public static int continueRound = 0;
	public static int currentRound = 0;
	/**
	 * As with the synchronized queues, single map calls are locked, while iterating its keys or
	 * entries needs a manual lock on the map.
	 */
	public static Map syncPlayerMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Seconds each countdown starts from; startTimer rewrites this field to 8 whenever it lies
	 * outside 5 to 30.
	 */
	public static int defaultTurnSeconds = 8;
	public static boolean awaitingSeatFlags = false;
	public static short baseStake = 0;
	public static int beginTeam = 4;
	public static int currentTurn = 0;
	public static int totalTurn = 0;
	public static byte tableFlag = 0;
	public static int seatIndex = 0;
	public static boolean seatLocked = false;
	public static int inviteState = 0;
	public static int idleTicks = 0;
	public static List pendingCards = new ArrayList();
	public static int myChairNo = 0;
	public static boolean isMyTurn = false;
	public static boolean isTeamStart = false;
	public static boolean isTestMode = false;
	public static boolean needBrickCount = false;
	public static int southBrickCount = 0;
	public static boolean turnReady = false;
	public static boolean waitingDeal = false;
	public static int tableSerial = 0;
	/**
	 * Winning chairs of the round in the order the server reports them: the chair that won
	 * (huChairsOut) and the chair that paid (huChairsIn).
	 */
	public static int[] huChairsOut = new int[4];
	public static int huChairsOutCount = 0;
	public static int[] huChairsIn = new int[4];
	public static int huChairsInCount = 0;
	public static boolean[] seatMessageShown = new boolean[4];
	public static int[] seatState = new int[4];
	public static String[] seatMessages = new String[4];
	public static boolean firstButtonDown = false;
	public static boolean secondButtonDown = false;
	public static boolean firstVoicePanelOpen = true;
	public static int gameMode = 0;
	public static boolean visibleGift = false;

	/**
	 * Replaces the backup's contents with the current chair entries; the two lists then share the
	 * same ChairInfo objects, so later field changes show in both, while later adds and removes on
	 * chairList do not reach the backup until the next call.
	 */
	public static void syncChairList() {
		chairListBackup.clear();
		chairListBackup.addAll(chairList);
	}

	/**
	 * Returns the live list, not a copy, so callers that change it change the global state; the
	 * casts hold because both fields start out as ArrayList.
	 */
	public static List getActiveChairList() {
		return usePrimaryList ? (ArrayList) chairList
				: (ArrayList) chairListBackup;
	}

	public static void setChairListPrimary(boolean primary) {
		usePrimaryList = primary;
	}

	public static void resetRoundTimer() {
		roundProgress = 0.0F;
		roundStartMillis = 0L;
	}

	/**
	 * Any nonzero value would do here, since updateRoundProgress checks only for zero before
	 * measuring elapsed time.
	 */
	public static void startRoundTimer() {
		roundProgress = 1.0F;
		roundStartMillis = System.currentTimeMillis();
	}

	public static float getRoundProgress() {
		return roundProgress;
	}

	// 计时开始后的 10 秒内按经过时间更新进度，超出范围则重置
	public static void updateRoundProgress() {
		if (roundProgress == 0.0F) {
			resetRoundTimer();
		} else {
			long now = System.currentTimeMillis();
			if (now < roundStartMillis || now >= roundStartMillis + 10000L) {
				resetRoundTimer();
			} else {
				roundProgress = (now - roundStartMillis) / 10000.0F;
				isRefreshNeeded = true;
			}
		}
	}

	/**
	 * The byte is signed, so negative input also falls back: 25 stays 25, while 9, 41 and -5 all
	 * become 15.
	 */
	public static void setTurnTimeout(byte seconds) {
		turnTimeout = seconds < 10 || seconds > 40 ? 15 : (int) seconds;
	}

	/**
	 * Matches position by reference and user status 0, and stops at the first hit; an empty list
	 * gives false.
	 */
	public static boolean hasChairInState(SeatPosition position) {
		boolean found = false;

		for (int index = 0; index < chairList.size(); ++index) {
			ChairInfo chair = (ChairInfo) chairList.get(index);
			if (chair.position == position && chair.user.status == 0) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Linear search over chairList that returns the first chair whose user seat number matches, or
	 * null when none does.
	 */
	public static ChairInfo findChairByNo(int chairNo) {
		int index = 0;

		ChairInfo chair;
		while (true) {
			if (index < chairList.size()) {
				chair = (ChairInfo) chairList.get(index);
				if (chair.user.seatNo != chairNo) {
					++index;
					continue;
				}
				break;
			}

			chair = null;
			break;
		}

		return chair;
	}

	/**
	 * Removes only the first matching chair and does nothing when no chair has that seat number.
	 */
	private static void removeChairByNo(int chairNo) {
		int index = 0;

		while (true) {
			if (index < chairList.size()) {
				ChairInfo chair = (ChairInfo) chairList.get(index);
				if (chair.user.seatNo == chairNo) {
					chairList.remove(index);
					break;
				}

				++index;
			} else {
				break;
			}
		}
	}

	/**
	 * Asks the scene to draw the table again on its next frame.
	 */
	public static void refreshTable() {
		isRefreshNeeded = true;
	}

	public static void clearChairList() {
		chairList.clear();
	}

	/**
	 * Reusing an entry needs both the seat number and the user id to match; for example, if seat 2
	 * holds user 7 and user 9 arrives, the old entry is dropped, a new one is appended at the end
	 * of the list and a request for user 9 is queued, whereas a repeat for user 7 only updates
	 * fields and sends nothing.
	 */
	public static void updateChair(int userId, int value, int chairNo, byte flag, String name, String text) {
		ChairInfo existing = findChairByNo(chairNo);
		if (existing != null) {
			if (existing.user.userId == userId) {
				existing.setUserInfo(userId, value, chairNo, flag, name, text);
				return;
			}

			removeChairByNo(chairNo);
		}

		ChairInfo chair = new ChairInfo();
		chair.setUserInfo(userId, value, chairNo, flag, name, text);
		chairList.add(chair);
		ByteBuffer request = PacketCodec.buildIntRequestD(userId);
		ApplicationContext.sendQueue.add(request);
	}

	/**
	 * Updates the first chair whose user id matches; an unknown id changes nothing.
	 */
	public static void updateChairStatus(int userId, int score, int winCount, int loseCount, int drawCount) {
		for (int index = 0; index < chairList.size(); ++index) {
			ChairInfo chair = (ChairInfo) chairList.get(index);
			if (chair.user.userId == userId) {
				(chair.user).score = score;
				(chair.user).winCount = winCount;
				(chair.user).loseCount = loseCount;
				(chair.user).drawCount = drawCount;
				break;
			}
		}

	}

	/**
	 * Only action 1 adds or updates; every other value, such as 0 or 2, removes the chair at that
	 * seat number.
	 */
	public static void applyChairUpdate(byte action, int userId, int value, int chairNo, byte flag, String name, String text) {
		if (action == 1) {
			updateChair(userId, value, chairNo, flag, name, text);
		} else {
			removeChairByNo(chairNo);
		}
	}

	/**
	 * Writes the table fields, the round rules and each chair's own dump to standard output, in
	 * chairList order.
	 */
	public static void dumpGlobalState() {
		System.out.println("Dump global_var START:-----------------------------------------");
		System.out.println("iTableNo:" + tableNo);
		System.out.println("iTableRule:" + tableRule);
		System.out.println("CurrentRound:" + currentRound);
		System.out.println("ContinueRound:" + continueRound);
		System.out.println("Trusteeship:" + isTrusteeship);
		System.out.println("Remain cards:" + remainingCards);
		roundRules.dump();
		System.out.println("global_var.chair_list.size():" + chairList.size());

		for (int index = 0; index < chairList.size(); ++index) {
			ChairInfo chair = (ChairInfo) chairList.get(index);
			chair.dump();
		}

		System.out.println("Dump global_var END:-----------------------------------------");
	}

	/**
	 * Changes only the id; countdownSeconds keeps its value, so tickCountdown goes on counting
	 * until stopCountdown is called.
	 */
	public static void cancelRoundTimer() {
		timerId = -1;
	}

	// 每经过一秒倒计时减一
	public static void tickCountdown() {
		if (countdownSeconds > 0) {
			long now = System.nanoTime();
			if (now - lastTickNanos > 1000000000L) {
				--countdownSeconds;
				lastTickNanos = now;
			}
		}

	}

	/**
	 * The range check writes back to defaultTurnSeconds, so a value of 40 becomes 8 for this call
	 * and for every later one.
	 */
	public static void startTimer(int id) {
		timerId = id;
		if (defaultTurnSeconds < 5 || defaultTurnSeconds > 30) {
			defaultTurnSeconds = 8;
		}

		countdownSeconds = defaultTurnSeconds;
		lastTickNanos = System.nanoTime();
	}

	public static int getTimerId() {
		return timerId;
	}

	/**
	 * -1 rather than 0 keeps the guard in tickCountdown from ever stepping it again.
	 */
	public static void stopCountdown() {
		countdownSeconds = -1;
	}

}

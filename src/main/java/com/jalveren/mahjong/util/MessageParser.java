/*
 * Decodes little-endian binary server packets and applies each one to process-wide state:
 * ApplicationContext and GameGlobals fields, the local database behind LocalDataManager, shared
 * preferences, toasts, notifications and broadcast intents. dispatch reads a 6-byte header (body
 * length, main command, sub command) and routes on the two commands, either to inline code or to a
 * private parse method that continues reading the same buffer. Every read advances the buffer, so
 * each parser's reads must match the wire layout field for field; a skipped or extra read shifts
 * every later value. Several list parsers take their record count from the bodyLength field that
 * dispatch stores first, so they are only meaningful inside the dispatch call that set it. Table
 * and in-round handlers run under ApplicationContext.tableLock and pass work to the UI through
 * GameGlobals queues and broadcast codes.
 */
package com.jalveren.mahjong.util;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import com.jalveren.mahjong.ActivityStack;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;
import com.jalveren.backstage.MyWatchDog;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.game.GameEvent;
import com.jalveren.mahjong.game.GameStatus;
import com.jalveren.mahjong.game.GiftPanel;
import com.jalveren.mahjong.game.Scene;
import com.jalveren.mahjong.game.TableEvent;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.yqdmj.model.RoomSettings;
import com.jalveren.yqdmj.model.TileInfo;
import com.jalveren.yqdmj.model.UserProfile;
import com.jalveren.yqdmj.ui.GameLobby;
import com.jalveren.yqdmj.widget.InGamingProgress;
import com.jalveren.yqdmj.widget.KickedOffline;
import com.jalveren.yqdmj.widget.WarnNotice;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import com.jalveren.mahjong.game.TableSeatInfo;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.FriendInfo;
import com.jalveren.yqdmj.model.Position;
import com.jalveren.yqdmj.model.TableInfo;
import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.yqdmj.ui.LetterMessage;
import com.jalveren.yqdmj.model.ActionRecord;
import com.jalveren.yqdmj.model.SeatInfo;
import com.jalveren.yqdmj.model.SeatView;
import com.jalveren.mahjong.game.ChairInfo;
import com.jalveren.mahjong.game.SeatPosition;
import com.jalveren.mahjong.game.Weave;
import com.jalveren.mahjong.game.WinScene;
import com.jalveren.yqdmj.model.ClubInfo;
import com.jalveren.yqdmj.model.HandInfo;
import com.jalveren.yqdmj.model.RoundResult;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Used through one lazily created instance, so the bodyLength value written by dispatch is the one
 * its instance parse methods read.
 */
public final class MessageParser {

	private Notification notification = null;
	/**
	 * Filled by the first getInstance call and returned by every later one.
	 */
	private static MessageParser instance = null;
	/**
	 * Shared generator that resetRound uses to shuffle the cards dealt to the south chair.
	 */
	private static Random random = new Random();
	private NotificationManager notificationManager = null;
	private PendingIntent pendingIntent = null;
	private Intent intent = null;
	private RemoteViews remoteViews = null;

	/**
	 * Creates the parser on first use and returns the same object afterwards, so instance state
	 * such as bodyLength carries from one dispatch call to the next.
	 */
	public static MessageParser getInstance() {
		if (instance == null) {
			instance = new MessageParser();
		}
		return instance;
	}

	/**
	 * Handles one complete packet. After the 6 header bytes each case reads its own body layout
	 * from the same buffer position; an unknown main or sub command reads nothing further and only
	 * reaches the lobby broadcast at the end.
	 */
	public final void dispatch(byte[] pPacket, Context pContext) {
		ByteBuffer buffer = ByteBuffer.wrap(pPacket);
		// Multi-byte fields arrive low byte first, so the order has to be set before the first
		// getShort; without it every short and int would be byte-swapped.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Reading starts from the first byte of the packet, where the length field sits.
		buffer.rewind();
		// Kept on the instance rather than as a local because parseSeatList, parseMonthCardStatus,
		// the rank, relation, user-info and record parsers derive record counts from it; it must
		// be set here before any of them runs.
		bodyLength = buffer.getShort();
		short mainCmd = buffer.getShort();
		short subCmd = buffer.getShort();
		Log.d("MessageParser", "MainCmd:" + mainCmd + " SubCmd:" + subCmd);
		Message message = new Message();
		switch (mainCmd) {
		case 1:
			switch (subCmd) {
			// Sub commands 102 and 103 share one login-result handler.
			case 102:
			case 103:
				boolean isLoginSuccess = false;
				// The first body byte selects the outcome: 0 succeeds, 1 to 3 and 5 to 7 clear the
				// account and restart, 4 reports the account signed in on another device, and any
				// other value only resets the connection state.
				int loginResult = buffer.get();
				Log.e("MessageParser", "登录类型-1-102->" + loginResult);
				switch (loginResult) {
				// Success body after three padding bytes: user id, 32-byte session key, 128-byte
				// message, registration type, 128 skipped bytes, one skipped int, member level,
				// 128 skipped bytes and a 32-byte remark. Each read starts where the previous one
				// ended, so this order has to stay as it is.
				case 0: {
					buffer.get();
					buffer.get();
					buffer.get();
					final int userId = buffer.getInt();
					byte[] bytes32 = new byte[32];
					buffer.get(bytes32, 0, bytes32.length);
					byte[] bytes128 = new byte[128];
					buffer.get(bytes128, 0, bytes128.length);
					final int RegType = buffer.getInt();
					byte[] bytes32_2 = new byte[128];
					buffer.get(bytes32_2, 0, bytes32_2.length);
					buffer.getInt();
					final int memberlevel = buffer.getInt();
					byte[] bytes32_3 = new byte[128];
					buffer.get(bytes32_3, 0, bytes32_3.length);
					byte[] bytes32_4 = new byte[32];
					buffer.get(bytes32_4, 0, bytes32_4.length);
					ApplicationContext.loginRemark = ByteStringUtil.decode(bytes32_4);
					// Only member level 10 sets the VIP flag; any other level clears it, so a
					// value left from an earlier login does not carry over.
					if (memberlevel == 10) {
						ApplicationContext.isVipMember = true;
					} else {
						ApplicationContext.isVipMember = false;
					}
					ApplicationContext.userId = userId;
					ApplicationContext.loginMessage = ByteStringUtil.decode(bytes128);
					ApplicationContext.regType = RegType;
					ApplicationContext.sessionKey = ByteStringUtil.decode(bytes32);
					// The session key just decoded is sent back as a request; it goes onto
					// sendQueue with the other outgoing packets instead of being written from
					// here.
					ByteBuffer packetHead = PacketCodec.buildSessionRequest(ApplicationContext.sessionKey);
					ApplicationContext.sendQueue.add(packetHead);
					// A pending account reset deletes the account file on external storage, only
					// when storage is mounted, and empties the in-memory social caches. The flag
					// is cleared even when storage was not mounted, so the delete is not attempted
					// again on the next login.
					if (ApplicationContext.resetAccountFile) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							FileUtil.deleteDirectory(Environment.getExternalStorageDirectory().getAbsolutePath()
									+ "/com.jalveren/account/account.bat");
						}
						ApplicationContext.resetAccountFile = false;
						clearCaches();
					}
					// Cleared before getUtilInstance runs with the user id just received; the
					// database calls further down come after it.
					ApplicationContext.utilInstance = null;
					ApplicationContext.getUtilInstance(userId);
					// With a save pending, the account name and then either a bound account or,
					// when useIdAsAccount is set, the numeric user id are each saved with the
					// password and passed to verifyAccount, which empties the caches when the
					// stored account differs.
					if (ApplicationContext.saveAccountPending) {
						if (!TextUtils.isEmpty(ApplicationContext.accountName)) {
							FileUtil.saveAccount(ApplicationContext.accountName, ApplicationContext.password);
							verifyAccount(ApplicationContext.accountName);
						}
						if (!TextUtils.isEmpty(ApplicationContext.bindAccount)) {
							FileUtil.saveAccount(ApplicationContext.bindAccount, ApplicationContext.password);
							verifyAccount(ApplicationContext.bindAccount);
						} else if (ApplicationContext.useIdAsAccount) {
							FileUtil.saveAccount(new StringBuilder(String.valueOf(ApplicationContext.userId)).toString(), ApplicationContext.password);
							verifyAccount(new StringBuilder(String.valueOf(ApplicationContext.userId)).toString());
						}
						// Cleared here so the id-as-account choice applies to this login only.
						ApplicationContext.useIdAsAccount = false;
					}
					FileUtil.saveUserName();
					final int userId2 = ApplicationContext.userId;
					final String userPassword = ApplicationContext.password;
					// The id and password are also written to the account preferences; commit
					// writes them synchronously before the login flags below change.
					SharedPreferences accountSP = pContext.getSharedPreferences("account", ApplicationContext.preferenceMode);
					SharedPreferences.Editor versionEditor = accountSP.edit();
					versionEditor.putInt("id", userId2);
					versionEditor.putString("password", userPassword);
					versionEditor.commit();
					SharedPreferences firstLoginSP = pContext.getSharedPreferences("isFirstLogin", ApplicationContext.preferenceMode);
					SharedPreferences.Editor firstLoginEditor = firstLoginSP.edit();
					firstLoginEditor.putInt("isFirstLogin", 10);
					firstLoginEditor.commit();
					// Marks the session as logged in; isLoginSuccess set below keeps the home page
					// broadcast after the switch from being sent.
					ApplicationContext.loggedIn = true;
					ApplicationContext.saveAccountPending = false;
					BindService.state = ConnectionState.GsConnected;
					isLoginSuccess = true;
				}
					break;
				// Codes 1, 2, 3, 5, 6 and 7 are handled the same way: onLoginError clears the
				// saved account and restarts the activities, then the connection state returns to
				// init and a toast is shown.
				case 1: {
					onLoginError(pContext);
					BindService.state = ConnectionState.init;
					ToastHelper.showToast(pContext, "账号或密码有误", 1000);
				}
					break;
				case 2: {
					onLoginError(pContext);
					BindService.state = ConnectionState.init;
					ToastHelper.showToast(pContext, "账号或密码有误", 1000);
				}
					break;
				case 3: {
					onLoginError(pContext);
					BindService.state = ConnectionState.init;
					ToastHelper.showToast(pContext, "账号或密码有误", 1000);
				}
					break;
				// Account taken over elsewhere. In the foreground the KickedOffline screen opens
				// only while GameLobby is in the activity stack; in the background every activity
				// is finished and the app restarted. Both paths clear the stored account and save
				// the kicked-offline mark before the bound service stops itself.
				case 4: {
					if (!ApplicationContext.isBackground) {
						PreferenceStore.clearAccount(pContext);
						PreferenceStore.saveKickedOfflineMark(pContext, "true");
						ActivityStack.getInstance();
						if (ActivityStack.containsActivity(GameLobby.class)) {
							Intent iKickedOff = new Intent(pContext, KickedOffline.class);
							iKickedOff.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							pContext.startActivity(iKickedOff);
						}
					} else {
						PreferenceStore.clearAccount(pContext);
						PreferenceStore.saveKickedOfflineMark(pContext, "true");
						ActivityStack.getInstance();
						ActivityStack.finishAllAndRestart(pContext);
					}
					// A watchdog ping is scheduled before the connection state is reset and the
					// service stopped.
					MyWatchDog.scheduleWatchdogPing(pContext, 1);
					BindService.state = ConnectionState.init;
					ApplicationContext.bindService.stopSelf();
					ToastHelper.showToast(pContext, "您的帐号在其它设备已登录", 1000);
				}
					break;
				case 5: {
					onLoginError(pContext);
					BindService.state = ConnectionState.init;
					ToastHelper.showToast(pContext, "账号或密码有误", 1000);
				}
					break;
				case 6: {
					onLoginError(pContext);
					BindService.state = ConnectionState.init;
					ToastHelper.showToast(pContext, "账号或密码有误", 1000);
				}
					break;
				case 7: {
					onLoginError(pContext);
					BindService.state = ConnectionState.init;
					ToastHelper.showToast(pContext, "账号或密码有误", 1000);
				}
					break;
				// An unknown result code only resets the connection state; no toast and no
				// restart.
				default:
					BindService.state = ConnectionState.init;
				}
				// For every outcome except success the home page receives broadcast 33, unless
				// GameLobby is already in the stack.
				if (!isLoginSuccess) {
					ActivityStack.getInstance();
					if (!ActivityStack.containsActivity(GameLobby.class)) {
						ApplicationContext.sendIntentWithExtra("com.jalveren.homePageActivity", 33);
					}
				}
				break;
			case 105: {
				// parseRankList returns the rank type of the last record it read, and that type
				// picks the broadcast code; 0 (no records) or a type above 4 sends nothing.
				int seatState = parseRankList(buffer, pContext);
				if (seatState == 1) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.findAndGoodFriend", 41);
				} else if (seatState == 2) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.findAndGoodFriend", 48);
				} else if (seatState == 3) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.findAndGoodFriend", 49);
				} else if (seatState == 4) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.findAndGoodFriend", 72);
				}
			}
				break;
			case 106: {
				// A 32-byte title and a 280-byte body are stored on ApplicationContext before
				// WarnNotice is started in a new task.
				byte[] bytesT_32 = new byte[32];
				buffer.get(bytesT_32, 0, bytesT_32.length);
				byte[] bytesT_2 = new byte[280];
				buffer.get(bytesT_2, 0, bytesT_2.length);
				ApplicationContext.gradeTitle = ByteStringUtil.decode(bytesT_32);
				ApplicationContext.gradeContent = ByteStringUtil.decode(bytesT_2);
				Intent newgradeIntent = new Intent(pContext, WarnNotice.class);
				newgradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pContext.startActivity(newgradeIntent);
				break;
			}
			case 107: {
				// The long returned here is the stamp that parseChatMessage compares against
				// letterList to drop a repeated message; broadcast 38 is sent either way.
				long firstDate = PacketCodec.queueLongAck(buffer);
				int isSucceed = parseChatMessage(buffer, pContext, firstDate);
				ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 38);
			}
				break;
			case 110: {
				// Search results are appended to applyList, then broadcast 71 is sent to the
				// chooser screen.
				parseFriendCandidates(buffer, pContext);
				ApplicationContext.sendIntentWithExtra("com.jalveren.customerChoose", 71);
				break;
			}
			}
			break;
		case 2:
			switch (subCmd) {
			case 102: {
				// Own profile body: user id, 32-byte name, gender byte, 32-byte face id, a rank
				// byte, two padding bytes, gold, experience, score, 16-byte title and rank order.
				int userID = buffer.getInt();
				byte[] bytes32 = new byte[32];
				buffer.get(bytes32, 0, bytes32.length);
				byte bytePard = buffer.get();
				byte[] byte32T = new byte[32];
				buffer.get(byte32T, 0, byte32T.length);
				byte GlobalRank = buffer.get();
				buffer.get();
				buffer.get();
				int gold = buffer.getInt();
				int experience = buffer.getInt();
				int score = buffer.getInt();
				byte[] bytes16 = new byte[16];
				buffer.get(bytes16, 0, bytes16.length);
				int rankOrder = buffer.getInt();
				ApplicationContext.userId = userID;
				String dHeadIconURL = ByteStringUtil.decode(byte32T);
				ApplicationContext.userInfo.setUserId(userID);
				ApplicationContext.userInfo.setName(ByteStringUtil.decode(bytes32));
				ApplicationContext.userInfo.setGender(bytePard);
				ApplicationContext.userInfo.setFaceId(dHeadIconURL);
				ApplicationContext.userInfo.setGold(gold);
				ApplicationContext.userInfo.setExperience(experience);
				ApplicationContext.userInfo.setScore(score);
				// Built from counters already held as "wins,total"; for example 12 wins out of 30
				// games gives "12,30".
				String dWinAndTotle = ApplicationContext.winCount + "," + ApplicationContext.totalCount;
				ApplicationContext.userInfo.setWinRecord(dWinAndTotle);
				ApplicationContext.userInfo.setTitle(ByteStringUtil.decode(bytes16));
				ApplicationContext.userInfo.setUserLevel(ApplicationContext.userLevel);
				ApplicationContext.userInfo.setRankOrder(rankOrder);

				// The literal face id "default" selects the bundled head bitmap; any other face id
				// is passed to ImageLoader.downloadBitmap before the profile is saved.
				if (dHeadIconURL.equals("default")) {
					ApplicationContext.userInfo.setFaceBitmap(ApplicationContext.getDefaultHeadBitmap());
				} else {
					ImageLoader imgLoader = new ImageLoader(pContext);
					ApplicationContext.userInfo.setFaceBitmap(imgLoader.downloadBitmap(dHeadIconURL));
				}
				// The profile is cached in the base_info preferences; charm and scoreRank are not
				// in this packet, so whatever userInfo already held for them is written.
				SharedPreferences profileSP = pContext.getSharedPreferences("base_info", ApplicationContext.preferenceMode);
				SharedPreferences.Editor profileEditor = profileSP.edit();
				profileEditor.putString("name", ApplicationContext.userInfo.getName());
				profileEditor.putString("faceId", ApplicationContext.userInfo.getFaceId());
				profileEditor.putInt("gender", ApplicationContext.userInfo.getGender());
				profileEditor.putInt("gold", ApplicationContext.userInfo.getGold());
				profileEditor.putInt("experience", ApplicationContext.userInfo.getExperience());
				profileEditor.putInt("charm", ApplicationContext.userInfo.getCharm());
				profileEditor.putInt("score", ApplicationContext.userInfo.getScore());
				profileEditor.putInt("scoreRank", ApplicationContext.userInfo.getScoreRank());
				profileEditor.commit();

				// GsWorking is set once the profile has arrived. Without GameLobby in the stack
				// the local data is loaded and the home page receives broadcast 1; with it, a
				// lobby request is queued instead.
				BindService.state = ConnectionState.GsWorking;
				ActivityStack.getInstance();
				if (!ActivityStack.containsActivity(GameLobby.class)) {
					Log.d("MessageParser", "start--->" + System.currentTimeMillis());
					FileUtil.writeLoginLog("MessageParser--->" + System.currentTimeMillis());
					BindService.loadLocalData();
					FileUtil.writeLoginLog("MessageParser--->" + System.currentTimeMillis());
					Log.d("MessageParser", "stopp--->" + System.currentTimeMillis());
				} else {
					ByteBuffer buf = PacketCodec.buildLobbyRequest();
					ApplicationContext.sendQueue.add(buf);
				}
				ActivityStack.getInstance();
				if (!ActivityStack.containsActivity(GameLobby.class)) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.homePageActivity", 1);
				}
			}
				break;
			}
			break;
		case 3:
			switch (subCmd) {
			case 101: {
				// Table entry body: user id, table id, seat index, rule short, a short, 4 sit
				// flags, wall count short, then four 72-byte player blocks of id, status, 32-byte
				// name, 32-byte icon and three padding bytes.
				int UserID = buffer.getInt();
				int TableID = buffer.getInt();
				GameGlobals.tableNo = TableID;
				GameGlobals.seatIndex = buffer.getShort();
				GameGlobals.tableRule = buffer.getShort();
				short tiledLeft = buffer.getShort();
				byte[] bytes4 = new byte[4];
				buffer.get(bytes4, 0, bytes4.length);
				// baseStake comes from the third short of the body and is assigned again after the
				// player blocks with the same value.
				GameGlobals.baseStake = tiledLeft;
				short cardsinwall = buffer.getShort();
				int p1_userID = buffer.getInt();
				byte P1_status = buffer.get();
				byte[] byteP1_32 = new byte[32];
				buffer.get(byteP1_32, 0, byteP1_32.length);
				String p1_dName = ByteStringUtil.decode(byteP1_32);
				byte[] byteP1_icon = new byte[32];
				buffer.get(byteP1_icon, 0, byteP1_icon.length);
				String p1_icon = ByteStringUtil.decode(byteP1_icon);
				buffer.get();
				buffer.get();
				buffer.get();
				int p2_userID = buffer.getInt();
				byte P2_status = buffer.get();
				byte[] byteP2_32 = new byte[32];
				buffer.get(byteP2_32, 0, byteP2_32.length);
				String p2_dName = ByteStringUtil.decode(byteP2_32);
				byte[] byteP2_icon = new byte[32];
				buffer.get(byteP2_icon, 0, byteP2_icon.length);
				String p2_icon = ByteStringUtil.decode(byteP2_icon);
				buffer.get();
				buffer.get();
				buffer.get();
				int p3_userID = buffer.getInt();
				byte P3_status = buffer.get();
				byte[] byteP3_32 = new byte[32];
				buffer.get(byteP3_32, 0, byteP3_32.length);
				String p3_dName = ByteStringUtil.decode(byteP3_32);
				byte[] byteP3_icon = new byte[32];
				buffer.get(byteP3_icon, 0, byteP3_icon.length);
				String p3_icon = ByteStringUtil.decode(byteP3_icon);
				buffer.get();
				buffer.get();
				buffer.get();
				int p4_userID = buffer.getInt();
				byte P4_status = buffer.get();
				byte[] byteP4_32 = new byte[32];
				buffer.get(byteP4_32, 0, byteP4_32.length);
				String p4_dName = ByteStringUtil.decode(byteP4_32);
				byte[] byteP4_icon = new byte[32];
				buffer.get(byteP4_icon, 0, byteP4_icon.length);
				String p4_icon = ByteStringUtil.decode(byteP4_icon);
				buffer.get();
				buffer.get();
				buffer.get();
				short DesktempBase = buffer.getShort();
				short LowerScore = buffer.getShort();
				GameGlobals.baseStake = tiledLeft;
				GameGlobals.currentRound = buffer.getInt();
				GameGlobals.currentTurn = buffer.getInt();
				int currentBureau = buffer.getInt();
				int currentTurn = buffer.getInt();
				// The flag byte follows the four round and turn ints and is stored before the
				// chairs are rebuilt.
				GameGlobals.tableFlag = buffer.get();
				GameGlobals.continueRound = currentBureau;
				GameGlobals.totalTurn = currentTurn;
				// Seat n is applied with sit flag bytes4[n] and player block n+1, so seat 0 uses
				// bytes4[0] with the first block's id, status, name and icon.
				GameGlobals.applyChairUpdate(bytes4[0], p1_userID, TableID, 0, P1_status, p1_dName, p1_icon);
				GameGlobals.applyChairUpdate(bytes4[1], p2_userID, TableID, 1, P2_status, p2_dName, p2_icon);
				GameGlobals.applyChairUpdate(bytes4[2], p3_userID, TableID, 2, P3_status, p3_dName, p3_icon);
				GameGlobals.applyChairUpdate(bytes4[3], p4_userID, TableID, 3, P4_status, p4_dName, p4_icon);
				// Invite state, seat lock and pending cards are reset for the new table before the
				// trailing rule and status are read.
				GameGlobals.inviteState = 0;
				GameGlobals.seatLocked = false;
				GameGlobals.pendingCards.clear();
				buffer.get();
				buffer.get();
				buffer.get();
				// This int replaces the rule short read near the start of the body.
				GameGlobals.tableRule = buffer.getInt();
				int L_Status = buffer.getInt();
				Log.d("MessageParser", "comingInTable,STATUS:" + L_Status);
				// A result view already on screen keeps its status; otherwise a table status of 2
				// switches to gaming and any other value to wait.
				if (GameGlobals.roundRules.status == GameStatus.result_win_view) {
				} else if (L_Status == 2) {
					GameGlobals.roundRules.status = GameStatus.gaming;
				} else {
					GameGlobals.roundRules.status = GameStatus.wait;
				}

				// On reconnect with the lobby visible the progress screen opens in mode 20
				// whatever the scene is doing; otherwise it opens only with the lobby visible, the
				// scene idle and the app in the foreground, and that path also clears autoEnter.
				if (ApplicationContext.isReconnect && ApplicationContext.lobbyVisible) {
					Intent progressIntent = new Intent(pContext, InGamingProgress.class);
					progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					progressIntent.putExtra("mode", 20);
					pContext.startActivity(progressIntent);
				} else if (ApplicationContext.lobbyVisible && !Scene.isBusy() && !ApplicationContext.isBackground) {
					ApplicationContext.autoEnter = false;
					Intent progressIntent = new Intent(pContext, InGamingProgress.class);
					progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					progressIntent.putExtra("mode", 20);
					pContext.startActivity(progressIntent);
				}
				// Table traffic resets idleTicks; the seat, round and sync handlers below do the
				// same.
				GameGlobals.idleTicks = 0;
			}
				break;
			case 102: {
				int iUserID = buffer.getInt();
				int iTableID = buffer.getInt();
				// The leave is not applied here; it is queued on syncEventQueue with the user and
				// table ids for whatever drains that queue.
				GameEvent iduser_event = new GameEvent(TableEvent.enUserLeaveTable, iUserID, iTableID,
						0);
				GameGlobals.syncEventQueue.add(iduser_event);
			}
				break;
			case 103: {
				// Table created for the own user: user id, a size int, table id, room type, seat
				// index, rule short, status byte, three padding bytes, then current round and turn
				// followed by the two totals.
				int UserID = buffer.getInt();
				int pStructSize = buffer.getInt();
				int TableID = buffer.getInt();
				GameGlobals.tableNo = TableID;
				int roomType = buffer.getInt();
				GameGlobals.seatIndex = buffer.getShort();
				GameGlobals.tableRule = buffer.getShort();
				byte P1_status = buffer.get();
				buffer.get();
				buffer.get();
				buffer.get();
				int currentBureau = buffer.getInt();
				int currentTurn = buffer.getInt();
				int bureau = buffer.getInt();
				int turn = buffer.getInt();
				GameGlobals.tableFlag = buffer.get();
				GameGlobals.continueRound = bureau;
				GameGlobals.totalTurn = turn;
				GameGlobals.currentTurn = currentTurn;
				GameGlobals.currentRound = currentBureau;
				// The room type is also stored as base stake, narrowed to a short.
				GameGlobals.baseStake = (short) roomType;
				// Only the own chair is rebuilt, from userInfo's name and face id, since this body
				// carries no other players.
				GameGlobals.clearChairList();
				GameGlobals.updateChair(UserID, TableID, roomType, P1_status, ApplicationContext.userInfo.getName(),
						ApplicationContext.userInfo.getFaceId());
				GameGlobals.roundRules.status = GameStatus.wait;
				GameGlobals.inviteState = 0;
				GameGlobals.pendingCards.clear();
				buffer.get();
				buffer.get();
				buffer.get();
				GameGlobals.tableRule = buffer.getInt();
				if (ApplicationContext.lobbyVisible && !Scene.isBusy()) {
					Intent progressIntent = new Intent(pContext, InGamingProgress.class);
					progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pContext.startActivity(progressIntent);
				}
			}
				break;
			case 104:
				// The whole raw packet, header included, travels in the broadcast extra, so the
				// receiver decodes it on its own.
				Intent IntentB = new Intent();
				IntentB.setAction("com.jalveren.inviteFriendPlay");
				IntentB.putExtra("com.jalveren.inviteFriendPlay", 24);
				IntentB.putExtra("invite", pPacket);
				pContext.sendBroadcast(IntentB);
				break;
			case 105:
				// Seat refresh under tableLock. While seatLocked is set the body is not read at
				// all; the finally block releases the lock even when a read throws.
				ApplicationContext.tableLock.lock();
				try {
					if (GameGlobals.seatLocked) {
					} else {
						// Body: table id, base stake short, 4 sit flags, a short, then four
						// 72-byte player blocks laid out as in the table-entry message.
						int dwTableID = buffer.getInt();
						short wDBaseStake = buffer.getShort();
						byte bIsSitPlayer[] = new byte[4];
						buffer.get(bIsSitPlayer, 0, bIsSitPlayer.length);
						GameGlobals.baseStake = wDBaseStake;
						buffer.getShort();
						int p1_userID = buffer.getInt();
						byte P1_status = buffer.get();
						byte[] byteP1_32 = new byte[32];
						buffer.get(byteP1_32, 0, byteP1_32.length);
						String p1_dName = ByteStringUtil.decode(byteP1_32);
						byte[] byteP1_icon = new byte[32];
						buffer.get(byteP1_icon, 0, byteP1_icon.length);
						String p1_icon = ByteStringUtil.decode(byteP1_icon);
						buffer.get();
						buffer.get();
						buffer.get();
						int p2_userID = buffer.getInt();
						byte P2_status = buffer.get();
						byte[] byteP2_32 = new byte[32];
						buffer.get(byteP2_32, 0, byteP2_32.length);
						String p2_dName = ByteStringUtil.decode(byteP2_32);
						byte[] byteP2_icon = new byte[32];
						buffer.get(byteP2_icon, 0, byteP2_icon.length);
						String p2_icon = ByteStringUtil.decode(byteP2_icon);
						buffer.get();
						buffer.get();
						buffer.get();
						int p3_userID = buffer.getInt();
						byte P3_status = buffer.get();
						byte[] byteP3_32 = new byte[32];
						buffer.get(byteP3_32, 0, byteP3_32.length);
						String p3_dName = ByteStringUtil.decode(byteP3_32);
						byte[] byteP3_icon = new byte[32];
						buffer.get(byteP3_icon, 0, byteP3_icon.length);
						String p3_icon = ByteStringUtil.decode(byteP3_icon);
						buffer.get();
						buffer.get();
						buffer.get();
						int p4_userID = buffer.getInt();
						byte P4_status = buffer.get();
						byte[] byteP4_32 = new byte[32];
						buffer.get(byteP4_32, 0, byteP4_32.length);
						String p4_dName = ByteStringUtil.decode(byteP4_32);
						byte[] byteP4_icon = new byte[32];
						buffer.get(byteP4_icon, 0, byteP4_icon.length);
						String p4_icon = ByteStringUtil.decode(byteP4_icon);
						buffer.get();
						buffer.get();
						buffer.get();
						GameGlobals.baseStake = wDBaseStake;
						// Same seat mapping as the table-entry message: seat n takes sit flag
						// bIsSitPlayer[n] and player block n+1.
						GameGlobals.applyChairUpdate(bIsSitPlayer[0], p1_userID, dwTableID, 0, P1_status, p1_dName, p1_icon);
						GameGlobals.applyChairUpdate(bIsSitPlayer[1], p2_userID, dwTableID, 1, P2_status, p2_dName, p2_icon);
						GameGlobals.applyChairUpdate(bIsSitPlayer[2], p3_userID, dwTableID, 2, P3_status, p3_dName, p3_icon);
						GameGlobals.applyChairUpdate(bIsSitPlayer[3], p4_userID, dwTableID, 3, P4_status, p4_dName, p4_icon);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ApplicationContext.tableLock.unlock();
				}
				GameGlobals.idleTicks = 0;
				break;
			case 106:
				ApplicationContext.tableLock.lock();
				try {
					// The 280-byte seat text is applied under tableLock, like the seat refresh
					// above.
					parseSeatPayload(buffer);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ApplicationContext.tableLock.unlock();
				}
				GameGlobals.idleTicks = 0;
				break;
			case 107:
				// Sit result: 0 is accepted silently, 1 to 4 and any other value show a toast, and
				// codes 2, 3 and unknown values also notify the lobby. In every case
				// InGamingProgress activities are finished.
				byte wSitResult = buffer.get();
				if (wSitResult == 0) {
				} else if (wSitResult == 1) {
					ToastHelper.showToast(pContext, "与服务器连接已断开", 1000);
				} else if (wSitResult == 2) {
					ToastHelper.showToast(pContext, "该牌局已取消", 1000);
					ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 70);
				} else if (wSitResult == 3) {
					ToastHelper.showToast(pContext, "该牌局人数已满", 1000);
					ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 86);
				} else if (wSitResult == 4) {
					ToastHelper.showToast(pContext, "您的金币不足，无法加入牌桌", 1000);
				} else {
					ToastHelper.showToast(pContext, "加入牌桌失败", 1000);
					ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 86);
				}
				ActivityStack.getInstance();
				ActivityStack.finishActivitiesOf(InGamingProgress.class);
				break;
			case 108:
				// An invite has been sent; inviteState 1 records it until a refusal or a matching
				// cancel arrives.
				GameGlobals.inviteState = 1;
				break;
			case 109:
				// The refusing user id is stored and broadcast before the trailing int is read; a
				// trailing 1 sets inviteState 3 and any other value 2.
				ApplicationContext.refusedUserId = buffer.getInt();
				ApplicationContext.sendIntentWithExtra("com.jalveren.inGaming", 55);
				ToastHelper.showToastResId(pContext, R.string.toast_no_game, 1000);
				int lenthal = buffer.getInt();
				if (lenthal == 1) {
					GameGlobals.inviteState = 3;
				} else {
					GameGlobals.inviteState = 2;
				}
				break;
			case 110: {
				int PlayerID = buffer.getInt();
				Scene.showMessage("邀请消息已发出，请等待对方回应", 5);
				break;
			}
			case 113: {
				// parseSeatList returns the table type read; it is matched against the three
				// pointLevels to pick broadcast 66, 67 or 68, and any other type sends nothing.
				int seatList = parseSeatList(buffer);
				if (seatList == ApplicationContext.pointLevels[0]) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.customerChoose", 66);
				} else if (seatList == ApplicationContext.pointLevels[1]) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.customerChoose", 67);
				} else if (seatList == ApplicationContext.pointLevels[2]) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.customerChoose", 68);
				}
			}
				break;
			case 114: {
				// Room record: room id, 32-byte title, 32-byte rule, fan limit, level, bet,
				// 16-byte theme, 32 bytes not stored, base score, time limit, max-players byte and
				// 16-byte host.
				int Result_Msg = buffer.getInt();
				byte Msg_Label[] = new byte[32];
				buffer.get(Msg_Label, 0, Msg_Label.length);
				byte Msg_Info[] = new byte[32];
				buffer.get(Msg_Info, 0, Msg_Info.length);
				int Msg_Multi = buffer.getInt();
				int Msg_Limit = buffer.getInt();
				int Msg_Inpour = buffer.getInt();
				byte Msg_Lords[] = new byte[16];
				buffer.get(Msg_Lords, 0, Msg_Lords.length);
				byte Msg_Number[] = new byte[32];
				buffer.get(Msg_Number, 0, Msg_Number.length);
				int Msg_Radio = buffer.getInt();
				int Number_Limblt = buffer.getInt();
				byte Conditions_Add = buffer.get();
				byte UserID[] = new byte[16];
				buffer.get(UserID, 0, UserID.length);
				RoomSettings aRoomData = new RoomSettings();
				aRoomData.setRoomId(Result_Msg);
				aRoomData.setRoomRule(ByteStringUtil.decode(Msg_Info));
				aRoomData.setRoomTitle(ByteStringUtil.decode(Msg_Label));
				aRoomData.setMaxPlayers(Conditions_Add);
				aRoomData.setRoomTheme(ByteStringUtil.decode(Msg_Lords));
				aRoomData.setRoomHost(ByteStringUtil.decode(UserID));
				aRoomData.setBaseScore(Msg_Radio);
				aRoomData.setTimeLimit(Number_Limblt);
				aRoomData.setBetAmount(Msg_Inpour);
				aRoomData.setRoomLevel(Msg_Limit);
				aRoomData.setFanLimit(Msg_Multi);
				// Appended rather than replacing, so supplyUserCache keeps every room received
				// until something else clears it.
				ApplicationContext.supplyUserCache.add(aRoomData);
				ApplicationContext.sendIntentWithExtra("com.jalveren.customerChoose", 69);
			}
				break;
			case 115: {
				// The invite clears only when the two ints equal the current table number and seat
				// index and inviteState is 3, the state set when a refusal carried a trailing 1.
				int invitePlayerID = buffer.getInt();
				int receivePlayerID = buffer.getInt();
				if ((invitePlayerID == GameGlobals.tableNo && receivePlayerID == GameGlobals.seatIndex) && GameGlobals.inviteState == 3) {
					GameGlobals.inviteState = 0;
					GameGlobals.roundRules.status = GameStatus.wait;
				}
				break;
			}
			case 116: {
				// The length bounds the copy to at most 64 bytes of the 128-byte array, so a
				// length of 100 copies 64 and the rest of the array stays zero for decode.
				int Puaser_Length = buffer.getInt();
				byte Table_Pause[] = new byte[128];
				buffer.get(Table_Pause, 0, Puaser_Length > 64 ? 64 : Puaser_Length);
				Scene.showMessage(ByteStringUtil.decode(Table_Pause), 5);
			}
				break;
			case 117: {
				// The recommend list is rebuilt from the count inside the body, then broadcast 83
				// is sent.
				parseInviteRecommendList(buffer);
				ApplicationContext.sendIntentWithExtra("com.jalveren.inviteFriendPlay", 83);
				break;
			}
			case 204: {
				// Broadcast 34 is sent unless the table id parseTableInvite returns is -1.
				if (parseTableInvite(buffer, pContext) != -1) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 34);
				}
				break;
			}
			case 205: {
				ApplicationContext.tableLock.lock();
				try {
					// Seat flags are applied under tableLock like the other table state.
					parseSeatFlags(buffer);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ApplicationContext.tableLock.unlock();
				}
				GameGlobals.idleTicks = 0;
				break;
			}
			}
			break;
		case 4:
			switch (subCmd) {
			case 101: {
				// Relation records are merged into friendCards, then broadcast 2 is sent.
				parseFriendRequests(buffer, pContext);
				ApplicationContext.sendIntentWithExtra("com.jalveren.findAndGoodFriend", 2);
			}
				break;
			case 102: {
				// handleFriendRequestResult returns true only for a successful follow; that
				// refreshes the card screen and sets GiftPanel doubled.
				if (handleFriendRequestResult(pContext, buffer)) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.objectCard", 4);
					GiftPanel.setDoubled(true);
				}
			}
				break;
			case 103:
				// The stamp is read and dropped; parseFriendApply does its own duplicate check by
				// user id.
				PacketCodec.queueLongAck(buffer);
				parseFriendApply(buffer, pContext);
				ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 35);
				break;
			case 104:
				long firstDate = PacketCodec.queueLongAck(buffer);
				// The stamp lets parsePrivateMessage drop a letter already in letterList.
				parsePrivateMessage(buffer, pContext, firstDate);
				ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 38);
				break;

			case 105:
				// Turns the accepted application into a friend card before the lobby is told with
				// broadcast 18.
				restoreSelfRecords(pContext);
				ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 18);
				break;

			case 106:
				// True only for a successful friend or follow removal, which refreshes the card
				// screen and clears GiftPanel doubled.
				if (handleFriendRemoveResult(buffer, pContext)) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.objectCard", 25);
					GiftPanel.setDoubled(false);
				}
				break;

			case 107:
				parseFollowList(buffer, pContext);
				ApplicationContext.sendIntentWithExtra("com.jalveren.findAndGoodFriend", 8);
				break;
			case 109:
				// Consumes one int per giftList entry, then the gift list is refreshed with
				// broadcast 20.
				applyMemberScores(buffer);
				ApplicationContext.sendIntentWithExtra("com.jalveren.giftList", 20);
				break;
			case 110: {
				// Gift send result: result, day, number and level bytes, then money, base,
				// condition and award id. On result 1 the viewed card's charm grows by the base,
				// for example 20 plus 5 gives 25, the task counters advance and gold is replaced
				// by the money field.
				int applyAward_result = buffer.get();
				int applyAwardDay = buffer.get();
				int applyAwardNum = buffer.get();
				int applyAwardLev = buffer.get();
				int applyAwardMoney = buffer.getInt();
				int applyAwardBase = buffer.getInt();
				int applyCondition = buffer.getInt();
				int award_ID = buffer.getInt();
				if (applyAward_result == 1) {
					int priorPrice = ApplicationContext.cardInfo.getCharm();
					ApplicationContext.cardInfo.setCharm(priorPrice + applyAwardBase);
					updateTaskProgress(applyCondition, award_ID);
					ApplicationContext.userInfo.setGold(applyAwardMoney);
					ApplicationContext.giftSendSucceeded = true;
				} else {
					ApplicationContext.giftSendSucceeded = false;
				}
				ApplicationContext.sendIntentWithExtra("com.jalveren.giftList", 21);
			}
				break;
			case 111: {
				// Rebuilds freeItemList, tells the gold screen, then queues enTaskListRefresh on
				// syncEventQueue.
				readRecordList(buffer);
				ApplicationContext.sendIntentWithExtra("com.jalveren.obtainGold", 17);
				GameEvent event = new GameEvent(TableEvent.enTaskListRefresh);
				GameGlobals.syncEventQueue.add(event);
			}
				break;

			case 112:
				// Result 1 stores the viewed card's id with today's date as yyyy-MM-dd, both in
				// the database and in giftRequestList; result 0 shows a failure toast and other
				// values do nothing.
				int i_Item_Result = buffer.get();
				boolean isSuccess = false;
				if (i_Item_Result == 0) {
					showToast(pContext, "索取礼物失败");
				} else if (i_Item_Result == 1) {
					isSuccess = true;
					Date nowDate = new Date(System.currentTimeMillis());
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					String dateString = formatter.format(nowDate);
					ApplicationContext.getUtilInstance(ApplicationContext.userId);
					LocalDataManager.insertBeDemanded(ApplicationContext.cardInfo.getId(), formatter.format(nowDate));
					TileInfo mTaskTile = new TileInfo();
					mTaskTile.setTileId(ApplicationContext.cardInfo.getId());
					mTaskTile.setTileName(dateString);
					ApplicationContext.giftRequestList.add(mTaskTile);
					showToast(pContext, "索取礼物成功");
				}
				if (isSuccess) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.giftList", 65);
				}
				break;
			case 114: {
				// parseUserInfo returns 1 for the own profile, 14 for an empty body, and for
				// another user the trailing int of the record; 13 and 12 also reset the friend
				// flag and refresh GiftPanel.
				int userInfoResult = parseUserInfo(buffer, pContext);
				if (userInfoResult == 1) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 6);
				} else if (userInfoResult == 13) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.objectCard", 3);
					resetCardState();
					GiftPanel.refresh();
				} else if (userInfoResult == 12) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.findAndGoodFriend", 82);
					resetCardState();
					GiftPanel.refresh();
				} else if (userInfoResult == 14) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.findAndGoodFriend", 32);
				}
			}
				break;
			case 116:
				// The rank entries replace seatInfoList, then GameDataUtil refreshes from them
				// before the lobby is told.
				parseRankEntries(buffer);
				GameDataUtil.refreshRankEntries();
				ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 80);
				break;
			case 117:
				// Java evaluates the five getInt arguments left to right, so they are passed in
				// wire order.
				GameGlobals.updateChairStatus(buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt());
				break;
			case 201:
				// Only type 2 relation records reach concernCards; broadcast 40 follows.
				parseAttentionList(buffer, pContext);
				ApplicationContext.sendIntentWithExtra("com.jalveren.findAndGoodFriend", 40);
				break;
			case 203:
				PacketCodec.queueLongAck(buffer);
				// updateUser replaces any concerned entry with the same id and puts the new one
				// first.
				updateUser(buffer);
				break;
			case 205: {
				// Friend-limit reply: 2 and 3 each show a toast, any other value is silent.
				int lenLimited = buffer.getInt();
				if (lenLimited == 2) {
					ToastHelper.showToast(pContext, "自己的好友数量已经达到上限", 1000);
				} else if (lenLimited == 3) {
					ToastHelper.showToast(pContext, "对方的好友数量已经达到上限", 1000);
				}
			}
				break;
			case 206: {
				PacketCodec.queueLongAck(buffer);
				// Removal of a friend by the other side: the id goes from friendIds and from the
				// database with relation type 1.
				int m_bThumbNailID = buffer.getInt();
				// The boxed id is removed as a value; passing the raw int to a List would remove
				// by position instead.
				ApplicationContext.friendIds.remove(Integer.valueOf(m_bThumbNailID));
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				LocalDataManager.deleteFriend(1, m_bThumbNailID);
				break;
			}
			case 210: {
				PacketCodec.queueLongAck(buffer);
				// Gift received: four bytes, sender id, 32-byte name, two more 32-byte texts,
				// score, ranking, vip level and a final int.
				byte m_iRequestCustomItem = buffer.get();
				byte m_nImListID = buffer.get();
				byte m_bMessageFlag = buffer.get();
				byte m_bThumbNailID = buffer.get();
				int m_iRequestCustomID = buffer.getInt();
				byte[] b_m_dName = new byte[32];
				buffer.get(b_m_dName, 0, b_m_dName.length);
				byte[] b_m_dPassword = new byte[32];
				buffer.get(b_m_dPassword, 0, b_m_dPassword.length);
				byte[] b_m_faceURL = new byte[32];
				buffer.get(b_m_faceURL, 0, b_m_faceURL.length);
				int m_dCustomScore = buffer.getInt();
				int m_iRanking = buffer.getInt();
				int m_dVipLevel = buffer.getInt();
				int m_iConceit = buffer.getInt();
				String cTimelong = formatNow();
				String m_dName = ByteStringUtil.decode(b_m_dName);
				String m_dPassword = ByteStringUtil.decode(b_m_dPassword);
				// PlayerInfo fields carry the gift: sign holds the second text, title the third,
				// region the receive time and level 3 the notice type.
				PlayerInfo addPAttention = new PlayerInfo();
				addPAttention.setPlayerId(m_iRequestCustomID);
				addPAttention.setPlayerName(m_dName);
				addPAttention.setPlayerSign(ByteStringUtil.decode(b_m_dPassword));
				addPAttention.setPlayerScore(m_dCustomScore);
				addPAttention.setPlayerTitle(ByteStringUtil.decode(b_m_faceURL));
				addPAttention.setPlayerRegion(cTimelong);
				addPAttention.setItem(m_iRequestCustomItem);
				addPAttention.setPlayerLevel(3);
				// With the gift screen open the entry is marked read and count stays -1, so the
				// saved unread number is 0; otherwise the database count taken before the insert
				// plus one includes this gift, for example 4 becomes 5.
				int count = -1;
				if (ApplicationContext.giftMessageOpen) {
					addPAttention.setPlayerGroup("true");
				} else {
					ApplicationContext.getUtilInstance(ApplicationContext.userId);
					count = LocalDataManager.countUnreadGiftPraise(3);
					addPAttention.setPlayerGroup("false");
				}
				ApplicationContext.giftMessages.add(addPAttention);
				// Experience and gold are replaced outright by two fields of this packet.
				ApplicationContext.userInfo.setExperience(m_iRanking);
				ApplicationContext.userInfo.setGold(m_iConceit);
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				LocalDataManager.insertGiftPraise(addPAttention);
				int entryId = addPAttention.getPlayerId();
				String noticeInfo = addPAttention.getPlayerName();
				String type = addPAttention.getPlayerTitle();
				String length = addPAttention.getPlayerSign();
				String value = addPAttention.getPlayerRegion();
				count = count + 1;
				saveNotice(entryId, 0, noticeInfo, type, length, value, count,
						2236417);
				// A floating notice appears only in the foreground with the screen on and the
				// scene idle; with the lock screen up it also needs activity within the last 180
				// seconds, so activity 200 seconds ago shows nothing.
				if (!ApplicationContext.isBackground && ApplicationContext.screenOn && !Scene.isBusy()) {
					if (!isScreenLocked()) {
						ToastHelper.showNotice(pContext, 3, "送给您一个礼物", m_iRequestCustomID, m_dName,
								ApplicationContext.giftMessageOpen, m_dPassword);
					} else if (!((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180)) {
					} else {
						ToastHelper.showNotice(pContext, 3, "送给您一个礼物", m_iRequestCustomID, m_dName,
								ApplicationContext.giftMessageOpen, m_dPassword);
					}
				}
				// With autoThanks on, a fixed thank-you text is queued back to the sender.
				if (ApplicationContext.autoThanks) {
					ByteBuffer buf = PacketCodec.buildLongStringRequest(m_iRequestCustomID, "我已经收到了您的礼物，谢谢！");
					ApplicationContext.sendQueue.add(buf);
				}
				// Also added to playerList when the sender sits in a chair at the current table.
				enqueueSeatEvent(addPAttention);
				ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 37);
			}
				break;
			case 212: {
				PacketCodec.queueLongAck(buffer);
				// Gift request received: four bytes, sender id, 32-byte name, 32-byte second text,
				// vip level, ranking, 32-byte title and 80-byte badge.
				byte m_iRequestCustomItem = buffer.get();
				byte m_nImListID = buffer.get();
				byte m_bMessageFlag = buffer.get();
				byte m_bThumbNailID = buffer.get();
				int m_iRequestCustomID = buffer.getInt();
				byte[] b_m_dName = new byte[32];
				buffer.get(b_m_dName, 0, b_m_dName.length);
				byte[] b_m_dPassword = new byte[32];
				buffer.get(b_m_dPassword, 0, b_m_dPassword.length);
				int m_dVipLevel = buffer.getInt();
				int m_iRanking = buffer.getInt();
				byte[] b_m_placeAdress = new byte[32];
				buffer.get(b_m_placeAdress, 0, b_m_placeAdress.length);
				byte[] b_m_signatureBooks = new byte[80];
				buffer.get(b_m_signatureBooks, 0, b_m_signatureBooks.length);
				String cTimelong = formatNow();
				String m_dName = ByteStringUtil.decode(b_m_dName);
				String m_dPassword = ByteStringUtil.decode(b_m_dPassword);
				UserProfile aCustomerData = new UserProfile();
				// UserProfile fields carry the request: age holds the sender id, city the name,
				// province the second text and motto the receive time.
				aCustomerData.setAge(m_iRequestCustomID);
				aCustomerData.setCity(m_dName);
				aCustomerData.setProvince(ByteStringUtil.decode(b_m_dPassword));
				aCustomerData.setMotto(cTimelong);
				aCustomerData.setVipLevel(6);
				aCustomerData.setVipLevel(m_dVipLevel);
				aCustomerData.setDiamonds(m_iRanking);
				aCustomerData.setCoins(m_iRequestCustomItem);
				aCustomerData.setUserTitle(ByteStringUtil.decode(b_m_placeAdress));
				aCustomerData.setUserBadge(ByteStringUtil.decode(b_m_signatureBooks));
				// Same unread scheme as a received gift: with the request screen open the saved
				// number is 0, otherwise the count before the insert plus one.
				int count = -1;
				if (ApplicationContext.isDemandMessageShown) {
					aCustomerData.setUserFrame("true");
				} else {
					ApplicationContext.getUtilInstance(ApplicationContext.userId);
					count = LocalDataManager.countUnreadDemands();
					aCustomerData.setUserFrame("false");
				}
				aCustomerData.setCount(1);
				ApplicationContext.requestMessages.add(aCustomerData);
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				LocalDataManager.insertDemandGift(aCustomerData);
				int entryId = aCustomerData.getAge();
				String noticeInfo = aCustomerData.getCity();
				String type = aCustomerData.getProvince();
				String length = aCustomerData.getUserTitle();
				String value = aCustomerData.getMotto();
				count = count + 1;
				saveNotice(entryId, 0, noticeInfo, type, length, value, count,
						2236418);
				// Same notice rule as for a received gift: foreground, screen on, scene idle, and
				// within 180 seconds of activity when the lock screen is up.
				if (!ApplicationContext.isBackground && ApplicationContext.screenOn && !Scene.isBusy()) {
					if (!isScreenLocked()) {
						ToastHelper.showNotice(pContext, 6, m_dName + "向您索要礼物", m_iRequestCustomID, m_dName,
								ApplicationContext.isDemandMessageShown, m_dPassword);
					} else if (!((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180)) {
					} else {
						ToastHelper.showNotice(pContext, 6, m_dName + "向您索要礼物", m_iRequestCustomID, m_dName,
								ApplicationContext.isDemandMessageShown, m_dPassword);
					}
				}
				ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 36);
			}
				break;
			case 213: {
				// parseChatMessage returns -1 for a stamp already in letterList, and only then is
				// broadcast 19 withheld.
				long m_PacketFlag = PacketCodec.queueLongAck(buffer);
				if (parseChatMessage(buffer, pContext, m_PacketFlag) != -1) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 19);
				}
			}
				break;
			}
			break;
		case 5:
			switch (subCmd) {
			case 101: {
				// Nickname editing is allowed only when the byte is exactly 1.
				boolean eReuslt = buffer.get() == 1;
				if (eReuslt) {
					ApplicationContext.canEditNickname = true;
				} else {
					ApplicationContext.canEditNickname = false;
				}
				ApplicationContext.sendIntentWithExtra("com.jalveren.editMycard", 16);
			}
				break;
			case 102: {
				boolean isSuccess = true;
				// Only 0 counts as success and sends broadcast 5; codes 1 to 6 show a toast and
				// any other code fails silently.
				int renameResult = buffer.get();
				if (renameResult == 0) {
					isSuccess = true;
				} else if (renameResult == 1) {
					isSuccess = false;
					showToast(pContext, "此邮箱已经被使用过了");
				} else if (renameResult == 2) {
					isSuccess = false;
					showToast(pContext, "注册的手机号已存在");
				} else if (renameResult == 3) {
					isSuccess = false;
					showToast(pContext, "注册ID错误");
				} else if (renameResult == 4) {
					isSuccess = false;
					showToast(pContext, "注册的邮箱格式错误");
				} else if (renameResult == 5) {
					isSuccess = false;
					showToast(pContext, "注册的手机号格式错误");
				} else if (renameResult == 6) {
					isSuccess = false;
					showToast(pContext, "注册的密码不能为空");
				} else {
					isSuccess = false;
				}
				if (isSuccess) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.withAccountAndReferrer", 5);
				}
			}
				break;
			case 104: {
				boolean ifSend = false;
				// Referrer reply: result byte, three padding bytes, referrer id. Codes 0, 2 and 3
				// send broadcast 50, codes 1, 4 and 5 clear the id and send 51, and an unknown
				// code also sends 51 but keeps the id.
				int reNumber = buffer.get();
				buffer.get();
				buffer.get();
				buffer.get();
				ApplicationContext.referrerId = buffer.getInt();
				if (reNumber == 0) {
					ifSend = true;
				} else if (reNumber == 1) {
					ApplicationContext.referrerId = 0;
					ifSend = false;
					showToast(pContext, "IMEI码不一致");
				} else if (reNumber == 2) {
					ifSend = true;
					showToast(pContext, "推荐人存在");
				} else if (reNumber == 3) {
					ApplicationContext.referrerId = 0;
					ApplicationContext.referrerNumber = 0L;
					ifSend = true;
					showToast(pContext, "推荐人ID不存在");
				} else if (reNumber == 4) {
					ApplicationContext.referrerId = 0;
					ifSend = false;
					showToast(pContext, "IMEI为空");
				} else if (reNumber == 5) {
					ApplicationContext.referrerId = 0;
					ifSend = false;
					showToast(pContext, "推荐人不能是自己");
				}
				if (ifSend) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.withAccountAndReferrer", 50);
				} else {
					ApplicationContext.sendIntentWithExtra("com.jalveren.withAccountAndReferrer", 51);
				}
			}
				break;
			case 105:
				// Password reset: mode 0 sends broadcast 57, every other mode 64.
				boolean isSuccess = handlePasswordResult(buffer, pContext);
				if (isSuccess) {
					ApplicationContext.sendIntentWithExtra("com.jalveren.withAccountAndReferrer", 57);
				} else {
					ApplicationContext.sendIntentWithExtra("com.jalveren.withAccountAndReferrer", 64);
				}
				break;
			}
			break;
		case 6:
			switch (subCmd) {
			case 101: {
				// Compensation body after the stamp: count, a use-time int, amount and a flag
				// byte.
				PacketCodec.queueLongAck(buffer);
				int bSubsidyRankTotal = buffer.getInt();
				int bSubsidyUsetime = buffer.getInt();
				int bSubsidy = buffer.getInt();
				byte isSubsidySuccess = buffer.get();
				// The two placeholders take the first int and then the third, so a count of 3 and
				// an amount of 500 show as the third grant of 500.
				String shopToast = String.format("您的金币已经不满1000，系统第%d次补偿%d金币(每天最多10次)", bSubsidyRankTotal, bSubsidy);
				ToastHelper.showToast(pContext, shopToast, 1000);
			}
				break;
			case 102:
				// Game statistics replace the stored counters, then the lobby is told with
				// broadcast 39.
				updateGameStats(buffer);
				ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 39);
				break;
			case 103:
				showBonusToast(pContext, buffer);
				break;
			case 104:
				PacketCodec.queueLongAck(buffer);
				// handleGoldReward returns the level field; only a level of 1 queues a reward
				// request.
				int cResult = handleGoldReward(pContext, buffer);
				if (cResult == 1) {
					ByteBuffer buf = PacketCodec.buildRewardRequest();
					ApplicationContext.sendQueue.add(buf);
				}
				break;
			case 105:
				// Updates the records in freeItemList and the round counters, then tells the gold
				// screen.
				showDrawResult(pContext, buffer);
				ApplicationContext.sendIntentWithExtra("com.jalveren.obtainGold", 22);
				break;
			case 106:
				onShareWeiboReward(pContext, buffer);
				break;
			case 107:
				// Both month-card replies refresh the lobby with the same broadcast 84.
				parseMonthCardStatus(buffer);
				ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 84);
				break;
			case 108:
				parseMonthCardTake(buffer, pContext);
				ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 84);
				break;
			}
			break;
		case 99: {
			// Every in-round sub command runs under tableLock so it cannot interleave with the
			// seat sections above; exceptions are printed and the lock is still released.
			// Afterwards idleTicks resets and isRefreshNeeded is set, even for an unknown sub
			// command.
			ApplicationContext.tableLock.lock();
			try {
				switch (subCmd) {
				case 100:
					handleRoundResult(buffer);
					break;
				case 101:
					applyRoundStart(buffer);
					break;
				case 102:
					resetRound(buffer);
					break;
				case 103:
					handleDrawCard(buffer);
					break;
				case 104:
					handleWeaveOperation(buffer);
					break;
				case 105:
					handleDiscardNotify(buffer);
					break;
				case 106:
					parseGang(buffer);
					break;
				case 107:
					handleOutCard(buffer);
					break;
				case 108:
					handleTrustee(buffer);
					break;
				case 109:
					parseTileAction(buffer);
					break;
				case 110:
					parseTurnState(buffer);
					break;
				case 111:
					updateGoldInfo(buffer);
					break;
				case 112:
					markPlayerFlag(buffer);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ApplicationContext.tableLock.unlock();
			}
			GameGlobals.idleTicks = 0;
			GameGlobals.isRefreshNeeded = true;
		}
			break;
		case 100:
			switch (subCmd) {
			case 101:
				try {
					// checkTableSync runs without tableLock; an exception from a short buffer is
					// printed and dispatch carries on.
					checkTableSync(buffer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			GameGlobals.idleTicks = 0;
			break;
		default:
			break;
		}
		// The condition is false only for main 4 with sub 105, so every other packet, unknown ones
		// included, sends broadcast 81 while the lobby is visible.
		if (mainCmd != 4 || subCmd != 105 || mainCmd == 99 || mainCmd == 100) {
			if (ApplicationContext.lobbyVisible) {
				ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 81);
			}
		}
	}



    // ---- part from MessageParser.2.java
    /**
     * 消息解析
     */

    // field notification: declared earlier in this class
    // field pendingIntent: declared earlier in this class
    // field intent: declared earlier in this class
    // field remoteViews: declared earlier in this class
    private short bodyLength = 0;

    /**
     * 解析邀请荐友信息
     *
     * @param byteBuffer
     */
    private static void parseInviteRecommendList(ByteBuffer byteBuffer) {
        // Cleared first, so the list holds only this packet's entries. Each record is 84 bytes:
        // id, 32-byte name, 32-byte signature, a status byte, three skipped bytes and three
        // skipped ints. The count comes from the body, not from bodyLength.
        ApplicationContext.recommendList.clear();

        int count = byteBuffer.getInt();

        Log.d("MessageParser", "InviteRecommandList:count" + count);

        for (int i = 0; i < count; i++) {
            int userId = byteBuffer.getInt();

            byte[] name = new byte[32];
            byteBuffer.get(name, 0, name.length);

            byte[] signature = new byte[32];
            byteBuffer.get(signature, 0, signature.length);

            // This byte is what gets stored as the friend status.
            byte faceId = byteBuffer.get();

            byteBuffer.get();

            byteBuffer.get();

            byteBuffer.get();

            byteBuffer.getInt();

            byteBuffer.getInt();

            byteBuffer.getInt();

            FriendInfo recommandInfo = new FriendInfo();
            recommandInfo.setFriendId(userId);
            recommandInfo.setFriendName(ByteStringUtil.decode(name));
            recommandInfo.setFriendSign(ByteStringUtil.decode(signature));
            recommandInfo.setFriendStatus(faceId);

            ApplicationContext.recommendList.add(recommandInfo);
            Log.d("MessageParser", "InviteRecommandList" + userId + ":" + ByteStringUtil.decode(name));

        }
    }

    /**
     * 解析座位信息
     *
     * @param byteBuffer
     */
    private int parseSeatList(ByteBuffer byteBuffer) {
        // The record count assumes 10 bytes before the records, the 6-byte header plus these two
        // ints, with 8 bytes per position; a bodyLength of 50 gives (50 - 10) / 8 = 5 positions.
        int tableType = byteBuffer.getInt();// 桌子类型
        byteBuffer.getInt();// 桌子等级
        int count = (bodyLength - 10) / 8;
        for (int j = 0; j < count; j++) {
            int x = byteBuffer.getInt();
            int y = byteBuffer.getInt();
            Position pos = new Position();
            // Positions go to the list whose pointLevels entry matches the table type and are
            // appended without clearing; an unmatched type reads and drops every record, which
            // keeps the buffer position consistent.
            if (tableType == ApplicationContext.pointLevels[0]) {
                pos.setPositionX(x);
                pos.setPositionY(y);
                ApplicationContext.firstTablePositions.add(pos);
            } else if (tableType == ApplicationContext.pointLevels[1]) {
                pos.setPositionX(x);
                pos.setPositionY(y);
                ApplicationContext.secondTablePositions.add(pos);
            } else if (tableType == ApplicationContext.pointLevels[2]) {
                pos.setPositionX(x);
                pos.setPositionY(y);
                ApplicationContext.thirdTablePositions.add(pos);
            }
        }
        return tableType;
    }

    /**
     * 分享新浪微博成功响应
     *
     * @param MessageBuffer
     */
    private static void onShareWeiboReward(Context context, ByteBuffer MessageBuffer) {
        int GoldWinner = MessageBuffer.getInt();		// 本次得金币数
        int Total = MessageBuffer.getInt();				// 现有金币合计
        // Total replaces gold whether or not a reward was given; a zero or negative reward gets
        // the plain success toast.
        if (GoldWinner > 0) {
            ToastHelper.showToast(context, "分享新浪微博成功奖励" + GoldWinner + "金币", 1000);
        } else {
            ToastHelper.showToast(context, "分享新浪微博成功", 1000);
        }
        // 更新现有金币合计
        ApplicationContext.userInfo.setGold(Total);
    }

    /**
     * 更新月卡状态,处理玩家有多张月卡
     */
    private void parseMonthCardStatus(ByteBuffer byteBuffer) {
        // Each record is four ints, 16 bytes, after the 6-byte header; bodyLength 38 gives 2
        // records.
        int propNum = (bodyLength - 6) / 16; // 购买记录条数计算
        for (int j = 0; j < propNum; j++) {
            int propStatus = byteBuffer.getInt(); // 月卡状态
            int propId = byteBuffer.getInt(); // 月卡 物品Id
            int propSPValid = byteBuffer.getInt(); // 月卡 有效期
            int propRestDay = byteBuffer.getInt(); // 月卡 剩余天数

            // Records for other ids are only logged; a later record for the same id overwrites an
            // earlier one.
            if (propId == ApplicationContext.activeGiftId) {
                // 普通月卡
                ApplicationContext.activeGiftState = propStatus;
                ApplicationContext.monthCardRestDays = propRestDay;
            } else if (propId == ApplicationContext.horseGiftId) {
                // 超值月卡
                ApplicationContext.horseGiftState = propStatus;
                ApplicationContext.superMonthCardRestDays = propRestDay;
            }

            Log.d("MessageParser", "MonthCardStatusRsp:status<" + propStatus + ">ShopId<" + propId + ">SPValid<"
                + propSPValid + ">RestDays<" + propRestDay + ">");
        }
    }

    /**
     * 领取月卡红包
     *
     * @param MessageBuffer
     */
    private static void parseMonthCardTake(ByteBuffer MessageBuffer, Context context) {
        // Fixed body of six ints; only the state and remaining days of the matching card are kept,
        // while gold is replaced by the total.
        int PropStatus = MessageBuffer.getInt();// 月卡状态
        int ShopId = MessageBuffer.getInt();// 购买id
        int SPValid = MessageBuffer.getInt();// 月卡 有效期
        int RestDay = MessageBuffer.getInt();// 月卡 剩余天数
        int GoldWinner = MessageBuffer.getInt();// 本次得金币数
        int Total = MessageBuffer.getInt();// 现有金币合计

        if (ShopId == ApplicationContext.activeGiftId) {
            ApplicationContext.activeGiftState = PropStatus;
            ApplicationContext.monthCardRestDays = RestDay;
        } else if (ShopId == ApplicationContext.horseGiftId) {
            ApplicationContext.horseGiftState = PropStatus;
            ApplicationContext.superMonthCardRestDays = RestDay;
        }

        Log.d("MessageParser", "MonthCardTakeRsp<" + PropStatus + ">ShopId<" + ShopId + ">SPValid<" + SPValid
                + ">RestDays<" + RestDay + ">");
        ApplicationContext.userInfo.setGold(Total);

        // Above 100000 the amount is shown in units of 10000 with integer division, so 250000
        // shows 25 and 105000 shows 10; exactly 100000 is shown as plain gold.
        if (GoldWinner > 100000) {
            ToastHelper.showToast(context, "成功领取" + GoldWinner / 10000 + "万金币红包", 1000);
        } else {
            ToastHelper.showToast(context, "成功领取" + GoldWinner + "金币红包", 1000);
        }

        Log.d("MessageParser", "Gold Add<" + GoldWinner + ">Total<" + Total + ">");
    }

    /**
     * 账号验证错误
     */
    private static void onLoginError(Context context) {
        // Shared by the failed-login codes: the stored account and login flag are cleared before
        // every activity is finished and the app restarted.
        Log.e("MessageParser", "登录错误回答登录帐密界面");

        PreferenceStore.clearAccount(context);
        ApplicationContext.loggedIn = false;// 退出到登陆页面
        ActivityStack.getInstance();
        ActivityStack.finishAllAndRestart(context);// 退出游戏
    }

    private static void verifyAccount(String account) {
        // The stored line is cut at its first space to get the account name, so "user1 pass" gives
        // "user1". With no stored line the current accountName is compared as it is.
        String originAccount = FileUtil.readAccount();
        if (!TextUtils.isEmpty(originAccount)) {
            ApplicationContext.accountName = originAccount.substring(0, originAccount.indexOf(" "));
        }

        // An account different from the one just saved empties the in-memory social caches.
        if (!ApplicationContext.accountName.equals(account)) {
            // 账号验证不通过
            clearCaches();
        }
    }

    /**
     * 清除缓存
     */
    public static void clearCaches() {
        // Empties eight in-memory lists and maps of friends, applications, gifts, praise, chat,
        // notices and users; the database is not touched here.
        ApplicationContext.friendMap.clear();
        ApplicationContext.friendCache.clear();
        ApplicationContext.friendApplyList.clear();
        ApplicationContext.giftCache.clear();
        ApplicationContext.praiseCache.clear();
        ApplicationContext.chatCache.clear();
        ApplicationContext.noticeCache.clear();
        ApplicationContext.userCache.clear();
    }

    /**
     * 解析桌面邀请包消息 处理新的桌面邀请
     *
     * @param messageByteBuffer
     * @param context
     */
    private static int parseTableInvite(ByteBuffer messageByteBuffer, Context context) {
        int tableId;

        // Layout: four skipped bytes, table id, a byte, 32-byte host name, 32-byte signature,
        // three bytes, server total and playing counts, min gold short, a short, then server min
        // and max gold.
        messageByteBuffer.get();
        messageByteBuffer.get();
        messageByteBuffer.get();
        messageByteBuffer.get();
        tableId = messageByteBuffer.getInt();
        messageByteBuffer.get();
        byte[] hostNameBytes = new byte[32];
        messageByteBuffer.get(hostNameBytes, 0, hostNameBytes.length);
        byte[] hostSignatureBytes = new byte[32];
        messageByteBuffer.get(hostSignatureBytes, 0, hostSignatureBytes.length);
        messageByteBuffer.get();
        messageByteBuffer.get();
        messageByteBuffer.get();
        int serverCount = messageByteBuffer.getInt();// 玩家服务器总人数
        int gamedCount = messageByteBuffer.getInt();// 玩家服务器游戏人数

        short minGold = messageByteBuffer.getShort();
        messageByteBuffer.getShort();

        int serverMinGold = messageByteBuffer.getInt();
        int serverMaxGold = messageByteBuffer.getInt();

        String hostName = ByteStringUtil.decode(hostNameBytes);
        String time = formatNow();
        String signature = ByteStringUtil.decode(hostSignatureBytes);

        // MessageInfo fields carry the invite: the table id sits in tableRule, the signature in
        // tableOwner, the receive time in tableTag, and size 1 is the type passed to saveNotice
        // below.
        MessageInfo model = new MessageInfo();
        model.setTableRule(tableId);
        model.setTableOwner(ByteStringUtil.decode(hostSignatureBytes));
        model.setTableName(hostName);
        model.setPlayingCount(gamedCount);
        model.setOnlineCount(serverCount);
        model.setTableLimit(minGold);
        model.setServerMaxGold(serverMaxGold);
        model.setServerMinGold(serverMinGold);
        model.setTableTag(time);
        model.setTableSize(1);
        model.setTableCap(0);
        String defaultContent = hostName + "邀请您一起打牌";
        model.setTableHost(defaultContent);
        model.setTableStatus("false");

        // An invite arriving on its open screen is stored as already read, so it does not raise the
        // unread count taken next.
        if (ApplicationContext.messageActive) {
            model.setTableStatus("true");
            ApplicationContext.getUtilInstance(ApplicationContext.userId);
            LocalDataManager.replaceRecommend(model);
        } else {
            ApplicationContext.getUtilInstance(ApplicationContext.userId);
            LocalDataManager.replaceRecommend(model);
        }

        ApplicationContext.getUtilInstance(ApplicationContext.userId);
        // Counted after the invite is stored, so any other invite is included in the number.
        int nonReadCount = LocalDataManager.countUnreadRecommends();// 当前信件没读数目

        enqueueEvent(model);

        // An entry for the same table is updated in place, otherwise the model is appended; index
        // reaches size only when the loop finished without a match.
        int size = ApplicationContext.tableInviteList.size();
        int index = 0;
        for (index = 0; index < size; index++) {
            MessageInfo tableInfo = (MessageInfo) ApplicationContext.tableInviteList.get(index);

            if (tableInfo.getTableRule() == tableId) {
                tableInfo.setTableRule(model.getTableRule());
                tableInfo.setTableOwner(model.getTableOwner());
                tableInfo.setTableName(model.getTableName());
                tableInfo.setPlayingCount(model.getPlayingCount());
                tableInfo.setOnlineCount(model.getOnlineCount());
                tableInfo.setTableLimit(model.getTableLimit());
                tableInfo.setServerMaxGold(model.getServerMaxGold());
                tableInfo.setServerMinGold(model.getServerMinGold());
                tableInfo.setTableTag(model.getTableTag());
                tableInfo.setTableSize(model.getTableSize());
                tableInfo.setTableCap(model.getTableCap());
                tableInfo.setTableHost(model.getTableHost());
                tableInfo.setTableStatus(model.getTableStatus());
                break;
            }
        }

        if (index == size) {
            ApplicationContext.tableInviteList.add(model);
        }

        // 保存消息
        if (ApplicationContext.messageActive) {
            saveNotice(model.getTableSize(), 0, model.getTableName(), model.getTableOwner(), model.getTableHost(), model.getTableTag(), 0,
                2236420);
        } else {
            saveNotice(model.getTableSize(), 0, model.getTableName(), model.getTableOwner(), model.getTableHost(), model.getTableTag(),
                nonReadCount, 2236420);
        }

        // 接收消息
        if ((!ApplicationContext.screenOn || ApplicationContext.isBackground) && !Scene.isBusy()) {
            upsertInvite(model, tableId);

            // 在夜间模式下, 只接收3分钟之内的消息
            if (!isNightTime()) {
                NotificationHelper.getInstance().showNotification(context, ByteStringUtil.decode(hostNameBytes),
                    1, time);
                ApplicationContext.hasNewTableInvite = true;
                ApplicationContext.lastSenderId = tableId;
                ApplicationContext.lastSenderName = hostName;
                ApplicationContext.lastSenderSignature = signature;
            } else {
                if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180) {
                    NotificationHelper.getInstance().showNotification(context, ByteStringUtil.decode(hostNameBytes),
                        1, time);
                    ApplicationContext.hasNewTableInvite = true;
                    ApplicationContext.lastSenderId = tableId;
                    ApplicationContext.lastSenderName = hostName;
                    ApplicationContext.lastSenderSignature = signature;
                }
            }
        } else {
            // In the foreground a busy scene shows nothing; otherwise a floating notice, at night
            // only within 180 seconds of activity.
            if (Scene.isBusy()) {

            } else {
                // 在夜间模式下, 只接收3分钟之内的消息
                if (!isNightTime()) {
                } else {
                    if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 >= 180) {
                        return tableId;
                    }
                }

                ToastHelper.showNotice(context, 1, "发来一条牌桌邀请消息", tableId,
                    hostName, ApplicationContext.messageActive, signature);
            }
        }
        return tableId;
    }

    /**
     * Same in-place update or append as in parseTableInvite, against pendingTableInvites, so that
     * list also keeps one entry per table id from this path.
     */
    private static void upsertInvite(MessageInfo model, int tableId) {
        int size = ApplicationContext.pendingTableInvites.size();
        int index = 0;
        for (index = 0; index < size; index++) {
            MessageInfo tableInfo = (MessageInfo) ApplicationContext.pendingTableInvites.get(index);

            if (tableInfo.getTableRule() == tableId) {
                tableInfo.setTableRule(model.getTableRule());
                tableInfo.setTableOwner(model.getTableOwner());
                tableInfo.setTableName(model.getTableName());
                tableInfo.setPlayingCount(model.getPlayingCount());
                tableInfo.setOnlineCount(model.getOnlineCount());
                tableInfo.setTableLimit(model.getTableLimit());
                tableInfo.setServerMaxGold(model.getServerMaxGold());
                tableInfo.setServerMinGold(model.getServerMinGold());
                tableInfo.setTableTag(model.getTableTag());
                tableInfo.setTableSize(model.getTableSize());
                tableInfo.setTableCap(model.getTableCap());
                tableInfo.setTableHost(model.getTableHost());
                tableInfo.setTableStatus(model.getTableStatus());
                break;
            }
        }

        if (index == size) {
            ApplicationContext.pendingTableInvites.add(model);
        }
    }

    /**
     * 处理新的好友申请
     *
     * @param messageByteBuffer
     * @param context
     */
    private static void parseFriendApply(ByteBuffer messageByteBuffer, Context context) {
        // Layout: a byte, level byte, two bytes, user id, 32-byte name, 32-byte signature.
        messageByteBuffer.get();
        byte level = messageByteBuffer.get(); // 级别
        messageByteBuffer.get();
        messageByteBuffer.get();
        int userId = messageByteBuffer.getInt();

        // 过滤掉自己的
        if (userId == ApplicationContext.userInfo.getUserId()) {
            return;
        }

        byte[] nameBytes = new byte[32];
        messageByteBuffer.get(nameBytes, 0, nameBytes.length);

        byte[] signatureBytes = new byte[32];
        messageByteBuffer.get(signatureBytes, 0, signatureBytes.length);

        String from = ByteStringUtil.decode(nameBytes);
        String hostSignature = ByteStringUtil.decode(signatureBytes);
        String time = formatNow();

        // Level 2 is the notice type for a friend application; rank 1 marks it as not yet
        // accepted, and restoreSelfRecords later sets it to 2.
        PlayerInfo original = new PlayerInfo();
        original.setPlayerId(userId);
        original.setPlayerName(from);
        original.setPlayerTitle(ByteStringUtil.decode(signatureBytes));
        original.setPlayerRegion(time);
        original.setPlayerLevel(2);
        original.setPlayerRank(1);
        original.setLevel(level);
        int nonReadCount = 0;
        if (ApplicationContext.friendsMessageOpen) {
            original.setPlayerGroup("true");
            // Set to -1 so the unread number saved below, nonReadCount + 1, becomes 0 for an
            // application arriving on its open screen.
            nonReadCount = -1;
        } else {
            ApplicationContext.getUtilInstance(ApplicationContext.userId);
            nonReadCount = LocalDataManager.countUnreadGiftPraise(2); // 当前信件没读数目

            original.setPlayerGroup("false");
        }

        // An earlier application from the same user is dropped from the list and the database, so
        // the new one replaces it and moves to the end.
        for (int i = 0; i < ApplicationContext.friendApplyList.size(); i++) {
            PlayerInfo playerInfo = (PlayerInfo) ApplicationContext.friendApplyList.get(i);
            if (userId == playerInfo.getPlayerId()) {
                ((PlayerInfo) ApplicationContext.friendApplyList.get(i)).getPlayerId();

                ApplicationContext.getUtilInstance(ApplicationContext.userId);
                LocalDataManager.deleteGiftPraise(userId);// 删除原有数据
                ApplicationContext.friendApplyList.remove(i);
                break;
            }
        }

        ApplicationContext.friendApplyList.add(original);
        ApplicationContext.getUtilInstance(ApplicationContext.userId);
        LocalDataManager.insertGiftPraiseWithoutGift(original);// 数据库持久化

        int type = original.getPlayerLevel();
        String titleText = original.getPlayerName();
        String subtitle = original.getPlayerTitle();
        String status = "";
        String hostName = original.getPlayerRegion();

        // 保存消息
        saveNotice(type, 0, titleText, subtitle, status, hostName, nonReadCount + 1,
                2236416);

        // Same notification rule as table invites: screen off or background with the scene idle
        // queues it to pendingFriendApplies and notifies, at night only within 180 seconds of
        // activity.
        if ((!ApplicationContext.screenOn || ApplicationContext.isBackground) && !Scene.isBusy()) {
            ApplicationContext.pendingFriendApplies.add(original);

            // 在夜间模式下, 只接收3分钟之内的消息
            if (!isNightTime()) {
                if (!isNightTime()) {
                    NotificationHelper.getInstance().showNotification(context, from, 2, time);
                    ApplicationContext.hasNewFriendApply = true;
                }
            } else {
                if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180) {
                    NotificationHelper.getInstance().showNotification(context, from, 2, time);
                    ApplicationContext.hasNewFriendApply = true;
                }
            }
        } else {
            if (Scene.isBusy()) {

            } else {
                // 在夜间模式下, 只接收3分钟之内的消息
                if (!isNightTime()) {
                    ToastHelper.showNotice(context, 2, "发来一条好友申请消息", userId, from,
                        ApplicationContext.friendsMessageOpen, hostSignature);
                } else if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180) {
                    ToastHelper.showNotice(context, 2, "发来一条好友申请消息", userId, from,
                        ApplicationContext.friendsMessageOpen, hostSignature);
                }
            }
        }

        String nickName = ByteStringUtil.decode(nameBytes);
        String signature = ByteStringUtil.decode(signatureBytes);
        // The sender's id, name and signature are put into playerMap under playerMapLock; the
        // finally block releases the lock even if the put throws.
        ApplicationContext.playerMapLock.lock();
        try {
            TableSeatInfo tableSeatInfo = new TableSeatInfo();
            tableSeatInfo.userId = userId;
            tableSeatInfo.nickName = nickName;
            tableSeatInfo.signature = signature;
            GameGlobals.playerMap.put(userId, tableSeatInfo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ApplicationContext.playerMapLock.unlock();
        }
    }

    private static void parsePrivateMessage(ByteBuffer messageByteBuffer, Context context, long startTime) {
        // The match is on the long stamp that dispatch read, checked before any body field is
        // consumed.
        for (int i = 0; i < ApplicationContext.letterList.size(); i++) {
            MessageInfo chatContent = (MessageInfo) ApplicationContext.letterList.get(i);
            if (chatContent.getTableStart() == startTime) {
                // 已经收到该消息
                return;
            }
        }

        // Layout: online state, three bytes, user id, face, sex, level, a byte, total score,
        // today's score, 32-byte name, 32-byte signature and 120-byte notes.
        byte friendState = messageByteBuffer.get();// 对方在线状态
        messageByteBuffer.get();
        messageByteBuffer.get();
        messageByteBuffer.get();

        int userId = messageByteBuffer.getInt();
        byte faceImage = messageByteBuffer.get();
        byte sex = messageByteBuffer.get();
        byte level = messageByteBuffer.get();
        messageByteBuffer.get();

        int scoreSum = messageByteBuffer.getInt(); // 对方总得分

        int score = messageByteBuffer.getInt(); // 对方今日得分

        byte[] nameBytes = new byte[32];
        messageByteBuffer.get(nameBytes, 0, nameBytes.length);

        byte[] signatureBytes = new byte[32];
        messageByteBuffer.get(signatureBytes, 0, signatureBytes.length);

        byte[] notes = new byte[120];
        messageByteBuffer.get(notes, 0, notes.length);

        // Only a sender not yet in friendCards is handled. The user is added at the end, so a repeat
        // message from the same user is read and ignored.
        if (ApplicationContext.friendCards.containsKey(userId)) {
            // 已经是好友
        } else {
            String from = ByteStringUtil.decode(nameBytes);

            String time = formatNow();
            String fromSignature = ByteStringUtil.decode(signatureBytes);
            MessageInfo model = new MessageInfo();
            model.setTableRule(userId);
            model.setTableName(from);
            model.setTableOwner(ByteStringUtil.decode(signatureBytes));
            model.setTableTag(time);
            model.setTableSize(5);
            model.setTableStatus("false");
            model.setTableHost("我们现在是朋友了，有时间一起打牌啊！");
            model.setTableDesc("left");
            model.setTableStart(startTime);

            ApplicationContext.letterList.add(model);

            ActivityStack.getInstance();
            // The letter is added to the open conversation only when LetterMessage is on top, its
            // instance exists and the sender is the friend it shows.
            boolean isLetterActivityTopOfState = ActivityStack.isTop(LetterMessage.class);
            if (isLetterActivityTopOfState && LetterMessage.instance != null) {
                if (userId == ApplicationContext.letterFriendId) {
                    LetterMessage.messages.add(model);
                }
            }

            enqueueEvent(model);

            ApplicationContext.getUtilInstance(ApplicationContext.userId);
            // Counted before insertLetter, so nonReadCount + 1 in the saved notice includes this
            // letter.
            int nonReadCount = LocalDataManager.countUnreadLetters(userId); // 当前信件没读数目

            // 数据库持久化, 这个用于信件
            ApplicationContext.getUtilInstance(ApplicationContext.userId);
            LocalDataManager.insertLetter(model);

            // 保存消息
            saveNotice(model.getTableSize(), model.getTableRule(), model.getTableName(), model.getTableOwner(), model.getTableHost(), model.getTableTag(), nonReadCount + 1, 2236419);

            // 接收消息
            if ((!ApplicationContext.screenOn || ApplicationContext.isBackground) && !Scene.isBusy()) {
                ApplicationContext.pendingLetters.add(model);

                // 在夜间模式下, 只接收3分钟之内的消息
                if (!isNightTime()) {
                    NotificationHelper.getInstance().showNotification(context, ByteStringUtil.decode(nameBytes), 5, time);
                    ApplicationContext.hasNewLetter = true;
                    ApplicationContext.lastSenderId = userId;
                    ApplicationContext.lastSenderName = from;
                    ApplicationContext.lastSenderSignature = fromSignature;
                } else {
                    if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180) {
                        NotificationHelper.getInstance().showNotification(context, ByteStringUtil.decode(nameBytes), 5, time);
                        ApplicationContext.hasNewLetter = true;
                        ApplicationContext.lastSenderId = userId;
                        ApplicationContext.lastSenderName = from;
                        ApplicationContext.lastSenderSignature = fromSignature;
                    }
                }
            } else {
                if (Scene.isBusy()) {

                } else {
                    // 在夜间模式下, 只接收3分钟之内的消息
                    if (!isNightTime()) {
                        ToastHelper.showNotice(context, 5, "发来一条私信", userId, from, ApplicationContext.letterMessageOpen, fromSignature);
                    } else if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180) {
                        ToastHelper.showNotice(context, 5, "发来一条私信", userId, from, ApplicationContext.letterMessageOpen, fromSignature);
                    }
                }
            }

            // cardId stores the online state, and the second setCardNote replaces the signature
            // with the notes text.
            CardInfo cardInfo = new CardInfo();
            cardInfo.setCardId(friendState);
            cardInfo.setCardX(userId);
            cardInfo.setFaceImage(faceImage);
            cardInfo.setCardName(ByteStringUtil.decode(nameBytes));
            cardInfo.setCardNote(ByteStringUtil.decode(signatureBytes));
            cardInfo.setCardValue(sex);
            cardInfo.setCardCost(score);
            cardInfo.setCardSlot(scoreSum);
            cardInfo.setCardNote(ByteStringUtil.decode(notes));
            cardInfo.setCardLevel(level);
            cardInfo.setCardRank(1); // relation type 1, a friend: stored as the login loads friends

            ApplicationContext.friendCards.put(userId, cardInfo);

            // 数据库持久化, 添加好友成功后顺便持久化
            ApplicationContext.getUtilInstance(ApplicationContext.userId);
            LocalDataManager.insertFriend(cardInfo);
        }
    }

    public static void saveNotice(int type, int receiveNoticeId, String titleText,
                                  String subtitle, String status, String hostName, int number, int messageType) {
        // Writes one notice row through replaceMessageCache; messageType is one of the fixed codes
        // the callers pass, 2236416 to 2236420, and number is the unread count shown for it.
        TableInfo model = new TableInfo();
        model.setTableCurrent(type);
        model.setTableMax(receiveNoticeId);
        model.setTableTitleText(titleText);
        model.setTableSubtitle(subtitle);
        model.setTableStatus(status);
        model.setTableHostName(hostName);
        model.setTableStake(number);
        model.setTableIndex(messageType);
        ApplicationContext.getUtilInstance(ApplicationContext.userId);
        LocalDataManager.replaceMessageCache(model);
    }

    private static int parseChatMessage(ByteBuffer messageByteBuffer, Context context, long startTime) {
        // Returns -1 for a repeated stamp and the sender id otherwise, including when no notice is
        // shown.
        for (int i = 0; i < ApplicationContext.letterList.size(); i++) {
            MessageInfo chatContent = (MessageInfo) ApplicationContext.letterList.get(i);
            if (chatContent.getTableStart() == startTime) {
                // 已经收到该消息
                return -1;
            }
        }

        // Layout: sender id, 32-byte name, 32-byte signature, 280-byte content.
        int userId = messageByteBuffer.getInt();

        byte[] nameBytes = new byte[32];
        messageByteBuffer.get(nameBytes, 0, nameBytes.length);

        byte[] signatureBytes = new byte[32];
        messageByteBuffer.get(signatureBytes, 0, signatureBytes.length);

        byte[] contentBytes = new byte[280];
        messageByteBuffer.get(contentBytes, 0, contentBytes.length);

        String from = ByteStringUtil.decode(nameBytes);
        String time = formatNow();
        String fromSignature = ByteStringUtil.decode(signatureBytes);
        MessageInfo model = new MessageInfo();
        model.setTableRule(userId);
        model.setTableName(from);
        model.setTableOwner(ByteStringUtil.decode(signatureBytes));
        model.setTableTag(time);
        model.setTableSize(5);
        model.setTableStart(startTime);
        model.setTableStatus("false");

        // 数据库持久化, 读取未读消息
        ApplicationContext.getUtilInstance(ApplicationContext.userId);
        // Counted before insertLetter below, so the saved number nonReadCount + 1 includes this
        // message; 2 unread letters give 3.
        int nonReadCount = LocalDataManager.countUnreadLetters(userId); // 当前信件没读数目

        model.setTableHost(ByteStringUtil.decode(contentBytes));
        model.setTableDesc("left");

        ApplicationContext.letterList.add(model);
        ActivityStack.getInstance();
        boolean isLetterActivityTopOfState = ActivityStack.isTop(LetterMessage.class);
        if (isLetterActivityTopOfState && LetterMessage.instance != null) {
            if (userId == ApplicationContext.letterFriendId) {
                LetterMessage.messages.add(model);
            }
        }

        enqueueEvent(model);

        // 数据库持久化, 这个用于信件
        ApplicationContext.getUtilInstance(ApplicationContext.userId);
        LocalDataManager.insertLetter(model);

        // 保存消息
        saveNotice(model.getTableSize(), model.getTableRule(), model.getTableName(), model.getTableOwner(), model.getTableHost(), model.getTableTag(), nonReadCount + 1, 2236419);

        // 接收消息
        if ((!ApplicationContext.screenOn || ApplicationContext.isBackground) && !Scene.isBusy()) {
            ApplicationContext.pendingLetters.add(model);

            // 在夜间模式下, 只接收3分钟之内的消息
            if (!isNightTime()) {
                if (!isNightTime()) {
                    NotificationHelper.getInstance().showNotification(context, ByteStringUtil.decode(nameBytes), 5, time);
                    ApplicationContext.hasNewLetter = true;
                    ApplicationContext.lastSenderId = userId;
                    ApplicationContext.lastSenderName = from;
                    ApplicationContext.lastSenderSignature = fromSignature;
                }
            } else {
                if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180) {
                    NotificationHelper.getInstance().showNotification(context, ByteStringUtil.decode(nameBytes), 5, time);
                    ApplicationContext.hasNewLetter = true;
                    ApplicationContext.lastSenderId = userId;
                    ApplicationContext.lastSenderName = from;
                    ApplicationContext.lastSenderSignature = fromSignature;
                }
            }
        } else {
            // In the foreground a busy scene shows nothing; at night the method returns the sender
            // id early when the last activity was 180 seconds ago or more.
            if (Scene.isBusy()) {

            } else {
                // 在夜间模式下, 只接收3分钟之内的消息
                if (!isNightTime()) {
                } else {
                    if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 >= 180) {
                        return userId;
                    }
                }

                ToastHelper.showNotice(context, 5, "发来一条私信", userId, from, ApplicationContext.letterMessageOpen, fromSignature);
            }
        }
        return userId;
    }

    /**
     * 将已同意的好友申请加入好友列表
     *
     * @param context
     */
    private static void restoreSelfRecords(Context context) {
        // Finds the application whose id matches acceptedFriendId, stores a friend card with
        // zeroed stats and the app's default signature, then marks the application accepted (rank
        // 2) in memory and in the database.
        int size = ApplicationContext.friendApplyList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                PlayerInfo playerInfo = (PlayerInfo) ApplicationContext.friendApplyList.get(i);
                if (ApplicationContext.acceptedFriendId == playerInfo.getPlayerId()) {
                    CardInfo model = new CardInfo();
                    model.setCardRank(1); // relation type 1, a friend: stored as the login loads friends
                    model.setCardId((byte) 0);
                    model.setCardX(playerInfo.getPlayerId());
                    model.setFaceImage((byte) 0);
                    model.setCardName(playerInfo.getPlayerName());
                    model.setCardNote(playerInfo.getPlayerTitle());
                    model.setCardValue((byte) 0);
                    model.setCardCost(0);
                    model.setCardSlot(0);
                    String content = context.getResources().getString(R.string.app_signature);
                    // The default signature replaces the title text set a few lines above.
                    model.setCardNote(content);

                    // 数据库持久化
                    ApplicationContext.getUtilInstance(ApplicationContext.userId);
                    LocalDataManager.insertFriend(model);

                    ApplicationContext.friendCards.put(playerInfo.getPlayerId(), model);
                    playerInfo.setPlayerRank(2);
                    ApplicationContext.getUtilInstance(ApplicationContext.userId);
                    LocalDataManager.markGiftPraiseAdded(ApplicationContext.acceptedFriendId);
                }
            }
        }
    }


    // ---- part from MessageParser.3.java
    // Reads seat, rank, friend, attention and user-info messages from a byte buffer.

	// field random: declared earlier in this class
	// field intent: declared earlier in this class
	private RemoteViews contentView = null;
	/**
	 * Length of the message being parsed. Every parser treats its first 6 bytes as non-record data
	 * and uses (bodyLength - 6) / record size as the record count, so it must be set for the
	 * current message before any parse call.
	 */
	// field bodyLength: declared earlier in this class

	private void parseRankEntries(ByteBuffer buf) {
		byte byRankType;
		byte byRankFrom;
		byte byRankOpt;
		byte byRankFlag;
		int dwRankRID;
		byte[] achRankName = new byte[32];
		byte[] achRankPic = new byte[32];
		byte[] achRankHeader = new byte[32];
		int dwRankScore;
		// At least one 108-byte record is needed; below 108 seatInfoList is left as it was. Each
		// record is type, three bytes, id, three 32-byte texts and score, so bodyLength 222 gives
		// (222 - 6) / 108 = 2 entries.
		if (bodyLength >= 108) {
			ApplicationContext.seatInfoList.clear();
			int count = (bodyLength - 6) / 108;
			for (int i = 0; i < count; i++) {
				byRankType = buf.get();
				byRankFrom = buf.get();
				byRankOpt = buf.get();
				byRankFlag = buf.get();
				dwRankRID = buf.getInt();

				buf.get(achRankName, 0, 32);
				buf.get(achRankPic, 0, 32);
				buf.get(achRankHeader, 0, 32);

				dwRankScore = buf.getInt();
				SeatInfo seatInfo = new SeatInfo();
				seatInfo.setSeatWind(byRankType);
				seatInfo.setSeatIndex(dwRankRID);
				seatInfo.setSeatScore(dwRankScore);
				seatInfo.setSeatName(ByteStringUtil.decode(achRankName));
				String seat_avatar = ByteStringUtil.decode(achRankPic);
				seatInfo.setSeatAvatarText(seat_avatar);
				ApplicationContext.seatInfoList.add(seatInfo);
			}
		}
	}

	private int parseRankList(ByteBuffer buf, Context context) {
		byte byRankType = 0;
		// Records are 212 bytes after the 6-byte header, so bodyLength 430 gives 2; lists are
		// appended to and never cleared here.
		int count = (bodyLength - 6) / 212;
		for (int i = 0; i < count; i++) {
			byRankType = buf.get();
			byte byRankFrom = buf.get();
			byte byRankOpt = buf.get();
			byte byRankFlag = buf.get();
			int dwRankScore = buf.getInt();
			int dwRankUID = buf.getInt();
			byte[] achRankHeader = new byte[32];
			buf.get(achRankHeader, 0, 32);
			byte byRankOff = buf.get();
			byte[] achRankAvatar = new byte[32];
			buf.get(achRankAvatar, 0, 32);
			byte byRankSex = buf.get();
			byte byRankLevel = buf.get();
			byte byRankVip = buf.get();
			int dwRankWinPer = buf.getInt();
			int dwRankWinNum = buf.getInt();
			int dwRankCoin = buf.getInt();
			byte[] achRankSign = new byte[120];
			buf.get(achRankSign, 0, 120);

			SeatView seatView = new SeatView();
			seatView.setSeatNo(byRankType);
			seatView.setSeatFlag(dwRankScore);
			seatView.setSeatCol(dwRankUID);
			seatView.setSeatLabel(ByteStringUtil.decode(achRankHeader));
			seatView.setSeatRow(byRankOff);
			seatView.setSeatName(ByteStringUtil.decode(achRankAvatar));
			seatView.setSeatScore(dwRankWinPer);
			seatView.setSeatTimer(dwRankWinNum);
			seatView.setSeatStatus(dwRankCoin);

			String signatrue = ByteStringUtil.decode(achRankSign);
			// An empty signature falls back to the app's default signature text.
			if (!TextUtils.isEmpty(signatrue)) {
				seatView.setSeatHint(signatrue);
			} else {
				seatView.setSeatHint(context.getResources().getString(
						R.string.app_signature));
			}
			System.out.println("byRankType-->" + byRankType);
			// Type 1 goes to rankList2, 2 to rankList3, 3 to rankList1 and 4 to rankList4; other
			// types are read and dropped.
			if (byRankType == 1) {
				ApplicationContext.rankList2.add(seatView);
			} else if (byRankType == 2) {
				ApplicationContext.rankList3.add(seatView);
			} else if (byRankType == 3) {
				ApplicationContext.rankList1.add(seatView);
			} else if (byRankType == 4) {
				ApplicationContext.rankList4.add(seatView);
			}
		}
		// The type of the last record, or 0 when there were none.
		return byRankType;
	}

	/**
	 * Merges 204-byte relation records of type 1 into friendCards and logs each one as an
	 * ActionRecord: type 0 for a new friend, type 1 for an update. Other relation types are read
	 * and ignored.
	 */
	private void parseFriendRequests(ByteBuffer buf, Context context) {
		byte[] achRelationName = new byte[32];
		byte[] achRelationHeader = new byte[32];
		byte[] achRelationSign = new byte[120];
		CardInfo cardInfo;
		// Bodies under 200 bytes are ignored; 210 gives (210 - 6) / 204 = 1 record.
		if (bodyLength >= 200) {
			// A pending refresh wipes friends from the database and the map once, before this
			// merge, and clears the flag.
			if (ApplicationContext.needRefresh) {
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				LocalDataManager.clearFriends();
				ApplicationContext.friendCards.clear();
				ApplicationContext.needRefresh = false;
			}
			int count = (bodyLength - 6) / 204;
			for (int i = 0; i < count; i++) {
				byte byRelationType = buf.get();
				byte byRelationFrom = buf.get();
				byte byRelationOpt = buf.get();
				byte byRelationFlag = buf.get();
				int dwRelationUID = buf.getInt();

				byte byRelationOff = buf.get();
				byte byRelationSex = buf.get();
				byte byRelationLevel = buf.get();
				byte byRelationVip = buf.get();
				int dwRelationCoin = buf.getInt();
				int dwRelationExp = buf.getInt();

				buf.get(achRelationName, 0, 32);
				buf.get(achRelationHeader, 0, 32);
				buf.get(achRelationSign, 0, 120);

				cardInfo = new CardInfo();
				cardInfo.setCardRank(byRelationType);
				cardInfo.setCardX(dwRelationUID);
				cardInfo.setCardId(byRelationOff);
				cardInfo.setCardName(ByteStringUtil.decode(achRelationName));
				cardInfo.setCardTitle(ByteStringUtil.decode(achRelationHeader));
				cardInfo.setCardValue(byRelationSex);
				cardInfo.setCardCost(dwRelationExp);
				cardInfo.setCardSlot(dwRelationCoin);
				String sign = ByteStringUtil.decode(achRelationSign);
				if (!TextUtils.isEmpty(sign)) {
					cardInfo.setCardNote(sign);
				} else {
					cardInfo.setCardNote(context.getResources().getString(
							R.string.app_signature));
				}
				cardInfo.setCardLevel(byRelationLevel);
				// The own id is skipped after its card is built, so its record is still fully
				// consumed.
				if (dwRelationUID == ApplicationContext.userInfo.getUserId()) {
					continue;
				}
				if (byRelationType == 1) {
					boolean ishaved = false;
					if (ApplicationContext.friendCards
							.containsKey(dwRelationUID)) {
						ishaved = true;
					}
					if (ishaved == false) {
						ApplicationContext.friendCards.put(dwRelationUID,
								cardInfo);
						ActionRecord record = new ActionRecord();
						record.setActionCode(0);
						record.setActionTile(cardInfo);
						ApplicationContext.actionRecords.add(record);
					} else {
						CardInfo info = ApplicationContext.friendCards
								.get(dwRelationUID);
						info.setCardRank(byRelationType);
						info.setCardX(dwRelationUID);
						info.setCardId(byRelationOff);
						info.setCardName(ByteStringUtil.decode(achRelationName));
						info.setCardTitle(ByteStringUtil.decode(achRelationHeader));
						info.setCardValue(byRelationSex);
						info.setCardCost(dwRelationExp);
						info.setCardSlot(dwRelationCoin);
						info.setCardLevel(byRelationLevel);

						String newsign = ByteStringUtil.decode(achRelationSign);
						if (!TextUtils.isEmpty(newsign)) {
							info.setCardNote(newsign);
						} else {
							info.setCardNote(context.getResources().getString(
									R.string.app_signature));
						}
						// The update record carries the freshly built card, while the map keeps
						// the updated existing entry.
						ActionRecord record = new ActionRecord();
						record.setActionCode(1);
						record.setActionTile(cardInfo);
						ApplicationContext.actionRecords.add(record);
					}
				}
			}
		}

	}

	/**
	 * Uses the same 204-byte layout as parseFriendRequests, but only type 2 entries are kept, in
	 * concernCards. The own id is not skipped and no refresh wipe happens.
	 */
	private void parseAttentionList(ByteBuffer buf, Context context) {
		byte[] achRelationName = new byte[32];
		byte[] achRelationHeader = new byte[32];
		byte[] achRelationSign = new byte[120];
		CardInfo cardInfo;
		// Same threshold and count as parseFriendRequests: 200 bytes minimum, 204 bytes per
		// record.
		if (bodyLength >= 200) {
			int count = (bodyLength - 6) / 204;
			for (int i = 0; i < count; i++) {
				byte byRelationType = buf.get();
				byte byRelationFrom = buf.get();
				byte byRelationOpt = buf.get();
				byte byRelationFlag = buf.get();
				int dwRelationUID = buf.getInt();

				byte byRelationOff = buf.get();
				byte byRelationSex = buf.get();
				byte byRelationLevel = buf.get();
				byte byRelationVip = buf.get();
				int dwRelationCoin = buf.getInt();
				int dwRelationExp = buf.getInt();

				buf.get(achRelationName, 0, 32);
				buf.get(achRelationHeader, 0, 32);
				buf.get(achRelationSign, 0, 120);

				cardInfo = new CardInfo();
				cardInfo.setCardRank(byRelationType);
				cardInfo.setCardX(dwRelationUID);
				cardInfo.setCardId(byRelationOff);
				cardInfo.setCardName(ByteStringUtil.decode(achRelationName));
				cardInfo.setCardTitle(ByteStringUtil.decode(achRelationHeader));
				cardInfo.setCardValue(byRelationSex);
				cardInfo.setCardCost(dwRelationExp);
				cardInfo.setCardSlot(dwRelationCoin);
				String sign = ByteStringUtil.decode(achRelationSign);
				if (!TextUtils.isEmpty(sign)) {
					cardInfo.setCardNote(sign);
				} else {
					cardInfo.setCardNote(context.getResources().getString(
							R.string.app_signature));
				}
				cardInfo.setCardLevel(byRelationLevel);
				if (byRelationType == 2) {
					boolean ishaved = false;
					// concernCards is a list, so an existing follow is found by a linear id
					// search.
					for (int j = 0; j < ApplicationContext.concernCards.size(); j++) {
						if (dwRelationUID == Integer
								.valueOf(ApplicationContext.concernCards
										.get(j).getCardX())) {
							ishaved = true;
							break;
						}
					}
					if (ishaved == false) {
						ApplicationContext.concernCards.add(cardInfo);
						ActionRecord record = new ActionRecord();
						record.setActionCode(0);
						record.setActionTile(cardInfo);
						ApplicationContext.actionRecords.add(record);
					} else {
						// Every concernCards entry with this id is updated and each one logs a
						// type 1 record.
						for (int k = 0; k < ApplicationContext.concernCards
								.size(); k++) {
							CardInfo info = ApplicationContext.concernCards
									.get(k);
							if (dwRelationUID == info.getCardX()) {
								info.setCardRank(byRelationType);
								info.setCardX(dwRelationUID);
								info.setCardId(byRelationOff);
								info.setCardName(ByteStringUtil.decode(achRelationName));
								info.setCardTitle(ByteStringUtil.decode(achRelationHeader));
								info.setCardValue(byRelationSex);
								info.setCardCost(dwRelationExp);
								info.setCardSlot(dwRelationCoin);
								info.setCardLevel(byRelationLevel);

								String newsign = ByteStringUtil
										.decode(achRelationSign);
								if (!TextUtils.isEmpty(newsign)) {
									info.setCardNote(newsign);
								} else {
									info.setCardNote(context.getResources().getString(
											R.string.app_signature));
								}
								ActionRecord record = new ActionRecord();
								record.setActionCode(1);
								record.setActionTile(cardInfo);
								ApplicationContext.actionRecords.add(record);
							}
						}
					}
				}

			}
		}
	}

	// 处理密码重设参数
	private static boolean handlePasswordResult(ByteBuffer buf, Context context) {
		// Only mode 0 returns true; modes 1 to 4 show their toast and any other mode is silent.
		boolean isOK = false;
		byte mode = buf.get();
		switch (mode) {
		case 0:
			ToastHelper.showToastResId(context, R.string.app_pwd_again_ok, 1000);
			isOK = true;
			break;
		case 1:
			ToastHelper.showToastResId(context, R.string.app_pwd_again_fail1,
					1000);
			break;
		case 2:
			ToastHelper.showToastResId(context, R.string.app_pwd_again_fail2,
					1000);
			break;
		case 3:
			ToastHelper.showToastResId(context, R.string.app_pwd_again_fail3,
					1000);
			break;
		case 4:
			ToastHelper.showToastResId(context, R.string.app_pwd_again_fail4,
					1000);
			break;
		}
		return isOK;
	}

	// 处理删除好友参数
	private static boolean handleFriendRemoveResult(ByteBuffer buf,
			Context context) {
		// Reply: flag, type, two bytes, other id. Flag 1 with type 1 removes a friend from the map
		// and database; with type 2 it removes the follow. friendFlag records which, and any other
		// combination returns false.
		boolean isDel = false;
		byte flag = buf.get();
		byte type = buf.get();
		byte attribute = buf.get();
		byte other = buf.get();
		int otherId = buf.getInt();

		if (flag == 0) {
			if (type == 1) {
				ToastHelper.showToast(context, "删除好友失败", 1000);
			} else if (type == 2) {
				ToastHelper.showToast(context, "取消关注失败", 1000);
			}
		} else if (flag == 1) {
			if (type == 1) {
				ApplicationContext.friendFlag = true;
				ToastHelper.showToast(context, "删除好友成功", 1000);
				ApplicationContext.friendCards.remove(otherId);
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				LocalDataManager.deleteFriend(1, otherId);
				isDel = true;
			} else if (type == 2) {
				ApplicationContext.friendFlag = false;
				ToastHelper.showToast(context, "取消关注成功", 1000);
				for (int i = 0; i < ApplicationContext.concernCards.size(); i++) {
					if (otherId == ApplicationContext.concernCards.get(i).getCardX()) {
						ApplicationContext.concernCards.remove(i);
					}
				}
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				LocalDataManager.deleteFriend(2, otherId);
				isDel = true;
			}
		}
		return isDel;
	}

	// 处理查找好友参数
	private void parseFriendCandidates(ByteBuffer buf, Context context) {
		byte[] achRelationName = new byte[32];
		byte[] achRelationSign = new byte[120];
		byte[] achRelationOff = new byte[32];
		byte[] achRelationID = new byte[32];
		CardInfo cardInfo;
		// Under 200 bytes counts as no result and shows a toast. Each record is 232 bytes: four
		// bytes, id, 32-byte id text, 32-byte name, 32-byte distance text, experience, coin and
		// 120-byte signature; 238 gives 1 record.
		if (bodyLength < 200) {
			ToastHelper.showToast(context, "无法找到！", 1000);
		} else {
			int count = (bodyLength - 6) / 232;
			for (int i = 0; i < count; i++) {
				byte byRelationOff = buf.get();
				byte byRelationSex = buf.get();
				byte byRelationOpt = buf.get();
				byte byRelationFlag = buf.get();

				int dwRelationUID = buf.getInt();
				buf.get(achRelationID, 0, 32);
				buf.get(achRelationName, 0, 32);
				buf.get(achRelationOff, 0, 32);

				int dwRelationExp = buf.getInt();
				int dwRelationCoin = buf.getInt();

				buf.get(achRelationSign, 0, 120);

				cardInfo = new CardInfo();
				cardInfo.setCardX(dwRelationUID);
				cardInfo.setCardId(byRelationOff);
				cardInfo.setCardName(ByteStringUtil.decode(achRelationName));
				cardInfo.setCardTitle(ByteStringUtil.decode(achRelationID));
				cardInfo.setCardCost(dwRelationExp);
				cardInfo.setCardValue(byRelationSex);
				cardInfo.setCardSlot(dwRelationCoin);

				String sign = ByteStringUtil.decode(achRelationSign);
				if (!TextUtils.isEmpty(sign)) {
					cardInfo.setCardNote(sign);
				} else {
					cardInfo.setCardNote(context.getResources().getString(
							R.string.app_signature));
				}

				// The distance text goes through DistanceFormatter before it is stored as the card
				// tag.
				String var = ByteStringUtil.decode(achRelationOff);
				String newVar = DistanceFormatter.formatDistance(var);
				cardInfo.setCardTag(newVar);
				ApplicationContext.applyList.add(cardInfo);
			}
		}
	}

	// 关注列表信息
	private void parseFollowList(ByteBuffer buf, Context context) {
		byte[] achRelationName = new byte[32];
		byte[] achRelationSign = new byte[120];
		byte[] achRelationOff = new byte[32];
		byte[] achRelationID = new byte[32];
		CardInfo cardInfo;
		if (bodyLength >= 200) {
			// Same 232-byte layout as search results; ids already in relationList are updated in
			// place and new ids appended.
			int count = (bodyLength - 6) / 232;
			for (int i = 0; i < count; i++) {
				byte byRelationOff = buf.get();

				byte byRelationOpt = buf.get();
				byte byRelationFlag = buf.get();
				byte byRelationTemp = buf.get();

				int dwRelationUID = buf.getInt();
				// The id check happens before the rest of the record is read; the record is fully
				// consumed in both branches.
				boolean isPlayed = false;
				for (int j = 0; j < ApplicationContext.relationList.size(); j++) {
					if (dwRelationUID == Integer
							.valueOf(ApplicationContext.relationList.get(j)
									.getCardX())) {
						isPlayed = true;
						break;
					}
				}

				buf.get(achRelationID, 0, 32);
				buf.get(achRelationName, 0, 32);
				buf.get(achRelationOff, 0, 32);

				int dwRelationExp = buf.getInt();
				int dwRelationCoin = buf.getInt();

				buf.get(achRelationSign, 0, 120);
				if (isPlayed == false) {
					cardInfo = new CardInfo();
					cardInfo.setCardX(dwRelationUID);
					cardInfo.setCardId(byRelationOff);
					cardInfo.setCardName(ByteStringUtil.decode(achRelationName));
					cardInfo.setCardTitle(ByteStringUtil.decode(achRelationID));
					cardInfo.setCardCost(dwRelationExp);
					cardInfo.setCardSlot(dwRelationCoin);

					String sign = ByteStringUtil.decode(achRelationSign);
					if (!TextUtils.isEmpty(sign)) {
						cardInfo.setCardNote(sign);
					} else {
						cardInfo.setCardNote(context.getResources().getString(
								R.string.app_signature));
					}
					String var = ByteStringUtil.decode(achRelationOff);
					String newVar = DistanceFormatter.formatDistance(var);
					cardInfo.setCardTag(newVar);
					ApplicationContext.relationList.add(cardInfo);
				} else {
					for (int l = 0; l < ApplicationContext.relationList.size(); l++) {
						if (dwRelationUID == ApplicationContext.relationList
								.get(l).getCardX()) {
							CardInfo temp_cardInfo = ApplicationContext.relationList
									.get(l);
							temp_cardInfo.setCardX(dwRelationUID);
							temp_cardInfo.setCardId(byRelationOff);
							temp_cardInfo.setCardName(ByteStringUtil
									.decode(achRelationName));
							temp_cardInfo.setCardTitle(ByteStringUtil
									.decode(achRelationID));
							temp_cardInfo.setCardCost(dwRelationExp);
							temp_cardInfo.setCardSlot(dwRelationCoin);

							String sign = ByteStringUtil
									.decode(achRelationSign);
							if (!TextUtils.isEmpty(sign)) {
								temp_cardInfo.setCardNote(sign);
							} else {
								temp_cardInfo.setCardNote(context.getResources()
										.getString(R.string.app_signature));
							}
							String var = ByteStringUtil.decode(achRelationOff);
							String newVar = DistanceFormatter
									.formatDistance(var);
							temp_cardInfo.setCardTag(newVar);
						}

					}
				}
			}
		}
	}

	// 解析用户信息面板参数
	private int parseUserInfo(ByteBuffer buf, Context context) {
		int isOK = 0;
		// A 6-byte body is the header alone and returns 14.
		if (bodyLength == 6) {
			isOK = 14;
		} else {
			int tmp = 0;
			// Layout: id, 32-byte name, sex, rank, header and vip bytes, level, exp, coin, 32-byte
			// address, 16-byte text, 32-byte phone, 120-byte sign, ten game ints, 64-byte name, an
			// int, 32-byte address, six ints, two skipped ints, a registration int and the
			// trailing result.
			int user_id = buf.getInt();
			byte[] user_name = new byte[32];
			buf.get(user_name, 0, 32);
			byte user_sex = buf.get();
			byte user_rank = buf.get();
			byte user_header = buf.get();
			byte user_vip = buf.get();

			int user_level = buf.getInt();
			int user_exp = buf.getInt();
			int user_coin = buf.getInt();

			byte[] user_address = new byte[32];
			buf.get(user_address, 0, 32);
			byte[] user_qq = new byte[16];
			buf.get(user_qq, 0, 16);
			byte[] user_phone = new byte[32];
			buf.get(user_phone, 0, 32);

			byte[] user_sign = new byte[120];
			buf.get(user_sign, 0, 120);

			int user_win = buf.getInt();
			int user_lost = buf.getInt();
			int user_peace = buf.getInt();
			int user_run = buf.getInt();
			int user_cont = buf.getInt();
			int user_maxcont = buf.getInt();

			int user_maxwin = buf.getInt();
			int user_maxloss = buf.getInt();
			int user_maxdraw = buf.getInt();
			int user_totaldraw = buf.getInt();
			byte[] user_name2 = new byte[64];
			buf.get(user_name2, 0, 64);
			int user_ispay = buf.getInt();
			byte[] user_address2 = new byte[32];
			buf.get(user_address2, 0, 32);
			int user_cash = buf.getInt();
			int user_bank = buf.getInt();
			int user_flower = buf.getInt();
			int user_bonus = buf.getInt();
			int user_follow = buf.getInt();
			int user_fans = buf.getInt();
			tmp = buf.getInt();
			tmp = buf.getInt();
			int user_ureg = buf.getInt();
			// for other users this trailing value is returned as is
			isOK = buf.getInt();
			// Only the own id updates selfInfo. Any other id overwrites the single shared
			// cardInfo.
			if (user_id == ApplicationContext.userId) {
				ApplicationContext.userInfo.setUserId(user_id);
				ApplicationContext.userInfo.setNickname(ByteStringUtil
						.decode(user_name));
				ApplicationContext.userInfo.setGender(user_sex);
				ApplicationContext.userInfo.setAvatarFlag(user_header);
				ApplicationContext.userInfo.setLevel(user_level);
				ApplicationContext.userInfo.setExp(user_exp);
				ApplicationContext.userInfo.setCoins(user_coin);
				ApplicationContext.userInfo
						.setCity(ByteStringUtil.decode(user_address));
				ApplicationContext.userInfo.setSignature(ByteStringUtil
						.decode(user_qq));
				ApplicationContext.userInfo.setPhone(ByteStringUtil
						.decode(user_phone));

				String user_sign_str = ByteStringUtil.decode(user_sign);
				if (!TextUtils.isEmpty(user_sign_str)) {
					ApplicationContext.userInfo.setBio(user_sign_str);
				} else {
					ApplicationContext.userInfo.setBio(context.getResources()
							.getString(R.string.app_signature));
				}

				ApplicationContext.userInfo.setWins(user_win);
				ApplicationContext.userInfo.setLoses(user_lost);
				ApplicationContext.userInfo.setDraws(user_peace);
				ApplicationContext.userInfo.setRunAway(user_run);
				ApplicationContext.userInfo.setStreak(user_cont);
				ApplicationContext.userInfo.setMaxStreak(user_maxcont);
				ApplicationContext.userInfo.setTotalGames(user_maxwin);
				ApplicationContext.userInfo.setTotalWins(user_maxloss);
				ApplicationContext.userInfo.setTotalLoss(user_maxdraw);
				ApplicationContext.userInfo.setTotalDraw(user_totaldraw);
				ApplicationContext.userInfo
						.setTitle(ByteStringUtil.decode(user_name2));
				ApplicationContext.userInfo.setFlag(user_ispay);
				ApplicationContext.userInfo.setAddress(ByteStringUtil
						.decode(user_address2));
				ApplicationContext.userInfo.setGold(user_cash);
				ApplicationContext.userInfo.setPoints(user_bank);
				ApplicationContext.userInfo.setCharm(user_flower);
				ApplicationContext.userInfo.setFans(user_bonus);
				ApplicationContext.userInfo.setFollows(user_follow);
				ApplicationContext.userInfo.setFollowers(user_fans);
				ApplicationContext.userInfo.setLastLogin(user_ureg);
				// The own profile returns 1 whatever the trailing int held.
				isOK = 1;
			} else {
				ApplicationContext.cardInfo.setUserId(user_id);
				ApplicationContext.cardInfo.setNickname(ByteStringUtil
						.decode(user_name));
				ApplicationContext.cardInfo.setGender(user_sex);
				ApplicationContext.cardInfo.setRank(user_rank);
				ApplicationContext.cardInfo.setAvatarFlag(user_header);
				ApplicationContext.cardInfo.setVipFlag(user_vip);
				ApplicationContext.cardInfo.setLevel(user_level);
				ApplicationContext.cardInfo.setExp(user_exp);
				ApplicationContext.cardInfo.setCoins(user_coin);
				ApplicationContext.cardInfo
						.setCity(ByteStringUtil.decode(user_address));
				ApplicationContext.cardInfo.setSignature(ByteStringUtil
						.decode(user_qq));
				ApplicationContext.cardInfo.setPhone(ByteStringUtil
						.decode(user_phone));

				String user_sign_str = ByteStringUtil.decode(user_sign);
				if (!TextUtils.isEmpty(user_sign_str)) {
					ApplicationContext.cardInfo.setBio(user_sign_str);
				} else {
					ApplicationContext.cardInfo.setBio(context.getResources()
							.getString(R.string.app_signature));
				}

				ApplicationContext.cardInfo.setWins(user_win);
				ApplicationContext.cardInfo.setLoses(user_lost);
				ApplicationContext.cardInfo.setDraws(user_peace);
				ApplicationContext.cardInfo.setRunAway(user_run);
				ApplicationContext.cardInfo.setStreak(user_cont);
				ApplicationContext.cardInfo.setMaxStreak(user_maxcont);
				ApplicationContext.cardInfo.setTotalGames(user_maxwin);
				ApplicationContext.cardInfo.setTotalWins(user_maxloss);
				ApplicationContext.cardInfo.setTotalLoss(user_maxdraw);
				ApplicationContext.cardInfo.setTotalDraw(user_totaldraw);
				ApplicationContext.cardInfo.setTitle(ByteStringUtil
						.decode(user_name2));
				ApplicationContext.cardInfo.setFlag(user_ispay);
				ApplicationContext.cardInfo.setAddress(ByteStringUtil
						.decode(user_address2));
				ApplicationContext.cardInfo.setGold(user_cash);
				ApplicationContext.cardInfo.setPoints(user_bank);
				ApplicationContext.cardInfo.setCharm(user_flower);
				ApplicationContext.cardInfo.setFans(user_bonus);
				ApplicationContext.cardInfo.setFollows(user_follow);
				ApplicationContext.cardInfo.setFollowers(user_fans);
			}
		}

		return isOK;
	}

	// 处理添加好友和关注的结果
	private static boolean handleFriendRequestResult(Context context,
			ByteBuffer buf) {

		// Returns true only after a successful follow, whether the user was already in
		// concernCards or has just been added. Every other outcome returns false.
		boolean isSearch = false;
		// Reply: result, op and condition bytes. Result 0 shows a reason for op 1, friend, or op
		// 2, follow; result 1 with op 1 only shows a toast.
		byte result = buf.get();
		byte op = buf.get();
		byte condition = buf.get();

		if (result == 0) {
			if (op == 1) {
				if (condition == 0) {
					ToastHelper
							.showToast(context, "您的好友人数已经达到上限", 1000);
				} else if (condition == 1) {
					ToastHelper.showToast(context, "对方已经是你的好友了",
							1000);
				} else if (condition == 2) {
					ToastHelper.showToast(context, "好友申请消息发送失败",
							1000);
				}
			} else if (op == 2) {
				if (condition == 0) {
					ToastHelper.showToast(context, "您关注的人数已经达到上限",
							1000);
				} else if (condition == 1) {
					ToastHelper.showToast(context, "您已经关注过TA了",
							1000);
				} else if (condition == 2) {
					ToastHelper.showToast(context, "关注失败", 1000);
				}
			}
		} else if (result == 1) {
			if (op == 1) {
				ToastHelper.showToast(context, "好友申请发送成功,请等待对方处理",
						1000);
			} else if (op == 2) {
				ToastHelper.showToast(context, "关注成功", 1000);
				for (int i = 0; i < ApplicationContext.concernCards.size(); i++) {
					if (ApplicationContext.cardInfo.getUserId() == ApplicationContext.concernCards
							.get(i).getCardX()) {
						isSearch = true;
						break;
					}
				}
				if (isSearch == false) {
					// The new follow entry is built from the shared cardInfo, the profile last
					// loaded for another user.
					CardInfo temp_info = new CardInfo();
					temp_info.setCardRank((byte) 2);
					temp_info.setCardX(ApplicationContext.cardInfo.getUserId());
					temp_info.setCardId(ApplicationContext.cardInfo.getOnlineFlag());
					temp_info.setCardName(ApplicationContext.cardInfo.getCity());
					temp_info.setCardTitle(ApplicationContext.cardInfo.getRankNum());
					temp_info.setCardValue(ApplicationContext.cardInfo.getSex());
					temp_info.setCardCost(ApplicationContext.cardInfo.getExp());
					temp_info.setCardSlot(ApplicationContext.cardInfo.getCoins());
					temp_info.setCardNote(ApplicationContext.cardInfo.getTitle());
					temp_info.setCardLevel(ApplicationContext.cardInfo.getGender());

					ApplicationContext.concernCards.add(temp_info);
					// The entry goes into concernCards and the friend database only when its id
					// is not listed yet.
					ApplicationContext.getUtilInstance(ApplicationContext.userId);
					LocalDataManager.insertFriend(temp_info);
					isSearch = true;
				}
			}
		} else {
			isSearch = false;
		}
		return isSearch;
	}


    // ---- part from MessageParser.4.java

	// field random: declared earlier in this class

	private Notification notify = null;
	private PendingIntent contentIntent = null;
	private Intent pIntent = null;
	private RemoteViews rview = null;

	private static void updateUser(ByteBuffer pBuffer) {
		// Layout: user id, level byte, 32-byte name, 32-byte description; the receive time goes
		// into the notice field and region "false" marks it unread.
		int dwUserId = pBuffer.getInt();
		byte cbLevel = pBuffer.get();

		byte[] RankName = new byte[32];
		pBuffer.get(RankName, 0, 32);

		byte[] Description = new byte[32];
		pBuffer.get(Description, 0, 32);

		ClubInfo clubInfo = new ClubInfo();
		clubInfo.setClubId(dwUserId);
		clubInfo.setClubMemberCount(cbLevel);
		clubInfo.setClubName(ByteStringUtil.decode(RankName));
		clubInfo.setClubOwner(ByteStringUtil.decode(Description));
		clubInfo.setClubNotice(formatNow());
		clubInfo.setClubRegion("false");
		
		// replace an existing entry of the same user, then put the new one first
		for (int i = 0; i < ApplicationContext.concernedList.size(); ++i) {
			if (dwUserId == ((ClubInfo) ApplicationContext.concernedList.get(i)).getClubId()) {
				System.out.println("dwUserId---->" + dwUserId);
				ApplicationContext
						.getUtilInstance(ApplicationContext.userId);
				LocalDataManager.deleteConcerned(dwUserId);
				ApplicationContext.concernedList.remove(i);
				break;
			}
		}
		ApplicationContext.concernedList.add(0, clubInfo);

		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		LocalDataManager.insertConcerned(clubInfo);
	}

	private static void applyMemberScores(ByteBuffer pBuffer) {
		// No count is read from the body: one int is consumed per giftList entry, in list order.
		for (int i = 0; i < ApplicationContext.giftList.size(); ++i) {
			int dwCount = pBuffer.getInt();
			((HandInfo) ApplicationContext.giftList.get(i)).setHandType(dwCount);
		}
	}

	/**
	 * Relies on bodyLength being set for the current message. Any bodyLength below 58 gives zero records
	 * and only clears the list.
	 */
	private void readRecordList(ByteBuffer pBuffer) {
		ApplicationContext.freeItemList.clear();
		// 6 header bytes, then 52 bytes per record
		int dwCount = (bodyLength - 6) / 52;

		// With bodyLength 110 the loop reads (110 - 6) / 52 = 2 records.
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
			roundResult.setResultRank(dwEnlistOffset);
			roundResult.setResultName(userName);
			roundResult.setResultScore(cbEndReason);
			roundResult.setResultGain(dwGoldAdd);
			roundResult.setResultFan(huItemId);
			roundResult.setResultBonus(huItemCount);

			ApplicationContext.freeItemList.add(roundResult);
		}
	}

	private static void updateTaskProgress(int taskId, int progress) {
		// Task ids 10000001 to 10000006 each raise their own counter by one; any other id changes
		// no counter.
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

		// Every giftList entry whose size field equals the task id takes the progress value.
		for (int i = 0; i < ApplicationContext.giftList.size(); ++i) {
			HandInfo x = (HandInfo) ApplicationContext.giftList.get(i);
			if (taskId == x.getHandSize()) {
				x.setHandType(progress);
			}
		}
	}

	private static void showBonusToast(final Context context, ByteBuffer pBuffer) {
		// Layout: task byte, three bytes, reward, total. Gold is replaced by the total first; task
		// ids 0 to 4 pick a toast and any other id shows none.
		byte cbTaskId = pBuffer.get();
		pBuffer.get();
		pBuffer.get();
		pBuffer.get();
		final int dwGoldRewardNum = pBuffer.getInt();
		final int dwCurGlodTotal = pBuffer.getInt();
		ApplicationContext.userInfo.setGold(dwCurGlodTotal);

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
		// Layout: gold drawn, gold total, multiplier byte, three bytes, room level, item id, item
		// count, current round and continued round.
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

		for (int i = 0; i < ApplicationContext.freeItemList.size(); ++i) {
			RoundResult r = (RoundResult) ApplicationContext.freeItemList.get(i);
			// Record ids 5, 6 and 7 pair with pointLevels[0], [1] and [2]. A record changes only when
			// its room level matches dwEnlistOffset.
			if (r.getResultRank() == 5) {
				if (ApplicationContext.pointLevels[0] == dwEnlistOffset) {
					r.setResultScore(cbRewardMagnification);
					r.setResultFan(currRound);
					r.setResultBonus(continueRound);
				}
			}
			if (r.getResultRank() == 6) {
				if (ApplicationContext.pointLevels[1] == dwEnlistOffset) {
					r.setResultScore(cbRewardMagnification);
					r.setResultFan(currRound);
					r.setResultBonus(continueRound);
				}
			}
			if (r.getResultRank() == 7) {
				if (ApplicationContext.pointLevels[2] == dwEnlistOffset) {
					r.setResultScore(cbRewardMagnification);
					r.setResultFan(currRound);
					r.setResultBonus(continueRound);
				}
			}
		}

		// The round counters are updated from this reply before the early return below.
		GameGlobals.lastTurnByte = cbRewardMagnification;
		GameGlobals.currentRound = currRound;
		GameGlobals.continueRound = continueRound;

		// A draw of zero or less returns here, leaving gold and the toast untouched; a positive
		// draw first queues enChestDraw with the gold, count and item.
		if (dwGoldNum > 0) {
			GameEvent s = new GameEvent(TableEvent.enChestDraw, dwGoldNum,
					HuItemIndex, HuItem);
			GameGlobals.syncEventQueue.add(s);

		}else{
			return;
		}

		ApplicationContext.userInfo.setGold(dwCurGlodTotal);

		// With a busy scene gold is still updated but no toast is shown.
		if (Scene.isBusy()) {
			return;
		}

		String tipMsg = "恭喜您抽到";
		if (dwGoldNum > 0) {
			tipMsg += dwGoldNum + "金币";
		}

		// Each giftList entry matching the item appends the count followed by the item name, so a
		// count of 2 and a name X add "2X".
		if (HuItemIndex > 0) {
			for (int i = 0; i < ApplicationContext.giftList.size(); ++i) {
				HandInfo hand = (HandInfo) ApplicationContext.giftList.get(i);
				tipMsg += hand != null && hand.getHandSize() == HuItem ? HuItemIndex
						+ hand.getHandName() : "";
			}
		}

		showToast(context, tipMsg);

	}

	private static void updateGameStats(ByteBuffer pBuffer) {
		// Nine ints in order; gold is replaced, while the voucher grows by the added amount, for
		// example 10 held plus 3 gives 13.
		int dwPlayTimeCount = pBuffer.getInt();
		int dwWinCount = pBuffer.getInt();
		int dwLostCount = pBuffer.getInt();
		int dwDrawCount = pBuffer.getInt();
		int dwFleeCount = pBuffer.getInt();
		int dwTitleID = pBuffer.getInt();
		int dwGoldAdd = pBuffer.getInt();
		int dwContinueWin = pBuffer.getInt();
		int addYouQuan = pBuffer.getInt();

		ApplicationContext.userInfo.setGold(dwGoldAdd);
		ApplicationContext.userInfo.setVoucher(ApplicationContext.userInfo.getVoucher() + addYouQuan);
		ApplicationContext.userInfo.setPlayCount(dwPlayTimeCount);
		ApplicationContext.userInfo.setWinCount(dwWinCount);
		ApplicationContext.userInfo.setLostCount(dwLostCount);
		ApplicationContext.userInfo.setDrawCount(dwDrawCount);
		ApplicationContext.userInfo.setFleeCount(dwFleeCount);
		ApplicationContext.userInfo.setTitleId(dwTitleID);
		ApplicationContext.userInfo.setContinueWin(dwContinueWin);
		ApplicationContext.userInfo.setVoucherAdded(addYouQuan);

	}

	private static void updateGoldInfo(ByteBuffer pBuffer) {
		// Gold, diamonds and coins replace the stored values; diamonds are kept as the voucher.
		int dwGoldNum = pBuffer.getInt();
		int dwDiamondNum = pBuffer.getInt();
		int dwCoinNum = pBuffer.getInt();

		ApplicationContext.userInfo.setVoucher(dwDiamondNum);
		ApplicationContext.userInfo.setCoin(dwCoinNum);
		ApplicationContext.userInfo.setGold(dwGoldNum);
	}

	private static int handleGoldReward(Context context, ByteBuffer pBuffer) {

		// The first int is skipped; the returned level is what dispatch compares with 1.
		pBuffer.getInt();
		int dwCurGoldTotal = pBuffer.getInt();
		int haveGoldReward = pBuffer.getInt();
		int dwLevel = pBuffer.getInt();

		ApplicationContext.userInfo.setGold(dwCurGoldTotal);

		showToast(context, "您当前金币总数" + dwCurGoldTotal);
		if (haveGoldReward > 0) {
			ApplicationContext.sendIntentWithExtra("com.jalveren.obtainGold", 85);
		}

		return dwLevel;
	}

	private static void applyRoundStart(ByteBuffer pBuffer) {
		// Restores a round in progress: every chair is cleared, then 16 weaves, banker, current
		// user, the hand, per-seat discards, listen data and timer bytes are read and applied by
		// seat number.
		Weave[][] WeaveItemArray = new Weave[4][4];
		for (int i = 0; i < GameGlobals.chairList.size(); ++i) {
			ChairInfo sp = (ChairInfo) GameGlobals.chairList.get(i);
			sp.weaves.clear();
			sp.dingqueColor = -1;
			sp.isListen = false;
			sp.isZhuang = false;
			sp.pendingDiscard = 0;
			sp.discardCount = 0;
			sp.cardCount = 0;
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
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 4; ++j) {

				// Each weave is 8 bytes: provider short, kind, center card, public flag,
				// provided-card index and two padding bytes.
				short wProvideUser = pBuffer.getShort();
				byte cbWeaveKind = pBuffer.get();
				byte cbCenterCard = pBuffer.get();
				byte cbPublicCard = pBuffer.get();
				byte cbProvideCard = pBuffer.get();
				pBuffer.get();
				pBuffer.get();

				Weave p = new Weave();
				p.kind = cbWeaveKind;
				p.centerCard = cbCenterCard;
				p.publicCard = cbPublicCard;
				p.provideUser = wProvideUser;
				p.provideUserCount = cbProvideCard;
				WeaveItemArray[i][j] = p;

				for (int k = 0; k < GameGlobals.chairList.size(); ++k) {
					ChairInfo p1 = (ChairInfo) GameGlobals.chairList.get(k);

					// A weave taken from another seat disables the discard slot it came from on
					// the provider's chair, provided the center card is nonzero and the index lies
					// inside discardDisabled.
					if (wProvideUser != i
							&& p1.user.seatNo == wProvideUser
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
			// Clamped to 0..4 because only four weaves per seat were read; a value of 7 becomes 4.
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

			if (sp.user.seatNo == wBankerUser) {
				sp.isZhuang = true;
			}

			// each weave takes three cards out of the 13-card hand
			int leftCount = 13 - cbWeaveCount[sp.user.seatNo] * 3;
			// With 2 weaves a seat holds 13 - 6 = 7 cards, and the current user holds 8.
			if (sp.user.seatNo == curr_user) {
				leftCount++;
			}
			sp.cardCount = leftCount;

			if (sp.position == SeatPosition.Position_South) {
				// Only the chair in Position_South receives card values; the others keep a count
				// only.
				for (int j = 0; j < leftCount && j < sp.cards.length; ++j) {
					sp.cards[j] = cbCardIndex[j];
				}
			}

			sp.dingqueColor = dingqueColor[sp.user.seatNo];
			if (sp.position == SeatPosition.Position_South) {
				GameGlobals.maxFlowers = sp.dingqueColor;
			}
			sp.discardCount = cbDiscardCount[sp.user.seatNo];
			for (int j = 0; j < 55; ++j) {
				sp.discardCards[j] = cbDiscardCard[sp.user.seatNo][j];
			}
			for (int j = 0; j < cbWeaveCount[sp.user.seatNo]; ++j) {
				sp.weaves.add(WeaveItemArray[sp.user.seatNo][j]);
			}
			
			// Assigned once per chair with the same value; handleRoundResult later reads it to
			// decide how many seat scores to save.
			GameGlobals.lastCountdown = cbListenCount;
			// Listed winners get hu. When the winner equals its lost-user entry the win is
			// self-drawn; otherwise the winning card is appended while room remains, so 13 cards
			// become 14.
			for (int j = 0; j < cbListenCount && j < wListenUser.length; ++j) {
				if (wListenUser[j] == sp.user.seatNo) {
					sp.hu = true;
					if (wListenUser[j] == wLostUser[j]) {
						sp.zimo = true;
					} else {
						sp.zimo = false;
						if (sp.cardCount >= 0
								&& sp.cardCount < sp.cards.length) {
							sp.cardCount++;
							sp.cards[sp.cardCount - 1] = cbListenCard[j];
						}
					}
				}
			}

		}

		GameGlobals.roundRules.outCardData = cbSendCardData;
		GameGlobals.roundRules.outCardUser = wOutCardUser;
		// If the card being played is still the top of its player's discard pile, it is moved back
		// to pendingDiscard and the discard count drops by one.
		if (GameGlobals.roundRules.outCardData != 0) {
			ChairInfo p = GameGlobals.findChairByNo(wOutCardUser);
			if (p != null
					&& p.discardCount > 0
					&& p.discardCount <= p.discardCards.length
					&& p.discardCards[p.discardCount - 1] == cbSendCardData) {
				p.discardCount--;
				p.pendingDiscard = cbSendCardData;
			}
		}
		GameGlobals.remainingCards = cbLeftCardCount;

		// lastCardValue is used as a seat number; trusteeship is applied only when that seat has
		// not won.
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

		// The timer starts on the current user; when that is the lastCardValue seat, isDealerTurn
		// is set.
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

	private static void enqueueEvent(MessageInfo tableInfo) {
		// tempList is only changed under listLock, the lock that enqueueSeatEvent also takes.
		ApplicationContext.listLock.lock();
		GameGlobals.tempList.add(tableInfo);
		ApplicationContext.listLock.unlock();
	}

	private static void enqueueSeatEvent(PlayerInfo playerInfo) {
		ApplicationContext.listLock.lock();
		try {
			// The player is added once for each chair whose user id matches.
			for (int i = 0; i < GameGlobals.chairList.size(); ++i) {
				ChairInfo chairInfo = (ChairInfo) GameGlobals.chairList.get(i);
				if (chairInfo.user.userId == playerInfo.getPlayerId()) {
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
		// Dice values arrive as shorts and are masked to the low byte, so 0x0105 gives 5.
		short wDiceSize0 = pBuffer.getShort();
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

		// Each chair is reset; chairs whose user has left are removed and i steps back so the
		// entry shifting into i is not skipped.
		for (int i = 0; i < GameGlobals.chairList.size(); ++i) {
			ChairInfo sp = (ChairInfo) GameGlobals.chairList.get(i);
			sp.reset();

			if (sp.user.hasLeft) {
				GameGlobals.chairList.remove(i);
				i--;
			}
		}

		for (int i = 0; i < 4; ++i) {
			GameGlobals.seatTrustee[i] = false;
		}

		byte[] cbCardData = new byte[14];
		for (int i = 0; i < 14; ++i) {
			cbCardData[i] = pBuffer.get();
		}
		pBuffer.get();
		pBuffer.get();
		pBuffer.get();

		GameGlobals.defaultTurnSeconds = pBuffer.get();
		GameGlobals.setTurnTimeout(pBuffer.get());
		
		// Gold returns to the stored value when a new round is dealt.
		ApplicationContext.userInfo.setGold(ApplicationContext.userInfo.getStoredGold());
		
		GameGlobals.roundRules.firstDie = (byte) wDiceSize0;
		GameGlobals.roundRules.secondDie = (byte) wDiceSize1;
		
		for (int i = 0; i < GameGlobals.chairList.size(); ++i) {
			ChairInfo sp = (ChairInfo) GameGlobals.chairList.get(i);
			int leftCount = 1;
			if (sp.user.seatNo == wBankerUser) {
				sp.cardCount = 14;
				leftCount = 14;
				sp.isZhuang = true;
			} else {
				sp.cardCount = 13;
				leftCount = 13;
			}
			// The banker holds 14 cards and the others 13; only the south chair receives card
			// values.
			if (sp.position == SeatPosition.Position_South) {
				// shuffle the dealt cards into the own hand
				for (int j = 0; j < leftCount; ++j) {
					// A Fisher-Yates pass: step j picks one of the cards at j..leftCount-1 and
					// swaps it down to j, so with 13 cards step 0 picks from 0..12. cardCount
					// grows with each placed card and ends at leftCount.
					sp.cardCount = j + 1;
					int cc = Math.abs(random.nextInt()) % (leftCount - 1 - j + 1)
							+ j;
					sp.cards[j] = cbCardData[cc];
					cbCardData[cc] = cbCardData[j];
				}

			}
		}

		// The banker's timer starts, the wall is set to 55 and status to roll, so the dice stage
		// comes before play.
		GameGlobals.startTimer(wBankerUser);
		GameGlobals.maxRoundSeconds = 60;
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
		// Layout: seat short, card, trustee flag. The round timer is cancelled and roundIndex
		// advances before the chair is updated.
		short wOutCardUser = pBuffer.getShort();
		byte cbOutCardData = pBuffer.get();
		
		byte trusteeFlag = pBuffer.get();
		
		GameGlobals.cancelRoundTimer();
		
		GameGlobals.roundIndex++;
		
		GameGlobals.roundRules.discardCard(false);

		for (int i = 0; i < GameGlobals.chairList.size(); ++i) {
			ChairInfo sp = (ChairInfo) GameGlobals.chairList.get(i);
			if (sp.user.seatNo == wOutCardUser) {
				// A card still pending from the previous turn goes to the discards before the new
				// card takes its place.
				if (sp.pendingDiscard != 0) {
					Log.e("chair", "OutCard, m_cbOutCardData!=0!"
							+ (int) sp.pendingDiscard);
					sp.discardCard(sp.pendingDiscard, false);
				}

				sp.pendingDiscard = cbOutCardData;

				// If the card is not in the hand, the method returns before queuing enOutCard and
				// before the round rules are updated.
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

		// The round rules record the card in play and who played it, and chi actions reset to
		// zero.
		GameGlobals.roundRules.outCardData = cbOutCardData;
		GameGlobals.roundRules.outCardUser = wOutCardUser;
		GameGlobals.roundRules.chiActionCount = 0;
		GameGlobals.roundRules.status = GameStatus.gaming;
	}



    // ---- part from MessageParser.5.java


    private static void handleDrawCard(ByteBuffer buffer) {
        // Layout: card, event type, seat short, a byte. The timer moves to the drawing seat and
        // the wall count drops by one.
        byte cardCode = buffer.get();
        byte eventType = buffer.get();
        short targetSeat = buffer.getShort();
        buffer.get();

        com.jalveren.yqdmj.global.GameGlobals.roundIndex++;
        com.jalveren.yqdmj.global.GameGlobals.maxRoundSeconds = 60;
        com.jalveren.yqdmj.global.GameGlobals.startTimer(targetSeat);
        com.jalveren.yqdmj.global.GameGlobals.remainingCards--;
        com.jalveren.yqdmj.global.GameGlobals.roundRules.actionMask = 0;
        for (int i = 0; i < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++i) {
            ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(i);
            // Only the drawing chair receives the card; if it is not the lastCardValue seat the
            // loop ends without queuing events.
            if (chairInfo.user.seatNo != targetSeat) continue;
            chairInfo.addCardIndex(cardCode);
            if (com.jalveren.yqdmj.global.GameGlobals.lastCardValue != targetSeat) break;
            com.jalveren.yqdmj.global.GameGlobals.isDealerTurn = true;
            // A nonzero event type opens an action prompt on the drawn card: actionMask,
            // actionCard and outCardUser are set and enNotify is queued before enSendCard.
            if (eventType != 0) {
                com.jalveren.yqdmj.global.GameGlobals.roundRules.actionMask = eventType;
                com.jalveren.yqdmj.global.GameGlobals.roundRules.actionCard = cardCode;
                com.jalveren.yqdmj.global.GameGlobals.roundRules.outCardUser = targetSeat;
                com.jalveren.yqdmj.global.GameGlobals.isDealerTurn = false;
                com.jalveren.yqdmj.global.GameGlobals.roundRules.isSendCardAction = true;
                GameEvent gameEvent = new GameEvent(TableEvent.enNotify);
                com.jalveren.yqdmj.global.GameGlobals.syncMessageQueue.add(gameEvent);
            }
            GameEvent gameEvent = new GameEvent(TableEvent.enSendCard);
            com.jalveren.yqdmj.global.GameGlobals.syncMessageQueue.add(gameEvent);
            break;
        }
        com.jalveren.yqdmj.global.GameGlobals.roundRules.status = GameStatus.gaming;
    }

    private static void markPlayerFlag(ByteBuffer buffer) {
        // The short is compared with user ids, not seat numbers; every matching chair is marked
        // listening.
        short targetUser = buffer.getShort();
        for (int i = 0; i < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++i) {
            ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(i);
            if (chairInfo.user.userId != targetUser) continue;
            chairInfo.isListen = true;
        }
    }

    private static void handleDiscardNotify(ByteBuffer buffer) {
        // The second and third fields go to actionMask and actionCard in that order;
        // isSendCardAction false marks the prompt as one on a discard rather than on a draw.
        short seatNo = buffer.getShort();
        byte cardCode = buffer.get();
        byte optionValue = buffer.get();
        com.jalveren.yqdmj.global.GameGlobals.roundRules.actionMask = cardCode;
        com.jalveren.yqdmj.global.GameGlobals.roundRules.actionCard = optionValue;
        com.jalveren.yqdmj.global.GameGlobals.roundRules.outCardUser = seatNo;
        com.jalveren.yqdmj.global.GameGlobals.roundRules.isSendCardAction = false;
        GameEvent gameEvent = new GameEvent(TableEvent.enNotify);
        com.jalveren.yqdmj.global.GameGlobals.syncMessageQueue.add(gameEvent);
        com.jalveren.yqdmj.global.GameGlobals.roundRules.status = GameStatus.gaming;
    }

    private static void handleWeaveOperation(ByteBuffer buffer) {
        // Layout: target seat short, provider seat short, weave type, center card. Type 0 only
        // clears the pending action.
        short targetUserId = buffer.getShort();
        short provideUserId = buffer.getShort();
        byte weaveType = buffer.get();
        byte centerCard = buffer.get();

        com.jalveren.yqdmj.global.GameGlobals.maxRoundSeconds = 60;
        com.jalveren.yqdmj.global.GameGlobals.startTimer(targetUserId);
        if (weaveType != 0) {
            com.jalveren.yqdmj.global.GameGlobals.roundIndex++;
            if (com.jalveren.yqdmj.global.GameGlobals.roundRules.actionMask != 0) {
                com.jalveren.yqdmj.global.GameGlobals.roundRules.actionMask = 0;
            }
            for (int i = 0; i < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++i) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(i);
                if (chairInfo.user.seatNo == targetUserId) {
                    boolean applied = false;
                    switch (weaveType) {
                        case 8: {
                            // The peng event is queued whether or not the weave could be added.
                            addPeng:
                            {
                                boolean alreadyExists = false;
                                for (int j = 0; j < chairInfo.weaves.size(); ++j) {
                                    Weave weave = (Weave) chairInfo.weaves.get(j);
                                    // A weave counts as already present when its kind has bit 8 or
                                    // 16 set and its center card matches.
                                    if (weave == null || (weave.kind & 24) == 0 || weave.centerCard != centerCard) continue;
                                    alreadyExists = true;
                                    break;
                                }
                                if (alreadyExists) {
                                    Log.e("chair", new StringBuilder().append("AddWeavePeng: exist peng:").append(centerCard).toString());
                                    applied = false;
                                    break addPeng;
                                }
                                // The south chair must hold at least two copies of the card before
                                // the peng is added.
                                if (chairInfo.position == SeatPosition.Position_South) {
                                    int existCount = 0;
                                    for (int k = 0; k < chairInfo.cardCount; ++k) {
                                        if (chairInfo.cards[k] != centerCard) continue;
                                        ++existCount;
                                    }
                                    if (existCount < 2) {
                                        Log.e("chair", new StringBuilder().append("AddWeavePeng: south exist cards<2:").append(centerCard).toString());
                                        applied = false;
                                        break addPeng;
                                    }
                                }
                                if (provideUserId == chairInfo.user.seatNo) {
                                    Log.e("chair", "AddWeavePeng: provide is myself");
                                    applied = false;
                                    break addPeng;
                                }
                                Weave newWeave = new Weave();
                                newWeave.kind = 8;
                                newWeave.centerCard = centerCard;
                                newWeave.provideUser = provideUserId;
                                newWeave.publicCard = 1;
                                chairInfo.weaves.add(newWeave);
                                // The two matching copies leave the hand; the third card is the
                                // discard, taken from the table below.
                                byte[] cards = new byte[]{centerCard, centerCard};
                                applied = chairInfo.removeCards(cards);
                            }
                            GameEvent pengEvent = new GameEvent(TableEvent.enPeng, chairInfo.position);
                            com.jalveren.yqdmj.global.GameGlobals.syncMessageQueue.add(pengEvent);
                            break;
                        }
                        case 16:
                            // Gangs are handled by the chair's own addWeaveGang.
                            applied = chairInfo.addWeaveGang(centerCard, provideUserId);
                            break;
                        default:
                            applied = false;
                            break;
                    }
                    if (!applied) {
                        Log.e("MessageParser", "碰杠出现严重问题");
                    }
                    if (chairInfo.user.seatNo == com.jalveren.yqdmj.global.GameGlobals.lastCardValue) {
                        com.jalveren.yqdmj.global.GameGlobals.isDealerTurn = true;
                    }
                }
                // The providing chair receives an enYun event for a peng; other types queue
                // nothing for it.
                if (chairInfo.user.seatNo != provideUserId) continue;
                GameEvent gameEvent;
                switch (weaveType) {
                    case 8:
                        gameEvent = new GameEvent(TableEvent.enYun, chairInfo.position);
                        com.jalveren.yqdmj.global.GameGlobals.syncMessageQueue.add(gameEvent);
                }
            }
            // For a peng or gang taken from another seat the discard is removed from the table; a
            // false result is only logged.
            if (targetUserId != provideUserId && (weaveType & 24) != 0 && !com.jalveren.yqdmj.global.GameGlobals.roundRules.discardCard(true)) {
                Log.e("MessageParser", "碰杠牌中出现了严重错误");
            }
            com.jalveren.yqdmj.global.GameGlobals.roundRules.status = GameStatus.gaming;
        } else {
            com.jalveren.yqdmj.global.GameGlobals.roundRules.actionMask = 0;
            com.jalveren.yqdmj.global.GameGlobals.roundRules.actionCard = 0;
        }
    }

    private static void handleRoundResult(ByteBuffer buffer) {
        // Settlement: each per-seat array is read in seat order 0..3 and copied to the chair whose
        // seatNo matches.
        com.jalveren.yqdmj.global.GameGlobals.roundIndex = 0;
        com.jalveren.yqdmj.global.GameGlobals.isBanker = false;
        // savedScores takes the first lastCountdown seat scores for values 1 to 3; any other value
        // saves none.
        if (com.jalveren.yqdmj.global.GameGlobals.lastCountdown == 1) {
            com.jalveren.yqdmj.global.GameGlobals.roundRules.savedScores[0] = com.jalveren.yqdmj.global.GameGlobals.seatScores[0];
        } else if (com.jalveren.yqdmj.global.GameGlobals.lastCountdown == 2) {
            com.jalveren.yqdmj.global.GameGlobals.roundRules.savedScores[0] = com.jalveren.yqdmj.global.GameGlobals.seatScores[0];
            com.jalveren.yqdmj.global.GameGlobals.roundRules.savedScores[1] = com.jalveren.yqdmj.global.GameGlobals.seatScores[1];
        } else if (com.jalveren.yqdmj.global.GameGlobals.lastCountdown == 3) {
            com.jalveren.yqdmj.global.GameGlobals.roundRules.savedScores[0] = com.jalveren.yqdmj.global.GameGlobals.seatScores[0];
            com.jalveren.yqdmj.global.GameGlobals.roundRules.savedScores[1] = com.jalveren.yqdmj.global.GameGlobals.seatScores[1];
            com.jalveren.yqdmj.global.GameGlobals.roundRules.savedScores[2] = com.jalveren.yqdmj.global.GameGlobals.seatScores[2];
        }
        byte changeCardCount[] = new byte[4];
        for (int i = 0; i < 4; ++i) {
            changeCardCount[i] = buffer.get();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) continue;
                chairInfo.cardCount = changeCardCount[i];
            }
        }
        // The 14 card bytes of a seat are read only when a chair with that seat number exists; a
        // seat without a chair consumes none.
        byte perUserCardCount[][] = new byte[4][14];
        for (int i = 0; i < 4; ++i) {
            int j = 0;
            while (j < com.jalveren.yqdmj.global.GameGlobals.chairList.size()) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) {
                    ++j;
                    continue;
                }
                for (int k = 0; k < 14; ++k) {
                    perUserCardCount[i][k] = buffer.get();
                    chairInfo.cards[k] = perUserCardCount[i][k];
                }
                break;
            }
        }
        short perUserProvideUser[] = new short[4];
        for (int i = 0; i < 4; ++i) {
            perUserProvideUser[i] = buffer.getShort();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) continue;
                chairInfo.provideUser = perUserProvideUser[i];
            }
        }
        int perUserHuzhuScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserHuzhuScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) continue;
                chairInfo.huRight = perUserHuzhuScore[i];
            }
        }
        int perUserAllScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserAllScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) continue;
                chairInfo.gameScore = perUserAllScore[i];
            }
        }
        int perUserShuiShouScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserShuiShouScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) continue;
                chairInfo.gameTax = perUserShuiShouScore[i];
            }
        }
        short perUserWinOrder[] = new short[4];
        for (int i = 0; i < 4; ++i) {
            perUserWinOrder[i] = buffer.getShort();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) continue;
                chairInfo.winOrder = perUserWinOrder[i];
            }
        }
        int perUserGangScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserGangScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) continue;
                chairInfo.gangScore = perUserGangScore[i];
            }
        }
        int perUserHuazhuScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserHuazhuScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) continue;
                chairInfo.huazhuScore = perUserHuazhuScore[i];
            }
        }
        int perUserGetDajiaoScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserGetDajiaoScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) continue;
                chairInfo.dajiaoScore = perUserGetDajiaoScore[i];
            }
        }
        byte perUserTag[] = new byte[4];
        for (int i = 0; i < 4; ++i) {
            perUserTag[i] = buffer.get();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) continue;
                chairInfo.genCount = perUserTag[i];
            }
        }
        short perUserTagMatrix[][] = new short[4][4];
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                perUserTagMatrix[i][j] = buffer.getShort();
            }
        }
        // Each chair takes the first nonzero entry of its column. For example, with column 2
        // holding 0, 0, 5, 3, chair 2 gets 5.
        for (int i = 0; i < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++i) {
            ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(i);
            for (int j = 0; j < 4; ++j) {
                if (perUserTagMatrix[j][chairInfo.user.seatNo] == 0) continue;
                chairInfo.lostFanShu = perUserTagMatrix[j][chairInfo.user.seatNo];
                break;
            }
        }
        int perUserFanPaoTag[][] = new int[4][4];
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                perUserFanPaoTag[i][j] = buffer.getInt();
            }
        }
        for (int i = 0; i < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++i) {
            ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(i);
            // fangpaoScore is zeroed here and then set from the score array that follows.
            chairInfo.fangpaoScore = 0;
            for (int j = 0; j < 4; ++j) {
                if (perUserFanPaoTag[j][chairInfo.user.seatNo] == 0) continue;
                break;
            }
        }
        int perUserFanPaoScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserFanPaoScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) continue;
                chairInfo.fangpaoScore = perUserFanPaoScore[i];
            }
        }
        buffer.getShort();
        byte perUserHoldArray[] = new byte[4];
        for (int i = 0; i < 4; ++i) {
            perUserHoldArray[i] = buffer.get();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.seatNo != i) continue;
                chairInfo.gangCount = perUserHoldArray[i];
            }
        }
        for (int i = 0; i < 4; ++i) {
            byte value = buffer.get();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.flagJ = value;
            }
        }
        buffer.get();
        buffer.get();
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.huScore = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.zhuanGangScore = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.lostZhuanGangScore = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.guaFengScore = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.lostGuaFengScore = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.flagP = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.flagQ = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            buffer.get();
        }
        int currentRound = buffer.getInt();
        int continueRound = buffer.getInt();
        com.jalveren.yqdmj.global.GameGlobals.lastTurnByte = buffer.get();
        com.jalveren.yqdmj.global.GameGlobals.currentRound = currentRound;
        com.jalveren.yqdmj.global.GameGlobals.continueRound = continueRound;
        byte lastCards[] = new byte[4];
        for (int i = 0; i < 4; ++i) {
            lastCards[i] = buffer.get();
        }
        for (int i = 0; i < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++i) {
            ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(i);
            if (chairInfo == null || chairInfo.user.seatNo < 0 || chairInfo.user.seatNo >= 4) continue;
            chairInfo.spareCard = lastCards[chairInfo.user.seatNo];
            if (chairInfo.spareCard == 0) continue;
            // Move the spare card to the last slot of the sorted hand.
            boolean isHuzhu = false;
            for (int j = 0; j < chairInfo.cardCount; ++j) {
                if (chairInfo.cards[j] != chairInfo.spareCard) continue;
                isHuzhu = true;
                // The matched copy is marked with 127, the hand is sorted, and the spare card is
                // written into the last slot.
                chairInfo.cards[j] = 127;
                break;
            }
            if (!isHuzhu) continue;
            chairInfo.sortCards();
            chairInfo.cards[chairInfo.cardCount - 1] = chairInfo.spareCard;
        }
        buffer.get();
        for (int i = 0; i < 4; ++i) {
            short perItemLostFanShu = buffer.getShort();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                // Masked with 65535 to treat the short as unsigned, so -1 becomes 65535.
                chairInfo.huFanShu = perItemLostFanShu & 65535;
                Log.d("MessageParser", new StringBuilder().append("HuFanShu:").append(chairInfo.huFanShu).toString());
            }
        }
        buffer.get();
        buffer.get();
        // Three ints follow; the third is also passed to winStreakRecorder.
        com.jalveren.yqdmj.global.GameGlobals.pendingDiscard = buffer.getInt();
        com.jalveren.yqdmj.global.GameGlobals.pendingMeld = buffer.getInt();
        com.jalveren.yqdmj.global.GameGlobals.pendingFlower = buffer.getInt();
        ApplicationContext.winStreakRecorder.record(com.jalveren.yqdmj.global.GameGlobals.pendingFlower);
        Log.d("MessageParser", new StringBuilder().append("iContinusWin:").append(com.jalveren.yqdmj.global.GameGlobals.pendingDiscard).
                append(" ").append(com.jalveren.yqdmj.global.GameGlobals.pendingMeld).append(" ").append(com.jalveren.yqdmj.global.GameGlobals.pendingFlower).toString());
        for (int i = 0; i < 4; ++i) {
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo == null) continue;
            chairInfo.isRobbed = false;
            chairInfo.actionState = 0;
        }
        com.jalveren.yqdmj.global.GameGlobals.isHostSeat = false;
        // result_win_view is the status the table-entry message keeps when it arrives during
        // settlement.
        com.jalveren.yqdmj.global.GameGlobals.roundRules.status = GameStatus.result_win_view;
        com.jalveren.yqdmj.global.GameGlobals.syncChairList();
        com.jalveren.yqdmj.global.GameGlobals.setChairListPrimary(false);
        com.jalveren.yqdmj.global.GameGlobals.stopCountdown();
        ApplicationContext.roundCache.clear();
        ApplicationContext.roundCounter = 0;
        ApplicationContext.roundRecords.clear();
    }

    private static void handleTrustee(ByteBuffer buffer) {
        // A byte and a short are skipped; trusteeship is applied only when the lastCardValue seat
        // has not won.
        buffer.get();
        buffer.getShort();
        ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(com.jalveren.yqdmj.global.GameGlobals.lastCardValue);
        if (!chairInfo.hu) {
            GameEvent gameEvent = new GameEvent(TableEvent.enTrustee);
            com.jalveren.yqdmj.global.GameGlobals.syncMessageQueue.add(gameEvent);
            com.jalveren.yqdmj.global.GameGlobals.isTrusteeship = true;
        }
    }


    // ---- part from MessageParser.6.java
    // Parses game server messages and updates the table and player state.


	// field random: declared earlier in this class

	// field notification: declared earlier in this class

	// field pendingIntent: declared earlier in this class

	// field intent: declared earlier in this class

	// field remoteViews: declared earlier in this class

	private static void parseSeatFlags(ByteBuffer byteBufferMessage) {

		int i;

		byte m_byBeginTeam;

		// Test mode skips the whole packet.
		boolean bTest = GameGlobals.isTestMode;

		if (bTest == true) {

			return;

		}

		int token = byteBufferMessage.getInt();

		// Flags for another table are ignored.
		if (token != GameGlobals.tableNo) {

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

			chairInfo.isRobbed = false;
			chairInfo.continuousWinCount = bContinuousWinCount[i];

			chairInfo.isReady = false;

			// 1 marks the chair robbed and zeroes its win count, 2 marks it ready, other values
			// leave both flags false.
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

		// A team start needs more than three chairs and all four seats flagged 1; beginTeam is
		// then the byte minus one when positive, so 3 gives 2, and otherwise 4.
		if (GameGlobals.chairList.size() > 3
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

		// Layout: user id, an int, 280-byte text; every chair with that id shows the text and its
		// seat state becomes 6.
		nTemp = byteBufferMessage.getInt();

		byteBufferMessage.getInt();

		byteArray = new byte[280];

		byteBufferMessage.get(byteArray, 0, 280);

		for (i = 0; i < GameGlobals.chairList.size(); i++) {

			ChairInfo chairInfo = (ChairInfo) GameGlobals.chairList.get(i);

			if (chairInfo.user.userId == nTemp) {

				GameGlobals.seatMessageShown[chairInfo.user.seatNo] = true;
				GameGlobals.seatState[chairInfo.user.seatNo] = 6;

				GameGlobals.seatMessages[chairInfo.user.seatNo] = ByteStringUtil
						.decode(byteArray);
			}
		}
	}

	private static void parseTileAction(ByteBuffer byteBufferMessage) {

		// Layout: winner seat, provider seat, card, three bytes, an int, win flags, a short, four
		// info bytes.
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

		// Winner and provider are appended to two arrays with their own counters, and tableSerial
		// advances, which checkTableSync compares with the server.
		GameGlobals.huChairsOut[GameGlobals.huChairsOutCount] = byChairNoOut;

		GameGlobals.tableSerial = GameGlobals.tableSerial + 1;

		GameGlobals.huChairsOutCount = (GameGlobals.huChairsOutCount + 1);

		GameGlobals.huChairsIn[GameGlobals.huChairsInCount] = byChairNoIn;

		GameGlobals.huChairsInCount = (GameGlobals.huChairsInCount + 1);

		for (int i = 0; i < GameGlobals.chairList.size(); i++) {

			chairInfo = (ChairInfo) GameGlobals.chairList.get(i);

			if (chairInfo.user.seatNo == byChairNoOut) {

				chairInfo.hu = true;

				chairInfo.huFlags = wFlagArray;

				chairInfo.huInfoFirst = huInfoFirst;

				chairInfo.huInfoSecond = huInfoSecond;

				chairInfo.huInfoThird = huInfoThird;

				chairInfo.huInfoFourth = huInfoFourth;

				// A win on another seat's discard records the winning card; a self-drawn win
				// clears answerTime directly.
				if (byChairNoOut != byChairNoIn) {

					chairInfo.setWinningCard(cbCardData);

					// The ordinal goes through WinScene.positionOrdinals first, and only a mapped
					// value of 2 clears answerTime.
					switch (WinScene.positionOrdinals()[chairInfo.position.ordinal()]) {

					case 2:

						GameGlobals.roundRules.answerTime = 0;

						break;

					default:
						break;
					}

				} else {

					GameGlobals.roundRules.answerTime = 0;
				}

				GameEvent gameEvent;

				// bit 0x20000 marks a self-drawn win
				if ((wFlagArray & 0x20000) != 0) {

					chairInfo.zimo = true;

					gameEvent = new GameEvent(TableEvent.enZimoHu,
							chairInfo.position);

				} else {

					chairInfo.zimo = false;

					gameEvent = new GameEvent(TableEvent.enOrdinaryHu,
							chairInfo.position);
				}

				GameGlobals.syncMessageQueue.add(gameEvent);
			}
		}

		// Winning on another seat's discard removes that discard from the table; a false result is
		// only logged.
		if (byChairNoOut != byChairNoIn) {

			if (!GameGlobals.roundRules.discardCard(true)) {

				Log.e("MessageParser", "\u80e1\u724c\u4e2d\u51fa\u73b0\u4e86\u4e25\u91cd\u9519\u8bef");
			}
		}

		GameGlobals.refreshTable();

		GameGlobals.roundRules.status = GameStatus.gaming;

	}

	private static void parseTurnState(ByteBuffer byteBufferMessage) {

		// One brick count per seat comes first; the south chair also copies it to southBrickCount
		// and refreshes its hand.
		byte[] numberBrick = new byte[4];

		for (int i = 0; i < 4; i++) {

			numberBrick[i] = byteBufferMessage.get();

		}

		int i;
		int j;
		ChairInfo chairInfo;

		for (i = 0; i < 4; i++) {

			for (j = 0; j < GameGlobals.chairList.size(); j++) {

				chairInfo = (ChairInfo) GameGlobals.chairList.get(j);

				if (chairInfo.user.seatNo == i) {

					chairInfo.brickCount = numberBrick[i];

					GameGlobals.needBrickCount = false;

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

		// Only the own chair number starts answering, with the time and value from this message;
		// every other number clears answering.
		if (GameGlobals.myChairNo == byAnswerNo) {

			GameGlobals.isMyTurn = true;

			GameGlobals.roundRules.isAnswering = true;

			GameGlobals.roundRules.answerTime = SystemTime;

			GameGlobals.roundRules.answerValue = valAnswer;

		} else {

			GameGlobals.isMyTurn = false;

			GameGlobals.roundRules.isAnswering = false;

			GameGlobals.roundRules.answerTime = 0;
		}

		GameGlobals.waitingDeal = false;
		GameGlobals.turnReady = true;

		GameGlobals.roundRules.status = GameStatus.gaming;
	}

	private static void parseGang(ByteBuffer byteBufferMessage) {

		byte gangKind;

		GameEvent gameEvent;
		int[] winrate;

		Map<SeatPosition, Integer> payment;

		ChairInfo chairInfo;

		// A short is skipped, then kind, a byte and four per-seat ints, which are keyed by chair
		// position; seats without a chair are left out of the map.
		byteBufferMessage.getShort();

		gangKind = byteBufferMessage.get();

		byteBufferMessage.get();

		winrate = new int[4];

		GameGlobals.tableSerial++;

		for (int i = 0; i < 4; i++) {

			winrate[i] = byteBufferMessage.getInt();
		}

		payment = new HashMap<SeatPosition, Integer>();

		for (int i = 0; i < 4; i++) {

			for (int j = 0; j < GameGlobals.chairList.size(); j++) {

				chairInfo = (ChairInfo) GameGlobals.chairList.get(j);

				if (chairInfo.user.seatNo == i) {

					payment.put(chairInfo.position, winrate[i]);
				}
			}
		}

		gameEvent = new GameEvent(TableEvent.enGang, payment, gangKind);

		GameGlobals.syncMessageQueue.add(gameEvent);

		GameGlobals.roundRules.status = GameStatus.gaming;

	}

	private static void checkTableSync(ByteBuffer byteBufferMessage) {

		// A mismatch during play sets tableSerial to 10000 and asks the server for seat status;
		// outside play it is only logged.
		int valGameSerial = byteBufferMessage.getInt();

		if (valGameSerial != GameGlobals.tableSerial) {

			Log.e("MessageParser", "Table Sync Error");

			if (GameGlobals.roundRules.status == GameStatus.gaming) {

				GameGlobals.tableSerial = 10000;

				ByteBuffer bt = PacketCodec.buildSeatStatusRequest();

				ApplicationContext.sendQueue.add(bt);

			}
		}

	}

	// -----------------------------------------------
	// * Show Toast Msg

	private static void showToast(Context context, String Text) {

		ToastHelper.showToast(context, Text, 1000);

	}

	// The lock screen is up: a floating notice would not be seen.
	private static boolean isScreenLocked() {
		KeyguardManager keyguardManager = (KeyguardManager) ApplicationContext.instance
				.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input.
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	// A new profile card starts without the friend flag left by the previous card.
	private static void resetCardState() {
		ApplicationContext.friendFlag = false;
	}

	private static String formatNow() {

		// Receive times are stored as yyyy-MM-dd HH:mm:ss text.
		Date date = new Date(System.currentTimeMillis());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return sdf.format(date);

	}

	private static boolean isNightTime() {

		// Compares the time of day only: after 23:30:00 or before 08:30:00 counts as night, so
		// 23:45 and 07:00 are night and 12:00 is not; the exact boundary times are not night. A
		// parse failure returns false.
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

	private static void syncPlayerInfo() {

		int i;

		SeatView view;

		CardInfo info;

		// Copies the own profile into every seat view and card carrying the own id, across the
		// three seat lists, cardInfos and cardInfoMap.
		for (i = 0; i < ApplicationContext.primarySeatViews.size(); i++) {

			view = (SeatView) ApplicationContext.primarySeatViews.get(i);

			if (view.getSeatCol() == ApplicationContext.userInfo.getUserId()) {

				view.setSeatName(ApplicationContext.userInfo.getName());
				view.setSeatStatus(ApplicationContext.userInfo.getStatus());
				view.setSeatLabel(ApplicationContext.userInfo.getLabel());
				view.setSeatScore(ApplicationContext.userInfo.getScore());
				view.setSeatTimer(ApplicationContext.userInfo.getTimer());
				view.setSeatHint(ApplicationContext.userInfo.getHint());
			}
		}

		for (i = 0; i < ApplicationContext.secondarySeatViews.size(); i++) {

			view = (SeatView) ApplicationContext.secondarySeatViews.get(i);

			if (view.getSeatCol() == ApplicationContext.userInfo.getUserId()) {

				view.setSeatName(ApplicationContext.userInfo.getName());
				view.setSeatStatus(ApplicationContext.userInfo.getStatus());
				view.setSeatLabel(ApplicationContext.userInfo.getLabel());
				view.setSeatScore(ApplicationContext.userInfo.getScore());
				view.setSeatTimer(ApplicationContext.userInfo.getTimer());
				view.setSeatHint(ApplicationContext.userInfo.getHint());
			}
		}

		for (i = 0; i < ApplicationContext.tertiarySeatViews.size(); i++) {

			view = (SeatView) ApplicationContext.tertiarySeatViews.get(i);

			if (view.getSeatCol() == ApplicationContext.userInfo.getUserId()) {

				view.setSeatName(ApplicationContext.userInfo.getName());
				view.setSeatStatus(ApplicationContext.userInfo.getStatus());
				view.setSeatLabel(ApplicationContext.userInfo.getLabel());
				view.setSeatScore(ApplicationContext.userInfo.getScore());
				view.setSeatTimer(ApplicationContext.userInfo.getTimer());
				view.setSeatHint(ApplicationContext.userInfo.getHint());
			}
		}

		for (i = 0; i < ApplicationContext.cardInfos.size(); i++) {

			info = (CardInfo) ApplicationContext.cardInfos.get(i);

			if (info.getCardX() == ApplicationContext.userInfo.getUserId()) {

				info.setCardTitle(ApplicationContext.userInfo.getName());
				info.setCardId(ApplicationContext.userInfo.getCardId());
				info.setCardRank(ApplicationContext.userInfo.getRank());
				info.setCardCost(ApplicationContext.userInfo.getTimer());
				info.setCardSlot(ApplicationContext.userInfo.getStatus());
				info.setCardValue(ApplicationContext.userInfo.getScore());
				info.setCardNote(ApplicationContext.userInfo.getHint());

				// Levels 0 and 1 map to card level 0, 2 and 3 to card level 1; any other level
				// keeps the card's old level.
				if (ApplicationContext.userInfo.getLevel() == 0) {

					info.setCardLevel(0);

				} else if (ApplicationContext.userInfo.getLevel() == 1) {

					info.setCardLevel(0);

				} else if (ApplicationContext.userInfo.getLevel() == 2) {

					info.setCardLevel(1);

				} else if (ApplicationContext.userInfo.getLevel() == 3) {

					info.setCardLevel(1);

				}
			}
		}

		if (ApplicationContext.cardInfoMap.containsKey(ApplicationContext.userInfo.getUserId())) {

			info = (CardInfo) ApplicationContext.cardInfoMap.get(ApplicationContext.userInfo.getUserId());

			info.setCardTitle(ApplicationContext.userInfo.getName());
			info.setCardId(ApplicationContext.userInfo.getCardId());
			info.setCardRank(ApplicationContext.userInfo.getRank());
			info.setCardCost(ApplicationContext.userInfo.getTimer());
			info.setCardSlot(ApplicationContext.userInfo.getStatus());
			info.setCardValue(ApplicationContext.userInfo.getScore());
			info.setCardNote(ApplicationContext.userInfo.getHint());

			if (ApplicationContext.userInfo.getLevel() == 0) {

				info.setCardLevel(0);

			} else if (ApplicationContext.userInfo.getLevel() == 1) {

				info.setCardLevel(0);

			} else if (ApplicationContext.userInfo.getLevel() == 2) {

				info.setCardLevel(1);

			} else if (ApplicationContext.userInfo.getLevel() == 3) {

				info.setCardLevel(1);

			}
		}

	}


}

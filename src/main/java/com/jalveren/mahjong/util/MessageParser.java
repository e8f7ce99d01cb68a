package com.jalveren.mahjong.util;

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

public final class MessageParser {
	private Notification notification = null;
	private static MessageParser instance = null;
	private static Random random = new Random();
	private NotificationManager notificationManager = null;
	private PendingIntent pendingIntent = null;
	private Intent intent = null;
	private RemoteViews remoteViews = null;
	private short bodyLenth = 0;

	public static MessageParser getInstance() {
		if (instance == null) {
			instance = new MessageParser();
		}
		return instance;
	}

	public final void dispatch(byte[] pPacket, Context pContext) {
		ByteBuffer buffer = ByteBuffer.wrap(pPacket);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.rewind();
		bodyLenth = buffer.getShort();
		short mainCmd = buffer.getShort();
		short subCmd = buffer.getShort();
		Log.d("MessageParser", "MainCmd:" + mainCmd + " SubCmd:" + subCmd);
		Message message = new Message();
		switch (mainCmd) {
		case 1:
			switch (subCmd) {
			case 102:
			case 103:
				boolean isLoginSuccess = false;
				int loginResult = buffer.get();
				Log.e("MessageParser", "登录类型-1-102->" + loginResult);
				switch (loginResult) {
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
					if (memberlevel == 10) {
						ApplicationContext.isVipMember = true;
					} else {
						ApplicationContext.isVipMember = false;
					}
					ApplicationContext.userId = userId;
					ApplicationContext.loginMessage = ByteStringUtil.decode(bytes128);
					ApplicationContext.regType = RegType;
					ApplicationContext.loginKey = ByteStringUtil.decode(bytes32);
					ByteBuffer packetHead = PacketCodec.buildLoginPacket(ApplicationContext.loginKey);
					ApplicationContext.sendQueue.add(packetHead);
					if (ApplicationContext.resetAccountFile) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							FileUtil.deleteFile(Environment.getExternalStorageDirectory().getAbsolutePath()
									+ "/com.jalveren/account/account.bat");
						}
						ApplicationContext.resetAccountFile = false;
						clearCaches();
					}
					ApplicationContext.loginCache = null;
					ApplicationContext.openUserDatabase(userId);
					if (ApplicationContext.saveAccountPending) {
						if (!TextUtils.isEmpty(ApplicationContext.loginName)) {
							FileUtil.saveAccount(ApplicationContext.loginName, ApplicationContext.password);
							verifyAccount(ApplicationContext.loginName);
						}
						if (!TextUtils.isEmpty(ApplicationContext.bindAccount)) {
							FileUtil.saveAccount(ApplicationContext.bindAccount, ApplicationContext.password);
							verifyAccount(ApplicationContext.bindAccount);
						} else if (ApplicationContext.useIdAsAccount) {
							FileUtil.saveAccount(new StringBuilder(String.valueOf(ApplicationContext.userId)).toString(), ApplicationContext.password);
							verifyAccount(new StringBuilder(String.valueOf(ApplicationContext.userId)).toString());
						}
						ApplicationContext.useIdAsAccount = false;
					}
					FileUtil.saveAccountList();
					final int userId2 = ApplicationContext.userId;
					final String userPassword = ApplicationContext.password;
					SharedPreferences accountSP = pContext.getSharedPreferences("account", ApplicationContext.prefsMode);
					SharedPreferences.Editor versionEditor = accountSP.edit();
					versionEditor.putInt("id", userId2);
					versionEditor.putString("password", userPassword);
					versionEditor.commit();
					SharedPreferences firstLoginSP = pContext.getSharedPreferences("isFirstLogin", ApplicationContext.prefsMode);
					SharedPreferences.Editor firstLoginEditor = firstLoginSP.edit();
					firstLoginEditor.putInt("isFirstLogin", 10);
					firstLoginEditor.commit();
					ApplicationContext.isLoggedIn = true;
					ApplicationContext.saveAccountPending = false;
					BindService.state = ConnectionState.GsConnected;
					isLoginSuccess = true;
				}
					break;
				case 1: {
					onLoginError(pContext);
					BindService.state = ConnectionState.init;
					ToastHelper.show(pContext, "账号或密码有误", 1000);
				}
					break;
				case 2: {
					onLoginError(pContext);
					BindService.state = ConnectionState.init;
					ToastHelper.show(pContext, "账号或密码有误", 1000);
				}
					break;
				case 3: {
					onLoginError(pContext);
					BindService.state = ConnectionState.init;
					ToastHelper.show(pContext, "账号或密码有误", 1000);
				}
					break;
				case 4: {
					if (!ApplicationContext.appInBackground) {
						PreferenceStore.clearAutoLogin(pContext);
						PreferenceStore.setKicked(pContext, "true");
						ActivityStack.getInstance();
						if (ActivityStack.contains(GameLobby.class)) {
							Intent iKickedOff = new Intent(pContext, KickedOffline.class);
							iKickedOff.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							pContext.startActivity(iKickedOff);
						}
					} else {
						PreferenceStore.clearAutoLogin(pContext);
						PreferenceStore.setKicked(pContext, "true");
						ActivityStack.getInstance();
						ActivityStack.exitAll(pContext);
					}
					MyWatchDog.setMode(pContext, 1);
					BindService.state = ConnectionState.init;
					ApplicationContext.bindService.stopSelf();
					ToastHelper.show(pContext, "您的帐号在其它设备已登录", 1000);
				}
					break;
				case 5: {
					onLoginError(pContext);
					BindService.state = ConnectionState.init;
					ToastHelper.show(pContext, "账号或密码有误", 1000);
				}
					break;
				case 6: {
					onLoginError(pContext);
					BindService.state = ConnectionState.init;
					ToastHelper.show(pContext, "账号或密码有误", 1000);
				}
					break;
				case 7: {
					onLoginError(pContext);
					BindService.state = ConnectionState.init;
					ToastHelper.show(pContext, "账号或密码有误", 1000);
				}
					break;
				default:
					BindService.state = ConnectionState.init;
				}
				if (!isLoginSuccess) {
					ActivityStack.getInstance();
					if (!ActivityStack.contains(GameLobby.class)) {
						ApplicationContext.notifyUi("com.jalveren.homePageActivity", 33);
					}
				}
				break;
			case 105: {
				int seatState = parseRankList(buffer, pContext);
				if (seatState == 1) {
					ApplicationContext.notifyUi("com.jalveren.findAndGoodFriend", 41);
				} else if (seatState == 2) {
					ApplicationContext.notifyUi("com.jalveren.findAndGoodFriend", 48);
				} else if (seatState == 3) {
					ApplicationContext.notifyUi("com.jalveren.findAndGoodFriend", 49);
				} else if (seatState == 4) {
					ApplicationContext.notifyUi("com.jalveren.findAndGoodFriend", 72);
				}
			}
				break;
			case 106: {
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
				long firstDate = PacketCodec.readHeader(buffer);
				int isSucceed = parseChatMessage(buffer, pContext, firstDate);
				ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 38);
			}
				break;
			case 110: {
				parseFriendCandidates(buffer, pContext);
				ApplicationContext.notifyUi("com.jalveren.customerChoose", 71);
				break;
			}
			}
			break;
		case 2:
			switch (subCmd) {
			case 102: {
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
				ApplicationContext.selfInfo.setUserId(userID);
				ApplicationContext.selfInfo.setName(ByteStringUtil.decode(bytes32));
				ApplicationContext.selfInfo.setGender(bytePard);
				ApplicationContext.selfInfo.setFaceId(dHeadIconURL);
				ApplicationContext.selfInfo.setGold(gold);
				ApplicationContext.selfInfo.setExperience(experience);
				ApplicationContext.selfInfo.setScore(score);
				String dWinAndTotle = ApplicationContext.winCount + "," + ApplicationContext.totalCount;
				ApplicationContext.selfInfo.setWinRecord(dWinAndTotle);
				ApplicationContext.selfInfo.setTitle(ByteStringUtil.decode(bytes16));
				ApplicationContext.selfInfo.setUserLevel(ApplicationContext.userLevel);
				ApplicationContext.selfInfo.setRankOrder(rankOrder);

				if (dHeadIconURL.equals("default")) {
					ApplicationContext.selfInfo.setFaceBitmap(ApplicationContext.getDefaultHeadBitmap());
				} else {
					ImageLoader imgLoader = new ImageLoader(pContext);
					ApplicationContext.selfInfo.setFaceBitmap(imgLoader.downloadBitmap(dHeadIconURL));
				}
				SharedPreferences profileSP = pContext.getSharedPreferences("base_info", ApplicationContext.prefsMode);
				SharedPreferences.Editor profileEditor = profileSP.edit();
				profileEditor.putString("name", ApplicationContext.selfInfo.getName());
				profileEditor.putString("faceId", ApplicationContext.selfInfo.getFaceId());
				profileEditor.putInt("gender", ApplicationContext.selfInfo.getGender());
				profileEditor.putInt("gold", ApplicationContext.selfInfo.getGold());
				profileEditor.putInt("experience", ApplicationContext.selfInfo.getExperience());
				profileEditor.putInt("charm", ApplicationContext.selfInfo.getCharm());
				profileEditor.putInt("score", ApplicationContext.selfInfo.getScore());
				profileEditor.putInt("scoreRank", ApplicationContext.selfInfo.getScoreRank());
				profileEditor.commit();

				BindService.state = ConnectionState.GsWorking;
				ActivityStack.getInstance();
				if (!ActivityStack.contains(GameLobby.class)) {
					Log.d("MessageParser", "start--->" + System.currentTimeMillis());
					FileUtil.writeLog("MessageParser--->" + System.currentTimeMillis());
					BindService.openLobby();
					FileUtil.writeLog("MessageParser--->" + System.currentTimeMillis());
					Log.d("MessageParser", "stopp--->" + System.currentTimeMillis());
				} else {
					ByteBuffer buf = PacketCodec.buildLobbyRequest();
					ApplicationContext.sendQueue.add(buf);
				}
				ActivityStack.getInstance();
				if (!ActivityStack.contains(GameLobby.class)) {
					ApplicationContext.notifyUi("com.jalveren.homePageActivity", 1);
				}
			}
				break;
			}
			break;
		case 3:
			switch (subCmd) {
			case 101: {
				int UserID = buffer.getInt();
				int TableID = buffer.getInt();
				GameGlobals.tableId = TableID;
				GameGlobals.seatIndex = buffer.getShort();
				GameGlobals.tableRule = buffer.getShort();
				short tiledLeft = buffer.getShort();
				byte[] bytes4 = new byte[4];
				buffer.get(bytes4, 0, bytes4.length);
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
				GameGlobals.currentBureau = buffer.getInt();
				GameGlobals.currentTurn = buffer.getInt();
				int currentBureau = buffer.getInt();
				int currentTurn = buffer.getInt();
				GameGlobals.tableFlag = buffer.get();
				GameGlobals.totalBureau = currentBureau;
				GameGlobals.totalTurn = currentTurn;
				GameGlobals.setSeatPlayer(bytes4[0], p1_userID, TableID, 0, P1_status, p1_dName, p1_icon);
				GameGlobals.setSeatPlayer(bytes4[1], p2_userID, TableID, 1, P2_status, p2_dName, p2_icon);
				GameGlobals.setSeatPlayer(bytes4[2], p3_userID, TableID, 2, P3_status, p3_dName, p3_icon);
				GameGlobals.setSeatPlayer(bytes4[3], p4_userID, TableID, 3, P4_status, p4_dName, p4_icon);
				GameGlobals.inviteState = 0;
				GameGlobals.seatLocked = false;
				GameGlobals.pendingCards.clear();
				buffer.get();
				buffer.get();
				buffer.get();
				GameGlobals.tableRule = buffer.getInt();
				int L_Status = buffer.getInt();
				Log.d("MessageParser", "comingInTable,STATUS:" + L_Status);
				if (GameGlobals.table.status == GameStatus.result_win_view) {
				} else if (L_Status == 2) {
					GameGlobals.table.status = GameStatus.gaming;
				} else {
					GameGlobals.table.status = GameStatus.wait;
				}

				if (ApplicationContext.isReconnect && ApplicationContext.isUiActive) {
					Intent progressIntent = new Intent(pContext, InGamingProgress.class);
					progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					progressIntent.putExtra("mode", 20);
					pContext.startActivity(progressIntent);
				} else if (ApplicationContext.isUiActive && !Scene.isActive() && !ApplicationContext.appInBackground) {
					ApplicationContext.autoEnter = false;
					Intent progressIntent = new Intent(pContext, InGamingProgress.class);
					progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					progressIntent.putExtra("mode", 20);
					pContext.startActivity(progressIntent);
				}
				GameGlobals.idleTicks = 0;
			}
				break;
			case 102: {
				int iUserID = buffer.getInt();
				int iTableID = buffer.getInt();
				GameEvent iduser_event = new GameEvent(TableEvent.enUserLeaveTable, iUserID, iTableID,
						0);
				GameGlobals.eventQueue.add(iduser_event);
			}
				break;
			case 103: {
				int UserID = buffer.getInt();
				int pStructSize = buffer.getInt();
				int TableID = buffer.getInt();
				GameGlobals.tableId = TableID;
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
				GameGlobals.totalBureau = bureau;
				GameGlobals.totalTurn = turn;
				GameGlobals.currentTurn = currentTurn;
				GameGlobals.currentBureau = currentBureau;
				GameGlobals.baseStake = (short) roomType;
				GameGlobals.resetTable();
				GameGlobals.enterTable(UserID, TableID, roomType, P1_status, ApplicationContext.selfInfo.getName(),
						ApplicationContext.selfInfo.getFaceId());
				GameGlobals.table.status = GameStatus.wait;
				GameGlobals.inviteState = 0;
				GameGlobals.pendingCards.clear();
				buffer.get();
				buffer.get();
				buffer.get();
				GameGlobals.tableRule = buffer.getInt();
				if (ApplicationContext.isUiActive && !Scene.isActive()) {
					Intent progressIntent = new Intent(pContext, InGamingProgress.class);
					progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pContext.startActivity(progressIntent);
				}
			}
				break;
			case 104:
				Intent IntentB = new Intent();
				IntentB.setAction("com.jalveren.inviteFriendPlay");
				IntentB.putExtra("com.jalveren.inviteFriendPlay", 24);
				IntentB.putExtra("invite", pPacket);
				pContext.sendBroadcast(IntentB);
				break;
			case 105:
				ApplicationContext.tableLock.lock();
				try {
					if (GameGlobals.seatLocked) {
					} else {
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
						GameGlobals.setSeatPlayer(bIsSitPlayer[0], p1_userID, dwTableID, 0, P1_status, p1_dName, p1_icon);
						GameGlobals.setSeatPlayer(bIsSitPlayer[1], p2_userID, dwTableID, 1, P2_status, p2_dName, p2_icon);
						GameGlobals.setSeatPlayer(bIsSitPlayer[2], p3_userID, dwTableID, 2, P3_status, p3_dName, p3_icon);
						GameGlobals.setSeatPlayer(bIsSitPlayer[3], p4_userID, dwTableID, 3, P4_status, p4_dName, p4_icon);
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
					parseSeatPayload(buffer);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ApplicationContext.tableLock.unlock();
				}
				GameGlobals.idleTicks = 0;
				break;
			case 107:
				byte wSitResult = buffer.get();
				if (wSitResult == 0) {
				} else if (wSitResult == 1) {
					ToastHelper.show(pContext, "与服务器连接已断开", 1000);
				} else if (wSitResult == 2) {
					ToastHelper.show(pContext, "该牌局已取消", 1000);
					ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 70);
				} else if (wSitResult == 3) {
					ToastHelper.show(pContext, "该牌局人数已满", 1000);
					ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 86);
				} else if (wSitResult == 4) {
					ToastHelper.show(pContext, "您的金币不足，无法加入牌桌", 1000);
				} else {
					ToastHelper.show(pContext, "加入牌桌失败", 1000);
					ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 86);
				}
				ActivityStack.getInstance();
				ActivityStack.finish(InGamingProgress.class);
				break;
			case 108:
				GameGlobals.inviteState = 1;
				break;
			case 109:
				ApplicationContext.refusedUserId = buffer.getInt();
				ApplicationContext.notifyUi("com.jalveren.inGaming", 55);
				ToastHelper.showResource(pContext, R.string.toast_no_game, 1000);
				int lenthal = buffer.getInt();
				if (lenthal == 1) {
					GameGlobals.inviteState = 3;
				} else {
					GameGlobals.inviteState = 2;
				}
				break;
			case 110: {
				int PlayerID = buffer.getInt();
				Scene.showTip("邀请消息已发出，请等待对方回应", 5);
				break;
			}
			case 113: {
				int seatList = parseSeatList(buffer);
				if (seatList == ApplicationContext.roomTypes[0]) {
					ApplicationContext.notifyUi("com.jalveren.customerChoose", 66);
				} else if (seatList == ApplicationContext.roomTypes[1]) {
					ApplicationContext.notifyUi("com.jalveren.customerChoose", 67);
				} else if (seatList == ApplicationContext.roomTypes[2]) {
					ApplicationContext.notifyUi("com.jalveren.customerChoose", 68);
				}
			}
				break;
			case 114: {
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
				aRoomData.setRoomName(ByteStringUtil.decode(Msg_Info));
				aRoomData.setRoomLabel(ByteStringUtil.decode(Msg_Label));
				aRoomData.setJoinFlag(Conditions_Add);
				aRoomData.setBaseText(ByteStringUtil.decode(Msg_Lords));
				aRoomData.setOwnerText(ByteStringUtil.decode(UserID));
				aRoomData.setRatio(Msg_Radio);
				aRoomData.setNumberLimit(Number_Limblt);
				aRoomData.setInpour(Msg_Inpour);
				aRoomData.setLimit(Msg_Limit);
				aRoomData.setMultiple(Msg_Multi);
				ApplicationContext.roomList.add(aRoomData);
				ApplicationContext.notifyUi("com.jalveren.customerChoose", 69);
			}
				break;
			case 115: {
				int invitePlayerID = buffer.getInt();
				int receivePlayerID = buffer.getInt();
				if ((invitePlayerID == GameGlobals.tableId && receivePlayerID == GameGlobals.seatIndex) && GameGlobals.inviteState == 3) {
					GameGlobals.inviteState = 0;
					GameGlobals.table.status = GameStatus.wait;
				}
				break;
			}
			case 116: {
				int Puaser_Length = buffer.getInt();
				byte Table_Pause[] = new byte[128];
				buffer.get(Table_Pause, 0, Puaser_Length > 64 ? 64 : Puaser_Length);
				Scene.showTip(ByteStringUtil.decode(Table_Pause), 5);
			}
				break;
			case 117: {
				parseInviteRecommendList(buffer);
				ApplicationContext.notifyUi("com.jalveren.inviteFriendPlay", 83);
				break;
			}
			case 204: {
				if (parseTableInvite(buffer, pContext) != -1) {
					ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 34);
				}
				break;
			}
			case 205: {
				ApplicationContext.tableLock.lock();
				try {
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
				parseFriendRequests(buffer, pContext);
				ApplicationContext.notifyUi("com.jalveren.findAndGoodFriend", 2);
			}
				break;
			case 102: {
				if (handleFriendRequestResult(pContext, buffer)) {
					ApplicationContext.notifyUi("com.jalveren.objectCard", 4);
					GiftPanel.refresh(true);
				}
			}
				break;
			case 103:
				PacketCodec.readHeader(buffer);
				parseFriendApply(buffer, pContext);
				ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 35);
				break;
			case 104:
				long firstDate = PacketCodec.readHeader(buffer);
				parsePrivateMessage(buffer, pContext, firstDate);
				ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 38);
				break;

			case 105:
				restoreSelfRecords(pContext);
				ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 18);
				break;

			case 106:
				if (handleFriendRemoveResult(buffer, pContext)) {
					ApplicationContext.notifyUi("com.jalveren.objectCard", 25);
					GiftPanel.refresh(false);
				}
				break;

			case 107:
				parseFollowList(buffer, pContext);
				ApplicationContext.notifyUi("com.jalveren.findAndGoodFriend", 8);
				break;
			case 109:
				applyMemberScores(buffer);
				ApplicationContext.notifyUi("com.jalveren.giftList", 20);
				break;
			case 110: {
				int applyAward_result = buffer.get();
				int applyAwardDay = buffer.get();
				int applyAwardNum = buffer.get();
				int applyAwardLev = buffer.get();
				int applyAwardMoney = buffer.getInt();
				int applyAwardBase = buffer.getInt();
				int applyCondition = buffer.getInt();
				int award_ID = buffer.getInt();
				if (applyAward_result == 1) {
					int priorPrice = ApplicationContext.currentTask.getAwardTotal();
					ApplicationContext.currentTask.setAwardTotal(priorPrice + applyAwardBase);
					updateTaskProgress(applyCondition, award_ID);
					ApplicationContext.selfInfo.setGold(applyAwardMoney);
					ApplicationContext.awardSucceeded = true;
				} else {
					ApplicationContext.awardSucceeded = false;
				}
				ApplicationContext.notifyUi("com.jalveren.giftList", 21);
			}
				break;
			case 111: {
				readRecordList(buffer);
				ApplicationContext.notifyUi("com.jalveren.obtainGold", 17);
				GameEvent event = new GameEvent(TableEvent.enTaskListRefresh);
				GameGlobals.eventQueue.add(event);
			}
				break;

			case 112:
				int i_Item_Result = buffer.get();
				boolean isSuccess = false;
				if (i_Item_Result == 0) {
					showMessage(pContext, "索取礼物失败");
				} else if (i_Item_Result == 1) {
					isSuccess = true;
					Date nowDate = new Date(System.currentTimeMillis());
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					String dateString = formatter.format(nowDate);
					ApplicationContext.openUserDatabase(ApplicationContext.userId);
					LocalDataManager.saveGiftRequest(ApplicationContext.currentTask.getId(), formatter.format(nowDate));
					TileInfo mTaskTile = new TileInfo();
					mTaskTile.setId(ApplicationContext.currentTask.getId());
					mTaskTile.setDate(dateString);
					ApplicationContext.giftRequestList.add(mTaskTile);
					showMessage(pContext, "索取礼物成功");
				}
				if (isSuccess) {
					ApplicationContext.notifyUi("com.jalveren.giftList", 65);
				}
				break;
			case 114: {
				int userInfoResult = parseUserInfo(buffer, pContext);
				if (userInfoResult == 1) {
					ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 6);
				} else if (userInfoResult == 13) {
					ApplicationContext.notifyUi("com.jalveren.objectCard", 3);
					resetCardState();
					GiftPanel.reset();
				} else if (userInfoResult == 12) {
					ApplicationContext.notifyUi("com.jalveren.findAndGoodFriend", 82);
					resetCardState();
					GiftPanel.reset();
				} else if (userInfoResult == 14) {
					ApplicationContext.notifyUi("com.jalveren.findAndGoodFriend", 32);
				}
			}
				break;
			case 116:
				parseRankEntries(buffer);
				GameDataUtil.refreshRanking();
				ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 80);
				break;
			case 117:
				GameGlobals.setScoreInfo(buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt());
				break;
			case 201:
				parseAttentionList(buffer, pContext);
				ApplicationContext.notifyUi("com.jalveren.findAndGoodFriend", 40);
				break;
			case 203:
				PacketCodec.readHeader(buffer);
				updateUser(buffer);
				break;
			case 205: {
				int lenLimited = buffer.getInt();
				if (lenLimited == 2) {
					ToastHelper.show(pContext, "自己的好友数量已经达到上限", 1000);
				} else if (lenLimited == 3) {
					ToastHelper.show(pContext, "对方的好友数量已经达到上限", 1000);
				}
			}
				break;
			case 206: {
				PacketCodec.readHeader(buffer);
				int m_bThumbNailID = buffer.getInt();
				ApplicationContext.friendIds.remove(Integer.valueOf(m_bThumbNailID));
				ApplicationContext.openUserDatabase(ApplicationContext.userId);
				LocalDataManager.deleteRecord(1, m_bThumbNailID);
				break;
			}
			case 210: {
				PacketCodec.readHeader(buffer);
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
				PlayerInfo addPAttention = new PlayerInfo();
				addPAttention.setSenderId(m_iRequestCustomID);
				addPAttention.setSenderName(m_dName);
				addPAttention.setNickName(ByteStringUtil.decode(b_m_dPassword));
				addPAttention.setScore(m_dCustomScore);
				addPAttention.setIconUrl(ByteStringUtil.decode(b_m_faceURL));
				addPAttention.setTime(cTimelong);
				addPAttention.setItem(m_iRequestCustomItem);
				addPAttention.setMessageType(3);
				int count = -1;
				if (ApplicationContext.giftNoticeRead) {
					addPAttention.setReadState("true");
				} else {
					ApplicationContext.openUserDatabase(ApplicationContext.userId);
					count = LocalDataManager.countUnread(3);
					addPAttention.setReadState("false");
				}
				ApplicationContext.giftMessages.add(addPAttention);
				ApplicationContext.selfInfo.setExperience(m_iRanking);
				ApplicationContext.selfInfo.setGold(m_iConceit);
				ApplicationContext.openUserDatabase(ApplicationContext.userId);
				LocalDataManager.saveGiftMessage(addPAttention);
				int entryId = addPAttention.getSenderId();
				String noticeInfo = addPAttention.getTime();
				String type = addPAttention.getIconUrl();
				String length = addPAttention.getSenderName();
				String value = addPAttention.getReadState();
				count = count + 1;
				showMessageNotification(entryId, 0, noticeInfo, type, length, value, count,
						2236417);
				if (!ApplicationContext.appInBackground && ApplicationContext.noticeEnabled && !Scene.isActive()) {
					if (!isScreenLocked()) {
						ToastHelper.showNotice(pContext, 3, "送给您一个礼物", m_iRequestCustomID, m_dName,
								ApplicationContext.giftNoticeRead, m_dPassword);
					} else if (!((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180)) {
					} else {
						ToastHelper.showNotice(pContext, 3, "送给您一个礼物", m_iRequestCustomID, m_dName,
								ApplicationContext.giftNoticeRead, m_dPassword);
					}
				}
				if (ApplicationContext.autoThanks) {
					ByteBuffer buf = PacketCodec.buildChatPacket(m_iRequestCustomID, "我已经收到了您的礼物，谢谢！");
					ApplicationContext.sendQueue.add(buf);
				}
				enqueueSeatEvent(addPAttention);
				ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 37);
			}
				break;
			case 212: {
				PacketCodec.readHeader(buffer);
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
				aCustomerData.setSenderId(m_iRequestCustomID);
				aCustomerData.setSenderName(m_dName);
				aCustomerData.setNickName(ByteStringUtil.decode(b_m_dPassword));
				aCustomerData.setTime(cTimelong);
				aCustomerData.setMessageType(6);
				aCustomerData.setVipLevel(m_dVipLevel);
				aCustomerData.setRanking(m_iRanking);
				aCustomerData.setItem(m_iRequestCustomItem);
				aCustomerData.setPlace(ByteStringUtil.decode(b_m_placeAdress));
				aCustomerData.setSignature(ByteStringUtil.decode(b_m_signatureBooks));
				int count = -1;
				if (ApplicationContext.requestNoticeRead) {
					aCustomerData.setReadState("true");
				} else {
					ApplicationContext.openUserDatabase(ApplicationContext.userId);
					count = LocalDataManager.countUnreadRequests();
					aCustomerData.setReadState("false");
				}
				aCustomerData.setCount(1);
				ApplicationContext.requestMessages.add(aCustomerData);
				ApplicationContext.openUserDatabase(ApplicationContext.userId);
				LocalDataManager.saveRequestMessage(aCustomerData);
				int entryId = aCustomerData.getSenderId();
				String noticeInfo = aCustomerData.getSenderName();
				String type = aCustomerData.getNickName();
				String length = aCustomerData.getIconText();
				String value = aCustomerData.getTime();
				count = count + 1;
				showMessageNotification(entryId, 0, noticeInfo, type, length, value, count,
						2236418);
				if (!ApplicationContext.appInBackground && ApplicationContext.noticeEnabled && !Scene.isActive()) {
					if (!isScreenLocked()) {
						ToastHelper.showNotice(pContext, 6, m_dName + "向您索要礼物", m_iRequestCustomID, m_dName,
								ApplicationContext.requestNoticeRead, m_dPassword);
					} else if (!((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180)) {
					} else {
						ToastHelper.showNotice(pContext, 6, m_dName + "向您索要礼物", m_iRequestCustomID, m_dName,
								ApplicationContext.requestNoticeRead, m_dPassword);
					}
				}
				ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 36);
			}
				break;
			case 213: {
				long m_PacketFlag = PacketCodec.readHeader(buffer);
				if (parseChatMessage(buffer, pContext, m_PacketFlag) != -1) {
					ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 19);
				}
			}
				break;
			}
			break;
		case 5:
			switch (subCmd) {
			case 101: {
				boolean eReuslt = buffer.get() == 1;
				if (eReuslt) {
					ApplicationContext.canEditNickname = true;
				} else {
					ApplicationContext.canEditNickname = false;
				}
				ApplicationContext.notifyUi("com.jalveren.editMycard", 16);
			}
				break;
			case 102: {
				boolean isSuccess = true;
				int renameResult = buffer.get();
				if (renameResult == 0) {
					isSuccess = true;
				} else if (renameResult == 1) {
					isSuccess = false;
					showMessage(pContext, "此邮箱已经被使用过了");
				} else if (renameResult == 2) {
					isSuccess = false;
					showMessage(pContext, "注册的手机号已存在");
				} else if (renameResult == 3) {
					isSuccess = false;
					showMessage(pContext, "注册ID错误");
				} else if (renameResult == 4) {
					isSuccess = false;
					showMessage(pContext, "注册的邮箱格式错误");
				} else if (renameResult == 5) {
					isSuccess = false;
					showMessage(pContext, "注册的手机号格式错误");
				} else if (renameResult == 6) {
					isSuccess = false;
					showMessage(pContext, "注册的密码不能为空");
				} else {
					isSuccess = false;
				}
				if (isSuccess) {
					ApplicationContext.notifyUi("com.jalveren.withAccountAndReferrer", 5);
				}
			}
				break;
			case 104: {
				boolean ifSend = false;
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
					showMessage(pContext, "IMEI码不一致");
				} else if (reNumber == 2) {
					ifSend = true;
					showMessage(pContext, "推荐人存在");
				} else if (reNumber == 3) {
					ApplicationContext.referrerId = 0;
					ApplicationContext.referrerNumber = 0L;
					ifSend = true;
					showMessage(pContext, "推荐人ID不存在");
				} else if (reNumber == 4) {
					ApplicationContext.referrerId = 0;
					ifSend = false;
					showMessage(pContext, "IMEI为空");
				} else if (reNumber == 5) {
					ApplicationContext.referrerId = 0;
					ifSend = false;
					showMessage(pContext, "推荐人不能是自己");
				}
				if (ifSend) {
					ApplicationContext.notifyUi("com.jalveren.withAccountAndReferrer", 50);
				} else {
					ApplicationContext.notifyUi("com.jalveren.withAccountAndReferrer", 51);
				}
			}
				break;
			case 105:
				boolean isSuccess = handlePasswordResult(buffer, pContext);
				if (isSuccess) {
					ApplicationContext.notifyUi("com.jalveren.withAccountAndReferrer", 57);
				} else {
					ApplicationContext.notifyUi("com.jalveren.withAccountAndReferrer", 64);
				}
				break;
			}
			break;
		case 6:
			switch (subCmd) {
			case 101: {
				PacketCodec.readHeader(buffer);
				int bSubsidyRankTotal = buffer.getInt();
				int bSubsidyUsetime = buffer.getInt();
				int bSubsidy = buffer.getInt();
				byte isSubsidySuccess = buffer.get();
				String shopToast = String.format("您的金币已经不满1000，系统第%d次补偿%d金币(每天最多10次)", bSubsidyRankTotal, bSubsidyUsetime);
				ToastHelper.show(pContext, shopToast, 1000);
			}
				break;
			case 102:
				updateGameStats(buffer);
				ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 39);
				break;
			case 103:
				showBonusToast(pContext, buffer);
				break;
			case 104:
				PacketCodec.readHeader(buffer);
				int cResult = handleGoldReward(pContext, buffer);
				if (cResult == 1) {
					ByteBuffer buf = PacketCodec.buildRewardRequest();
					ApplicationContext.sendQueue.add(buf);
				}
				break;
			case 105:
				showDrawResult(pContext, buffer);
				ApplicationContext.notifyUi("com.jalveren.giftList", 22);
				break;
			case 106:
				onShareWeiboReward(pContext, buffer);
				break;
			case 107:
				parseMonthCardStatus(buffer);
				ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 84);
				break;
			case 108:
				parseMonthCardTake(buffer, pContext);
				ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 84);
				break;
			}
			break;
		case 99: {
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
			GameGlobals.needRedraw = true;
		}
			break;
		case 100:
			switch (subCmd) {
			case 101:
				try {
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
		if (mainCmd != 4 || subCmd != 105 || mainCmd == 99 || mainCmd == 100) {
			if (ApplicationContext.isUiActive) {
				ApplicationContext.notifyUi("com.jalveren.lobbyAndMessageAndMycard", 81);
			}
		}
	}

}

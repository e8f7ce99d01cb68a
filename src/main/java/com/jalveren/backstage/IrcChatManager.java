/*
 * Holds the chat client's shared static state (one SessionHub connection, the current channel,
 * user and message counters, a map of known users and the Handler that gets state messages) and
 * offers the operations IrcStateController drives: connect, request the channel list, join a
 * channel, send and part. connect registers an IrcEventListener, whose callbacks call back into
 * addMessage, addUserEntry and the counters. Sent and received lines become RoomInfo entries
 * appended to ApplicationContext.pendingGroupChatMessages, and each change is announced by a
 * broadcast carrying an integer code. The default channel lives in shared preferences, where the
 * text "null" means the user chose no channel.
 */
package com.jalveren.backstage;

import app.session.ArgumentParser;
import app.session.SessionHub;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.GiftInfo;
import com.jalveren.yqdmj.model.RoomInfo;
import com.jalveren.yqdmj.model.ScoreBoard;
import com.jalveren.mahjong.util.LocalDataManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class IrcChatManager {
	/**
	 * Set by connect and nulled by disconnect only while connected; every send, LIST and part call
	 * checks it for null and isConnected first.
	 */
	public static SessionHub connection = null;
	/**
	 * Bare channel name without "#", which toChannelTarget adds; joinDefaultChannel may set it to
	 * null or to the text "null".
	 */
	public static String currentChannel = null;
	public static int userCount = 0;
	/**
	 * Counts accepted channel messages; IrcStateController compares it with
	 * ApplicationContext.chatMessageLimit to leave the room.
	 */
	private static int messageCount = 0;
	/**
	 * Keyed by lowercase nickname with ServerAddress values from join and user-info callbacks; the
	 * synchronized wrapper makes each single get or put atomic.
	 */
	static Map userInfoMap;
	/**
	 * Target for the 1024–1028 state messages from IrcEventListener; it is null until connect sets
	 * it, and messages are dropped while it is null.
	 */
	static Handler handler;

	static {
		userInfoMap = Collections.synchronizedMap(new TreeMap());
		handler = null;
	}

	/**
	 * Formats each byte of the default-charset bytes with "%x" and no zero padding, so 0x41 gives
	 * "41" but 0x09 gives just "9".
	 */
	private static String toHex(final String str) {
		if (str == null) {
			return null;
		}
		final byte[] array = str.getBytes();
		String string = "";
		// 将每个字节转成十六进制文本拼接
		for (int i = 0; i < array.length; ++i) {
			string = string + String.format("%x", Byte.valueOf(array[i]));
		}
		return string;
	}

	public static boolean isDefaultChannel() {
		// True only when the stored value is the text "null" written by saveDefaultChannel for an
		// empty choice; with nothing stored, loadDefaultChannel returns null and this is false.
		return "null".equalsIgnoreCase(loadDefaultChannel());
	}

	public static void refreshChatViews() {
		// Sends together the codes that setUserCount (64), joinDefaultChannel (65) and
		// addMessage/addUserEntry (57) otherwise send one at a time.
		ApplicationContext.sendIntentWithExtra("com.jalveren.GroupChating", 64);
		ApplicationContext.sendIntentWithExtra("com.jalveren.GroupChating", 65);
		ApplicationContext.sendIntentWithExtra("com.jalveren.GroupChating", 57);
	}

	public static void incrementMessageCount() {
		messageCount++;
	}

	public static int getMessageCount() {
		return messageCount;
	}

	public static void resetMessageCount() {
		messageCount = 0;
	}

	public static void initialize() {
	}

	/**
	 * 从本地载入群消息记录
	 * */
	public static void refreshUserList() {
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		List<RoomInfo> tmpRoomInfos = LocalDataManager.getGroupChatMessages();
		if (tmpRoomInfos != null) {

			int size = tmpRoomInfos.size();
			// The list is cleared only when stored data exists, and entries are added from last to
			// first, so it ends in reverse of the stored order.
			ApplicationContext.groupChatMessages.clear();
			for (int i = size - 1; i >= 0; i--) {
				RoomInfo tmpRoomInfo = tmpRoomInfos.get(i);
				ApplicationContext.groupChatMessages.add(tmpRoomInfo);
			}
		}
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		// Runs even when nothing was loaded, so the stored messages are read once and then
		// removed; sendUserList writes them back.
		LocalDataManager.clearGroupChat();

	}

	/**
	 * Writes every in-memory group chat entry back to local storage under currentChannel, in list
	 * order, with the last argument "false".
	 */
	public static void sendUserList() {
		Iterator iterator = ApplicationContext.groupChatMessages.iterator();
		while (iterator.hasNext()) {
			RoomInfo tmpUserInfo = (RoomInfo) iterator.next();
			ApplicationContext.getUtilInstance(ApplicationContext.userId);
			LocalDataManager.insertGroupChat(currentChannel,
					tmpUserInfo.getRoomSeats(),
					tmpUserInfo.getRoomOwnerName(),
					tmpUserInfo.getRoomDesc(),
					tmpUserInfo.getRoomTag(),
					tmpUserInfo.getRoomStatus(), String.valueOf(false));
		}

	}

	public static void postEvent(int state) {
		ApplicationContext.sendIntentWithExtra("com.jalveren.GroupChating",
				state);
	}

	/**
	 * 更新群消息的用户
	 * */
	public static void addUserEntry(String userId, String userName, int userSeat) {
		// Capacity 1 marks a user record, while addMessage uses 0; userId goes into owner name and
		// userName into description, the reverse of addMessage's username/userId placement.
		RoomInfo tmpRoomInfo = new RoomInfo();
		tmpRoomInfo.setRoomSeats(userSeat);
		tmpRoomInfo.setRoomOwnerName(userId);
		tmpRoomInfo.setRoomDesc(userName);
		tmpRoomInfo.setRoomCapacity(1);
		ApplicationContext.pendingGroupChatMessages.add(tmpRoomInfo);
		ApplicationContext.sendIntentWithExtra("com.jalveren.GroupChating", 57);

	}

	/**
	 * 更新群消息
	 * */
	public static void addMessage(int vip, String username, String userId,
			String createTime, String message, String myMessage) {
		// Mapping: seats=vip, owner name=username, description=userId, tag=createTime,
		// status=message text, creator=myMessage ("true" for the user's own line), capacity 0.
		RoomInfo tmpRoomInfo = new RoomInfo();
		tmpRoomInfo.setRoomSeats(vip);
		tmpRoomInfo.setRoomOwnerName(username);
		tmpRoomInfo.setRoomDesc(userId);
		tmpRoomInfo.setRoomTag(createTime);
		tmpRoomInfo.setRoomStatus(message);
		tmpRoomInfo.setRoomCreator(myMessage);
		tmpRoomInfo.setRoomCapacity(0);
		ApplicationContext.pendingGroupChatMessages.add(tmpRoomInfo);

		ApplicationContext.sendIntentWithExtra("com.jalveren.GroupChating", 57);
		// Code 87 goes to a second receiver action, which addUserEntry does not notify.
		ApplicationContext.sendIntentWithExtra(
				"com.jalveren.lobbyAndMessageAndMycard", 87);

	}

	/**
	 * 发送消息
	 * */
	public static void sendMessage(String message) {
		// Sends only while a connection exists and is connected. The text follows " :", so it may
		// contain spaces. The local copy passes userId in the vip slot.
		if (connection != null && connection.isConnected()) {
			String tmpCurrentChannel = currentChannel;
			// Only the text is quoted, CTCP first and then line quoting; the local echo below
			// keeps the unquoted message and passes "true" as myMessage.
			connection.send("PRIVMSG " + toChannelTarget(currentChannel)
					+ " :" + ArgumentParser.quoteLine(ArgumentParser.quoteCtcp(message)));
			IrcChatManager.addMessage(ApplicationContext.userId,
					ApplicationContext.userInfo.getName(),
					ApplicationContext.userInfo.getAccount(),
					currentTimestamp(), message, String.valueOf(true));
		}
	}

	/**
	 * 获得昵称
	 * */
	public static String getNickname() {
		// For userId 42 this gives "user_42"; parseUserId reads the number back, and
		// IrcEventListener keys the user's own map entry by this value.
		return new StringBuilder("user_").append(ApplicationContext.userId)
				.toString().toLowerCase();
	}

	/**
	 * Gives account + "." + hex of the name, e.g. account "12345" and name bytes 0x41 0x42 give
	 * "12345.4142"; null when user info, name or account is missing.
	 */
	private static String buildUserName() {
		if (ApplicationContext.userInfo == null
				|| ApplicationContext.userInfo.getName() == null
				|| ApplicationContext.userInfo.getAccount() == null) {
			return null;
		}
		return new StringBuilder().append(ApplicationContext.userInfo.getAccount())
				.append(".")
				.append(toHex(ApplicationContext.userInfo.getName())).toString();
	}

	public static int parseUserId(String user) {
		// Only the prefixes "user_" and "User_" match, so "user_42" gives 42 while "USER_42",
		// "user_x" and a missing prefix all give 0; user must be non-null.
		if (user.startsWith("user_") || user.startsWith("User_")) {
			try {
				return Integer.parseInt(user.substring(5));
			} catch (NumberFormatException ex) {
			}
		}
		return 0;
	}

	/**
	 * 请求频道列表
	 * */
	public static void requestUserList() {
		if (connection != null && connection.isConnected()) {
			// When disconnected nothing is sent and no error is reported; IrcStateController
			// repeats the call in its retry window.
			connection.send("LIST");
		}
	}

	public static String getCurrentChannel() {
		return currentChannel;
	}

	public static String getCurrentChannelTarget() {
		return toChannelTarget(currentChannel);
	}

	public static String toChannelTarget(String channel) {
		// "lobby" becomes "#lobby"; null stays null, and callers use that to skip sending.
		if (channel != null) {
			return "#" + channel;
		}
		return null;
	}

	public static void setUserCount(int c) {
		userCount = c;
		// Code 64 is broadcast after each count change here and in addUserCount.
		ApplicationContext.sendIntentWithExtra("com.jalveren.GroupChating", 64);
	}

	public static int getUserCount() {
		return userCount;
	}

	public static void addUserCount(int c) {
		userCount += c;
		ApplicationContext.sendIntentWithExtra("com.jalveren.GroupChating", 64);
	}

	public static String currentTimestamp() {
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// A new formatter is built on each call, using the default locale and time zone with a
		// 24-hour clock; it supplies the createTime of message entries.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String str = formatter.format(curDate);
		return str;
	}

	public static boolean connect(Handler h) {
		// The handler is stored before anything else, even if connecting then fails, so the
		// listener's state messages reach h.
		handler = h;

		// A live previous connection is closed first; one that is assigned but not connected is
		// just replaced below.
		disconnect();
		boolean isInit = false;
		if (ApplicationContext.chatServerList != null
				&& ApplicationContext.chatServerList.size() > 0
				&& ApplicationContext.chatServerList.get(0) != null) {
			// Only the first server entry is used: its gift name is the host, its gift count the
			// port and its gift icon the protocol argument.
			String ip = ((GiftInfo) ApplicationContext.chatServerList.get(0))
					.getGiftName();
			int port = ((GiftInfo) ApplicationContext.chatServerList.get(0))
					.getGiftCount();
			String protocol = ((GiftInfo) ApplicationContext.chatServerList.get(0))
					.getGiftIcon();
			String nickname = getNickname();
			// The built name is split after 9 characters into the two name fields; a shorter name
			// goes whole into the first.
			String userNameFirst9 = buildUserName() == null ? null
					: buildUserName().substring(0, Math.min(9, buildUserName().length()));
			// buildUserName is evaluated again on each use; "12345.4142" (10 chars) splits into
			// "12345.414" and "2", and "abc.41" leaves an empty second part, which still passes
			// the null check.
			String userNameLast9 = buildUserName() == null ? null
					: buildUserName().substring(userNameFirst9.length());
			if (protocol != null && nickname != null && userNameFirst9 != null
					&& userNameLast9 != null) {
				connection = new SessionHub(ip, new int[] { port }, protocol,
						nickname, userNameFirst9, userNameLast9);

				// hide, deactivate, the listener and the encoding are all set before start() runs.
				connection.hide();
				connection.deactivate();
				connection.addListener(new IrcEventListener());
				connection.setEncoding("UTF-8");
				// Returns true only if start() did not throw; on IOException the connection stays
				// assigned.
				try {
					connection.start();
					isInit = true;
				} catch (IOException ex) {
				}
			} else {
				Log.e("IRCConn", "passwd/nickname/username/realname ERROR!");
			}
		} else {
			Log.e("IRCConn", "ApplicationContext chatServerList ERROR!");
		}
		return isInit;
	}

	public static void disconnect() {
		// The connection is left in place when it is not connected.
		if (connection != null && connection.isConnected()) {
			connection.disconnect("");
			// With the field null, later send, LIST and part calls skip until connect builds a new
			// connection.
			connection = null;
		}
	}

	private static String loadDefaultChannel() {
		SharedPreferences sharedPreferences = ApplicationContext.instance
				.getSharedPreferences("IRCDefaultChannel",
						ApplicationContext.preferenceMode);
		String defaultChannel = sharedPreferences.getString("DefaultChannel",
				"");
		// An absent or empty preference gives null, while a stored "null" comes back as the text
		// "null"; callers treat the two differently.
		if (TextUtils.isEmpty(defaultChannel)) {
			return null;
		}
		return defaultChannel;
	}

	public static void saveDefaultChannel(String channel) {
		if (TextUtils.isEmpty(channel)) {
			// An empty or null choice is stored as "null" so it can be told apart from never
			// having chosen; commit writes synchronously.
			channel = "null";
		}
		SharedPreferences sharedPreferences = ApplicationContext.instance
				.getSharedPreferences("IRCDefaultChannel",
						ApplicationContext.preferenceMode);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("DefaultChannel", channel);
		editor.commit();
	}

	private static boolean isEntryActive(ScoreBoard entry, boolean finished) {
		// The entry's lose score holds the channel's user count (set in onActionSent) and must be
		// strictly below the win limit or the total limit; with lose 45, win 50 and total 40 it
		// passes for finished=true (45<50) but fails for false (45<40).
		if (finished) {
			return entry.getScoreLose() < entry.getScoreWin();
		}
		return entry.getScoreLose() < entry.getScoreTotal();
	}

	/**
	 * Picks the channel, stores it in currentChannel, broadcasts 65 and, if connected, asks the
	 * connection to connect to its "#" target; the result tells IrcStateController whether
	 * anything was chosen.
	 */
	public static boolean joinDefaultChannel() {
		String defaultChannel = loadDefaultChannel();
		String join = defaultChannel;

		// 没有默认频道，或默认频道不可用时，才自动选择人数最多的频道
		boolean selectBusiest = true;
		// A stored "null" turns off auto-selection and is kept as is; a stored name found in
		// chatParamList under its win limit is kept; otherwise auto-selection may replace it.
		if (defaultChannel != null) {
			if ("null".equalsIgnoreCase(defaultChannel)) {
				selectBusiest = false;
			} else {
				Iterator<ScoreBoard> iterator = ApplicationContext.chatParamList.iterator();
				while (iterator.hasNext()) {
					ScoreBoard entry = iterator.next();
					if (entry.getPlayerNick().equalsIgnoreCase(defaultChannel)
							&& isEntryActive(entry, true)) {
						selectBusiest = false;
						break;
					}
				}
			}
		}

		if (selectBusiest
				&& ApplicationContext.autoSelectChannel.equalsIgnoreCase("true")) {
			// If auto-selection finds no entry under its total limit, join ends up null even when
			// a default was stored.
			join = null;
			Iterator<ScoreBoard> iter = ApplicationContext.chatParamList.iterator();
			int found = -1;
			while (iter.hasNext()) {
				ScoreBoard entry = iter.next();
				if (isEntryActive(entry, false)) {
					// Strict comparison keeps the earlier entry on ties, and the start value of -1
					// lets a channel with 0 users win; with A (12 of 50), B (30 of 30) and C (20
					// of 40), B fails its limit and C is picked.
					if (found < entry.getScoreLose()) {
						found = entry.getScoreLose();
						join = entry.getPlayerNick();
					}
				}
			}
		}

		// The choice is set and broadcast even when it is null or "null", before any join is sent.
		currentChannel = join;
		ApplicationContext.sendIntentWithExtra("com.jalveren.GroupChating", 65);

		// Any non-null choice returns true, including "null" and the case of no connection, so the
		// controller falls back to CONNECTED only when nothing was chosen.
		if (join != null) {
			if (!"null".equalsIgnoreCase(join)) {
				if (connection != null && connection.isConnected()) {
					connection.connect(toChannelTarget(currentChannel));
				}
			}
			return true;
		}
		return false;
	}

	public static void rejoinChannel() {
		String channelTarget = toChannelTarget(currentChannel);
		// Runs only with a channel set and connected.
		if (channelTarget != null && connection != null
				&& connection.isConnected()) {
			// This only parts the channel; selectChannel then requests the list, and the next 1026
			// lets joinDefaultChannel join the newly saved channel.
			connection.part(channelTarget);
		}
	}
}

/*
 * Turns SessionHub callbacks into the codes IrcStateController.handleMessage reads: 1024 when a
 * connection event is added, 1025 when one is removed, 1026 after a channel table updates the
 * chatParamList counts, 1027 when the current channel is joined and 1028 when a tab is removed.
 * Channel messages go to the chat list through IrcChatManager.addMessage, and senders without
 * complete info trigger a WHOIS. onWindowChanged fills IrcChatManager.userInfoMap from user
 * strings shaped like buildUserName's account.hex. IrcChatManager.connect registers it, and most
 * other callbacks do nothing.
 */
package com.jalveren.backstage;

import app.net.messages.DataRecord;
import app.net.messages.EntryTable;
import app.net.messages.ItemSet;
import app.net.messages.RouteInfo;
import app.net.messages.RouteRequest;
import app.net.messages.SessionAdapter;
import app.net.messages.SessionHolder;

import android.os.Message;
import android.util.Log;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.ScoreBoard;
import com.jalveren.mahjong.util.ByteStringUtil;

import java.nio.ByteBuffer;
import java.util.Iterator;

final class IrcEventListener extends SessionAdapter {
	// 进入房间后执行的操作
	@Override
	public final void onTabAdded(RouteRequest channelEvent) {
		Log.d("IRCConn", "channelJoined" + channelEvent.getEndpoint().getName());
		// Only the current channel counts: userInfoMap is reset to the user's own entry, a fixed
		// welcome entry with vip 10 is posted, views get 64 and 65, and 1027 moves the controller
		// from LISTED to JOINED.
		if (channelEvent.getEndpoint().getName()
				.compareToIgnoreCase(IrcChatManager.getCurrentChannelTarget()) == 0) {
			IrcChatManager.userInfoMap.clear();
			String nickname = IrcChatManager.getNickname();
			ServerAddress entry = new ServerAddress(nickname);
			entry.setEntry(ApplicationContext.userInfo.getAccount(),
					ApplicationContext.userInfo.getName());
			IrcChatManager.userInfoMap.put(nickname, entry);

			IrcChatManager.addMessage(
					10,
					"【客服】小点",
					"20131112205938258244",
					IrcChatManager.currentTimestamp(),
					"欢迎来到麻友圈 " + IrcChatManager.getCurrentChannel(),
					String.valueOf(false));

			IrcChatManager.postEvent(64);
			IrcChatManager.postEvent(65);
			sendHandlerMessage(1027);
		}
		super.onTabAdded(channelEvent);
	}

	// 离开房间
	@Override
	public final void onTabRemoved(RouteRequest channelEvent) {
		// Sent for any channel; handleMessage acts on it only in JOINED, going back to CONNECTED.
		sendHandlerMessage(1028);
		super.onTabRemoved(channelEvent);
	}

	@Override
	public final void onEventAdded(final SessionHolder connectionEvent) {
		Log.w("IRCConn", "connectionEstablished");
		// 连接是建立的
		sendHandlerMessage(1024);
		super.onEventAdded(connectionEvent);
	}

	@Override
	public final void onEventRemoved(final SessionHolder connectionEvent) {
		Log.w("IRCConn", "connection Lost");

		sendHandlerMessage(1025);

		super.onEventRemoved(connectionEvent);
	}

	@Override
	public final void onStarted() {
	}

	@Override
	public final void onStopped() {
	}

	@Override
	public final void onPaused() {
	}

	@Override
	public final void onResumed() {
	}

	@Override
	public final void onReset() {
	}

	@Override
	public final void onClosed() {
	}

	@Override
	public final void onFocused() {
	}

	@Override
	public final void onBlurred() {
	}

	@Override
	public final void onRefreshed() {
	}

	@Override
	public final void onLoaded() {
	}

	@Override
	public final void onUnloaded() {
	}

	// 用户信息：账号.十六进制昵称
	@Override
	public final void onWindowChanged(final DataRecord userEvent) {
		String userInfo = userEvent.getNode().getUserName()
				+ userEvent.getName();
		int index = 1;
		// The first character is dropped and the rest split on "."; combined text "x12345.4142"
		// gives "12345" and "4142", and the hex becomes bytes 0x41 0x42 before decoding.
		String[] infoList = userInfo.substring(index).split("\\.");
		// Anything but exactly two parts is ignored, e.g. an account that contains a dot.
		if (infoList != null && infoList.length == 2) {
			String nickname = userEvent.getNode().getNickname().toLowerCase();
			ServerAddress entry = ((ServerAddress) IrcChatManager.userInfoMap
					.get(nickname));
			if (entry != null) {
				entry.setEntry(infoList[0], decodeHex(infoList[1]));
				IrcChatManager.userInfoMap.put(nickname, entry);
			} else {
				entry = new ServerAddress(nickname);
				entry.setEntry(infoList[0], decodeHex(infoList[1]));
				IrcChatManager.userInfoMap.put(nickname, entry);
			}
			IrcChatManager.getCurrentChannel();
			// Every accepted user-info event adds a new capacity-1 entry through addUserEntry, so
			// repeated replies for one user add repeated entries.
			IrcChatManager.addUserEntry(entry.getValue(), entry.getLabel(),
					entry.getPort());
		}
		super.onWindowChanged(userEvent);
	}

	@Override
	public final void onWindowClosed() {
	}

	@Override
	public final void onCleared() {
	}

	@Override
	public final void onFinished() {
	}

	@Override
	public final void onInputChanged(final RouteInfo received) {
		String target = received.getTarget().getName();
		String source = received.getSource().getNickname().toLowerCase();
		String message = received.getOptions().display();
		// A message for any other target is dropped and that target is parted; super is not called
		// on this branch.
		if (!target.equalsIgnoreCase(IrcChatManager.getCurrentChannelTarget())) {
			Log.d("IRCConn", "messageReceived:Cur:" + target + " recv:"
					+ target);
			IrcChatManager.connection.part(target);
		} else {
			ServerAddress ie = (ServerAddress) IrcChatManager.userInfoMap
					.get(source);
			boolean add = true;
			// A WHOIS goes out for an unknown sender and for a known entry that isSet reports
			// incomplete; complete entries send none.
			if (ie == null) {
				ie = new ServerAddress(source);
				IrcChatManager.userInfoMap.put(source, ie);
				add = true;
			} else if (ie.isSet()) {
				add = false;
			} else {
				add = true;
			}

			if (add) {
				// 从房间拿用户加入的信息
				IrcChatManager.connection.send("WHOIS " + source);
			}

			// Each accepted message counts toward ApplicationContext.chatMessageLimit.
			IrcChatManager.incrementMessageCount();
			// The line is added at once with whatever the entry holds, without waiting for the
			// WHOIS reply.
			IrcChatManager.addMessage(ie.getPort(), ie.getValue(), ie.getLabel(),
					IrcChatManager.currentTimestamp(), message,
					String.valueOf(false));
			super.onInputChanged(received);
		}
	}

	// 群内用户个数
	@Override
	public final void onRequested(final ItemSet names) {
		// The count is replaced with the size of the names list, while onTabClosed and
		// onTabSelected change it by one.
		IrcChatManager.setUserCount(names.getItems().size());
		super.onRequested(names);
	}

	@Override
	public final void onCancelled() {
	}

	@Override
	public final void onPrompted() {
	}

	@Override
	public final void onAborted() {
	}

	@Override
	public final void onCompleted() {
	}

	// 频道列表，更新各频道人数
	@Override
	public final void onActionSent(final EntryTable channelList) {
		// All counts are zeroed first, so channels missing from this table read as empty in
		// joinDefaultChannel.
		Iterator iter = ApplicationContext.chatParamList.iterator();
		while (iter.hasNext()) {
			ScoreBoard entry = (ScoreBoard) iter.next();
			entry.setScoreLose(0);
		}

		int i = 0;
		while (i < channelList.size()) {
			String target = channelList.getEntry(i).getChannel().getName();
			int entryCount = channelList.getCount(i);
			Iterator iterator = ApplicationContext.chatParamList.iterator();
			while (iterator.hasNext()) {
				ScoreBoard entry = (ScoreBoard) iterator.next();
				// Rows are matched against "#" + player nick, ignoring case: a row "#lobby" with
				// 25 sets 25 on the entry with nick "lobby".
				if (target.equalsIgnoreCase(IrcChatManager
						.toChannelTarget(entry.getPlayerNick()))) {
					entry.setScoreLose(entryCount);
				}
			}
			i = i + 1;
		}

		// 1026 moves CONNECTED to LISTED, where the controller runs joinDefaultChannel on these
		// new counts.
		sendHandlerMessage(1026);
		IrcChatManager.postEvent(66);
		super.onActionSent(channelList);
	}

	@Override
	public final void onTabClosed(final RouteRequest channelEvent) {
		IrcChatManager.addUserCount(1);
		super.onTabClosed(channelEvent);
	}

	@Override
	public final void onTabSelected(final RouteRequest channelEvent) {
		IrcChatManager.addUserCount(-1);
		super.onTabSelected(channelEvent);
	}

	/**
	 * Without a handler, before connect, the code is dropped.
	 */
	private static void sendHandlerMessage(final int n) {
		if (IrcChatManager.handler != null) {
			Message message = new Message();
			message.what = n;
			IrcChatManager.handler.sendMessage(message);
		}
	}

	/**
	 * Reads two hex digits at a time and ignores an odd trailing digit; more than 16384 pairs
	 * overflows the buffer, a non-hex pair throws NumberFormatException, and the whole 16384-byte
	 * array, unused zeros included, goes to ByteStringUtil.decode.
	 */
	private static String decodeHex(final String str) {
		if (str == null) {
			return null;
		}
		final ByteBuffer allocate = ByteBuffer.allocate(16384);
		for (int i = 0; i < str.length() / 2; ++i) {
			allocate.put((byte) Integer.parseInt(
					str.substring(i * 2, i * 2 + 2), 16));
		}
		return ByteStringUtil.decode(allocate.array());
	}
}

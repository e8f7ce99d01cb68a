package com.jalveren.backstage;

import app.net.messages.ah;
import app.net.messages.ai;
import app.net.messages.ak;
import app.net.messages.at;
import app.net.messages.aw;

import android.os.Message;
import android.util.Log;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.ScoreBoard;
import com.jalveren.mahjong.util.ByteStringUtil;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Turns IRC callbacks into handler codes for IrcStateController: 1024 connected, 1025 lost, 1026
 * list loaded, 1027 joined, 1028 left. The empty overrides ignore their events.
 */
final class IrcEventListener extends a.a.a.b.a.d {
	// 进入房间后执行的操作
	@Override
	public final void a(at channelEvent) {
		Log.d("IRCConn", "channelJoined" + channelEvent.a().a());
		// Only the current channel counts. The map is cleared so the previous channel's users
		// drop, then the own entry is re-added.
		if (channelEvent.a().a()
				.compareToIgnoreCase(IrcChatManager.getCurrentChannelTarget()) == 0) {
			IrcChatManager.userInfoMap.clear();
			String nickname = IrcChatManager.getNickname();
			ServerAddress entry = new ServerAddress(nickname);
			entry.setEntry(ApplicationContext.userInfo.getAccount(),
					ApplicationContext.userInfo.getName());
			IrcChatManager.userInfoMap.put(nickname, entry);

			// The greeting is added locally only, not sent.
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
		super.a(channelEvent);
	}

	// 离开房间
	@Override
	public final void b(at channelEvent) {
		sendHandlerMessage(1028);
		super.b(channelEvent);
	}

	@Override
	public final void a(final a.a.a.b.a.e connectionEvent) {
		Log.w("IRCConn", "connectionEstablished");
		// 连接是建立的
		sendHandlerMessage(1024);
		super.a(connectionEvent);
	}

	@Override
	public final void b(final a.a.a.b.a.e connectionEvent) {
		Log.w("IRCConn", "connection Lost");

		sendHandlerMessage(1025);

		super.b(connectionEvent);
	}

	@Override
	public final void a() {
	}

	@Override
	public final void b() {
	}

	@Override
	public final void c() {
	}

	@Override
	public final void d() {
	}

	@Override
	public final void e() {
	}

	@Override
	public final void f() {
	}

	@Override
	public final void g() {
	}

	@Override
	public final void h() {
	}

	@Override
	public final void i() {
	}

	@Override
	public final void j() {
	}

	@Override
	public final void k() {
	}

	// 用户信息：账号.十六进制昵称
	@Override
	public final void a(final aw userEvent) {
		// After the first character is dropped, the rest must split into exactly an account and a
		// hex name; e.g. "Xabc123.4162" gives "abc123" and "Ab". An account containing "." is
		// ignored.
		String userInfo = userEvent.a().d()
				+ userEvent.b();
		int index = 1;
		String[] infoList = userInfo.substring(index).split("\\.");
		if (infoList != null && infoList.length == 2) {
			String nickname = userEvent.a().c().toLowerCase();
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
			// Each reply also adds a user entry to chatMessages.
			IrcChatManager.addUserEntry(entry.getValue(), entry.getLabel(),
					entry.getPort());
		}
		super.a(userEvent);
	}

	@Override
	public final void l() {
	}

	@Override
	public final void m() {
	}

	@Override
	public final void n() {
	}

	@Override
	public final void a(final ai received) {
		String target = received.a().a();
		// Lowercased to match the userInfoMap keys.
		String source = received.b().c().toLowerCase();
		String message = received.c().a();
		// Messages for other targets are not shown.
		if (!target.equalsIgnoreCase(IrcChatManager.getCurrentChannelTarget())) {
			Log.d("IRCConn", "messageReceived:Cur:" + target + " recv:"
					+ target);
			IrcChatManager.connection.e(target);
		} else {
			ServerAddress ie = (ServerAddress) IrcChatManager.userInfoMap
					.get(source);
			boolean add = true;
			// Unknown senders get an empty entry. WHOIS repeats on each message until isSet()
			// holds, so early messages show empty fields.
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
				IrcChatManager.connection.c("WHOIS " + source);
			}

			// Counts toward chatMessageLimit in IrcStateController.
			IrcChatManager.incrementMessageCount();
			IrcChatManager.addMessage(ie.getPort(), ie.getValue(), ie.getLabel(),
					IrcChatManager.currentTimestamp(), message,
					String.valueOf(false));
			super.a(received);
		}
	}

	// 群内用户个数
	@Override
	public final void a(final ak names) {
		IrcChatManager.setUserCount(names.a().size());
		super.a(names);
	}

	@Override
	public final void o() {
	}

	@Override
	public final void p() {
	}

	@Override
	public final void q() {
	}

	@Override
	public final void r() {
	}

	// 频道列表，更新各频道人数
	@Override
	public final void a(final ah channelList) {
		// Counts are reset to 0 first so channels missing from the reply show as empty.
		Iterator iter = ApplicationContext.channelList.iterator();
		while (iter.hasNext()) {
			ScoreBoard entry = (ScoreBoard) iter.next();
			entry.setScoreLose(0);
		}

		int i = 0;
		while (i < channelList.a()) {
			String target = channelList.a(i).a().a();
			int entryCount = channelList.b(i);
			Iterator iterator = ApplicationContext.channelList.iterator();
			while (iterator.hasNext()) {
				ScoreBoard entry = (ScoreBoard) iterator.next();
				// Matched case-insensitively against "#" plus the entry name.
				if (target.equalsIgnoreCase(IrcChatManager
						.toChannelTarget(entry.getPlayerNick()))) {
					entry.setScoreLose(entryCount);
				}
			}
			i = i + 1;
		}

		sendHandlerMessage(1026);
		IrcChatManager.postEvent(66);
		super.a(channelList);
	}

	@Override
	public final void c(final at channelEvent) {
		IrcChatManager.addUserCount(1);
		super.c(channelEvent);
	}

	@Override
	public final void d(final at channelEvent) {
		IrcChatManager.addUserCount(-1);
		super.d(channelEvent);
	}

	/**
	 * Nothing is sent when connect was given no handler.
	 */
	private static void sendHandlerMessage(final int n) {
		if (IrcChatManager.handler != null) {
			Message message = new Message();
			message.what = n;
			IrcChatManager.handler.sendMessage(message);
		}
	}

	/**
	 * Reads hex digit pairs. An odd last digit is dropped, non-hex throws NumberFormatException,
	 * and more than 16384 bytes overflows the buffer. The whole buffer is decoded, trailing zeros
	 * included.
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

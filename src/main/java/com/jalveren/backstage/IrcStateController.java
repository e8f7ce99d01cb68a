/*
 * Drives the chat connection through IrcState. handleMessage advances it on codes 1024–1028 posted
 * by IrcEventListener, and updateState, called with the Handler, retries steps that have waited
 * too long, measured from stateEnteredAt. startConnecting leaves IDLE, selectChannel forces a new
 * channel list, and each state change broadcasts 67 on entering JOINED or 68 otherwise.
 */
package com.jalveren.backstage;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalveren.mahjong.ApplicationContext;

public final class IrcStateController {
	public static IrcState state = IrcState.IRC_STATE_IDLE;
	private static IrcState lastState = IrcState.IRC_STATE_IDLE;
	/**
	 * A value of 0 makes the elapsed time huge, so the next CONNECTING check reconnects at once.
	 */
	private static long stateEnteredAt = 0;

	private static final String LOG_TAG = "IRCConn";

	public static void handleMessage(Message msg) {
		// Each code acts only from its expected state, so late or repeated messages are ignored;
		// 1025 keeps the old timestamp, so a reconnect waits until over 10 s have passed since the
		// last step.
		switch (msg.what) {
		case 1024:// 已连接服务器
			if (state == IrcState.IRC_STAT_CONNECTING) {
				state = IrcState.IRC_STAT_CONNECTED;
				IrcChatManager.requestUserList();
				stateEnteredAt = System.currentTimeMillis();
			}
			break;
		case 1025:// 与服务器断开连接
			if (state != IrcState.IRC_STATE_IDLE) {
				state = IrcState.IRC_STAT_CONNECTING;
			}
			break;
		case 1026:// 频道列表已载入，进入房间
			if (state == IrcState.IRC_STAT_CONNECTED) {
				state = IrcState.IRC_STAT_LISTED;
				IrcChatManager.joinDefaultChannel();
				stateEnteredAt = System.currentTimeMillis();
			}
			break;
		case 1027:// 房间登录成功
			if (state == IrcState.IRC_STAT_LISTED) {
				state = IrcState.IRC_STAT_JOINED;
			}
			break;
		case 1028:// 离开房间
			if (state == IrcState.IRC_STAT_JOINED) {
				state = IrcState.IRC_STAT_CONNECTED;
			}
			break;
		}
	}

	private static int getElapsedSeconds() {
		// Whole seconds, truncated: 10999 ms counts as 10, which is not over 10.
		return (int) ((System.currentTimeMillis() - stateEnteredAt) / 1000);
	}

	public static void updateState(Handler msg) {
		switch (state) {
		case IRC_STAT_CONNECTING:// 超过10秒则重新连接服务器
			if (getElapsedSeconds() > 10) {
				IrcChatManager.connect(msg);// 建立连接
				stateEnteredAt = System.currentTimeMillis();
			}
			break;
		case IRC_STAT_CONNECTED:// 已连接服务器，再次请求频道列表
			final int elapsed = getElapsedSeconds();
			// From 11 to 20 s, LIST is sent again on each call; past 20 s the state drops to
			// CONNECTING with timestamp 0, so the next call reconnects.
			if (elapsed > 10 && elapsed <= 20) {
				IrcChatManager.requestUserList();
			} else if (getElapsedSeconds() > 20) {// 超时，重新连接
				state = IrcState.IRC_STAT_CONNECTING;
				stateEnteredAt = 0L;
			}
			break;
		case IRC_STAT_LISTED:
			if (getElapsedSeconds() > 10) {
				if (IrcChatManager.joinDefaultChannel()) {// 进入房间,并且与房间建立连接
					stateEnteredAt = System.currentTimeMillis();
				} else {
					// The timestamp is not renewed, so the CONNECTED checks measure from when the
					// list arrived.
					state = IrcState.IRC_STAT_CONNECTED;
				}
			}
			break;
		case IRC_STAT_JOINED:
			if (ApplicationContext.limitChatMessages
					&& IrcChatManager.getMessageCount() > ApplicationContext.chatMessageLimit) {
				Log.w(LOG_TAG, "退出聊天室");
				IrcChatManager.disconnect();
				state = IrcState.IRC_STATE_IDLE;
				IrcChatManager.sendUserList(); // 保存群消息到本地
			}
			break;
		}
		// With the limit off, the count is reset and an IDLE controller restarts here; with it on,
		// IDLE stays until startConnecting is called elsewhere.
		if (!ApplicationContext.limitChatMessages) {
			IrcChatManager.resetMessageCount();
			startConnecting();
		}
		// Compared with lastState, so each change is broadcast once.
		if (lastState != state) {
			lastState = state;
			if (state == IrcState.IRC_STAT_JOINED) {
				IrcChatManager.postEvent(67);
			} else {
				IrcChatManager.postEvent(68);
			}
		}
	}

	public static boolean isJoined() {
		return state == IrcState.IRC_STAT_JOINED;
	}

	public static void startConnecting() {
		if (state == IrcState.IRC_STATE_IDLE) {
			// Stored messages are loaded back before reconnecting, and timestamp 0 makes the next
			// updateState connect at once.
			IrcChatManager.refreshUserList();
			state = IrcState.IRC_STAT_CONNECTING;
			stateEnteredAt = 0L;
			IrcChatManager.resetMessageCount();
		}
	}

	public static void selectChannel(String channel) {
		IrcChatManager.saveDefaultChannel(channel);
		IrcChatManager.rejoinChannel();
		// Forcing CONNECTED lets the next 1026 pass the handleMessage check and join the saved
		// channel.
		state = IrcState.IRC_STAT_CONNECTED;
		IrcChatManager.requestUserList();
		stateEnteredAt = System.currentTimeMillis();
	}
}

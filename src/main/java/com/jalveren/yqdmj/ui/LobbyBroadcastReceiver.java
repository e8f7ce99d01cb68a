/*
 * Dispatches lobby broadcasts, keyed by the int extra "com.jalveren.lobbyAndMessageAndMycard",
 * into GameLobby UI updates and requests. Types 81 and 87 recount unread messages for the group
 * dot. Type 84 redraws the two gift areas and the gold, and 39 shows the login-reward dialog and
 * redraws gold and charm. Type 6 queues status requests and stores today's login date, and 80 may
 * open the rank screen or the system notice. A missing extra reads as 0 and, like any other
 * unlisted type, does nothing.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.model.VersionInfo;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.PreferenceStore;
import com.jalveren.yqdmj.widget.ScoreRankActivity;
import com.jalveren.yqdmj.widget.SystemNotice;

import java.nio.ByteBuffer;

// 主页广播接收器，负责将后端线程发来的广播进行分发
final class LobbyBroadcastReceiver extends BroadcastReceiver {
	final GameLobby lobby;

	// 构造方法
	LobbyBroadcastReceiver(final GameLobby GameLobby) {
		super();
		lobby = GameLobby;
	}

	// 供所属Activity创建实例的构造方法，byte参数不使用
	LobbyBroadcastReceiver(final GameLobby gameLobby, final byte unused) {
		this(gameLobby);
	}

	// 接收分发广播
	@Override
	public final void onReceive(final Context c, final Intent intent) {

		switch (intent.getIntExtra("com.jalveren.lobbyAndMessageAndMycard", 0)) {
		// Types 81 and 87 run the same steps: GameLobby.refreshUnreadCount gives the total that
		// updateGroupUnreadDot shows.
		case 81:
			final int sum_cnt = GameLobby.refreshUnreadCount();
			lobby.updateGroupUnreadDot(sum_cnt);
			break;
		case 87:
			final int cnt = GameLobby.refreshUnreadCount();
			lobby.updateGroupUnreadDot(cnt);
			break;
		case 84:
			// 显示充值礼包及每日任务信息
			if (ApplicationContext.activeGiftState == 1) {
				lobby.activeGiftButton.setVisibility(View.VISIBLE);
				lobby.dueLayout.setVisibility(View.GONE);
			} else if (ApplicationContext.activeGiftState == 2) {
				lobby.activeGiftButton.setVisibility(View.GONE);
				lobby.dueLayout.setVisibility(View.VISIBLE);
				lobby.dueLayout.setBackgroundResource(R.drawable.app_do_gold);
				lobby.dueText.setText(new StringBuilder()
						.append(ApplicationContext.monthCardRestDays).toString());
			} else if (ApplicationContext.activeGiftState == 3) {
				lobby.activeGiftButton.setVisibility(View.GONE);
				lobby.dueLayout.setVisibility(View.VISIBLE);
				lobby.dueLayout.setBackgroundResource(R.drawable.app_done_gold);
				lobby.dueText.setText(new StringBuilder()
						.append(ApplicationContext.monthCardRestDays).toString());
			} else if (ApplicationContext.activeGiftState == 0) {
				lobby.activeGiftButton.setVisibility(View.GONE);
				lobby.dueLayout.setVisibility(View.GONE);
			}
			// The horse gift block repeats the same state mapping with horseGiftButton,
			// horseDueLayout and superMonthCardRestDays.
			if (ApplicationContext.horseGiftState == 1) {
				lobby.horseGiftButton.setVisibility(View.VISIBLE);
				lobby.horseDueLayout.setVisibility(View.GONE);
			} else if (ApplicationContext.horseGiftState == 2) {
				lobby.horseGiftButton.setVisibility(View.GONE);
				lobby.horseDueLayout.setVisibility(View.VISIBLE);
				lobby.horseDueLayout.setBackgroundResource(R.drawable.app_horse_do);
				lobby.horseDueText.setText(new StringBuilder().append(
						ApplicationContext.superMonthCardRestDays).toString());
			} else if (ApplicationContext.horseGiftState == 3) {
				lobby.horseGiftButton.setVisibility(View.GONE);
				lobby.horseDueLayout.setVisibility(View.VISIBLE);
				lobby.horseDueLayout
						.setBackgroundResource(R.drawable.app_horse_done);
				lobby.horseDueText.setText(new StringBuilder().append(
						ApplicationContext.superMonthCardRestDays).toString());
			} else if (ApplicationContext.horseGiftState == 0) {
				lobby.horseGiftButton.setVisibility(View.GONE);
				lobby.horseDueLayout.setVisibility(View.GONE);
			}
			if (ApplicationContext.userInfo.getGold() > 100000) {
				lobby.goldText.setText(new StringBuilder()
						.append(ApplicationContext.userInfo.getGold() / 10000)
						.append("\u4e07").toString());
			} else {
				lobby.goldText.setText(ApplicationContext.userInfo.getGold() + "");
			}
			break;
		case 39:
			DialogHelper.showLoginRewardDialog(lobby);
			if (ApplicationContext.userInfo.getGold() > 100000) {
				lobby.goldText.setText(new StringBuilder()
						.append(ApplicationContext.userInfo.getGold() / 10000)
						.append("\u4e07").toString());
			} else {
				lobby.goldText.setText(ApplicationContext.userInfo.getGold() + "");
			}
			// Charm uses the same threshold and division as gold.
			if (ApplicationContext.userInfo.getCharm() > 100000) {
				lobby.charmText.setText(new StringBuilder()
						.append(ApplicationContext.userInfo.getCharm() / 10000)
						.append("\u4e07").toString());
			} else {
				lobby.charmText.setText(new StringBuilder()
						.append(ApplicationContext.userInfo.getCharm()).toString());
			}

			break;
		case 6:
			lobby.showUpgradePrompt();
			// The three requests and syncLobbyState run only while lobbyActive is set; the upgrade
			// prompt and the date check run either way.
			if (lobby.lobbyActive) {
				final ByteBuffer buf = PacketCodec.buildGetStatus();
				ApplicationContext.sendQueue.add(buf);
				final ByteBuffer buf1 = PacketCodec.buildPingRequest();
				ApplicationContext.sendQueue.add(buf1);
				final ByteBuffer buf2 = PacketCodec.buildSeatRequest(
						ApplicationContext.tableId, ApplicationContext.seatId);
				ApplicationContext.sendQueue.add(buf2);
				lobby.syncLobbyState();
			}
			String sp = PreferenceStore.getCurrentLoginDay(lobby);
			final String today = GameLobby.getTodayDate();
			// 如果不是今天，记录当前登录日期
			if (!sp.equals(today)) {
				final SharedPreferences.Editor editor = lobby
						.getSharedPreferences("CurrentLogin",
								ApplicationContext.preferenceMode).edit();
				editor.putString("CurrentDay",
						today);
				editor.commit();
			}
			break;
		case 80:
			// Nothing opens while popupsEnabled is false. If a rank is pending and the rank is
			// above 0, ScoreRankActivity opens and rankPending is cleared so it shows once.
			// Otherwise SystemNotice opens only when noticeShown is false and the first notice has
			// a non-empty version name.
			if (ApplicationContext.popupsEnabled) {
				if (ApplicationContext.rankPending) {
					if (ApplicationContext.userInfo.getRank() > 0) {
						final Intent it = new Intent(lobby,
								ScoreRankActivity.class);
						lobby.startActivity(it);
						ApplicationContext.rankPending = false;
					} else {
						if (!ApplicationContext.noticeShown) {
							if (ApplicationContext.systemNotices != null
									&& ApplicationContext.systemNotices.size() > 0) {
								// 无积分排名显示系统公告
								if (!TextUtils
										.isEmpty(((VersionInfo) ApplicationContext.systemNotices
												.get(0)).getVersionName())) {
									final Intent it = new Intent(lobby,
											SystemNotice.class);
									lobby.startActivity(it);

								}
							}
						}
					}
				} else {
					if (!ApplicationContext.noticeShown) {
						if (ApplicationContext.systemNotices != null
								&& ApplicationContext.systemNotices.size() > 0) {
							if (!TextUtils
									.isEmpty(((VersionInfo) ApplicationContext.systemNotices
											.get(0)).getVersionName())) {
								final Intent it = new Intent(lobby,
										SystemNotice.class);
								lobby.startActivity(it);

							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Routes clicks on GameLobby's buttons. Most ids just open another activity. The two due buttons
 * send a claim request or show a toast, depending on the gift state, and the two gift buttons open
 * the gift dialog with lobby.handler and the matching gift id. The reconnect button starts a
 * reconnect and restores the disconnect controls ten seconds later, and unknown ids do nothing.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.BindService;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.ToastHelper;
import com.jalveren.yqdmj.widget.ScoreRankActivity;

import java.nio.ByteBuffer;

// 点击事件监听器，处理大厅各按钮的点击事件
public final class LobbyClickListener implements View.OnClickListener {
	// 该监听器所属的大厅Activity
	final GameLobby lobby;

	// 构造方法
	public LobbyClickListener(final GameLobby lobby) {
		this.lobby = lobby;
	}

	@Override
	public final void onClick(final View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.lobby_set_btn:
			it = new Intent(lobby, SetInfo.class);
			lobby.startActivity(it);
			break;
		case R.id.lobby_message_btn:
			it = new Intent(lobby, MessageDetail.class);
			lobby.startActivity(it);
			break;
		case R.id.lobby_rank_bkg:
			it = new Intent(lobby,ScoreRankActivity.class);
			it.putExtra("number", 10);
			lobby.startActivity(it);
			break;
		case R.id.lobby_friend_btn:
			it = new Intent(lobby, GoodFriends.class);
			lobby.startActivity(it);
			break;
		case R.id.lobby_head:
			it = new Intent(lobby,MyselfCard.class);
			lobby.startActivity(it);
			break;
		case R.id.lobby_find_btn:
			it = new Intent(lobby, FindFriends.class);
			lobby.startActivity(it);
			break;
		case R.id.lobby_add_gold:
		case R.id.lobby_gold_btn:
			it = new Intent(lobby, ObtainGold.class);
			lobby.startActivity(it);
			break;
		case R.id.lobby_horse_due:
			// horseGiftState 2 sends a claim request carrying horseGiftId, 3 and 0 show the done
			// and due toasts, and 1 or any other value does nothing.
			if (ApplicationContext.horseGiftState == 2) {
				final ByteBuffer buf = PacketCodec
						.buildRequest6_801(ApplicationContext.horseGiftId);
				ApplicationContext.sendQueue.add(buf);
			} else if (ApplicationContext.horseGiftState == 3) {
				ToastHelper.showToastResId(lobby, R.string.toast_active_done,
						1000);
			} else if (ApplicationContext.horseGiftState == 0) {
				ToastHelper.showToastResId(lobby, R.string.toast_active_due,
						1000);
			}
			break;
		case R.id.lobby_horse_gift:
			DialogHelper.showNewYearGiftDialog(lobby,lobby.handler,ApplicationContext.horseGiftId);
			
			break;
		case R.id.lobby_active_gift:
			DialogHelper.showNewYearGiftDialog(lobby,lobby.handler,ApplicationContext.activeGiftId);
			break;
		case R.id.lobby_due:
			if (ApplicationContext.activeGiftState == 2) {
				// In state 2 the request goes out only while gold is below 300000: 299999 sends
				// buildRequest6_8, while 300000 shows the pass toast instead.
				if (ApplicationContext.userInfo.getGold() < 300000) {
					final ByteBuffer buf = PacketCodec.buildRequest6_8();
					ApplicationContext.sendQueue.add(buf);
				}else{
					ToastHelper.showToastResId(lobby, R.string.toast_active_pass,
							1000);
				}
			} else if (ApplicationContext.activeGiftState == 3) {
				ToastHelper.showToastResId(lobby, R.string.toast_active_done,
						1000);
			} else if (ApplicationContext.activeGiftState == 0) {
				ToastHelper.showToastResId(lobby, R.string.toast_active_due,
						1000);
			}
			break;
		case R.id.btn_lobby_lantern_right:
			// When isVipMember is false the button does nothing.
			if (ApplicationContext.isVipMember) {
				it = new Intent(lobby, SupplyCustomerService.class);
				lobby.startActivity(it);
			}
			break;
		case R.id.btn_lobby_lantern_left:
			it = new Intent(lobby, ForCustomerChoose.class);
			lobby.startActivity(it);
			break;
		case R.id.network_look_breakline:
			it = new Intent(lobby, DisconnectDetails.class);
			lobby.startActivity(it);
			break;
		case R.id.network_reconnected:
			lobby.reconnectButton.setVisibility(View.GONE);
			// This button is made INVISIBLE rather than GONE, so it keeps its space in the layout
			// while the progress bar shows.
			lobby.lookBreaklineButton.setVisibility(View.INVISIBLE);
			lobby.breaklineBar.setVisibility(View.VISIBLE);
			BindService.reconnect();
			// 10秒后恢复断线提示按钮
			new Handler().postDelayed(new LobbyRestoreTask(this), 10000);
			break;
		}
	}

}

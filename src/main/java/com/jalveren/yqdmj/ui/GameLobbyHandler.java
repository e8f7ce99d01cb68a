/*
 * Applies worker-thread events to GameLobby on this Handler's thread. Code 628998 carries a gift
 * id in arg1; if it equals activeGiftId or horseGiftId, the matching received flag is set and a
 * new ActivityInitializer runs update(2). LobbyRefreshTask sends 628999 to show the disconnect
 * prompt and 629000 to hide it and the progress bar and show the reconnect button.
 */
package com.jalveren.yqdmj.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.payment.ActivityInitializer;

// 消息Handler，负责接收来自各个工作线程的事件通知，并更新UI
final class GameLobbyHandler extends Handler {
	// 该Handler所属的Activity
	final GameLobby lobby;

	// 构造方法
	GameLobbyHandler(final GameLobby lobby) {
		super();
		this.lobby = lobby;
	}

	@Override
	public final void handleMessage(final Message msg){
		switch(msg.what){
		case 628998:
			final int tempGiftId = msg.arg1;
			// activeGiftId is checked first, so if both ids were equal only activeGiftReceived
			// would be set; an id that matches neither changes nothing.
			if (tempGiftId == ApplicationContext.activeGiftId) {
				ApplicationContext.activeGiftReceived = true;
				final ActivityInitializer activityInitializer = new ActivityInitializer(
						lobby);
				activityInitializer.update(2);
			}else if(tempGiftId == ApplicationContext.horseGiftId){
				ApplicationContext.horseGiftReceived = true;
				final ActivityInitializer horse = new ActivityInitializer(lobby);
				horse.update(2);
			}
			break;
		case 628999:
			lobby.breaklinePrompt.setVisibility(View.VISIBLE);
			break;
		case 629000:
			lobby.breaklinePrompt.setVisibility(View.GONE);
			lobby.reconnectButton.setVisibility(View.VISIBLE);
			lobby.breaklineBar.setVisibility(View.GONE);
			break;
		}
	}

}

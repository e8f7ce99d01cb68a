package com.jalveren.yqdmj.ui;

import android.os.Message;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;
import com.jalveren.backstage.PacketCodec;

import java.nio.ByteBuffer;
import java.util.TimerTask;

// 大厅刷新任务，负责定时向GS端发送刷新的数据包
final class LobbyRefreshTask extends TimerTask {
	final GameLobby lobby;

	// 构造方法
	LobbyRefreshTask(final GameLobby lobby) {
		super();
		this.lobby = lobby;
	}
	
	@Override
	public final void run(){
		// The refresh packet is only added to ApplicationContext.sendQueue, and only while
		// the lobby is active and the state is GsWorking.
		if (lobby.lobbyActive && BindService.state == ConnectionState.GsWorking) {
			final ByteBuffer buf = PacketCodec.buildTimedAction(
					ApplicationContext.userId,
					13);
			ApplicationContext.sendQueue.add(buf);
		}
		// A status message is posted on every run, even with the lobby inactive: 628999 when not
		// GsWorking, otherwise 629000.
		if (BindService.state != ConnectionState.GsWorking) {
			final Message m = new Message();
			m.what = 628999;
			lobby.handler.sendMessage(m);
		} else {
			final Message m = new Message();
			m.what = 629000;
			lobby.handler.sendMessage(m);
		}
	}
	
	
	
}

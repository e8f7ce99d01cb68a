/*
 * Ties the lobby's drawing to its SurfaceView's lifetime. surfaceCreated and surfaceChanged set
 * ApplicationContext.surfaceReady, and surfaceDestroyed clears lobby.running. surfaceCreated also
 * sets running, loads the carousel bitmaps on the calling thread and then starts a new
 * LobbyLoginTask thread.
 */
package com.jalveren.yqdmj.ui;

import android.view.SurfaceHolder;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.util.LobbyFieldCarousel;

/* 大厅surfaceview的回调，surface创建后加载图片并启动绘制线程 */
public final class LobbySurfaceCallback implements SurfaceHolder.Callback {
	final GameLobby lobby;

	// 构造方法
	public LobbySurfaceCallback(final GameLobby Lobby) {
		lobby = Lobby;
	}

	@Override
	public final void surfaceChanged(final SurfaceHolder holder,
			final int format, final int width, final int height) {
		ApplicationContext.surfaceReady = true;
	}

	// 启动绘制主页的线程
	@Override
	public final void surfaceCreated(final SurfaceHolder holder) {
		ApplicationContext.surfaceReady = true;
		// running is set and the bitmaps are loaded before the drawing thread starts, so drawLobby
		// sees both from its first step; each surfaceCreated call starts another thread.
		lobby.running = true;
		LobbyFieldCarousel.loadBitmaps(lobby);

		final LobbyLoginTask login = new LobbyLoginTask(this);
		final Thread thread = new Thread(login);
		thread.start();
	}

	// 绘制主页的线程结束
	@Override
	public final void surfaceDestroyed(final SurfaceHolder holder) {
		lobby.running = false;
	}

}

/*
 * Runs on the thread started by LobbySurfaceCallback.surfaceCreated and calls drawLobby on the
 * callback's lobby.
 */
package com.jalveren.yqdmj.ui;

// 绘制主页的线程
final class LobbyLoginTask implements Runnable {
	final LobbySurfaceCallback callback;

	// 构造方法
	LobbyLoginTask(final LobbySurfaceCallback lobby) {
		callback = lobby;
	}

	@Override
	public final void run(){
		callback.lobby.drawLobby();
	}
}

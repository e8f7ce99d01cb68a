/*
 * Stops the lobby's score animation and then hides the view that shows it.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

// 停止分数动画并隐藏其视图的任务
final class LobbyHideTask implements Runnable {
	final GameLobby lobby;

	// 构造方法
	LobbyHideTask(final GameLobby lobby) {
		this.lobby = lobby;
	}

	@Override
	public final void run() {
		lobby.scoreAnim.stop();
		lobby.scoreAnimView.setVisibility(View.GONE);
	}
}

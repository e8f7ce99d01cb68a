/*
 * Asks FileUtil to delete expired files under PathUtil.getFilesPath(), passing the current time in
 * milliseconds as the reference point.
 */
package com.jalveren.yqdmj.ui;

import com.jalveren.mahjong.util.FileUtil;
import com.jalveren.mahjong.util.PathUtil;

final class LobbyTimeSyncTask implements Runnable {
	final GameLobby lobby;

	// 构造方法
	LobbyTimeSyncTask(final GameLobby lobby) {
		this.lobby = lobby;
	}

	@Override
	public final void run() {

		FileUtil.deleteExpiredFiles(PathUtil.getFilesPath(),
				System.currentTimeMillis());
	}
}

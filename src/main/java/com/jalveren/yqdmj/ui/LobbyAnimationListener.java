/*
 * Completes the lobby exit once its animation ends. The packet from PacketCodec.buildRequest2_6 is
 * queued for sending, the animated layout is hidden, ActivityStack restarts the app's activities,
 * and the HomePageActivity instance is finished if one is set. Start and repeat events are
 * ignored.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;
import android.view.animation.Animation;

import com.jalveren.mahjong.ActivityStack;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.HomePageActivity;
import com.jalveren.backstage.PacketCodec;

import java.nio.ByteBuffer;

// 大厅退出动画监听类
final class LobbyAnimationListener implements
		android.view.animation.Animation.AnimationListener {
	// 该动画监听器所属的Activity
	final GameLobby lobby;
	private final View layout;

	// 构造方法
	LobbyAnimationListener(final GameLobby lobby, final View layout) {
		this.lobby = lobby;
		this.layout = layout;
	}

	// 动画开始
	@Override
	public final void onAnimationStart(final Animation animation) {
	}

	// 动画重复
	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	// 动画结束之后发送请求并退出
	@Override
	public final void onAnimationEnd(final Animation animation) {
		// The request is queued before any activity is finished.
		final ByteBuffer buf = PacketCodec.buildRequest2_6();
		ApplicationContext.sendQueue.add(buf);

		layout.setVisibility(View.GONE);
		ActivityStack.getInstance();
		ActivityStack.finishAllAndRestart(lobby.getApplicationContext());
		if (HomePageActivity.instance != null) {
			HomePageActivity.instance.finish();
		}
	}
}

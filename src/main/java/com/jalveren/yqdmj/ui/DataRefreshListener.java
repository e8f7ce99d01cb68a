/*
 * When performed, builds a request from ApplicationContext.userId and currentPage and adds it to
 * the shared sendQueue; nothing is sent directly from here.
 */
package com.jalveren.yqdmj.ui;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.util.Action;

import java.nio.ByteBuffer;

public final class DataRefreshListener implements Action {
	final FindFriends activity;

	public DataRefreshListener(FindFriends activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void perform() {
		ByteBuffer request = PacketCodec.buildPairRequestC(ApplicationContext.userId,
				ApplicationContext.currentPage);
		ApplicationContext.sendQueue.add(request);
	}
}

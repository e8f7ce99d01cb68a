/*
 * Starts a friend list reload. It marks ApplicationContext as reloading, queues a request packet
 * built from the int 1 for sending, and clears the needs-reload flag.
 */
package com.jalveren.yqdmj.ui;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.util.Action;

import java.nio.ByteBuffer;

public final class GoodFriendsCallback implements Action {

	final GoodFriends friends;
	
	public GoodFriendsCallback(GoodFriends friends) {
		super();
		this.friends = friends;
	}
	
	@Override
	public void perform() {
		ApplicationContext.friendListReloading = true;
		ByteBuffer buffer = PacketCodec.buildIntRequestA(1);
		ApplicationContext.sendQueue.add(buffer);
		ApplicationContext.friendListNeedsReload = false;
	}

}

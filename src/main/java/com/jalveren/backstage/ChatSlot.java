/*
 * Pairs an int index with a ConnectParams target, both set by the constructor.
 */
package com.jalveren.backstage;

final class ChatSlot {
	int index;
	ConnectParams target;

	public ChatSlot(final int index, final ConnectParams entry) {
		this.index = index;
		this.target = entry;
	}
}

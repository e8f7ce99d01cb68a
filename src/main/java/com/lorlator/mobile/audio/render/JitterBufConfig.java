/*
 * Holds jitter-buffer delay bounds; enabled stays false until setJitterBuffer is called.
 */
package com.lorlator.mobile.audio.render;

final class JitterBufConfig {
	public int minDelay = 0;
	public int maxDelay = 0;
	public boolean enabled = false;
}

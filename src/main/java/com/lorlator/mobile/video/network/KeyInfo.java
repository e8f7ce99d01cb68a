package com.lorlator.mobile.video.network;

import java.nio.channels.SelectionKey;

/**
 * Per-endpoint state kept by NetworkController. interestOps only ever gains bits.
 */
final class KeyInfo
{
	Endpoint endpoint;

	// set each time the endpoint is registered with the selector
	SelectionKey selectionKey;

	// the interest set used when registering with the selector
	int interestOps;
}

/*
 * Raw inputs of one encoded frame, kept in the EX resend cache so a resend request can encode it
 * again.
 */
package com.lorlator.mobile.audio.cache;

import java.util.concurrent.atomic.AtomicBoolean;

public final class VoicePacket {
	byte[] payload = null;
	int payloadOffset = 0;
	byte[] extraPayload = null;
	int extraOffset = 0;
	int frameCount = 0;
	int frameSize = 0;
	int stamp = 0;

	boolean hasExtra = false;
	int timestamp = 0;

	AtomicBoolean sent = new AtomicBoolean(false);
}

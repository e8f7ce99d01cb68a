/*
 * Holds the parity header that FecBuffer.computeParity accumulates: one sessionId delta per packet
 * and XORs of each packet's length, type, timestamp and flag fields. These are staged
 * little-endian in a 20-byte direct buffer, and readHeader parses the same layout.
 */
package com.lorlator.mobile.video.fec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FecHeader {
	short base;
	int lastSeq;

	byte[] deltas = new byte[10];
	int count;
	short xorLength;
	byte xorFlags;
	int xorTimestamp;
	byte xorSeq;
	byte xorExtra;
	byte xorType;

	ByteBuffer header = ByteBuffer.allocateDirect(20);
	boolean initialized = false;

	public FecHeader() {
		header.order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * n - 1 delta bytes plus 10 bytes of XOR fields, so five packets give 14.
	 */
	public static int headerSize(int n) {
		return 10 + 1 * (n - 1);
	}

	// type 0 reads only the deltas, 1 only the XOR fields, 2 both.
	final void readHeader(ByteBuffer byteBuffer, int n, int type) {
		byteBuffer.rewind();
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		if (type == 0 || type == 2) {
			count = n;
			deltas[0] = 0;
			for (int i = 1; i < count; i++)
				deltas[i] = byteBuffer.get();

		} else
			byteBuffer.position(1 * (n - 1));

		if (type == 1 || type == 2) {
			xorLength = byteBuffer.getShort();
			xorFlags = byteBuffer.get();
			xorTimestamp = byteBuffer.getInt();
			xorSeq = byteBuffer.get();
			xorExtra = byteBuffer.get();
			xorType = byteBuffer.get();
		}

		byteBuffer.rewind();
	}
}

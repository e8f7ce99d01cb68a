package com.jalveren.backstage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import stubs.server.GameServer;

/** PacketCodec's framing and cipher, both ways, against the game server stand-in's side of it. */
public class PacketCodecTest {
	private final GameServer.Codec server = new GameServer.Codec();

	@Before
	public void newConnection() {
		PacketCodec.resetCryptoState();
	}

	private static ByteBuffer body(int main, int sub, int payload) {
		ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) main).putShort((short) sub);
		for (int i = 0; i < payload; i++) {
			b.put((byte) (i * 37 + 5));
		}
		return b;
	}

	private static byte[] plain(ByteBuffer body) {
		return Arrays.copyOf(body.array(), body.position());
	}

	/** What the socket thread writes for a queued body. */
	private static byte[] send(ByteBuffer body) {
		ByteBuffer frame = PacketCodec.encodePacket(body, true);
		frame.flip();
		return Arrays.copyOf(frame.array(), frame.limit());
	}

	/** What the socket thread hands to the parser for a received frame (header, body, three zero bytes). */
	private static ByteBuffer receive(byte[] frame) {
		ByteBuffer b = ByteBuffer.allocate(16384).order(ByteOrder.LITTLE_ENDIAN);
		b.put(frame).put(new byte[3]);
		return PacketCodec.decodePacket(b, true);
	}

	@Test
	public void clientPacketsReachTheServer() {
		ByteBuffer first = body(1, 3, 9);
		byte[] expected = plain(first);
		byte[] frame = send(first);
		assertEquals(0x66, frame[0] & 255);
		// the first packet carries the initial key after its first word, and its length counts it
		assertEquals(4 + expected.length + 4, frame.length);
		assertEquals(frame.length, (frame[2] & 255) | (frame[3] & 255) << 8);
		assertArrayEquals(expected, server.decode(frame));
		ByteBuffer second = body(2, 2, 3);
		expected = plain(second);
		frame = send(second);
		assertEquals(4 + expected.length, frame.length);
		assertArrayEquals(expected, server.decode(frame));
	}

	@Test
	public void serverPacketsReachTheClient() {
		server.decode(send(body(0, 1, 0)));
		for (int payload : new int[] {5, 0, 14}) {
			byte[] sent = plain(body(2, 102, payload));
			ByteBuffer got = receive(server.encode(sent));
			got.flip();
			assertEquals(sent.length + 2, got.getShort());
			byte[] body = new byte[sent.length];
			got.get(body);
			assertArrayEquals(sent, body);
		}
	}

	@Test
	public void aCorruptedFrameIsRejected() {
		byte[] frame = send(body(4, 14, 8));
		frame[6] ^= 0x40;
		assertNull(server.decode(frame));
		server.decode(send(body(0, 1, 0)));
		frame = server.encode(plain(body(2, 102, 6)));
		frame[5] ^= 0x01;
		assertNull(receive(frame));
	}
}

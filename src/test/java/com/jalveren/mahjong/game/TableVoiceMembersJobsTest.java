package com.jalveren.mahjong.game;

import static org.junit.Assert.assertTrue;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.global.GameGlobals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import start.StartServices;

/** The table's voice group shows its members: another player at the table speaks, his chair shows him in the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableVoiceMembersJobsTest {
	final TableVoiceJobsTest voice = new TableVoiceJobsTest();

	@Before
	public void start() throws Exception {
		voice.start();
	}

	/** Another member of the table's voice session: logs in to the media server, then speaks (voiced Speex packets) until stopped. */
	static final class Member extends Thread {
		final int uid, sid;
		volatile boolean speaking = true;

		Member(int uid, int sid) {
			this.uid = uid;
			this.sid = sid;
			setDaemon(true);
		}

		private static ByteBuffer record(int uri, int size) {
			return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).putInt(size).putInt(uri).putShort((short) 200);
		}

		@Override
		public void run() {
			try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
				s.connect(InetAddress.getByName("127.0.0.1"), StartServices.media.getPort());
				// login: uid, sid, cookie, stamp, flags
				byte[] login = record(205314, 30).putInt(uid).putInt(sid).putInt(0).putInt(0).putInt(0).array();
				s.send(new DatagramPacket(login, login.length));
				for (int seq = 1; speaking; seq++) {
					// voice: fec id (odd: voiced), codec 0, four 38-byte frames, from, sid, stamp, seq
					ByteBuffer v = record(45826, 190).putInt(1).putInt(0).putInt(152);
					for (int i = 0; i < 152; i++) {
						v.put((byte) (i % 32 + 1));
					}
					byte[] b = v.putInt(uid).putInt(sid).putInt(seq * 80).putInt(seq).array();
					s.send(new DatagramPacket(b, b.length));
					Thread.sleep(80);
				}
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	/** Another player's chair at the table. */
	static ChairInfo otherPlayer() {
		for (Object o : GameGlobals.chairList) {
			ChairInfo c = (ChairInfo) o;
			if (c.user.userId > 0 && c.user.userId != ApplicationContext.userId) {
				return c;
			}
		}
		return null;
	}

	/** The other player (known to the call SDK's server as the app's user) joins the table's voice session and speaks. */
	static Member speaking(ChairInfo other) {
		int sid = StartServices.media.sidOf(StartServices.sdk.uidOf("player" + ApplicationContext.userId));
		Member m = new Member(StartServices.sdk.addUser("player" + other.user.userId), sid);
		m.start();
		return m;
	}

	void waitFor(String what, int ms, BooleanSupplier done) throws Exception {
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 250) {
			voice.d.run(250);
		}
		assertTrue(what, done.getAsBoolean());
	}

	@Test
	public void anotherPlayerSpeakingShowsAsAMember() throws Exception {
		voice.joined();
		waitFor("in the media session", 15000, () -> StartServices.media.sidOf(StartServices.sdk.uidOf("player" + ApplicationContext.userId)) != 0
				&& otherPlayer() != null);
		ChairInfo other = otherPlayer();
		Member m = speaking(other);
		try {
			waitFor("the speaking player shows in the chat", 30000, () -> other.inChat);
		} finally {
			m.speaking = false;
		}
	}
}

// Stand-in for another player's phone: a client of the game server of its own, signed in to an account.
package stubs.server;

import com.jalveren.backstage.PacketCodec;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Another player's phone: logs in to the game server by account and password as the client does (1/2, then the
 * session 2/2) and sends the requests the client sends for a player's acts, built by the client's PacketCodec. The
 * cipher is the client's: the server codec's steps run the other way round (they mirror each other), the first frame
 * carrying its key after its first word as PacketCodec's does. What the server sends it is read and kept.
 */
public class Peer {
	final Socket socket;
	final GameServer.Codec codec = new GameServer.Codec();
	boolean sent;
	/** Bodies the server sent (main, sub, payload). */
	public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
	public int id;

	public Peer(int port, String account, String password) throws Exception {
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		codec.first = false; // the server's frames carry no key
		Thread t = new Thread(this::read, "peer");
		t.setDaemon(true);
		t.start();
		send(PacketCodec.buildRoomCreateRequest(0, "", account, GameServer.md5(password), "", "", 0, "", 0));
		ByteBuffer login = await(1, 102);
		if (login.get() != 0) {
			throw new IOException("login of " + account + " refused");
		}
		login.position(login.position() + 3);
		id = login.getInt();
		send(PacketCodec.buildSessionRequest(GameServer.str(login, 32)));
		await(2, 102);
		send(PacketCodec.buildCredentialRequest("39.91,116.41", "北京")); // its phone's position, as the location service tells it (5/3)
	}

	/**
	 * An act for the player to: "letter TEXT" (4/13), "friend" (a friend request, 4/2), "follow" (4/2), "gift [ID]" (4/10),
	 * "demand [ID]" (4/12), "table [ROOM]" (a table of its own, 3/3, and the invitation, 3/10); "login ACCOUNT PASSWORD":
	 * another phone logs in to that account (1/2, 2/2; the server drops the account's other connection) and leaves,
	 * this one staying signed in.
	 */
	public void act(int to, String act) throws Exception {
		String[] w = act.trim().split(" ", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "letter": send(PacketCodec.buildLongStringRequest(to, arg)); break;
		case "friend": send(PacketCodec.buildPairRequestA(1, to)); break;
		case "follow": send(PacketCodec.buildPairRequestA(2, to)); break;
		case "gift": send(PacketCodec.buildPairRequestC(to, arg.isEmpty() ? 1 : Integer.parseInt(arg))); break;
		case "demand": send(PacketCodec.buildPairStringRequest(to, arg.isEmpty() ? 1 : Integer.parseInt(arg), "")); break;
		case "table":
			// the table's room as the invite screen's request names it (PacketCodec.buildSeatAction's layout)
			send(new GameServer.Out(3, 3).i16(arg.isEmpty() ? TableService.ROOMS[0] : Integer.parseInt(arg)).i16(0).i16(0).i16(0).i32(0));
			send(PacketCodec.buildIntListRequest(Collections.singletonList(to)));
			break;
		case "login": new Peer(socket.getPort(), arg.split(" ")[0], arg.split(" ", 2)[1]).socket.close(); break;
		default: throw new IllegalArgumentException("unknown act: " + act);
		}
	}

	void send(ByteBuffer request) throws IOException {
		GameServer.Out o = new GameServer.Out(0, 0);
		o.b.clear();
		o.b.put(request.array(), 0, request.position());
		send(o);
	}

	synchronized void send(GameServer.Out o) throws IOException {
		byte[] frame = codec.encode(o.bytes());
		if (!sent) {
			// the first frame: the key after the first word
			byte[] f = new byte[frame.length + 4];
			System.arraycopy(frame, 0, f, 0, 8);
			ByteBuffer.wrap(f, 8, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(GameServer.K0);
			System.arraycopy(frame, 8, f, 12, frame.length - 8);
			f[2] = (byte) f.length;
			f[3] = (byte) (f.length >> 8);
			frame = f;
			sent = true;
		}
		socket.getOutputStream().write(frame);
		socket.getOutputStream().flush();
	}

	/** The payload of the first body of main/sub the server sent, once it came (within 10 s). */
	ByteBuffer await(int main, int sub) throws Exception {
		for (int t = 0; t < 10000; t += 20) {
			synchronized (received) {
				for (byte[] b : received) {
					ByteBuffer r = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
					if (r.getShort() == main && r.getShort() == sub) {
						received.remove(b);
						return r;
					}
				}
			}
			Thread.sleep(20);
		}
		throw new IOException("no " + main + "/" + sub + " from the server");
	}

	void read() {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				received.add(codec.decode(GameServer.Codec.readFrame(in)));
			}
		} catch (IOException e) {
			// the server closed the connection
		}
	}

	public boolean connected() {
		return !socket.isClosed();
	}
}

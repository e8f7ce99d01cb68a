package com.jalveren.backstage;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalveren.mahjong.ApplicationContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs one connection loop. Commands are queued from other threads and consumed one per pass: 0
 * connect, 1 stop, 2 heartbeat. Frames are read one step per pass, and one pending buffer is
 * written per pass.
 */
public final class SocketClientThread implements Runnable{

	private long sessionId;
	private Handler handler;
	private String host;
	int port;
	Socket socket;
	private boolean notify;
	private static boolean running = false;
	/**
	 * Static, so the setting from the latest connect applies to every instance.
	 */
	private static boolean encrypted = true;
	BufferedReader reader;

	private static int[] readStateSwitchMap;
	
	/**
	 * Maps ReadState ordinals to fixed case numbers for the read switch. A state not assigned here
	 * falls to 0, which no case handles.
	 */
	private static int[] getReadStateSwitchMap() {
		int[] i = readStateSwitchMap;

		if (i != null) {
			return i;
		} else {
			i = new int[ReadState.values().length];
		}

		try {
			i[ReadState.READ_STATE_CHECKCODE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			i[ReadState.READ_STATE_CONTENT.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}

		try {
			i[ReadState.READ_STATE_END.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}

		try {
			i[ReadState.READ_STATE_IDLE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			i[ReadState.READ_STATE_SIZE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}

		try {
			i[ReadState.READ_STATE_VERSION.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		readStateSwitchMap = i;
		return i;
	}

	public SocketClientThread(long sessionId) {
		this.notify = true;
		this.host = "";
		this.port = 0;
		this.socket = null;
		this.commands = null;
		this.reader = null;
		this.lastHeartbeat = 0L;
		// Synchronized because the public methods add to the list from other threads while run()
		// consumes it.
		this.commands = Collections.synchronizedList(new ArrayList());
		this.sessionId = sessionId;
		this.socket = null;
	}

	public static final int SCWHAT_CONNECTED = 272;
	public static final int SCWHAT_DISCONNECTED = 274;
	public static final int SCWHAT_PARSEPACKET = 291;
	public static final int SCWHAT_HEARTBEAT = 304;
	private List commands;
	private long lastHeartbeat;

	public final void stop() {
		ChatSlot command = new ChatSlot(1, null);
		this.commands.add(command);
	}

	public final void connect(String host, int port,
			boolean encrypt, Handler handler) {
		ConnectParams connectParams = new ConnectParams(host, port,
				encrypt, handler);
		ChatSlot command = new ChatSlot(0, connectParams);
		this.commands.add(command);
	}

	public final void heartbeat() {
		ChatSlot command = new ChatSlot(2, null);
		this.commands.add(command);
	}

	private void notifyDisconnected() {
		if (this.notify) {
			Message message = new Message();
			message.what = SCWHAT_DISCONNECTED;
			this.handler.sendMessage(message);
		}
	}

	private void closeSocket() {

		if (socket != null) {
			try {
				this.socket.getInputStream().close();
			} catch (IOException e) {
			}
		}

		if (socket != null) {
			try {
				this.socket.getOutputStream().close();
			} catch (IOException e) {
			}
		}

		if (socket != null) {
			try {
				this.socket.close();
			} catch (IOException e) {
			}
		}

		this.socket = null;
	}

	@Override
	public final void run() {

		byte[] buffer = null;
		ReadState state = ReadState.READ_STATE_IDLE;
		int length = 0;
		ByteBuffer buff = null;
		byte version = 0;
		byte checkcode = 0;
		int ready2 = 0;
		int check = 0;

		// Ends when ApplicationContext.clientSessionId moves to another session, on a stop
		// command, or when no heartbeat arrives for 15 s.
		while (this.sessionId == ApplicationContext.clientSessionId) {
			if (this.commands.size() != 0) {
				ChatSlot command = (ChatSlot) commands.get(0);
				if (null != command) {
					switch (command.index) {
					case 0:
						// A connect command first drops any current socket.
						closeSocket();

						this.host = command.target.host;
						this.port = command.target.port;
						Log.d("ClientThread", "ClientThreadCmd_CONNECT"
								+ this.host + " " + this.port);
						encrypted = command.target.encrypt;
						this.handler = command.target.handler;

						// Up to 3 attempts, each with a 3 s connect timeout and a 2 s pause after
						// a failure.
						for (int i = 0; i < 3; i++) {
							try {
								InetSocketAddress inetSocketAddress = new InetSocketAddress(
										this.host, this.port);
								this.socket = new Socket();

								this.socket.connect(inetSocketAddress, 3000);
								// The 100 ms read timeout keeps reads from blocking. The resulting
								// IOException is swallowed, so the loop can keep servicing
								// commands and writes.
								this.socket.setSoTimeout(100);
								break;
							} catch (Exception e) {
								closeSocket();
								try {
									Thread.sleep(2000);
								} catch (InterruptedException interrupted) {
									interrupted.printStackTrace();
								}
							}
						}

						if (this.socket == null) {
							notifyDisconnected();
							break;
						}

						PacketCodec.resetCryptoState();
						PacketCodec.stopTimer();

						// Anything queued before the connection was made is discarded.
						ApplicationContext.sendQueue.clear();

						if (this.notify) {
							Message connectedMessage = new Message();
							connectedMessage.what = SCWHAT_CONNECTED;
							this.handler.sendMessage(connectedMessage);
						}

						state = ReadState.READ_STATE_IDLE;
						break;
					case 2:
						this.lastHeartbeat = System.currentTimeMillis();
						Message heartbeatMessage = new Message();
						heartbeatMessage.what = SCWHAT_HEARTBEAT;
						heartbeatMessage.obj = null;
						this.handler.sendMessage(heartbeatMessage);
						break;
					case 1:
						Log.d("ClientThread", "ClientThreadCmd_STOP");
						closeSocket();
						return;
					}
				}
				// The head is removed even if it was null. A stop command returns before this
				// point.
				commands.remove(0);
			}

			long currentTimeMS = System.currentTimeMillis();
			if (0L == this.lastHeartbeat)
				this.lastHeartbeat = System.currentTimeMillis();
			// A heartbeat command must arrive at least every 15 s. Otherwise the loop exits.
			if (currentTimeMS - this.lastHeartbeat > 15000L) {
				Log.d("TAG", "lCurrent - lHeartBeat exit"
						+ (currentTimeMS - this.lastHeartbeat));
				break;
			}

			if (this.socket != null)
				try {
					// Frame header: version byte, check byte, then a little-endian 16-bit length
					// that counts the 4 header bytes. For example, 0x10 0x00 means 16 bytes in
					// total and a 12-byte body.
					switch (getReadStateSwitchMap()[state.ordinal()]) {
					case 1:
						int readResult;
						if (-1 != (readResult = this.socket.getInputStream().read())) {
							version = (byte) (readResult);
							state = ReadState.READ_STATE_VERSION;
						} else {
							throw new SocketException("end of stream");
						}
						break;
					case 2:
						if (-1 != (readResult = this.socket.getInputStream().read())) {
							checkcode = (byte) (readResult);
							state = ReadState.READ_STATE_CHECKCODE;
						}
						break;
					case 3:
						ready2 = this.socket.getInputStream().read();
						if (-1 != ready2)
							state = ReadState.READ_STATE_SIZE;
						break;
					case 4:
						if (ApplicationContext.debugEnabled)
							System.out.println("向服务器接收数据。。。。。。。");

						if (-1 != (readResult = this.socket.getInputStream().read())) {
							length = (readResult & 255) << 8;
							length = ready2 & 255 | length;
							// Valid total lengths are 4 to 16384.
							if (length > 16384) {
								Log.e("ClientThread", "length > 16384!");
								throw new SocketException("length > 16384");
							}
							if (length < 4) {
								Log.e("ClientThread", "length < 4!");
								throw new SocketException("length < 4");
							}
							length -= 4;

							// Holds the 4 header bytes, the body and the 3 zero bytes appended
							// later, so it needs length + 7 bytes. At least 16384 is always
							// allocated.
							buff = ByteBuffer.allocate(Math.max(16384, length + 7));
							buff.order(ByteOrder.LITTLE_ENDIAN);
							buff.put(version);
							buff.put(checkcode);
							buff.put((byte) ready2);
							buff.put((byte) readResult);
							check = 0;
							buffer = new byte[length];
							state = ReadState.READ_STATE_CONTENT;
						}
						break;
					case 5:
						// Once the body is complete, the packet is decoded and a copy of its
						// backing array is posted. A decode failure closes the socket and reports
						// a disconnect.
						if (length <= check) {
							buff.put(buffer);
							buff.put((byte) 0);
							buff.put((byte) 0);
							buff.put((byte) 0);
							// decode

							ByteBuffer bytebuffer = PacketCodec.decodePacket(
									buff, encrypted);
							if (null == bytebuffer) {
								Log.e("ClientThread", "CrevasseBuffer error!");
								closeSocket();
								state = ReadState.READ_STATE_IDLE;
								notifyDisconnected();
								break;
							}

							byte[] raw = bytebuffer.array();
							final byte[] packet;
							packet = raw.clone();
							if (null != this.handler && null != packet) {
								PacketCodec.stopTimer();
								Message packetMessage = new Message();
								packetMessage.what = SCWHAT_PARSEPACKET;
								packetMessage.obj = packet;
								this.handler.sendMessage(packetMessage);
							}
							state = ReadState.READ_STATE_IDLE;
						}
						// Partial reads accumulate in check until it reaches length.
						if (-1 != (readResult = this.socket.getInputStream().read(
								buffer, check, length - check)))
							check += readResult;
						break;
					}
				} catch (SocketException e) {
					Log.e("ClientThread", "broken read pipe!");
					closeSocket();
					state = ReadState.READ_STATE_IDLE;
					notifyDisconnected();
					e.printStackTrace();
				} catch (IOException e) {
				}
			if (this.socket != null) {
				try {
					// Sends at most one queued buffer per pass. The head is removed whether or not
					// encoding produced output.
					if (ApplicationContext.sendQueue.size() != 0) {
						ByteBuffer bytebuffer;
						bytebuffer = (ByteBuffer) ApplicationContext.sendQueue
								.get(0);
						if (null != bytebuffer) {
							bytebuffer = PacketCodec.encodePacket(
									bytebuffer, encrypted);
							if (null != bytebuffer) {
								bytebuffer.flip();
								this.socket.getOutputStream().write(
										bytebuffer.array(), 0,
										bytebuffer.limit());
								ApplicationContext.sendQueue
										.remove(0);
							} else {
								ApplicationContext.sendQueue
										.remove(0);
							}
						} else {
							ApplicationContext.sendQueue.remove(0);
						}
						if (ApplicationContext.debugEnabled)
							System.out.println("向服务器写数据。。。。。。。");
					}
				} catch (Exception e) {
					Log.e("ClientThread", "broken write pipe!");
					closeSocket();
					notifyDisconnected();
					e.printStackTrace();
				}
			}
			// Without a socket, the loop sleeps 500 ms between passes.
			if (this.socket == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (this.socket != null) {
			closeSocket();
			notifyDisconnected();
		}
	}
}

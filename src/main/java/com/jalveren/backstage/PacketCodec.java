/*
 * Builds little-endian request payloads for the game server, then frames them as packets and
 * unframes incoming ones. Each build method fills a fresh buffer with a two-short command pair and
 * fixed-width fields, and leaves the position at the end of the payload. encodePacket flips that
 * buffer and passes each byte through a substitution table at a rolling index. It then XORs the
 * bytes in four-byte words with a key that chains from each cipher word, and prefixes a marker, a
 * checksum and a length. decodePacket reverses these steps for incoming frames. The rolling
 * indices and the keys are static and shared, so frames must be encoded and decoded in stream
 * order. Some builders also arm a reply timer, and checkTimeout turns it into a connection reset
 * after four seconds.
 */
package com.jalveren.backstage;

import android.util.Log;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.game.ChairInfo;
import com.jalveren.mahjong.game.GameStatus;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.model.UserInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;

/**
 * Every field is static, so a single codec state serves the whole process, and resetCryptoState
 * returns it to the first-packet condition.
 */
public final class PacketCodec {
	
	/**
	 * Within this class, sequence and pendingCount are only ever cleared, by resetCryptoState.
	 */
	static int sequence;
    static int pendingCount;
    /**
     * Counts packets encoded since the last reset; a value of zero sends encodePacket down the
     * first-packet path, which derives the initial key and writes it into the frame.
     */
    static int sendCount;
    /**
     * Counts decoded frames whose checksum verified.
     */
    static int receiveCount;	
	/**
	 * Rolling offsets into the substitution tables; each advances by 3 per byte and wraps as a
	 * signed byte, so both ends must have processed the same number of bytes to stay aligned.
	 */
	static byte encodeIndex, decodeIndex;
    /**
     * cryptKey is the XOR key for the next outgoing word and carries over between packets; lastKey
     * is the key for the next incoming word and is seeded from the first outgoing key.
     */
    static int cryptKey, lastKey;

    /**
     * Marker byte, checksum byte and a two-byte length precede every payload.
     */
    private static final int PACKET_HEADER_SIZE = 4;
    /**
     * XORed into every derived key, in both directions.
     */
    private static final int CRYPTO_KEY = 0xa398147d;

    /**
     * encodeTable is indexed with the rolling index plus the plain byte, and decodeTable with the
     * cipher byte before the index is subtracted, so decoding restores a byte only if decodeTable
     * undoes encodeTable.
     */
    static SubstitutionTables tables = new SubstitutionTables();
    static byte[] encodeTable = SubstitutionTables.forwardTable;
    static byte[] decodeTable = SubstitutionTables.inverseTable;

    /**
     * Only the first startTimer call counts until stopTimer or a timeout disarms the timer, so
     * repeated requests do not push the deadline out.
     */
    static boolean timerRunning = false;
    static long timerStart = 0;

    // === 超时检测 ===
    private static void startTimer() {
        // An armed timer means an earlier request is still waiting, so its start time is kept.
        if (!timerRunning) {
            timerRunning = true;
            timerStart = System.currentTimeMillis();
        }
    }

    /**
     * If the awaited reply never disarms the timer, the next checkTimeout after four seconds
     * resets the connection.
     */
    public static void stopTimer() {
        timerRunning = false;
    }

    /**
     * Polled from outside and does nothing unless armed; for example, armed at 1000 ms, a check at
     * 5001 ms sees 4001 > 4000 and resets, while a check at exactly 5000 ms does not.
     */
    public static void checkTimeout() {
        if (timerRunning && (System.currentTimeMillis() - timerStart) > 4000) {
            BindService.resetConnection();
            // Disarming after the reset makes one timeout cause a single reset rather than one per
            // poll.
            timerRunning = false;
        }
    }

	// === 工具方法 ===
	private static void putFixedString(ByteBuffer buf, String s, int size) {
        // A null string becomes size zero bytes, so the field keeps its width.
        if (s == null) {
            for (int i = 0; i < size; i++) buf.put((byte) 0);
            return;
        }
        // This counts bytes in the platform default charset, not characters.
        int len = s.getBytes().length;
        // Truncation can split a multi-byte character, and when the byte length is at least size
        // no terminating zero remains; for example, "abc" into 32 gives 3 bytes plus 29 zeros.
        if (len > size) len = size;
        buf.put(s.getBytes(), 0, len);
        for (int i = len; i < size; i++) buf.put((byte) 0);
    }
	

    // ==================== 命令构建方法 ====================

    /** 登录请求 (cmd 1,3, 192字节) */
    public static ByteBuffer buildLoginRequest(String account, Byte type, int channel,
            String deviceId, String hardware, String wifi, String os, String pwd, int version) {
        // Each builder allocates its own 1024-byte buffer and returns it unflipped, because
        // encodePacket reads the position as the payload length.
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // Main command first, then sub command, each as a little-endian short.
        buf.putShort((short) 1);
        buf.putShort((short) 3);
        putFixedString(buf, account, 32);
        // The boxed type is unboxed here, so a null type throws NullPointerException.
        buf.put(type.byteValue());
        // Three zero bytes after the type byte place channel at offset 40 (4 + 32 + 1 + 3).
        buf.put((byte) 0); buf.put((byte) 0); buf.put((byte) 0);
        buf.putInt(channel);
        putFixedString(buf, deviceId, 32);
        putFixedString(buf, hardware, 32);
        putFixedString(buf, wifi, 32);
        putFixedString(buf, os, 32);
        putFixedString(buf, pwd, 16);
        buf.putInt(version);
        // 4 + 32 + 1 + 3 + 4 + 4×32 + 16 + 4 = 192 bytes, matching the size in the doc comment.
        return buf;
    }

    /** 会话请求 (cmd 2,2, 40字节) */
    public static ByteBuffer buildSessionRequest(String token) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 2);
        buf.putShort((short) 2);
        // 4 header bytes, 32 token bytes and a trailing int make 40 bytes.
        putFixedString(buf, token, 32);
        buf.putInt(ApplicationContext.a);
        return buf;
    }

    /** 房间创建请求 (cmd 1,2, 272字节) */
    public static ByteBuffer buildRoomCreateRequest(int roomId, String primaryName, String shortCode,
            String desc, String secondaryName, String shortTag, int rounds, String label, int mode) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 1);
        buf.putShort((short) 2);
        buf.putInt(roomId);
        putFixedString(buf, primaryName, 32);
        putFixedString(buf, shortCode, 16);
        putFixedString(buf, desc, 128);
        putFixedString(buf, secondaryName, 32);
        putFixedString(buf, shortTag, 16);
        // Only the low byte of rounds is written, so values outside 0–255 lose their high bits.
        buf.put((byte) rounds);
        putFixedString(buf, label, 32);
        // Padding after the 32-byte label brings mode to offset 268, giving 272 bytes in total.
        buf.put((byte) 0); buf.put((byte) 0); buf.put((byte) 0);
        buf.putInt(mode);
        return buf;
    }

    /** Timed action (cmd 4,14, 12字节) */
    public static ByteBuffer buildTimedAction(int param1, int param2) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4);
        buf.putShort((short) 14);
        buf.putInt(param1);
        buf.putInt(param2);
        // Arms the reply timer, so a missing answer leads to a reset through checkTimeout.
        startTimer();
        return buf;
    }

    /** Long acknowledgment (cmd 3,100, 12字节) */
    public static long queueLongAck(ByteBuffer input) {
        // Reads 8 bytes at the input's current position in the input's own byte order, and
        // advances that position.
        long sessionKey = input.getLong();
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3);
        buf.putShort((short) 100);
        buf.putLong(sessionKey);
        // The reply goes straight onto the send queue instead of back to the caller, who receives
        // only the echoed key.
        ApplicationContext.sendQueue.add(buf);
        return sessionKey;
    }

    /** Get status (cmd 3,12) */
    public static ByteBuffer buildGetStatus() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3); buf.putShort((short) 12);
        return buf;
    }

    /** Ping request (cmd 2,5) */
    public static ByteBuffer buildPingRequest() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 2); buf.putShort((short) 5);
        return buf;
    }

    /** Wait state (cmd 3,1, 8字节) */
    public static ByteBuffer buildWaitState(int roomId) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3); buf.putShort((short) 1);
        buf.putInt(roomId);
        // Marks the round as waiting while the request is built, whether or not it is ever sent.
        GameGlobals.roundRules.pendingFlag = GameStatus.wait;
        return buf;
    }

    /** Seat action (cmd 3,3, 16字节) */
    public static ByteBuffer buildSeatAction(short action, short payload) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3); buf.putShort((short) 3);
        buf.putShort(action);
        // A zero short, the payload, two zero bytes and a zero int fill the frame to 16 bytes.
        buf.putShort((short) 0);
        buf.putShort(payload);
        buf.put((byte) 0); buf.put((byte) 0);
        buf.putInt(0);
        GameGlobals.roundRules.pendingFlag = GameStatus.wait;
        return buf;
    }

    /** Int list request (cmd 3,10) */
    public static ByteBuffer buildIntListRequest(List<Integer> values) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3); buf.putShort((short) 10);
        // The count precedes the values; the 1024-byte buffer holds the header, the count and at
        // most 254 values, and a longer list throws BufferOverflowException.
        buf.putInt(values.size());
        for (int i = 0; i < values.size(); i++) buf.putInt(values.get(i));
        return buf;
    }

    /** Named int request (cmd 3,17, 40字节) */
    public static ByteBuffer buildNamedIntRequest(int action, String data) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3); buf.putShort((short) 17);
        buf.putInt(action);
        putFixedString(buf, data, 32);
        return buf;
    }

    /** Pair request A (cmd 4,2, 12字节) */
    public static ByteBuffer buildPairRequestA(int first, int second) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4); buf.putShort((short) 2);
        buf.putInt(first);
        buf.putInt(second);
        return buf;
    }

    /** Pair request B (cmd 4,6, 12字节) */
    public static ByteBuffer buildPairRequestB(int first, int second) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4); buf.putShort((short) 6);
        buf.putInt(first);
        buf.putInt(second);
        return buf;
    }

    /** String request A (cmd 4,4, 40字节) */
    public static ByteBuffer buildStringRequestA(int roomId, String name) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4); buf.putShort((short) 4);
        buf.putInt(roomId);
        putFixedString(buf, name, 32);
        return buf;
    }

    /** String request B (cmd 3,6, 292字节) */
    public static ByteBuffer buildStringRequestB(int roomId, String name) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3); buf.putShort((short) 6);
        buf.putInt(roomId);
        buf.putInt(0);
        // A zero int sits between roomId and the 280-byte text: 4 + 4 + 4 + 280 = 292 bytes.
        putFixedString(buf, name, 280);
        return buf;
    }

    /** Start request (cmd 4,7, 40字节) */
    public static ByteBuffer buildStartRequest(int roomId, String name) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4); buf.putShort((short) 7);
        buf.putInt(roomId);
        putFixedString(buf, name, 32);
        // Arms the reply timer.
        startTimer();
        return buf;
    }

    /** Int request A (cmd 4,1, 8字节) */
    public static ByteBuffer buildIntRequestA(int value) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4); buf.putShort((short) 1);
        buf.putInt(value);
        return buf;
    }

    /** Int request B (cmd 1,5, 8字节) */
    public static ByteBuffer buildIntRequestB(int value) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 1); buf.putShort((short) 5);
        buf.putInt(value);
        return buf;
    }

    /** String request C (cmd 4,16, 40字节) */
    public static ByteBuffer buildStringRequestC(int roomId, String name) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4); buf.putShort((short) 16);
        buf.putInt(roomId);
        putFixedString(buf, name, 32);
        return buf;
    }

    /** Empty request (cmd 4,9) */
    public static ByteBuffer buildEmptyRequest4_9() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4); buf.putShort((short) 9);
        return buf;
    }

    /** Pair request C (cmd 4,10) */
    public static ByteBuffer buildPairRequestC(int first, int second) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4); buf.putShort((short) 10);
        buf.putInt(first);
        buf.putInt(second);
        return buf;
    }

    /** Long string request (cmd 4,13, 288字节) */
    public static ByteBuffer buildLongStringRequest(int roomId, String name) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4); buf.putShort((short) 13);
        buf.putInt(roomId);
        // Unlike buildStringRequestB there is no zero int here: 4 + 4 + 280 = 288 bytes.
        putFixedString(buf, name, 280);
        return buf;
    }

    /** Register request (cmd 5,1) */
    public static ByteBuffer buildRegisterRequest(byte type, String user, String pass,
            String code, String extra) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 5); buf.putShort((short) 1);
        buf.put(type);
        putFixedString(buf, user, 32);
        putFixedString(buf, pass, 32);
        putFixedString(buf, code, 16);
        // 4 + 1 + 32 + 32 + 16 + 120 = 205 bytes; the type byte is not padded.
        putFixedString(buf, extra, 120);
        startTimer();
        return buf;
    }

    /** Seat request (cmd 3,7, 16字节) */
    public static ByteBuffer buildSeatRequest(int subAction, int seat) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3); buf.putShort((short) 7);
        buf.putInt(subAction);
        // A zero int separates subAction from seat, giving 16 bytes.
        buf.putInt(0);
        buf.putInt(seat);
        GameGlobals.roundRules.pendingFlag = GameStatus.wait;
        return buf;
    }

    /** Handshake (cmd 0,1) */
    public static ByteBuffer buildHandshake() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // Header only; this also arms the reply timer.
        buf.putShort((short) 0); buf.putShort((short) 1);
        startTimer();
        return buf;
    }

    /** Credential request (cmd 5,3) */
    public static ByteBuffer buildCredentialRequest(String user, String pass) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 5); buf.putShort((short) 3);
        putFixedString(buf, user, 32);
        // The password field is 16 bytes here, half the width of the user field.
        putFixedString(buf, pass, 16);
        return buf;
    }

    /** Named request (cmd 5,2, 172字节) */
    public static ByteBuffer buildNamedRequest(int clientVer, int type, String text, String name) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 5); buf.putShort((short) 2);
        buf.putInt(clientVer);
        buf.putInt(type);
        // 4 + 4 + 4 + 128 + 32 = 172 bytes.
        putFixedString(buf, text, 128);
        putFixedString(buf, name, 32);
        startTimer();
        return buf;
    }

    /** Empty request (cmd 4,11) */
    public static ByteBuffer buildEmptyRequest4_11() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4); buf.putShort((short) 11);
        startTimer();
        return buf;
    }

    /** Int request D (cmd 4,17, 8字节) */
    public static ByteBuffer buildIntRequestD(int value) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4); buf.putShort((short) 17);
        buf.putInt(value);
        return buf;
    }

    /** Empty request (cmd 6,7) */
    public static ByteBuffer buildRequest6_7() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 6); buf.putShort((short) 7);
        return buf;
    }

    /** Empty request (cmd 6,8) */
    public static ByteBuffer buildRequest6_8() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 6); buf.putShort((short) 8);
        return buf;
    }

    /** Int request E (cmd 6,801, 8字节) */
    public static ByteBuffer buildRequest6_801(int value) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 6); buf.putShort((short) 801);
        buf.putInt(value);
        return buf;
    }

    /** Int request F (cmd 6,5, 8字节) */
    public static ByteBuffer buildRequest6_5(int value) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 6); buf.putShort((short) 5);
        buf.putInt(value);
        return buf;
    }

    /** String-int request (cmd 5,4, 40字节) */
    public static ByteBuffer buildStringIntRequest(String name, int value) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 5); buf.putShort((short) 4);
        putFixedString(buf, name, 32);
        // 4 + 32 + 4 = 40 bytes, and the reply timer is armed.
        buf.putInt(value);
        startTimer();
        return buf;
    }

    /** Message request (cmd 1,10, 54字节) */
    public static ByteBuffer buildMessageRequest(byte type, String text, int flag, int first,
            int second, String extra, int third) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 1); buf.putShort((short) 10);
        // The wire layout does not follow the parameter order: text, extra, three ints, then the
        // flag and type bytes, which gives 4 + 16 + 20 + 12 + 2 = 54 bytes.
        putFixedString(buf, text, 16);
        putFixedString(buf, extra, 20);
        buf.putInt(first);
        buf.putInt(second);
        buf.putInt(third);
        // Only the low byte of flag is sent.
        buf.put((byte) flag);
        buf.put(type);
        return buf;
    }

    /** String pair request (cmd 5,5, 68字节) */
    public static ByteBuffer buildStringPairRequest(String first, String second) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 5); buf.putShort((short) 5);
        putFixedString(buf, first, 32);
        putFixedString(buf, second, 32);
        startTimer();
        return buf;
    }

    /** Pair-string request (cmd 4,12, 92字节) */
    public static ByteBuffer buildPairStringRequest(int first, int second, String text) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 4); buf.putShort((short) 12);
        buf.putInt(first);
        buf.putInt(second);
        // 4 + 4 + 4 + 80 = 92 bytes.
        putFixedString(buf, text, 80);
        return buf;
    }

    /** Int request E (cmd 3,13, 8字节) */
    public static ByteBuffer buildIntRequestE(int value) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3); buf.putShort((short) 13);
        buf.putInt(value);
        return buf;
    }

    /** Seat status request (cmd 3,14, 8字节) */
    public static ByteBuffer buildSeatStatus(int value) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3); buf.putShort((short) 14);
        buf.putInt(value);
        return buf;
    }

    /** Map request (cmd 3,4) */
    public static ByteBuffer buildMapRequest(Map<Integer, ?> board) {
        // The buffer is 4096 bytes because 256 keys take 1024 bytes plus the 4 header bytes, which
        // would overflow a 1024-byte buffer.
        ByteBuffer buf = ByteBuffer.allocate(4096);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3); buf.putShort((short) 4);
        // No count is written; the receiver gets up to 256 keys in the map's iteration order, and
        // values are ignored.
        int count = board.size();
        if (count > 256) count = 256;
        int idx = 0;
        for (int key : board.keySet()) {
            if (idx >= count) break;
            buf.putInt(key);
            idx++;
        }
        return buf;
    }

    /** Empty request (cmd 6,6) */
    public static ByteBuffer buildRequest6_6() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 6); buf.putShort((short) 6);
        return buf;
    }

    /** Empty request (cmd 2,6) */
    public static ByteBuffer buildRequest2_6() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 2); buf.putShort((short) 6);
        return buf;
    }

    /** Dingque choice (cmd 99,2, 5字节) */
    public static ByteBuffer buildDingqueRequest(byte flag) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 99); buf.putShort((short) 2);
        // 4 header bytes plus the choice byte make 5 bytes.
        buf.put(flag);
        return buf;
    }

    /** Keep-alive (cmd 99,4) */
    public static ByteBuffer buildKeepAliveRequest() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 99); buf.putShort((short) 4);
        return buf;
    }

    /** Cancel trusteeship (cmd 99,8; the server tells trusteeship with 99,108) */
    public static ByteBuffer buildCancelTrusteeRequest() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 99); buf.putShort((short) 8);
        return buf;
    }

    /** Reward claim after the 6,104 notice (cmd 6,4) */
    public static ByteBuffer buildRewardRequest() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 6); buf.putShort((short) 4);
        return buf;
    }

    /** Lobby refresh: the own profile as the lobby asks for it (cmd 4,14) */
    public static ByteBuffer buildLobbyRequest() {
        // Sends command 4,14 with the current user id and 13, so it also arms the reply timer.
        return buildTimedAction(ApplicationContext.userId, 13);
    }

    /** Table chat (cmd 3,6): the sender's id and the text, laid out as the 3,106 reply */
    public static ByteBuffer buildChatRequest(UserInfo user, String text) {
        // The user's id fills the roomId slot, and text longer than 280 bytes is cut off.
        return buildStringRequestB(user.getUserId(), text);
    }

    /** Event request (cmd 3,2) */
    public static ByteBuffer buildRequest3_2() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3); buf.putShort((short) 2);
        for (int i = 0; i < buf.position(); i++) {}
        return buf;
    }

    /** Seat status data (cmd 100,1, 12字节) */
    public static ByteBuffer buildSeatStatusRequest() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 100); buf.putShort((short) 1);
        // The round index comes first, then one byte for each chair number 0 to 3, giving 12
        // bytes.
        buf.putInt(GameGlobals.roundIndex);
        for (int seat = 0; seat < 4; seat++) {
            ChairInfo chair = GameGlobals.findChairByNo(seat);
            if (chair != null) {
                // chatTicks is truncated to its low byte.
                buf.put((byte) chair.chatTicks);
            } else {
                // A chair number with no chair is sent as zero, so the four slots always appear.
                buf.put((byte) 0);
            }
        }
        return buf;
    }

    /** Event request (cmd 3,11) */
    public static ByteBuffer buildRequest3_11() {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 3); buf.putShort((short) 11);
        for (int i = 0; i < buf.position(); i++) {}
        return buf;
    }

    /** Byte request (cmd 99,1, 5字节) */
    public static ByteBuffer buildByteRequest(byte value) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 99); buf.putShort((short) 1);
        buf.put(value);
        for (int i = 0; i < buf.position(); i++) {}
        return buf;
    }

    /** Byte-pair request (cmd 99,3, 6字节) */
    public static ByteBuffer buildBytePairRequest(byte first, byte second) {
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short) 99); buf.putShort((short) 3);
        buf.put(first);
        buf.put(second);
        for (int i = 0; i < buf.position(); i++) {}
        return buf;
    }

    /** Reset crypto state */
    public static void resetCryptoState() {
        // With sendCount back at zero, the next encodePacket takes the first-packet path and
        // derives a fresh key; zeroed indices restart the substitution at offset 0.
        encodeIndex = 0;
        decodeIndex = 0;
        cryptKey = 0;
        lastKey = 0;
        sequence = 0;
        pendingCount = 0;
        sendCount = 0;
        receiveCount = 0;
    }

    // =================== 编码 ===================
    public static ByteBuffer encodePacket(ByteBuffer input, boolean isSend) {
        // Without isSend the payload is framed in the clear: marker 102, a zero checksum byte and
        // a length equal to payload plus 4, with no change to keys or indices; an 8-byte payload
        // gives length 12.
        if (!isSend) {
            int totalLen = input.position() + 4;
            ByteBuffer out = ByteBuffer.allocate(16384);
            out.order(ByteOrder.LITTLE_ENDIAN);
            out.put((byte) 102);
            out.put((byte) 0);
            out.putShort((short) totalLen);
            ((Buffer) input).flip();
            for (int i = 0; i < totalLen - PACKET_HEADER_SIZE; i++) {
                out.put(input.get());
            }
            return out;
        }

        ((Buffer) input).flip();
        int originalLen = input.limit();
        // Fewer than 4 bytes cannot hold a command pair, so the buffer is logged and null is
        // returned.
        if (originalLen < 4) {
            String logMsg = "EncryptBuffer:size(" + originalLen + ")<4!";
            Log.d("network", logMsg);
            return null;
        }

        // Padding rounds the payload up to whole words; for example, 10 bytes gives 2 bytes of
        // padding and 12 bytes gives none.
        int paddingLen = originalLen % 4;
        if (paddingLen != 0) paddingLen = 4 - paddingLen;

        ByteBuffer temp = ByteBuffer.allocate(16384);
        temp.order(ByteOrder.LITTLE_ENDIAN);

        int checksum = 0;
        for (int i = 0; i < originalLen; i++) {
            byte plain = input.get();
            // Adding encodeIndex before the lookup lets the same plain byte map to different
            // cipher bytes at different positions.
            byte mappedByte = encodeTable[(encodeIndex + plain) & 0xFF];
            encodeIndex += 3;
            temp.put(mappedByte);
            // The checksum sums the signed plain bytes, before substitution.
            checksum += plain;
        }

        // Zero padding makes the last word whole for the XOR; after encryption those bytes equal
        // the key bytes and are cut off at the end.
        for (int i = 0; i < paddingLen; i++) {
            temp.put((byte) 0);
        }

        int keyToUse = cryptKey;
        int headerAdd = 4;
        // On the first packet the key is derived locally, and the length grows by 4 for the key
        // word inserted after the first cipher word.
        if (sendCount == 0) {
            // first packet: derive the initial key and send it after the first word
            short low = scramble((short) 0);
            short high = scramble((short) (low >> 16));
            int initKey = 0xa398147d;
            int autoKey = ((low | (high << 16)) ^ initKey);
            cryptKey = autoKey;
            keyToUse = autoKey;
            // Setting lastKey here makes decoding of incoming frames start from the same key the
            // first outgoing packet announces.
            lastKey = autoKey;
            headerAdd = 4 + 4;
        }

        ByteBuffer encrypted = ByteBuffer.allocate(16384);
        encrypted.order(ByteOrder.LITTLE_ENDIAN);
        encrypted.put((byte) 102);
        // This is the two's-complement negation of the checksum, so it and the plain bytes sum to
        // zero mod 256, which is what decodePacket checks.
        encrypted.put((byte) (~checksum + 1));
        // The length counts the header and the unpadded payload, plus the key word on the first
        // packet; a 10-byte payload gives 14, or 18 on the first packet.
        encrypted.putShort((short) (originalLen + headerAdd));

        int blockCount = (originalLen + paddingLen) / 4;
        ByteBuffer tempInt = ByteBuffer.allocate(128);
        tempInt.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) temp).flip();
        for (int i = 0; i < blockCount; i++) {
            // The next key is computed from the cipher word just produced, so a receiver can
            // derive it from the bytes it sees.
            int word = temp.getInt() ^ keyToUse;
            encrypted.putInt(word);
            if (i == 0 && sendCount == 0) {
                encrypted.putInt(cryptKey);
            }
            ((Buffer) tempInt).rewind();
            tempInt.putInt(word);
            ((Buffer) tempInt).flip();
            // Each 16-bit half is scrambled separately, then recombined with the low half first.
            short low = scramble(tempInt.getShort());
            short high = scramble(tempInt.getShort());
            keyToUse = (low & 0xffff) | (high & 0xffff) << 16;
            keyToUse = keyToUse ^ 0xa398147d;
        }
        // The key reached after the last word carries into the next packet.
        sendCount++;
        cryptKey = keyToUse;
        ((Buffer) encrypted).position(encrypted.position() - paddingLen);
        return encrypted;
    }

    private static short scramble(short value) {
        // Multiplies and adds on the unsigned 16-bit value and keeps bits 16–31 as a short; for 0,
        // 2533101 >> 16 gives 38.
        return (short) ((2533101L + (value & 0xFFFF) * 241103L) >> 16);
    }
  
	// =================== 解码 ===================
	public static ByteBuffer decodePacket(ByteBuffer input, boolean isSend) {
        int keyUsed = 0;
        short header;
        int totalLen;
        short lengthWithHeader;
        byte checksum;
        int offset;
        int padding;
        byte originalByte;

        // A clear frame skips the marker and checksum, writes length minus 2 (the 2-byte prefix
        // plus the payload), and copies length minus 4 bytes; a length of 12 yields the prefix 10
        // and 8 bytes.
        if (!isSend) {
            ((Buffer) input).flip();
            input.get();
            input.get();
            header = input.getShort();  // total length
            ByteBuffer temp = ByteBuffer.allocate(16384);
            temp.order(ByteOrder.LITTLE_ENDIAN);
            temp.putShort((short) (header - 2));
            totalLen = header;
            for (offset = 0; offset < totalLen - PACKET_HEADER_SIZE; offset++) {
                temp.put(input.get());
            }
            return temp;
        } else {
            // second view of the same data, positioned after the header
            ByteBuffer flagBuf = input.duplicate();
            flagBuf.order(ByteOrder.LITTLE_ENDIAN);
            ((Buffer) flagBuf).flip();
            flagBuf.getInt();

            ((Buffer) input).flip();
            // A frame shorter than the header plus one word is rejected with null.
            if (input.limit() < 8) {
                String dbgMsg = "CrevasseBuffer limit<8:" + input.limit();
                Log.d("network", dbgMsg);
                return null;
            }

            input.get();                 // marker
            checksum = input.get();      // checksum
            lengthWithHeader = input.getShort(); // length (with header)
            // A length below the header size cannot describe a payload, so null is returned.
            if (lengthWithHeader < 4) {
                String errMsg = "CrevasseBuffer datasize<4:" + lengthWithHeader;
                Log.d("network", errMsg);
                return null;
            }

            // This rebuilds the padding the sender trimmed; a length of 14 gives padding 2 and (14
            // + 2 − 4) / 4 = 3 words.
            padding = lengthWithHeader % 4;
            if (padding != 0) padding = 4 - padding;
            int dataLen = (lengthWithHeader + padding - PACKET_HEADER_SIZE) / 4;

            ByteBuffer decrypted = ByteBuffer.allocate(16384);
            decrypted.order(ByteOrder.LITTLE_ENDIAN);

            for (offset = 0; offset < dataLen; offset++) {
                short low;
                short high;
                // In a partial last word the missing bytes come from lastKey, matching the
                // sender's zero padding XORed with that key; XOR then restores zeros, and the next
                // key is derived from the same full word the sender used.
                if (offset == dataLen - 1 && padding > 0) {
                    ByteBuffer tail = ByteBuffer.allocate(4);
                    tail.order(ByteOrder.LITTLE_ENDIAN);
                    tail.putInt(lastKey);
                    ((Buffer) tail).rewind();
                    // read the remaining bytes from original buffer
                    int remain = lengthWithHeader % 4;
                    // After the rewind, these puts overwrite only the first remain bytes of the
                    // key copy.
                    for (int r = 0; r < remain; r++) {
                        tail.put(input.get());
                    }
                    ((Buffer) tail).rewind();
                    low = tail.getShort();
                    high = tail.getShort();
                } else {
                    low = input.getShort();
                    high = input.getShort();
                }
                // The next key is derived from the received cipher word in the same way the sender
                // derived it.
                keyUsed = (scramble(low) & 0xffff) | ((scramble(high) & 0xffff) << 16);
                keyUsed = keyUsed ^ CRYPTO_KEY;
                // The cipher word XORed with the current key gives back the substituted bytes.
                int word = ((low & 0xffff) | ((high & 0xffff) << 16)) ^ lastKey;
                decrypted.putInt(word);
                lastKey = keyUsed;
            }
        

            ByteBuffer output = ByteBuffer.allocate(16384);
            output.order(ByteOrder.LITTLE_ENDIAN);
            // As in the clear path, the output starts with its own size: the payload plus the
            // 2-byte prefix.
            output.putShort((short) (lengthWithHeader - 2));
            ((Buffer) decrypted).flip();
            // Only length minus 4 bytes are undone, so the padding is dropped.
            for (offset = 0; offset < lengthWithHeader - PACKET_HEADER_SIZE; offset++) {
                int idx = decrypted.get() & 255;
                // Subtracting the rolling index reverses the addition made before the encode
                // lookup, and byte arithmetic handles the wrap.
                originalByte = (byte) (decodeTable[idx] - decodeIndex);
                decodeIndex += 3;
                // The header checksum plus every restored byte must reach zero mod 256.
                checksum += originalByte;
                output.put(originalByte);
            }

            // On a mismatch null is returned, but lastKey and decodeIndex have already advanced
            // past this frame.
            if (checksum != 0) {
                System.out.printf("CheckCode:Error!\n");
                return null;
            }
            // Only frames that verified are counted.
            receiveCount++;
            return output;
        }
    }
}

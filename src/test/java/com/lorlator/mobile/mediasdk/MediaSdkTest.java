/*
 * Robolectric tests of the media SDK through MediaApi and the MediaProto wire helpers. boundApi
 * starts a MediaProxyServer and sets up YYMediaService with Robolectric, registering its binder
 * for bindService. It then binds MediaApi, idles the main looper so the bind completes, and hands
 * over login data and one PortConfig; readiness events are queued for nextEvent. The call test
 * feeds ShadowAudioRecord a tone and waits for the looped-back voice to name a speaker. The others
 * build and parse voice, ping, FEC and resend records, check a SILK frame length and open the
 * native Reed-Solomon manager.
 */
package com.lorlator.mobile.mediasdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.server.MediaProxyServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaSdkTest {
    @BeforeClass
    public static void loadNative() {
        // Loaded once for the class, before any test builds native-backed objects.
        System.loadLibrary("yyjni");
    }

    private MediaProxyServer server;
    private MediaApi api;

    @After
    public void tearDown() {
        // The audio source is cleared so a tone set by one test does not feed the next.
        ShadowAudioRecord.clearSource();
        // Both fields are null in tests that never call boundApi, hence the checks.
        if (api != null) {
            api.release();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** The service bound as the host binds it, with the stand-in proxy on loopback. */
    private BlockingQueue<Integer> boundApi(int tcpPort) throws Exception {
        server = new MediaProxyServer(0);
        Application app = RuntimeEnvironment.getApplication();
        YYMediaService service = Robolectric.setupService(YYMediaService.class);
        // Makes bindService for the YYMediaService component deliver this service's binder, as a
        // host's bind would.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, YYMediaService.class), service.onBind(null));
        api = new MediaApi(app);
        AtomicBoolean ready = new AtomicBoolean();
        api.bindMediaService(() -> ready.set(true));
        // Runs the pending bind callbacks on the main looper; without this, ready stays false and
        // the assertion fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready.get() && api.isReady());
        BlockingQueue<Integer> events = new ArrayBlockingQueue<>(64);
        api.setMediaReadyListener(events::add);
        api.prepare(1001, 77, 0, new byte[] { 1, 2, 3 }, 3);
        PortConfig proxy = new PortConfig();
        // Same loopback mode value the other network tests pass to setMode.
        proxy.setMode(0x0100007F);
        proxy.setUdpPorts(new ArrayList<>(Arrays.asList(server.getPort())));
        proxy.setTcpPorts(new ArrayList<>(Arrays.asList(tcpPort)));
        api.applyNetworkOp(305, new ArrayList<>(Arrays.asList(proxy)));
        return events;
    }

    private static int nextEvent(BlockingQueue<Integer> events) throws InterruptedException {
        Integer e;
        // 903: connecting
        while ((e = events.poll(20, TimeUnit.SECONDS)) != null && e == 903) {
        }
        return e == null ? -1 : e;
    }

    @Test
    public void voiceCallRunsFromMediaApi() throws Exception {
        BlockingQueue<Integer> events = boundApi(0);
        BlockingQueue<Integer> speakers = new ArrayBlockingQueue<>(256);
        // Copies only the first count uids; offer drops entries when the 256-slot queue is full
        // instead of throwing on the callback's thread.
        api.setSpeakerChangeListener((uids, count) -> {
            for (int i = 0; i < count; i++) {
                speakers.offer(uids[i]);
            }
        });
        // SILK 16k, as the call layer picks it
        api.setSoundTouchEffect(true);
        api.connect();
        // The first event after connect, once 903 events are skipped, must be 901.
        assertEquals(901, nextEvent(events));
        // the microphone hears a tone, 20 ms at a time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read sleeps 20 ms to pace capture and fills the buffer with 1 to 32
                // repeating, for example index 0 gives 1, 31 gives 32 and 32 gives 1 again, so no
                // byte is zero.
                SystemClock.sleep(20);
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (byte) (i % 32 + 1);
                }
                return size;
            }
        });
        api.startAudio();
        // the proxy sends every voice packet back as the peer's: it is played from the jitter
        // buffer and its sender shows up as a speaker; the device clock moves on meanwhile
        Integer speaker = null;
        // Up to 500 rounds of 20 ms on both clocks, about 10 s, for the first speaker.
        for (int i = 0; i < 500 && speaker == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            speaker = speakers.poll(20, TimeUnit.MILLISECONDS);
        }
        // The speaker is 1001, the uid passed to prepare, because the proxy returns the device's
        // own packets.
        assertEquals(Integer.valueOf(1001), speaker);
        // Up to 300 more rounds, about 6 s, for the sent counter to move.
        for (int i = 0; i < 300 && api.getSentCount() == 0; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(api.getSentCount() > 0);
        api.disconnect();
    }

    @Test
    public void proxyThatNeverAnswersEndsInTheDisconnectedEvent() throws Exception {
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int deadTcpPort = closed.getLocalPort();
        closed.close();
        BlockingQueue<Integer> events = boundApi(deadTcpPort);
        // The server goes silent after binding and before connect, so only the connection attempt
        // meets silence.
        server.silent = true;
        api.connect();
        // With no answer on UDP and nothing listening on TCP, the first event after the 903s is
        // 904.
        assertEquals(904, nextEvent(events));
        api.disconnect();
    }

    @Test
    public void voiceHolderCarriesWhatTheSenderEncoded() {
        // rs, flag, fragment count, codec, seq, flags of part 1, part 1 and its length, flags of part 2, part 2 and its length,
        // from, sid, stamp, ssrc, fec, raw, resend
        byte[] wire = MediaProto.toChatQualityVoiceEx(true, (char) 0x41, (char) 2, (short) 2, 55, (char) 64, new byte[] { 1, 2, 9 }, 2,
                (char) 64, new byte[] { 3 }, 1, 1001, 7, 12345, 0, false, true, false);
        MediaProto.ChatQualityVoiceExRes res = new MediaProto.ChatQualityVoiceExRes();
        assertTrue(res.parse(wire, true));
        assertTrue(res.rs);
        assertEquals(0x41, res.flag);
        assertEquals(2, res.fnum);
        assertEquals(2, res.type);
        assertEquals(7, res.sid);
        assertEquals(1001, res.from);
        assertEquals(55, res.seq);
        assertEquals(12345, res.stamp);
        // The parsed record keeps the very array it was given, not a copy.
        assertSame(wire, res.rawPacket);
        // Part 1 contributes its first 2 bytes, {1, 2}, and part 2 its 1 byte, {3}, giving {1, 2,
        // 3}; the 9 is dropped.
        VoicePacket voice = new VoicePacket(res);
        // only the given lengths of the parts travel
        assertArrayEquals(new byte[] { 1, 2, 3 }, voice.payload);
        assertTrue(voice.firstFragment);
    }

    @Test
    public void silkFrameWithLowLengthByteFeIsValid() {
        // one 510-byte SILK frame: header low byte 0xFE, then 0xFC plus the high length bit
        VoicePacket voice = new VoicePacket();
        voice.codecType = 2;
        voice.fragmentNum = 1;
        // 512 bytes is the 510-byte frame plus the two header bytes set below.
        voice.payload = new byte[512];
        voice.payload[0] = (byte) 0xFE;
        voice.payload[1] = (byte) 0xFD;
        assertTrue(voice.isValid());
    }

    @Test
    public void pingAndFecHoldersRoundTrip() {
        MediaProto.P2pPing3 ping = new MediaProto.P2pPing3();
        // A hop id of 1L << 40 checks that hop ids beyond the int range survive the round trip.
        assertTrue(ping.parse(MediaProto.toP2pPing3(5, 6, 7, 2, new long[] { 1L << 40, 3 }, new int[] { 10, 20 })));
        assertEquals(5, ping.uid);
        assertEquals(2, ping.measureType);
        assertArrayEquals(new long[] { 1L << 40, 3 }, ping.hopIds);
        assertArrayEquals(new int[] { 10, 20 }, ping.values);

        MediaProto.VoiceFecData fec = new MediaProto.VoiceFecData();
        // Built FEC record with seq 40, sender 1001 and column count 3; parsing must return those
        // and the payload bytes.
        assertTrue(fec.parse(MediaProto.toVoiceFecDataPacket(true, 1, 40, 8, 1001, 2, 3, false, new byte[] { 4, 5 })));
        assertEquals(40, fec.seq);
        assertEquals(1001, fec.fromUid);
        assertEquals(3, fec.colCount);
        assertArrayEquals(new byte[] { 4, 5 }, fec.payload);
    }

    @Test
    public void reedSolomonEngineOpens() {
        // createRSManager is native and runs in the constructor
        new com.lorlator.mobile.rs.RSManager().release();
    }

    @Test
    public void truncatedRecordIsRejected() {
        // The third argument becomes the record's seq, 3.
        byte[] wire = MediaProto.toResendVoiceExPacket(1, 2, 3, 4);
        MediaProto.ResendVoiceEx res = new MediaProto.ResendVoiceEx();
        assertTrue(res.parse(wire));
        assertEquals(3, res.seq);
        // One byte short is refused, while trailing zero bytes after a whole record are accepted.
        assertFalse(new MediaProto.ResendVoiceEx().parse(Arrays.copyOf(wire, wire.length - 1)));
        // a record at the start of a larger receive buffer
        assertTrue(new MediaProto.ResendVoiceEx().parse(Arrays.copyOf(wire, 1024)));
    }
}

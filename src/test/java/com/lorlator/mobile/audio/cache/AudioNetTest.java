/*
 * Robolectric tests that load the native yyjni library and run MediaClient against a
 * MediaProxyServer on loopback. setUp gives the client login info and one PortConfig whose UDP and
 * TCP ports both point at the server. Connect states the client reports are queued and read with
 * nextState. One test sends an encoded voice packet and expects it back through a URI handler. The
 * other silences the server and points TCP at a closed port, expecting the client to end
 * disconnected after it has tried the UDP links.
 */
package com.lorlator.mobile.audio.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlator.mobile.connection.MediaPacket;
import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.mediasdk.PortConfig;
import com.lorlator.mobile.support.SdkConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.MediaProxyServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioNetTest {
    private static final int LOOPBACK = 0x0100007F;

    private MediaProxyServer server;
    private MediaClient client;
    /**
     * The client's state callback is states::add, and add on a full ArrayBlockingQueue throws
     * IllegalStateException, so more than 64 unread states would fail inside the client.
     */
    private final BlockingQueue<Integer> states = new ArrayBlockingQueue<>(64);

    @Before
    public void setUp() throws Exception {
        // The native library is loaded and SdkConfig initialised before the server and client are
        // built.
        System.loadLibrary("yyjni");
        SdkConfig.init();
        server = new MediaProxyServer(0);
        client = new MediaClient(states::add);
        // Login packet whose seq 1001 the echoed voice later carries back as its sender.
        MediaPacket login = new MediaPacket();
        login.seq = 1001;
        login.type = 77;
        login.payload = new byte[] { 1, 2, 3 };
        client.setLoginInfo(login);
        PortConfig proxy = new PortConfig();
        proxy.setMode(LOOPBACK);
        proxy.setUdpPorts(new ArrayList<>(Arrays.asList(server.getPort())));
        proxy.setTcpPorts(new ArrayList<>(Arrays.asList(server.getPort())));
        client.setAddresses(new ArrayList<>(Arrays.asList(proxy)));
    }

    @After
    public void tearDown() {
        // Disconnects only a connected client, so a test that ended disconnected is not
        // disconnected twice.
        if (client.isConnected()) {
            client.disconnect();
        }
        server.stop();
    }

    private int nextState() throws InterruptedException {
        Integer s = states.poll(20, TimeUnit.SECONDS);
        // Waits up to 20 s for each state; -99 is returned on timeout so the asserting test fails
        // instead of blocking.
        return s == null ? -99 : s;
    }

    @Test
    public void connectsOverUdpAndVoiceComesBack() throws Exception {
        BlockingQueue<ByteBuffer> voice = new ArrayBlockingQueue<>(8);
        client.setUriHandler(71682, (uri, buf) -> voice.add(buf));
        client.connect2();
        int s;
        // Repeated 1 states are skipped; the first different state is the outcome, 2 here together
        // with isReady.
        while ((s = nextState()) == 1) {
        }
        assertEquals(2, s);
        assertTrue(client.isReady());

        // Voice packet with seq 42 and sender 1001; the parsed echo must carry both values back
        // unchanged.
        byte[] sent = MediaProto.toChatQualityVoiceEx(false, (char) 1, (char) 1, (short) 2, 42, (char) 0, new byte[] { 9, 8, 7 }, 3,
                (char) 0, null, 0, 1001, 77, 5000, 0, false, true, false);
        assertTrue(client.encode(ByteBuffer.wrap(sent)));
        // After 5 s without an echo, poll returns null and back.array() fails the test with a
        // NullPointerException.
        ByteBuffer back = voice.poll(5, TimeUnit.SECONDS);
        MediaProto.ChatQualityVoiceExRes res = new MediaProto.ChatQualityVoiceExRes();
        assertTrue(res.parse(back.array(), true));
        assertEquals(42, res.seq);
        assertEquals(1001, res.from);
    }

    @Test
    public void proxyThatNeverAnswersEndsDisconnected() throws Exception {
        server.silent = true;
        // and no TCP service behind the proxy's TCP port
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int deadPort = closed.getLocalPort();
        closed.close();
        PortConfig proxy = new PortConfig();
        proxy.setMode(LOOPBACK);
        proxy.setUdpPorts(new ArrayList<>(Arrays.asList(server.getPort())));
        proxy.setTcpPorts(new ArrayList<>(Arrays.asList(deadPort)));
        client.setAddresses(new ArrayList<>(Arrays.asList(proxy)));
        client.connect2();
        int s;
        while ((s = nextState()) == 1) {
        }
        // With no answer on UDP and nothing on TCP, the last state is 0 and the client is not
        // ready.
        assertEquals(0, s);
        assertTrue(!client.isReady());
        // the UDP links were checked first
        assertTrue(server.uris.contains(208898));
    }
}

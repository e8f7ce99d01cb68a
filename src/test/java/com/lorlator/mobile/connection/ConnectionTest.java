/*
 * Robolectric tests of the media connection layer against a MediaProxyServer on loopback, with a
 * LinkManager transport started for each test. They cover a UdpLink's login, ping RTT and RTT
 * report, and a login timeout against a silent server. They also cover ConnectionManager choosing
 * the live port over a dead one and reconnecting after a break, ConnectChooser giving up on a
 * silent port, and LinkQualityMeter's quality and smoothed RTT. Link and manager callbacks become
 * strings in blocking queues, which the tests poll with timeouts.
 */
package com.lorlator.mobile.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlator.mobile.audio.cache.RttListener;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.video.network.LinkManager;
import com.lorlator.mobile.videosdk.CodecConfig;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.server.MediaProxyServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionTest {
    private static final int LOOPBACK = 0x0100007F;

    private MediaProxyServer server;
    private LinkManager transport;
    /**
     * A capacity of 64 is enough because add throws when the queue is full, which would raise
     * inside the session callbacks.
     */
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(64);

    private final SessionListener session = new SessionListener() {
        @Override public void onLinkReady(MediaLink l) { events.add("ready"); }
        @Override public void onLoginSuccess(MediaLink l) { events.add("login"); }
        @Override public void onLinkError(MediaLink l, boolean b) { events.add("error"); }
        @Override public void onLinkBreak(MediaLink l) { events.add("break"); }
    };

    @Before
    public void setUp() throws Exception {
        System.loadLibrary("yyjni");
        SdkConfig.init();
        server = new MediaProxyServer(0);
        // The transport is started before any link is built on it, and tearDown stops it before
        // the server.
        transport = new LinkManager("media-test");
        transport.start();
    }

    @After
    public void tearDown() {
        transport.stop();
        server.stop();
    }

    private UdpLink udpLink() {
        MediaPacket config = new MediaPacket();
        config.seq = 1001;
        config.type = 77;
        config.payload = new byte[] { 1, 2, 3 };
        // The link uses the running transport, the server's port and the session listener, with
        // the packet above as its login data. It must report itself connected right after
        // construction.
        UdpLink link = new UdpLink(transport, 0, LOOPBACK, server.getPort(), session, config);
        assertTrue(link.isConnected());
        return link;
    }

    @Test
    public void udpLinkLogsInPingsAndReportsItsRtt() throws Exception {
        // Delaying the server's replies by 100 ms makes the measured RTT clearly above zero.
        server.delayMs = 100;
        UdpLink link = udpLink();
        BlockingQueue<Integer> rtts = new ArrayBlockingQueue<>(8);
        link.setRttListener(new RttListener() {
            @Override public void onRttUpdate(MediaLink l, int rtt) { rtts.add(rtt); }
        });
        link.startLogin();
        assertEquals("login", events.poll(5, TimeUnit.SECONDS));
        assertTrue(link.isLoggedIn());
        // the first ping goes out 3 s after login; the device clock moves on meanwhile
        Integer rtt = null;
        // Up to 300 rounds of a 20 ms device-clock advance plus a 20 ms wait, about 6 s of each
        // clock, comfortably past the wait before the first ping.
        for (int i = 0; i < 300 && rtt == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            rtt = rtts.poll(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("rtt " + rtt + " " + server.uris, rtt != null && rtt > 0);
        assertEquals(rtt.intValue(), link.getRtt());
        // the measured rtt is reported back to the proxy
        for (int i = 0; i < 100 && !server.uris.contains(209922); i++) {
            Thread.sleep(10);
        }
        assertTrue(server.uris.contains(209922));
        link.disconnect();
    }

    @Test
    public void loginThatIsNeverAnsweredEndsInALinkError() throws Exception {
        server.silent = true;
        UdpLink link = udpLink();
        link.startLogin();
        // after Timeouts.loginTimeout (2 s, 5 s on a 2G network type)
        assertEquals("error", events.poll(12, TimeUnit.SECONDS));
        assertTrue(!link.isLoggedIn());
        link.disconnect();
    }

    private static int deadPort() throws Exception {
        // A UDP socket bound on loopback and closed at once yields a port where nothing answers.
        java.net.DatagramSocket s = new java.net.DatagramSocket(0, java.net.InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @Test
    public void connectionManagerLogsInOnThePortThatAnswersAndReconnectsAfterADrop() throws Exception {
        BlockingQueue<String> states = new ArrayBlockingQueue<>(64);
        ConnectStateListener listener = new ConnectStateListener() {
            @Override public void onRequestRegetVS() { states.add("reget"); }
            @Override public void onVSReconnecting() { states.add("reconnecting"); }
            @Override public void onServerChange() { states.add("serverChange"); }
            @Override public void onVSDisconnected() { states.add("disconnected"); }
            @Override public void onVSConnected() { states.add("connected"); }
        };
        ConnectionManager manager = new ConnectionManager();
        manager.addListener(listener);
        CodecConfig proxy = new CodecConfig();
        proxy.setMode(LOOPBACK);
        // The dead port is listed before the server's port, so the check has to skip it and settle
        // on the second one.
        proxy.setFormats(new java.util.ArrayList<>(java.util.Arrays.asList(deadPort(), server.getPort())));
        manager.updatePeers(new java.util.ArrayList<>(java.util.Arrays.asList(proxy)));
        manager.sendReget();
        // the chooser probes both ports; only the proxy answers the check, and the login follows on it
        assertEquals("connected", states.poll(10, TimeUnit.SECONDS));
        // The primary link ended on the server's port, not the dead one.
        assertEquals(server.getPort(), manager.getPrimaryLink().getAddress().getPort());
        assertTrue(server.uris.contains(205570));

        // the link breaks: the listeners hear of the reconnect, then of the new connection
        manager.onConnBreak(manager.getPrimaryLink());
        java.util.List<String> after = new java.util.ArrayList<>();
        String s;
        // Collects every state up to the next "connected". A 10 s gap leaves s null and fails the
        // assertion below.
        while ((s = states.poll(10, TimeUnit.SECONDS)) != null && !s.equals("connected")) {
            after.add(s);
        }
        assertEquals("connected", s);
        // told of the reconnect (a re-choose, or the switch to another link) before the new connection
        assertTrue(after.toString(), after.contains("reget") || after.contains("reconnecting"));
        // resetConnection takes the manager's links down before tearDown stops the server.
        manager.resetConnection();
    }

    @Test
    public void silentPortEndsInTheChoosersTimeout() throws Exception {
        server.silent = true;
        BlockingQueue<String> results = new ArrayBlockingQueue<>(8);
        ConnectChooser chooser = new ConnectChooser(new LinkListener() {
            @Override public void onConnect() { results.add("connect"); }
            @Override public void onDisconnect() { results.add("disconnect"); }
            @Override public void onRetry() { results.add("retry"); }
        });
        CodecConfig proxy = new CodecConfig();
        proxy.setMode(LOOPBACK);
        proxy.setFormats(new java.util.ArrayList<>(java.util.Arrays.asList(server.getPort())));
        MsAddrList addrs = new MsAddrList();
        addrs.setAddrs(java.util.Arrays.asList(proxy));
        // startChoose returns true once probing has begun on the given address list.
        assertTrue(chooser.startChoose(addrs));
        // no answer to the check: 20 s later the chooser reports the failure
        assertEquals("disconnect", results.poll(25, TimeUnit.SECONDS));
        // the probe's read gave up by itself when the socket timeout (9 s) passed
        String probe = "/127.0.0.1:" + server.getPort();
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(probe)));
        // Stops the chooser so its threads end before the server is stopped.
        chooser.stopChoose(true);
    }

    @Test
    public void linkQualityFallsWithLoss() {
        LinkQualityMeter meter = new LinkQualityMeter();
        // RTT 100 and sequence numbers 1 to 20 with no gap give the baseline quality value, 100.
        meter.onRtt(100);
        for (int seq = 1; seq <= 20; seq++) {
            meter.onSeq(seq);
        }
        int clean = meter.computeQuality();
        // every other reply missing
        for (int seq = 22; seq <= 60; seq += 2) {
            meter.onSeq(seq);
        }
        int lossy = meter.computeQuality();
        assertEquals(100, clean);
        // The quality value rises as loss grows, so the lossy figure must exceed the clean one.
        assertTrue("clean " + clean + ", lossy " + lossy, lossy > clean);
        // a later, longer rtt weighs 1/8
        meter.onRtt(180);
        // Smoothed as 100 + (180 - 100) / 8 = 110.
        assertEquals(110, meter.getRtt());
    }
}

package com.lorlator.mobile.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlator.mobile.audio.cache.RttListener;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.video.network.LinkManager;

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
        UdpLink link = new UdpLink(transport, 0, LOOPBACK, server.getPort(), session, config);
        assertTrue(link.isConnected());
        return link;
    }

    @Test
    public void udpLinkLogsInPingsAndReportsItsRtt() throws Exception {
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
        assertEquals("error", events.poll(5, TimeUnit.SECONDS));
        assertTrue(!link.isLoggedIn());
        link.disconnect();
    }

    @Test
    public void linkQualityFallsWithLoss() {
        LinkQualityMeter meter = new LinkQualityMeter();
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
        assertTrue("clean " + clean + ", lossy " + lossy, lossy > clean);
        // a later, longer rtt weighs 1/8
        meter.onRtt(180);
        assertEquals(110, meter.getRtt());
    }
}

package com.lorlator.mobile.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.SharedState;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.packet.ProtoPacket;
import com.lorlator.mobile.video.network.P2pChannel;
import com.lorlator.mobile.video.stat.PlayStat;
import com.lorlator.mobile.videosdk.CodecConfig;
import com.lorlator.mobile.videosdk.VideoSdk;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import stubs.server.MediaProxyServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoClientTest {

    /** Lets the engine's threads run, the simulated clock moving stepMs at a time, for at most 20 s. */
    static void await(BooleanSupplier done, int stepMs) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(stepMs));
            Thread.sleep(5);
        }
    }

    private static DatagramChannel loopback() throws Exception {
        DatagramChannel c = DatagramChannel.open();
        c.bind(new InetSocketAddress("127.0.0.1", 0));
        return c;
    }

    @Test
    public void encodedFrameIsPacketizedSentAndPlayedWhole() throws Exception {
        VideoSdk.loadLibrary(); // the player's decoder is native
        VideoClient client = VideoEngine.getController();
        DatagramChannel a = loopback();
        DatagramChannel b = loopback();
        P2pChannel out = new P2pChannel(a, (InetSocketAddress) b.getLocalAddress());
        P2pChannel in = new P2pChannel(b, (InetSocketAddress) a.getLocalAddress());
        client.start();
        client.onVSConnected(); // as the connection manager reports it: handlers, player, send window
        try {
            assertTrue(out.connect());
            assertTrue(in.connect());
            // both ends are read by the network loop, as the puncher leaves a channel
            in.setBlocking(false);
            out.setBlocking(false);
            client.getRecvBuffer().onChannelReady(out); // the sender takes the direct path

            // an I-frame and the P-frames after it, 66 ms apart: enough for the jitter buffer to play
            for (int seq = 1; seq <= 40; seq++) {
                byte[] frame = new byte[100];
                java.util.Arrays.fill(frame, (byte) seq);
                VideoEngine.getPacketSink().sendFrame(0, seq, seq == 1 ? 1 : 2, seq * 66, ByteBuffer.wrap(frame));
            }

            await(() -> VideoEngine.player.getStats().played >= 40, 10);
            PlayStat stat = VideoEngine.player.getStats();
            assertEquals(40, stat.played);
            assertEquals(0, stat.loss);
        } finally {
            client.stop();
            in.disconnect();
            out.disconnect();
        }
    }

    @Test
    public void keyFrameOfFortyPacketsIsSentAndPlayedWhole() throws Exception {
        VideoSdk.loadLibrary();
        VideoClient client = VideoEngine.getController();
        DatagramChannel a = loopback();
        DatagramChannel b = loopback();
        P2pChannel out = new P2pChannel(a, (InetSocketAddress) b.getLocalAddress());
        P2pChannel in = new P2pChannel(b, (InetSocketAddress) a.getLocalAddress());
        client.start();
        client.onVSConnected();
        try {
            assertTrue(out.connect());
            assertTrue(in.connect());
            in.setBlocking(false);
            out.setBlocking(false);
            client.getRecvBuffer().onChannelReady(out);

            // a 45000-byte I-frame needs more than 40 packets, so it goes out as 40 larger ones
            for (int seq = 1; seq <= 40; seq++) {
                byte[] frame = new byte[seq == 1 ? 45000 : 100];
                java.util.Arrays.fill(frame, (byte) seq);
                VideoEngine.getPacketSink().sendFrame(0, seq, seq == 1 ? 1 : 2, seq * 66, ByteBuffer.wrap(frame));
            }

            await(() -> VideoEngine.player.getStats().played >= 40, 10);
            assertEquals(40, VideoEngine.player.getStats().played);
        } finally {
            client.stop();
            in.disconnect();
            out.disconnect();
        }
    }

    private static ByteBuffer videoPacket(int frameSeq, int type) {
        ProtoPacket p = new ProtoPacket();
        p.version = 1;
        p.setType((byte) type);
        p.sessionId = (short) (frameSeq * 2); // link seqs step by 2
        p.timestamp = frameSeq;
        byte[] body = new byte[50];
        return p.serialize(body, body.length, true, frameSeq * 66);
    }

    @Test
    public void lostPacketIsAskedForAgainOverTheServerLink() throws Exception {
        VideoSdk.loadLibrary();
        MediaProxyServer proxy = new MediaProxyServer(0);
        VideoClient client = VideoEngine.getController();
        CodecConfig server = new CodecConfig();
        server.setMode(0x0100007F); // 127.0.0.1
        List<Integer> ports = new ArrayList<>();
        ports.add(proxy.getPort());
        server.setFormats(ports);
        List<CodecConfig> servers = new ArrayList<>();
        servers.add(server);
        client.networkChanged(servers);
        client.start();
        try {
            await(() -> client.connected, 1);
            assertTrue(client.connected); // logged in to the video server, stream handlers registered

            // two seconds of frames as the server link delivers them; frame 20 is lost on the way
            for (int seq = 1; seq <= 40; seq++) {
                if (seq != 20) {
                    VideoEngine.getRequestRegistry().dispatch(videoPacket(seq, seq == 1 ? 1 : 2));
                }
            }
            await(() -> proxy.uris.contains(RESEND), 10);
            assertTrue(proxy.uris.contains(RESEND));
        } finally {
            client.stop();
            client.networkChanged(new ArrayList<CodecConfig>()); // no server left to reconnect to
            proxy.stop();
        }
    }

    @Test
    public void peersVideoPacketReachesTheClientThroughTheServer() throws Exception {
        VideoSdk.loadLibrary();
        MediaProxyServer proxy = new MediaProxyServer(0);
        VideoClient client = VideoEngine.getController();
        client.prepare(1001, 77, 1001, 1002, 3, null); // uid 1001 in session 77, its peer 1002
        CodecConfig server = new CodecConfig();
        server.setMode(0x0100007F);
        server.setFormats(new ArrayList<>(List.of(proxy.getPort())));
        client.networkChanged(new ArrayList<>(List.of(server)));
        client.start();
        try (DatagramSocket peer = new DatagramSocket()) {
            await(() -> client.connected, 1);
            // the peer's video link logs in to the session and sends a video packet
            peer.connect(new InetSocketAddress("127.0.0.1", proxy.getPort()));
            byte[] login = MediaProto.toLoginMediaProxy2(1002, 77, null, 0, 1);
            peer.send(new DatagramPacket(login, login.length));
            peer.receive(new DatagramPacket(new byte[64], 64));
            ByteBuffer packet = videoPacket(1, 1);
            byte[] data = new byte[packet.limit()];
            packet.get(data);
            peer.send(new DatagramPacket(data, data.length));
            await(() -> VideoEngine.getNetworkAddress().getRecvCount() > 0, 10);
            assertEquals(1, VideoEngine.getNetworkAddress().getRecvCount());
        } finally {
            client.stop();
            client.networkChanged(new ArrayList<CodecConfig>());
            proxy.stop();
        }
    }

    @Test
    public void hangUpInTheMillisecondOfAReportStillStopsTheCall() throws Exception {
        VideoSdk.loadLibrary();
        VideoClient client = VideoEngine.getController();
        client.start();
        client.onVSConnected(); // the statistics start with the connection
        client.getStatsReporter().run(); // a periodic report, as the shared looper runs it
        // the device clock has not moved: the final report has no interval to rate over
        client.stop();
        assertTrue(!client.connected);
    }

    @Test
    public void stopEndsTheStatusRepeats() throws Exception {
        VideoSdk.loadLibrary();
        VideoClient client = VideoEngine.getController();
        client.start();
        SharedState.flags.statusReady = true; // the status packet is ready when the link connects
        client.onVSConnected(); // the status packet goes out, then again every 3 s
        try {
            await(() -> client.retryCount >= 2, 10);
            assertTrue(client.retryCount >= 2);
        } finally {
            client.stop();
            SharedState.flags.statusReady = false;
        }
        int sent = client.retryCount;
        for (int i = 0; i < 200; i++) { // 20 s: the time of the five repeats, and more
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        client.statusPacket = null;
        assertEquals(sent, client.retryCount);
    }

    private static final int RESEND = 0x273C02;
}

package com.lorlator.mobile.video.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorlator.mobile.video.ChannelInfo;
import com.lorlator.mobile.video.VideoClient;
import com.lorlator.mobile.video.p2p.modified.HolePuncherImpl;
import com.lorlator.mobile.video.p2p.modified.PunchListener;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.network.P2pChannel;
import com.lorlator.mobile.videosdk.CodecConfig;
import com.lorlator.mobile.videosdk.VideoSdk;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.server.MediaProxyServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HolePunchTest {

    /** Lets the engine's threads run, the simulated clock moving stepMs at a time, for at most 20 s. */
    static void await(BooleanSupplier done, int stepMs) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(stepMs));
            Thread.sleep(5);
        }
    }

    /** What the video server tells each side: where the other side's request came from. */
    private static ByteBuffer addressOf(InetSocketAddress peer) {
        ByteBuffer b = ByteBuffer.allocate(34).order(ByteOrder.LITTLE_ENDIAN);
        byte[] ip = peer.getAddress().getAddress();
        int packed = (ip[0] & 0xff) | (ip[1] & 0xff) << 8 | (ip[2] & 0xff) << 16 | (ip[3] & 0xff) << 24;
        b.putInt(34).putInt(0x520B02).putShort((short) 200);
        b.putInt(1).putInt(2).putInt(0);
        b.putInt(packed).putShort((short) peer.getPort()); // local address
        b.putInt(packed).putShort((short) peer.getPort()); // public address
        b.flip();
        return b;
    }

    /** The next punch request the server gets, or null when none comes within waitMs of the clock. */
    private static InetSocketAddress requestFrom(DatagramChannel server, int waitMs) throws Exception {
        ByteBuffer request = ByteBuffer.allocate(64);
        for (int t = 0; t <= waitMs; t += 10) {
            InetSocketAddress from = (InetSocketAddress) server.receive(request);
            if (from != null) {
                return from;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        return null;
    }

    private static final class Side implements PunchListener {
        volatile P2pChannel channel;
        @Override public void onBothConnected() { }
        @Override public void onChannelReady(P2pChannel c) { channel = c; }
    }

    @Test
    public void twoPeersPunchThroughAndExchangePackets() throws Exception {
        DatagramChannel rendezvous = DatagramChannel.open();
        rendezvous.bind(new InetSocketAddress("127.0.0.1", 0));
        rendezvous.configureBlocking(false);
        HolePuncherImpl caller = new HolePuncherImpl();
        HolePuncherImpl callee = new HolePuncherImpl();
        Side callerSide = new Side();
        Side calleeSide = new Side();
        caller.setListener(callerSide);
        callee.setListener(calleeSide);
        VideoEngine.getNetworkAddress(); // keep-alives are answered with the server link's rtt
        try {
            caller.start(true, rendezvous.getLocalAddress(), new ChannelInfo());
            callee.start(false, rendezvous.getLocalAddress(), new ChannelInfo());
            // the caller asks first; the server hands the callee the caller's address
            InetSocketAddress callerAddr = requestFrom(rendezvous, 2000);
            assertNotNull(callerAddr);
            callee.onPunchRequest(addressOf(callerAddr));
            // the callee asks in turn unless the caller's punch reached it first: then the server
            // hands the caller the callee's address
            InetSocketAddress from;
            while ((from = requestFrom(rendezvous, 1500)) != null && from.equals(callerAddr)) {
            }
            if (from != null) {
                caller.onPunchRequest(addressOf(from));
            }

            await(() -> callerSide.channel != null && calleeSide.channel != null, 20);
            assertNotNull(callerSide.channel);
            assertNotNull(calleeSide.channel);

            int before = calleeSide.channel.getRecvCount();
            ByteBuffer data = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
            data.putInt(10).putInt(1).putShort((short) 200).flip();
            callerSide.channel.send(data);
            await(() -> calleeSide.channel.getRecvCount() > before, 1);
            assertTrue(calleeSide.channel.getRecvCount() > before);
        } finally {
            caller.stop(false);
            callee.stop(false);
            if (callerSide.channel != null) {
                callerSide.channel.disconnect();
            }
            if (calleeSide.channel != null) {
                calleeSide.channel.disconnect();
            }
            rendezvous.close();
        }
    }

    @Test
    public void unansweredPunchFallsBackToTheServerLink() throws Exception {
        VideoSdk.loadLibrary(); // the protocol records are native
        MediaProxyServer proxy = new MediaProxyServer(0); // logs in, never answers punch requests
        VideoClient client = VideoEngine.getController();
        CodecConfig server = new CodecConfig();
        server.setMode(0x0100007F); // 127.0.0.1
        List<Integer> ports = new ArrayList<>();
        ports.add(proxy.getPort());
        server.setFormats(ports);
        List<CodecConfig> servers = new ArrayList<>();
        servers.add(server);
        client.enableP2p();
        client.setCaller(true); // the calling side asks the server to punch
        client.networkChanged(servers);
        client.start();
        try {
            await(() -> VideoEngine.player.isRunning(), 1); // logged in: the client starts its player
            // punching starts 3 s after connecting; 21 requests a second apart go unanswered
            await(() -> Collections.frequency(proxy.uris, 0x520A02) >= 21, 250);
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) { // five more seconds: no further request
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                Thread.sleep(60);
            }
            assertEquals(21, Collections.frequency(proxy.uris, 0x520A02)); // the puncher gave up
            // the peer is told over the server link (three reports in transmission packets)
            int gaveUpAt = proxy.uris.lastIndexOf(0x520A02);
            assertTrue(Collections.frequency(proxy.uris.subList(gaveUpAt, proxy.uris.size()), 0x36B202) >= 3);
            assertFalse(client.getRecvBuffer().isP2pActive());
        } finally {
            client.stop();
            client.networkChanged(new ArrayList<CodecConfig>());
            proxy.stop();
        }
    }
}

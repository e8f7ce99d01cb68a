/*
 * Holds process-wide video state in static fields built once in the static initializer: the client
 * controller, network controller, command sender, a packet router, the single VideoPlayer, a rate
 * controller wired to an encoder, statistics and a shared buffer pool. Most accessors return these
 * fixed instances. getConfig, getNetworkAddress and getChannel instead ask the controller on every
 * call.
 */
package com.lorlator.mobile.video.engine;

import com.lorlator.mobile.connection.RouteListener;
import com.lorlator.mobile.video.ChannelInfo;
import com.lorlator.mobile.video.VideoClient;
import com.lorlator.mobile.video.VideoMonitor;
import com.lorlator.mobile.video.VideoRateController;
import com.lorlator.mobile.video.codec.EncodeQualityChecker;
import com.lorlator.mobile.video.codec.VideoCodecFactory;
import com.lorlator.mobile.video.codec.VideoEncoderApi;
import com.lorlator.mobile.video.network.NetworkAddress;
import com.lorlator.mobile.video.network.NetworkController;
import com.lorlator.mobile.video.packet.CommandSender;
import com.lorlator.mobile.video.packet.PacketDispatcher;
import com.lorlator.mobile.video.packet.PacketRouter;
import com.lorlator.mobile.video.pool.ByteBufferPool;
import com.lorlator.mobile.video.stat.NetStats;

public final class VideoEngine {
    private static VideoClient controller;
    private static NetworkController networkController;
    private static CommandSender packetSink;
    private static PacketRouter requestRegistry;

    public static final VideoPlayer player;

    public static boolean active;

    public static boolean muted;
    public static boolean paused;
    public static int bufferMode;
    public static boolean dropFlag;
    public static boolean useCodecV2;
    public static boolean noFec;

    private static VideoRateController codecBridge;
    private static VideoEncoderApi codec;
    public static NetStats syncState;
    public static final ByteBufferPool bufferPool;
    public static EncodeQualityChecker decoder;
    private static VideoMonitor streamState;

    static {
        controller = new VideoClient();
        networkController = new NetworkController();
        packetSink = new CommandSender();
        requestRegistry = new PacketRouter();

        // The controller is created first because its packetState is registered as the handler for
        // the first id; the second id goes to a new PacketDispatcher.
        requestRegistry.addHandler(220162, controller.packetState);
        requestRegistry.addHandler(3584514, new PacketDispatcher());

        // The one VideoPlayer instance; its listeners reach the controller back through
        // getController.
        player = new VideoPlayer();

        active = false;

        muted = false;
        paused = false;
        bufferMode = 1;
        dropFlag = false;
        // With useCodecV2 true by default, VideoPlayer.start picks SkippingJitterBuffer.
        useCodecV2 = true;
        noFec = false;

        codecBridge = new VideoRateController();
        // The encoder from the factory is attached to the rate controller once, here; getCodec
        // returns that same instance.
        codec = VideoCodecFactory.createEncoder();
        codecBridge.attachEncoder(codec);

        syncState = new NetStats();
        bufferPool = new ByteBufferPool(1400, 60);
        decoder = null;
        streamState = new VideoMonitor();
    }

    public static VideoClient getController() {
        return controller;
    }

    public static NetworkController getNetworkController() {
        return networkController;
    }

    public static RouteListener getConfig() {
        return controller.getRouteListener();
    }

    public static NetworkAddress getNetworkAddress() {
        return controller.getConnection().getPrimaryLink();
    }

    public static ChannelInfo getChannel() {
        return controller.getPrepareInfo();
    }

    public static CommandSender getPacketSink() {
        return packetSink;
    }

    public static PacketRouter getRequestRegistry() {
        return requestRegistry;
    }

    /**
     * Only clears active; every other static object keeps its state.
     */
    public static void reset() {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }

    public static VideoRateController getCodecBridge() {
        return codecBridge;
    }

    public static VideoEncoderApi getCodec() {
        return codec;
    }
}

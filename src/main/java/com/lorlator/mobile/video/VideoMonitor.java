/*
 * Builds the sound-side collaborators of the video monitor. The constructor registers a
 * VideoSoundListener with the engine controller's connection, creates a SoundPacketSender bound to
 * this monitor, and creates a Handler on the shared engine looper. frameCounter, flagSet and
 * enabled are static, so every instance shares them; resetSoundState clears only frameCounter.
 */
package com.lorlator.mobile.video;

import android.os.Handler;

import com.lorlator.mobile.connection.ConnectStateListener;
import com.lorlator.mobile.video.engine.SharedThreads;
import com.lorlator.mobile.video.engine.VideoEngine;

public final class VideoMonitor {
    static int frameCounter;
    /**
     * volatile, so a write from one thread is seen by reads on other threads.
     */
    public static volatile boolean enabled;
    public static boolean flagSet;
    Handler handler;
    SoundPacketSender receiver;
    boolean started;
    private ConnectStateListener connListener;

    static {
        VideoMonitor.frameCounter = 0;
        VideoMonitor.flagSet = false;
        VideoMonitor.enabled = false;
    }

    public VideoMonitor() {
        super();
        this.handler = null;
        this.receiver = null;
        this.started = false;
        this.connListener = new VideoSoundListener(this);
        // Each new monitor adds one more listener to the connection.
        VideoEngine.getController().getConnection().addListener(this.connListener);
        this.receiver = new SoundPacketSender(this);
        this.handler = new Handler(SharedThreads.getLooper());
    }

    static void resetSoundState() {
        VideoMonitor.frameCounter = 0;
    }
}

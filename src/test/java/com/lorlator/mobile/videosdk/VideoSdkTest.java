/*
 * Drives VideoSdk through its whole life in one pass: it binds to YYVideoService, prepares a
 * channel, connects to a local media proxy, captures and encodes camera frames, and then stops and
 * releases. The service's binder is registered with the shadow application so that bindService
 * reaches it. Binding finishes only when the main looper runs. Engine events and encoding happen
 * on the SDK's own threads, so the test polls for them against wall-clock deadlines.
 */
package com.lorlator.mobile.videosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceView;

import com.lorlator.mobile.video.ChannelInfo;
import com.lorlator.mobile.video.engine.VideoEngine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import stubs.server.MediaProxyServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoSdkTest {

    @Test
    public void sdkBindsPreparesStartsCapturesAndReleases() throws Exception {
        // the device's clock runs on, as the statistics runner's per-second rates need
        start.Device.startClock();
        Application app = RuntimeEnvironment.getApplication();
        // The proxy's port is read back with getPort and passed to the SDK in the server list.
        MediaProxyServer proxy = new MediaProxyServer(0);
        YYVideoService service = Robolectric.setupService(YYVideoService.class);
        // the host hands the service's binder to whoever binds it
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, YYVideoService.class), service.onBind(null));

        VideoSdk sdk = new VideoSdk(app);
        final boolean[] ready = { false };
        sdk.connect(new ReadyCallback() {
            @Override public void onReady() { ready[0] = true; }
        });
        // The bind result is delivered on the main looper, so onReady and serviceBound only change
        // once the looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready[0]);
        assertTrue(sdk.serviceBound);

        sdk.prepare(11, 22, 1, 2, 33, new byte[] { 5 });
        ChannelInfo channel = VideoEngine.getChannel();
        assertEquals(11, channel.uid);
        assertEquals(22, channel.sid);
        // The two ints passed to prepare become one long, with the first in the high 32 bits and
        // the second in the low: 1 and 2 give 0x0000000100000002.
        assertEquals(0x0000000100000002L, channel.localStreamId);

        // Callbacks arrive on engine threads while the test thread reads the list, so a
        // copy-on-write list lets contains run without locking.
        final List<Integer> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        sdk.setPreviewCallback(new ValueCallback() {
            @Override public void onValueChanged(int value) { events.add(value); }
        });
        CodecConfig server = new CodecConfig();
        server.setMode(0x0100007F); // 127.0.0.1, packed as the call layer sends it
        List<Integer> ports = new ArrayList<>();
        ports.add(proxy.getPort());
        // The formats list carries the proxy's port, and the sizes list is left empty.
        server.setFormats(ports);
        server.setSizes(new ArrayList());
        List servers = new ArrayList();
        servers.add(server);
        // The server list is handed over before start, so the login that start begins has an
        // address to reach.
        sdk.sendMsiList(servers);
        sdk.start();
        long end = System.currentTimeMillis() + 20000; // logging in runs on the engine's own threads
        // Polls every 5 ms for event 5003 for up to 20 s and does not run the looper. If the
        // deadline passes, the assertion below fails.
        while (!events.contains(5003) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(events.contains(5003)); // connected to the video server

        // the UI hands over its local view and the device gives it a surface: capture opens the camera, whose
        // frames are encoded
        SurfaceView preview = new SurfaceView(app);
        // The layout gives the view a 240x320 size before its surface is handed over.
        preview.layout(0, 0, 240, 320);
        sdk.setLocalView(preview, new GLSurfaceView(app));
        start.Device.giveSurface(preview);
        assertNotNull(sdk.camera);
        assertTrue(sdk.capturing);
        end = System.currentTimeMillis() + 20000;
        // The wait for the first encoded frame uses the same 20 s wall-clock limit as the login
        // wait.
        while (sdk.getEncodedFrames() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(sdk.getEncodedFrames() > 0);

        sdk.stop();
        // release is called after stop, and it is expected to close the camera and unbind the
        // service.
        sdk.release();
        assertNull(sdk.camera);
        assertFalse(sdk.serviceBound);
        proxy.stop();
    }
}

package start;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalveren.mahjong.ApplicationContext;
import com.lorlator.mobile.mediasdk.YYMediaService;
import com.lorlator.mobile.videosdk.YYVideoService;
import com.yy.sdk.proto.ServerPorts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.server.SdkServer;

/**
 * An example of the call SDK's one-to-one call, beside the start (not a test; run by name:
 * mvn -o -q -B test -Dtest=CallExample -Dsurefire.failIfNoSpecifiedTests=false): two users of the SDK server stand-in
 * (StartServices.sdk), each with its own service, call manager proxy and media (CallPeer), in a process of its own.
 * A calls B with audio and video, B answers, the voice passes for a few seconds (the stand-in names no video servers,
 * so the video has none to go to), A hangs up; A calls again and B rejects. It does the UI's part only, and prints each
 * side's call messages in order and its media's statistics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class CallExample {
    @Test
    public void call() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's clock runs with real time, as the media's timers need
        Device.startClock();
        StartServices.sdk();
        SdkServer.writeLbsAddressFiles(app.getFilesDir());
        // the microphones hear a tone and the speakers play, both in real time (16-bit samples)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                pace(size, 16000);
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (byte) (i % 32 + 1);
                }
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pace(data.length, format.getSampleRate() * format.getChannelCount()));
        CallPeer a = new CallPeer();
        a.login(app, ApplicationContext.appKey, ApplicationContext.appSecret, "userA");
        CallPeer b = new CallPeer();
        b.login(app, ApplicationContext.appKey, ApplicationContext.appSecret, "userB");
        System.out.println("A is userA, uid " + StartServices.sdk.uidOf("userA") + "; B is userB, uid " + StartServices.sdk.uidOf("userB"));
        Context processA = process(app), processB = process(app);

        System.out.println("== A calls B (audio and video)");
        int ssrc = ring(a, processA, b, processB);
        b.manager.answerCall(true, b.ssrc, 2);
        until("B", b, "startAV");
        until("A", a, "accepted");
        a.showVideo(processA);
        for (int s = 0; s < 4; s++) {
            a.manager.onUIPing(ssrc);
            b.manager.onUIPing(b.ssrc);
            drain("A", a, 500);
            drain("B", b, 500);
        }
        stats("A", a);
        stats("B", b);
        System.out.println("== A hangs up");
        a.hangUp();
        until("B", b, "ended");

        System.out.println("== A calls B again, B rejects");
        ring(a, processA, b, processB);
        b.manager.answerCall(false, b.ssrc, 2);
        until("A", a, "rejected");
    }

    /** A calls B; each side's media binds before its UI reports started, as the client side does; until A hears B alerting. */
    static int ring(CallPeer a, Context processA, CallPeer b, Context processB) throws Exception {
        int ssrc = a.manager.startCall(false, "userB", 2);
        a.bindMedia(processA, false, ssrc);
        until("A", a, "media bound");
        a.manager.onUIStarted(ssrc);
        until("B", b, "startUI");
        b.bindMedia(processB, true, b.ssrc);
        until("B", b, "media bound");
        b.manager.onUIStarted(b.ssrc);
        until("A", a, "alerting");
        return ssrc;
    }

    /** Prints the side's call messages until one that starts with the given word. */
    static void until(String side, CallPeer p, String word) throws Exception {
        String e;
        do {
            e = p.next();
            print(side, p, e);
        } while (!e.startsWith(word) && !e.equals("timeout"));
    }

    static void drain(String side, CallPeer p, int ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            String e = p.poll();
            if (e != null) {
                print(side, p, e);
            }
        }
    }

    static void print(String side, CallPeer p, String e) {
        if (e.startsWith("startAV")) {
            ServerPorts s = (ServerPorts) p.media.mediaProxyInfos.get(0);
            int port = (Short) s.getUdpPorts().get(0) & 0xffff;
            e += " media " + ServerPorts.formatIp(s.getIp()) + " port " + port
                    + (port == StartServices.media.getPort() ? " (the media stand-in)" : "")
                    + ", video servers " + p.media.videoProxyInfos.size();
        }
        System.out.println(side + ": " + e);
    }

    /** What the side's media counted (MediaApi's counts, VideoSdk's frames), and the speakers it heard in the voice it played. */
    static void stats(String side, CallPeer p) {
        com.lorlator.mobile.mediasdk.MediaApi m = p.controller.getMedia();
        com.lorlator.mobile.videosdk.VideoSdk v = p.controller.getVideo();
        System.out.println(side + ": voice packets sent " + m.getSentCount() + ", resent " + m.getRecvCount()
                + "; video frames encoded " + (v == null ? 0 : v.getEncodedFrames()) + "; speakers heard (uid=reports) "
                + p.heard);
    }

    /** A process of the user's own: a context that binds media services of its own, as each user's app binds its. */
    static Context process(Application app) {
        java.util.Map<String, IBinder> binders = new java.util.HashMap<>();
        for (Class<? extends Service> cls : java.util.List.of(YYMediaService.class, YYVideoService.class)) {
            Device.onMain(() -> binders.put(cls.getName(), Robolectric.setupService(cls).onBind(new Intent(app, cls))));
        }
        return new ContextWrapper(app) {
            @Override
            public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
                ComponentName c = intent.getComponent();
                new Handler(Looper.getMainLooper()).post(() -> conn.onServiceConnected(c, binders.get(c.getClassName())));
                return true;
            }

            @Override
            public void unbindService(ServiceConnection conn) {
            }
        };
    }

    private static void pace(int bytes, int samplesPerSecond) {
        try {
            Thread.sleep(bytes * 500L / samplesPerSecond);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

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
import com.lorlator.mobile.mediasdk.MediaApi;
import com.lorlator.mobile.mediasdk.YYMediaService;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.network.NetworkAddress;
import com.lorlator.mobile.videosdk.VideoSdk;
import com.lorlator.mobile.videosdk.YYVideoService;
import com.yy.sdk.proto.ServerPorts;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.server.SdkServer;

/**
 * An example of the call SDK's one-to-one call, beside the start (not a test; run by name:
 * mvn -o -q -B test -Dtest=CallExample -Dsurefire.failIfNoSpecifiedTests=false): two users of the SDK server stand-in
 * (StartServices.sdk), each with its own service, call manager proxy and media (CallPeer), each in a process of its own
 * (the video engine is one per process): A here, B in a child JVM (B) that plays B's part as the call messages come.
 * A calls B with audio and video, B answers, the media pass for a few seconds, A hangs up; A calls again and B rejects.
 * It does the UI's part only, and prints each side's call messages in order and the statistics its media gathered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class CallExample {
    /** The media stand-in's port, which the call's start names. */
    static int mediaPort;

    @Test
    public void call() throws Exception {
        StartServices.sdk();
        mediaPort = StartServices.media.getPort();
        // B's JVM (main): this one's class path and settings (surefire's argLine)
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Dcallexample.media=" + mediaPort));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add(CallExample.class.getName());
        Process processB = new ProcessBuilder(command).redirectErrorStream(true).start();
        CountDownLatch bIn = new CountDownLatch(1);
        Thread linesB = new Thread(() -> {
            new BufferedReader(new InputStreamReader(processB.getInputStream())).lines().forEach(l -> {
                System.out.println(l);
                if (l.startsWith("B: userB logged in")) bIn.countDown();
            });
            bIn.countDown();
        });
        linesB.start();
        Application app = RuntimeEnvironment.getApplication();
        CallPeer a = user(app, "userA");
        bIn.await();
        Context processA = process(app);

        System.out.println("== A calls B (audio and video)");
        int ssrc = call(a, processA);
        until("A", a, "accepted");
        a.showVideo(processA);
        for (int s = 0; s < 4; s++) {
            a.manager.onUIPing(ssrc);
            drain("A", a, 500);
        }
        System.out.println("A: " + stats(a));
        System.out.println("== A hangs up");
        a.hangUp();
        drain("A", a, 1000);

        System.out.println("== A calls B again, B rejects");
        call(a, processA);
        until("A", a, "rejected");
        processB.waitFor();
        linesB.join();
    }

    /**
     * B's side, in a JVM of its own (started by CallExample.call): B logs in and answers A's first call when it rings,
     * talks until the call ends, and rejects the second.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = android.app.Application.class)
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public static class B {
        @Test
        public void answer() throws Exception {
            mediaPort = Integer.getInteger("callexample.media");
            Application app = RuntimeEnvironment.getApplication();
            CallPeer b = user(app, "userB");
            Context processB = process(app);
            ring(b, processB);
            System.out.println("B: answers");
            b.manager.answerCall(true, b.ssrc, 2);
            b.showVideo(processB);
            // the UI pings the call while it lasts (the service ends a call its UI stopped pinging); the media's counts
            // are read while they run: the end stops the media before its message is printed
            String e = "", counts = "";
            for (int i = 0; i < 120 && !(e = b.next(5)).startsWith("ended"); i++) {
                if (e.equals("timeout")) {
                    b.manager.onUIPing(b.ssrc);
                    counts = stats(b);
                } else {
                    print("B", b, e);
                }
            }
            System.out.println("B: " + counts);
            print("B", b, e);

            ring(b, processB);
            System.out.println("B: rejects");
            b.manager.answerCall(false, b.ssrc, 2);
            // B's process lives on while its reject goes out
            drain("B", b, 2000);
        }
    }

    /** B's JVM: B's side, run with Robolectric. */
    public static void main(String[] args) {
        Result r = new JUnitCore().run(B.class);
        r.getFailures().forEach(f -> System.out.println("B: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The user on a device of its own: the device's clock, microphone and speaker, the SDK's address files; logged in. */
    static CallPeer user(Application app, String name) throws Exception {
        // the device's clock runs with real time, as the media's timers need
        Device.startClock();
        SdkServer.writeLbsAddressFiles(app.getFilesDir());
        // the microphone hears a tone and the speaker plays, both in real time (16-bit samples)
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
        CallPeer p = new CallPeer();
        p.login(app, ApplicationContext.appKey, ApplicationContext.appSecret, name);
        System.out.println(name.substring(4) + ": " + name + " logged in, uid " + p.service.getAccount().getUid());
        return p;
    }

    /** A calls B; A's media binds before its UI reports started, as the client side does; until A hears B alerting. */
    static int call(CallPeer a, Context processA) throws Exception {
        int ssrc = a.manager.startCall(false, "userB", 2);
        a.bindMedia(processA, false, ssrc);
        until("A", a, "media bound");
        a.manager.onUIStarted(ssrc);
        until("A", a, "alerting");
        return ssrc;
    }

    /** A call reaches B: B's media binds for it, its UI reports started, and the phone rings a second. */
    static void ring(CallPeer b, Context processB) throws Exception {
        until("B", b, "startUI");
        b.bindMedia(processB, true, b.ssrc);
        until("B", b, "media bound");
        b.manager.onUIStarted(b.ssrc);
        drain("B", b, 1000);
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
                    + (port == mediaPort ? " (the media stand-in)" : "")
                    + ", video servers " + p.media.videoProxyInfos.size();
        }
        System.out.println(side + ": " + e);
    }

    /**
     * What the side's media gathered: voice packets sent (resends among them) and received on its media link; video
     * frames encoded, and packets sent and received on the video link of this process's engine; the speakers it heard
     * in the voice it played.
     */
    static String stats(CallPeer p) {
        MediaApi m = p.controller.getMedia();
        VideoSdk v = p.controller.getVideo();
        NetworkAddress video = VideoEngine.getNetworkAddress();
        return "voice packets sent " + m.getSentCount() + " (resent " + m.getRecvCount() + "), received " + m.getLinkStat().count
                + "; video frames encoded " + (v == null ? 0 : v.getEncodedFrames()) + ", packets sent " + video.getSendCount()
                + ", received " + video.getRecvCount() + "; speakers heard (uid=reports) " + p.heard;
    }

    /** A process of the user's own: a context that binds media services of its own, as each user's app binds its. */
    static Context process(Application app) {
        java.util.Map<String, IBinder> binders = new java.util.HashMap<>();
        for (Class<? extends Service> cls : List.of(YYMediaService.class, YYVideoService.class)) {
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

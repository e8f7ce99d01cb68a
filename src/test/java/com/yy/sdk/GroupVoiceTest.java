/*
 * Drives the game's group voice flow through SdkClient against a local SdkServer and
 * MediaProxyServer. setUp starts both servers, writes the LBS address files and binds the two
 * services through the shadow application. Each test then logs in and reads listener callbacks as
 * words from one shared queue. next() advances the main looper while it waits, because timers and
 * service replies only move when the looper runs. tearDown stops both servers after each test.
 */
package com.yy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.lorlator.mobile.mediasdk.PcmDataListener;
import com.lorlator.mobile.mediasdk.YYMediaService;
import com.yy.sdk.callfacade.CallEventListener;
import com.yy.sdk.callfacade.CallSession;
import com.yy.sdk.callfacade.CallTransport;
import com.yy.sdk.callfacade.MembersListener;
import com.yy.sdk.service.LorlaTorService;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.MediaProxyServer;
import stubs.server.SdkServer;

/** The game's group voice job from SdkClient, over the SDK and media stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupVoiceTest {
    Application app;
    SdkServer server;
    MediaProxyServer media;
    /**
     * The queue is filled from callback threads and drained by the test thread. It holds words
     * rather than objects, so the assertions compare plain strings.
     */
    final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

    /**
     * One object stands in for all three listener types. The two onError overloads are told apart
     * by their parameters: a client error records "error:" plus its code, while the call's
     * no-argument error records "dropped".
     */
    final class Recorder implements ClientListener, CallEventListener, MembersListener {
        @Override public void onResult(int seqId, ResultCode res) { events.add("result"); }
        @Override public void onError(ErrorCode errCode) { events.add("error:" + errCode); }
        @Override public void onUserStatus(String uid, UserStatus status) { events.add("user"); }
        @Override public void onNotify(String uid, String msg) { events.add("notify"); }
        @Override public void onLoggedIn() { events.add("loggedIn"); }
        @Override public void onDisconnected() { events.add("disconnected"); }
        @Override public void onReconnecting() { events.add("reconnecting"); }
        @Override public void onStopped() { events.add("stopped"); }
        @Override public void onConnected() { events.add("joined"); }
        @Override public void onError() { events.add("dropped"); }
        @Override public void onMembersChanged(String[] members) { events.add("members:" + Arrays.toString(members)); }
    }

    /** Next event other than skip, running the main looper (and its clock) meanwhile. */
    String next(String... skip) throws InterruptedException {
        // There are up to 300 rounds. Each advances the looper's clock by 100 ms and then waits up
        // to 50 ms for an event, which allows 30 s of looper time before "timeout". Returning that
        // word makes a failed assertion show what was awaited instead of hanging.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String e = events.poll(50, TimeUnit.MILLISECONDS);
            // Skipped words are dropped, not requeued, so a repeated loggedIn cannot hide the
            // event the test expects.
            if (e != null && !Arrays.asList(skip).contains(e)) return e;
        }
        return "timeout";
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        media = new MediaProxyServer(0);
        server = SdkServer.onLbsPort();
        server.addApp("appkey", "appsecret");
        // The media proxy is created first so that its port can be given to the SDK server before
        // the server starts.
        server.mediaPort = media.getPort();
        server.start();
        // The address files are written into the app's files directory, where the client looks
        // them up at login.
        SdkServer.writeLbsAddressFiles(app.getFilesDir());
        // the host binds the services the manifest declares
        LorlaTorService sdk = Robolectric.setupService(LorlaTorService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LorlaTorService.class),
                new ComponentName(app, LorlaTorService.class), sdk.onBind(null));
        YYMediaService mediaService = Robolectric.setupService(YYMediaService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, YYMediaService.class),
                new ComponentName(app, YYMediaService.class), mediaService.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
        media.stop();
    }

    SdkClient login(Recorder r) throws Exception {
        SdkClient client = SdkEnvironmentChecker.getInstance(app);
        // The listener is set before login so that the loggedIn callback cannot be lost.
        client.setListener(r);
        client.login("appkey", "appsecret", LoginType.TYPE_USERNAME, "player7");
        // next() is given no skip words here, so the first event of any kind must be loggedIn.
        assertEquals("loggedIn", next());
        return client;
    }

    @Test
    public void joinsGroupHearsMembersSwitchesMediaAndHangsUp() throws Exception {
        Recorder r = new Recorder();
        SdkClient client = login(r);
        CallSession call = client.joinGroupChat("table-1");
        call.addCallListener(r);
        call.addStatusListener(r);
        // loggedIn may be reported again after the join, which is why it is skipped.
        assertEquals("joined", next("loggedIn"));
        // the media service reports who is speaking (the media stand-in has no other speakers,
        // so the report is made as the media service makes it)
        ((PcmDataListener) call).onPcmData(new int[] {server.uidOf("player7")}, 1);
        // The speaker's uid is taken from the server for player7, and the members event turns it
        // back into the name.
        assertEquals("members:[player7]", next("loggedIn"));

        CallTransport transport = call.getStatistics();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        transport.setSpeakerOnRoute();
        // The speaker route is checked through the system AudioManager, so the transport must
        // change the device setting itself.
        assertTrue(am.isSpeakerphoneOn());
        transport.setSpeakerOff();
        assertFalse(am.isSpeakerphoneOn());
        transport.enableVoice();
        transport.disableVoice();
        transport.enableVideo();
        // The voice and video toggles have no assertion, so the test only shows that they run
        // without throwing.
        transport.disableVideo();

        call.hangUp();
        call.release();
    }

    @Test
    public void refusedJoinEndsInOnError() throws Exception {
        server.closedGroups.add("table-closed");
        Recorder r = new Recorder();
        CallSession call = login(r).joinGroupChat("table-closed");
        call.addCallListener(r);
        // Both loggedIn and stopped may arrive before the refusal. The refused join must end in
        // the call listener's no-argument onError.
        assertEquals("dropped", next("loggedIn", "stopped"));
    }
}

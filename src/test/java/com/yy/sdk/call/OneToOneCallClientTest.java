package com.yy.sdk.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.lorlator.mobile.mediasdk.YYMediaService;
import com.yy.sdk.ClientListener;
import com.yy.sdk.ErrorCode;
import com.yy.sdk.LoginType;
import com.yy.sdk.ResultCode;
import com.yy.sdk.SdkClient;
import com.yy.sdk.SdkEnvironmentChecker;
import com.yy.sdk.UserStatus;
import com.yy.sdk.callfacade.ServiceLocator;
import com.yy.sdk.linkd.LinkdLoginTest.Events;
import com.yy.sdk.service.LorlaTorService;
import com.yy.sdk.service.SdkService;

import java.time.Duration;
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

import start.CallPeer;
import stubs.server.MediaProxyServer;
import stubs.server.SdkServer;

/** A one-to-one call reaching the app's client side (SdkClient, CallManager) from a second client's service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OneToOneCallClientTest {
    Application app;
    SdkServer server;
    MediaProxyServer media;
    SdkService peer;
    final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

    final class Recorder implements ClientListener {
        @Override public void onResult(int seqId, ResultCode res) { events.add("result"); }
        @Override public void onError(ErrorCode errCode) { events.add("error:" + errCode); }
        @Override public void onUserStatus(String uid, UserStatus status) { events.add("user"); }
        @Override public void onNotify(String uid, String msg) { events.add("notify:" + msg); }
        @Override public void onLoggedIn() { events.add("loggedIn"); }
        @Override public void onDisconnected() { events.add("disconnected"); }
        @Override public void onReconnecting() { events.add("reconnecting"); }
        // the app hears of an incoming call here
        @Override public void onStopped() { events.add("incoming"); }
    }

    String next() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String e = events.poll(100, TimeUnit.MILLISECONDS);
            if (e != null && !e.equals("loggedIn")) return e;
        }
        return "timeout";
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        media = new MediaProxyServer(0);
        server = SdkServer.onLbsPort();
        server.addApp("appkey", "appsecret");
        server.mediaPort = media.getPort();
        server.start();
        SdkServer.writeLbsAddressFiles(app.getFilesDir());
        LorlaTorService sdk = Robolectric.setupService(LorlaTorService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LorlaTorService.class),
                new ComponentName(app, LorlaTorService.class), sdk.onBind(null));
        YYMediaService mediaService = Robolectric.setupService(YYMediaService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, YYMediaService.class),
                new ComponentName(app, YYMediaService.class), mediaService.onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.release();
        server.stop();
        media.stop();
        // the client's service (bound once, for every test) hears its link drop before the next server comes up
        for (int i = 0; i < 100 && ServiceLocator.isBound() && isLinked(); i++) Thread.sleep(50);
    }

    private static boolean isLinked() {
        try {
            return ServiceLocator.getSession().getConnState() == 2;
        } catch (RemoteException e) {
            return false;
        }
    }

    /** The app's client logs in as playerB; playerA calls it from a service of its own. */
    ICallManager callFromPeer(CallPeer a) throws Exception {
        SdkClient client = SdkEnvironmentChecker.getInstance(app);
        client.setListener(new Recorder());
        client.login("appkey", "appsecret", LoginType.TYPE_USERNAME, "playerB");
        for (int i = 0; i < 100 && !"loggedIn".equals(events.peek()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("loggedIn", events.poll());
        ICallManager callerA = a.login(app, "appkey", "appsecret", "playerA");
        peer = a.service;
        return callerA;
    }

    @Test
    public void incomingCallReachesClientListenerAndTheFacadeReachesThePeer() throws Exception {
        CallPeer a = new CallPeer();
        ICallManager callerA = callFromPeer(a);
        int ssrc = callerA.startCall(false, "playerB", 0);
        callerA.onUIStarted(ssrc);
        assertEquals("startAV:1", a.next());
        // the client's CallManager takes the call, binds the media and starts the UI (facade onUIStarted)
        assertEquals("incoming", next());
        assertEquals("alerting", a.next());
        CallManager calls = CallManager.getInstance(app);
        // the user answers; the service takes it only after the UI started
        assertEquals(0, ServiceLocator.getCallManager().answerCall(true, calls.callSession.sequence.get(), 0));
        assertEquals("accepted", a.next());
        // the client started its media with the servers the service handed on, and it connected
        assertTrue(Events.await(() -> calls.mediaController.getMediaState() == 2));
        // the media asks for its servers at most once in 3 s of uptime
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        callerA.onUIPing(ssrc);
        // the device's network changes twice: the client sends its network type to the peer each
        // time, and the media asks the service for its servers again (3 s after the second change,
        // or sooner when its check finds only one server)
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals("exchange", a.next());
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals("exchange", a.next());
        for (int i = 0; i < 80 && server.received(5576) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            callerA.onUIPing(ssrc);
            Thread.sleep(100);
        }
        assertTrue(server.received(5576) > 0);
        // the peer hangs up: the end reaches the client only after it acked the messages before it
        callerA.stopCall(5632, ssrc);
        assertTrue(Events.await(() -> calls.callSession.sequence.get() == -1));
    }

    @Test
    public void callTheServiceReportsIdleNoLongerBlocksTheGroupChat() throws Exception {
        CallPeer a = new CallPeer();
        ICallManager callerA = callFromPeer(a);
        int ssrc = callerA.startCall(false, "playerB", 0);
        callerA.onUIStarted(ssrc);
        assertEquals("startAV:1", a.next());
        assertEquals("incoming", next());
        CallManager calls = CallManager.getInstance(app);
        // the service's UI watchdog gives up on the ringing call and tells the client it is idle
        ServiceCallManager.onUIAliveTimeout((ServiceCallManager) ServiceLocator.getCallManager());
        assertTrue(Events.await(() -> calls.callSession.sequence.get() == -1));
        // the ended call no longer counts as a one-to-one call, so the table's group chat joins
        com.yy.sdk.callfacade.CallSession group = SdkEnvironmentChecker.getInstance(app).joinGroupChat("table-1");
        assertNotNull(group);
        group.hangUp();
    }

    @Test
    public void callArrivingDuringAPhoneCallIsReportedMissedAndStoppedAtThePeer() throws Exception {
        CallPeer a = new CallPeer();
        ICallManager callerA = callFromPeer(a);
        int ssrc = callerA.startCall(false, "playerB", 0);
        callerA.onUIStarted(ssrc);
        assertEquals("startAV:1", a.next());
        ServiceCallManager serviceB = (ServiceCallManager) ServiceLocator.getCallManager();
        for (int i = 0; i < 100 && serviceB.getCallState() == 1; i++) Thread.sleep(50);
        // the service took the call; before the app's side shows it, the phone goes off hook
        com.yy.sdk.util.CallStateListener phone = new com.yy.sdk.util.CallStateListener();
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, null);
        try {
            assertEquals("notify:missed call", next());
            assertEquals("alerting", a.next());
            assertEquals("ended:6656", a.next());
        } finally {
            phone.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, null);
        }
    }
}

package com.yy.sdk.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.yy.sdk.call.data.CallAcceptInfo;
import com.yy.sdk.call.data.CallAlertingInfo;
import com.yy.sdk.call.data.CallEndInfo;
import com.yy.sdk.call.data.CallExChangeInfo;
import com.yy.sdk.call.data.CallRejectInfo;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallStartUIInfo;
import com.yy.sdk.linkd.LinkdLoginTest.Events;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.service.SdkService;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.SdkServer;

/** A one-to-one call between two logged-in services, through their ICallManager proxies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OneToOneCallTest {
    Context ctx;
    SdkServer server;

    static final class Calls extends CallListenerStub {
        final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();
        int ssrc;
        CallManager2 manager;

        /**
         * The UI acks each delivered message so the service offers the next one; like the app's UI
         * it acks later on its own thread (next()), not inside the service's callback, which runs
         * under the service's lock.
         */
        void ack(int id, String event) {
            q.add(id + " " + event);
        }

        @Override public void onCallAccepted(CallAcceptInfo i) { ack(3, "accepted"); }
        @Override public void onCallAlerting(CallAlertingInfo i) { ack(2, "alerting"); }
        @Override public void onCallEnded(CallEndInfo i) { ack(6, "ended:" + i.reason); }
        @Override public void onCallExchange(CallExChangeInfo i) { ack(8, "exchange"); }
        @Override public void onCallRejected(CallRejectInfo i) { ack(4, "rejected:" + i.reason); }
        @Override public void onCallStateChanged(int i) { }
        @Override public void onCallStopped(int i) { ack(7, "stopped"); }
        @Override public void onMediaServerReady(int i, PYYMediaServerInfo s) { ack(9, "ms"); }
        @Override public void onStartAV(CallStartAVInfo i, PYYMediaServerInfo s) {
            ack(5, "startAV:" + s.mediaProxyInfos.size());
        }
        @Override public void onStartUI(CallStartUIInfo i) {
            ssrc = i.ssrcId;
            q.add("0 startUI:" + i.peerName);
        }

        String last;

        String next() throws Exception {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                String e = q.poll(100, TimeUnit.MILLISECONDS);
                // the call's start comes twice when the UI starts in the moment it is queued (the service offers its
                // first message from both sides); the second is the same message
                if (e != null && e.startsWith("5 ") && e.equals(last)) {
                    continue;
                }
                last = e == null ? last : e;
                if (e != null) {
                    int id = Integer.parseInt(e.substring(0, e.indexOf(' ')));
                    if (id != 0) manager.ackCallMsg(id);
                    return e.substring(e.indexOf(' ') + 1);
                }
            }
            return "timeout";
        }
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = SdkServer.onLbsPort();
        server.addApp("appkey", "appsecret");
        server.start();
        SdkServer.writeLbsAddressFiles(ctx.getFilesDir());
    }

    final java.util.List<SdkService> services = new java.util.ArrayList<SdkService>();

    /** Services started by the test; all are released at its end, so none reconnects to the next test's server. */
    SdkService service(Context ctx) {
        SdkService s = new SdkService(ctx);
        services.add(s);
        return s;
    }

    @After
    public void tearDown() {
        for (SdkService s : services) s.release();
        server.stop();
    }

    CallManager2 login(String name, Calls calls) throws Exception {
        SdkService service = service(ctx);
        Events events = new Events();
        service.login("appkey", "appsecret", 2, 4, name, null, events);
        assertEquals("connected", events.next());
        CallManager2 manager = new CallManagerProxy(service.getCallManager().asBinder());
        calls.manager = manager;
        manager.registerListener(calls);
        return manager;
    }

    @Test
    public void inviteReachesPeerAndRejectReturnsWithReason() throws Exception {
        Calls a = new Calls();
        CallManager2 callerA = login("playerA", a);
        Calls b = new Calls();
        CallManager2 calleeB = login("playerB", b);

        int ssrc = callerA.startCall(false, "playerB", 0);
        callerA.onUIStarted(ssrc);
        assertEquals("startAV:1", a.next());
        assertEquals("startUI:playerA", b.next());
        calleeB.onUIStarted(b.ssrc);
        assertEquals("alerting", a.next());

        calleeB.answerCall(false, b.ssrc, 0);
        assertEquals("rejected:8704", a.next());
    }

    @Test
    public void unansweredRequestIsRetriedThenEndsTheCall() throws Exception {
        Calls a = new Calls();
        CallManager2 callerA = login("playerA", a);
        server.unanswered.add(4552);
        int ssrc = callerA.startCall(false, "playerB", 0);
        callerA.onUIStarted(ssrc);
        String e = a.next();
        for (int i = 0; i < 6 && !e.startsWith("ended:"); i++) e = a.next();
        assertEquals("ended:2048", e);
        assertEquals(3, server.received(4552));
    }

    @Test
    public void acceptStartsBothMediaAndEndReachesThePeer() throws Exception {
        Calls a = new Calls();
        CallManager2 callerA = login("playerA", a);
        Calls b = new Calls();
        CallManager2 calleeB = login("playerB", b);
        int ssrc = callerA.startCall(false, "playerB", 0);
        callerA.onUIStarted(ssrc);
        assertEquals("startAV:1", a.next());
        assertEquals("startUI:playerA", b.next());
        calleeB.onUIStarted(b.ssrc);
        assertEquals("alerting", a.next());

        calleeB.answerCall(true, b.ssrc, 0);
        assertEquals("startAV:1", b.next());
        assertEquals("accepted", a.next());

        callerA.stopCall(5632, ssrc);
        assertEquals("ended:5632", b.next());
    }
}

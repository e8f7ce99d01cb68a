/*
 * Runs one-to-one calls between CallPeer users, each logged in to a local SdkServer through its
 * own service, and checks the events each side records. Each test starts a call with startCall and
 * onUIStarted and then reads the two peers' event words in the order the call protocol produces
 * them. Every peer is recorded in peers so that tearDown can release its service before the server
 * stops.
 */
package com.yy.sdk.call;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.CallPeer;
import stubs.server.SdkServer;

/** A one-to-one call between two logged-in services, through their ICallManager proxies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OneToOneCallTest {
    Context ctx;
    SdkServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = SdkServer.onLbsPort();
        server.addApp("appkey", "appsecret");
        server.start();
        SdkServer.writeLbsAddressFiles(ctx.getFilesDir());
    }

    /** The test's users; their services are released at its end, so none reconnects to the next test's server. */
    final java.util.List<CallPeer> peers = new java.util.ArrayList<CallPeer>();

    @After
    public void tearDown() {
        // A peer whose login failed before its service was set has nothing to release and is
        // skipped.
        for (CallPeer p : peers) if (p.service != null) p.service.release();
        server.stop();
    }

    ICallManager login(String name, CallPeer calls) throws Exception {
        // The peer is added before login so that it is still released if login throws partway
        // through.
        peers.add(calls);
        return calls.login(ctx, "appkey", "appsecret", name);
    }

    @Test
    public void inviteReachesPeerAndRejectReturnsWithReason() throws Exception {
        CallPeer a = new CallPeer();
        ICallManager callerA = login("playerA", a);
        CallPeer b = new CallPeer();
        ICallManager calleeB = login("playerB", b);

        // startCall returns the call's ssrc. Later calls from the caller name the call by this
        // value, and the callee uses the ssrc its own CallPeer recorded.
        int ssrc = callerA.startCall(false, "playerB", 0);
        callerA.onUIStarted(ssrc);
        assertEquals("startAV:1", a.next());
        assertEquals("startUI:playerA", b.next());
        calleeB.onUIStarted(b.ssrc);
        // alerting reaches the caller only after the callee's UI has reported that it started.
        assertEquals("alerting", a.next());

        calleeB.answerCall(false, b.ssrc, 0);
        // Turning the call down comes back to the caller with reason 8704 attached.
        assertEquals("rejected:8704", a.next());
    }

    @Test
    public void unansweredRequestIsRetriedThenEndsTheCall() throws Exception {
        CallPeer a = new CallPeer();
        ICallManager callerA = login("playerA", a);
        // The server leaves requests of type 4552 unanswered, so the caller's request times out.
        server.unanswered.add(4552);
        int ssrc = callerA.startCall(false, "playerB", 0);
        callerA.onUIStarted(ssrc);
        String e = a.next();
        // Other events may come before the call ends, so up to six more are read until one starts
        // with "ended:".
        for (int i = 0; i < 6 && !e.startsWith("ended:"); i++) e = a.next();
        assertEquals("ended:2048", e);
        // The server received the unanswered request three times before the call ended with 2048.
        assertEquals(3, server.received(4552));
    }

    @Test
    public void acceptStartsBothMediaAndEndReachesThePeer() throws Exception {
        CallPeer a = new CallPeer();
        ICallManager callerA = login("playerA", a);
        CallPeer b = new CallPeer();
        ICallManager calleeB = login("playerB", b);
        int ssrc = callerA.startCall(false, "playerB", 0);
        callerA.onUIStarted(ssrc);
        assertEquals("startAV:1", a.next());
        assertEquals("startUI:playerA", b.next());
        calleeB.onUIStarted(b.ssrc);
        assertEquals("alerting", a.next());

        calleeB.answerCall(true, b.ssrc, 0);
        // Accepting starts the callee's media, and the caller then hears accepted.
        assertEquals("startAV:1", b.next());
        assertEquals("accepted", a.next());

        callerA.stopCall(5632, ssrc);
        // The reason code given to stopCall reaches the other peer unchanged.
        assertEquals("ended:5632", b.next());
    }
}

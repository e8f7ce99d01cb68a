/*
 * Exercises SdkService through YYClientProxy against an SdkServer registered with one app key and
 * secret. setUp writes the LBS address files into the app's files directory, which the services
 * use to reach the server. Tests create services only through service(), so tearDown can release
 * each one before stopping the server. Results arrive as strings on an Events queue.
 */
package com.yy.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.yy.sdk.linkd.LinkdLoginTest.Events;
import com.yy.sdk.stat.CallStat;
import com.yy.sdk.stat.IStatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.SdkServer;

/** The service as the client reaches it: through the IYYClient proxy over Parcels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkServiceBinderTest {
    Context ctx;
    SdkServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = SdkServer.onLbsPort();
        server.addApp("appkey", "appsecret");
        // The app is registered before start, so a login made right after setUp is already known
        // to the server.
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
        // Services are released before the server stops, so none is left connected into the next
        // test.
        for (SdkService s : services) s.release();
        server.stop();
    }

    /**
     * Returns the proxy only after the first event is "connected", so later calls run on a
     * logged-in client.
     */
    static SdkBinderInterface login(SdkService service, String name, Events events) throws Exception {
        SdkBinderInterface client = new YYClientProxy(service);
        client.login("appkey", "appsecret", 2, 4, name, null, events);
        assertEquals("connected", events.next());
        return client;
    }

    /**
     * Skips any run of the given event, such as further "connected" notices, and returns the first
     * other one.
     */
    static String nextNot(Events events, String skip) throws Exception {
        String e = events.next();
        while (e.equals(skip)) e = events.next();
        return e;
    }

    @Test
    public void userQueryAndTransparentMessageThroughTheBinder() throws Exception {
        Events b = new Events();
        SdkService serviceB = service(ctx);
        // B logs in first, so it is online when A queries it.
        login(serviceB, "playerB", b);
        Events a = new Events();
        SdkBinderInterface clientA = login(service(ctx), "playerA", a);

        clientA.queryUser("playerB");
        assertEquals("user:playerB,2", nextNot(a, "connected"));
        clientA.queryUser("nobody");
        assertEquals("user:nobody,0", nextNot(a, "connected"));

        int msgId = clientA.sendTransparentMsg("playerB", "hello");
        // The range event carries the id that sendTransparentMsg returned.
        assertEquals("range:" + msgId + ",0", nextNot(a, "connected"));
        assertEquals("message:playerA,hello", nextNot(b, "connected"));

        serviceB.release();
        // This waits until the server sees B offline. Without the wait, the next query could be
        // answered before the logout lands, and it would still report 2.
        assertTrue(Events.await(() -> !server.isOnline("playerB")));
        clientA.queryUser("playerB");
        assertEquals("user:playerB,1", nextNot(a, "connected"));
    }

    @Test
    public void savedCallStatIsReloadedAfterRestartAndReported() throws Exception {
        // The stat is saved before any login, through a service that is then released. The only
        // route to the server is what the restarted service on the same context reloads.
        SdkService first = service(ctx);
        IStatManager stats = new YYClientProxy(first).getStatManager();
        CallStat stat = new CallStat();
        stat.reportTime = 4242;
        stat.endReason = 256;
        stats.save(stat);
        first.release();

        SdkService restarted = service(ctx);
        login(restarted, "playerC", new Events());
        assertTrue(Events.await(() -> server.stats.contains(4242)));
    }
}

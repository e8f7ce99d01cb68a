package com.yy.sdk.linkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.yy.sdk.config.ClientInfo;
import com.yy.sdk.lbs.LbsManager;
import com.yy.sdk.proto.ServerPorts;
import com.yy.sdk.proto.login.LoginAuthType;
import com.yy.sdk.service.ResultListenerStub;
import com.yy.sdk.service.SdkClientListenerStub;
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

/** LBS login, linkd login, pings, error codes and the kicked push against the SDK stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LinkdLoginTest {
    Context ctx;
    SdkServer server;

    /** Records the service's client callbacks as words. */
    public static final class Events extends SdkClientListenerStub {
        final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();

        @Override public void onConnected() { q.add("connected"); }
        @Override public void onDisconnected() { q.add("disconnected"); }
        @Override public void onKicked() { q.add("kicked"); }
        @Override public void onStateChanged(int state) { q.add("state:" + state); }
        @Override public void onRangeChanged(int param, int value) { q.add("range:" + param + "," + value); }
        @Override public void onMessage(String param, String value) { q.add("message:" + param + "," + value); }
        @Override public void onNamedValue(String name, int value) { q.add("user:" + name + "," + value); }

        public String next() throws InterruptedException {
            for (int i = 0; i < 600; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                String e = q.poll(100, TimeUnit.MILLISECONDS);
                if (e != null) return e;
            }
            return "timeout";
        }

        /** Waits up to 10 s for the condition, running the main looper meanwhile. */
        public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
            for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            return condition.getAsBoolean();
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

    @Test
    public void lbsGivesLinkdAddressAndLinkdLoginHoldsWithPings() throws Exception {
        SdkService service = service(ctx);
        Events events = new Events();
        service.login("appkey", "appsecret", 2, 4, "player1", null, events);
        assertEquals("connected", events.next());

        ServerPorts linkd = (ServerPorts) service.getAccount().getLoginInfo().linkAddresses.get(0);
        assertEquals(0x0100007f, linkd.getIp());
        assertEquals((short) server.getPort(), linkd.getTcpPorts().get(0));
        LinkdManager manager = service.getLinkdSender();
        assertEquals(2, manager.getConnState());
        // the first ping goes out at login; its answer brings the unanswered count back to 0
        assertTrue(Events.await(() -> server.pings.get() > 0 && manager.linkdClient.pingCount.get() == 0));
        assertEquals(0, manager.linkdClient.pingCount.get());
        service.release();
    }

    @Test
    public void closedPortAndWrongSecretEndInErrorCodes() throws Exception {
        // one LBS round against a closed port (the service would retry through DNS once the round
        // has dropped the address files)
        server.stop();
        final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
        new LbsManager(ctx, new ClientInfo(ctx)).login(LoginAuthType.NAME_MAPPING, new ResultListenerStub() {
            @Override public void onCode(int code) { codes.add(code); }
            @Override public void onDone() { codes.add(200); }
            @Override public android.os.IBinder asBinder() { return this; }
        });
        assertEquals(Integer.valueOf(10), codes.poll(30, TimeUnit.SECONDS));

        server = SdkServer.onLbsPort();
        server.addApp("appkey", "appsecret");
        server.start();
        SdkServer.writeLbsAddressFiles(ctx.getFilesDir());
        Events events = new Events();
        SdkService service = service(ctx);
        service.login("appkey", "wrong", 2, 4, "player2", null, events);
        assertEquals("state:21", events.next());
        service.release();
    }

    @Test
    public void kickedPushReachesOnKicked() throws Exception {
        Events first = new Events();
        SdkService service = service(ctx);
        service.login("appkey", "appsecret", 2, 4, "player3", null, first);
        assertEquals("connected", first.next());
        // the linkd state reaches the service on the main looper before the kick, as on a phone
        assertTrue(Events.await(() -> service.getLinkdSender().getConnState() == 2));
        shadowOf(Looper.getMainLooper()).idle();
        server.kick("player3");
        String e = first.next();
        boolean closed = false;
        // the service reports a login twice, and the closed link (on the main looper) may come first
        while (e.equals("connected") || e.equals("disconnected")) {
            closed |= e.equals("disconnected");
            e = first.next();
        }
        assertEquals("kicked", e);
        if (!closed) assertEquals("disconnected", first.next());
        // a kicked service schedules no reconnect
        assertTrue(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}

/*
 * Starts one ngircd process for the whole class on a free loopback port, using a copy of
 * stubs/ngircd.conf with its port line rewritten, waits until it accepts connections, and stops it
 * after all tests. Each test opens SessionHub clients through connect, which registers a Recorder
 * before starting the hub. The Recorder queues every listener callback under a short name, and the
 * test blocks on await for each name in the order the server produces them. The last test needs no
 * server and checks that start fails on a closed port.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.net.messages.DataRecord;
import app.net.messages.EntryTable;
import app.net.messages.ItemSet;
import app.net.messages.RouteInfo;
import app.net.messages.RouteRequest;
import app.net.messages.SessionAdapter;
import app.net.messages.SessionHolder;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The IRC session layer (SessionHub, IrcCommandDispatcher and the reply handlers on IRClib) against
 * ngircd run from stubs/ngircd.conf on a free loopback port.
 */
public class SessionHubTest {
    private static Process server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the socket is closed at once so that ngircd
        // can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File conf = File.createTempFile("ngircd", ".conf");
        conf.deleteOnExit();
        File log = new File(conf.getPath() + ".log");
        log.deleteOnExit();
        String text = new String(Files.readAllBytes(new File("stubs/ngircd.conf").toPath()), "UTF-8");
        // Only the first "Ports = <digits>" line is replaced, so the server listens on exactly the
        // chosen port.
        Files.write(conf.toPath(), text.replaceFirst("Ports = \\d+", "Ports = " + port).getBytes("UTF-8"));
        // The -n flag keeps ngircd in the foreground so that this Process handle controls it; its
        // output and errors both go to the log beside the temporary config.
        server = new ProcessBuilder("/usr/sbin/ngircd", "-n", "-f", conf.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        // The port is probed every 100 ms for up to 10 s; the last connection error is rethrown on
        // timeout, or at once if the process has already exited.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !server.isAlive()) throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // The server is null when startServer failed before the process was created.
        if (server != null) {
            server.destroy();
            // A polite stop first; after 5 s without exit the process is killed.
            if (!server.waitFor(5, TimeUnit.SECONDS)) server.destroyForcibly();
        }
    }

    /** Records each listener callback as (name, argument). */
    static final class Recorder extends SessionAdapter {
        /**
         * Unbounded and thread-safe, because callbacks arrive on the hub's threads while await
         * drains the queue on the test thread.
         */
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        public void onEventAdded(SessionHolder e) { events.add(new Object[] { "connected", e }); }
        public void onEventRemoved(SessionHolder e) { events.add(new Object[] { "lost", e }); }
        public void onTabAdded(RouteRequest r) { events.add(new Object[] { "ownJoin", r }); }
        public void onTabRemoved(RouteRequest r) { events.add(new Object[] { "ownPart", r }); }
        public void onTabClosed(RouteRequest r) { events.add(new Object[] { "join", r }); }
        public void onTabSelected(RouteRequest r) { events.add(new Object[] { "part", r }); }
        public void onWindowChanged(DataRecord r) { events.add(new Object[] { "whois", r }); }
        public void onActionSent(EntryTable t) { events.add(new Object[] { "list", t }); }
        public void onInputChanged(RouteInfo i) { events.add(new Object[] { "message", i }); }
        public void onRequested(ItemSet s) { events.add(new Object[] { "names", s }); }

        /** Waits up to 10 s for the named event, skipping others. */
        Object await(String name) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // The remaining time is recomputed on each pass, so skipped events never extend the
            // total wait past 10 s. Skipped events are discarded, so awaiting an event that was
            // already passed over fails.
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                Object[] event = events.poll(left, TimeUnit.MILLISECONDS);
                if (event != null && event[0].equals(name)) return event[1];
            }
            // fail throws, so the return only satisfies the declared type.
            fail("no " + name + " event");
            return null;
        }
    }

    private static SessionHub connect(String nick, String user, Recorder recorder) throws IOException {
        SessionHub hub = new SessionHub("127.0.0.1", new int[] { port }, "chatpass", nick, user, "real");
        hub.hide();
        hub.deactivate();
        // The listener is added before start so that the first events, including "connected", are
        // queued.
        hub.addListener(recorder);
        hub.setEncoding("UTF-8");
        hub.start();
        return hub;
    }

    @Test
    public void sessionListsJoinsReceivesWhoisesAndLeaves() throws Exception {
        Recorder me = new Recorder();
        SessionHub hub = connect("user_11", "acc11.41", me);
        me.await("connected");
        assertTrue(hub.isConnected());

        hub.send("LIST");
        EntryTable list = (EntryTable) me.await("list");
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            counts.put(list.getEntry(i).getChannel().getName().toLowerCase(), list.getCount(i));
        }
        // The list is taken before anyone joins, so #room1 must report 0 users.
        assertEquals(Integer.valueOf(0), counts.get("#room1"));
        assertTrue(counts.containsKey("#room2") && counts.containsKey("#room3"));

        hub.connect("#room1");
        assertEquals("#room1", ((RouteRequest) me.await("ownJoin")).getEndpoint().getName());
        // The names reply holds only this client, the sole member of the channel.
        assertEquals(1, ((ItemSet) me.await("names")).getItems().size());

        Recorder other = new Recorder();
        SessionHub hub2 = connect("user_22", "acc22.416", other);
        other.await("connected");
        hub2.connect("#room1");
        other.await("ownJoin");
        // Waiting for the other client's join ensures that it is in the channel before its message
        // is sent.
        me.await("join");
        // the same quoting as IrcChatManager.sendMessage
        String text = "hi \\ there \u4f60\u597d";
        hub2.send("PRIVMSG #room1 :" + ArgumentParser.quoteLine(ArgumentParser.quoteCtcp(text)));
        RouteInfo received = (RouteInfo) me.await("message");
        assertEquals("#room1", received.getTarget().getName());
        assertEquals("user_22", received.getSource().getNickname());
        assertEquals(text, received.getOptions().display());

        hub.send("WHOIS user_22");
        DataRecord whois = (DataRecord) me.await("whois");
        assertEquals("user_22", whois.getNode().getNickname());
        // The expected user name carries a "~" that the server adds in front of the name the
        // client gave.
        assertEquals("~acc22.416", whois.getNode().getUserName());
        assertEquals("real", whois.getName());
        assertNotNull(whois.getNode().getHost());

        hub2.part("#room1");
        me.await("part");
        hub.part("#room1");
        assertEquals("#room1", ((RouteRequest) me.await("ownPart")).getEndpoint().getName());
        hub.disconnect("");
        me.await("lost");
        hub2.disconnect("");
        other.await("lost");
    }

    @Test
    public void nickInUseRetriesWithSuffixAndStillKnowsOwnJoin() throws Exception {
        Recorder first = new Recorder();
        SessionHub hub = connect("user_44", "acc44.41", first);
        first.await("connected");
        Recorder second = new Recorder();
        SessionHub hub2 = connect("user_44", "acc44.41", second);
        second.await("connected");
        // The second client asked for user_44 as well; after the server rejects the nick in use,
        // it retries as user_44_.
        assertEquals("user_44_", hub2.getSessionId());
        hub2.connect("#room2");
        assertEquals("#room2", ((RouteRequest) second.await("ownJoin")).getEndpoint().getName());
        hub.disconnect("");
        hub2.disconnect("");
        second.await("lost");
    }

    @Test
    public void badServerAddressThrowsIOException() throws Exception {
        int closed;
        // The port is free but closed again before the hub connects, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        SessionHub hub = new SessionHub("127.0.0.1", new int[] { closed }, "chatpass", "user_33", "acc33.41", "real");
        try {
            hub.start();
            fail("connected to a closed port");
        } catch (IOException expected) {
        }
        // A failed start must leave the hub reporting that it is not connected.
        assertTrue(!hub.isConnected());
    }
}

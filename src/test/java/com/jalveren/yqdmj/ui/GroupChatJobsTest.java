/*
 * Tests the lobby's group chat against a real chat server process that StartServices runs, on the
 * port the app read from its resource data. openChat goes from the lobby through the message hub
 * to GroupChat and waits until the channel is joined. other() connects a second SessionHub client,
 * so messages and user counts can be checked from both sides. Screen text is gathered by walking
 * the view tree with texts, and waitForText polls it in 200 ms steps. The last test stops the
 * server process and starts it again with the same command line to check that the app reconnects.
 */
package com.jalveren.yqdmj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.net.messages.RouteRequest;
import app.net.messages.SessionAdapter;
import app.session.SessionHub;

import com.jalveren.backstage.IrcChatManager;
import com.jalveren.backstage.IrcStateController;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.GiftInfo;
import com.jalveren.yqdmj.model.TableInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import start.Device;
import start.StartServices;

/**
 * The group chat jobs from the lobby, with ngircd (stubs/ngircd.conf) as the chat server: the lobby's IrcStateController
 * connects, lists and joins, GroupChat shows the channel.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class GroupChatJobsTest {
	/**
	 * The app process, created in setUp for one test.
	 */
	private Device device;

	/** The chat server's port as the app has it (the chatserver element of resourcedata.xml). */
	private static int port() {
		// The port is held in the count field of the first GiftInfo in chatServerList.
		return ((GiftInfo) ApplicationContext.chatServerList.get(0)).getGiftCount();
	}

	@Before
	public void setUp() throws Exception {
		StartServices.start();
		device = new Device();
		device.enterLobby();
	}

	/** The lobby's message button, then the hub's group chat row; the chat screen once its channel is joined. */
	private GroupChat openChat() throws Exception {
		device.click("lobby_message_btn");
		MessageDetail hub = (MessageDetail) device.runUntil(MessageDetail.class, 15000);
		// Stays -1 if no entry matches; a later match overwrites an earlier one.
		int row = -1;
		for (int i = 0; i < hub.adapter.getCount(); i++) {
			if (((TableInfo) hub.adapter.getItem(i)).getTableIndex() == 2236421) {
				row = i + 1; // the list's row 0 is its pull header
			}
		}
		assertTrue("group chat row in the message hub", row > 0);
		ListView list = (ListView) device.find("message_detail_list");
		int at = row;
		// The click runs on the main thread, with at as the effectively final copy of row for the
		// lambda.
		Device.onMain(() -> list.performItemClick(null, at, at));
		GroupChat chat = (GroupChat) device.runUntil(GroupChat.class, 15000);
		// Polls up to 30 s for the disconnected layout to disappear, which is how the screen
		// signals a join.
		for (int t = 0; t < 30000 && chat.disconnectedLayout.getVisibility() != View.GONE; t += 200) {
			device.run(200);
		}
		assertTrue("joined", IrcStateController.isJoined());
		assertEquals(View.GONE, chat.disconnectedLayout.getVisibility());
		assertTrue("the connecting bar goes with it", !chat.connectingBar.isShown());
		return chat;
	}

	/**
	 * Collects the texts of visible TextViews depth first, in child order; a hidden TextView is
	 * skipped, but the children of a hidden group are still visited.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private List<String> screen() {
		return texts(device.top().getWindow().getDecorView(), new ArrayList<>());
	}

	private void waitForText(String text, int ms) throws Exception {
		// Reads the whole screen again on each step; the failing assert lists everything that was
		// shown.
		for (int t = 0; t < ms && !screen().contains(text); t += 200) {
			device.run(200);
		}
		assertTrue(text + " on " + screen(), screen().contains(text));
	}

	/** Another user's client: notes its own join and the channel messages it receives. */
	static final class Other extends SessionAdapter {
		/**
		 * Released by onTabAdded, which other() treats as this client's own join.
		 */
		final CountDownLatch joined = new CountDownLatch(1);
		/**
		 * The displayed text of each channel message received, for the test to poll with a
		 * timeout.
		 */
		final java.util.concurrent.BlockingQueue<String> heard = new java.util.concurrent.LinkedBlockingQueue<>();
		SessionHub hub;

		@Override
		public void onTabAdded(RouteRequest r) {
			joined.countDown();
		}

		@Override
		public void onInputChanged(app.net.messages.RouteInfo i) {
			heard.add(i.getOptions().display());
		}
	}

	/** A second user in the channel, registered as the app registers ("user_" id, account.hex name split after 9). */
	private static Other other(String nick, String user, String real, String channel) throws Exception {
		Other other = new Other();
		// Connects to the local server on the port the app uses, with the server's password and
		// the given nick, user and real names.
		other.hub = new SessionHub("127.0.0.1", new int[] { port() }, "chatpass", nick, user, real);
		other.hub.hide();
		other.hub.deactivate();
		other.hub.addListener(other);
		other.hub.setEncoding("UTF-8");
		// start connects in the background; the loop waits up to 5 s (50 × 100 ms) for the
		// connection.
		other.hub.start();
		for (int t = 0; t < 50 && !other.hub.isConnected(); t++) {
			Thread.sleep(100);
		}
		other.hub.connect("#" + channel);
		// Fails if the join is not seen within 10 s.
		assertTrue(other.joined.await(10, TimeUnit.SECONDS));
		return other;
	}

	@After
	public void endProcess() throws Exception {
		Device.endProcess();
	}

	@Test
	public void opensFromMessageHubJoinedToTheBusiestChannel() throws Exception {
		GroupChat chat = openChat();
		assertEquals("room1", IrcChatManager.getCurrentChannel()); // all empty: the first below its limit
		waitForText("欢迎来到麻友圈 room1", 15000);
		// Only the app's own user is in the channel.
		waitForText("1人在线", 15000);
		assertEquals("room1", chat.channel);
	}

	@Test
	public void sendsAMessageAndShowsIt() throws Exception {
		openChat();
		Other eve = other("user_778", "eve.45766", "5", "room1");
		// The second user raises the count to two.
		waitForText("2人在线", 15000);
		device.type("group_chat_list_edit", "hello all");
		device.click("publish");
		waitForText("hello all", 15000);
		// The input field is cleared after sending.
		assertEquals("", ((TextView) device.find("group_chat_list_edit")).getText().toString());
		// Waits up to 10 s for the line to reach the other client.
		assertEquals("hello all", eve.heard.poll(10, TimeUnit.SECONDS));
		// Disconnects the extra client before the test ends.
		eve.hub.disconnect("");
	}

	@Test
	public void showsAMessageFromAnotherUserWithItsSender() throws Exception {
		openChat();
		SessionHub bob = other("user_777", "bob.426f6", "2", "room1").hub;
		waitForText("2人在线", 15000);
		// A raw protocol line sent to the channel, bypassing the app.
		bob.send("PRIVMSG #room1 :hi from bob");
		waitForText("hi from bob", 15000);
		// the sender is unknown at first (its id), WHOIS then gives its name (hex "426f62")
		waitForText("Bob", 15000);
		bob.disconnect("");
	}

	@Test
	public void choosesAnotherChannelWithItsUserCounts() throws Exception {
		openChat();
		// bob waits in room3, so the chooser should show one user there.
		SessionHub bob = other("user_777", "bob.426f6", "2", "room3").hub;
		device.click("group_chat_list_choose");
		device.runUntil(ChooseGroupChat.class, 15000);
		waitForText("1/50人", 15000);
		ListView list = (ListView) device.find("choose_group_chat_list");
		List<String> rows = texts(list, new ArrayList<>());
		// texts lists each room name and then its count, so the entry after a name is that room's
		// count.
		assertEquals(rows.toString(), "1/50人", rows.get(rows.indexOf("room3") + 1));
		assertEquals(rows.toString(), "1/50人", rows.get(rows.indexOf("room1") + 1));
		assertEquals(rows.toString(), "0/50人", rows.get(rows.indexOf("room2") + 1));
		// The frame is found by its resource name inside the list's third child.
		View room3 = list.getChildAt(2).findViewById(
				Device.app().getResources().getIdentifier("choose_group_chat_item_frame", "id", Device.app().getPackageName()));
		Device.onMain(room3::performClick);
		GroupChat chat = (GroupChat) device.runUntil(GroupChat.class, 15000);
		// Waits until both the chat's channel is room3 and the controller reports joined.
		for (int t = 0; t < 10000 && !("room3".equals(chat.channel) && IrcStateController.isJoined()); t += 200) {
			device.run(200);
		}
		assertEquals("room3", chat.channel);
		assertTrue(IrcStateController.isJoined());
		// Two users now: the app and bob.
		waitForText("2人在线", 15000);
		bob.disconnect("");
	}

	@Test
	public void leavingKeepsTheHistoryForTheNextTime() throws Exception {
		openChat();
		device.type("group_chat_list_edit", "kept line");
		device.click("publish");
		waitForText("kept line", 15000);
		device.click("btn_back");
		device.runUntil(MessageDetail.class, 15000);
		assertTrue(!(device.top() instanceof GroupChat));
		device.back();
		device.runUntil(GameLobby.class, 15000);
		// Opening the chat again rejoins, and the earlier line must come back from the kept
		// history.
		GroupChat again = openChat();
		// the rows the chat list makes (the screen shows the first ones)
		List<String> rows = new ArrayList<>();
		// Builds every adapter row on the main thread, so rows that are off screen are read too.
		Device.onMain(() -> {
			for (int i = 0; i < again.adapter.getCount(); i++) {
				texts(again.adapter.getView(i, null, again.chatListView), rows);
			}
		});
		assertTrue(rows.toString(), rows.contains("kept line"));
	}

	@Test
	public void chatServerDownShowsConnectingAndReconnects() throws Exception {
		GroupChat chat = openChat();
		// Reads the private static chat field of StartServices, which holds the server process.
		Field field = StartServices.class.getDeclaredField("chat");
		field.setAccessible(true);
		Process server = (Process) field.get(null);
		// The command and arguments are taken while the process still runs, so the same server can
		// be started again afterwards.
		List<String> command = new ArrayList<>();
		command.add(server.info().command().get());
		command.addAll(Arrays.asList(server.info().arguments().get()));
		server.destroy();
		assertTrue(server.waitFor(5, TimeUnit.SECONDS));
		try {
			// Up to 10 s for the screen to show that the server is gone.
			for (int t = 0; t < 10000 && chat.disconnectedLayout.getVisibility() != View.VISIBLE; t += 200) {
				device.run(200);
			}
			assertEquals(View.VISIBLE, chat.disconnectedLayout.getVisibility());
			assertEquals(View.VISIBLE, chat.connectingBar.getVisibility());
			assertTrue(!IrcStateController.isJoined());
		} finally {
			server = new ProcessBuilder(command).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// Puts the new process back in the field, so StartServices holds the running server.
			field.set(null, server);
		}
		Process restarted = server;
		// Destroys the restarted server when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(restarted::destroy));
		// Up to 30 s for the app to reconnect and rejoin on its own.
		for (int t = 0; t < 30000 && chat.disconnectedLayout.getVisibility() != View.GONE; t += 200) {
			device.run(200);
		}
		assertTrue("joined again", IrcStateController.isJoined());
		assertEquals(View.GONE, chat.disconnectedLayout.getVisibility());
	}
}

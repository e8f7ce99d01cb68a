package com.jalveren.mahjong.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.model.TableInfo;
import com.jalveren.yqdmj.ui.FriendsMessage;
import com.jalveren.yqdmj.ui.GameLobby;
import com.jalveren.yqdmj.ui.InvitePerson;
import com.jalveren.yqdmj.ui.LetterMessage;
import com.jalveren.yqdmj.ui.MessageDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import start.Device;
import start.StartServices;
import stubs.server.GameServer;
import stubs.server.SocialService;

/** A friend's invited table: from a friend's letter to the invite screen (a VIP room) and a table of the user's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableFriendJobsTest {
	private final TableJobsTest t = new TableJobsTest();

	@Before
	public void start() throws Exception {
		t.start();
	}

	@After
	public void endProcess() throws Exception {
		t.endProcess();
	}

	/** The message hub's row of this kind (MessageDetail) and the screen it opens. */
	Activity openRow(int kind, Class<?> screen) throws Exception {
		t.d.click("lobby_message_btn");
		t.d.runUntil(MessageDetail.class, 5000);
		t.run(1000);
		ListView rows = (ListView) t.d.find("message_detail_list");
		for (int i = 1; i < rows.getCount() && !screen.isInstance(t.d.top()); i++) {
			if (rows.getItemAtPosition(i) instanceof TableInfo && ((TableInfo) rows.getItemAtPosition(i)).getTableIndex() == kind) {
				int r = i;
				Device.onMain(() -> rows.performItemClick(null, r, r));
			}
		}
		return t.d.runUntil(screen, 5000);
	}

	@Test
	public void friendsInvitedTableFromTheLetters() throws Exception {
		SocialService social = TableHudJobsTest.social();
		GameServer.Account friend = StartServices.game.newAccount("Friend");
		// enough gold for the first VIP room; the lobby's refresh (4/14) brings the server's count
		t.me.gold = 200000;
		t.waitFor("gold", 15000, () -> ApplicationContext.userInfo.getGold() == t.me.gold); // the login reward may come on top
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			t.d.click("everylogon_know"); // the lobby's daily reward
		}
		// a friend on the server and on the client: his application, added from the hub's friends row
		social.apply(friend.id, t.me.id);
		t.run(1500);
		openRow(2236416, FriendsMessage.class);
		ListView applications = (ListView) t.d.find("friends_message_list");
		Device.onMain(() -> applications.getAdapter().getView(applications.getCount() - 1, null, applications)
				.findViewById(com.jalveren.mahjong.R.id.friends_message_item_add).performClick());
		t.waitFor("friends", 5000, () -> social.state(t.me.id).friends.contains(friend.id)
				&& ApplicationContext.friendCards.containsKey(friend.id));
		t.d.back();
		t.d.back();
		t.waitFor("lobby", 5000, () -> t.d.top() instanceof GameLobby);
		// his letter, and the invite from its screen
		social.letter(friend.id, t.me.id, "table?");
		t.run(1500);
		openRow(2236419, LetterMessage.class);
		t.d.click("letter_message_invite");
		t.d.runUntil(InvitePerson.class, 5000);
		t.d.show("invite-person");
		int pending = social.state(friend.id).pending.size();
		t.d.click("btn_confirm");
		// 3/3 -> 3/103 (the user's own table) and 3/105: the progress goes on to the table
		t.waitFor("Open_Table", 20000, () -> t.d.top() instanceof Open_Table);
		assertEquals(ApplicationContext.pointLevels[3], t.table().room);
		t.waitFor("the user alone at it", 5000, () -> GameGlobals.chairList.size() == 1);
		// Open_Table sends the invitation (3/10): it waits for the friend on the server, he being offline
		t.waitFor("invitation", 8000, () -> social.state(friend.id).pending.size() == pending + 1);
		t.scene = ((Open_Table) t.d.top()).scene;
		t.waitFor("the table's surface", 5000, () -> !t.scene.getHolder().getSurfaceFrame().isEmpty());
		t.shot("friend-table");
	}
}

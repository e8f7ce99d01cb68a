package com.jalveren.mahjong.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.model.MatchInfo;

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

/** Invite to an empty seat: the seat's tap opens GamingInvite with the user's friends and recommended players, and the invitation reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableInviteJobsTest {
	private final TableJobsTest t = new TableJobsTest();

	@Before
	public void start() throws Exception {
		t.start();
	}

	@After
	public void endProcess() throws Exception {
		t.endProcess();
	}

	@Test
	public void inviteAFriendToTheEmptySeat() throws Exception {
		SocialService social = TableHudJobsTest.social();
		GameServer.Account friend = StartServices.game.newAccount("Friend");
		social.state(t.me.id).friends.add(friend.id);
		social.state(friend.id).friends.add(t.me.id);
		stubs.server.Peer tester = StartServices.peer(); // online, no friend: a recommended player
		// two stand-in players: the seat east of the user (seat 3) stays empty and the table deals no round
		t.tables.seated = 2;
		Scene s = t.sitDown();
		t.waitFor("seats", 10000, () -> GameGlobals.chairList.size() == 3);
		TableMenuJobsTest.menuAtRest(t);
		t.shot("empty-seat");
		TileSlot east = TableLayout.rightBadge; // the seat as the waiting table (ReadyLayer) hit-tests it
		t.d.tap(SceneAdapter.scaleX(east.x + east.width / 2), SceneAdapter.scaleY(east.y + east.height / 2));
		t.waitFor("invite screen", 5000, () -> t.d.top() instanceof GamingInvite);
		GamingInvite invite = (GamingInvite) t.d.top();
		// the lists the server sent: the recommended players' row (3/17 -> 3/117), the user's friend (3/1 -> 3/104)
		t.waitFor("invite list", 8000, () -> invite.adapter != null && invite.adapter.getCount() == 2);
		assertEquals(1, ((MatchInfo) invite.adapter.getItem(0)).getMatchRank());
		assertEquals(friend.name, ((MatchInfo) invite.adapter.getItem(1)).getMatchName());
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			t.d.click("everylogon_know"); // the lobby's daily reward, still up under the table
		}
		t.d.show("table-invite");
		ListView list = (ListView) t.d.find("gaming_invite_list");
		Device.onMain(() -> list.performItemClick(null, 0, 0));
		Device.onMain(() -> list.performItemClick(null, 1, 1));
		int pending = social.state(friend.id).pending.size();
		t.d.click("gaming_invite_ok");
		// 3/10 with the friend's id: the table invitation (3/204) waits for him on the server, he being offline
		t.waitFor("invitation", 8000, () -> social.state(friend.id).pending.size() == pending + 1);
		t.waitFor("invite screen closed", 5000, () -> t.d.top() instanceof Open_Table);
		// the recommended page's invitation reaches 测试玩家, who is online (3/204)
		t.waitFor("tester's invitation", 8000, () -> new java.util.ArrayList<>(tester.received).stream()
				.anyMatch(b -> b[0] == 3 && b[2] == (byte) 204));
		assertTrue(ApplicationContext.invitedIds.contains(tester.id));
		assertEquals(0, t.table().state);
	}
}

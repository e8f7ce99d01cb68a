package com.jalveren.yqdmj.ui;

import static com.jalveren.yqdmj.ui.LobbyJobsTest.me;
import static com.jalveren.yqdmj.ui.LobbyJobsTest.social;
import static com.jalveren.yqdmj.ui.LobbyJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.ClubInfo;
import com.jalveren.yqdmj.model.SeatView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import start.Device;
import start.StartServices;
import stubs.server.GameServer;
import stubs.server.SocialService;

/** The friends jobs from the lobby, against the game server stand-in (GameServer + SocialService). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class FriendsJobsTest {
	Device device;
	GameServer.Account other;

	@Before
	public void setUp() throws Exception {
		System.setProperty("baidu.location", "116.40,39.90,北京"); // the location stand-in: lng,lat,city
		StartServices.start();
		// a fresh process holds no lists of an earlier player
		ApplicationContext.nearbyPlayers.clear();
		ApplicationContext.rankList1.clear();
		ApplicationContext.rankList2.clear();
		ApplicationContext.rankList3.clear();
		ApplicationContext.rankList4.clear();
		ApplicationContext.friendCards.clear();
		ApplicationContext.concernCards.clear();
		device = new Device();
		device.enterLobby();
		other = StartServices.game.newAccount("牌友" + StartServices.game.accounts.size());
	}

	/** Search by id from FindFriends; the other player's card then. */
	ObjectCards openCard(int id) throws Exception {
		device.click("lobby_find_btn");
		device.runUntil(FindFriends.class, 5000);
		device.type("find_person_input", String.valueOf(id));
		device.click("search_confirm");
		ObjectCards card = (ObjectCards) device.runUntil(ObjectCards.class, 8000);
		waitFor(device, "card loaded", () -> card.dataLoaded, 8000);
		return card;
	}

	@Test
	public void goodFriendsAndFollowedLists() throws Exception {
		GameServer.Account followed = StartServices.game.newAccount("被关注者");
		social().state(me().id).friends.add(other.id);
		social().state(other.id).friends.add(me().id);
		social().state(me().id).follows.add(followed.id);
		device.click("lobby_friend_btn");
		GoodFriends friends = (GoodFriends) device.runUntil(GoodFriends.class, 5000);
		waitFor(device, "friend from 4/101", () -> friends.friendAdapter.getCount() == 1, 8000);
		assertEquals(other.name, ((CardInfo) friends.friendAdapter.getItem(0)).getCardName());
		device.click("concern_choose");
		waitFor(device, "followed from 4/201", () -> friends.concernAdapter.getCount() == 1, 8000);
		assertEquals(followed.name, ((CardInfo) friends.concernAdapter.getItem(0)).getCardName());
	}

	@Test
	public void nearbyPlayersNearestFirst() throws Exception {
		GameServer.Account far = StartServices.game.newAccount("远方玩家");
		social().state(far.id).location = "31.23,121.47";
		social().state(other.id).location = "39.91,116.41";
		waitFor(device, "own location from the location service (5/3)",
				() -> !social().state(me().id).location.isEmpty(), 8000);
		device.click("lobby_find_btn");
		FindFriends find = (FindFriends) device.runUntil(FindFriends.class, 5000);
		waitFor(device, "nearby from 4/107", () -> find.nearbyAdapter.getCount() >= 2, 8000);
		assertEquals(other.name, ((CardInfo) ApplicationContext.nearbyPlayers.get(0)).getCardName());
	}

	@Test
	public void fourRankLists() throws Exception {
		other.exp = 99999;
		other.gold = 9999999;
		social().state(other.id).charm = 777;
		social().follow(me().id, other.id);
		social().follow(StartServices.game.newAccount("粉丝").id, other.id);
		device.click("lobby_find_btn");
		device.runUntil(FindFriends.class, 5000);
		String[] tabs = { "attention_choose", "charm_choose", "experience_choose", "big_gold_choose" };
		List<?>[] lists = { ApplicationContext.rankList1, ApplicationContext.rankList2, ApplicationContext.rankList3,
				ApplicationContext.rankList4 };
		for (int i = 0; i < 4; i++) {
			device.click(tabs[i]);
			List<?> list = lists[i];
			waitFor(device, tabs[i] + " from 1/105", () -> list.size() > 0, 8000);
			assertEquals(tabs[i], other.name, ((SeatView) list.get(0)).getSeatName());
		}
	}

	@Test
	public void searchByIdFoundAndNotFound() throws Exception {
		device.click("lobby_find_btn");
		device.runUntil(FindFriends.class, 5000);
		device.type("find_person_input", "99999999");
		device.click("search_confirm");
		device.run(2000);
		assertEquals("the code's not-found toast", device.top().getString(com.jalveren.mahjong.R.string.toast_no_user),
				Device.lastToast());
		device.type("find_person_input", String.valueOf(other.id));
		device.click("search_confirm");
		ObjectCards card = (ObjectCards) device.runUntil(ObjectCards.class, 8000);
		waitFor(device, "card of the found player", () -> ((TextView) device.find("object_card_name")).getText()
				.toString().equals(other.name), 8000);
	}

	@Test
	public void otherPlayersCardFollowAndUnfollow() throws Exception {
		ObjectCards card = openCard(other.id);
		device.click("object_card_concern");
		waitFor(device, "followed", () -> social().state(me().id).follows.contains(other.id), 5000);
		device.run(500);
		assertEquals("关注成功", Device.lastToast());
		device.back();
		device.back();
		card = openCard(other.id); // shows the follow the server keeps
		device.click("object_card_concern");
		waitFor(device, "unfollowed", () -> !social().state(me().id).follows.contains(other.id), 5000);
		device.run(500);
		assertEquals("取消关注成功", Device.lastToast());
	}

	@Test
	public void otherPlayersCardAddAndDeleteFriend() throws Exception {
		ObjectCards card = openCard(other.id);
		Device.onMain(() -> card.btn_friend(null));
		device.run(1500);
		assertEquals("好友申请发送成功,请等待对方处理", Device.lastToast());
		social().accept(other, me().id); // the other player accepts
		device.run(1500);
		assertTrue(social().state(me().id).friends.contains(other.id));
		device.back();
		device.back();
		card = openCard(other.id);
		Device.onMain(() -> card.btn_friend(null)); // a friend now: the code asks first
		device.run(500);
		device.click("dialog_confirm");
		waitFor(device, "deleted", () -> !social().state(other.id).friends.contains(me().id), 5000);
		device.run(500);
		assertEquals("删除好友成功", Device.lastToast());
	}

	@Test
	public void myCardAndWhoFollowsMe() throws Exception {
		social().follow(other.id, me().id); // pushes 4/203 to me
		device.run(1500);
		device.click("lobby_head");
		MyselfCard card = (MyselfCard) device.runUntil(MyselfCard.class, 5000);
		waitFor(device, "own card from 4/114", () -> card.concernNumber.getText().toString().equals("1"), 8000);
		assertEquals(me().name, ((TextView) device.find("myself_card_name")).getText().toString());
		device.click("myslef_card_concern");
		ConcernMe concern = (ConcernMe) device.runUntil(ConcernMe.class, 5000);
		assertEquals(1, concern.concernAdapter.getCount());
		assertEquals(other.name, ((ClubInfo) concern.concernAdapter.getItem(0)).getClubName());
	}
}

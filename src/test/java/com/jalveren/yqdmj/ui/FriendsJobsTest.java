/*
 * Drives the app's friends screens end to end on a Robolectric device that has entered the lobby,
 * seeding the running game server's social state through social() and me() before each click. Each
 * setUp starts the services and clears the static lists and room choice that an earlier test in
 * the same JVM left in ApplicationContext. It then enters the lobby and creates a second account,
 * other, that most tests befriend, follow or open. Waits go through waitFor, which advances the
 * device in 200 ms steps. The static helpers openCard, social and me are reused by the gift and
 * lobby tests, and endProcess tears the device down after every test.
 */
package com.jalveren.yqdmj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.util.LocalDataManager;
import com.jalveren.yqdmj.model.AvatarInfo;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.ClubInfo;
import com.jalveren.yqdmj.model.MatchInfo;
import com.jalveren.yqdmj.model.SeatView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import start.Device;
import start.StartServices;
import stubs.server.GameServer;
import stubs.server.SocialService;
import stubs.server.TableService;

/** The friends jobs from the lobby, against the game server stand-in (GameServer + SocialService). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class FriendsJobsTest {
	/**
	 * The app process for one test, created fresh in setUp once the services are running.
	 */
	Device device;
	/**
	 * A second account made per test; its name carries the current account count, so names differ
	 * from the accounts made before it.
	 */
	GameServer.Account other;

	@Before
	public void setUp() throws Exception {
		// Set before the services start, so the app's location lookup gets a fixed point; the
		// other players' locations below are placed near it or far from it.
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
		ApplicationContext.roomType = 0; // nor the room an earlier player picked
		// Entering the lobby logs a new player in, so from here ApplicationContext.userId names
		// the account that me() returns.
		device = new Device();
		device.enterLobby();
		other = StartServices.game.newAccount("牌友" + StartServices.game.accounts.size());
	}

	/**
	 * Finds the SocialService among the game server's handlers by type and returns the first
	 * match; a server without one fails with IllegalStateException.
	 */
	static SocialService social() {
		for (GameServer.Handler h : StartServices.game.handlers) {
			if (h instanceof SocialService) {
				return (SocialService) h;
			}
		}
		throw new IllegalStateException("SocialService not installed");
	}

	/**
	 * The server-side account of the logged-in player, looked up by the id the app holds in
	 * ApplicationContext.userId.
	 */
	static GameServer.Account me() {
		return StartServices.game.accounts.get(ApplicationContext.userId);
	}

	/** Runs the device until the condition holds, for at most ms, and fails with what was awaited otherwise. */
	static void waitFor(Device device, String what, BooleanSupplier ok, int ms) throws Exception {
		// The condition is checked before each 200 ms step, so a condition that already holds
		// costs no device time; with ms = 30000, at most 150 steps run before the assert reports
		// what was awaited.
		for (int t = 0; t < ms && !ok.getAsBoolean(); t += 200) {
			device.run(200);
		}
		assertTrue(what, ok.getAsBoolean());
	}

	/** Search by id from FindFriends; the other player's card then. */
	static ObjectCards openCard(Device device, int id) throws Exception {
		// Starts from the lobby: the find button opens FindFriends, where the id is typed and
		// searched.
		device.click("lobby_find_btn");
		device.runUntil(FindFriends.class, 30000);
		device.type("find_person_input", String.valueOf(id));
		device.click("search_confirm");
		ObjectCards card = (ObjectCards) device.runUntil(ObjectCards.class, 30000);
		// Waiting for dataLoaded keeps later clicks from landing before the server's reply has
		// filled the card.
		waitFor(device, "card loaded", () -> card.dataLoaded, 30000);
		device.run(1100); // the card ignores a click within 1 s of the last (GameDataUtil.isRapidClick)
		return card;
	}

	@After
	public void endProcess() throws Exception {
		// Ends the app process, so this test's screens are gone when the next test starts.
		Device.endProcess();
	}

	@Test
	public void goodFriendsAndFollowedLists() throws Exception {
		// Friendship is seeded on both sides, and one follow goes from me to a third account, so
		// each of the two tabs expects exactly one row.
		GameServer.Account followed = StartServices.game.newAccount("被关注者");
		social().state(me().id).friends.add(other.id);
		social().state(other.id).friends.add(me().id);
		social().state(me().id).follows.add(followed.id);
		// A distinct charm value lets the card's slot be matched to this friend's record.
		social().state(other.id).charm = 7;
		device.click("lobby_friend_btn");
		GoodFriends friends = (GoodFriends) device.runUntil(GoodFriends.class, 30000);
		waitFor(device, "friend from 4/101", () -> friends.friendAdapter.getCount() == 1, 30000);
		assertEquals(other.name, ((CardInfo) friends.friendAdapter.getItem(0)).getCardName());
		assertEquals(7, ((CardInfo) friends.friendAdapter.getItem(0)).getCardSlot()); // the charm the card shows
		// the heartbeat thread stores the records, then drops them; the store is read once then (a read polled
		// during its insert closes the app's one connection under it)
		waitFor(device, "the friend's record stored", () -> ApplicationContext.actionRecords.isEmpty(), 30000);
		assertTrue("the friend stored for the next start", LocalDataManager.getTypeOneFriendMap().containsKey(other.id));
		// Switching to the follows tab fills the second adapter; the friends adapter is not read
		// again.
		device.click("concern_choose");
		waitFor(device, "followed from 4/201", () -> friends.concernAdapter.getCount() == 1, 30000);
		assertEquals(followed.name, ((CardInfo) friends.concernAdapter.getItem(0)).getCardName());
	}

	@Test
	public void nearbyPlayersNearestFirst() throws Exception {
		// Two accounts at different distances: other sits next to the device's point and far much
		// farther away, so a nearest-first order puts other before far.
		GameServer.Account far = StartServices.game.newAccount("远方玩家");
		social().state(far.id).location = "31.23,121.47";
		social().state(other.id).location = "39.91,116.41";
		// The nearby list is sorted against the player's own location on the server, which the app
		// uploads after entering the lobby, so the test waits for it before opening FindFriends.
		waitFor(device, "own location from the location service (5/3)",
				() -> !social().state(me().id).location.isEmpty(), 30000);
		device.click("lobby_find_btn");
		FindFriends find = (FindFriends) device.runUntil(FindFriends.class, 30000);
		waitFor(device, "nearby from 4/107", () -> find.nearbyAdapter.getCount() >= 2, 30000);
		List<String> names = new java.util.ArrayList<>();
		// Reads the order from the shared nearbyPlayers list rather than from the laid-out rows.
		for (Object p : ApplicationContext.nearbyPlayers) {
			names.add(((CardInfo) p).getCardName());
		}
		// On failure, the message prints the whole name order.
		assertTrue(names.toString(), names.contains(far.name) && names.indexOf(other.name) < names.indexOf(far.name));
	}

	@Test
	public void nearbyListPulledDownRefreshes() throws Exception {
		social().state(other.id).location = "39.91,116.41";
		device.click("lobby_find_btn");
		FindFriends find = (FindFriends) device.runUntil(FindFriends.class, 30000);
		waitFor(device, "nearby from 4/107", () -> find.nearbyAdapter.getCount() >= 1, 30000);
		// The count before a new account appears, so the refresh must add exactly one row.
		int shown = find.nearbyAdapter.getCount();
		// More than one child means at least one row is laid out below the pull header, which is
		// where the drag starts.
		waitFor(device, "a row laid out under the header", () -> find.nearbyPlayerList.getChildCount() > 1, 30000);
		// The newcomer is created only after the first load, so it can reach the list only through
		// the pull-down refresh.
		social().state(StartServices.game.newAccount("新来的").id).location = "39.92,116.42";
		int[] at = new int[2];
		find.nearbyPlayerList.getLocationOnScreen(at);
		device.drag(at[0] + 20, at[1] + 30, at[0] + 20, at[1] + 640); // from the first row down, past the header's height
		waitFor(device, "the pulled list refreshed (4/10 -> 4/107)", () -> find.nearbyAdapter.getCount() == shown + 1, 30000);
		// After the refresh, the header's state text is back to its idle pull prompt.
		assertEquals("下拉刷新", ((TextView) find.nearbyPlayerList.findViewById(com.jalveren.mahjong.R.id.head_pull_state)).getText().toString());
	}

	@Test
	public void fourRankLists() throws Exception {
		// Gives other the top exp, gold and charm, plus two followers (me and a new fan), so it
		// should head all four rankings.
		other.exp = 99999;
		other.gold = 9999999;
		social().state(other.id).charm = 777;
		social().follow(me().id, other.id);
		social().follow(StartServices.game.newAccount("粉丝").id, other.id);
		device.click("lobby_find_btn");
		device.runUntil(FindFriends.class, 30000);
		// Tabs and rank lists are paired by index; each tab click fills its own static list.
		String[] tabs = { "attention_choose", "charm_choose", "experience_choose", "big_gold_choose" };
		List<?>[] lists = { ApplicationContext.rankList1, ApplicationContext.rankList2, ApplicationContext.rankList3,
				ApplicationContext.rankList4 };
		for (int i = 0; i < 4; i++) {
			device.click(tabs[i]);
			// Copies the list into an effectively final local, because the lambda cannot capture
			// the loop index.
			List<?> list = lists[i];
			waitFor(device, tabs[i] + " from 1/105", () -> list.size() > 0, 30000);
			// The tab name serves as the assert message, telling which ranking failed.
			assertEquals(tabs[i], other.name, ((SeatView) list.get(0)).getSeatName());
		}
	}

	@Test
	public void searchByIdFoundAndNotFound() throws Exception {
		device.click("lobby_find_btn");
		device.runUntil(FindFriends.class, 30000);
		// An id that no account holds, so the search yields only a toast.
		device.type("find_person_input", "99999999");
		device.click("search_confirm");
		// A fixed run instead of a wait, since no screen change marks the reply before the last
		// toast is read.
		device.run(2000);
		assertEquals("the code's not-found toast", device.top().getString(com.jalveren.mahjong.R.string.toast_no_user),
				Device.lastToast());
		// The same input field is reused on FindFriends for a search that succeeds.
		device.type("find_person_input", String.valueOf(other.id));
		device.click("search_confirm");
		ObjectCards card = (ObjectCards) device.runUntil(ObjectCards.class, 30000);
		waitFor(device, "card of the found player", () -> ((TextView) device.find("object_card_name")).getText()
				.toString().equals(other.name), 30000);
		// at no table: its last play, not 正在牌桌上
		assertTrue(((TextView) device.find("last_play_time")).getText().toString().startsWith("上次游戏："));
	}

	@Test
	public void otherPlayersCardFollowAndUnfollow() throws Exception {
		openCard(device, other.id);
		// One button toggles: the first click follows, and the same click on the reopened card
		// unfollows.
		device.click("object_card_concern");
		waitFor(device, "followed", () -> social().state(me().id).follows.contains(other.id), 30000);
		// The expected label is read from the app's resources through the top activity, so the
		// check uses the app's own strings.
		String followed = device.top().getString(com.jalveren.mahjong.R.string.app_concerned);
		waitFor(device, "card shows the follow", () -> followed.equals(((TextView) device.find("concern_change")).getText()
				.toString()), 30000);
		// Two backs leave the card and FindFriends, returning to the lobby where openCard starts.
		device.back();
		device.back();
		openCard(device, other.id); // shows the follow the server keeps
		device.click("object_card_concern");
		waitFor(device, "unfollowed", () -> !social().state(me().id).follows.contains(other.id), 30000);
		String follow = device.top().getString(com.jalveren.mahjong.R.string.app_concern);
		waitFor(device, "card shows no follow", () -> follow.equals(((TextView) device.find("concern_change")).getText()
				.toString()), 30000);
	}

	@Test
	public void otherPlayersCardAddAndDeleteFriend() throws Exception {
		openCard(device, other.id);
		// Sends a friend application; the friendship exists only after the other side accepts.
		device.click("friend");
		waitFor(device, "application on the server", () -> social().state(me().id).applied.contains(other.id), 30000);
		social().accept(other, me().id); // the other player accepts
		// Gives the accept time to reach the app, which updates both the in-memory friends and the
		// stored friend map.
		device.run(1500);
		assertTrue(social().state(me().id).friends.contains(other.id));
		assertTrue("added this run: in the friends list", ApplicationContext.friendCards.containsKey(other.id));
		assertTrue("kept for the next start", LocalDataManager.getTypeOneFriendMap().containsKey(other.id));
		device.back();
		device.back();
		// Keeps the card so its add-friend image can be read after the delete.
		ObjectCards card = openCard(device, other.id);
		device.click("friend"); // a friend now: the code asks first
		// Lets the confirm dialog show before its button is clicked.
		device.run(500);
		device.click("dialog_confirm");
		// Checks the other player's side, which the server clears on delete.
		waitFor(device, "deleted", () -> !social().state(other.id).friends.contains(me().id), 30000);
		// The background's source resource id shows that the card went back to its add-friend
		// state.
		waitFor(device, "card's add-friend state", () -> org.robolectric.Shadows.shadowOf(card.addFriendImage.getBackground())
				.getCreatedFromResId() == com.jalveren.mahjong.R.drawable.app_add_friend_txt, 5000);
		assertTrue(!ApplicationContext.friendCards.containsKey(other.id) && !LocalDataManager.getTypeOneFriendMap().containsKey(other.id));
	}

	@Test
	public void friendsCardInvitesToATableWithTheFriendsFace() throws Exception {
		// Friends on both sides, so the card offers a table invitation.
		social().state(me().id).friends.add(other.id);
		social().state(other.id).friends.add(me().id);
		// A face string unique to this account, expected back as the first avatar's name.
		other.face = "face" + other.id;
		openCard(device, other.id);
		device.click("table");
		InvitePerson invite = (InvitePerson) device.runUntil(InvitePerson.class, 30000);
		// the friend's tile by the face its record (4/114) carries, then the add and delete tiles
		waitFor(device, "the grid's tiles", () -> invite.gridView.getChildCount() == 3, 30000);
		assertEquals(other.id, ((AvatarInfo) ApplicationContext.avatarList.get(0)).getAvatarId());
		assertEquals(other.face, ((AvatarInfo) ApplicationContext.avatarList.get(0)).getAvatarName());
		// The first room, since setUp resets roomType to 0.
		assertEquals("初级场", ((TextView) device.find("table_type")).getText().toString());
		// the first room's table of the user's own (3/3, the room id after 1), and the invitation (3/10) to the friend
		int pending = social().state(other.id).pending.size();
		device.click("btn_confirm");
		device.runUntil(com.jalveren.mahjong.game.Open_Table.class, 30000);
		// Looks the TableService up by type, as social() does; get() throws if none is installed.
		TableService tables = (TableService) StartServices.game.handlers.stream().filter(h -> h instanceof TableService).findFirst().get();
		// The table held under my id must be in the first point level's room.
		assertEquals(ApplicationContext.pointLevels[0], tables.tables.get(me().id).room);
		waitFor(device, "the invitation", () -> social().state(other.id).pending.size() == pending + 1, 30000);
	}

	@Test
	public void myCardAndWhoFollowsMe() throws Exception {
		social().follow(other.id, me().id); // pushes 4/203 to me
		// Gives the follow push time to reach the app before the card is opened.
		device.run(1500);
		device.click("lobby_head");
		MyselfCard card = (MyselfCard) device.runUntil(MyselfCard.class, 30000);
		// The follower count on my card reaches 1 once other's follow is counted.
		waitFor(device, "own card from 4/114", () -> card.concernNumber.getText().toString().equals("1"), 30000);
		assertEquals(me().name, ((TextView) device.find("myself_card_name")).getText().toString());
		device.click("myslef_card_concern");
		ConcernMe concern = (ConcernMe) device.runUntil(ConcernMe.class, 30000);
		// Read at once after the screen opens, without polling.
		assertEquals(1, concern.concernAdapter.getCount());
		assertEquals(other.name, ((ClubInfo) concern.concernAdapter.getItem(0)).getClubName());
	}

	@Test
	public void chooseFriendsListsTheFriendsAndReachesTheReferrers() throws Exception {
		social().state(me().id).friends.add(other.id);
		social().state(other.id).friends.add(me().id);
		device.click("lobby_friend_btn");
		device.runUntil(GoodFriends.class, 5000);
		device.click("btn_open");
		device.runUntil(ChooseRoom.class, 5000);
		device.click("btn_confrim");
		ChooseFriends choose = (ChooseFriends) device.runUntil(ChooseFriends.class, 5000);
		// The adapter is null until the friends list arrives; a header count of one shows the list
		// carries its header row.
		waitFor(device, "friends list (3/104) under the header", () -> choose.adapter != null
				&& choose.friendsList.getHeaderViewsCount() == 1, 8000);
		assertEquals(1, choose.adapter.getCount());
		assertEquals(other.name, ((MatchInfo) choose.adapter.getItem(0)).getMatchName());
		// The header row leads to the referrer chooser.
		device.click("choose_friend_head_item");
		assertTrue(device.runUntil(ChooseReferrer.class, 5000) instanceof ChooseReferrer);
	}
}

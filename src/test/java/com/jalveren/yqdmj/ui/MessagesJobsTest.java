package com.jalveren.yqdmj.ui;

import static com.jalveren.yqdmj.ui.FriendsJobsTest.me;
import static com.jalveren.yqdmj.ui.FriendsJobsTest.social;
import static com.jalveren.yqdmj.ui.FriendsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.util.LocalDataManager;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.yqdmj.model.TableInfo;
import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.yqdmj.model.UserProfile;
import com.jalveren.yqdmj.widget.GiveGiftList;
import com.jalveren.yqdmj.widget.InGamingProgress;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.LooperMode;

import start.Device;
import start.StartServices;
import stubs.server.GameServer;

/** The messages jobs from the lobby: what other players send arrives through the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class MessagesJobsTest {
	static final int LETTERS = 2236419, FRIENDS = 2236416, GIFTS = 2236417, DEMANDS = 2236418, TABLES = 2236420;
	Device device;
	GameLobby lobby;
	GameServer.Account other;

	@Before
	public void setUp() throws Exception {
		StartServices.start();
		device = new Device();
		lobby = (GameLobby) device.enterLobby();
		other = StartServices.game.newAccount("来信人" + StartServices.game.accounts.size());
		device.run(1500);
	}

	/** Runs until what the other player sent shows in the lobby's unread count. */
	void arrived() throws Exception {
		waitFor(device, "the lobby's unread count", () -> lobby.findViewById(com.jalveren.mahjong.R.id.lobby_unread)
				.getVisibility() == View.VISIBLE, 30000);
	}

	/** The lobby's message button, then the hub's row of that kind; the screen it opens. */
	android.app.Activity openRow(int index, Class<?> screen) throws Exception {
		device.click("lobby_message_btn");
		MessageDetail hub = (MessageDetail) device.runUntil(MessageDetail.class, 30000);
		device.run(1000);
		if (screen.isInstance(device.top())) {
			return device.top(); // the hub forwards a single pending item itself
		}
		int row = -1;
		for (int i = 0; i < hub.adapter.getCount(); i++) {
			if (((TableInfo) hub.adapter.getItem(i)).getTableIndex() == index) {
				row = i + 1; // row 0 is the pull header
			}
		}
		assertTrue("row " + index + " in the message hub", row > 0);
		int r = row;
		ListView list = (ListView) device.find("message_detail_list");
		Device.onMain(() -> list.performItemClick(null, r, r));
		return device.runUntil(screen, 30000);
	}

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void endProcess() throws Exception {
		TimeZone.setDefault(zone);
		Device.endProcess();
	}

	@Test
	public void unreadCountsInTheLobbyAndTheHub() throws Exception {
		social().letter(other.id, me().id, "在吗");
		social().gift(other.id, me().id, 1, 10);
		waitFor(device, "two unread in the lobby", () -> lobby.findViewById(com.jalveren.mahjong.R.id.lobby_unread)
				.getVisibility() == View.VISIBLE && "2".equals(((TextView) lobby.findViewById(
						com.jalveren.mahjong.R.id.lobby_unread)).getText().toString()), 30000);
		device.click("lobby_message_btn");
		MessageDetail hub = (MessageDetail) device.runUntil(MessageDetail.class, 30000);
		ArrayList<Integer> kinds = new ArrayList<>();
		for (int i = 0; i < hub.adapter.getCount(); i++) {
			kinds.add(((TableInfo) hub.adapter.getItem(i)).getTableIndex());
		}
		assertTrue(kinds.toString(), kinds.contains(LETTERS) && kinds.contains(GIFTS));
		assertEquals(((PlayerInfo) ApplicationContext.giftMessages.get(ApplicationContext.giftMessages.size() - 1))
				.getPlayerSign(), ((TableInfo) hub.adapter.getItem(row(hub, GIFTS))).getTableStatus());
		social().demand(other.id, me().id, 1); // a demand and a letter while the hub is open
		social().letter(other.id, me().id, "还在吗");
		waitFor(device, "the open hub's rows", () -> row(hub, DEMANDS) >= 0
				&& "还在吗".equals(((TableInfo) hub.adapter.getItem(row(hub, LETTERS))).getTableStatus()), 30000);
		int r = row(hub, LETTERS) + 1; // a long press on the chat's row, 删除该聊天
		ListView list = (ListView) device.find("message_detail_list");
		Device.onMain(() -> {
			list.getOnItemLongClickListener().onItemLongClick(list, null, r, r);
			Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		});
		waitFor(device, "the chat gone from the hub", () -> row(hub, LETTERS) < 0, 10000);
	}

	/** The hub's adapter index of the row of that kind, -1 while there is none. */
	static int row(MessageDetail hub, int kind) {
		for (int i = 0; i < hub.adapter.getCount(); i++) {
			if (((TableInfo) hub.adapter.getItem(i)).getTableIndex() == kind) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void lettersReceiveReplyAndAnEmptyOne() throws Exception {
		social().letter(other.id, me().id, "一起打牌吗");
		arrived();
		openRow(LETTERS, LetterMessage.class);
		boolean shown = false;
		for (Object m : LetterMessage.messages) {
			shown |= "一起打牌吗".equals(((MessageInfo) m).getTableHost());
		}
		assertTrue("the received letter: " + LetterMessage.messages.size() + " on " + device.top() + " with "
				+ ApplicationContext.letterFriendId + "/" + other.id, shown);
		social().letter(other.id, me().id, "还在吗"); // on the open conversation
		waitFor(device, "the letter in the open conversation", () -> ((MessageInfo) LetterMessage.messages
				.get(LetterMessage.messages.size() - 1)).getTableHost().equals("还在吗"), 30000);
		device.type("letter_message_list_edit", "   ");
		device.click("publish"); // blank: nothing is sent
		device.run(1000);
		assertEquals(0, pendingFor(other.id));
		device.type("letter_message_list_edit", "好的");
		device.click("publish");
		waitFor(device, "reply kept for the other player, who is offline", () -> pendingFor(other.id) == 1, 30000);
	}

	static int pendingFor(int id) {
		return social().state(id).pending.size();
	}

	@Test
	public void friendRecommendationAdded() throws Exception {
		social().apply(other.id, me().id);
		arrived();
		FriendsMessage friends = (FriendsMessage) openRow(FRIENDS, FriendsMessage.class);
		assertEquals(1, friends.messageAdapter.getCount());
		int n = ApplicationContext.friendApplyList.size();
		social().apply(StartServices.game.newAccount("申请人").id, me().id); // on its open screen: stored read
		waitFor(device, "the second apply", () -> ApplicationContext.friendApplyList.size() > n, 30000);
		assertEquals("true", ((PlayerInfo) ApplicationContext.friendApplyList.get(n)).getPlayerGroup());
		ListView list = (ListView) device.find("friends_message_list");
		Device.onMain(() -> friends.messageAdapter.getView(0, null, list)
				.findViewById(com.jalveren.mahjong.R.id.friends_message_item_add).performClick());
		waitFor(device, "friends on the server", () -> social().state(me().id).friends.contains(other.id), 30000);
		// the card is stored before it is listed; the store is read once then (every read closes the app's one
		// connection, so a read polled during the parser's insert would lose it)
		waitFor(device, "the friend's card", () -> ApplicationContext.friendCards.containsKey(other.id), 30000);
		assertTrue("the friend's card, kept", LocalDataManager.getTypeOneFriendMap().containsKey(other.id));
	}

	@Test
	public void giftReceivedAndThanked() throws Exception {
		social().gift(other.id, me().id, 1, 10);
		waitFor(device, "the gift's notice", () -> (other.name + "送给您一个礼物").equals(notice()), 8000);
		arrived();
		GiftMessage gifts = (GiftMessage) openRow(GIFTS, GiftMessage.class);
		assertEquals(1, gifts.giftAdapter.getCount());
		assertEquals("鲜花", ((PlayerInfo) gifts.giftAdapter.getItem(0)).getPlayerSign()); // giftlist.xml's gift 1
		social().gift(other.id, me().id, 1, 10); // on its open screen: stored read
		waitFor(device, "the second gift", () -> gifts.giftAdapter.getCount() == 2, 30000);
		assertEquals(0, LocalDataManager.countUnreadGiftPraise(3));
		ListView list = (ListView) device.find("gift_message_list");
		Device.onMain(() -> gifts.giftAdapter.getView(0, null, list)
				.findViewById(com.jalveren.mahjong.R.id.gift_message_item_thanks).performClick());
		device.runUntil(ThanksObjects.class, 30000);
		int before = pendingFor(other.id); // the giver is offline: letters wait for it
		device.click("btn_send");
		waitFor(device, "thanks sent to the giver", () -> pendingFor(other.id) == before + 1, 30000);
	}

	@Test
	public void demandAnsweredWithTheDemandedGift() throws Exception {
		social().demand(other.id, me().id, 1);
		arrived();
		DemandMessage demands = (DemandMessage) openRow(DEMANDS, DemandMessage.class);
		assertEquals(1, demands.demandAdapter.getCount());
		UserProfile demand = (UserProfile) demands.demandAdapter.getItem(0);
		assertEquals("鲜花 100", demand.getUserTitle() + " " + demand.getDiamonds());
		// once the row shows the sender's loaded head, a touch at the centre of its frame opens the sender's card
		waitFor(device, "the row drawn with the sender's head", () -> demand.getAvatarImage() != null && ((android.graphics.drawable.BitmapDrawable)
				((android.widget.ImageView) device.find("demand_message_item_head")).getDrawable()).getBitmap() == demand.getAvatarImage(), 30000);
		// a touch that a redraw of the list takes from its row (any head loaded redraws it) is made again, as a user would
		for (int i = 0; i < 5 && !(device.top() instanceof ObjectCards); i++) {
			View frame = device.find("demand_message_item_frame");
			int[] at = new int[2];
			frame.getLocationOnScreen(at);
			device.tap(at[0] + frame.getWidth() / 2f, at[1] + frame.getHeight() / 2f);
			device.runUntil(ObjectCards.class, 3000);
		}
		assertTrue(device.top() instanceof ObjectCards);
		device.back();
		device.runUntil(DemandMessage.class, 15000);
		int n = ApplicationContext.requestMessages.size();
		social().demand(other.id, me().id, 1); // on its open screen: stored read
		waitFor(device, "the second demand", () -> ApplicationContext.requestMessages.size() > n, 30000);
		assertEquals("true", ((UserProfile) ApplicationContext.requestMessages.get(n)).getUserFrame());
		ListView list = (ListView) device.find("demand_message_list");
		Device.onMain(() -> demands.demandAdapter.getView(0, null, list)
				.findViewById(com.jalveren.mahjong.R.id.send_add).performClick());
		device.runUntil(GiveGiftList.class, 30000);
		assertEquals(other.id, ApplicationContext.targetUserId);
		assertEquals(1, device.top().getIntent().getIntExtra("giftId", 0));
	}

	@Test
	public void tableInvitationAccepted() throws Exception {
		social().inviteToTable(other.id, me().id, 4242, ApplicationContext.pointLevels[0]); // a table that is gone
		arrived();
		TableMessage tables = (TableMessage) openRow(TABLES, TableMessage.class);
		assertEquals(1, tables.adapter.getCount());
		int n = ApplicationContext.tableInviteList.size();
		stubs.server.Peer tester = StartServices.peer();
		tester.act(me().id, "table"); // 测试玩家's table in the front room, invited on its open screen
		waitFor(device, "the second invitation", () -> ApplicationContext.tableInviteList.size() > n, 30000);
		assertEquals("true", ((MessageInfo) ApplicationContext.tableInviteList.get(n)).getTableStatus());
		int table = ((MessageInfo) ApplicationContext.tableInviteList.get(n)).getTableRule();
		waitFor(device, "the second row", () -> tables.adapter.getCount() == 2, 30000);
		assertEquals("初级场", ((TextView) row(tables, table).findViewById(com.jalveren.mahjong.R.id.table_message_item_room)).getText());
		// the gone table's refusal (3/107) is told, not waited on
		row(tables, 4242).findViewById(com.jalveren.mahjong.R.id.table_message_item_accept).performClick();
		waitFor(device, "the refusal", () -> "该牌局已取消".equals(Device.lastToast()) && !(device.top() instanceof InGamingProgress), 10000);
		// 测试玩家's table: the user is seated with him
		row(tables, table).findViewById(com.jalveren.mahjong.R.id.table_message_item_accept).performClick();
		device.runUntil(com.jalveren.mahjong.game.Open_Table.class, 30000);
		waitFor(device, "the user and 测试玩家 seated", () -> seated(me().id) && seated(tester.id), 10000);
	}

	/** The row of the invitation to the table on the invitations screen, made on the main thread. */
	static View row(TableMessage tables, int table) {
		View[] row = { null };
		Device.onMain(() -> {
			for (int i = 0; i < tables.adapter.getCount(); i++) {
				if (((MessageInfo) tables.adapter.getItem(i)).getTableRule() == table) {
					row[0] = tables.adapter.getView(i, null, (ListView) tables.findViewById(com.jalveren.mahjong.R.id.table_message_list));
				}
			}
		});
		return row[0];
	}

	static boolean seated(int id) {
		for (Object c : new ArrayList<>(com.jalveren.yqdmj.global.GameGlobals.chairList)) {
			if (((com.jalveren.mahjong.game.ChairInfo) c).user.userId == id) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void friendApplyAtNightWhileActiveIsShown() throws Exception {
		// the device's clock at 03:00, in the hours the code keeps quiet but for a user active within 3 minutes
		int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(3 - hour + 12, 24) - 12)));
		social().apply(other.id, me().id);
		waitFor(device, "the notice of the apply", () -> (other.name + "发来一条好友申请消息").equals(notice()), 8000);
	}

	/** The notice on top of the screen (ToastHelper's, private, read on the main thread): its name and text. */
	static String notice() {
		String[] text = { "" };
		Device.onMain(() -> {
			try {
				java.lang.reflect.Field f = com.jalveren.mahjong.util.ToastHelper.class.getDeclaredField("noticeView");
				f.setAccessible(true);
				View v = (View) f.get(null);
				text[0] = v == null ? "" : ((TextView) v.findViewById(com.jalveren.mahjong.R.id.toast_name)).getText().toString()
						+ ((TextView) v.findViewById(com.jalveren.mahjong.R.id.toast_content)).getText();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		return text[0];
	}

	@Test
	public void systemHintListed() throws Exception {
		social().hint(me().id, "系统消息", "今晚维护");
		arrived();
		openRow(LETTERS, LetterMessage.class);
		waitFor(device, "the hint on the letter screen", () -> {
			for (Object m : LetterMessage.messages) {
				if ("今晚维护".equals(((MessageInfo) m).getTableHost())) {
					return true;
				}
			}
			return false;
		}, 30000);
	}
}

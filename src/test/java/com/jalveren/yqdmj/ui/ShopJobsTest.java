/*
 * Robolectric UI tests that drive the game app from its lobby against stub servers started again
 * for each test. They cover a gold top-up that ends unpaid, the two table lists of the supply
 * screen with their player view and join, and the player search by gold range and gender. Each
 * test clicks views by resource name and waits for screens with runUntil and for asynchronous
 * results with waitFor. It then checks the app's static ApplicationContext fields and the stub
 * server's accounts.
 */
package com.jalveren.yqdmj.ui;

import static com.jalveren.yqdmj.ui.FriendsJobsTest.me;
import static com.jalveren.yqdmj.ui.LobbyJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.Position;
import com.jalveren.yqdmj.widget.InGamingProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import start.Device;
import start.StartServices;
import stubs.server.AccountService;
import stubs.server.GameServer;
import stubs.server.TableService;

/** Top-up from the gold screen, the table supply lists and the player search, from the lobby. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ShopJobsTest {
	/**
	 * The simulated device the test clicks, types and waits on; setUp builds a new one for each
	 * test.
	 */
	private Device device;

	@Before
	public void setUp() throws Exception {
		// The stub services start before the Device is built and the lobby entered, so every test
		// begins at the lobby against freshly started services.
		StartServices.start();
		device = new Device();
		LobbyJobsTest.enter(device);
	}

	/** The screens of a test end with it (Robolectric does not destroy them), as a new start finds none. */
	@After
	public void tearDown() throws Exception {
		Device.endProcess();
	}

	/** Presses a button of a list's row as the adapter builds it. */
	private void pressInRow(ListView list, int row, int button) throws Exception {
		// getView is given a null convertView, so the adapter inflates a new row and the click
		// goes to that row's button rather than to a view on screen. The click runs on the main
		// thread through Device.onMain, and device.run(1000) then lets the work it starts proceed.
		Device.onMain(() -> list.getAdapter().getView(row, null, list).findViewById(button).performClick());
		device.run(1000);
	}

	@Test
	public void topUpEndsUnpaid() throws Exception {
		device.click("lobby_gold_btn");
		device.runUntil(ObtainGold.class, 10000);
		device.click("top_up");
		ListView list = (ListView) device.find("top_up_list");
		// The top-up list must hold one row for each entry of ApplicationContext.moneyList.
		assertEquals(ApplicationContext.moneyList.size(), list.getAdapter().getCount());
		// Gold is read before the purchase so the last assertion can show that the unpaid payment
		// added nothing to the account.
		int gold = me().gold;
		pressInRow(list, 0, R.id.buy);
		// Waits up to 15 s for the payment's "unpaid" toast before checking the balance.
		waitFor(device, "the payment's answer", () -> ShadowToast.showedToast("unpaid"), 15000);
		assertEquals(gold, me().gold);
	}

	@Test
	public void tableSupplyPlayersAndJoin() throws Exception {
		// Two fresh accounts that the stub service seats at a table below, so the table shows two
		// players.
		GameServer.Account a = StartServices.game.newAccount("Supply A"), b = StartServices.game.newAccount("Supply B");
		// the server makes the player a member and drops the connection; the app logs in again and is told so
		int id = ApplicationContext.userId;
		me().memberLevel = 10;
		me().disconnect();
		waitFor(device, "a member after the new login", () -> ApplicationContext.isVipMember, 20000);
		assertEquals(id, ApplicationContext.userId);
		// The table number is derived from the first account's id, for example id 1234 gives 700 +
		// 34 = 734, so each run uses its own table.
		int table = 700 + a.id % 100;
		AccountService.of(StartServices.game).table(table, 10001, a.id, b.id);
		device.click("btn_lobby_lantern_right");
		SupplyCustomerService supply = (SupplyCustomerService) device.runUntil(SupplyCustomerService.class, 10000);
		ListView tables = supply.firstList;
		waitFor(device, "the first room's tables (3/113)", () -> tables.getAdapter() != null && tables.getAdapter().getCount() > 0, 15000);
		// The new table is expected in the list's last row; X of its Position is the table number
		// and Y is 2, matching the two seated accounts.
		int row = tables.getAdapter().getCount() - 1;
		assertEquals(table, ((Position) tables.getAdapter().getItem(row)).getPositionX());
		assertEquals(2, ((Position) tables.getAdapter().getItem(row)).getPositionY());
		// Pressing look_info in that row opens SupplyUserInfo, whose list must then show exactly
		// the two seated players.
		pressInRow(tables, row, R.id.look_info);
		device.runUntil(SupplyUserInfo.class, 10000);
		ListView players = (ListView) device.find("supply_ApplicationContext_list");
		waitFor(device, "the table's players (3/114)", () -> players.getAdapter() != null && players.getAdapter().getCount() == 2, 15000);
		// Joining opens InGamingProgress with ApplicationContext.tableId set to the chosen table,
		// and back must leave that screen.
		device.click("join_table");
		device.runUntil(InGamingProgress.class, 10000);
		assertEquals(table, ApplicationContext.tableId);
		device.back();
		assertTrue(!(device.top() instanceof InGamingProgress));
	}

	@Test
	public void tableOfTheOtherPhoneWaitingInTheSupplyLists() throws Exception {
		// Same membership step as the test above: raise the level, drop the connection and wait
		// for the re-login to report membership.
		me().memberLevel = 10;
		me().disconnect();
		waitFor(device, "a member after the new login", () -> ApplicationContext.isVipMember, 20000);
		// the other phone opens a table of the second room and waits at it (its invitation goes to the user)
		StartServices.game.byName("tester").gold = 5000;
		stubs.server.Peer peer = StartServices.peer();
		peer.act(ApplicationContext.userId, "table " + ApplicationContext.pointLevels[1]);
		device.click("btn_lobby_lantern_right");
		SupplyCustomerService supply = (SupplyCustomerService) device.runUntil(SupplyCustomerService.class, 10000);
		// The table id is read from the second registered handler, a TableService, by the peer's
		// id, so the test can find that table in the list.
		int table = ((TableService) StartServices.game.handlers.get(1)).tables.get(peer.id).id;
		ListView tables = supply.secondList;
		// One-element array so the lambda can record the matching row; -1 means the table is not
		// listed yet. The scan runs over all rows on each poll, and the last match wins.
		int[] row = { -1 };
		waitFor(device, "the other phone's table (3/113)", () -> {
			for (int i = 0; tables.getAdapter() != null && i < tables.getAdapter().getCount(); i++) {
				row[0] = ((Position) tables.getAdapter().getItem(i)).getPositionX() == table ? i : row[0];
			}
			return row[0] >= 0;
		}, 15000);
		// Only the peer sits at its table, and Y of its Position is 1.
		assertEquals(1, ((Position) tables.getAdapter().getItem(row[0])).getPositionY());
		pressInRow(tables, row[0], R.id.look_info);
		device.runUntil(SupplyUserInfo.class, 10000);
		ListView players = (ListView) device.find("supply_ApplicationContext_list");
		waitFor(device, "the table's player (3/114)", () -> players.getAdapter() != null && players.getAdapter().getCount() == 1, 15000);
		// The name shown in the player's row, built by the adapter, must equal the tester
		// account's expected display name.
		assertEquals("测试玩家", ((android.widget.TextView) players.getAdapter().getView(0, null, players).findViewById(R.id.ApplicationContext_name)).getText().toString());
	}

	@Test
	public void customerSearch() throws Exception {
		// The gold of 3210 lies inside the 3200 to 3300 range searched below, and the gender is
		// set so the female filter keeps this account.
		GameServer.Account found = StartServices.game.newAccount("Search Hit");
		found.gold = 3210;
		found.gender = 1;
		device.click("btn_lobby_lantern_left");
		device.runUntil(ForCustomerChoose.class, 10000);
		// A non-numeric minimum is refused with a toast before any search is sent.
		device.type("for_customer_choose_min", "abc");
		device.click("for_customer_choose_search");
		assertTrue(ShadowToast.showedToast("输入的金币数只包含数字"));
		device.type("for_customer_choose_min", "3200");
		device.type("for_customer_choose_max", "3300");
		device.click("for_customer_choose_female");
		device.click("for_customer_choose_search");
		ListView list = (ListView) device.find("for_customer_choose_list");
		waitFor(device, "search result (1/110)", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000);
		// Exactly one account matches both the gold range and the gender.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Search Hit", ((CardInfo) list.getAdapter().getItem(0)).getCardName());
		// An item click with a null view on row 0 opens ObjectCards and sets
		// ApplicationContext.targetUserId to the account that was found.
		Device.onMain(() -> list.performItemClick(null, 0, 0));
		device.runUntil(ObjectCards.class, 10000);
		assertEquals(found.id, ApplicationContext.targetUserId);
	}
}

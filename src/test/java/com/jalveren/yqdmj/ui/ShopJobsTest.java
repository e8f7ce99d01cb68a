package com.jalveren.yqdmj.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.Position;
import com.jalveren.yqdmj.widget.InGamingProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;
import start.StartServices;
import stubs.server.AccountService;
import stubs.server.GameServer;

/** Top-up from the gold screen, the table supply lists and the player search. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	private Device device;

	@Before
	public void setUp() throws Exception {
		StartServices.start();
		device = new Device();
		device.enterLobby();
	}

	/** Presses a button of a list's row as the adapter builds it. */
	private void pressInRow(String list, int row, int button) throws Exception {
		ListView v = (ListView) device.find(list);
		v.getAdapter().getView(row, null, v).findViewById(button).performClick();
		device.run(1000);
	}

	@Test
	public void topUpEndsUnpaid() throws Exception {
		GameServer.Account me = StartServices.game.accounts.get(ApplicationContext.userId);
		device.click("lobby_gold_btn");
		device.runUntil(ObtainGold.class, 3000);
		device.click("top_up");
		ListView list = (ListView) device.find("top_up_list");
		assertEquals(ApplicationContext.moneyList.size(), list.getAdapter().getCount());
		int gold = me.gold;
		pressInRow("top_up_list", 0, R.id.buy);
		assertEquals("unpaid", Device.lastToast());
		assertEquals(gold, me.gold);
	}

	@Test
	public void tableSupplyPlayersAndJoin() throws Exception {
		GameServer.Account a = StartServices.game.newAccount("Supply A"), b = StartServices.game.newAccount("Supply B");
		// nothing in the lobby opens the supply screen while ApplicationContext.supplyEnabled is unset
		SupplyCustomerService supply = (SupplyCustomerService) device.launch(SupplyCustomerService.class.getName());
		int table = 700 + a.id % 100;
		AccountService.of(StartServices.game).table(table, 10001, a.id, b.id);
		device.run(1000);
		ListView tables = supply.firstList;
		int row = tables.getAdapter().getCount() - 1;
		assertEquals(table, ((Position) tables.getAdapter().getItem(row)).getPositionX());
		assertEquals(2, ((Position) tables.getAdapter().getItem(row)).getPositionY());
		tables.getAdapter().getView(row, null, tables).findViewById(R.id.look_info).performClick();
		device.runUntil(SupplyUserInfo.class, 2000);
		device.run(1000);
		assertEquals(2, ((ListView) device.find("supply_ApplicationContext_list")).getAdapter().getCount());
		device.click("join_table");
		device.runUntil(InGamingProgress.class, 2000);
		assertEquals(table, ApplicationContext.tableId);
	}

	@Test
	public void customerSearch() throws Exception {
		GameServer.Account found = StartServices.game.newAccount("Search Hit");
		found.gold = 3210;
		found.gender = 1;
		device.launch(ForCustomerChoose.class.getName());
		device.type("for_customer_choose_min", "abc");
		device.click("for_customer_choose_search");
		assertEquals("输入的金币数只包含数字", Device.lastToast());
		device.type("for_customer_choose_min", "3200");
		device.type("for_customer_choose_max", "3300");
		device.click("for_customer_choose_female");
		device.click("for_customer_choose_search");
		device.run(1000);
		ListView list = (ListView) device.find("for_customer_choose_list");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Search Hit", ((CardInfo) list.getAdapter().getItem(0)).getCardName());
		list.performItemClick(null, 0, 0);
		device.runUntil(ObjectCards.class, 2000);
		assertEquals(found.id, ApplicationContext.targetUserId);
	}
}

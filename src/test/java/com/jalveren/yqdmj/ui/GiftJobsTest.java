package com.jalveren.yqdmj.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.widget.ChooseGiftPage;
import com.jalveren.yqdmj.widget.DemandGiftList;
import com.jalveren.yqdmj.widget.GiveGiftList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;
import start.StartServices;
import stubs.server.AccountService;
import stubs.server.GameServer;

/** Gifts from another player's card: giving one (the gold check) and demanding one (once per player per day). */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {
	private Device device;
	private GameServer.Account me, other;

	@Before
	public void setUp() throws Exception {
		StartServices.start();
		device = new Device();
		device.enterLobby();
		me = StartServices.game.accounts.get(ApplicationContext.userId);
		other = StartServices.game.newAccount("Gift Friend");
		// the card of another player, as the find and rank lists open it
		ApplicationContext.targetUserId = other.id;
		device.launch(new Intent(Device.app(), ObjectCards.class));
		device.run(1000);
	}

	/** The card's gift button, the chooser's give or demand button, then a gift of the grid and the list's ok. */
	private void choose(String button, Class<?> list, int gift) throws Exception {
		if (!(device.top() instanceof ChooseGiftPage) && !list.isInstance(device.top())) {
			press(device, "gift");
			device.runUntil(ChooseGiftPage.class, 2000);
			device.click(button);
			device.runUntil(list, 3000);
		}
		GridView grid = (GridView) device.find("gift_list");
		if (gift >= 0) {
			grid.performItemClick(grid, gift, gift);
		}
		device.click("btn_demand_ok");
		device.run(1500);
	}

	/** Presses the button with this text on the top screen: the buttons whose layouts name only an onClick handler. */
	static void press(Device device, String text) throws Exception {
		Button b = button(device.top().getWindow().getDecorView(), text);
		if (b == null) {
			throw new IllegalArgumentException("no button " + text + " on " + device.top());
		}
		b.performClick();
		device.run(300);
	}

	private static Button button(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void giveGiftChecksTheGold() throws Exception {
		int gold = me.gold;
		choose("btn_give", GiveGiftList.class, 3); // 5000 gold, more than a new player has
		assertEquals(Device.app().getString(R.string.give_no_gold), Device.lastToast());
		choose("btn_give", GiveGiftList.class, 0); // 100 gold
		assertEquals(Device.app().getString(R.string.give_success), Device.lastToast());
		assertEquals(gold - 100, me.gold);
		assertEquals(1, AccountService.of(StartServices.game).charm(other.id));
	}

	@Test
	public void demandGiftOncePerPlayerPerDay() throws Exception {
		choose("btn_demand", DemandGiftList.class, -1);
		assertEquals(Device.app().getString(R.string.demand_no_choose), Device.lastToast());
		choose("btn_demand", DemandGiftList.class, 1);
		assertEquals("索取礼物成功", Device.lastToast());
		assertEquals(ObjectCards.class, device.top().getClass());
		choose("btn_demand", DemandGiftList.class, 1);
		assertEquals(Device.app().getString(R.string.demand_choosed), Device.lastToast());
	}
}

/*
 * Checks gifts sent from another player's card: a give must pass the gold check, and a demand must
 * pass the once-only check. setUp enters the lobby and opens other's card through
 * FriendsJobsTest.openCard. choose walks from the card to a gift list and confirms a pick, and
 * toast and until poll the device for the outcome, which the give test then checks against the
 * server accounts' gold and charm.
 */
package com.jalveren.yqdmj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.widget.ChooseGiftPage;
import com.jalveren.yqdmj.widget.DemandGiftList;
import com.jalveren.yqdmj.widget.GiveGiftList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import start.Device;
import start.StartServices;
import stubs.server.AccountService;
import stubs.server.GameServer;

/** Gifts from another player's card: giving one (the gold check) and demanding one (once per player per day). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class GiftJobsTest {
	private Device device;
	private GameServer.Account me, other;

	@Before
	public void setUp() throws Exception {
		StartServices.start();
		device = new Device();
		device.enterLobby();
		// The logged-in account, read after login by the id the app stored.
		me = StartServices.game.accounts.get(ApplicationContext.userId);
		other = StartServices.game.newAccount("Gift Friend");
		// Every test starts on the other player's card.
		FriendsJobsTest.openCard(device, other.id);
	}

	/** The card's gift button, the chooser's give or demand button, then a gift of the grid and the list's ok. */
	private void choose(String button, Class<?> list, int gift) throws Exception {
		// Navigates only when neither the chooser nor the wanted list is on top; when the list is
		// still showing, the next pick is made on it directly.
		if (!(device.top() instanceof ChooseGiftPage) && !list.isInstance(device.top())) {
			device.click("gift");
			device.runUntil(ChooseGiftPage.class, 10000);
			device.click(button);
			device.runUntil(list, 10000);
		}
		GridView grid = (GridView) device.find("gift_list");
		// A negative gift clicks nothing, so the list's own check for no choice is tested.
		if (gift >= 0) {
			// Runs the click on the main thread; both position and id are the gift index.
			Device.onMain(() -> grid.performItemClick(grid, gift, gift));
		}
		device.click("btn_demand_ok");
		// Gives the reply time before the caller reads the toast.
		device.run(1500);
	}

	/** Runs until the condition holds, for at most ms. */
	static boolean until(Device device, java.util.function.BooleanSupplier done, int ms) throws Exception {
		// The same 200 ms polling as FriendsJobsTest.waitFor, but it returns the result for the
		// caller to assert.
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 200) {
			device.run(200);
		}
		return done.getAsBoolean();
	}

	/** Whether the toast shows within 10 s. */
	static boolean toast(Device device, String text) throws Exception {
		return until(device, () -> text.equals(Device.lastToast()), 10000);
	}

	@After
	public void endProcess() throws Exception {
		Device.endProcess();
	}

	@Test
	public void giveGiftChecksTheGold() throws Exception {
		// Gold before both gives; only the 100 gold give that succeeds should be deducted.
		int gold = me.gold;
		choose("btn_give", GiveGiftList.class, 3); // 5000 gold, more than a new player has
		assertTrue(toast(device, Device.app().getString(R.string.give_no_gold)));
		choose("btn_give", GiveGiftList.class, 0); // 100 gold
		assertTrue(toast(device, Device.app().getString(R.string.give_success)));
		assertEquals(gold - 100, me.gold);
		// The accepted gift adds one charm to the receiver.
		assertEquals(1, AccountService.of(StartServices.game).charm(other.id));
	}

	@Test
	public void demandGiftOncePerPlayerPerDay() throws Exception {
		choose("btn_demand", DemandGiftList.class, -1);
		assertTrue(toast(device, Device.app().getString(R.string.demand_no_choose)));
		choose("btn_demand", DemandGiftList.class, 1);
		assertTrue(Device.lastToast(), toast(device, "索取礼物成功"));
		// After a successful demand the card is back on top, so the next choose reopens the
		// chooser.
		assertTrue(until(device, () -> device.top() instanceof ObjectCards, 10000));
		// The same player again on the same day, so the demand is refused with the
		// already-demanded toast.
		choose("btn_demand", DemandGiftList.class, 1);
		assertTrue(toast(device, Device.app().getString(R.string.demand_choosed)));
	}
}

package com.jalveren.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalveren.yqdmj.ui.GameLobby;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import start.Device;
import start.StartServices;
import stubs.server.GameServer;

/** The first start against the game server stand-in: the splash, then "in come" as a new guest. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class StartJobsTest {
	private final Device device = new Device();

	@Before
	public void services() throws Exception {
		StartServices.start();
	}

	private String text(String id) {
		return ((TextView) device.find(id)).getText().toString();
	}

	@Test
	public void splashThenGuestEntersTheLobby() throws Exception {
		device.launch("com.jalveren.mahjong.HomePageActivity");
		device.find("company_icon_anim");
		device.waitFor("in_come", 20000);
		device.click("in_come");
		assertTrue(device.runUntil(GameLobby.class, 30000) instanceof GameLobby);
		device.run(1000);
		GameServer.Account me = StartServices.game.accounts.get(ApplicationContext.userId);
		assertTrue("the guest's name", !me.name.isEmpty());
		assertEquals(me.name, text("lobby_name"));
		assertEquals(String.valueOf(ApplicationContext.userInfo.getGold()), text("lobby_gold"));
		// the next start logs in by the saved id from this phone, without the login screen; from another it is refused
		device.restart();
		assertTrue(device.runUntil(GameLobby.class, 30000) instanceof GameLobby);
		me.device = "another phone";
		device.restart();
		for (int t = 0; t < 300 && !"账号或密码有误".equals(Device.lastToast()); t++) {
			device.run(100);
		}
		assertEquals("账号或密码有误", Device.lastToast());
	}

	@Test
	@Config(qualifiers = "de-w480dp-h854dp")
	public void guestOnAGermanPhoneEntersTheLobby() throws Exception {
		// the screen's two ratios agree (1.00), which German writes with a decimal comma
		assertTrue(device.enterLobby() instanceof GameLobby);
	}
}

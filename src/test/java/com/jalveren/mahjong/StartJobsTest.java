package com.jalveren.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.jalveren.yqdmj.ui.GameLobby;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import start.Device;
import start.StartServices;
import stubs.server.GameServer;

/** The start path against the game server stand-in: splash, guest entry, login with account and password. */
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

	/** A device on which the app ran before and nobody is logged in: the login screen opens. */
	private void openLogin() throws Exception {
		Device.app().getSharedPreferences("isFirstLogin", Context.MODE_PRIVATE).edit().putInt("isFirstLogin", 10).commit();
		device.launch("com.jalveren.mahjong.HomePageActivity");
		device.run(4500);
	}

	@Test
	public void splashThenGuestEntersTheLobby() throws Exception {
		device.launch("com.jalveren.mahjong.HomePageActivity");
		device.find("company_icon_anim");
		device.run(4500);
		device.click("in_come");
		assertTrue(device.runUntil(GameLobby.class, 15000) instanceof GameLobby);
		device.run(1000);
		GameServer.Account me = StartServices.game.accounts.get(ApplicationContext.userId);
		assertEquals(me.name, text("lobby_name"));
		assertEquals(String.valueOf(me.gold), text("lobby_gold"));
	}

	@Test
	public void accountAndPasswordOpenTheLobby() throws Exception {
		openLogin();
		device.type("home_account", "tester");
		device.type("home_password", "secret1");
		device.click("start_game");
		assertTrue(device.runUntil(GameLobby.class, 15000) instanceof GameLobby);
		device.run(1000);
		assertEquals("测试玩家", text("lobby_name"));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreToldApart() throws Exception {
		openLogin();
		device.click("start_game");
		assertEquals(Device.app().getString(R.string.toast_please_input), Device.lastToast());
		device.type("home_account", "tester");
		device.click("start_game");
		assertEquals(Device.app().getString(R.string.toast_please_input_password), Device.lastToast());
		device.type("home_password", "wrong");
		device.click("start_game");
		device.run(3000);
		assertEquals("账号或密码有误", Device.lastToast());
	}
}

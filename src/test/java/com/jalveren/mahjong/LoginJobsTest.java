/*
 * Drives the login screen of a returning player through a test device against the game server
 * started before each test. Each test sets the first-login preference, launches HomePageActivity,
 * types account and password and taps start_game, then checks toasts, the top screen and saved
 * preferences. The name-ascending sorter fixes the run order, a_ to d_, and each test ends the app
 * process afterwards.
 */
package com.jalveren.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalveren.mahjong.util.Md5Hasher;
import com.jalveren.yqdmj.ui.GameLobby;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import start.Device;
import start.StartServices;

/** The login screen of a returning player: account and password against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJobsTest {
	private final Device device = new Device();

	@Before
	public void loginScreen() throws Exception {
		StartServices.start();
		// a player who has logged in before gets the login screen
		Device.app().getSharedPreferences("isFirstLogin", Context.MODE_PRIVATE).edit().putInt("isFirstLogin", 10).commit();
		device.launch("com.jalveren.mahjong.HomePageActivity");
		// Waits up to 20 seconds for the start_game button, so login runs only once the form is
		// shown.
		device.waitFor("start_game", 20000);
	}

	private void login(String account, String password) throws Exception {
		device.type("home_account", account);
		device.type("home_password", password);
		device.click("start_game");
	}

	@After
	public void endProcess() throws Exception {
		Device.endProcess();
	}

	@Test
	public void a_emptyAccountOrPasswordIsToldBeforeSending() throws Exception {
		login("", "secret1");
		assertEquals(Device.app().getString(R.string.toast_please_input_account), Device.lastToast());
		login("tester", "");
		assertEquals(Device.app().getString(R.string.toast_please_input_password), Device.lastToast());
	}

	@Test
	public void b_wrongPasswordGetsTheServersError() throws Exception {
		login("tester", "wrong");
		// Polls in 100 ms steps, at most 100 times (about 10 seconds), until the server's error
		// toast shows.
		for (int t = 0; t < 100 && !"账号或密码有误".equals(Device.lastToast()); t++) {
			device.run(100);
		}
		assertEquals("账号或密码有误", Device.lastToast());
		// A refused login leaves the player on HomePageActivity.
		assertTrue(device.top() instanceof HomePageActivity);
	}

	@Test
	public void c_accountAndPasswordOpenTheLobby() throws Exception {
		// the server ranks the player seventh
		StartServices.game.byName("tester").score = 120;
		StartServices.game.byName("tester").rankOrder = 7;
		login("tester", "secret1");
		assertTrue(device.runUntil(GameLobby.class, 30000) instanceof GameLobby);
		device.run(1000);
		assertEquals("测试玩家", ((TextView) device.find("lobby_name")).getText().toString());
		// With rank order 7 set on the server, the lobby shows its rank view but hides the
		// lobby_rank_number_2 view.
		assertEquals(View.VISIBLE, device.find("lobby_rank").getVisibility());
		assertEquals(View.GONE, device.find("lobby_rank_number_2").getVisibility());
		// the password's MD5 is kept, and a new process (its fields empty) logs in with it by itself
		assertEquals(Md5Hasher.md5("secret1"), Device.app().getSharedPreferences("account", 0).getString("password", ""));
		// Clearing these in-memory fields makes the restart behave like a fresh process, so
		// reaching the lobby afterwards rests on what was saved in preferences.
		ApplicationContext.password = "";
		ApplicationContext.userId = 0;
		ApplicationContext.offlineMode = ApplicationContext.userIdLocked = ApplicationContext.loggedIn = false;
		device.restart();
		assertTrue(device.runUntil(GameLobby.class, 30000) instanceof GameLobby);
	}

	@Test
	public void d_aPhoneNumberAccountOpensTheLobby() throws Exception {
		// an all-digit account too long for an id logs in by its name
		StartServices.game.newAccount("手机玩家").account = "13800138000";
		StartServices.game.byName("13800138000").password = "secret3";
		login("13800138000", "secret3");
		assertTrue(device.runUntil(GameLobby.class, 30000) instanceof GameLobby);
	}
}

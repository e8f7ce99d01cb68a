package com.jalveren.yqdmj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.FileUtil;
import com.jalveren.yqdmj.share.ShareLauncher;
import com.jalveren.yqdmj.share.SharedPrefs;
import com.jalveren.yqdmj.widget.SocialShareMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import start.Device;
import start.StartServices;
import stubs.server.AccountService;
import stubs.server.GameServer;

/**
 * The settings screen's account jobs: the referrer, binding an account and changing its password, then logging in with
 * it; Weibo from the social share screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
	private Device device;
	private GameServer.Account me;

	@Before
	public void setUp() throws Exception {
		StartServices.start();
		device = new Device();
	}

	/** The screens of a test end with it (Robolectric does not destroy them), as a new start finds none. */
	@After
	public void tearDown() throws Exception {
		Device.endProcess();
	}

	private void settings() throws Exception {
		device.enterLobby();
		me = StartServices.game.accounts.get(ApplicationContext.userId);
		device.click("lobby_set_btn");
		device.runUntil(SetInfo.class, 10000);
	}

	private static String text(int id) {
		return Device.app().getString(id);
	}

	@Test
	public void a_referrerShowSetAndHelp() throws Exception {
		settings();
		GameServer.Account friend = StartServices.game.newAccount("Referrer");
		device.click("referrer");
		device.runUntil(Referrer.class, 10000);
		device.run(1000);
		assertEquals(View.VISIBLE, device.find("btn_done").getVisibility());
		device.type("input_referrer", String.valueOf(me.id));
		device.click("btn_done");
		assertTrue(toast(device, text(R.string.toast_referrer_no_myself)));
		device.type("input_referrer", String.valueOf(friend.id));
		device.click("btn_done");
		assertTrue(until(device, () -> device.find("btn_done").getVisibility() == View.GONE, 15000));
		assertEquals(friend.id, AccountService.of(StartServices.game).extra(me.id).referrer);

		device.back();
		device.click("referrer");
		device.runUntil(Referrer.class, 10000);
		assertTrue(until(device, () -> String.valueOf(friend.id)
				.equals(((android.widget.TextView) device.find("input_referrer")).getText().toString()), 15000));
		device.click("referrer_help");
		HowReferrerPerson help = (HowReferrerPerson) device.runUntil(HowReferrerPerson.class, 10000);
		// the help's last of four pages
		Device.onMain(() -> ((android.support.v4.view.ViewPager) device.find("how_referrer_person_viewpage")).setCurrentItem(3));
		device.run(500);
		assertEquals(3, help.currentPage);
	}

	@Test
	public void b_weiboShareEndsUnauthorised() throws Exception {
		device.launch(SocialShareMenu.class.getName());
		device.click("share_sina");
		device.run(1000);
		// the Weibo login was asked for and not given: no compose screen, no token
		assertTrue(ShareLauncher.socialMode);
		assertEquals(SocialShareMenu.class, device.top().getClass());
		assertEquals("", SharedPrefs.getInstance(device.top()).getString("token", "")); // AuthKeys.TOKEN_KEY
	}

	@Test
	public void c_bindAccountThenChangePasswordAndLogIn() throws Exception {
		settings();
		// the login sends at most 15 characters of it
		String account = "p" + me.id + "@ex.cn";
		device.click("info");
		device.runUntil(SetAccountNumber.class, 10000);
		device.type("set_account_edit", account);
		device.click("set_account_next");
		device.runUntil(SetPassword.class, 10000);
		device.type("up_password", "secret2");
		device.type("down_password", "secret2");
		device.click("set_password_ok");
		device.runUntil(SetInfo.class, 10000);
		assertTrue(toast(device, text(R.string.toast_account_success)));
		assertTrue(until(device, () -> account.equals(me.account), 5000));
		// the shared storage's account file holds the account, not the password's hash
		assertEquals(account + " ", FileUtil.readAccount());

		device.click("password");
		device.runUntil(ModifyOldPassword.class, 10000);
		device.type("input_old_pwd", "secret1");
		device.click("btn_next");
		assertTrue(toast(device, text(R.string.app_wrong_old_password)));
		device.type("input_old_pwd", "secret2");
		device.click("btn_next");
		device.runUntil(ModifyNewPassword.class, 10000);
		device.click("btn_done");
		assertTrue(toast(device, "密码不能为空"));
		device.type("input_new_pwd_up", "secret2");
		device.type("input_new_pwd_down", "secret");
		device.click("btn_done");
		assertTrue(toast(device, "两次输入的密码不一致"));
		device.type("input_new_pwd_down", "secret2");
		device.click("btn_done");
		assertTrue(toast(device, "新密码不能与原密码相同"));
		device.type("input_new_pwd_up", "secret3");
		device.type("input_new_pwd_down", "secret3");
		device.click("btn_done");
		device.runUntil(SetInfo.class, 10000);
		assertTrue(toast(device, text(R.string.app_pwd_again_ok)));
		assertEquals(account + " ", FileUtil.readAccount());

		// another account on this device: the login screen takes the account with the new password
		device.click("account");
		// its confirm ends the app's process: the device opens the app again, on its login screen
		device.click("dialog_confirm");
		device.waitFor("start_game", 20000);
		device.type("home_account", account);
		device.type("home_password", "secret3");
		device.click("start_game");
		assertTrue(device.runUntil(GameLobby.class, 30000) instanceof GameLobby);
		assertEquals(me.id, ApplicationContext.userId);
	}

	/** Runs until done holds, for at most ms. */
	static boolean until(Device device, java.util.function.BooleanSupplier done, int ms) throws Exception {
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 200) {
			device.run(200);
		}
		return done.getAsBoolean();
	}

	/** Whether the toast shows within 10 s. */
	static boolean toast(Device device, String text) throws Exception {
		return until(device, () -> org.robolectric.shadows.ShadowToast.showedToast(text), 10000);
	}
}

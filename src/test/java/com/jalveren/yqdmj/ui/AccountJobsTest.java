package com.jalveren.yqdmj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.Md5Hasher;
import com.jalveren.yqdmj.share.SharedPrefs;
import com.jalveren.yqdmj.widget.SocialShareMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.Device;
import start.StartServices;
import stubs.server.AccountService;
import stubs.server.GameServer;

/** The settings screen's account jobs: binding an account, changing its password, the referrer; the Weibo share. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private Device device;
	private GameServer.Account me;

	@Before
	public void setUp() throws Exception {
		StartServices.start();
		device = new Device();
	}

	private void settings() throws Exception {
		device.enterLobby();
		me = StartServices.game.accounts.get(ApplicationContext.userId);
		device.click("lobby_set_btn");
		device.runUntil(SetInfo.class, 3000);
	}

	private static String text(int id) {
		return Device.app().getString(id);
	}

	@Test
	public void bindAccountThenChangePassword() throws Exception {
		settings();
		String account = "player" + me.id + "@example.com";
		GiftJobsTest.press(device, "info");
		device.runUntil(SetAccountNumber.class, 2000);
		device.type("set_account_edit", account);
		device.click("set_account_next");
		device.runUntil(SetPassword.class, 3000);
		device.type("up_password", "secret2");
		device.type("down_password", "secret2");
		device.click("set_password_ok");
		device.runUntil(SetInfo.class, 3000);
		assertEquals(text(R.string.toast_account_success), Device.lastToast());
		assertEquals(account, me.account);

		GiftJobsTest.press(device, "password");
		device.runUntil(ModifyOldPassword.class, 2000);
		device.type("input_old_pwd", "secret1");
		device.click("btn_next");
		assertEquals(text(R.string.app_wrong_old_password), Device.lastToast());
		device.type("input_old_pwd", "secret2");
		device.click("btn_next");
		device.runUntil(ModifyNewPassword.class, 2000);
		device.type("input_new_pwd_up", "secret3");
		device.type("input_new_pwd_down", "secret3");
		device.click("btn_done");
		device.runUntil(SetInfo.class, 3000);
		assertEquals(text(R.string.app_pwd_again_ok), Device.lastToast());
		assertEquals(Md5Hasher.md5("secret3"), AccountService.of(StartServices.game).extra(me.id).passwordMd5);
	}

	@Test
	public void referrerShowSetAndHelp() throws Exception {
		Shadows.shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Shadows.shadowOf((TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("865000000000017");
		settings();
		GameServer.Account friend = StartServices.game.newAccount("Referrer");
		GiftJobsTest.press(device, "referrer");
		device.runUntil(Referrer.class, 2000);
		device.run(1000);
		assertEquals(View.VISIBLE, device.find("btn_done").getVisibility());
		device.type("input_referrer", String.valueOf(me.id));
		device.click("btn_done");
		assertEquals(text(R.string.toast_referrer_no_myself), Device.lastToast());
		device.type("input_referrer", String.valueOf(friend.id));
		device.click("btn_done");
		device.run(1500);
		assertEquals(friend.id, AccountService.of(StartServices.game).extra(me.id).referrer);
		assertEquals(View.GONE, device.find("btn_done").getVisibility());

		device.back();
		GiftJobsTest.press(device, "referrer");
		device.runUntil(Referrer.class, 2000);
		device.run(1000);
		assertEquals(String.valueOf(friend.id), ((android.widget.TextView) device.find("input_referrer")).getText().toString());
		device.click("referrer_help");
		assertTrue(device.runUntil(HowReferrerPerson.class, 2000) instanceof HowReferrerPerson);
	}

	@Test
	public void weiboShareEndsUnauthorised() throws Exception {
		device.launch(SocialShareMenu.class.getName());
		device.click("share_sina");
		device.run(1000);
		assertEquals(SocialShareMenu.class, device.top().getClass());
		assertEquals("", SharedPrefs.getInstance(device.top()).getString("token", "")); // AuthKeys.TOKEN_KEY
	}
}

package com.jalveren.yqdmj.ui;

import static com.jalveren.yqdmj.ui.FriendsJobsTest.me;
import static com.jalveren.yqdmj.ui.FriendsJobsTest.social;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalveren.backstage.SubstitutionTables;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.RoundResult;
import com.jalveren.yqdmj.widget.IsExitApp;
import com.jalveren.yqdmj.widget.KickedOffline;
import com.jalveren.yqdmj.widget.ScoreRankActivity;
import com.jalveren.yqdmj.widget.SystemNotice;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Device;
import start.StartServices;
import stubs.server.GameServer;
import stubs.server.SocialService;

/** The lobby's jobs from the start, against the game server stand-in (GameServer + SocialService). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class LobbyJobsTest {
	Device device;
	GameLobby lobby;

	@Before
	public void setUp() throws Exception {
		StartServices.start();
		device = new Device();
		lobby = enter(device);
	}

	/** Into the lobby as a new guest, once the day's login reward (6/7 → 6/102) is in. */
	static GameLobby enter(Device device) throws Exception {
		GameLobby lobby = (GameLobby) device.enterLobby();
		waitFor(device, "the login reward", () -> me() != null && me().gold == 2000 + SocialService.LOGIN_REWARD
				&& ApplicationContext.userInfo.getGold() == me().gold, 15000);
		return lobby;
	}

	/** The screens of a test end with it (Robolectric does not destroy them), as a new start finds none. */
	@After
	public void tearDown() throws Exception {
		Device.endProcess();
	}

	// ---- shared with the friends and messages tests

	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The texts of each row the list's adapter makes. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		Device.onMain(() -> rowsOnMain(list, out));
		return out;
	}

	private static void rowsOnMain(ListView list, List<String> out) {
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			if (row != null) {
				out.add(String.join("|", texts(row, new ArrayList<>())));
			}
		}
	}

	static void waitFor(Device device, String what, BooleanSupplier ok, int ms) throws Exception {
		for (int t = 0; t < ms && !ok.getAsBoolean(); t += 200) {
			device.run(200);
		}
		assertTrue(what, ok.getAsBoolean());
	}

	// ---- jobs

	@Test
	public void profileHeaderShowsTheServersNameAndGold() throws Exception {
		// the first lobby of the day: the server's gold with the login reward
		waitFor(device, "name and gold from the server", () -> ((TextView) device.find("lobby_name")).getText().toString().equals(me().name)
				&& lobby.goldText.getText().toString().equals(String.valueOf(2000 + SocialService.LOGIN_REWARD)), 15000);
		me().gold = 54321; // the server's count changes (a game elsewhere): the lobby's 3 s refresh (4/14) shows it
		waitFor(device, "gold from the lobby's refresh", () -> lobby.goldText.getText().toString().equals("54321"), 15000);
	}

	@Test
	public void dailyLoginRewardOncePerDay() throws Exception {
		waitFor(device, "reward dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 15000);
		Dialog reward = ShadowDialog.getLatestDialog();
		assertEquals(2000 + SocialService.LOGIN_REWARD, me().gold);
		waitFor(device, "gold with the reward", () -> lobby.goldText.getText().toString().equals("2500"), 15000);
		Device.onMain(reward::dismiss);
		// the lobby asks again on every resume; the same day gives nothing more
		device.click("lobby_set_btn");
		device.back();
		device.run(1500);
		assertEquals(2000 + SocialService.LOGIN_REWARD, me().gold);
		assertTrue(ShadowDialog.getLatestDialog() == reward);
	}

	@Test
	public void scoreRankListsPlayersByScore() throws Exception {
		StartServices.game.newAccount("积分王").score = 900;
		StartServices.game.newAccount("积分二").score = 300;
		// the server restarts with the player's score; the new login (2/102) brings it
		me().score = 500;
		me().disconnect();
		waitFor(device, "score from the new login", () -> ApplicationContext.userInfo.getScore() == 500, 20000);
		device.click("lobby_rank_bkg");
		device.runUntil(ScoreRankActivity.class, 10000);
		ListView list = (ListView) device.find("score_rank_list");
		waitFor(device, "score rank from 4/116", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3
				&& rows(list).get(0).contains("积分王"), 15000);
		assertTrue(rows(list).get(1).contains("500"));
		assertTrue(rows(list).get(2).contains("积分二"));
		device.click("score_rank_close");
		device.runUntil(GameLobby.class, 10000);
		// back in the lobby: the own place among the scores, one digit
		waitFor(device, "the lobby's rank", () -> lobby.findViewById(com.jalveren.mahjong.R.id.lobby_rank).getVisibility() == View.VISIBLE
				&& lobby.findViewById(com.jalveren.mahjong.R.id.lobby_no_rank).getVisibility() == View.GONE, 15000);
		assertEquals(2, ApplicationContext.userInfo.getRank());
	}

	@Test
	public void activeAndHorseGiftClaims() throws Exception {
		device.run(2000);
		device.click("lobby_horse_gift"); // not bought: the horse gift's offer
		assertEquals(com.jalveren.mahjong.R.drawable.app_horse_gift_bkg, org.robolectric.Shadows.shadowOf(ShadowDialog
				.getLatestDialog().findViewById(com.jalveren.mahjong.R.id.new_year_gift_frame).getBackground()).getCreatedFromResId());
		device.back();
		SocialService.State st = social().state(ApplicationContext.userId);
		st.cards.put(SocialService.ACTIVE_GIFT, new int[] { 2, 30 }); // bought, as only a test may set
		st.cards.put(SocialService.HORSE_GIFT, new int[] { 2, 20 });
		device.click("lobby_set_btn");
		device.back(); // the lobby asks for its state on resume (6/7 → 6/107)
		waitFor(device, "due gift shown", () -> lobby.dueLayout.getVisibility() == View.VISIBLE
				&& lobby.horseDueLayout.getVisibility() == View.VISIBLE, 15000);
		assertEquals("30 20", lobby.dueText.getText() + " " + lobby.horseDueText.getText()); // days left
		int gold = me().gold;
		device.click("lobby_due");
		waitFor(device, "active gift taken", () -> ApplicationContext.activeGiftState == 3, 15000);
		assertTrue(ShadowToast.showedToast("成功领取" + SocialService.CARD_GOLD + "金币红包"));
		device.click("lobby_horse_due");
		waitFor(device, "horse gift taken", () -> ApplicationContext.horseGiftState == 3, 15000);
		assertEquals(gold + 2 * SocialService.CARD_GOLD, me().gold);
		device.click("lobby_due"); // taken today: the code's toast, nothing sent
		assertTrue(ShadowToast.showedToast("活跃礼包已领取"));
		assertEquals(gold + 2 * SocialService.CARD_GOLD, me().gold);
	}

	@Test
	public void obtainGoldFreeTaskClaimed() throws Exception {
		social().state(ApplicationContext.userId).tasks.get(5)[1] = 5; // five rounds played in the first room
		device.click("lobby_gold_btn");
		ObtainGold gold = (ObtainGold) device.runUntil(ObtainGold.class, 10000);
		waitFor(device, "free tasks from 4/111", () -> gold.goldAdapter != null && gold.goldAdapter.getCount() == 3, 15000);
		int pos = -1;
		for (int i = 0; i < gold.goldAdapter.getCount(); i++) {
			pos = ((RoundResult) gold.goldAdapter.getItem(i)).getResultRank() == 5 ? i : pos;
		}
		int before = me().gold;
		int p = pos;
		Device.onMain(() -> gold.freeList.performItemClick(null, p, p));
		waitFor(device, "task reward", () -> me().gold == before + 1000, 15000);
		// 6/105 marks the first room's task done in the list and shows the new gold
		waitFor(device, "task shown done", () -> task(gold, 5).getResultScore() == 1
				&& gold.goldText.getText().toString().equals(String.valueOf(before + 1000)), 15000);
		assertTrue(ShadowToast.showedToast("恭喜您抽到1000金币"));
	}

	/** The free list's task of a type (5..7: the rooms' round tasks). */
	static RoundResult task(ObtainGold gold, int type) {
		for (int i = 0; i < gold.goldAdapter.getCount(); i++) {
			if (((RoundResult) gold.goldAdapter.getItem(i)).getResultRank() == type) {
				return (RoundResult) gold.goldAdapter.getItem(i);
			}
		}
		throw new AssertionError("no task " + type);
	}

	@Test
	public void settingsScreenAndSystemNotice() throws Exception {
		device.click("lobby_set_btn");
		device.runUntil(SetInfo.class, 10000);
		assertTrue(((TextView) device.find("version_code")).getText().length() > 0);
		SetInfo set = (SetInfo) device.top();
		Device.onMain(() -> set.btn_game_broad(null)); // the layout's onClick button
		device.run(300);
		device.runUntil(SystemNotice.class, 10000);
		ListView list = (ListView) device.find("system_notice_prompt_list");
		assertTrue("the bulletin's notice", String.join(" ", rows(list)).contains("公告"));
	}

	@Test
	public void exitAsksThenPlaysTheTvOffAndCloses() throws Exception {
		Device.onMain(() -> lobby.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		device.run(300);
		device.runUntil(IsExitApp.class, 10000);
		device.click("dialog_cancel"); // a change of mind keeps the lobby
		device.run(1000);
		assertTrue(!lobby.isFinishing() && lobby.findViewById(com.jalveren.mahjong.R.id.tvScreen) == null);
		Device.onMain(() -> lobby.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		device.run(300);
		device.runUntil(IsExitApp.class, 10000);
		device.click("dialog_confirm");
		waitFor(device, "TV-off screen", () -> lobby.findViewById(com.jalveren.mahjong.R.id.tvScreen) != null, 15000);
		waitFor(device, "lobby closed after the animation", lobby::isFinishing, 15000);
	}

	@Test
	public void kickedOfflineByASecondLogin() throws Exception {
		device.run(1000);
		loginElsewhere(ApplicationContext.userId);
		waitFor(device, "the kicked toast", () -> ShadowToast.showedToast("您的帐号在其它设备已登录"), 15000);
		// in the foreground the code shows KickedOffline over the lobby
		device.runUntil(KickedOffline.class, 15000);
		assertTrue(device.top() instanceof KickedOffline);
	}

	/** Another device logs in with the same (guest) account: 1/2 by id with md5 of its password, then 2/2. */
	static void loginElsewhere(int userId) throws Exception {
		try (Socket s = new Socket("127.0.0.1", StartServices.game.port())) {
			ClientCipher cipher = new ClientCipher();
			StringBuilder md5 = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(new byte[0])) {
				md5.append(String.format("%02X", x));
			}
			ByteBuffer login = ByteBuffer.allocate(4 + 4 + 32 + 16 + 128 + 32 + 16 + 1 + 32 + 3 + 4).order(ByteOrder.LITTLE_ENDIAN);
			login.putShort((short) 1).putShort((short) 2).putInt(userId).position(4 + 4 + 32 + 16);
			login.put(md5.toString().getBytes(StandardCharsets.US_ASCII));
			OutputStream out = s.getOutputStream();
			out.write(cipher.encode(login.array()));
			ByteBuffer session = ByteBuffer.allocate(4 + 32 + 4).order(ByteOrder.LITTLE_ENDIAN);
			session.putShort((short) 2).putShort((short) 2);
			out.write(cipher.encode(session.array()));
			DataInputStream in = new DataInputStream(s.getInputStream());
			for (int frame = 0; frame < 2; frame++) { // 1/102 and 2/102: both requests were taken
				byte[] head = new byte[4];
				in.readFully(head);
				in.readFully(new byte[((head[2] & 255) | (head[3] & 255) << 8) - 4]);
			}
		}
	}

	/** The client side of the game server's cipher (what PacketCodec sends), for a second device. */
	static class ClientCipher {
		int idx, key = 0xA3BE145B;
		boolean first = true;

		static int scramble(int v) {
			return (int) ((2533101L + (v & 0xFFFF) * 241103L) >> 16) & 0xFFFF;
		}

		byte[] encode(byte[] plain) {
			int n = plain.length, sum = 0;
			byte[] s = new byte[(n + 3) / 4 * 4];
			for (int i = 0; i < n; i++) {
				s[i] = SubstitutionTables.forwardTable[(plain[i] + idx) & 255];
				idx = (idx + 3) & 255;
				sum += plain[i];
			}
			ByteBuffer in = ByteBuffer.wrap(s).order(ByteOrder.LITTLE_ENDIAN);
			ByteBuffer out = ByteBuffer.allocate(8 + s.length).order(ByteOrder.LITTLE_ENDIAN);
			int extra = first ? 4 : 0;
			out.put((byte) 0x66).put((byte) -sum).putShort((short) (4 + n + extra));
			for (int i = 0; i < s.length; i += 4) {
				int c = in.getInt(i) ^ key;
				out.putInt(c);
				if (i == 0 && first) {
					out.putInt(key);
				}
				key = (scramble(c) | scramble(c >>> 16) << 16) ^ 0xA398147D;
			}
			first = false;
			byte[] r = new byte[4 + n + extra];
			System.arraycopy(out.array(), 0, r, 0, r.length);
			return r;
		}
	}
}

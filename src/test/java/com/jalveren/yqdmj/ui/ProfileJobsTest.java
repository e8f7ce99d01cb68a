/*
 * Drives the profile editing screens through a simulated device against the game server that
 * StartServices starts, then checks both the screens and the server's account records. Each test
 * begins in the lobby, opens the own card from the lobby head and then its edit screen; views are
 * reached by their id names and activities are awaited with runUntil and a timeout. The main test
 * changes name, signature, gender, birthday and head, saves, and reopens the card and the large
 * head. The other two tests cover the name screen's back key and the camera path to the clip
 * screen. tearDown empties the app's activity stack so the next test's start finds no screens.
 */
package com.jalveren.yqdmj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveren.mahjong.ActivityStack;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.widget.ChangeHead;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import start.Device;
import start.StartServices;
import stubs.server.AccountService;
import stubs.server.GameServer;

/** Editing the own profile from the lobby's head: name, signature, gender, birthday, a new head; then the head. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ProfileJobsTest {
	/**
	 * A new device is made for each test in setUp.
	 */
	private Device device;

	@Before
	public void setUp() throws Exception {
		// Services start before the device exists, because entering the lobby needs them running.
		StartServices.start();
		device = new Device();
		device.enterLobby();
		// the head server: resource.ini's port, unless another run on this machine holds it
		ApplicationContext.resourcePort = StartServices.game.http.getAddress().getPort();
	}

	/** The screens of a test end with it (Robolectric does not destroy them), as a new start finds none. */
	@After
	public void tearDown() {
		// The stack can still be null, so it is checked before clearing.
		if (ActivityStack.activities != null) {
			ActivityStack.activities.clear();
		}
	}

	@Test
	public void editProfileUploadHeadAndLookAtIt() throws Exception {
		// The server's record for the logged-in user; after saving, its name, gender and face are
		// compared with what was entered.
		GameServer.Account me = StartServices.game.accounts.get(ApplicationContext.userId);
		device.click("lobby_head");
		device.runUntil(MyselfCard.class, 10000);
		device.click("btn_edit_card");
		MyselfEdit edit = (MyselfEdit) device.runUntil(MyselfEdit.class, 10000);

		device.click("name");
		device.runUntil(ChangeName.class, 10000);
		device.type("change_name_edit", "Neuer Name");
		device.click("btn_back");
		device.click("signature");
		device.runUntil(ChangeSignature.class, 10000);
		device.type("change_signature_edit", "hello");
		device.click("btn_back");
		device.click("sex");
		// The gender popup's female button is clicked on the main thread; after saving, the
		// record's gender is expected to be 1.
		Device.onMain(() -> edit.genderPopup.getContentView().findViewById(R.id.btn_female).performClick());
		device.click("birthday");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Device.onMain(() -> {
			// DatePicker months count from zero, so 4 is May and the saved birthday reads
			// "1990-05-17".
			picker.updateDate(1990, 4, 17);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		});
		// A short run lets the dialog's date callback reach the edit screen before the head is
		// changed.
		device.run(300);

		// a picture from the gallery, cut in the clip screen
		device.click("head");
		Activity head = device.runUntil(ChangeHead.class, 10000);
		device.click("change_head_photo");
		// A 320x240 blue JPEG in the cache directory serves as the picture the gallery returns.
		File picture = new File(Device.app().getCacheDir(), "pick.jpg");
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The request the head screen started for a result is taken, so its answer can be
		// delivered as if the gallery had returned the file's Uri.
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(head).getNextStartedActivityForResult();
		Device.onMain(() -> Shadows.shadowOf(head).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture))));
		device.runUntil(ClipPictureActivity.class, 10000);
		device.click("clip_picture_ok");
		device.runUntil(MyselfEdit.class, 10000);
		assertEquals("Neuer Name", ((TextView) device.find("myself_message_name")).getText().toString());

		// Saving returns to the card; the success toast is shown only then, and the server's
		// fields are read after it.
		device.click("btn_save");
		device.runUntil(MyselfCard.class, 10000);
		assertTrue(AccountJobsTest.toast(device, Device.app().getString(R.string.toast_up_success)));
		assertEquals("Neuer Name", me.name);
		assertEquals(1, me.gender);
		AccountService.Extra extra = AccountService.of(StartServices.game).extra(me.id);
		assertEquals("hello", extra.signature);
		assertEquals("1990-05-17", extra.birthday);
		// a card opened anew asks the server (4/14): its answer brings the saved birthday back
		ApplicationContext.userInfo.setProvince("");
		device.back();
		device.click("lobby_head");
		device.runUntil(MyselfCard.class, 10000);
		assertTrue(AccountJobsTest.until(device, () -> "1990-05-17".equals(ApplicationContext.userInfo.getBirthday()), 10000));
		assertEquals(ApplicationContext.headImageName, me.face);
		// The upload is kept under the face name with "large" appended, which is the picture the
		// card's head opens below.
		assertTrue(AccountService.of(StartServices.game).images.containsKey(me.face + "large"));

		// the card's head shows the large picture from the image server
		device.click("myself_card_head");
		LookHead look = (LookHead) device.runUntil(LookHead.class, 10000);
		// The drawable is read only after the loading dialog closes, because the picture comes
		// from the image server.
		assertTrue(AccountJobsTest.until(device, () -> !look.loadingDialog.isShowing(), 10000));
		assertNotNull(((ImageView) device.find("object_head")).getDrawable());
	}

	@Test
	public void nameScreenOpensWithTheNameAndTheBackKeyKeepsTheNewOne() throws Exception {
		device.click("lobby_head");
		device.runUntil(MyselfCard.class, 10000);
		device.click("btn_edit_card");
		device.runUntil(MyselfEdit.class, 10000);
		String name = ((TextView) device.find("myself_message_name")).getText().toString();
		device.click("name");
		device.runUntil(ChangeName.class, 10000);
		// The name screen opens filled with the name the edit screen showed.
		assertEquals(name, ((TextView) device.find("change_name_edit")).getText().toString());
		device.type("change_name_edit", "Neuer Name");
		// The system back key, not the screen's own back button, must still carry the typed name
		// back.
		device.back();
		device.runUntil(MyselfEdit.class, 10000);
		assertEquals("Neuer Name", ((TextView) device.find("myself_message_name")).getText().toString());
	}

	@Test
	public void cameraPictureReachesTheClipScreen() throws Exception {
		device.click("lobby_head");
		device.runUntil(MyselfCard.class, 10000);
		device.click("btn_edit_card");
		device.runUntil(MyselfEdit.class, 10000);
		device.click("head");
		device.runUntil(ChangeHead.class, 10000);
		device.click("change_head_camera");
		File picture = new File(Device.app().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// the camera writes the picture to the file the app named (EXTRA_OUTPUT)
		device.pick(picture.getPath());
		// Reaching the clip screen shows the file named for the camera was read.
		assertTrue(device.runUntil(ClipPictureActivity.class, 10000) instanceof ClipPictureActivity);
	}
}

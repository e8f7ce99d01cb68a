package com.jalveren.mahjong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.ui.GameLobby;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import start.Device;
import start.StartServices;

/** The updater: a newer version named by the resource server is offered in the lobby, downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class UpdaterJobsTest {
	private Device device;

	@Before
	public void setUp() throws Exception {
		// the resource server's data names a newer version than the app's (versionCode 1), as the start's setting does
		System.setProperty("start.version", "2");
		StartServices.start();
		device = new Device();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("start.version");
		Device.endProcess();
	}

	/** The first update dialog shown after the first `after` dialogs, once it shows. */
	private AlertDialog updateDialog(int after) throws Exception {
		for (int t = 0; t < 30000; t += 100) {
			List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = after; i < shown.size(); i++) {
				if ("软件版本更新".equals(String.valueOf(Shadows.shadowOf((AlertDialog) shown.get(i)).getTitle()))
						&& shown.get(i).isShowing()) {
					return (AlertDialog) shown.get(i);
				}
			}
			device.run(100);
		}
		throw new AssertionError("no update dialog");
	}

	@Test
	public void newerVersionIsOfferedDownloadedWithProgressAndInstalled() throws Exception {
		device.launch("com.jalveren.mahjong.HomePageActivity");
		device.waitFor("in_come", 60000);
		// the download folder is on the game server stand-in's HTTP side (resource.ini's port, unless another run holds it)
		ApplicationContext.resourcePort = StartServices.game.http.getAddress().getPort();
		device.click("in_come");
		device.runUntil(GameLobby.class, 60000);

		// the lobby's own record opens the offer; "later" closes it
		AlertDialog offer = updateDialog(0);
		Device.onMain(() -> offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
		for (int t = 0; t < 30000 && offer.isShowing(); t += 100) {
			device.run(100);
		}
		assertTrue(!offer.isShowing());
		int shown = ShadowDialog.getShownDialogs().size();
		Device.onMain(() -> ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 6));
		AlertDialog again = updateDialog(shown);
		shown = ShadowDialog.getShownDialogs().size();
		Device.onMain(() -> again.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// the download runs until the app starts the installer, another app's activity
		File file = new File(Environment.getExternalStorageDirectory(), "updatedemo/com.jalveren.yqdmj.apk");
		for (int t = 0; t < 60000 && device.elsewhere.isEmpty(); t += 100) {
			device.run(100);
		}
		assertTrue("downloaded: " + file.length(), !device.elsewhere.isEmpty());
		Intent install = device.elsewhere.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + file, install.getDataString());
		assertTrue(Arrays.equals(Files.readAllBytes(new File(StartServices.LIBRARY, "com.jalveren.yqdmj.apk").toPath()),
				Files.readAllBytes(file.toPath())));
		// the progress dialog went to 100 and closed
		List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
		ProgressBar bar = null;
		for (int i = shown; i < dialogs.size(); i++) {
			if (dialogs.get(i).findViewById(R.id.progress) != null) {
				bar = dialogs.get(i).findViewById(R.id.progress);
				assertTrue(!dialogs.get(i).isShowing());
			}
		}
		assertEquals(100, bar.getProgress());
	}
}

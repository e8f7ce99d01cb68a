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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import start.Device;
import start.StartServices;
import stubs.server.GameLibrary;

/** The updater: a newer version named by the resource server is offered in the lobby, downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class UpdaterJobsTest {
	private Device device;

	@Before
	public void setUp() throws Exception {
		StartServices.start();
		device = new Device();
	}

	/** The port of the game server stand-in's HTTP side (resource.ini's, unless another run on this machine holds it). */
	private static int httpPort() throws Exception {
		com.sun.net.httpserver.HttpServer http = StartServices.game.http;
		if (http.getAddress() == null) {
			http.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.start();
		}
		return http.getAddress().getPort();
	}

	/** The first update dialog shown after the first `after` dialogs, once it shows. */
	private AlertDialog updateDialog(int after) throws Exception {
		for (int t = 0; t < 15000; t += 100) {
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
		// the resource server's data names a newer version than the app's (versionCode 1); its download folder holds it
		File data = new File(Environment.getExternalStorageDirectory(), "com.jalveren/account/resourcedata.xml");
		Files.write(data.toPath(), new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)
				.replace("<version>1</version>", "<version>2</version>").getBytes(StandardCharsets.UTF_8));
		ApplicationContext.loadResourceData();
		File library = Files.createTempDirectory("GameLibrary").toFile();
		byte[] apk = new byte[100 * 1024];
		new Random(1).nextBytes(apk);
		Files.write(new File(library, "com.jalveren.yqdmj.apk").toPath(), apk);
		GameLibrary.install(StartServices.game, library);
		device.launch("com.jalveren.mahjong.HomePageActivity");
		device.waitFor("in_come", 20000);
		ApplicationContext.resourcePort = httpPort();
		device.click("in_come");
		device.runUntil(GameLobby.class, 15000);

		// the lobby's own record opens the offer; "later" closes it
		AlertDialog offer = updateDialog(0);
		Device.onMain(() -> offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
		for (int t = 0; t < 5000 && offer.isShowing(); t += 100) {
			device.run(100);
		}
		assertTrue(!offer.isShowing());
		int shown = ShadowDialog.getShownDialogs().size();
		Device.onMain(() -> ApplicationContext.sendIntentWithExtra("com.jalveren.lobbyAndMessageAndMycard", 6));
		AlertDialog again = updateDialog(shown);
		shown = ShadowDialog.getShownDialogs().size();
		Device.onMain(() -> again.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// the download runs (the device takes no steps meanwhile: they would take the installer's start)
		Intent install = null;
		for (int t = 0; t < 15000 && install == null; t += 50) {
			Thread.sleep(50);
			for (Intent i; (i = Shadows.shadowOf(Device.app()).getNextStartedActivity()) != null; ) {
				install = Intent.ACTION_VIEW.equals(i.getAction()) ? i : install;
			}
		}
		File file = new File(Environment.getExternalStorageDirectory(), "updatedemo/com.jalveren.yqdmj.apk");
		assertTrue("downloaded: " + file.length(), install != null);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + file, install.getDataString());
		assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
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

/*
 * Robolectric tests of FYApkDownloadActivity, launched with an intent that carries a GameInfo and
 * a download URL. The first test serves a 200000-byte file from a local ShellServer and confirms
 * the dialog. It then polls the main looper until the activity starts the package-install intent
 * and compares the saved file with the served bytes. The second test checks that both the cancel
 * button and the back key finish the activity.
 */
package com.jalveren.gamesdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.jalveren.gamesdk.R;
import com.jalveren.gamesdk.model.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import stubs.server.ShellServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FYApkDownloadActivityTest {

    /**
     * Builds the launch intent: type and downloadType 1, the GameInfo whose package name the
     * dialog shows as its description, and the URL to fetch.
     */
    private static Intent intent(String url) {
        GameInfo info = new GameInfo();
        info.setAppName("Mahjong");
        info.setPackageName("com.example.game");
        return new Intent().putExtra("type", 1).putExtra("downloadType", 1).putExtra("gameinfo", info).putExtra("downloadUrl", url);
    }

    @Test
    public void downloadsTheServedFileThenFiresTheInstall() throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        byte[] apk = new byte[200000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        Files.write(new File(dir, "game.apk").toPath(), apk);
        // Port 0 lets the server take any free port, which getPort then reports for the URL.
        ShellServer server = new ShellServer(0, dir);
        try {
            FYApkDownloadActivity activity = Robolectric.buildActivity(FYApkDownloadActivity.class,
                    intent("http://127.0.0.1:" + server.getPort() + "/files/game.apk")).setup().get();
            assertEquals("com.example.game", activity.descriptionView.getText().toString());
            activity.findViewById(R.id.dialog_confirm).performClick();
            assertEquals(View.VISIBLE, activity.downloadFrame.getVisibility());
            Intent install = null;
            // The download finishes off the main thread, so each round sleeps 20 ms and drains the
            // main looper; 500 rounds give about 10 s of sleep before install is left null and the
            // next assertion fails.
            for (int i = 0; i < 500 && install == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                install = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(FYApkDownloadActivity.tempApkPath, install.getData().getPath());
            assertArrayEquals(apk, Files.readAllBytes(new File(FYApkDownloadActivity.tempApkPath).toPath()));
            // The progress text ends at 100% only if the whole file was received, which the byte
            // comparison above also checks.
            assertEquals("正在下载... 100%", activity.progressText.getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void cancelAndBackCloseTheScreen() {
        FYApkDownloadActivity activity = Robolectric.buildActivity(FYApkDownloadActivity.class, intent("http://127.0.0.1:1/x")).setup().get();
        activity.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(FYApkDownloadActivity.class, intent("http://127.0.0.1:1/x")).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}

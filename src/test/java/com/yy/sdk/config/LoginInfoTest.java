/*
 * Checks that login details saved through ClientInfo's LoginInfo are written to yyuser.dat in a
 * form that does not contain the name as plain text, and that a new ClientInfo on the same context
 * reads every saved field back.
 */
package com.yy.sdk.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginInfoTest {
    @Test
    public void savedLoginInfoIsEncryptedAndReadsBack() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The LoginInfo comes from one ClientInfo and save writes it to the app's files directory,
        // so the second ClientInfo below must read from disk rather than from shared memory.
        LoginInfo info = new ClientInfo(ctx).getLoginInfo();
        info.uid = 1234;
        info.name = "player1234";
        info.cookie = new byte[] {9, 8, 7};
        info.appIdStr = "appkey";
        info.keepBackground = true;
        info.save();

        byte[] file = Files.readAllBytes(new File(ctx.getFilesDir(), "yyuser.dat").toPath());
        // ISO-8859-1 turns each byte into exactly one character, so if the name were stored as
        // plain ASCII bytes it would show up in this string.
        assertFalse(new String(file, "ISO-8859-1").contains("player1234"));

        ClientInfo again = new ClientInfo(ctx);
        assertEquals(1234, again.getUid());
        assertEquals("player1234", again.getName());
        assertArrayEquals(new byte[] {9, 8, 7}, again.getCookie());
        assertEquals("appkey", again.getLoginInfo().appIdStr);
        assertEquals(true, again.isKeepBackground());
    }
}

/*
 * Robolectric tests of the controllers that scripts call directly. FYJniHttpCtrl's GET and POST
 * deliver the response body to the named script callback, and FYJniNativeInfoCtrl reports version,
 * source, channel, package and device fields as JSON. The HTTP tests start AppActivity and clear
 * the evaluated-script list first, so only the controller's callbacks remain, then idle the main
 * looper so the callbacks run.
 */
package com.jalveren.gamesdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.plateform.AppActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;

import stubs.server.ShellServer;

/** The controllers the scripts call: HTTP GET/POST and the native info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ControllersTest {

    @Test
    public void httpGetAndPostBodiesReachTheirCallback() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        ShellServer server = new ShellServer(0, new File("."));
        try {
            // The server's /echo path answers the query string or the posted body, so each
            // callback receives exactly what was sent.
            String url = "http://127.0.0.1:" + server.getPort() + "/echo";
            FYJniHttpCtrl.getMethod("onGet", "{\"url\":\"" + url + "?room=8012\"}");
            FYJniHttpCtrl.postMethod("onPost", "{\"url\":\"" + url + "\",\"params\":\"a=1&b=2\",\"timeout\":3}");
            // A URL without an http scheme produces no callback at all, which is why only two
            // scripts are expected.
            FYJniHttpCtrl.getMethod("onBad", "{\"url\":\"nothttp://x\"}");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[FYJsBridge.javaCallJs(\"onGet\",\"room=8012\"), FYJsBridge.javaCallJs(\"onPost\",\"a=1&b=2\")]",
                    Cocos2dxJavascriptJavaBridge.evaluated.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void httpGetToAnUnreachableServerStillAnswersItsCallback() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        int port;
        // Opening and closing a socket gives a port with nothing listening on it; the GET still
        // answers its callback, with an empty body.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        FYJniHttpCtrl.getMethod("onDown", "{\"url\":\"http://127.0.0.1:" + port + "/echo\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[FYJsBridge.javaCallJs(\"onDown\",\"\")]", Cocos2dxJavascriptJavaBridge.evaluated.toString());
    }

    @Test
    public void nativeInfoFromManifestPackageAndDevice() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        JSONObject info = JSON.parseObject(FYJniNativeInfoCtrl.getNativeInfo(activity));
        // versionCode is compared as the string 1.0, and source 10008 differs from paySource and
        // channel_id, which are both 10000.
        assertEquals("1.0.0", info.getString("versionString"));
        assertEquals("1.0", info.getString("versionCode"));
        assertEquals("10008", info.getString("source"));
        assertEquals("10000", info.getString("paySource"));
        assertEquals("10000", info.getString("channel_id"));
        assertEquals(activity.getPackageName(), info.getString("packageName"));
        assertTrue(info.getString("mobilemodel").contains(","));
        assertTrue(info.getJSONObject("location").containsKey("longtitude"));
        assertTrue(info.getString("imei").length() > 0);
    }
}

/*
 * Robolectric tests of FYJavaJsBridge around a started AppActivity. They cover the GL surface set
 * as content, synchronous tags whose return value is the answer, and asynchronous tags that answer
 * by evaluating FYJsBridge.javaCallJs. They also check that activity lifecycle calls reach the SDK
 * object stored in sdkFieldMap, and that connectivity broadcasts reach the scripts. setUp empties
 * the evaluated-script list and sdkFieldMap before starting the activity, then clears the list
 * again, so lastJs reflects only the test's own calls.
 */
package com.jalveren.gamesdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.jalveren.plateform.AppActivity;
import com.selletia.sdk.impl.JalverenSDKImpl;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FYJavaJsBridgeTest {

    /** The SDK implementation, recording each lifecycle call the bridge forwards to it. */
    public static class RecordingSdk extends JalverenSDKImpl {
        /**
         * The test compares the whole list as one string, so the order of entries matters;
         * onResume and onPause also run the parent implementation.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onStart(Activity a, String p) { calls.add("onStart"); }
        @Override public void onResume(Activity a, String p) { calls.add("onResume"); super.onResume(a, p); }
        @Override public void onPause(Activity a, String p) { calls.add("onPause"); super.onPause(a, p); }
        @Override public void onStop(Activity a, String p) { calls.add("onStop"); }
        @Override public void onRestart(Activity a, String p) { calls.add("onRestart"); }
        @Override public void onDestroy(Activity a, String p) { calls.add("onDestroy"); }
        @Override public void onNewIntent(Activity a, String p, Intent i) { calls.add("onNewIntent"); }
        @Override public void onActivityResult(Activity a, String p, Intent i) { calls.add("onActivityResult " + p); }
    }

    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        FYJavaJsBridge.sdkFieldMap.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared a second time to drop the scripts evaluated while the activity started.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
    }

    /**
     * Drains the main looper first so callbacks the bridge posted have been evaluated, then
     * returns the last script, or null if there is none.
     */
    static String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> js = Cocos2dxJavascriptJavaBridge.evaluated;
        return js.isEmpty() ? null : js.get(js.size() - 1);
    }

    @Test
    public void startShowsTheGlSurface() {
        AppActivity activity = controller.get();
        assertTrue(activity.findViewById(android.R.id.content) != null);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(FYSDK.getSdkConfig().isInited());
    }

    @Test
    public void aRecreatedActivityTakesOverTheBridge() {
        controller.pause().stop().destroy();
        AppActivity second = Robolectric.buildActivity(AppActivity.class).setup().get();
        // After the first activity is destroyed, the bridge's static mainActivity refers to the
        // newly built one.
        assertSame(second, FYJavaJsBridge.mainActivity);
    }

    @Test
    public void syncTagsAnswerFromTheCodesValues() {
        String appInfo = FYJavaJsBridge.jsCall("getAppInfo", "");
        // getAppInfo answers a JSON string with the app's version, registration id, payment and
        // login flags, and the device SDK level; each field is checked by substring.
        assertTrue(appInfo, appInfo.contains("\"versionName\":\"1.0.0\"") && appInfo.contains("\"versionCode\":\"1.0\"")
                && appInfo.contains("\"regId\":\"10008\"") && appInfo.contains("\"is3rdPay\":true") && appInfo.contains("\"is3rdLogin\":false")
                && appInfo.contains("\"sdkVersion\":\"" + android.os.Build.VERSION.SDK_INT + "\""));
        assertEquals("0", FYJavaJsBridge.jsCall("getLoginMode", ""));
        assertEquals("true", FYJavaJsBridge.jsCall("isSdkInited", ""));
        assertEquals(JSON.parseObject("{\"type\":2,\"strength\":0}"), JSON.parseObject(FYJavaJsBridge.jsCall("getSignal", "")));
        // A battery broadcast with level 45 of scale 50 is reported as volume 90, that is 45 * 100
        // / 50.
        controller.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"volume\":90}", FYJavaJsBridge.jsCall("getBattery", ""));
        // openTable returns the room id stored under key_roomid once and an empty id on the next
        // call, so reading it consumes the cached value.
        com.jalveren.gamesdk.util.CacheUtils.put(controller.get(), "key_roomid", "8012");
        assertEquals("{\"roomid\":\"8012\"}", FYJavaJsBridge.jsCall("openTable", ""));
        assertEquals("{\"roomid\":\"\"}", FYJavaJsBridge.jsCall("openTable", ""));
        assertEquals("false", FYJavaJsBridge.jsCall("isThirdClientInstalled", ""));
        // An unknown tag returns NO_TAG_MATCH instead of throwing.
        assertEquals("NO_TAG_MATCH", FYJavaJsBridge.jsCall("noSuchTag", ""));
    }

    @Test
    public void sdkInitReachesItsCallback() {
        FYJavaJsBridge.jsCall("sdkInit", "");
        // The result JSON is passed to the script as a quoted string argument, hence the doubly
        // escaped quotes.
        assertEquals("FYJsBridge.javaCallJs(\"sdkInit\",\"{\\\"result\\\":0,\\\"msg\\\":\\\"initConfig succ\\\"}\")", lastJs());
    }

    @Test
    public void exitReachesItsCallback() {
        FYJavaJsBridge.jsCall("exit", "");
        assertEquals("FYJsBridge.javaCallJs(\"exit\",\"{\\\"result\\\":0,\\\"msg\\\":\\\"exit succ\\\"}\")", lastJs());
    }

    @Test
    public void payEndsUnpaid() {
        FYJavaJsBridge.jsCall("pay", "{\"waresid\":1,\"price\":600}");
        String js = lastJs();
        // pay ends with a message containing unpaid and without result 0.
        assertTrue(js, js.startsWith("FYJsBridge.javaCallJs(\"pay\"") && js.contains("unpaid") && !js.contains("\\\"result\\\":0"));
    }

    @Test
    public void lifecycleEventsReachTheSdk() {
        RecordingSdk sdk = new RecordingSdk();
        FYJavaJsBridge.sdkFieldMap.put(FYJavaJsBridge.className, sdk);
        // The recorded order shows onRestart followed by onStart and onResume. onActivityResult
        // receives the request and result codes as a JSON string; RESULT_OK is -1.
        controller.pause().stop().restart().resume().newIntent(new Intent());
        controller.get().startActivityForResult(new Intent("pick"), 7);
        shadowOf(controller.get()).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onPause, onStop, onRestart, onStart, onResume, onNewIntent, onActivityResult {\"resultCode\":-1,\"requestCode\":7}, onPause, onStop, onDestroy]",
                sdk.calls.toString());
    }

    @Test
    public void connectivityChangeReachesTheScripts() {
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // An active Wi-Fi network is reported to scripts as netTypeNotify type "1" and stored as
        // the activity's current net type 1.
        assertEquals("FYJsBridge.javaCallJs(\"netTypeNotify\",\"{\\\"type\\\":\\\"1\\\"}\")", lastJs());
        assertEquals(1, controller.get().getCurrNetType());
    }
}

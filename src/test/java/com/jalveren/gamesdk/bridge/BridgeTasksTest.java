/*
 * Robolectric tests that drive FYJavaJsBridge.jsCall with a tag and a JSON argument, then wait for
 * the script callback the bridge evaluates through Cocos2dxJavascriptJavaBridge, whose evaluated
 * list records every script string. setUp fixes the device identifiers before AppActivity starts
 * and then empties that list, so answer only sees calls made by the test. answer polls the list
 * for a FYJsBridge.javaCallJs call with the given callback name, removes that entry and parses its
 * JSON argument. Account tests start a ShellServer on the settings port and inspect the form
 * fields it received.
 */
package com.jalveren.gamesdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.plateform.AppActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Map;

import stubs.server.ShellServer;

/** Device, system and account tags, each from jsCall to the script callback it ends in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BridgeTasksTest {
    /**
     * The account server a test started, or null; tearDown stops it so the fixed settings port is
     * free for the next test.
     */
    private ShellServer server;

    @Before
    public void setUp() {
        // the device's Android id and Wi-Fi MAC, read when the shell starts
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("3c:5a:b4:01:02:03");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the scripts evaluated during start-up, so answer can only match callbacks caused
        // by the test's own jsCall.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Waits (bounded) for the script call of the given callback name; its JSON argument. */
    static JSONObject answer(String callback) throws InterruptedException {
        // The name is JSON-encoded the way the bridge quotes it, so for paste the prefix is
        // FYJsBridge.javaCallJs("paste", and other callbacks never match.
        String prefix = "FYJsBridge.javaCallJs(" + JSON.toJSONString(callback) + ",";
        // Each round idles the main looper and then sleeps 20 ms; after 500 rounds, about 10 s, it
        // fails with every script seen so far.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String js : Cocos2dxJavascriptJavaBridge.evaluated) {
                if (js.startsWith(prefix)) {
                    // Removing the matched entry lets a later answer for the same name wait for
                    // the next call instead of returning this one again. Returning right after the
                    // removal keeps the loop from iterating further over the changed list.
                    Cocos2dxJavascriptJavaBridge.evaluated.remove(js);
                    // The argument is itself a JSON string literal: wrapping the text between the
                    // prefix and the final parenthesis in brackets parses it as a one-element
                    // array, and getString(0) unescapes it. The result is then parsed as an
                    // object, e.g. "{\"result\":0}" becomes {result:0}.
                    return JSON.parseObject(JSON.parseArray("[" + js.substring(prefix.length(), js.length() - 1) + "]").getString(0));
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no script call " + callback + " in " + Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void clipboardCopyThenPaste() throws Exception {
        // Paste on an empty clipboard answers result 1; after copy answers 0, paste returns the
        // copied text in msg.
        FYJavaJsBridge.jsCall("paste", "");
        assertEquals(1, answer("paste").getIntValue("result"));
        FYJavaJsBridge.jsCall("copy", "room 8012");
        assertEquals(0, answer("copy").getIntValue("result"));
        FYJavaJsBridge.jsCall("paste", "");
        assertEquals("room 8012", answer("paste").getString("msg"));
    }

    @Test
    public void cacheUserSetThenGet() throws Exception {
        // The cached-user tags wrap FYJniCacheCtrl's answers: with no token, result 1 and the
        // plain message; a non-numeric userid gives result 1; a numeric one is saved and gives 0.
        FYJavaJsBridge.jsCall("getCacheUser", "");
        assertEquals("{\"result\":1,\"msg\":\"userToken null\"}", answer("getCacheUser").toJSONString());
        FYJavaJsBridge.jsCall("setCacheUser", "{\"account\":\"lee\",\"userid\":\"x1\",\"password\":\"p\",\"nickname\":\"Lee\"}");
        assertEquals(1, answer("setCacheUser").getIntValue("result"));
        FYJavaJsBridge.jsCall("setCacheUser", "{\"account\":\"lee\",\"userid\":\"10001\",\"password\":\"p\",\"nickname\":\"Lee\"}");
        assertEquals(0, answer("setCacheUser").getIntValue("result"));
        FYJavaJsBridge.jsCall("getCacheUser", "");
        JSONObject user = answer("getCacheUser");
        assertEquals("10001", user.getString("userid"));
        assertEquals("Lee", user.getString("nickname"));
    }

    @Test
    public void systemTasksAnswerTheirCallbacks() throws Exception {
        FYJavaJsBridge.jsCall("share", "{\"title\":\"t\",\"description\":\"d\",\"url\":\"http://127.0.0.1/\"}");
        // Share answers an error message because its target app is not installed under
        // Robolectric, and photo with an argument that is not JSON answers result 1.
        assertEquals("wechat not installed", answer("share").getString("msg"));
        FYJavaJsBridge.jsCall("photo", "not json");
        assertEquals(1, answer("photo").getIntValue("result"));
        FYJavaJsBridge.jsCall("photo", "{\"type\":2}");
        android.content.Intent picked = new android.content.Intent().setData(android.net.Uri.parse("content://media/1"));
        // Photo type 2 starts an activity for a result; feeding that started intent back with
        // RESULT_OK and a content URI makes the bridge answer the URI in msg.
        shadowOf(FYJavaJsBridge.mainActivity).receiveResult(shadowOf(FYJavaJsBridge.mainActivity).getNextStartedActivity(), android.app.Activity.RESULT_OK, picked);
        assertEquals("content://media/1", answer("photo").getString("msg"));
        FYJavaJsBridge.jsCall("openSysConfig", "");
        assertEquals(0, answer("openSysConfig").getIntValue("result"));
        // openSysConfig answers 0 and opens the system settings screen.
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(FYJavaJsBridge.mainActivity).getNextStartedActivity().getAction());
        FYJavaJsBridge.jsCall("get_location", "");
        // With no known position, get_location answers a message instead of coordinates.
        assertEquals("no location", answer("get_location").getString("msg"));
        System.setProperty("baidu.location", "104.06,30.67,成都");
        // The property's first value comes back as longitude and its second as latitude; it is
        // cleared right after the answer so later tests see no position.
        start.Device.locate(); // the phone's last known position, as the start's device has it
        FYJavaJsBridge.jsCall("get_location", "");
        JSONObject at = answer("get_location");
        System.clearProperty("baidu.location");
        assertEquals(30.67, at.getDoubleValue("latitude"), 0.001);
        // The reply spells the longitude key longtitude, so that is the key read here.
        assertEquals(104.06, at.getDoubleValue("longtitude"), 0.001);
    }

    @Test
    public void locationReachesTheScript() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.67);
        fix.setLongitude(104.06);
        fix.setTime(System.currentTimeMillis());
        // A last-known GPS fix set on the activity's LocationManager is also reported by
        // get_location, matching to within 1e-9.
        shadowOf((LocationManager) FYJavaJsBridge.mainActivity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        FYJavaJsBridge.jsCall("get_location", "");
        JSONObject location = answer("get_location");
        assertEquals(30.67, location.getDoubleValue("latitude"), 1e-9);
        assertEquals(104.06, location.getDoubleValue("longtitude"), 1e-9);
    }

    @Test
    public void recordStartThenStopHandsTheFile() throws Exception {
        FYJavaJsBridge.jsCall("record", "{\"action\":\"start\"}");
        assertEquals("record start", answer("record").getString("msg"));
        FYJavaJsBridge.jsCall("record", "{\"action\":\"stop\"}");
        // Stopping a recording answers its file path, record.amr in the activity's cache
        // directory.
        assertEquals(FYJavaJsBridge.mainActivity.getCacheDir() + "/record.amr", answer("record").getString("msg"));
    }

    @Test
    public void accountBindThenCheckAndTheErrorAnswers() throws Exception {
        // The bridge's account calls reach this server only when it is bound to settingPort.
        server = new ShellServer(ShellServer.settingPort(), new File("."));
        FYJavaJsBridge.jsCall("accountBind", "{\"account\":\"lee\",\"password\":\"E10ADC\",\"nickname\":\"Lee\",\"regType\":1}");
        JSONObject bound = answer("accountBind");
        assertEquals(0, bound.getIntValue("result"));
        assertEquals("Lee", bound.getString("nickname"));
        Map<String, String> sent = server.received("accountBind");
        // The bind request carries the Android id and MAC set in setUp, the build model, brand and
        // SDK level, and channel 10000, checked together as one space-joined string.
        assertEquals("9774d56d682e549c 3c:5a:b4:01:02:03 " + Build.MODEL + " " + Build.BRAND + " " + Build.VERSION.SDK_INT + " 10000",
                sent.get("androidId") + " " + sent.get("macAddress") + " " + sent.get("model") + " " + sent.get("brand") + " "
                + sent.get("sdkVersion") + " " + sent.get("channel"));
        FYJavaJsBridge.jsCall("accountCheck", "{\"account\":\"lee\",\"password\":\"E10ADC\"}");
        JSONObject checked = answer("accountCheck");
        assertEquals(0, checked.getIntValue("result"));
        // A check with the bound account's credentials answers the same userId that accountBind
        // returned.
        assertEquals(bound.getString("userId"), checked.getString("userId"));
        FYJavaJsBridge.jsCall("accountCheck", "{\"account\":\"lee\",\"password\":\"wrong\"}");
        // Server-side failures come back in msg. An empty nickname is answered with result 400,
        // and an smsSend whose mobile is not usable fails while parsing its parameters.
        assertEquals("wrong password", answer("accountCheck").getString("msg"));
        FYJavaJsBridge.jsCall("userNicknameSet", "{\"userId\":\"" + bound.getString("userId") + "\",\"nickname\":\"\"}");
        assertEquals(400, answer("userNicknameSet").getIntValue("result"));
        FYJavaJsBridge.jsCall("smsSend", "{\"mobile\":\"138-0000\"}");
        assertEquals("smsSend parse req param json failed", answer("smsSend").getString("msg"));
    }

    /** A new account bound through the script call, on a fresh account server; its user id. */
    private String bind(String json) throws Exception {
        // Stored in the field so tearDown stops the server after the test.
        server = new ShellServer(ShellServer.settingPort(), new File("."));
        FYJavaJsBridge.jsCall("accountBind", json);
        return answer("accountBind").getString("userId");
    }

    @Test
    public void idCardSetReachesTheServer() throws Exception {
        String userId = bind("{\"account\":\"lee\",\"password\":\"E10ADC\"}");
        FYJavaJsBridge.jsCall("idCardSet", "{\"userId\":\"" + userId + "\",\"realName\":\"李雷\",\"idCard\":\"110101199001011234\"}");
        assertEquals("idCardSet succ", answer("idCardSet").getString("msg"));
        Map<String, String> sent = server.received("idCardSet");
        assertEquals("李雷 110101199001011234", sent.get("realName") + " " + sent.get("idCard"));
    }

    @Test
    public void passwordSetThenCheckWithTheNewOne() throws Exception {
        String userId = bind("{\"account\":\"lee\",\"password\":\"E10ADC\"}");
        // A wrong old password is refused and leaves the stored password unchanged, so the next
        // call with the right old one still succeeds; accountCheck then accepts only the new
        // password.
        FYJavaJsBridge.jsCall("userPasswordSet", "{\"userId\":\"" + userId + "\",\"oldPass\":\"wrong\",\"newPass\":\"C33367\"}");
        assertEquals("wrong password", answer("userPasswordSet").getString("msg"));
        FYJavaJsBridge.jsCall("userPasswordSet", "{\"userId\":\"" + userId + "\",\"oldPass\":\"E10ADC\",\"newPass\":\"C33367\"}");
        assertEquals(0, answer("userPasswordSet").getIntValue("result"));
        FYJavaJsBridge.jsCall("accountCheck", "{\"account\":\"lee\",\"password\":\"C33367\"}");
        assertEquals(0, answer("accountCheck").getIntValue("result"));
    }

    @Test
    public void mobileSetBySmsThenFindPasswordByIt() throws Exception {
        String userId = bind("{\"account\":\"lee\",\"password\":\"E10ADC\"}");
        FYJavaJsBridge.jsCall("smsSend", "{\"mobile\":\"13800138000\",\"type\":1}");
        assertEquals(0, answer("smsSend").getIntValue("result"));
        // The code that the server issued for this mobile is read back from it and used both to
        // set the mobile and to reset the password.
        String code = server.smsCode("13800138000");
        FYJavaJsBridge.jsCall("userMobileSet", "{\"userId\":\"" + userId + "\",\"mobile\":\"13800138000\",\"msgCode\":\"" + code + "\"}");
        assertEquals("userMobileSet succ", answer("userMobileSet").getString("msg"));
        FYJavaJsBridge.jsCall("userFindPassWord", "{\"userId\":\"" + userId + "\",\"mobile\":\"13800138000\",\"msgCode\":\"" + code + "\",\"newPass\":\"C33367\"}");
        assertEquals("userFindPassWord succ", answer("userFindPassWord").getString("msg"));
        FYJavaJsBridge.jsCall("accountCheck", "{\"account\":\"lee\",\"password\":\"C33367\"}");
        assertEquals(0, answer("accountCheck").getIntValue("result"));
    }
}

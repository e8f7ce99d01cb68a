/*
 * Robolectric tests of the SDK's base pieces: the cached-user path from FYJniCacheCtrl through the
 * UserToken SQLite store, DeviceUtil's IMEI lookup and its fallbacks, and GameInfo's Parcel round
 * trip. The cache tests call initStore first, so DatabaseManager has a database with the UserToken
 * table before FYJniCacheCtrl reads or writes it. The device test changes telephony, settings and
 * private-file state step by step, so each assertion depends on the steps before it.
 */
package com.jalveren.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalveren.gamesdk.bridge.FYSDK;
import com.jalveren.gamesdk.controller.FYJniCacheCtrl;
import com.jalveren.gamesdk.database.DatabaseManager;
import com.jalveren.gamesdk.database.UserToken;
import com.jalveren.gamesdk.database.UserTokenStore;
import com.jalveren.gamesdk.model.GameInfo;
import com.jalveren.gamesdk.util.DeviceUtil;
import com.jalveren.gamesdk.util.FileIOUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameSdkBaseTest {

    /**
     * Opens usertoken.db for the UserToken class on the Robolectric application; every
     * FYJniCacheCtrl and UserTokenStore call below needs this to have run first.
     */
    private static void initStore() {
        DatabaseManager.init("usertoken.db", new Class[]{UserToken.class}, RuntimeEnvironment.getApplication());
    }

    @Test
    public void cacheUserRoundTripsThroughSqlite() throws Exception {
        initStore();
        // With no stored token the getter answers a plain message string rather than a JSONObject,
        // so the result is compared as a String here and cast to JSONObject only after a save.
        assertEquals("userToken null", FYJniCacheCtrl.getCacheUserInfo());
        FYJniCacheCtrl.setCacheUserInfo("{\"account\":\"lee\",\"userid\":\"10001\",\"password\":\"E10ADC\",\"nickname\":\"Lee\"}");
        // A second save with the same userid overwrites the first record's fields, as the nickname
        // Lee2 read back below shows; the getter still answers a single JSONObject.
        FYJniCacheCtrl.setCacheUserInfo("{\"account\":\"lee\",\"userid\":\"10001\",\"password\":\"E10ADC\",\"nickname\":\"Lee2\"}");
        JSONObject user = (JSONObject) FYJniCacheCtrl.getCacheUserInfo();
        assertEquals("10001", user.getString("userid"));
        assertEquals("Lee2", user.getString("nickname"));
        assertEquals("lee", user.getString("account"));
        assertEquals("E10ADC", user.getString("password"));
    }

    @Test
    public void userIdZeroClearsAndBadUserIdAnswersTheError() {
        initStore();
        FYJniCacheCtrl.setCacheUserInfo("{\"account\":\"lee\",\"userid\":\"10001\",\"password\":\"p\",\"nickname\":\"n\"}");
        // A userid that is not a number makes the setter return an error string naming
        // NumberFormatException instead of throwing, and the token saved by the previous call
        // stays stored with id 10001.
        Object bad = FYJniCacheCtrl.setCacheUserInfo("{\"account\":\"lee\",\"userid\":\"abc\",\"password\":\"p\",\"nickname\":\"n\"}");
        assertTrue(String.valueOf(bad), bad instanceof String && ((String) bad).contains("NumberFormatException"));
        assertEquals(10001, UserTokenStore.getUserToken().getUserId());
        // A userid of 0 clears the cache: the setter answers a JSONObject and the store then holds
        // no token at all.
        assertTrue(FYJniCacheCtrl.setCacheUserInfo("{\"account\":\"\",\"userid\":\"0\",\"password\":\"\",\"nickname\":\"\"}") instanceof JSONObject);
        assertNull(UserTokenStore.getUserToken());
    }

    @Test
    public void deviceUtilFillsDeviceInfoWithTheImeiFallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An IMEI written to the app's private file is returned as is; deleting that file ('.' +
        // package name + '.dat') makes the next lookup fall through to the telephony device id.
        FileIOUtils.writeToROM(app, "{\"imei\":\"cached-imei\"}");
        assertEquals("cached-imei", DeviceUtil.getDeviceImei(app));
        app.deleteFile("." + app.getPackageName() + ".dat");
        shadowOf(tm).setDeviceId("860000000000001");
        // DeviceUtil.init fills FYSDK's device info: the IMEI from the telephony manager, the
        // model as MANUFACTURER,MODEL, and net type 2 under Robolectric's default network.
        DeviceUtil.init(activity);
        assertEquals("860000000000001", FYSDK.getDeviceInfo().getImei());
        assertEquals(android.os.Build.MANUFACTURER + "," + android.os.Build.MODEL, FYSDK.getDeviceInfo().getMobileModel());
        assertEquals(2, FYSDK.getDeviceInfo().getNetType());

        // With no device id the Android id is used; with neither, the lookup still returns a
        // non-empty value 36 characters long.
        shadowOf(tm).setDeviceId(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceUtil.getDeviceImei(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals(36, DeviceUtil.getDeviceImei(app).length());
    }

    @Test
    public void gameInfoCrossesAParcel() {
        GameInfo info = new GameInfo();
        info.setAppName("Mahjong");
        info.setPackageName("com.example.game");
        info.setVersionCode(7);
        info.setVersionName("1.0.7");
        // Rewinding the data position to 0 lets createFromParcel read from the start;
        // writeToParcel and CREATOR must use the same field order for the four values to come
        // back.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GameInfo back = GameInfo.CREATOR.createFromParcel(parcel);
        assertEquals("Mahjong", back.getAppName());
        assertEquals("com.example.game", back.getPackageName());
        assertEquals(7, back.getVersionCode());
        assertEquals("1.0.7", back.getVersionName());
    }
}

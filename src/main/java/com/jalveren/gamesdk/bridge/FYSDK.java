/*
 * Holds process-wide SDK state in static fields: one shared instance, device info, SDK config and
 * the current login parameters. Device info and config are final objects that callers change in
 * place: LocateTask writes location, and the init tasks set the inited flag. Logout replaces the
 * login parameters as a whole. PayCallback is the one callback shape the bridge tasks use to
 * receive a ResultBase.
 */
package com.jalveren.gamesdk.bridge;

import android.app.Activity;

import com.jalveren.gamesdk.model.DeviceInfo;
import com.jalveren.gamesdk.model.LoginParams;
import com.jalveren.gamesdk.model.ResultBase;
import com.jalveren.gamesdk.model.SdkConfig;
import com.jalveren.gamesdk.proguard.NotProguard;
import com.jalveren.gamesdk.util.PkgUtils;

/**
 * SDK 全局状态：设备信息、初始化状态、登录参数。
 */
public class FYSDK implements NotProguard {
    private static final FYSDK instance = new FYSDK();
    private static final DeviceInfo deviceInfo = new DeviceInfo();
    private static final SdkConfig sdkConfig = new SdkConfig();
    /**
     * Not final, unlike the fields above, because logout replaces it; a caller still holding the
     * old object keeps the discarded values.
     */
    private static LoginParams loginParams = new LoginParams();

    public interface PayCallback {
        void onResult(ResultBase result);
    }

    public static FYSDK getInstance() {
        return instance;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public static LoginParams getLoginParams() {
        return loginParams;
    }

    // 注销：丢弃本次登录参数
    public void logout(Activity activity, String param, PayCallback callback) {
        loginParams = new LoginParams();
        if (callback != null) {
            callback.onResult(new ResultBase(0, "logout succ"));
        }
    }

    // 登录方式："1" 第三方登录，"0" 账号登录
    public String getLoginMode(Activity activity, LoginParams params, String ppMode) {
        // Returns "1" when PkgUtils reports third-party login for this activity, otherwise "0".
        return PkgUtils.is3rdLogin(activity) ? "1" : "0";
    }
}

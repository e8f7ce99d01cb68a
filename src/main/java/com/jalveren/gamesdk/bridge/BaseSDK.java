/*
 * Defines what a platform SDK implementation supplies. There are five abstract entry points, each
 * taking the activity, a parameter string and a FYSDK.PayCallback, plus activity lifecycle hooks
 * that do nothing by default. reflect() creates the class named by FYJavaJsBridge.className once
 * and caches it in sdkFieldMap, so later calls reuse that instance. checkClient is a shared helper
 * that records whether WeChat is installed.
 */
package com.jalveren.gamesdk.bridge;

import android.app.Activity;
import android.content.Intent;

import com.jalveren.gamesdk.consts.AppConfig;
import com.jalveren.gamesdk.proguard.NotProguard;
import com.jalveren.gamesdk.util.CacheUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 第三方 SDK 的基类。桥接层按名字反射调用这些方法（FYJavaJsBridge.className 指定实现类）。
 */
public abstract class BaseSDK implements NotProguard {

    /**
     * Each entry point receives the raw parameter string unparsed; interpreting it is left to the
     * subclass.
     */
    public abstract void login(Activity activity, String param, FYSDK.PayCallback callback);

    public abstract void logout(Activity activity, String param, FYSDK.PayCallback callback);

    public abstract void sdkInit(Activity activity, String param, FYSDK.PayCallback callback);

    public abstract void pay(Activity activity, String param, FYSDK.PayCallback callback);

    public abstract void exit(Activity activity, String param, FYSDK.PayCallback callback);

    /**
     * The lifecycle hooks have empty bodies, so a subclass overrides only the ones it needs. They
     * receive the same parameter string as the entry points.
     */
    public void onCreate(Activity activity, String param) {
    }

    public void onStart(Activity activity, String param) {
    }

    public void onRestart(Activity activity, String param) {
    }

    public void onResume(Activity activity, String param) {
    }

    public void onPause(Activity activity, String param) {
    }

    public void onStop(Activity activity, String param) {
    }

    public void onDestroy(Activity activity, String param) {
    }

    public void onAttachedToWindow(Activity activity, String param) {
    }

    public void onNewIntent(Activity activity, String param, Intent intent) {
    }

    public void onActivityResult(Activity activity, String param, Intent intent) {
    }

    // 第三方客户端（微信）是否安装，结果存入缓存 key_isInstalled
    public void checkClient(Activity activity, String param) {
        // The third argument to createWXAPI turns off signature checking; the app id comes from
        // the AppConfig singleton.
        boolean installed = WXAPIFactory.createWXAPI(activity, AppConfig.getInstance().wxAppId, false).isWXAppInstalled();
        // The flag is cached as the text "true" or "false", so readers must compare strings rather
        // than read a boolean.
        CacheUtils.put(activity, "key_isInstalled", String.valueOf(installed));
    }

    // 实现类的单例，按类名反射创建一次
    static BaseSDK reflect() throws Exception {
        // The cache is keyed by class name. If className changes, a new instance is created and
        // the earlier one stays in the map.
        BaseSDK sdk = (BaseSDK) FYJavaJsBridge.sdkFieldMap.get(FYJavaJsBridge.className);
        if (sdk == null) {
            // Class.newInstance requires an accessible no-argument constructor. Any reflection
            // failure, or a class that is not a BaseSDK, propagates through the declared
            // Exception.
            sdk = (BaseSDK) Class.forName(FYJavaJsBridge.className).newInstance();
            FYJavaJsBridge.sdkFieldMap.put(FYJavaJsBridge.className, sdk);
        }
        return sdk;
    }
}

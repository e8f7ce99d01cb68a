package com.jalveren.gamesdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.gamesdk.bridge.FYJavaJsBridge;
import com.jalveren.gamesdk.controller.ControllerManager;
import com.jalveren.gamesdk.database.DatabaseManager;
import com.jalveren.gamesdk.database.UserToken;
import com.jalveren.gamesdk.util.ActivityUtil;
import com.jalveren.gamesdk.util.AppUtil;
import com.jalveren.gamesdk.util.DeviceUtil;
import com.jalveren.gamesdk.util.PkgUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 *
 * 自定义游戏继承的 Activity
 * CocosActivity --> FYActivity --> 用户游戏Activity
 *
 */
public abstract class FYActivity extends Cocos2dxActivity{
    private static final int PERMISSION_REQUEST_CODE = 205;
    public static final String TAG = "pu->appact";
    public static final int TAKE_PHOTO_REQUEST_CODE = 1000;
    public static int isSDKInited = 0;
    private int prevConnType = -1;
    /* * 0：无网络，1：wifi，2：流量， 3：其他  */
    private int currNetType = 0;

    private int currBattery = 0;
    int currDbmLv = 0;

    private static FYActivity thiz = null;
    public static FYActivity getThiz() {
        return thiz;
    }

    private BatteryReceiver batteryReceiver;
    private ConnectivityReceiver connectivityReceiver;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before initSDK, because checkHas3rdSDK reads it through getThiz(). If
        // several instances exist, the last one created wins.
        thiz = this;
        FYJavaJsBridge.mainActivity = this;

        initSDK();
    }

    private void initSDK(){
        onInitConfig(this);
        setKeepScreenOn(true);
        hideBottomUIMenu(this);
        checkHas3rdSDK();

        // 注册电池电量广播事件
        batteryReceiver = new BatteryReceiver();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver,batteryFilter);

        // 获取wifi管理器并注册信号强度监听
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // wifiManager is assigned just above. getWifiStrength depends on it, so it must not be
        // called before onCreate.
        listenStrengthsChanged(getApplicationContext());

        // 注册网络状态广播监听
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction (ConnectivityManager. CONNECTIVITY_ACTION);

        // A broadcast delivered before handleConnection assigns connectivityManager is ignored by
        // the receiver. The initial state therefore comes from handleConnection.
        registerReceiver(connectivityReceiver, connectivityFilter);
        handleConnection();

        // The registered listener always returns false, so it never consumes a result.
        Cocos2dxHelper.addOnActivityResultListener(listener);

        ControllerManager.init();

        DatabaseManager.init("usertoken.db",new Class[]{
                UserToken.class
        },getApplicationContext());

        AppUtil.init(this);

        ActivityUtil.init(this);

        DeviceUtil.init(this);

        DeviceUtil.init(this);

        // Third-party lifecycle and init calls are forwarded only after all managers and utilities
        // above are initialised.
        FYJavaJsBridge.reflectThirdSdkLifeCycle("onCreate","");
        FYJavaJsBridge.reflectThirdSdkInit("sdkInit");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replace the stored intent so later getIntent() calls see this one rather than the launch
        // intent.
        setIntent(intent);

        FYJavaJsBridge.reflectThirdSdkLifeCycle("onNewIntent","",intent);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the two registerReceiver calls in initSDK. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(batteryReceiver);
        if (signalStrengthListener != null) {
            signalTelephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
            signalStrengthListener = null;
        }

        FYJavaJsBridge.reflectThirdSdkLifeCycle("onDestroy","");

        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

        FYJavaJsBridge.reflectThirdSdkLifeCycle("onResume","");
    }

    @Override
    protected void onPause() {
        super.onPause();

        FYJavaJsBridge.reflectThirdSdkLifeCycle("onPause","");

    }

    @Override
    protected void onStart() {
        super.onStart();

        FYJavaJsBridge.reflectThirdSdkLifeCycle("onStart","");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        FYJavaJsBridge.reflectThirdSdkLifeCycle("onRestart","");
    }

    @Override
    protected void onStop() {
        super.onStop();

        FYJavaJsBridge.reflectThirdSdkLifeCycle("onStop","");
    }

    // 子类在此初始化渠道SDK配置数据
    protected void onInitConfig(Activity activity) {
    }

    PreferenceManager.OnActivityResultListener listener = (requestCode, resultCode, data) -> {
        return false;
    };



    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it.  The <var>resultCode</var> will be
     * {@link #RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * <p/>
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     * @see #createPendingResult
     * @see #setResult(int)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            JSONObject activityResult = new JSONObject();
            activityResult.put("requestCode", requestCode);
            activityResult.put("resultCode", resultCode);
            // Codes travel as a JSON string and the result Intent is passed separately. Any
            // exception is printed and swallowed, so super has already run regardless.
            FYJavaJsBridge.reflectThirdSdkLifeCycle("onActivityResult",activityResult.toJSONString(),data);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Called when the main window is attached to the window manager.
     * Whenever this happens, the main window of the activity is ready to
     * be made visible.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FYJavaJsBridge.reflectThirdSdkLifeCycle("onAttachedToWindow","");
    }

    private void hideBottomUIMenu(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams    lp = window.getAttributes() ;
        // API 19 and up gets sticky immersive mode, hiding both the status bar and the navigation
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            lp.systemUiVisibility = uiOptions;
            window.setAttributes(lp);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Draw system bar backgrounds, translucent navigation bar
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }else{
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            //for low api versions.
            View decorView = window.getDecorView();
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);

        }
    }

    private void checkHas3rdSDK() {
        FYJavaJsBridge.is3rdLogin = PkgUtils.is3rdLogin(getThiz());
        FYJavaJsBridge.is3rdExit = PkgUtils.is3rdExit(getThiz());
        FYJavaJsBridge.is3rdPay = PkgUtils.is3rdPay(getThiz());
        FYJavaJsBridge.is3rdLogout = PkgUtils.is3rdLogout(getThiz());
        FYJavaJsBridge.is3rdLoginAuto = PkgUtils.is3rdLoginAuto(getThiz());
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {

        final Cocos2dxGLSurfaceView gLSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red, green, blue, alpha, depth and stencil sizes: an RGBA8888 surface with
        // a 24-bit depth buffer and an 8-bit stencil buffer.
        gLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 24, 8);
        return gLSurfaceView;
    }

    /**
     * Called by the system when the device configuration changes while your
     * activity is running.  Note that this will only be called if you have
     * selected configurations you would like to handle with the
     * {@link android.R.attr#configChanges} attribute in your manifest.  If
     * any configuration change occurs that is not selected to be reported
     * by that attribute, then instead of reporting it the system will stop
     * and restart the activity (to have it launched with the new
     * configuration).
     * <p/>
     * <p>At the time that this function has been called, your Resources
     * object will have been updated to return resource values matching the
     * new configuration.
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //网络处理

    /**
     * 联网广播监听
     */
    private final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (ConnectivityManager. CONNECTIVITY_ACTION.equals (intent.getAction ())) {
                if (connectivityManager == null) {
                    return;
                }
                networkInfo = connectivityManager.getActiveNetworkInfo ();
                if (networkInfo != null && networkInfo.isConnected()) {
                    int connType = networkInfo.getType();
                    // Only a change of connection type is reported. Losing the connection is
                    // reported on every such broadcast, even when already at -1.
                    if (prevConnType != connType) {
                        onConnectionChange(connType);
                        prevConnType = connType;
                    }
                } else {
                    // -1: 无网络
                    onConnectionChange(-1);
                    prevConnType = -1;
                }
            }
        }
    }



    private void handleConnection() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // prevConnType holds the raw ConnectivityManager type, and currNetType the 0 to 3
            // code. A connected start sets currNetType directly without sending a notification.
            // Only a disconnected start notifies.
            prevConnType = networkInfo.getType();
            currNetType = prevConnType == -1 ? 0 :
                    prevConnType == ConnectivityManager.TYPE_MOBILE ? 2 :
                    prevConnType == ConnectivityManager.TYPE_WIFI ? 1 : 3;

        } else {
            // -1: 无网络
            prevConnType = -1;
            onConnectionChange(-1);
        }
    }

    protected void onConnectionChange(int connType) {
        // Maps a raw type to the 0 to 3 code, for example -1 to 0, TYPE_WIFI to 1, TYPE_MOBILE to
        // 2, anything else to 3. The code is sent as a string, e.g. {"type":"1"}.
        currNetType = connType == -1 ? 0
                : connType == ConnectivityManager.TYPE_MOBILE ? 2
                : connType == ConnectivityManager.TYPE_WIFI ? 1 : 3;

        JSONObject data = new JSONObject();
        data.put("type", currNetType + "");
        String json = JSON.toJSONString(data);

        // The notification task is run on the GL thread, not on the broadcast thread.
        runOnGLThread(new NetTypeNotifyTask(this, json));
    }

    private WifiManager wifiManager = null;
    private TelephonyManager signalTelephonyManager = null;
    private PhoneStateListener signalStrengthListener = null;

    /** 监听信号强度变化 */
    public void listenStrengthsChanged(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // ANDing the constant with itself leaves just LISTEN_SIGNAL_STRENGTHS.
        signalTelephonyManager = telephonyManager;
        signalStrengthListener = new SignalStrengthListener(this, telephonyManager);
        telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    //获取wifi信号强度
    public int getWifiStrength() {
        // Returns a level from 0 to 4 for the current Wi-Fi RSSI.
        int strength = wifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
        return strength;
    }

    //获取mobile信号强度
    public int getMobileStrength() {
        // Stays 0 unless other code in the package updates currDbmLv.
        return currDbmLv;
    }

    //获取网络类型
    public int getCurrNetType() {
        return currNetType;
    }

    // 手机电量处理
    private final class BatteryReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 0);
            // Integer percentage, e.g. level 45 and scale 50 give 90. If "scale" is absent it
            // defaults to 0, and the division throws ArithmeticException.
            currBattery = level * 100 / scale;
        }

    }

    public int getCurrBattery() {
        return currBattery;
    }
}

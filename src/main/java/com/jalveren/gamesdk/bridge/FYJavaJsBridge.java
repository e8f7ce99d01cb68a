/*
 * Connects a Cocos2d-x JavaScript layer to the Android host activity. JS calls jsCall with a tag
 * and a parameter string, and jsCall sends it to a handler. Some handlers answer at once with a
 * string, such as app info, login mode, signal or battery. Most handlers wrap their work in a task
 * object, post it to the UI thread and return an empty string, and the task later reports back
 * through callJs, which runs on the GL thread. The account handlers parse the parameter as JSON
 * with fastjson, fill a model object, add device data from FYSDK, and report any parse failure to
 * JS as code 1 under the caller's tag. Static fields hold state shared across calls: the activity,
 * the reflection and login parameters, the channel id and the third-party capability flags.
 */
package com.jalveren.gamesdk.bridge;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tracking.core.HtrackingUtils;
import com.voice.core.VoiceParams;
import com.jalveren.gamesdk.activity.FYActivity;
import com.jalveren.gamesdk.model.AccountInfo;
import com.jalveren.gamesdk.model.DeviceInfo;
import com.jalveren.gamesdk.model.LoginParams;
import com.jalveren.gamesdk.model.MobileInfo;
import com.jalveren.gamesdk.model.PasswordInfo;
import com.jalveren.gamesdk.model.PhotoParams;
import com.jalveren.gamesdk.model.RealNameInfo;
import com.jalveren.gamesdk.model.ReflectParams;
import com.jalveren.gamesdk.model.ResultBase;
import com.jalveren.gamesdk.proguard.NotProguard;
import com.jalveren.gamesdk.util.CacheUtils;
import com.jalveren.gamesdk.util.PkgUtils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class FYJavaJsBridge implements NotProguard {
    protected static final String TAG = "pu->fyjsb";

    /**
     * First read when the class is loaded; FYActivity.onCreate sets it to each new activity, and
     * every handler dispatches through it.
     */
    public static FYActivity mainActivity = (FYActivity) Cocos2dxHelper.getActivity();
    /**
     * Holds the last value returned by getLoginMode; each call overwrites it.
     */
    protected static String loginMode;

    /**
     * Filled only by getAppInfo from the channel metadata key; accountBind copies it into the
     * request, so it is null until getAppInfo has run at least once.
     */
    private static String channel_id;

    final static String className = "com.selletia.sdk.impl.JalverenSDKImpl";
    static HashMap<Object, Object> sdkFieldMap = new HashMap<>();
    static VoiceParams gvVoiceParams;
    

    /**
     * The five is3rd flags start false and are reported to JS as booleans by getAppInfo.
     */
    public static boolean is3rdLogin = false;
    public static boolean is3rdLogout = false;
    public static boolean is3rdExit = false;
    public static boolean is3rdPay = false;
    public static boolean is3rdLoginAuto = false;

    /**
     * Replaced with FYSDK's current login parameters on every getLoginMode call.
     */
    public static LoginParams loginParams;

    /**
     * Created by sdkInit only when null, so one instance survives repeated init calls.
     */
    public static ReflectParams refletParams;

    ///////////////////////////////// js call java ///////////////////////////////////////////////

    public static String jsCall(String tag, String param) {
        StringBuilder sb = new StringBuilder();
        sb.append("jsCall: tag->").append(tag).append("\nparam->").append(param);
        if ("getAppInfo".equals(tag)) {
            return getAppInfo();
        }
        if ("sdkInit".equals(tag)) {
            sdkInit(param);
            return "";
        }
        if ("isSdkInited".equals(tag)) {
            return isSDKInited();
        }
        if ("getLoginMode".equals(tag)) {
            return getLoginMode(param);
        }
        if ("login".equals(tag)) {
            login(param, tag);
            return "";
        }
        if ("logout".equals(tag)) {
            return logout();
        }
        if ("exit".equals(tag)) {
            exit();
            return "";
        }
        if ("pay".equals(tag)) {
            pay(param);
            return "";
        }
        if ("accountCheck".equals(tag)) {
            accountCheck(param);
            return "";
        }
        if ("accountBind".equals(tag)) {
            accountBind(param);
            return "";
        }
        if ("idCardSet".equals(tag)) {
            idCardSet(param);
            return "";
        }
        if ("smsSend".equals(tag)) {
            smsSend(param);
            return "";
        }
        if ("userMobileSet".equals(tag)) {
            mobileSet(param);
            return "";
        }
        if ("userNicknameSet".equals(tag)) {
            nicknameSet(param);
            return "";
        }
        if ("userPasswordSet".equals(tag)) {
            pwdSet(param);
            return "";
        }
        if ("userFindPassWord".equals(tag)) {
            findPwd(param);
            return "";
        }
        if ("share".equals(tag)) {
            share(param);
            return "";
        }
        if ("photo".equals(tag)) {
            photo(param);
            return "";
        }
        if ("getSignal".equals(tag)) {
            return getSignal();
        }
        if ("getBattery".equals(tag)) {
            return getBattery();
        }
        if ("copy".equals(tag)) {
            copy(param);
            return "";
        }
        if ("get_location".equals(tag)) {
            locate();
            return "";
        }
        if ("openTable".equals(tag)) {
            return openTable();
        }
        if ("paste".equals(tag)) {
            paste();
            return "";
        }
        if ("setCacheUser".equals(tag)) {
            setCacheUser(param);
            return "";
        }
        // param is handed to getCacheUser, but that method builds its task without it.
        if ("getCacheUser".equals(tag)) {
            getCacheUser(param);
            return "";
        }
        if ("record".equals(tag)) {
            record(param);
            return "";
        }
        // Returns whatever value the cache holds at call time, not a value computed now.
        if ("isThirdClientInstalled".equals(tag)) {
            return isThirdClientInstalled();
        }
        if ("openSysConfig".equals(tag)) {
            openSysConfig();
            return "";
        }
        return "NO_TAG_MATCH";
    }

    ///////////////////////////////// java to JS /////////////////////////////////////////////////

    public static void callJs(String method, String param) {
        // CallJsTask takes (param, method), the reverse of this method's order; keep that order
        // when changing either side. The task runs on the GL thread because the Cocos2d-x JS
        // engine runs there.
        CallJsTask call = new CallJsTask(param, method);
        mainActivity.runOnGLThread(call);
    }

    /**
     * synchronized only covers building and posting the task; the reflection work itself runs
     * later on the UI thread, outside the lock.
     */
    public static synchronized void reflectThirdSdkToJs(ReflectParams params) {
        ReflectToJsTask callJs = new ReflectToJsTask(params);
        mainActivity.runOnUiThread(callJs);
    }

    public static synchronized void reflectThirdSdkInit(String ppMode) {
        ThirdSdkInitTask task = new ThirdSdkInitTask(ppMode);
        mainActivity.runOnUiThread(task);
    }

    /**
     * The cycle name picks the lifecycle step sent to the third-party SDK; isThirdClientInstalled
     * uses "checkClient" with an empty param.
     */
    public static synchronized void reflectThirdSdkLifeCycle(String cycle, String param) {
        ThirdSdkLifeCycleTask task = new ThirdSdkLifeCycleTask(cycle, param);
        mainActivity.runOnUiThread(task);
    }

    public static synchronized void reflectThirdSdkField() {
        ThirdSdkFieldTask task = new ThirdSdkFieldTask();
        mainActivity.runOnUiThread(task);
    }

    /**
     * Overload for lifecycle steps that carry an Intent, such as activity results; the Intent goes
     * to the task unchanged.
     */
    public static synchronized void reflectThirdSdkLifeCycle(String cycle, String param, Intent data) {
        ThirdSdkLifeCycleIntentTask task = new ThirdSdkLifeCycleIntentTask(cycle, param, data);
        mainActivity.runOnUiThread(task);
    }

    ///////////////////////////////// util ///////////////////////////////////////////////////////
    public static String buildResult(ResultBase result) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", result.getCode());
            obj.put("msg", result.getMsg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("buildResult: obj->").append(obj.toString());
        return obj.toString();
    }

    ///////////////////////////////// handler ////////////////////////////////////////////////////

    // sdk 初始化
    public static void sdkInit(String ppMode) {
        // The parameters must exist before SdkInitTask runs, because later reflection calls read
        // the shared instance.
        if (null == refletParams) {
            refletParams = new ReflectParams();
        }
        SdkInitTask task = new SdkInitTask(ppMode);
        mainActivity.runOnUiThread(task);
    }

    // 登录
    protected static void login(String ppMode, String rt) {
        LoginTask task = new LoginTask(ppMode, rt);
        mainActivity.runOnUiThread(task);
    }

    // 注销
    protected static String logout() {
        LogoutTask task = new LogoutTask();
        mainActivity.runOnUiThread(task);
        FYSDK.getInstance().logout(mainActivity, null, null);

        return "true";
    }

    // 退出
    protected static void exit() {
        ExitTask task = new ExitTask();
        mainActivity.runOnUiThread(task);
    }

    // pay
    protected static void pay(String ppMode) {

        PayTask task = new PayTask(ppMode);
        mainActivity.runOnUiThread(task);
    }

    // share
    protected static void share(String param) {

        ShareTask task = new ShareTask(param);
        mainActivity.runOnUiThread(task);
    }

    // record
    protected static void record(String param) {
        RecordTask task = new RecordTask(param);
        mainActivity.runOnUiThread(task);
    }

    /**
     * Reads the stored room id and then overwrites it with an empty string, so each stored id
     * reaches JS once. A second call does not return the same id again.
     */
    public static String openTable() {
        String roomid = CacheUtils.get(mainActivity.getApplicationContext(), "key_roomid");
        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
        obj.put("roomid", roomid);
        CacheUtils.put(mainActivity.getApplicationContext(), "key_roomid", "");
        return obj.toString();
    }

    /**
     * The checkClient step is only posted to the UI thread, so the value read on the next line may
     * come from an earlier check unless the caller is already on the UI thread.
     */
    public static String isThirdClientInstalled() {
        reflectThirdSdkLifeCycle("checkClient","");
        return CacheUtils.get(mainActivity.getApplicationContext(),"key_isInstalled");
    }

    public static void openSysConfig(){
        OpenSysConfigTask task = new OpenSysConfigTask();
        mainActivity.runOnUiThread(task);
    }

    /******************************** account *****************************************************/

    ///////////////////////////////// handler ////////////////////////////////////////////////////

    // account check
    protected static void accountCheck(String json) {
        final AccountCheckTask accountCheckTask = new AccountCheckTask(json);
        mainActivity.runOnUiThread(accountCheckTask);
    }

    // account bind
    protected static void accountBind(String json) {
        // regId is read as an int and turned into text: "regId": "42" gives "42", and a missing
        // regId gives "0" because getIntValue defaults to 0. Country, platform and source are
        // fixed values. A null or malformed json makes jObj null or throws; either case lands in
        // the catch and reports code 1 under accountBind.
        try {
            com.alibaba.fastjson.JSONObject jObj = JSON.parseObject(json);
            DeviceInfo deviceInfo = FYSDK.getDeviceInfo();

            AccountInfo info = new AccountInfo();
            info.setAccount(jObj.getString("account"));
            info.setPassword(jObj.getString("password"));
            info.setNickname(jObj.getString("nickname"));
            info.setRegId(String.valueOf(jObj.getIntValue("regId")));
            info.setRegType(jObj.getIntValue("regType"));
            info.setVersion(jObj.getString("version"));
            info.setMsgCode(jObj.getString("msgCode"));
            info.setMobileNo(jObj.getString("mobileNo"));

            info.setAndroidId(deviceInfo.getAndroidId());
            info.setMacAddress(deviceInfo.getMacAddress());
            info.setCountry("中国");
            info.setModel(deviceInfo.getModel());
            info.setOsVersion(deviceInfo.getMobileVersion());
            info.setBrand(deviceInfo.getBrand());
            info.setImei(deviceInfo.getImei());
            info.setSdkVersion(deviceInfo.getSdkVersion());
            info.setMobileMode(deviceInfo.getMobileModel());
            info.setChannel(deviceInfo.getChannel());
            info.setPlatform("1");
            info.setSource("1");
            info.setChannelId(channel_id);

            AccountBindTask accountBindTask = new AccountBindTask(info);
            // Posts through FYActivity.getThiz() rather than mainActivity, as the other account
            // handlers do.
            FYActivity.getThiz().runOnUiThread(accountBindTask);
        } catch (Exception e) {
            e.printStackTrace();
            callJs("accountBind", buildResult(new ResultBase(1, "accountBind parse req param json failed")));
        }
    }

    // account person idCardSet
    protected static void idCardSet(String json) {
        try {
            com.alibaba.fastjson.JSONObject jObj = JSON.parseObject(json);
            DeviceInfo deviceInfo = FYSDK.getDeviceInfo();
            RealNameInfo info = new RealNameInfo();
            // String.valueOf on a missing userId turns the null from getString into the
            // four-character text "null" instead of leaving it null.
            info.setUserId(String.valueOf(jObj.getString("userId")));
            info.setRealName(jObj.getString("realName"));
            info.setIdCard(jObj.getString("idCard"));
            info.setImei(deviceInfo.getImei());

            IdCardSetTask idCardSetTask = new IdCardSetTask(info);
            FYActivity.getThiz().runOnUiThread(idCardSetTask);
        } catch (Exception e) {
            e.printStackTrace();
            callJs("idCardSet", buildResult(new ResultBase(1, "idCardSet parse req param json failed")));
        }
    }

    // account person mobileSet
    protected static void mobileSet(String json) {
        try {
            com.alibaba.fastjson.JSONObject jObj = JSON.parseObject(json);
            DeviceInfo deviceInfo = FYSDK.getDeviceInfo();
            MobileInfo info = new MobileInfo();
            info.setUserId(String.valueOf(jObj.getString("userId")));
            // Long.parseLong throws on a missing or non-numeric mobile, for example "13x". The
            // catch turns that into a failure reported under userMobileSet, the jsCall tag, not
            // under the method name.
            info.setMobile(Long.parseLong(jObj.getString("mobile")));
            info.setType(jObj.getIntValue("type"));
            info.setMsgCode(jObj.getString("msgCode"));
            info.setCodeType(jObj.getIntValue("codeType"));
            info.setImei(deviceInfo.getImei());

            MobileSetTask mobileSetTask = new MobileSetTask(info);
            FYActivity.getThiz().runOnUiThread(mobileSetTask);
        } catch (Exception e) {
            e.printStackTrace();
            callJs("userMobileSet", buildResult(new ResultBase(1, "mobileSet parse req param json failed")));
        }

    }

    // account person nicknameSet
    protected static void nicknameSet(String json) {
        try {
            com.alibaba.fastjson.JSONObject jObj = JSON.parseObject(json);
            DeviceInfo deviceInfo = FYSDK.getDeviceInfo();

            AccountInfo info = new AccountInfo();
            info.setUserId(String.valueOf(jObj.getString("userId")));
            info.setNickname(jObj.getString("nickname"));
            info.setImei(deviceInfo.getImei());

            NicknameSetTask nicknameSetTask = new NicknameSetTask(info);
            FYActivity.getThiz().runOnUiThread(nicknameSetTask);
        } catch (Exception e) {
            e.printStackTrace();
            callJs("userNicknameSet", buildResult(new ResultBase(1, "nicknameSet parse req param json failed")));
        }
    }

    // account pwdSet
    protected static void pwdSet(String json) {
        try {
            com.alibaba.fastjson.JSONObject jObj = JSON.parseObject(json);
            DeviceInfo deviceInfo = FYSDK.getDeviceInfo();
            PasswordInfo info = new PasswordInfo();
            info.setUserId(String.valueOf(jObj.getString("userId")));
            info.setOldPass(jObj.getString("oldPass"));
            info.setNewPass(jObj.getString("newPass"));
            // A missing type defaults to 0 through getIntValue.
            info.setType(jObj.getIntValue("type"));
            info.setImei(deviceInfo.getImei());

            PwdSetTask pwdSetTask = new PwdSetTask(info);
            FYActivity.getThiz().runOnUiThread(pwdSetTask);
        } catch (Exception e) {
            e.printStackTrace();
            callJs("userPasswordSet", buildResult(new ResultBase(1, "pwdSet parse req param json failed")));
        }


    }

    // account sendSms
    protected static void smsSend(String json) {
        try {
            com.alibaba.fastjson.JSONObject jObj = JSON.parseObject(json);
            DeviceInfo deviceInfo = FYSDK.getDeviceInfo();
            MobileInfo info = new MobileInfo();
            // smsSend builds MobileInfo without userId or msgCode, unlike mobileSet and findPwd.
            info.setMobile(Long.parseLong(jObj.getString("mobile")));
            info.setType(jObj.getIntValue("type"));
            info.setCodeType(jObj.getIntValue("codeType"));
            info.setImei(deviceInfo.getImei());

            SmsSendTask smsSendTask = new SmsSendTask(info);

            FYActivity.getThiz().runOnUiThread(smsSendTask);
        } catch (Exception e) {
            e.printStackTrace();
            callJs("smsSend", buildResult(new ResultBase(1, "smsSend parse req param json failed")));
        }

    }

    // account find pwd
    protected static void findPwd(String json) {
        try {
            com.alibaba.fastjson.JSONObject jObj = JSON.parseObject(json);
            DeviceInfo deviceInfo = FYSDK.getDeviceInfo();
            MobileInfo info = new MobileInfo();
            info.setUserId(String.valueOf(jObj.getString("userId")));
            info.setMobile(Long.parseLong(jObj.getString("mobile")));
            info.setMsgCode(jObj.getString("msgCode"));
            info.setNewPass(jObj.getString("newPass"));
            info.setCodeType(jObj.getIntValue("codeType"));
            info.setImei(deviceInfo.getImei());

            FindPwdTask findPwdTask = new FindPwdTask(info);
            FYActivity.getThiz().runOnUiThread(findPwdTask);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are reported under userFindPassWord so that JS receives them on the same
            // tag it called.
            callJs("userFindPassWord", buildResult(new ResultBase(1, "findPwd parse req param json failed")));
        }

    }


    /******************************** channel *****************************************************/

    protected static String getAppInfo() {
        // Builds one JSON object of channel, version, capability flags and device data. Any
        // exception is caught, and the object built so far is returned.
        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
        try {
            String regId = PkgUtils.getMetaData(mainActivity, "JALVEREN_SOURCE_ID_KEY");
            String channelSrc = PkgUtils.getMetaData(mainActivity, "JALVEREN_CHANNEL_SRC_KEY");
            // Cached here so that accountBind can send the same channel id later.
            channel_id = channelSrc;
            String payChannelSrc = PkgUtils.getMetaData(mainActivity, "JALVEREN_PAY_SRC_KEY");
            String versionName = PkgUtils.getAppVersionName(mainActivity);
            // Strips every "10000." from the version name; "10000.2.3.5" becomes "2.3.5".
            if (!TextUtils.isEmpty(versionName) && versionName.contains("10000.")) {
                versionName = StringUtils.remove(versionName, "10000.");
            }
            // versionCode drops the last dotted segment, so "2.3.5" gives "2.3". A name without a
            // dot makes lastIndexOf return -1, and substring then throws; a null name throws too.
            // No put has run yet in either case, so the method returns "{}", though channel_id is
            // already updated.
            String versionCode = versionName.substring(0, versionName.lastIndexOf('.'));
            obj.put("channelId", channelSrc);
            obj.put("regId", regId);
            obj.put("payChnl", payChannelSrc);
            obj.put("versionName", versionName);
            obj.put("versionCode", versionCode);
            obj.put("is3rdLogin", is3rdLogin);
            obj.put("is3rdExit", is3rdExit);
            obj.put("is3rdPay", is3rdPay);
            obj.put("is3rdLogout", is3rdLogout);
            obj.put("is3rdLoginAuto", is3rdLoginAuto);
            obj.put("imei", FYSDK.getDeviceInfo().getImei());
            obj.put("mobileMode", FYSDK.getDeviceInfo().getMobileModel());
            obj.put("sdkVersion", FYSDK.getDeviceInfo().getSdkVersion());
            obj.put("packageName", mainActivity.getPackageName());
            StringBuilder sb = new StringBuilder();
            sb.append("getAppInfo: obj->").append(obj.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    // is sdk inited
    protected static String isSDKInited() {
        // Returns the text "true" or "false" from the SDK config's inited state.
        return String.valueOf(FYSDK.getSdkConfig().isInited());
    }

    // get current net signal
    protected static String getSignal() {
        // type is the raw network type from the activity. For type 1, Wi-Fi, or type 2, mobile,
        // strength comes from the matching getter; any other type, for example 0, gives
        // {"type":0,"strength":0}.
        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
        int network = FYActivity.getThiz().getCurrNetType();
        try {
            obj.put("type", network);
            switch (network) {
                case 1:// wifi
                    obj.put("strength", FYActivity.getThiz().getWifiStrength());
                    break;
                case 2:// mobile
                    obj.put("strength", FYActivity.getThiz().getMobileStrength());
                    break;
                default:
                    obj.put("strength", 0);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    // get current battery
    protected static String getBattery() {
        // Returns {"volume": n} with the activity's current battery value; if the getter throws,
        // the result is "{}".
        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
        try {
            int battery = FYActivity.getThiz().getCurrBattery();
            obj.put("volume", battery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    // photo
    protected static void photo(String json) {
        try {
            com.alibaba.fastjson.JSONObject jObj = JSON.parseObject(json);
            PhotoParams params = new PhotoParams();
            // A missing type defaults to 0; a null or malformed json ends in the catch, which
            // reports code 1 under photo.
            params.setType(jObj.getIntValue("type"));

            PhotoTask photoTask = new PhotoTask(params);
            FYActivity.getThiz().runOnUiThread(photoTask);
        } catch (Exception e) {
            e.printStackTrace();
            callJs("photo", buildResult(new ResultBase(1, "photo parse req param json failed")));
        }
    }

    // copy
    protected static void copy(String key) {
        // The key text goes to the task unchanged; unlike the account handlers, it is not parsed
        // as JSON.
        CopyTask copyTask = new CopyTask(key);
        FYActivity.getThiz().runOnUiThread(copyTask);
    }

    // paste
    protected static void paste() {
        PasteTask pasteTask = new PasteTask();
        mainActivity.runOnUiThread(pasteTask);
    }

    protected static void locate() {
        LocateTask locateTask = new LocateTask();
        mainActivity.runOnUiThread(locateTask);
    }

    protected static void getCacheUser(String param) {
        GetCacheUserTask getCacheUserTask = new GetCacheUserTask();
        mainActivity.runOnUiThread(getCacheUserTask);
    }

    protected static void setCacheUser(String param) {
        // param goes to the task as raw text, without JSON parsing here.
        SetCacheUserTask setCacheUserTask = new SetCacheUserTask(param);
        mainActivity.runOnUiThread(setCacheUserTask);
    }


    /**
     * Each call refreshes loginParams from FYSDK first, so the SDK decides the mode using current
     * parameters and ppMode. The result is also kept in loginMode.
     */
    protected static String getLoginMode(String ppMode) {

        loginParams = FYSDK.getLoginParams();
        loginMode = FYSDK.getInstance().getLoginMode(mainActivity, loginParams, ppMode);

        return loginMode;
    }
    //统计

    protected static void htracking(String param) {
        try {
            com.alibaba.fastjson.JSONObject jObj = JSON.parseObject(param);
            String isNewAcct = jObj.getString("isNewAcct");
            String uid = jObj.getString("uid");
            String chnl = jObj.getString("chnl");
            String appName = jObj.getString("appName");
            if ("1".equals(isNewAcct)) {
                HtrackingUtils.trackNewAccount(mainActivity);
            }
            HtrackingUtils.trackLogin(mainActivity, uid, chnl, appName);
            String rtString = String.format("htracking uid=%s, chnl=%s, appname=%s", uid, chnl, appName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

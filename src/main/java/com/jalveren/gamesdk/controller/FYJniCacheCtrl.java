/*
 * Converts the stored user token to and from JSON for callers on the native side. getCacheUserInfo
 * reads UserTokenStore and returns userid, password, nickname and account as a JSONObject.
 * setCacheUserInfo parses the same four keys, merges them onto the stored token or a new one, and
 * persists it through UserDao, or clears the store when the user id is 0. Both methods return the
 * JSONObject on success but a String otherwise, so a caller has to check the returned type.
 */
package com.jalveren.gamesdk.controller;

import com.jalveren.gamesdk.database.UserDao;
import com.jalveren.gamesdk.database.UserToken;
import com.jalveren.gamesdk.database.UserTokenStore;
import com.jalveren.gamesdk.proguard.NotProguard;

import org.json.JSONObject;

/**
 * Jni缓存信息处理
 *
 */
public class FYJniCacheCtrl implements NotProguard {

    public static final String TAG = "pu->jcache";

    /**
     * 获取缓存的用户信息 使用可能有异常的风险
     * @return 返回json
     */
    public static Object getCacheUserInfo() {
        Object result = null;
        try{
            UserToken userToken = UserTokenStore.getUserToken();
            if(null == userToken) {
                // A missing token yields this message string rather than null or an empty JSON
                // object.
                return "userToken null";
            }

            JSONObject jsonObject = new JSONObject();
            result = jsonObject;
            // userid is written as a string, matching setCacheUserInfo, which reads it with
            // getString and parses it with Integer.valueOf.
            jsonObject.put("userid", String.valueOf(userToken.getUserId()));
            jsonObject.put("password", userToken.getMd5PWD());
            jsonObject.put("nickname", userToken.getNickname());
            jsonObject.put("account", userToken.getAccountName());

            new StringBuilder().append("getCacheUserInfo: jsonObject->").append(jsonObject.toString()).toString();
            return result;
        }catch (Exception e){
            e.printStackTrace();
            new StringBuilder().append("getCacheUserInfo: err->").append(e.toString()).toString();
            // Any failure returns the exception text in place of JSON.
            return e.toString();
        }
    }

    /**
     * 设置缓存的用户信息 使用可能有异常的风险
     * @param userInfo 用户信息json
     */
    public static Object setCacheUserInfo(String userInfo){
        Object result = null;
        try {
            // With org.json, getString throws when a key is absent, so all four keys must be
            // present; a missing one jumps to the catch block and returns the error text.
            JSONObject jsonObject = new JSONObject(userInfo);
            result = jsonObject;

            // Incoming fields overwrite those of the currently stored token, and a fresh UserToken
            // is used when none is stored.
            UserToken userToken = UserTokenStore.getUserToken();
            if(userToken == null) {
                userToken = new UserToken();
            }
            if(jsonObject.getString("account") != null) {
                userToken.setAccountName(jsonObject.getString("account"));
            }
            if(jsonObject.getString("userid") != null){
                // A non-numeric id such as "abc" throws NumberFormatException, which is caught
                // below.
                userToken.setUserId(Integer.valueOf(jsonObject.getString("userid")));
            }
            if(jsonObject.getString("password") != null){
                userToken.setMd5PWD(jsonObject.getString("password"));
            }
            if(jsonObject.getString("nickname") != null){
                userToken.setNickname(jsonObject.getString("nickname"));
            }

            // A user id of 0 acts as a logout: for example {"userid":"0",...} clears the store,
            // saves nothing, and still returns the parsed JSON.
            if(userToken.getUserId() == 0){
                UserTokenStore.clear();
                return result;
            }

            new  StringBuilder().append("saveUserToken: token->").append(userToken).toString();
            UserDao userTokenDao = new UserDao();
            // Inserts only when UserDao holds no rows; otherwise it updates with the merged token.
            if(userTokenDao.getAll().size() == 0) {
                userTokenDao.insert(userToken);
            }else{
                userTokenDao.update(userToken);
            }
            new  StringBuilder().append("setCacheUserInfo: ").append(result).toString();
            return result;
        }catch (Exception e){
            e.printStackTrace();
            new StringBuilder().append("setCacheUserInfo: err->").append(e.toString()).toString();
            return e.toString();
        }
    }

}

package com.jalveren.gamesdk.util;

import com.jalveren.gamesdk.proguard.NotProguard;
import com.jalveren.mahjong.util.Md5Hasher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Sends form-encoded POST requests through OkHttp with an MD5 signature. post adds the service and
 * time fields, copies each parameter into the form with nulls as "", and signs all values. It then
 * adds sign and signType and hands the request to dopost, which enqueues it asynchronously with a
 * ResponseCallback. tryCount is static and shared by every request.
 */
public class HttpUtil implements NotProguard {
    static int tryCount = 0;
    public static final String TAG = "pu->http_utils";
    private static final String PRIKEY = "YOUR_SIGN_KEY";
    private static final String MD5 = "md5";

    public HttpUtil() {
    }

    /**
     * 发起http Post请求
     *
     * @param cb 异常回调
     */
    public static void post(final String url, final String posId, final HashMap<String, String> param, final ErrorCallback cb) {
        // Computed once because the same millisecond value must appear both in the form body and
        // in the signed map.
        final String requestTime = String.valueOf(System.currentTimeMillis());
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies, including the sign field.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // A new client is built for each call.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("service", posId);
        bodyBuilder.add("time", requestTime);
        Iterator<String> iterator = param.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(key);
            stringBuilder.append("->");
            stringBuilder.append(param.get(key));
            // The caller's map is changed: null values become "", and service and time are added
            // below. If the map already has a "service" or "time" key, the form carries it twice,
            // while the signature uses the overwritten value.
            if (param.get(key) == null) {
                param.put(key, "");
                bodyBuilder.add(key, "");
            } else {
                bodyBuilder.add(key, param.get(key));
            }
        }
        param.put("service", posId);
        param.put("time", requestTime);
        bodyBuilder.add("sign", sign(param));
        bodyBuilder.add("signType", MD5);

        StringBuilder url_builder = new StringBuilder();
        url_builder.append("post: url->");
        url_builder.append(url.toString());
        try {
            FormBody body = bodyBuilder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            // Failures while building the body or request, such as a malformed url, are reported
            // through cb with code 1.
            dopost(okHttpClient, request, cb, posId, url);
        } catch (Exception e) {
            e.printStackTrace();
            cb.onError(1, "url req failed : " + url);
        }

    }

    static void dopost(final OkHttpClient okHttpClient, Request request, final ErrorCallback cb, final String posId, final String url) {
        StringBuilder url_builder = new StringBuilder();
        url_builder.append("req post trycount = ");
        url_builder.append(tryCount);
        url_builder.append(" for url : ");
        url_builder.append(url);
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once. The outcome is handled on OkHttp's thread by ResponseCallback,
        // which receives the client, request, callback and ids.
        call.enqueue(new ResponseCallback(cb, url, okHttpClient, request, posId));
    }

    /**
     * Concatenates the values in ascending key order with no separators, appends the fixed key,
     * and hashes the result with Md5Hasher. For example, with service "a", time "5" and uid "7",
     * the input is "a57" followed by the key.
     */
    private static String sign(HashMap<String, String> params) {
        List<String> keyList = new ArrayList<>(params.keySet());
        Iterator keyIterator = keyList.iterator();
        StringBuilder logBuilder = new StringBuilder();
        String keyListStr = "[";

        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            keyListStr = keyListStr + key;
            keyListStr = keyListStr + ", ";
        }

        logBuilder.append(keyListStr).append("]");
        // Natural String order is case-sensitive, so uppercase keys sort before lowercase ones.
        // The server must sort the same way for the signatures to match.
        Collections.sort(keyList);
        keyIterator = keyList.iterator();
        logBuilder = new StringBuilder();
        keyListStr = "[";

        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            keyListStr = keyListStr + key;
            keyListStr = keyListStr + ", ";
        }

        logBuilder.append(keyListStr).append("]");
        StringBuilder sign = new StringBuilder();

        for (Object key : keyList) {
            // A null value would be appended as "null". post replaces nulls before calling this.
            sign.append(params.get(key));
        }

        sign.append(PRIKEY);
        StringBuilder s2 = new StringBuilder();
        s2.append("before md5 = ");
        s2.append(sign.toString());
        return Md5Hasher.md5(sign.toString());
    }

    /**
     * Receives the error code and message for failures; post uses code 1 when a request cannot be
     * built.
     */
    public interface ErrorCallback {
        void onError(int errorCode, String errorMessage);
    }
}

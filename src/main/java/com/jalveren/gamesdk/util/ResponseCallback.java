/*
 * OkHttp Callback that retries transport failures by enqueuing a clone of the failed call with
 * this same instance, and hands a successful response body to FYJavaJsBridge.callJs under posId.
 */
package com.jalveren.gamesdk.util;

import com.jalveren.gamesdk.bridge.FYJavaJsBridge;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * post 的应答：成功时应答体以 posId（即 JS 回调名）交给脚本；失败重试 3 次后走 ErrorCallback。
 */
public class ResponseCallback implements Callback {
    private static final int MAX_TRY = 3;

    private final HttpUtil.ErrorCallback cb;
    private final String url;
    private final OkHttpClient okHttpClient;
    private final Request request;
    private final String posId;
    /**
     * Counts across attempts, because every clone is enqueued with this same instance.
     */
    private int tryCount = 0;

    public ResponseCallback(HttpUtil.ErrorCallback cb, String url, OkHttpClient okHttpClient, Request request, String posId) {
        this.cb = cb;
        this.url = url;
        this.okHttpClient = okHttpClient;
        this.request = request;
        this.posId = posId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // With MAX_TRY 3 the request runs at most four times: failures one to three each retry,
        // and the fourth reaches onError(1, ...).
        if (tryCount < MAX_TRY) {
            tryCount++;
            call.clone().enqueue(this);
            return;
        }
        // Reset before reporting, so the count starts again from zero if this instance is used
        // again.
        tryCount = 0;
        cb.onError(1, "url req failed : " + url);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        tryCount = 0;
        try {
            // A non-2xx answer is reported once with its HTTP status code and is not retried.
            if (!response.isSuccessful()) {
                cb.onError(response.code(), "url req failed : " + url);
                return;
            }
            FYJavaJsBridge.callJs(posId, response.body().string());
        } finally {
            // Runs on every path, including the error return and an exception while reading the
            // body.
            response.close();
        }
    }
}

// Stand-in for the Weibo SDK's asynchronous request runner: the Weibo service can't be reached here, so each request reports an error.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.l;
import com.weibo.sdk.android.m;

public class a_2 {
    public static void a(final String url, final m params, final String method, final g listener) {
        new Thread() {
            public void run() {
                listener.a(new l(method + " " + url + ": Weibo service not available", -1));
            }
        }.start();
    }
}

// Stand-in for the Weibo SDK's request listener.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.l;

public interface g {
    void a(String response);

    void a(l error);
}

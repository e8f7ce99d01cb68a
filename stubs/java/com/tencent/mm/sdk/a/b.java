// Stand-in for the WeChat SDK's API interface (register the app id, send a request).
package com.tencent.mm.sdk.a;

public interface b {
    boolean a(String appId);

    boolean a(d request);
}

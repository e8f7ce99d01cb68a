// Stand-in for the WeChat SDK's media message (thumbnail bytes, media object).
package com.tencent.mm.sdk.a;

public class h {
    public byte[] d;
    public Object e;
}

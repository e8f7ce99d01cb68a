// Stand-in for the WeChat SDK's image object (picture file path).
package com.tencent.mm.sdk.a;

public class g {
    public String b;
}

// Stand-in for the WeChat SDK's send-message request (transaction, message, scene).
package com.tencent.mm.sdk.a;

public class d {
    public String a;
    public h b;
    public int c_3;
}

// Stand-in for the WeChat SDK's API factory: hands a picture share to the installed WeChat app by an intent, fails when it is absent.
package com.tencent.mm.sdk.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class e {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static b a(final Context context, final String appId) {
        return new b() {
            private String registered;

            public boolean a(String id) {
                registered = id;
                return id != null && id.length() > 0;
            }

            public boolean a(d request) {
                if (registered == null || request.b == null || !installed()) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
                        .putExtra("appId", registered).putExtra("transaction", request.a)
                        .putExtra("scene", request.c_3).putExtra("thumbData", request.b.d)
                        .setType("image/*").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (request.b.e instanceof g) {
                    intent.putExtra("imagePath", ((g) request.b.e).b);
                }
                context.startActivity(intent);
                return true;
            }

            private boolean installed() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException ex) {
                    return false;
                }
            }
        };
    }
}

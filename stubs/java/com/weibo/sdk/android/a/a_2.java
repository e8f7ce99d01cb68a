// Stand-in for the Weibo SDK's single sign-on handler: no Weibo client here, so an authorisation is never completed by itself.
package com.weibo.sdk.android.a;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.e;
import com.weibo.sdk.android.g;
import com.weibo.sdk.android.l;

public class a_2 {
    static final int REQUEST_CODE = 32973;

    private final Activity activity;
    private final e registration;
    private g listener;

    public a_2(Activity activity, e registration) {
        this.activity = activity;
        this.registration = registration;
    }

    // authorise
    public void a(g listener) {
        this.listener = listener;
        listener.a(new l("Weibo client not available for " + registration.appKey, -1));
    }

    // result of the sign-on activity
    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                && data.getStringExtra("error") == null) {
            listener.a(data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.a();
        } else {
            listener.a(new l(data == null ? "authorisation failed" : data.getStringExtra("error"), resultCode));
        }
    }
}

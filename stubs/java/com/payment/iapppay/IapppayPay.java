// Stand-in for the iapppay payment SDK: there is no payment service, so every order answers unpaid.
package com.payment.iapppay;

import android.app.Activity;

public class IapppayPay {
    static final int RESULT_UNPAID = 2;
    private static final IapppayPay instance = new IapppayPay();

    public static IapppayPay getInstance() {
        return instance;
    }

    public void pay(Activity activity, IapppayParams params, IapppayCallback callback) {
        params.resultCode = RESULT_UNPAID;
        params.resultMsg = "unpaid";
        callback.onIapppayCallback(params);
    }
}

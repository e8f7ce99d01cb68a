// Stand-in for the iapppay payment SDK: no payment service, every order answers unpaid (only a test may set paid).
package com.payment.iapppay;

import android.app.Activity;

public class IapppayPay {
    public static final int RESULT_PAID = 0;
    public static final int RESULT_UNPAID = 2;
    private static final IapppayPay instance = new IapppayPay();
    private boolean paid = false;

    public static IapppayPay getInstance() {
        return instance;
    }

    /** For tests only: the next orders answer paid. */
    public void setPaidForTest(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, IapppayParams params, IapppayCallback callback) {
        params.resultCode = paid ? RESULT_PAID : RESULT_UNPAID;
        params.resultMsg = paid ? "paid" : "unpaid";
        callback.onIapppayCallback(params);
    }
}

// Stand-in for the iapppay payment SDK's result callback.
package com.payment.iapppay;

public interface IapppayCallback {
    void onIapppayCallback(IapppayParams params);
}

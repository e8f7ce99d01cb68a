/*
 * Starts a payment through the SDK object, passing ppMode as received, and sends the SDK's result
 * unchanged to the script's "pay" callback.
 */
package com.jalveren.gamesdk.bridge;

import com.jalveren.gamesdk.model.ResultBase;

/**
 * 支付，ppMode 为订单信息。
 */
public class PayTask implements Runnable {
    private final String ppMode;

    public PayTask(String ppMode) {
        this.ppMode = ppMode;
    }

    @Override
    public void run() {
        try {
            BaseSDK sdk = BaseSDK.reflect();
            sdk.pay(FYJavaJsBridge.mainActivity, ppMode, new FYSDK.PayCallback() {
                @Override
                public void onResult(ResultBase result) {
                    FYJavaJsBridge.callJs("pay", FYJavaJsBridge.buildResult(result));
                }
            });
        } catch (Exception e) {
            // If the SDK cannot be obtained or pay throws right away, the script still gets a
            // "pay" reply with code 1.
            e.printStackTrace();
            FYJavaJsBridge.callJs("pay", FYJavaJsBridge.buildResult(new ResultBase(1, "pay failed")));
        }
    }
}

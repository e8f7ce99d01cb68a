/*
 * Single-method callback that receives one int value.
 */
package com.lorlator.mobile.mediasdk;

public interface IntValueListener {
    void onValue(int value);
}

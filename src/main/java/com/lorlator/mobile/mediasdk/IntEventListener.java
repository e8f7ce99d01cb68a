/*
 * Single-method callback that receives one int event code.
 */
package com.lorlator.mobile.mediasdk;

public interface IntEventListener {
    void onEvent(int event);
}

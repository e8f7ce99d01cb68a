/*
 * Callback interface whose single onError method receives an int sourceIp.
 */
package com.lorlator.mobile.connection;

public interface ErrorListener {
    void onError(int sourceIp);
}

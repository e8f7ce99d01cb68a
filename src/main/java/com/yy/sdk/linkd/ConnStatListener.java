/*
 * Declares one callback that receives a connection state as an int.
 */
package com.yy.sdk.linkd;

public interface ConnStatListener {
    void onConnStatChanged(int state);
}

/*
 * Callback that BinderConnection fires after each successful service connection.
 */
package com.yy.sdk.callfacade;

public interface ServiceBindListener {
    void onServiceBound();
}

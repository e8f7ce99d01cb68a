/*
 * Declares a single callback, onKicked, taking no arguments and returning nothing.
 */
package com.yy.sdk.linkd;

public interface LinkdStateListener {
    void onKicked();
}

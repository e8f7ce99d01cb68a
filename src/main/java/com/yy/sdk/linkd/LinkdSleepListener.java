/*
 * Declares no methods; it serves as the type of the manager's sleepListener field.
 */
package com.yy.sdk.linkd;

public interface LinkdSleepListener {
}

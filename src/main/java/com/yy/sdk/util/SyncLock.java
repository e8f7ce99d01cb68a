/*
 * Base for waiters: a monitor object and a volatile flag that marks a thread waiting on it.
 */
package com.yy.sdk.util;

public class SyncLock {
    protected Object lock = new Object();
    protected volatile boolean waiting = false;
}

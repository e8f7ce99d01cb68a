/*
 * Single callback receiving the current member names as a string array.
 */
package com.yy.sdk.callfacade;

public interface MembersListener {
    void onMembersChanged(String[] members);
}

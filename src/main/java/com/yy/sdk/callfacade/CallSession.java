/*
 * Declares call session control: adding and removing listeners, hang-up, release, two media
 * parameters and CallTransport statistics.
 */
package com.yy.sdk.callfacade;

public interface CallSession {
    void addCallListener(CallEventListener callEventListener);

    void addStatusListener(MembersListener membersListener);

    void hangUp();

    void release();

    void removeCallListener(CallEventListener callEventListener);

    void setMediaParams(int first, int second);

    CallTransport getStatistics();
}

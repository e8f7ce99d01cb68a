/*
 * Receives call events and state changes; the boolean tells audio updates from video ones.
 */
package com.yy.sdk.call;

public interface CallStateListener {
   void onCallEvent(int event);

   void onStateChanged(boolean audio, int state, int reason);
}

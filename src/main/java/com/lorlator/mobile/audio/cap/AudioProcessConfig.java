/*
 * Static switches passed to native code for AECM, AGC, a sound effect and AECM routing.
 */
package com.lorlator.mobile.audio.cap;

public class AudioProcessConfig
{
  public static native void enableAecm(boolean enable);
  
  public static native void enableAGC(boolean enable);
  
  public static native void setSoundTouchEffect(boolean enable, float value);
  
  public static native void setAecmRoutingMode(int mode);
}

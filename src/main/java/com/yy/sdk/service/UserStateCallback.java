package com.yy.sdk.service;

public abstract interface UserStateCallback
{
  /**
   * paramInt is a UserStatus code: accessible, offline or unregistered.
   */
  public abstract void onUserStateChanged(String paramString, int paramInt);
}

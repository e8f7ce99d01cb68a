package com.yy.sdk.service;

public abstract interface UserStateCallback
{
  /**
   * status is a UserStatus code: accessible, offline or unregistered.
   */
  public abstract void onUserStateChanged(String user, int status);
}

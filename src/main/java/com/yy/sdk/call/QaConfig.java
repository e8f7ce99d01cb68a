package com.yy.sdk.call;

/**
 * Retry schedule for one request/response uri pair. maxRetry must be below retryDelays.length,
 * because retryIndex indexes it up to maxRetry.
 */
final class QaConfig
{
  final QaManager manager;
  int maxRetry;
  int reqUri;
  int[] retryDelays;
  int resUri;
  
  public QaConfig(QaManager paramQaManager, int paramInt1, int paramInt2, int[] paramArrayOfInt, int paramInt3)
  {
    this.manager = paramQaManager;
    this.reqUri = paramInt1;
    this.resUri = paramInt2;
    this.retryDelays = paramArrayOfInt;
    this.maxRetry = paramInt3;
  }
}

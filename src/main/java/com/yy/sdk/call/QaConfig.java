/*
 * Retry policy for one request URI: the response URI that acknowledges it, the tick threshold for
 * each retry step, and the last retry index allowed.
 */
package com.yy.sdk.call;

final class QaConfig
{
  final QaManager manager;
  int maxRetry;
  int reqUri;
  int[] retryDelays;
  int resUri;
  
  public QaConfig(QaManager manager, int reqUri, int resUri, int[] retryDelays, int maxRetry)
  {
    this.manager = manager;
    this.reqUri = reqUri;
    this.resUri = resUri;
    this.retryDelays = retryDelays;
    this.maxRetry = maxRetry;
  }
}

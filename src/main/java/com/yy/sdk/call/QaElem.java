/*
 * Base record for one pending request: its policy and how far its retries have got.
 */
package com.yy.sdk.call;

class QaElem
{
  int attemptCount;
  QaConfig config;
  int kind;
  final QaManager manager;
  int retryIndex;
  
  QaElem(QaManager manager)
  {
    this.manager = manager;
  }
}

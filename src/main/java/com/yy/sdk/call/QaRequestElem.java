package com.yy.sdk.call;

import java.nio.ByteBuffer;

/**
 * The pending element that resends buffer on each retry.
 */
final class QaRequestElem
  extends QaElem
{
  ByteBuffer buffer;
  final QaManager manager2;
  
  QaRequestElem(QaManager paramQaManager)
  {
    super(paramQaManager);
    this.manager2 = paramQaManager;
  }
}

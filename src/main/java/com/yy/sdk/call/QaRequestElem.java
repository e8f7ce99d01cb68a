/*
 * Pending request entry that also keeps the encoded packet, so checkTimeouts can dispatch it again
 * on each retry.
 */
package com.yy.sdk.call;

import java.nio.ByteBuffer;

final class QaRequestElem
  extends QaElem
{
  ByteBuffer buffer;
  final QaManager manager2;
  
  QaRequestElem(QaManager manager)
  {
    super(manager);
    this.manager2 = manager;
  }
}

/*
 * Mutable holder for a code, a reason and two untyped objects, bound to its ServiceCallManager.
 */
package com.yy.sdk.call;

public final class CallInfoHolder {
   int code;
   Object extra;
   Object payload;
   int reason;
   final ServiceCallManager owner;

   public CallInfoHolder(ServiceCallManager owner) {
      this.owner = owner;
   }
}

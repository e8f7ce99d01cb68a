package com.yy.sdk.call;

/**
 * Mutable holder for a code, a reason and two untyped values, tied to its owner.
 */
public final class CallInfoHolder {
   int code;
   Object extra;
   Object payload;
   int reason;
   final CallManager3 owner;

   public CallInfoHolder(CallManager3 owner) {
      this.owner = owner;
   }
}

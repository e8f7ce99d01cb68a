/*
 * Pairs a CallFailReason with a FailureInfo that points back here; toString needs reason set to a
 * non-null value.
 */
package com.yy.sdk.call.data;

public final class CallInfo {
    public CallFailReason reason;
    
    public FailureInfo failInfo = new FailureInfo(this);
    
    public final String toString() {
        return reason.toString() + ", " + failInfo.toString();
    }
}

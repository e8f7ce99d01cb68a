package com.yy.sdk.call.data;

/**
 * the info of a call failure or a call end, packages an integer-type code and string-type desc.
 */
public final class FailureInfo {
    public int failCode;
    public String failDesc;
    
    final CallInfo owner;

    public FailureInfo(CallInfo owner) {
        this.owner = owner;
        failDesc = " no desc " ;
    }
    
    public final String toString() {
        // Only the bits above the low byte are shown: a failCode of 0x1234 prints as 18.
        return "failcode:" + (failCode >> 8) + ", faildesc:" + failDesc;
    }
}

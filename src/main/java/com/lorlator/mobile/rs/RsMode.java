/*
 * Mutable holder for one Reed-Solomon setting, filled by RSManager.adt2RSMode; adtType starts at
 * -1 and the other fields start at 0.
 */
package com.lorlator.mobile.rs;

public final class RsMode {
    public int rsType;
    public int adtType = -1;
    public int packetCount;
    public int groupCount;
    public int mode;
    public int parityCount;
    public int lossRate;

    /**
     * Overwrites all seven fields of the given object with this one's values; the target must be
     * non-null.
     */
    public final void copyTo(RsMode rsMode) {
        rsMode.adtType = this.adtType;
        rsMode.rsType = this.rsType;
        rsMode.mode = this.mode;
        rsMode.parityCount = this.parityCount;
        rsMode.packetCount = this.packetCount;
        rsMode.groupCount = this.groupCount;
        rsMode.lossRate = this.lossRate;
    }
}

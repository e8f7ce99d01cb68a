/*
 * Pairs a native Reed-Solomon coder, reached through JNI methods, with static Java helpers that
 * describe its settings. Two code sets are kept apart: RS_TYPE_* values 0 to 8 name the types on
 * the Java side, while RS22, RS44, RS53 and RS62 (0 to 3) are the codes that rsCodeJava2JniMap
 * produces for the native side. calcPackNum, check and adt2RSMode derive packet counts and
 * groupings from a type, and unmarFrameSeq splits a packed frame sequence.
 */
package com.lorlator.mobile.rs;

public class RSManager {
    public static final int RS22 = 1;
    public static final int RS44 = 3;
    public static final int RS53 = 2;
    public static final int RS62 = 0;
    public static final int RS_TYPE_22 = 0;
    public static final int RS_TYPE_24 = 7;
    public static final int RS_TYPE_33 = 8;
    public static final int RS_TYPE_42 = 1;
    public static final int RS_TYPE_43 = 2;
    public static final int RS_TYPE_44 = 3;
    public static final int RS_TYPE_52 = 4;
    public static final int RS_TYPE_53 = 5;
    public static final int RS_TYPE_62 = 6;
    private int lossmodel_pointer = 0;
    private int rsmgr_pointer = 0;

    private native int createRSManager();

    public native int decodePacket(int i, int i2, int i3, int[] iArr, int[] iArr2, byte[][] bArr);

    public native int encodePacket(int i, int i2, int i3, byte[][] bArr);

    public native int generatePositions(int i, int i2, int[] iArr);

    public native int popBitMap(int i, int[] iArr, short[][] sArr);

    public native int pushEncodePacket(byte[] bArr, int i, int i2, int i3);

    public native int pushRSBitMap(int i, int i2, short[] sArr);

    public native int pushRecvPacket(byte[] bArr, int i, int i2, int i3);

    public native void release();

    /**
     * If the native methods are not linked when this runs, the call throws UnsatisfiedLinkError.
     */
    public RSManager() {
        createRSManager();
    }

    /**
     * The argument is matched against the RS_TYPE_* codes and gives the first digit of the type
     * name. For example, RS_TYPE_53 (5) gives 5, RS_TYPE_24 (7) gives 2, and unknown codes give 0.
     */
    public static int calcPackNum(int audioCount) {
        switch (audioCount) {
            case 0:
                return 2;
            case RS_TYPE_24 /*7*/:
                return 2;
            case RS_TYPE_33 /*8*/:
                return 3;
            case RS_TYPE_43 /*2*/:
            case RS_TYPE_44 /*3*/:
            case RS_TYPE_42 /*1*/:
                return 4;
            case RS_TYPE_53 /*5*/:
            case RS_TYPE_52 /*4*/:
                return 5;
            case RS_TYPE_62 /*6*/:
                return 6;
            default:
                return 0;
        }
    }

    // Rounds the packet count up to a whole number of groups of four.
    private static RsMode mapToMode4(int audioCount) {
        RsMode rsmode = new RsMode();
        rsmode.mode = 4;
        // Counts of four or fewer, zero and negatives included, still take one full group of four.
        if (audioCount <= 4) {
            rsmode.packetCount = 4;
            rsmode.groupCount = 1;
        } else if (audioCount % 4 == 0) {
            rsmode.packetCount = audioCount;
            rsmode.groupCount = audioCount / 4;
        } else {
            // Example: 9 packets give rs 2, so 12 packets in 3 groups.
            int rs = audioCount / 4;
            rsmode.packetCount = (rs + 1) * 4;
            rsmode.groupCount = rs + 1;
        }
        return rsmode;
    }

    // Rounds the packet count up to a whole number of groups of five.
    private static RsMode mapToMode5(int audioCount) {
        RsMode rsmode = new RsMode();
        rsmode.mode = 5;
        if (audioCount <= 5) {
            rsmode.packetCount = 5;
            rsmode.groupCount = 1;
        } else if (audioCount % 5 == 0) {
            rsmode.packetCount = audioCount;
            rsmode.groupCount = audioCount / 5;
        } else {
            // Example: 12 packets give rs 2, so 15 packets in 3 groups.
            int rs = audioCount / 5;
            rsmode.packetCount = (rs + 1) * 5;
            rsmode.groupCount = rs + 1;
        }
        return rsmode;
    }

    // Rounds the packet count up to a whole number of groups of six.
    private static RsMode mapToMode6(int audioCount) {
        RsMode rsmode = new RsMode();
        rsmode.mode = 6;
        if (audioCount <= 6) {
            rsmode.packetCount = 6;
            rsmode.groupCount = 1;
        } else if (audioCount % 6 == 0) {
            rsmode.packetCount = audioCount;
            rsmode.groupCount = audioCount / 6;
        } else {
            // Example: 7 packets give rs 1, so 12 packets in 2 groups.
            int rs = audioCount / 6;
            rsmode.packetCount = (rs + 1) * 6;
            rsmode.groupCount = rs + 1;
        }
        return rsmode;
    }

    /**
     * Picks the group size from the type: six for RS_TYPE_22 and RS_TYPE_43, five for RS_TYPE_44
     * and RS_TYPE_53, and four for the other listed types. Example: type 3 with 7 packets gives 10
     * packets in 2 groups of five. RS_TYPE_33 and unknown types fall to the default, which sets
     * only packetCount and leaves mode and groupCount at 0.
     */
    public static RsMode adt2RSMode(int audioCount, int adt) {
        RsMode rsmode = new RsMode();
        switch (adt) {
            case 0:
            case RS_TYPE_43 /*2*/:
                return mapToMode6(audioCount);
            case RS_TYPE_42 /*1*/:
            case RS_TYPE_52 /*4*/:
            case RS_TYPE_62 /*6*/:
            case RS_TYPE_24 /*7*/:
                return mapToMode4(audioCount);
            case RS_TYPE_44 /*3*/:
            case RS_TYPE_53 /*5*/:
                return mapToMode5(audioCount);
            default:
                rsmode.packetCount = audioCount;
                return rsmode;
        }
    }

    /**
     * Unknown types give -1. A result of 0 means RS62, while RS_TYPE_22 is also 0, so results must
     * not be read as RS_TYPE_* values.
     */
    public static int rsCodeJava2JniMap(int type) {
        switch (type) {
            case RS_TYPE_22 /*0*/:
                return RS22;
            case RS_TYPE_42 /*1*/:
            case RS_TYPE_52 /*4*/:
            case RS_TYPE_62 /*6*/:
                return RS62;
            case RS_TYPE_43 /*2*/:
            case RS_TYPE_53 /*5*/:
            case RS_TYPE_33 /*8*/:
                return RS53;
            case RS_TYPE_44 /*3*/:
            case RS_TYPE_24 /*7*/:
                return RS44;
            default:
                return -1;
        }
    }

    // Returns -1 when the packet number does not fit the RS type.
    public static int check(int packNum, int rsType) {
        // Apart from -1, the result is 2 for RS_TYPE_33, RS_TYPE_42 and RS_TYPE_24, and 1 for
        // RS_TYPE_52 and RS_TYPE_43. It is 0 for RS_TYPE_22, RS_TYPE_62, RS_TYPE_53 and
        // RS_TYPE_44, and for any unlisted type, which passes without a packet check.
        if (rsType == RS_TYPE_22 && packNum != 2) {
            return -1;
        }
        if (rsType == RS_TYPE_33) {
            if (packNum != 3) {
                return -1;
            }
            return 2;
        } else if (rsType == RS_TYPE_62) {
            if (packNum != 6) {
                return -1;
            }
        } else if (rsType == RS_TYPE_52) {
            if (packNum != 5) {
                return -1;
            }
            return 1;
        } else if (rsType == RS_TYPE_42) {
            if (packNum != 4) {
                return -1;
            }
            return 2;
        } else if (rsType == RS_TYPE_43) {
            if (packNum != 4) {
                return -1;
            }
            return 1;
        } else if (rsType == RS_TYPE_53) {
            if (packNum != 5) {
                return -1;
            }
        } else if (rsType == RS_TYPE_44 && packNum != 4) {
            return -1;
        }
        if (rsType == RS_TYPE_24) {
            if (packNum != 2) {
                return -1;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Bits 24 to 31 go to highByte, bits 16 to 23 go to midByte and the low 16 bits go to seq.
     * Example: 0x01020304 gives 1, 2 and 772. seq is a signed short, so low halves above 0x7FFF
     * read as negative, and 0xFFFF reads as -1.
     */
    public static FrameSeqInfo unmarFrameSeq(int framseq) {
        FrameSeqInfo result = new FrameSeqInfo();
        result.highByte = (byte) ((framseq >> 24) & 255);
        result.midByte = (byte) ((framseq >> 16) & 255);
        result.seq = (short) (65535 & framseq);
        return result;
    }
}

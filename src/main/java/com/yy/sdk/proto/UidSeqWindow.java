/*
 * Per-uid list of recently seen seqs, which SequenceTracker caps at limit entries.
 */
package com.yy.sdk.proto;

import java.util.Vector;

final class UidSeqWindow {

    int uid;
    int limit = 100;
    Vector seqs;

    UidSeqWindow() {
        seqs = new Vector();
    }

}

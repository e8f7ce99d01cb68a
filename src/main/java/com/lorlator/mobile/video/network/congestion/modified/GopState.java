/*
 * Per-GOP loss record: the I-frame timestamp and two loss flags that decide which later frames are
 * skipped.
 */
package com.lorlator.mobile.video.network.congestion.modified;

final class GopState
{
    final SendWindowTcpFriendly owner;

    int gopStartSeq;
    /**
     * Set for odd offsets from gopStartSeq, second for even; an I-frame loss sets both.
     */
    boolean firstSequenceLost;
    boolean secondSequenceLost;

    GopState(SendWindowTcpFriendly sender) {
        owner = sender;

        gopStartSeq = -1;
        firstSequenceLost = false;
        secondSequenceLost = false;
    }
}

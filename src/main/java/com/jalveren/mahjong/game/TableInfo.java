/*
 * Table-wide state for one round: the shared discard pile, dice, the card just played and who
 * played it, action and chi options, and winners. discardCard moves the pending played card into
 * both the owning chair's discard row (found through GameGlobals.findChairByNo) and the table
 * pile, then clears it. The constructor starts in wait and calls reset; reset leaves status and
 * several result fields alone.
 */
package com.jalveren.mahjong.game;

import android.util.Log;

import com.jalveren.yqdmj.global.GameGlobals;

public final class TableInfo {

    /**
     * Room for 200 discards, indexed by discardCount.
     */
    public byte[] discardCards = new byte[200];
    public short discardCount;
    public byte firstDie = 0, secondDie = 0;
    public short outCardUser = 0;
    public byte outCardData = 0;
    public boolean isSendCardAction = false;
    public byte actionCard = 0, actionMask = 0;
    public byte chiActionCard = 0;
    public byte chiActionCount = 0;
    public byte[] chiActionMask = new byte[4];
    public int[] chiX = new int[4];
    public int[] chiY = new int[4];
    /**
     * reset puts 4 back here.
     */
    public int winProvider = 4;
    public long gameTax;
    public int[] winners = new int[4];
    public byte rollCount;
    public GameStatus status;
    /** The status a seat or wait request leaves pending, apart from the round's own status. */
    public GameStatus pendingFlag;
    public short flagJ = 0;
    public int[] savedScores = new int[4];
    public int answerTime = 0;
    public boolean isAnswering = false;
    public short answerValue = 0;

    /**
     * Init data
     */
    public TableInfo() {
        // status is set here and never by reset.
        status = GameStatus.wait;
        reset();
    }

    /**
     * Reset game data
     */
    public final void reset() {
        // Not touched here: status, pendingFlag, gameTax, winners, chi arrays, flagJ, savedScores
        // and the answer fields.
        firstDie = 0;
        secondDie = 0;
        discardCount = 0;
        rollCount = 0;

        outCardUser = 0;
        outCardData = 0;
        actionMask = 0;
        actionCard = 0;
        chiActionCount = 0;

        winProvider = 4;
        isSendCardAction = false;
    }

    /**
     * Do discard in table
     */
    public final boolean discardCard(boolean cbDisable) {
        // 0 means no card is pending; the call then changes nothing and still returns true.
        if (outCardData != 0) {
            ChairInfo chair_info = GameGlobals.findChairByNo(outCardUser);
            // If the chair is not found, the pending card stays set and false is returned.
            if (chair_info == null) {
                Log.e("TABLE", "DiscardCard, chair_info==null");
                return false;
            }

            // The chair records the card even if it differs from its currentCard, only logging the
            // mismatch.
            chair_info.discardCard(outCardData, cbDisable);

            discardCards[discardCount] = outCardData;
            discardCount++;

            // Clearing here makes a second call a no-op until a new card is played.
            outCardData = 0;
            outCardUser = 0;
        }

        return true;
    }

    /**
     * Debug
     */
    public final void dump() {
        System.out.println("Dump table START:------------------");

        System.out.println("game_status:" + status);
        System.out.println("m_cbDiscardCount:" + discardCount);
        // The 200-slot pile is not printed.
        System.out.println("m_cbDiscardCard:" + "200...too much!no display");

        System.out.println("wSiceCount_1:" + firstDie);
        System.out.println("wSiceCount_2:" + secondDie);

        System.out.println("GameTax:" + gameTax);
        System.out.println("roll_count:" + rollCount);

        System.out.println("m_wOutCardUser:" + outCardUser);
        System.out.println("m_cbOutCardData:" + outCardData);

        System.out.println("m_cbActionMask:" + actionMask);
        System.out.println("m_cbActionCard:" + actionCard);

        System.out.println("is_send_card_action:" + isSendCardAction);

        System.out.println("m_chiActionCount:" + chiActionCount);
        for (int i = 0; i < 4; i++) {
            System.out.println("m_chiActionMask:" + i + ":" + chiActionMask[i]);
        }

        System.out.println("m_chiActionCard:" + chiActionCard);
        for (int j = 0; j < 4; j++) {
            System.out.println("m_chi_x" + j + ":" + chiX[j]);
            System.out.println("m_chi_y" + j + ":" + chiY[j]);
        }
        System.out.println("win_provider:" + winProvider);
        for (int k = 0; k < 4; k++) {
            System.out.println("winner" + k + ":" + winners[k]);
        }

        System.out.println("Dump table END:------------------");
    }
}

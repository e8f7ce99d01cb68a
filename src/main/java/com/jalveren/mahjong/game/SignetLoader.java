/*
 * Builds and plays one seat's win badges. buildSignets finds the chair with this seat in
 * GameGlobals.chairListBackup and maps its huRight bits and counts to bitmaps in a TreeMap keyed
 * by slot 0..3. Within a slot, a later flag replaces an earlier one. loadNextSignet is meant to be
 * called repeatedly: once the previous animation reports isDone, it takes the lowest remaining
 * slot, plays a sound and registers a sprite from the factory with SeatIndicators. reset empties
 * everything so that buildSignets can run again.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.util.Log;

import com.jalveren.yqdmj.sound.SoundPlayer;
import com.jalveren.yqdmj.global.GameGlobals;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

final class SignetLoader {

    private static final String TAG = null;

    /**
     * Null until built, and null again if no chair matched; otherwise slot-ordered bitmaps still
     * waiting to be shown.
     */
    public Map signets = null;
    /**
     * Counts sprites created so far and is passed to createSprite.
     */
    public int signetIndex = 0;
    public SeatPosition seat;
    SpriteFactory factory;
    /**
     * The last sprite started; no new badge starts until it reports done.
     */
    FrameAnimation pendingSignet;

    public SignetLoader(SeatPosition seat, SpriteFactory factory) {
        this.factory = factory;
        this.seat = seat;
    }

    /**
     * Reset
     */
    public final void reset() {
        if (signets != null) {
            signets.clear();
        }
        signets = null;
        signetIndex = 0;
        pendingSignet = null;
    }

    /**
     * Make signet list
     */
    public final void buildSignets() {
        // Builds only once; reset must clear signets before a rebuild takes effect.
        if (signets != null) {
            return;
        }

        SeatPosition position = this.seat;
        Map signetTypes = null;
        ChairInfo chair = null;
        // Takes the first chair whose position equals this seat, then stops via the break at the
        // end of the match.
        for (int i = 0; i < GameGlobals.chairListBackup.size(); i++) {
            chair = (ChairInfo) GameGlobals.chairListBackup.get(i);
            if (chair.position == position) {
                // Keyed by display slot; a later flag replaces the bitmap of the same slot
                signetTypes = new TreeMap<Integer, Bitmap>();

                // Gen signet
                int genSignetIndex = chair.genCount;
                // Gen count is genCount + gangCount. For example, 1 + 1 = 2 selects imgGen2 for
                // slot 1.
                genSignetIndex += chair.gangCount;

                // Check StopHu
                boolean stopHu = (chair.huRight & 4) != 0;
                if ((chair.huRight & 0x400) != 0) {
                    // The 0x400 badge appears only when lostFanShu is at most 1, but its gen badge
                    // is still added.
                    if (chair.lostFanShu <= 1) {
                        GameBitmaps.select(15);
                        signetTypes.put(0, GameBitmaps.imgFlag400);
                    }

                    // Gen signet
                    addGenSignet(signetTypes, genSignetIndex, stopHu);
                }

                if ((chair.huRight & 0x20) != 0) {
                    GameBitmaps.select(16);
                    signetTypes.put(0, GameBitmaps.imgFlag20);

                    // Gen signet
                    addGenSignet(signetTypes, genSignetIndex, stopHu);
                }

                if ((chair.huRight & 0x40) != 0) {
                    GameBitmaps.select(22);
                    signetTypes.put(0, GameBitmaps.imgFlag40);
                    addGenSignet(signetTypes, genSignetIndex, stopHu);
                }

                if ((chair.huRight & 0x100) != 0) {
                    GameBitmaps.select(17);
                    signetTypes.put(0, GameBitmaps.imgFlag100);

                    // Gen signet
                    addGenSignet(signetTypes, genSignetIndex, stopHu);
                }

                if ((chair.huRight & 0x80) != 0) {
                    GameBitmaps.select(7);
                    signetTypes.put(0, GameBitmaps.imgFlag80);
                    addGenSignet(signetTypes, genSignetIndex, stopHu);
                }

                if ((chair.huRight & 0x200) != 0) {
                    GameBitmaps.select(19);
                    signetTypes.put(0, GameBitmaps.imgFlag200);
                    addGenSignet(signetTypes, genSignetIndex, stopHu);
                }

                if ((chair.huRight & 0x800) != 0) {
                    GameBitmaps.select(20);
                    signetTypes.put(0, GameBitmaps.imgFlag800);

                    // Gen signet
                    addGenSignet(signetTypes, genSignetIndex, stopHu);
                }

                if ((chair.huRight & 0x1000) != 0) {
                    // These flags choose their own bitmap by gen count 0, 1 or 2 and add no gen
                    // badge. A count above 2 leaves slot 0 as set by earlier bits.
                    switch (genSignetIndex) {
                        case 0:
                            GameBitmaps.select(8);
                            signetTypes.put(0, GameBitmaps.imgFlag1000Zero);
                            break;
                        case 1:
                            GameBitmaps.select(9);
                            signetTypes.put(0, GameBitmaps.imgFlag1000One);
                            break;
                        case 2:
                            GameBitmaps.select(10);
                            signetTypes.put(0, GameBitmaps.imgFlag1000Two);
                            break;
                    }
                }
                if ((chair.huRight & 0x2000) != 0) {
                    GameBitmaps.select(11);
                    signetTypes.put(0, GameBitmaps.imgFlag2000);
                    addGenSignet(signetTypes, genSignetIndex, stopHu);
                }

                if ((chair.huRight & 0x4000) != 0) {
                    GameBitmaps.select(21);
                    signetTypes.put(0, GameBitmaps.imgFlag4000);
                    addGenSignet(signetTypes, genSignetIndex, stopHu);
                }

                if ((chair.huRight & 0x8000) != 0) {
                    switch (genSignetIndex) {
                        case 0:
                            GameBitmaps.select(12);
                            signetTypes.put(0, GameBitmaps.imgFlag8000Zero);
                            break;
                        case 1:
                            GameBitmaps.select(13);
                            signetTypes.put(0, GameBitmaps.imgFlag8000One);
                            break;
                        case 2:
                            GameBitmaps.select(14);
                            signetTypes.put(0, GameBitmaps.imgFlag8000Two);
                            break;
                    }
                }

                if ((chair.huRight & 8) != 0) {
                    GameBitmaps.select(23);
                    signetTypes.put(0, GameBitmaps.imgFlag8);
                    addGenSignet(signetTypes, genSignetIndex, stopHu);
                }

                if ((chair.huRight & 0x10) != 0) {

                    GameBitmaps.select(18);
                    signetTypes.put(0, GameBitmaps.imgFlag10);
                    addGenSignet(signetTypes, genSignetIndex, stopHu);
                }

                // Normal hu info
                if ((chair.huRight & 1) != 0) {

                    GameBitmaps.select(2);
                    signetTypes.put(2, GameBitmaps.imgFlag1);
                }
                if ((chair.huRight & 2) != 0) {

                    GameBitmaps.select(1);
                    signetTypes.put(2, GameBitmaps.imgFlag2);
                }
                if ((chair.huRight & 4) != 0) {
                    GameBitmaps.select(0);
                    signetTypes.put(2, GameBitmaps.imgFlag4);
                }

                if ((chair.huRight & 0x20000) != 0) {

                    // Slot 3 is filled only for flagJ values 1 to 3.
                    switch (chair.flagJ) {
                        case 1:
                            GameBitmaps.select(24);
                            signetTypes.put(3, GameBitmaps.imgJ1);
                            break;

                        case 2:
                            GameBitmaps.select(25);
                            signetTypes.put(3, GameBitmaps.imgJ2);
                            break;

                        case 3:
                            GameBitmaps.select(26);
                            signetTypes.put(3, GameBitmaps.imgJ3);
                            break;

                        default:
                            break;
                    }
                }
                break;
            }
        }

        // Clears any playback in progress so the new list starts from index 0.
        signets = signetTypes;
        signetIndex = 0;
        pendingSignet = null;
    }

    /**
     * Signet is empty
     */
    public final boolean isEmpty() {
        // True both before building and after every badge has been taken.
        return (signets == null ? true : signets.isEmpty());
    }

    /**
     * Gen signet
     */
    private static void addGenSignet(Map sgntList, int genSignetIndex, boolean isFinallyHu) {

        switch (genSignetIndex) {

            case 1:

                if (!isFinallyHu) {
                    GameBitmaps.select(3);
                    sgntList.put(1, GameBitmaps.imgGen1);
                }
                break;

            case 2:
                GameBitmaps.select(4);
                sgntList.put(1, GameBitmaps.imgGen2);
                break;

            case 3:
                GameBitmaps.select(5);
                sgntList.put(1, GameBitmaps.imgGen3);
                break;

            case 4:
                GameBitmaps.select(6);
                sgntList.put(1, GameBitmaps.imgGen4);
                break;

            default:
                break;
        }

        Log.d(TAG, "putGen" + genSignetIndex);
    }

    /**
     * Shows the next signet once the previous one is done
     */
    public final void loadNextSignet() {
        // Waits while the last badge is still animating.
        if (signets == null
                || (pendingSignet != null && !pendingSignet.isDone())) {
            return;
        }

        // Load signet
        Bitmap bitmap = null;
        // The TreeMap gives the smallest slot first, so badges play in slot order 0, 1, 2, 3.
        Iterator sigIterator = signets.keySet().iterator();
        if (sigIterator.hasNext()) {
            Integer key = (Integer) sigIterator.next();
            bitmap = (Bitmap) signets.get(key);
            // The entry is removed before the sprite is created. If createSprite returns null,
            // that badge is dropped and the next call moves on.
            signets.remove(key);
        }
        if (bitmap != null) {
            Log.d(TAG, "LoadSignet:" + signetIndex);
            // The sound plays whenever a bitmap is taken, even if no sprite results.
            SoundPlayer.play(226);

            FrameAnimation flameSprite = factory.createSprite(bitmap, signetIndex);
            if (flameSprite != null) {
                SeatIndicators.addFrame(flameSprite);
                pendingSignet = flameSprite;
                signetIndex++;
            }

        }
    }

}

/*
 * Callback that frees the chest and shared bitmaps and recycles the composed reward picture,
 * resetting its static field to null.
 */
package com.jalveren.mahjong.game;

import android.util.Log;

final class ChestReleaseTask implements Callback {
    @Override
    public final void run() {
        GameBitmaps.releaseChestAssets();
        GameBitmaps.releaseSharedAssets();
        if (RewardAnimations.rewardBitmap != null) {
            RewardAnimations.rewardBitmap.recycle();
            RewardAnimations.rewardBitmap = null;
        }
        Log.d("GameChestRelease", "Release");
    }
}

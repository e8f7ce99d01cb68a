/*
 * Builds frame-indexed AnimationTrack sequences for a chest opening and for a chest that reveals a
 * reward picture. drawRewardPicture composes the picture into the shared rewardBitmap, and
 * addSparkFrames reads that field as it adds items, so the picture must be drawn first. pickBitmap
 * cycles the three chest bitmaps two frames each, while addBaseFrames and addSparkFrames lay down
 * runs of items that the public factories combine at different start frames. Each track gets a
 * ChestReleaseTask, which recycles rewardBitmap and the chest assets.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.HandInfo;

public final class RewardAnimations {
    /**
     * Current reward picture; each new picture recycles the previous one first, and
     * ChestReleaseTask recycles it and sets the field to null.
     */
    public static Bitmap rewardBitmap = null;

    private static void drawRewardPicture(int goldAmount, int itemId, int itemCount) {
        Canvas canvas;
        if (rewardBitmap != null) {
            rewardBitmap.recycle();
            rewardBitmap = null;
        }
        Log.d("makeRewardPicture", "Gold" + goldAmount + "iGiftId" + itemId + "iGiftNum" + itemCount);
        Paint paint = new Paint();
        paint.setStrokeWidth(10.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(242, 234, 169));
        paint.setTextSize(SceneAdapter.scaleLength(20));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The font height nudges text down by a quarter using integer division, so a height of 27
        // adds 6 pixels.
        int textOffset = (int)(fm.bottom - fm.top);

        if (itemCount > 0) {
            // Reward panel with item display
            rewardBitmap = GameBitmaps.rewardPanelWithCount.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(rewardBitmap);
            canvas.drawText("+" + goldAmount, (float) SceneAdapter.scaleLength(66), (float) SceneAdapter.scaleLength(163) + (textOffset / 4), paint);
            canvas.drawText("+" + itemCount, (float) SceneAdapter.scaleLength(251), (float) SceneAdapter.scaleLength(163) + (textOffset / 4), paint);

            // Draw the icon of each item matching itemId
            for (int i = 0; i < ApplicationContext.giftList.size(); i++) {
                HandInfo info = (HandInfo) ApplicationContext.giftList.get(i);
                if (info.getHandSize() == itemId) {
                    GameBitmaps.loadItemIcon(i);
                    if (GameBitmaps.itemIcon != null) {
                        canvas.drawBitmap(GameBitmaps.itemIcon, null,
                            new RectF((float)SceneAdapter.scaleLength(210), (float)SceneAdapter.scaleLength(56),
                                     (float)SceneAdapter.scaleLength(292), (float)SceneAdapter.scaleLength(138)), paint);
                    }
                }
            }
        } else {
            // Reward panel with gold only
            rewardBitmap = GameBitmaps.rewardPanel.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(rewardBitmap);
            canvas.drawText("+" + goldAmount, (float) SceneAdapter.scaleLength(151), (float) SceneAdapter.scaleLength(163) + (textOffset / 4), paint);
        }
    }

    /**
     * Maps a frame index to a chest bitmap two frames at a time: 8 % 6 = 2 and 9 % 6 = 3 give B,
     * 10 % 6 = 4 gives C. A negative index yields a negative remainder, which matches no case and
     * returns null.
     */
    private static Bitmap pickBitmap(int frameIndex) {
        switch (frameIndex % 6) {
            case 0:
            case 1:
                return GameBitmaps.chestBitmapA;
            case 2:
            case 3:
                return GameBitmaps.chestBitmapB;
            case 4:
            case 5:
                return GameBitmaps.chestBitmapC;
            default:
                return null;
        }
    }

    /**
     * Adds frames 0 to 10 and returns 11, the first frame after them. The glow moves from offset
     * (377, -160) at scale 0.3846 to (0, 0) at full size by frame 5, in scale steps of about
     * 0.123; frames 8 to 10 add the chest, growing 0.7, 0.85, 1.0.
     */
    private static int addBaseFrames(AnimationTrack track) {
        track.addItem(0, GameBitmaps.glowImage, 377, -160, 0.3846f, 255, true);
        track.addItem(1, GameBitmaps.glowImage, 209, -20, 0.5077f, 255, true);
        track.addItem(2, GameBitmaps.glowImage, 139, 44, 0.6308f, 255, true);
        track.addItem(3, GameBitmaps.glowImage, 85, 41, 0.7538f, 255, true);
        track.addItem(4, GameBitmaps.glowImage, 40, 25, 0.8769f, 255, true);
        track.addItem(5, GameBitmaps.glowImage, 0, 0, 1.0f, 255, true);
        // Frames 6 and 7 repeat the full-size glow with the integer argument lowered to 150, then
        // 200.
        track.addItem(6, GameBitmaps.glowImage, 0, -10, 1.0f, 150, true);
        track.addItem(7, GameBitmaps.glowImage, 0, 0, 1.0f, 200, true);
        track.addItem(8, pickBitmap(8), 0, 0, 0.7f, 255, true);
        track.addItem(8, GameBitmaps.glowImage, 0, 14, 0.75f, 255, true);
        track.addItem(9, pickBitmap(9), 0, 0, 0.85f, 255, true);
        track.addItem(9, GameBitmaps.glowImage, 0, 7, 0.875f, 255, true);
        track.addItem(10, pickBitmap(10), 0, 0, 1.0f, 255, true);
        track.addItem(10, GameBitmaps.glowImage, 0, 0, 1.0f, 255, true);
        return 11;
    }

    public static AnimationTrack createChest() {
        GameBitmaps.loadChestFrames();
        // Frames run from 0 to startFrame + 51, which is 62 with the 11 base frames.
        AnimationTrack track = new AnimationTrack(217, new ChestReleaseTask());
        int startFrame = addBaseFrames(track);

        // Burst frames
        track.addItem(startFrame - 3, GameBitmaps.burstImage, 350, 290, 1.0f, 255, false);
        track.addItem(startFrame - 2, GameBitmaps.burstImage, 350, 290, 1.0f, 255, false);
        track.addItem(startFrame - 1, GameBitmaps.burstImage, 350, 290, 1.0f, 255, false);

        // Loop frames (startFrame..startFrame+39)
        for (int i = startFrame; i < startFrame + 40; i++) {
            track.addItem(i, pickBitmap(i), 0, 0, 1.0f, 255, true);
            track.addItem(i, GameBitmaps.glowImage, 0, 0, 1.0f, 255, true);
            track.addItem(i, GameBitmaps.burstImage, 350, 290, 1.0f, 255, false);
        }

        // Exit animation
        track.addItem(startFrame + 40, GameBitmaps.burstImage, 350, 290, 1.0f, 255, false);
        track.addItem(startFrame + 41, GameBitmaps.burstImage, 350, 290, 1.0f, 200, false);
        track.addItem(startFrame + 42, GameBitmaps.burstImage, 350, 290, 1.0f, 150, false);
        track.addItem(startFrame + 43, pickBitmap(startFrame + 43), 0, 0, 1.0f, 255, true);
        track.addItem(startFrame + 44, GameBitmaps.glowImage, 0, 0, 1.0f, 255, true);
        track.addItem(startFrame + 45, pickBitmap(startFrame + 44), 0, 0, 0.85f, 255, true);
        track.addItem(startFrame + 46, GameBitmaps.glowImage, 0, 0, 0.95f, 255, true);
        track.addItem(startFrame + 47, pickBitmap(startFrame + 45), 0, 0, 0.7f, 255, true);
        track.addItem(startFrame + 48, GameBitmaps.glowImage, 0, 0, 0.9f, 255, true);

        // Glow frames
        track.addItem(startFrame + 49, GameBitmaps.glowImage, 550, 190, 0.9f, 255, false);
        track.addItem(startFrame + 50, GameBitmaps.glowImage, 670, 130, 0.6f, 255, false);
        track.addItem(startFrame + 51, GameBitmaps.glowImage, 770, 0, 0.375f, 255, false);

        track.reverse = true;
        return track;
    }

    /**
     * Adds 61 frames from baseFrame and returns that count, which the callers ignore. rewardBitmap
     * is read when the items are added, so drawRewardPicture must run first or these items get
     * whatever the field holds, possibly null.
     */
    private static int addSparkFrames(AnimationTrack track, int baseFrame) {
        GameBitmaps.loadChestFrames();

        // Chest sequence
        for (int i = baseFrame + 0; i <= baseFrame + 7; i++) {
            track.addItem(i, pickBitmap(i), 0, 0, 1.0f, 255, true);
        }

        // Ribbon frames
        track.addItem(baseFrame + 0, GameBitmaps.ribbonFrames[0], 26, -48, 1.0f, 255, true);
        track.addItem(baseFrame + 1, GameBitmaps.ribbonFrames[1], 26, -48, 1.0f, 255, true);
        track.addItem(baseFrame + 2, GameBitmaps.ribbonFrames[2], 26, -48, 1.0f, 255, true);
        track.addItem(baseFrame + 3, GameBitmaps.ribbonFrames[3], 26, -48, 1.0f, 255, true);
        track.addItem(baseFrame + 4, GameBitmaps.ribbonFrames[4], 26, -48, 1.0f, 255, true);
        track.addItem(baseFrame + 5, GameBitmaps.ribbonFrames[5], 26, -48, 1.0f, 255, true);
        track.addItem(baseFrame + 6, GameBitmaps.ribbonFrames[6], 26, -48, 1.0f, 255, true);
        track.addItem(baseFrame + 7, GameBitmaps.ribbonFrames[7], 26, -48, 1.0f, 255, true);
        // Frames baseFrame + 8 to + 11 fade the chest and the last ribbon frame together, the
        // integer argument falling 200, 150, 100, 50 while both shrink.
        track.addItem(baseFrame + 8, pickBitmap(baseFrame + 8), 0, 0, 1.0f, 200, true);
        track.addItem(baseFrame + 8, GameBitmaps.ribbonFrames[7], 26, -48, 1.0f, 200, true);
        track.addItem(baseFrame + 9, pickBitmap(baseFrame + 9), 0, 0, 1.0f, 150, true);
        track.addItem(baseFrame + 9, GameBitmaps.ribbonFrames[7], 26, -48, 1.0f, 150, true);
        track.addItem(baseFrame + 10, pickBitmap(baseFrame + 10), 0, 0, 0.7f, 100, true);
        track.addItem(baseFrame + 10, GameBitmaps.ribbonFrames[7], 26, -48, 0.7f, 100, true);
        track.addItem(baseFrame + 11, pickBitmap(baseFrame + 11), 0, 0, 0.5f, 50, true);
        track.addItem(baseFrame + 11, GameBitmaps.ribbonFrames[7], 26, -48, 0.4f, 50, true);

        // Reward image scale-up frames
        track.addItem(baseFrame + 12, rewardBitmap, 0, 0, 0.2f, 255, true);
        track.addItem(baseFrame + 13, rewardBitmap, 0, 0, 0.3f, 255, true);
        track.addItem(baseFrame + 14, rewardBitmap, 0, 0, 0.4f, 255, true);
        track.addItem(baseFrame + 15, rewardBitmap, 0, 0, 0.5f, 255, true);
        track.addItem(baseFrame + 16, rewardBitmap, 0, 0, 0.6f, 255, true);
        track.addItem(baseFrame + 17, rewardBitmap, 0, 0, 0.7f, 255, true);
        track.addItem(baseFrame + 18, rewardBitmap, 0, 0, 0.8f, 255, true);
        track.addItem(baseFrame + 19, rewardBitmap, 0, 0, 0.9f, 255, true);
        track.addItem(baseFrame + 20, rewardBitmap, 0, 0, 1.0f, 255, true);

        // Hold frames (40 frames static)
        for (int i = 0; i < 40; i++) {
            track.addItem(baseFrame + 21 + i, rewardBitmap, 0, 0, 1.0f, 255, true);
        }

        return 61;
    }

    /**
     * Track of frames 0 to 60: chest and ribbon, then the reward picture, which is drawn before
     * the frames that use it are added.
     */
    public static AnimationTrack createRewardChest(int goldAmount, int itemId, int itemCount) {
        GameBitmaps.loadChestFrames();
        AnimationTrack track = new AnimationTrack(240, new ChestReleaseTask());
        drawRewardPicture(goldAmount, itemId, itemCount);
        addSparkFrames(track, 0);
        track.reverse = true;
        return track;
    }

    /**
     * Puts the 11 base frames first and starts the spark frames at 11, so the track runs to frame
     * 71, with no burst items unlike createChest.
     */
    public static AnimationTrack createRewardChestWithBase(int goldAmount, int itemId, int itemCount) {
        GameBitmaps.loadChestFrames();
        AnimationTrack track = new AnimationTrack(240, new ChestReleaseTask());
        drawRewardPicture(goldAmount, itemId, itemCount);
        addBaseFrames(track);
        addSparkFrames(track, 11);
        track.reverse = true;
        return track;
    }
}

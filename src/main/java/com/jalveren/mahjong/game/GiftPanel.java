/*
 * Shows a modal card for one seated player, kept entirely in static fields so there is a single
 * card at a time. open finds the chair whose position equals the current game state, queues a
 * timed-action packet for that user and resets the card. refresh later fills the stats from the
 * shared player info under the state lock, but only when the info's seat index equals playerId.
 * draw paints the card from these fields each frame, and onTouch turns press/release pairs on
 * three buttons into queued packets or an activity launch, closing the card on any touch outside
 * its background.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.SeatPlayerInfo;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.mahjong.util.DistanceFormatter;
import com.jalveren.mahjong.util.NumberFormatter;

import java.nio.ByteBuffer;

public final class GiftPanel {
    static boolean active = false;
    /**
     * Press flags for the three buttons: action 0 inside a button sets its flag, a release or a
     * touch outside it clears the flag, and only a release while the flag is set fires the button.
     */
    static boolean firstButtonPressed = false;
    static boolean secondButtonPressed = false;
    static boolean thirdButtonPressed = false;
    static boolean claimed = false;
    static boolean doubled = false;
    /**
     * doubled and hasBadge come from the hand count in refresh; claimed hides the second button in
     * draw and disables it in onTouch.
     */
    static boolean hasBadge = false;
    static Bitmap icon = null;
    static String title = null;
    static int playerId = 0;
    static int powerValue = 0;
    static int level = 0;
    /**
     * Chooses the badge bitmap in draw: 0 and 1 each pick a bitmap, and any other value, including
     * this default 2, draws none. open sets it from gender, refresh from score.
     */
    static int rewardType = 2;
    static String distanceText = null;
    static String levelText = null;
    static String rankText = null;
    static String powerText = null;
    /**
     * Set by open and used by refresh for image loading and by the third button to start the gift
     * list activity.
     */
    static Context context = null;

    /**
     * Only an active card sets visibleGift back on, so further close calls change nothing.
     */
    public static void close() {
        if (active) {
            active = false;
            GameGlobals.visibleGift = true;
        }
    }

    public static void open(Context context) {
        Bitmap bitmap;
        ChairInfo seatInfo;
        ByteBuffer statsPacket;
        // Stops at the first chair whose position equals currentGameState; if none matches,
        // nothing is sent and the card stays inactive.
        for (int i = 0; i < GameGlobals.chairList.size(); i++) {
            seatInfo = (ChairInfo) GameGlobals.chairList.get(i);
            if (seatInfo.position == GameGlobals.currentGameState) {
                ApplicationContext.currentPlayerId = seatInfo.user.userId;
                // The packet is queued before the fields are reset, so the card opens with empty
                // stats until refresh fills them.
                statsPacket = PacketCodec.buildTimedAction(ApplicationContext.currentPlayerId, 13);
                ApplicationContext.sendQueue.add(statsPacket);
                GiftPanel.context = context;
                // A missing avatar falls back to the default bitmap, so draw has an icon after
                // open.
                bitmap = ImageLoader.getInstance(context).getBitmap(seatInfo.user.avatarUrl);
                if (bitmap == null) {
                    bitmap = GameBitmaps.defaultBitmap;
                }
                icon = bitmap;
                title = seatInfo.user.name;
                rewardType = seatInfo.user.gender;
                // All stats, texts and button flags are cleared, so a card reopened for another
                // player shows nothing from the previous one.
                doubled = false;
                hasBadge = false;
                claimed = false;
                powerValue = 0;
                level = 0;
                playerId = seatInfo.user.userId;
                distanceText = null;
                levelText = null;
                rankText = null;
                powerText = null;
                firstButtonPressed = false;
                secondButtonPressed = false;
                thirdButtonPressed = false;
                active = true;
                return;
            }
        }
        // Reached only when no chair matched.
        active = false;
    }

    public static void setDoubled(boolean doubled) {
        GiftPanel.doubled = doubled;
    }

    public static void refresh() {
        SeatPlayerInfo playerInfo;
        Bitmap bitmap;
        String remainText;
        // The lock guards currentPlayerInfo; the finally block releases it on the normal return
        // and also when an exception is thrown.
        ApplicationContext.stateLock.lock();
        try {
            playerInfo = ApplicationContext.currentPlayerInfo;
            // Info whose seat index differs from playerId leaves the card as it is.
            if (playerId == playerInfo.getSeatIndex()) {
                bitmap = ImageLoader.getInstance(context).getBitmap(playerInfo.getAvatarUrl());
                if (bitmap == null) {
                    bitmap = GameBitmaps.defaultBitmap;
                }
                icon = bitmap;
                title = playerInfo.getPlayerName();
                rewardType = playerInfo.getScore();
                // Bit 0 selects the doubled state, bit 1 the badge
                switch (playerInfo.getHandCount()) {
                    // Hand count 3 sets both flags; a value outside 0 to 3 matches no case and
                    // keeps the previous flags.
                    case 0:
                        doubled = false;
                        hasBadge =false;
                        break;
                    case 1:
                        doubled = true;
                        hasBadge = false;
                        break;
                    case 2:
                        doubled = false;
                        hasBadge = true;
                        break;
                    case 3:
                        doubled = true;
                        hasBadge = true;
                        break;
                }
                remainText = DistanceFormatter.formatDistance(playerInfo.getToken());
                // The unit suffix is appended directly to whatever formatDistance returns, with no
                // space.
                distanceText = new StringBuilder(String.valueOf(remainText)).append("Km").toString();
                powerValue = playerInfo.getMeldCount();
                level = playerInfo.getFlowerCount();
                // The returned instance is discarded; formatLevel and formatRank are called
                // statically, both from the same level value.
                NumberFormatter.getInstance();
                levelText = NumberFormatter.formatLevel(level);
                NumberFormatter.getInstance();
                rankText = NumberFormatter.formatRank(level);
                // Concatenation with an empty string gives the decimal text, so 25 becomes "25".
                powerText = "" + powerValue;
                // Discard count 0 clears claimed and 1 sets it; any other value keeps the current
                // state.
                if (playerInfo.getDiscardCount() == 0) {
                    GiftPanel.claimed = false;
                } else if (playerInfo.getDiscardCount() == 1) {
                    GiftPanel.claimed = true;
                }
            }
            return;
        } catch (Exception e) {
        } finally {
            ApplicationContext.stateLock.unlock();
        }
    }

    /**
     * Draws nothing while inactive; every element sits at design coordinates passed through
     * SceneAdapter so the layout scales with the screen.
     */
    public static void draw(Canvas canvas) {
        if (active) {
            Paint paint;
            canvas.drawBitmap(GameBitmaps.giftPanelBackground, SceneAdapter.scaleX(201), SceneAdapter.scaleY(113), Scene.whitePaint);
            if (icon != null) {
                canvas.drawBitmap(icon, null, new RectF((float) SceneAdapter.scaleX(226), (float) SceneAdapter.scaleY(156), (float) SceneAdapter.scaleX(331), (float) SceneAdapter.scaleY(261)), Scene.whitePaint);
            }
            paint = new Paint();
            paint.setStrokeWidth(6.0f);
            paint.setColor(Color.rgb(235, 225, 72));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) SceneAdapter.scaleLength(30));
            // Text baselines sit half a line height below the scaled y, so a 40-pixel line at a
            // scaled y of 158 has its baseline at 178.
            float height = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
            if (title != null) {
                canvas.drawText(title, (float) SceneAdapter.scaleX(375), (height / 2.0f) + ((float) SceneAdapter.scaleY(158)), paint);
            }
            Paint statPaint = new Paint();
            statPaint.setStrokeWidth(6.0f);
            statPaint.setColor(-1);
            statPaint.setTextAlign(Paint.Align.LEFT);
            statPaint.setTextSize((float) SceneAdapter.scaleLength(25));
            float statHeight = statPaint.getFontMetrics().bottom - statPaint.getFontMetrics().top;
            // Without levelText only the label is drawn; otherwise it is followed by Lv. and the
            // formatted level.
            canvas.drawText(levelText == null ? "等级：" : "等级：Lv." + levelText, (float) SceneAdapter.scaleX(365), (statHeight / 2.0f) + ((float) SceneAdapter.scaleY(205)), statPaint);
            statPaint = new Paint();
            statPaint.setStrokeWidth(6.0f);
            statPaint.setColor(-1);
            statPaint.setTextAlign(Paint.Align.LEFT);
            statPaint.setTextSize((float) SceneAdapter.scaleLength(25));
            statHeight = statPaint.getFontMetrics().bottom - statPaint.getFontMetrics().top;
            canvas.drawText(powerText == null ? "魅力：" : "魅力：" + powerText, (float) SceneAdapter.scaleX(365), (statHeight / 2.0f) + ((float) SceneAdapter.scaleY(236)), statPaint);
            // rewardType 0 and 1 pick the two badge bitmaps; other values draw no badge.
            if (rewardType == 0) {
                canvas.drawBitmap(GameBitmaps.levelBadgeA, (float) SceneAdapter.scaleX(238), (float) SceneAdapter.scaleY(277), Scene.whitePaint);
            } else if (rewardType == 1) {
                canvas.drawBitmap(GameBitmaps.levelBadgeB, (float) SceneAdapter.scaleX(238), (float) SceneAdapter.scaleY(277), Scene.whitePaint);
            }
            paint = new Paint();
            paint.setStrokeWidth(6.0f);
            paint.setColor(-1);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) SceneAdapter.scaleLength(25));
            height = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
            if (distanceText != null) {
                canvas.drawText(distanceText, (float) SceneAdapter.scaleX(267), (height / 2.0f) + ((float) SceneAdapter.scaleY(284)), paint);
            }
            paint = new Paint();
            paint.setStrokeWidth(6.0f);
            paint.setColor(-1);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize((float) SceneAdapter.scaleLength(25));
            height = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
            if (rankText != null) {
                canvas.drawText(rankText, (float) SceneAdapter.scaleX(437), (height / 2.0f) + ((float) SceneAdapter.scaleY(285)), paint);
            }
            if (hasBadge) {
                canvas.drawBitmap(GameBitmaps.badgeImage, (float) SceneAdapter.scaleX(597), (float) SceneAdapter.scaleY(134), Scene.whitePaint);
            }
            // doubled picks which pair of bitmaps is used and firstButtonPressed picks the pressed
            // one of that pair.
            Bitmap btn1 = doubled ? firstButtonPressed ? GameBitmaps.doubledActive : GameBitmaps.doubledIdle : firstButtonPressed ? GameBitmaps.singleActive : GameBitmaps.singleIdle;
            canvas.drawBitmap(btn1, (float) SceneAdapter.scaleX(554), (float) SceneAdapter.scaleY(153), Scene.whitePaint);
            // Once claimed the second button is not drawn, matching onTouch, which skips its hit
            // test.
            if (!claimed) {
                if (secondButtonPressed) {
                    canvas.drawBitmap(GameBitmaps.claimPressed, (float) SceneAdapter.scaleX(554), (float) SceneAdapter.scaleY(210), Scene.whitePaint);
                } else {
                    canvas.drawBitmap(GameBitmaps.claimIdle, (float) SceneAdapter.scaleX(554), (float) SceneAdapter.scaleY(210), Scene.whitePaint);
                }
            }
            // The third button is drawn whatever the claim and doubled states.
            if (thirdButtonPressed) {
                canvas.drawBitmap(GameBitmaps.thirdPressed, (float) SceneAdapter.scaleX(554), (float) SceneAdapter.scaleY(267), Scene.whitePaint);
            } else {
                canvas.drawBitmap(GameBitmaps.thirdIdle, (float) SceneAdapter.scaleX(554), (float) SceneAdapter.scaleY(267), Scene.whitePaint);
            }
        }
    }

    /**
     * Returns true for every touch while the card is active, so touches never reach what lies
     * beneath it; when inactive it returns false and changes nothing.
     */
    public static boolean onTouch(int action, int x, int y) {
        Intent intent;
        boolean handled = false;
        if (active) {
            if (active) {
                // Hit tests use strict comparisons, so a touch exactly on a button's left or top
                // edge counts as outside; the region's size comes from the button bitmap.
                if (x > SceneAdapter.scaleX(554) && x < SceneAdapter.scaleX(554) + GameBitmaps.singleIdle.getWidth() && y > SceneAdapter.scaleY(153) && y < SceneAdapter.scaleY(153) + GameBitmaps.singleIdle.getHeight()) {
                    // A drag that enters the button and releases does not fire, since only action
                    // 0 inside the region sets the flag the release checks; other actions inside
                    // leave the flag alone.
                    switch (action) {
                        case 0:
                            firstButtonPressed = true;
                            break;
                        case 1:
                            if (firstButtonPressed) {
                                // The doubled state decides which of the two pair requests is
                                // sent; both carry code 2 and the current player id.
                                if (doubled) {
                                    ByteBuffer packet = PacketCodec.buildPairRequestB(2, ApplicationContext.currentPlayerId);
                                    ApplicationContext.sendQueue.add(packet);
                                } else {
                                    ByteBuffer packet = PacketCodec.buildPairRequestA(2, ApplicationContext.currentPlayerId);
                                    ApplicationContext.sendQueue.add(packet);
                                }
                            }
                            firstButtonPressed = false;
                            break;
                    }
                } else {
                    // Any touch outside the region clears the press, so sliding off cancels the
                    // button.
                    firstButtonPressed = false;
                }
            }
            // Skipped entirely once claimed, matching draw, which hides this button.
            if (active && !claimed) {
                if (x > SceneAdapter.scaleX(554) && x < SceneAdapter.scaleX(554) + GameBitmaps.claimPressed.getWidth() && y > SceneAdapter.scaleY(210) && y < SceneAdapter.scaleY(210) + GameBitmaps.claimPressed.getHeight()) {
                    switch (action) {
                        case 0:
                            secondButtonPressed = true;
                            break;
                        case 1:
                            if (secondButtonPressed) {
                                // The claim sends request A with code 1 instead of 2.
                                ByteBuffer packet = PacketCodec.buildPairRequestA(1, ApplicationContext.currentPlayerId);
                                ApplicationContext.sendQueue.add(packet);
                            }
                            secondButtonPressed = false;
                            break;
                    }
                } else {
                    secondButtonPressed = false;
                }
            }
            if (active) {
                if (x > SceneAdapter.scaleX(554) && x < SceneAdapter.scaleX(554) + GameBitmaps.thirdIdle.getWidth() && y > SceneAdapter.scaleY(267) && y < SceneAdapter.scaleY(267) + GameBitmaps.thirdIdle.getHeight()) {
                    switch (action) {
                        case 0:
                            thirdButtonPressed = true;
                            break;
                        case 1:
                            if (thirdButtonPressed) {
                                // Uses the context stored by open; close runs right after the
                                // launch, so the background check below is skipped and the touch
                                // is still reported as handled.
                                intent = new Intent(context, GamingGiftList.class);
                                context.startActivity(intent);
                                close();
                            }
                            thirdButtonPressed = false;
                            break;
                    }
                } else {
                    thirdButtonPressed = false;
                }
            }
            if (active) {
                // A touch anywhere on the background is consumed without closing; outside it the
                // card closes, whatever the action.
                if (x > SceneAdapter.scaleX(201) && x < SceneAdapter.scaleX(201) + GameBitmaps.giftPanelBackground.getWidth() && y > SceneAdapter.scaleY(113) && y < SceneAdapter.scaleY(113) + GameBitmaps.giftPanelBackground.getHeight()) {
                    return true;
                }
                close();
            }
            handled = true;
        }
        return handled;
    }
}

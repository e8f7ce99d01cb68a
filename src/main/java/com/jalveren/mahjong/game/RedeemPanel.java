/*
 * Shows a confirmation card for one entry of GameGlobals.playerMap, kept in static fields so only
 * one card exists. open takes the first key the map's key set yields, loads the panel bitmaps and
 * shows that entry's avatar and nickname. close releases those bitmaps and, when given true,
 * lowers the local unread count, removes the entry and syncs. onTouch drives the two buttons with
 * press/release flags: confirm queues a request with the key and name before closing, and a touch
 * outside the background closes without that extra work.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.mahjong.util.LocalDataManager;

import java.nio.ByteBuffer;
import java.util.Iterator;

public final class RedeemPanel {
    static boolean visible = false;
    static boolean pressedConfirm = false;
    static boolean pressedCancel = false;
    static Bitmap itemImage = null;
    static String itemName = null;
    /**
     * Key of the shown entry, -1 until open first finds one; close(true) removes this key from the
     * map.
     */
    static int selectedKey = -1;
    static Context context = null;

    /**
     * Does nothing while hidden, so a second call cannot remove another entry or lower the count
     * twice.
     */
    public static void close(boolean success) {
        if (visible) {
            visible = false;
            // The redeem bitmaps are freed on every close, including close(false), and loaded
            // again by the next open.
            GameBitmaps.releaseRedeemAssets();
            if (success){
                ApplicationContext.getUtilInstance(ApplicationContext.userId);
                // Reads the unread count for mode 2 and writes it back one lower, so a count of 3
                // becomes 2.
                int praiseCount = LocalDataManager.countUnreadGiftPraise(2);
                ApplicationContext.getUtilInstance(ApplicationContext.userId);
                LocalDataManager.setUnreadByMode(praiseCount - 1, 2236416);
                // Removing the key lets the next open pick a different entry, if any remain.
                GameGlobals.playerMap.remove(Integer.valueOf(selectedKey));
                GameDataUtil.syncFromCY();
            }
        }
    }

    public static void open(Context context) {
        // An empty map, or a key whose value is null, leaves the card hidden; in the null case
        // selectedKey has already moved to that key.
        if (GameGlobals.playerMap.size() > 0) {
            Iterator keyIterator = GameGlobals.playerMap.keySet().iterator();
            if (keyIterator.hasNext()) {
                selectedKey = ((Integer) keyIterator.next()).intValue();
                TableSeatInfo seatInfo = (TableSeatInfo) GameGlobals.playerMap.get(selectedKey);
                if (seatInfo != null) {
                    // Bitmaps are loaded before visible is set, since draw and onTouch use them
                    // only while visible.
                    GameBitmaps.loadRedeemAssets();
                    Bitmap bitmap = ImageLoader.getInstance(context).getBitmap(seatInfo.avatarUrl);
                    if (bitmap == null) {
                        bitmap = GameBitmaps.defaultBitmap;
                    }
                    itemImage = bitmap;
                    itemName = seatInfo.nickName;
                    visible = true;
                    return;
                }
            }
        }
        visible = false;
    }

    /**
     * Draws nothing while hidden; the name's baseline sits half a text line below scaled y 179.
     */
    public static void draw(Canvas canvas) {
        if (visible) {
            canvas.drawBitmap(GameBitmaps.redeemBackground, (float) SceneAdapter.scaleX(233), (float) SceneAdapter.scaleY(103), Scene.whitePaint);
            if (itemImage != null) {
                canvas.drawBitmap(itemImage, null, new RectF((float) SceneAdapter.scaleX(288), (float) SceneAdapter.scaleY(160), (float) SceneAdapter.scaleX(380), (float) SceneAdapter.scaleY(252)), Scene.whitePaint);
            }
            Paint paint = new Paint();
            paint.setStrokeWidth(6.0f);
            paint.setColor(Color.rgb(255, 230, 1));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize((float) SceneAdapter.scaleLength(30));
            float height = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
            if (itemName != null) {
                canvas.drawText(itemName, (float) SceneAdapter.scaleX(406), (height / 2.0f) + ((float) SceneAdapter.scaleY(179)), paint);
            }
            if (pressedCancel) {
                canvas.drawBitmap(GameBitmaps.cancelPressed, (float) SceneAdapter.scaleX(298), (float) SceneAdapter.scaleY(277), Scene.whitePaint);
            } else {
                canvas.drawBitmap(GameBitmaps.cancelIdle, (float) SceneAdapter.scaleX(298), (float) SceneAdapter.scaleY(277), Scene.whitePaint);
            }
            if (pressedConfirm) {
                canvas.drawBitmap(GameBitmaps.confirmPressed, (float) SceneAdapter.scaleX(452), (float) SceneAdapter.scaleY(277), Scene.whitePaint);
            } else {
                canvas.drawBitmap(GameBitmaps.confirmIdle, (float) SceneAdapter.scaleX(452), (float) SceneAdapter.scaleY(277), Scene.whitePaint);
            }
        }
    }

    /**
     * Returns as soon as a touch lands on either button, so the outside check runs only for
     * touches that miss both; a touch elsewhere on the background does nothing.
     */
    public static void onTouch(int action, int x, int y) {
        if (visible) {
            if (visible) {
                // Strict comparisons exclude the exact left and top edges; the region size comes
                // from the pressed bitmap.
                if (x > SceneAdapter.scaleX(298) && x < SceneAdapter.scaleX(298) + GameBitmaps.cancelPressed.getWidth() && y > SceneAdapter.scaleY(277) && y < SceneAdapter.scaleY(277) + GameBitmaps.cancelPressed.getHeight()) {
                    // Action 0 sets the flag and action 1 acts only if it is set; a touch off the
                    // button clears the flag.
                    switch (action) {
                        case 0:
                            pressedCancel = true;
                            return;
                        case 1:
                            if (pressedCancel) {
                                close(true);
                            }
                            pressedCancel = false;
                            return;
                        default:
                            return;
                    }
                } else {
                    pressedCancel = false;
                }
            }
            if (visible) {
                if (x > SceneAdapter.scaleX(452) && x < SceneAdapter.scaleX(452) + GameBitmaps.confirmPressed.getWidth() && y > SceneAdapter.scaleY(277) && y < SceneAdapter.scaleY(277) + GameBitmaps.confirmPressed.getHeight()) {
                    switch (action) {
                        case 0:
                            pressedConfirm = true;
                            return;
                        case 1:
                            if (pressedConfirm) {
                                // The request is queued and the key marked locally before
                                // close(true) removes the key from the map, so both still use the
                                // selected entry.
                                ByteBuffer purchasePacket = PacketCodec.buildStringRequestA(selectedKey, itemName);
                                ApplicationContext.sendQueue.add(purchasePacket);
                                ApplicationContext.getUtilInstance(ApplicationContext.userId);
                                LocalDataManager.markGiftPraiseAdded(selectedKey);
                                close(true);
                            }
                            pressedConfirm = false;
                            return;
                        default:
                            return;
                    }
                } else {
                    pressedConfirm = false;
                }
            }
            // Any touch outside the background, whatever its action, closes without touching the
            // count or the map.
            if (visible && (!(x > SceneAdapter.scaleX(233)) || !(x < SceneAdapter.scaleX(233) + GameBitmaps.redeemBackground.getWidth()) || !(y > SceneAdapter.scaleY(103)) || !(y < SceneAdapter.scaleY(103) + GameBitmaps.redeemBackground.getHeight()))) {
                close(false);
            }
        }
    }
}

/*
 * Draws one seat panel: a background of width × 72 logical units at (x, y), a 48-unit avatar
 * square at (slotX, slotY) and, when markIndex is 0 or more, an info bar at (markX, markY) showing
 * name and money. drawFace draws only the background and avatar. drawWithMark adds a state shade
 * and icon, and drawTileWithCount adds a digit badge and the info bar. createSlotBitmap renders
 * the background and avatar into a new bitmap. Positions are logical and converted with
 * SceneAdapter, while contains tests screen pixels.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.jalveren.mahjong.ApplicationContext;

public final class TileSlot {
   public int width;
   public int height;
   public int iconSize;
   public int x;
   public int y;
   public int slotX;
   public int slotY;
   /**
    * A value of -1 from the shorter constructor means no info bar.
    */
   public int markIndex;
   public int count;
   public int markX;
   public int markY;

   public TileSlot(int width, int x, int y, int slotX, int slotY, int markIndex, int count, int markX, int markY) {
      this.width = width;
      height = 72;
      iconSize = 48;
      this.x = x;
      this.y = y;
      this.slotX = slotX;
      this.slotY = slotY;
      this.markIndex = markIndex;
      this.count = count;
      this.markX = markX;
      this.markY = markY;
   }

   public TileSlot(int width, int x, int y, int slotX, int slotY) {
      this.width = width;
      height = 72;
      iconSize = 48;
      this.x = x;
      this.y = y;
      this.slotX = slotX;
      this.slotY = slotY;
      markIndex = -1;
      count = -1;
      markX = -1;
      markY = -1;
   }

   /**
    * Null, empty, and texts shorter than maxLength come back unchanged. Longer text gets a budget
    * of maxLength × 2 width units: one per character below U+00FF and two for any other. With
    * maxLength 3, "abcdefgh" keeps "abcdef", while four wide characters keep three.
    */
   private static String getTrimTextByEndInt(String text, int maxLength, String suffix) {
      int usedWidth = 0;
      if (text != null && text.length() != 0) {
         text = text.replaceAll(" ", " ");
         if (text.length() >= maxLength) {
            StringBuffer buffer = new StringBuffer(maxLength);
            int maxWidth = maxLength * 2;
            int length = text.length();
            int index;
            // characters above Latin-1 take two width units
            for (index = 0; usedWidth < maxWidth && index < length; index++) {
               char ch = text.charAt(index);
               if (ch < '\u00ff') {
                  usedWidth++;
               } else {
                  usedWidth += 2;
               }
               buffer.append(ch);
            }
            // The suffix is added only when characters were dropped.
            if (index < length) {
               buffer.append(suffix);
            }
            text = buffer.toString();
         }
      }
      return text;
   }

   /**
    * Tries lengths from 0 upward and stops at the first whose trimmed text, measured with paint
    * and truncated to int, is wider than maxWidth; it then steps back one. If lengths up to 4 fit
    * and 5 is too wide, length 4 is used. Length 0 yields just the suffix for a non-empty text,
    * and the search stops at 100, giving 99.
    */
   public static String getTrimTextByEndFloat(String text, String suffix, float maxWidth, Paint paint) {
      int length;
      for (length = 0; length < 100 && !((int) paint.measureText(getTrimTextByEndInt(text, length, suffix)) > maxWidth); length++) {
      }
      length--;
      return getTrimTextByEndInt(text, length, suffix);
   }

   /**
    * The digit badge appears only with an avatar, hideDigit false and digit above 0. The info bar
    * appears only when markIndex is 0 or more, and then infoBar must not be null.
    */
   public final void drawTileWithCount(Canvas canvas, Bitmap background, Bitmap avatar, Bitmap infoBar, String name, Bitmap badge, int money, boolean hideDigit, int digit) {
      Bitmap nameRow = GameBitmaps.nameRow;
      if (background != null) {
         canvas.drawBitmap(background, null, new RectF(SceneAdapter.scaleX(x), SceneAdapter.scaleY(y), SceneAdapter.scaleX(x + width), SceneAdapter.scaleY(y + height)), Scene.whiteAlphaPaint);
      }
      if (avatar != null) {
         canvas.drawBitmap(avatar, null, new RectF(SceneAdapter.scaleX(slotX), SceneAdapter.scaleY(slotY), SceneAdapter.scaleX(slotX + iconSize), SceneAdapter.scaleY(slotY + iconSize)), Scene.whiteAlphaPaint);
         if (!hideDigit && digit > 0) {
            canvas.drawBitmap(GameBitmaps.avatarShade, null, new RectF(SceneAdapter.scaleX(slotX), SceneAdapter.scaleY(slotY), SceneAdapter.scaleX(slotX + iconSize), SceneAdapter.scaleY(slotY + iconSize)),
                  Scene.whiteAlphaPaint);
            // Bitmap sizes are turned back into logical units to centre the label in the top half
            // of the icon and the digit in the bottom half. A label 16 units high gives labelY =
            // slotY + (24 - 16) / 2 = slotY + 4 and digitY = slotY + 28.
            int labelX = (int) (slotX + (iconSize - SceneAdapter.unscaleLength(GameBitmaps.avatarLabel.getWidth())) / 2.0F);
            int labelY = (int) (slotY + (iconSize / 2 - SceneAdapter.unscaleLength(GameBitmaps.avatarLabel.getHeight())) / 2.0F);
            // Right and bottom add the raw bitmap size to the scaled origin, so the label draws at
            // its native size.
            canvas.drawBitmap(GameBitmaps.avatarLabel, null,
                  new RectF(SceneAdapter.scaleX(labelX), SceneAdapter.scaleY(labelY), SceneAdapter.scaleX(labelX) + GameBitmaps.avatarLabel.getWidth(), SceneAdapter.scaleY(labelY) + GameBitmaps.avatarLabel.getHeight()),
                  Scene.whiteAlphaPaint);
            int digitY = (int) (slotY + iconSize / 2 + (iconSize / 2 - SceneAdapter.unscaleLength(GameBitmaps.avatarLabel.getHeight())) / 2.0F);
            // Digits beyond the last image show the last one: 12 with 10 images shows image 9.
            if (digit >= GameBitmaps.avatarDigits.length) {
               digit = GameBitmaps.avatarDigits.length - 1;
            }
            int digitX = (int) (slotX + (iconSize - SceneAdapter.unscaleLength(GameBitmaps.avatarDigits[digit].getWidth())) / 2.0F);
            canvas.drawBitmap(GameBitmaps.avatarDigits[digit], null,
                  new RectF(SceneAdapter.scaleX(digitX), SceneAdapter.scaleY(digitY), SceneAdapter.scaleX(digitX) + GameBitmaps.avatarDigits[digit].getWidth(), SceneAdapter.scaleY(digitY) + GameBitmaps.avatarDigits[digit].getHeight()),
                  Scene.whiteAlphaPaint);
         }
      }
      if (markIndex >= 0) {
         // Text is drawn into a mutable copy, so the infoBar passed in stays unchanged; a new copy
         // is made on every call.
         Bitmap bar = infoBar.copy(Bitmap.Config.ARGB_8888, true);
         Canvas barCanvas = new Canvas(bar);
         int badgeWidth = 0;
         if (badge != null) {
            badgeWidth = badge.getWidth();
            barCanvas.drawBitmap(badge, 0.0F, 0.0F, Scene.whiteAlphaPaint);
         }
         Paint paint = new Paint();
         paint.setStrokeWidth(7.0F);
         paint.setTextAlign(Paint.Align.CENTER);
         paint.setColor(-1);
         paint.setTextSize(SceneAdapter.scaleLength(18));
         // Style 1 is Typeface.BOLD.
         paint.setTypeface(Typeface.create("\u5b8b\u4f53", 1));
         Paint.FontMetrics fontMetrics = paint.getFontMetrics();
         float ascent = fontMetrics.ascent;
         // Moves the baseline so the text is vertically centred on the target y: ascent -16 and
         // descent 4 give an offset of 6.
         float baselineOffset = -(fontMetrics.descent + ascent) / 2.0F;
         float textWidth = infoBar.getWidth() - badgeWidth;
         // The name is trimmed to the width right of the badge, centred in that width and centred
         // in the top band, which is as high as nameRow.
         barCanvas.drawText(getTrimTextByEndFloat(name, "...", textWidth, paint), badgeWidth + textWidth / 2.0F, nameRow.getHeight() / 2 + (int) baselineOffset, paint);
         // Only positive money is drawn. 123456 has six digits and becomes 12 plus the suffix,
         // while 99999 stays as it is.
         if (money > 0) {
            // Above five digits, the text is this player's money divided by 10000, followed
            // by a suffix character.
            String moneyText = ("" + money).length() > 5 ? money / 10000 + "\u4e07"
                  : new StringBuilder(String.valueOf(money)).toString();
            float moneyWidth = infoBar.getWidth() - SceneAdapter.scaleLength(30);
            paint.setColor(Color.rgb(192, 191, 99));
            float moneyX = moneyWidth / 2.0F + SceneAdapter.scaleLength(30);
            int rowHeight = nameRow.getHeight();
            // Money is centred in the width past 30 scaled units and in the band below the name
            // row: a 60-px bar with a 30-px row puts it at 45 plus the offset.
            barCanvas.drawText(moneyText, moneyX, (infoBar.getHeight() - nameRow.getHeight()) / 2 + rowHeight + (int) baselineOffset, paint);
         }
         canvas.drawBitmap(bar, SceneAdapter.scaleX(markX), SceneAdapter.scaleY(markY), Scene.whiteAlphaPaint);
      }
   }

   public final void drawFace(Canvas canvas, Bitmap background, Bitmap avatar) {
      if (background != null) {
         canvas.drawBitmap(background, null, new RectF(SceneAdapter.scaleX(x), SceneAdapter.scaleY(y), SceneAdapter.scaleX(x + width), SceneAdapter.scaleY(y + height)), Scene.whiteAlphaPaint);
      }
      if (avatar != null) {
         canvas.drawBitmap(avatar, null, new RectF(SceneAdapter.scaleX(slotX), SceneAdapter.scaleY(slotY), SceneAdapter.scaleX(slotX + iconSize), SceneAdapter.scaleY(slotY + iconSize)), Scene.whiteAlphaPaint);
      }
   }

   public final void drawWithMark(Canvas canvas, Bitmap background, Bitmap avatar, int state) {
      int showShade = 1;
      if (background != null) {
         canvas.drawBitmap(background, null, new RectF(SceneAdapter.scaleX(x), SceneAdapter.scaleY(y), SceneAdapter.scaleX(x + width), SceneAdapter.scaleY(y + height)), Scene.whiteAlphaPaint);
      }
      if (avatar != null) {
         canvas.drawBitmap(avatar, null, new RectF(SceneAdapter.scaleX(slotX), SceneAdapter.scaleY(slotY), SceneAdapter.scaleX(slotX + iconSize), SceneAdapter.scaleY(slotY + iconSize)), Scene.whiteAlphaPaint);
         Bitmap stateIcon;
         // State 1 gives the shade alone, states 2 and 3 give the shade and their icon, and any
         // other value gives neither.
         switch (state) {
            case 1:
               stateIcon = null;
               break;
            case 2:
               stateIcon = GameBitmaps.stateTwoIcon;
               break;
            case 3:
               stateIcon = GameBitmaps.stateThreeIcon;
               break;
            default:
               showShade = 0;
               stateIcon = null;
               break;
         }
         if (showShade != 0) {
            canvas.drawBitmap(GameBitmaps.stateShade, null, new RectF(SceneAdapter.scaleX(slotX), SceneAdapter.scaleY(slotY), SceneAdapter.scaleX(slotX + iconSize), SceneAdapter.scaleY(slotY + iconSize)), Scene.whiteAlphaPaint);
         }
         if (stateIcon != null) {
            // Centres the icon inside the 48-unit avatar square and draws it at native size.
            int iconX = (int) (slotX + (iconSize - SceneAdapter.unscaleLength(stateIcon.getWidth())) / 2.0F);
            int iconY = (int) (slotY + (iconSize - SceneAdapter.unscaleLength(stateIcon.getHeight())) / 2.0F);
            canvas.drawBitmap(stateIcon, SceneAdapter.scaleX(iconX), SceneAdapter.scaleY(iconY), Scene.whiteAlphaPaint);
         }
      }
   }

   /**
    * Renders into its own bitmap with (x, y) as origin, so the avatar is placed at slotX - x and
    * slotY - y. Unlike drawFace, there is no null check on either bitmap.
    */
   public final Bitmap createSlotBitmap(Bitmap background, Bitmap avatar) {
      // Makes a new bitmap of the scaled slot size on every call.
      Bitmap slot = Bitmap.createBitmap((int) SceneAdapter.scaleLength(width), (int) SceneAdapter.scaleLength(height), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(slot);
      canvas.drawBitmap(background, null, new RectF(0.0F, 0.0F, SceneAdapter.scaleLength(width), SceneAdapter.scaleLength(height)), Scene.whiteAlphaPaint);
      canvas.drawBitmap(avatar, null,
            new RectF(SceneAdapter.scaleLength(slotX - x), SceneAdapter.scaleLength(slotY - y), SceneAdapter.scaleLength(slotX - x) + SceneAdapter.scaleLength(iconSize), SceneAdapter.scaleLength(slotY - y) + SceneAdapter.scaleLength(iconSize)), Scene.whiteAlphaPaint);
      return slot;
   }

   public final boolean contains(int pointX, int pointY) {
      // Uses strict comparisons in screen pixels, so points on the border do not count.
      return pointX > SceneAdapter.scaleX(x) && pointX < SceneAdapter.scaleX(x + width) && pointY > SceneAdapter.scaleY(y) && pointY < SceneAdapter.scaleY(y + height);
   }
}

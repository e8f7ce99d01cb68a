/*
 * Maps a fixed 480 by 854 design layout onto the real screen. adapt() must run first with the
 * screen size. It picks one uniform scale, the offsets and the scaled size, rebuilds the shared
 * scale matrix in ApplicationContext, and then stores the screen size in the design fields. The
 * conversion helpers read these static fields, so before adapt() scale is 0 and every scaled value
 * collapses to its offset.
 */
package com.jalveren.mahjong.game;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import java.util.Locale;

import com.jalveren.mahjong.ApplicationContext;

public final class SceneAdapter {

  public static int designHeight = 854;
  public static int designWidth = 480;

  public static int offsetX = 0;
  public static int offsetY = 0;
  public static int scaledHeight;
  public static int scaledWidth;

  public static float scale;

  /**
   * Fits the 480×854 design to the screen.
   */
  public static void adapt(int width, int height) {
    Log.e("SceneAdapt", "SceneAdapt,init:" + "width:" + width + "," + "height:" + height);

    float heightRatio = height / 854.0F;
    float widthRatio = width / 480.0F;

    // Both ratios are formatted to two decimals with Locale.US, so the text comparison below does
    // not depend on the device locale's decimal separator.
    String heightText = String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(heightRatio) });

    String widthText = String.format(Locale.US, "%.2f", new Object[] { Float.valueOf(widthRatio) });
    float roundedRatio;
    // When both ratios round to the same two decimals, they are made equal by keeping the one
    // nearer its rounded value, so the last branch applies. For example, 720x1280 gives 1.4988 and
    // 1.5, both "1.50"; width is nearer, so both become 1.5, with scale 1.5 and no offsets.
    if (heightText.compareTo(widthText) == 0) {
      roundedRatio = Float.valueOf(heightText).floatValue();
      float heightGap = Math.abs(heightRatio - roundedRatio);
      float widthGap = Math.abs(widthRatio - roundedRatio);
      if (heightGap > widthGap) {
        heightRatio = widthRatio;
      } else {
        widthRatio = heightRatio;
      }

    }

    // Otherwise the smaller ratio becomes scale, so the whole design fits, and half the spare
    // length becomes an offset. For example, 480x1000 gives ratios 1.171 and 1.0, so scale is 1.0,
    // the scaled size is 854 by 480, offsetX is (1000-854)/2 = 73 and offsetY is 0.
    if (heightRatio < widthRatio) {
      SceneAdapter.scale = heightRatio;
      scaledHeight = (int) (scale * 854.0F);
      scaledWidth = (int) (scale * 480.0F);
      offsetX = 0;
      offsetY = (int) ((width - scaledWidth) / 2.0D);

    } else if (heightRatio > widthRatio) {
      scale = widthRatio;
      scaledHeight = (int) (scale * 854.0F);
      scaledWidth = (int) (scale * 480.0F);
      offsetX = (int) ((height - scaledHeight) / 2.0D);
      offsetY = 0;

    } else {
      offsetX = 0;
      offsetY = 0;
      scaledHeight = height;
      scaledWidth = width;
      scale = heightRatio;
    }

    // The matrix holds only the uniform scale, about the origin. The offsets are not part of it.
    ApplicationContext.scaleMatrix = new Matrix();
    ApplicationContext.scaleMatrix.reset();
    ApplicationContext.scaleMatrix.postScale(scale, scale);
    // After this, getDesignHeight and getDesignWidth return the screen size passed in, while the
    // ratios above always divide by the 854 and 480 literals.
    designHeight = height;
    designWidth = width;
  }

  /**
   * Turns a screen length back into design units. Before adapt(), scale is 0 and the float
   * division gives an infinite or NaN result.
   */
  public static float unscaleLength(int length) {
    return length / scale;
  }

  public static float scaleX(float x) {
    return offsetX + scale * x;
  }

  public static float unscaleX(float x) {
    return x;
  }

  /**
   * Gives the same value as scaleX. unscaleX and unscaleY return their input unchanged.
   */
  public static float toScreenX(float x) {
    return offsetX + scale * (x);
  }

  public static float scaleY(float y) {
    return offsetY + scale * y;
  }

  public static float unscaleY(float y) {
    return y;
  }

  public static float toScreenY(float y) {
    return offsetY + scale * (y);
  }

  /**
   * The rect's right edge adds scaledHeight to offsetX, and its bottom edge adds scaledWidth to
   * offsetY.
   */
  public static RectF getScaledRect() {
    return new RectF(offsetX, offsetY, offsetX + scaledHeight, offsetY + scaledWidth);
  }

  public static float scaleLength(float length) {
    return length * scale;
  }

  public static int getDesignHeight() {
    return designHeight;
  }

  public static int getDesignWidth() {
    return designWidth;
  }
}

/*
 * Loads thirteen lobby bitmaps into static fields of ApplicationContext, builds four 36-entry
 * frame lists (primary, intermediate, high, vip), copies one frame index from all four lists back
 * into ApplicationContext, and starts a playback thread by swipe direction. The frames move the
 * four groups round a closed loop of four slots given by pointA/pointB: (249,145) → (363,50) →
 * (567,145) → (359,180) → back. The C and D values are scaled from each group's current
 * PointC/PointD by 1.0 at (363,50), 0.5 at the two side slots and 0.3 at (359,180). loadBitmaps
 * must run before buildLayouts, buildLayouts before any loadFrame, and recycleBitmaps clears what
 * loadBitmaps set.
 */
package com.jalveren.mahjong.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.PointInfo;

/**
 * All members are static and keep no state of their own; everything is read from and written to
 * ApplicationContext. The expected order is loadBitmaps, then buildLayouts once, then any number
 * of loadFrame calls, usually driven by the threads that applyDirection starts. recycleBitmaps
 * undoes loadBitmaps.
 */
public final class LobbyFieldCarousel
{
    /**
     * 加载所用到的图片
     * @param activity 当前activity
     */
    public static void loadBitmaps(Activity activity) {
    	// One matrix is shared by the twelve scaled loads below, so every group image is scaled by
    	// the same factors; only the background skips it.
    	Matrix matrix = new Matrix();
    	matrix.reset();
		// On the reset matrix, postScale gives a pure scale that maps a point (x, y) to (x *
		// scaleX, y * scaleY); with scaleX 0.75 and scaleY 0.8, the point (100,100) maps to
		// (75,80).
		matrix.postScale(ApplicationContext.scaleX, ApplicationContext.scaleY);
        // The background passes a null matrix, so loadBitmap takes the plain BitmapFactory path
        // and this image gets no scaleX/scaleY matrix.
        ApplicationContext.lobbyBackground = loadBitmap(ApplicationContext.lobbyBackground, R.drawable.lobby_background, null, activity);//背景底图
		// Each call hands in the current field and stores what comes back. When the field already
		// holds a bitmap that is not recycled, the same reference is returned, so calling
		// loadBitmaps again decodes only images that are null or recycled.
		ApplicationContext.highFieldLargeNo = loadBitmap(ApplicationContext.highFieldLargeNo, R.drawable.high_fields_large_no, matrix, activity);//高级场
		ApplicationContext.highFieldLargePress = loadBitmap(ApplicationContext.highFieldLargePress, R.drawable.high_fields_large_press, matrix, activity);//高级场
		ApplicationContext.highFieldLarge = loadBitmap(ApplicationContext.highFieldLarge, R.drawable.high_field_large, matrix, activity);//高级场
		ApplicationContext.intermediateFieldLargeNo = loadBitmap(ApplicationContext.intermediateFieldLargeNo, R.drawable.intermediate_field_large_no, matrix, activity);//中级场
		ApplicationContext.intermediateFieldLargePress = loadBitmap(ApplicationContext.intermediateFieldLargePress, R.drawable.intermediate_field_large_press, matrix, activity);//中级场
		ApplicationContext.intermediateFieldLarge = loadBitmap(ApplicationContext.intermediateFieldLarge, R.drawable.intermediate_field_large, matrix, activity);//中级场
		ApplicationContext.primaryFieldLargeNo = loadBitmap(ApplicationContext.primaryFieldLargeNo, R.drawable.primary_field_large_no, matrix, activity);//初级场
		ApplicationContext.primaryFieldLargePress = loadBitmap(ApplicationContext.primaryFieldLargePress, R.drawable.primary_field_large_press, matrix, activity);//初级场
		ApplicationContext.primaryFieldLarge = loadBitmap(ApplicationContext.primaryFieldLarge, R.drawable.primary_field_large, matrix, activity);//初级场
		// The vip loads come in a different order from the other groups, but each load is
		// independent of the rest, so the order of these assignments has no effect on the result.
		ApplicationContext.vipFieldLargeNo = loadBitmap(ApplicationContext.vipFieldLargeNo, R.drawable.vip_field_large_no, matrix, activity);//vip场
		ApplicationContext.vipFieldLarge = loadBitmap(ApplicationContext.vipFieldLarge, R.drawable.vip_field_large, matrix, activity);//vip场
		ApplicationContext.vipFieldLargePress = loadBitmap(ApplicationContext.vipFieldLargePress, R.drawable.vip_field_large_press, matrix, activity);//vip场
    }

    /**
     * 加载资源图片
     * @param bitmap 加载前图片
     * @param resId 所要加载的图片Id
     * @param matrix 矩阵
     * @param activity 当前activity
     * @return 加载后bitmap
     */
    private static Bitmap loadBitmap(Bitmap bitmap, int resId, Matrix matrix, Activity activity)
    {
      // The caller's bitmap is the default result, so a live bitmap passes straight through and no
      // decode or allocation happens.
      Bitmap result = bitmap;
      // The null test comes first, so isRecycled is never called on null. A recycled bitmap can no
      // longer be drawn, so it is treated the same as a missing one and decoded again.
      if ((result == null) || (result.isRecycled())) {
        if (matrix == null) {
          // decodeResource returns null if the resource cannot be decoded. The field then stays
          // null, and the next loadBitmaps call tries again.
          result = BitmapFactory.decodeResource(activity.getResources(), resId);
        } else {
      	  	BitmapLoader.getInstance();
          	// The scaled path passes the shared matrix and the activity to
          	// BitmapLoader.loadScaled, which produces the bitmap for this resource id.
          	result = BitmapLoader.loadScaled(activity, resId, matrix);//根据矩阵进行尺寸修正
        }
      }
      // The result is either the untouched input or a newly loaded bitmap. Callers must assign it
      // back to their field, or a fresh decode is lost.
      return result;
    }

    /**
     * 回收所有图片资源
     */
    public static void recycleBitmaps()
    {
    	// Each line recycles one bitmap and stores the null that recycleBitmap returns, which
    	// clears the field. A later loadBitmaps then sees null and decodes again. The frame lists
    	// built by buildLayouts hold these same Bitmap objects, so recycling here also affects the
    	// images reached through those lists.
    	ApplicationContext.primaryFieldLarge = recycleBitmap(ApplicationContext.primaryFieldLarge);
    	ApplicationContext.primaryFieldLargePress = recycleBitmap(ApplicationContext.primaryFieldLargePress);
    	ApplicationContext.primaryFieldLargeNo = recycleBitmap(ApplicationContext.primaryFieldLargeNo);
    	ApplicationContext.intermediateFieldLarge = recycleBitmap(ApplicationContext.intermediateFieldLarge);
    	ApplicationContext.intermediateFieldLargePress = recycleBitmap(ApplicationContext.intermediateFieldLargePress);
    	ApplicationContext.intermediateFieldLargeNo = recycleBitmap(ApplicationContext.intermediateFieldLargeNo);
    	ApplicationContext.highFieldLarge = recycleBitmap(ApplicationContext.highFieldLarge);
    	ApplicationContext.highFieldLargePress = recycleBitmap(ApplicationContext.highFieldLargePress);
    	ApplicationContext.highFieldLargeNo = recycleBitmap(ApplicationContext.highFieldLargeNo);
    	ApplicationContext.vipFieldLargePress = recycleBitmap(ApplicationContext.vipFieldLargePress);
    	ApplicationContext.vipFieldLarge = recycleBitmap(ApplicationContext.vipFieldLarge);
    	ApplicationContext.vipFieldLargeNo = recycleBitmap(ApplicationContext.vipFieldLargeNo);
    	// The background is handled like the group images. Its null field makes the next
    	// loadBitmaps decode it through the unscaled path again.
    	ApplicationContext.lobbyBackground = recycleBitmap(ApplicationContext.lobbyBackground);
    }
    
    /**
     * 回收图片
     * @param bitmap 要回收的图片
     * @return null
     */
    private static Bitmap recycleBitmap(Bitmap bitmap)
    {
      // Fields that were never loaded are skipped, so this method can run before loadBitmaps, or
      // twice in a row, without calling recycle on null.
      if (bitmap != null)
    	  bitmap.recycle();
      // The return value is always null, so the caller can recycle a bitmap and clear its field in
      // a single assignment.
      return null;
    }
    
    /**
     * 添加一帧到初级场帧序列
     * @param pointA 坐标A
     * @param pointB 坐标B
     * @param pointC 坐标C
     * @param pointD 坐标D
     * @param image 图片
     */
    private static void addPrimaryFrame(int pointA, int pointB, int pointC, int pointD, Bitmap image)
    {
      // Each call creates a new PointInfo, so every frame is its own entry in the list, even when
      // two calls pass identical values.
      PointInfo pointInfo = new PointInfo();
      pointInfo.setPointA(pointA);
      pointInfo.setPointB(pointB);
      pointInfo.setPointC(pointC);
      pointInfo.setPointD(pointD);
      // The bitmap reference is captured now. If the ApplicationContext field is reassigned later,
      // for example by a reload after recycleBitmaps, this frame still points to the object it
      // held at build time.
      pointInfo.setPointImage(image);
      // Frames are appended, so a frame's index in primaryFrames equals how many addPrimaryFrame
      // calls came before it in buildLayouts.
      ApplicationContext.primaryFrames.add(pointInfo);
    }

    /**
     * 添加一帧到中级场帧序列
     * @param pointA 坐标A
     * @param pointB 坐标B
     * @param pointC 坐标C
     * @param pointD 坐标D
     * @param image 图片
     */
    private static void addIntermediateFrame(int pointA, int pointB, int pointC, int pointD, Bitmap image)
    {
      // The steps are the same as addPrimaryFrame, but the target is intermediateFrames, so index
      // i here is the intermediate group's state at the same frame i.
      PointInfo pointInfo = new PointInfo();
      pointInfo.setPointA(pointA);
      pointInfo.setPointB(pointB);
      pointInfo.setPointC(pointC);
      pointInfo.setPointD(pointD);
      pointInfo.setPointImage(image);
      ApplicationContext.intermediateFrames.add(pointInfo);
    }
    
    /**
     * 添加一帧到高级场帧序列
     * @param pointA 坐标A
     * @param pointB 坐标B
     * @param pointC 坐标C
     * @param pointD 坐标D
     * @param image 图片
     */
    private static void addHighFrame(int pointA, int pointB, int pointC, int pointD, Bitmap image)
    {
      // The target is highFrames. Keeping the four lists the same length is what lets loadFrame
      // read one index from all of them.
      PointInfo pointInfo = new PointInfo();
      pointInfo.setPointA(pointA);
      pointInfo.setPointB(pointB);
      pointInfo.setPointC(pointC);
      pointInfo.setPointD(pointD);
      pointInfo.setPointImage(image);
      ApplicationContext.highFrames.add(pointInfo);
    }
    
    /**
     * 添加一帧到VIP场帧序列
     * @param pointA 坐标A
     * @param pointB 坐标B
     * @param pointC 坐标C
     * @param pointD 坐标D
     * @param image 图片
     */
    private static void addVipFrame(int pointA, int pointB, int pointC, int pointD, Bitmap image)
    {
      // The target is vipFrames. It receives exactly as many frames as the other three lists, in
      // the same block layout.
      PointInfo pointInfo = new PointInfo();
      pointInfo.setPointA(pointA);
      pointInfo.setPointB(pointB);
      pointInfo.setPointC(pointC);
      pointInfo.setPointD(pointD);
      pointInfo.setPointImage(image);
      ApplicationContext.vipFrames.add(pointInfo);
    }

    /**
     * 建立构成打发币的布局
     */
    public static void buildLayouts() {
    	//*********以初级币场币发出
    	addPrimaryFrame(249, 145, (int) (ApplicationContext.primaryPointC * 0.5), (int) (ApplicationContext.primaryPointD * 0.5), ApplicationContext.primaryFieldLargeNo);//1
        // The (int) cast truncates. If primaryPointC is 200, this frame gives (int)(200 * 0.575) =
        // (int)115.0 = 115, and 201 would give (int)115.575 = 115.
        addPrimaryFrame(259, 132, (int) (ApplicationContext.primaryPointC * 0.575), (int) (ApplicationContext.primaryPointD * 0.575), ApplicationContext.primaryFieldLargeNo);//2
        addPrimaryFrame(270, 118, (int) (ApplicationContext.primaryPointC * 0.65), (int) (ApplicationContext.primaryPointD * 0.65), ApplicationContext.primaryFieldLargeNo);//3
        addPrimaryFrame(279, 104, (int) (ApplicationContext.primaryPointC * 0.725), (int) (ApplicationContext.primaryPointD * 0.725), ApplicationContext.primaryFieldLargeNo);//4
        addPrimaryFrame(289, 90, (int) (ApplicationContext.primaryPointC * 0.8), (int) (ApplicationContext.primaryPointD * 0.8), ApplicationContext.primaryFieldLargeNo);//5
        addPrimaryFrame(308, 80, (int) (ApplicationContext.primaryPointC * 0.85), (int) (ApplicationContext.primaryPointD * 0.85), ApplicationContext.primaryFieldLargeNo);//6
        // On the leg from (249,145) to (363,50), frames 1 to 6 use the No bitmap and frames 7 to 9
        // (factors 0.9, 0.95, 1.0) use the plain bitmap. Every group follows this split on this
        // leg.
        addPrimaryFrame(326, 70, (int) (ApplicationContext.primaryPointC * 0.9), (int) (ApplicationContext.primaryPointD * 0.9), ApplicationContext.primaryFieldLarge);//7
        addPrimaryFrame(345, 60, (int) (ApplicationContext.primaryPointC * 0.95), (int) (ApplicationContext.primaryPointD * 0.95), ApplicationContext.primaryFieldLarge);//8
        // Multiplying an int by 1 keeps the value as an int, so no cast is needed. This frame
        // carries the unscaled PointC/PointD at slot (363,50).
        addPrimaryFrame(363, 50, ApplicationContext.primaryPointC * 1, ApplicationContext.primaryPointD * 1, ApplicationContext.primaryFieldLarge);//9
        //********以中级币场币发出
        addIntermediateFrame(363, 50, ApplicationContext.intermediatePointC * 1, ApplicationContext.intermediatePointD * 1, ApplicationContext.intermediateFieldLarge);//1
        addIntermediateFrame(390, 60, (int) (ApplicationContext.intermediatePointC * 0.95), (int) (ApplicationContext.intermediatePointD * 0.95), ApplicationContext.intermediateFieldLarge);//2
        addIntermediateFrame(418, 70, (int) (ApplicationContext.intermediatePointC * 0.9), (int) (ApplicationContext.intermediatePointD * 0.9), ApplicationContext.intermediateFieldLarge);//3
        addIntermediateFrame(445, 80, (int) (ApplicationContext.intermediatePointC * 0.85), (int) (ApplicationContext.intermediatePointD * 0.85), ApplicationContext.intermediateFieldLarge);//4
        addIntermediateFrame(472, 90, (int) (ApplicationContext.intermediatePointC * 0.8), (int) (ApplicationContext.intermediatePointD * 0.8), ApplicationContext.intermediateFieldLarge);//5
        addIntermediateFrame(494, 104, (int) (ApplicationContext.intermediatePointC * 0.725), (int) (ApplicationContext.intermediatePointD * 0.725), ApplicationContext.intermediateFieldLarge);//6
        // On the leg from (363,50) to (567,145), frames 1 to 6 (factors 1.0 down to 0.725) use the
        // plain bitmap and frames 7 to 9 use the No bitmap. This mirrors the split on the leg into
        // (363,50).
        addIntermediateFrame(519, 118, (int) (ApplicationContext.intermediatePointC * 0.65), (int) (ApplicationContext.intermediatePointD * 0.65), ApplicationContext.intermediateFieldLargeNo);//7
        addIntermediateFrame(543, 132, (int) (ApplicationContext.intermediatePointC * 0.575), (int) (ApplicationContext.intermediatePointD * 0.575), ApplicationContext.intermediateFieldLargeNo);//8
        addIntermediateFrame(567, 145, (int) (ApplicationContext.intermediatePointC * 0.5), (int) (ApplicationContext.intermediatePointD * 0.5), ApplicationContext.intermediateFieldLargeNo);//9
        //***************************以高级场币发出
        addHighFrame(567, 145, (int) (ApplicationContext.highPointC * 0.5), (int) (ApplicationContext.highPointD * 0.5), ApplicationContext.highFieldLargeNo);//1
        // With highPointC of 200, the factor 0.494 gives (int)98.8 = 98, just under the 100 of
        // frame 1.
        addHighFrame(558, 146, (int) (ApplicationContext.highPointC * 0.494), (int) (ApplicationContext.highPointD * 0.494), ApplicationContext.highFieldLargeNo);//2
        addHighFrame(511, 153, (int) (ApplicationContext.highPointC * 0.462), (int) (ApplicationContext.highPointD * 0.462), ApplicationContext.highFieldLargeNo);//3
        addHighFrame(464, 158, (int) (ApplicationContext.highPointC * 0.431), (int) (ApplicationContext.highPointD * 0.431), ApplicationContext.highFieldLargeNo);//4
        addHighFrame(417, 164, (int) (ApplicationContext.highPointC * 0.4), (int) (ApplicationContext.highPointD * 0.4), ApplicationContext.highFieldLargeNo);//5
        addHighFrame(392, 171, (int) (ApplicationContext.highPointC * 0.356), (int) (ApplicationContext.highPointD * 0.356), ApplicationContext.highFieldLargeNo);//6
        addHighFrame(381, 174, (int) (ApplicationContext.highPointC * 0.337), (int) (ApplicationContext.highPointD * 0.337), ApplicationContext.highFieldLargeNo);//7
        addHighFrame(370, 177, (int) (ApplicationContext.highPointC * 0.319), (int) (ApplicationContext.highPointD * 0.319), ApplicationContext.highFieldLargeNo);//8
        addHighFrame(359, 180, (int) (ApplicationContext.highPointC * 0.3), (int) (ApplicationContext.highPointD * 0.3), ApplicationContext.highFieldLargeNo);//9
        //***************************以VIP场币发出
        addVipFrame(359, 180, (int) (ApplicationContext.vipPointC * 0.3), (int) (ApplicationContext.vipPointD * 0.3), ApplicationContext.vipFieldLargeNo);//1
        addVipFrame(330, 161, (int) (ApplicationContext.vipPointC * 0.4), (int) (ApplicationContext.vipPointD * 0.4), ApplicationContext.vipFieldLargeNo);//2
        addVipFrame(310, 158, (int) (ApplicationContext.vipPointC * 0.42), (int) (ApplicationContext.vipPointD * 0.42), ApplicationContext.vipFieldLargeNo);//3
        addVipFrame(290, 154, (int) (ApplicationContext.vipPointC * 0.44), (int) (ApplicationContext.vipPointD * 0.44), ApplicationContext.vipFieldLargeNo);//4
        addVipFrame(269, 150, (int) (ApplicationContext.vipPointC * 0.46), (int) (ApplicationContext.vipPointD * 0.46), ApplicationContext.vipFieldLargeNo);//5
        addVipFrame(264, 149, (int) (ApplicationContext.vipPointC * 0.47), (int) (ApplicationContext.vipPointD * 0.47), ApplicationContext.vipFieldLargeNo);//6
        addVipFrame(259, 148, (int) (ApplicationContext.vipPointC * 0.48), (int) (ApplicationContext.vipPointD * 0.48), ApplicationContext.vipFieldLargeNo);//7
        addVipFrame(253, 146, (int) (ApplicationContext.vipPointC * 0.49), (int) (ApplicationContext.vipPointD * 0.49), ApplicationContext.vipFieldLargeNo);//8
        // This ends index 8. Every group now sits one slot further on: primary at (363,50),
        // intermediate at (567,145), high at (359,180) and vip at (249,145).
        addVipFrame(249, 145, (int) (ApplicationContext.vipPointC * 0.5), (int) (ApplicationContext.vipPointD * 0.5), ApplicationContext.vipFieldLargeNo);//9
      //**************以初级场币发出
        addPrimaryFrame(363, 50, ApplicationContext.primaryPointC * 1, ApplicationContext.primaryPointD * 1, ApplicationContext.primaryFieldLarge);//1
        addPrimaryFrame(390, 60, (int) (ApplicationContext.primaryPointC * 0.95), (int) (ApplicationContext.primaryPointD * 0.95), ApplicationContext.primaryFieldLarge);//2
        addPrimaryFrame(418, 70, (int) (ApplicationContext.primaryPointC * 0.9), (int) (ApplicationContext.primaryPointD * 0.9), ApplicationContext.primaryFieldLarge);//3
        addPrimaryFrame(445, 80, (int) (ApplicationContext.primaryPointC * 0.85), (int) (ApplicationContext.primaryPointD * 0.85), ApplicationContext.primaryFieldLarge);//4
        addPrimaryFrame(472, 90, (int) (ApplicationContext.primaryPointC * 0.8), (int) (ApplicationContext.primaryPointD * 0.8), ApplicationContext.primaryFieldLarge);//5
        addPrimaryFrame(494, 104, (int) (ApplicationContext.primaryPointC * 0.725), (int) (ApplicationContext.primaryPointD * 0.725), ApplicationContext.primaryFieldLarge);//6
        // Frame 7 switches primary to the No bitmap as it leaves the full-size slot. The pointA
        // values on this leg differ by a unit or two between groups (520 here, 519 or 517
        // elsewhere).
        addPrimaryFrame(520, 118, (int) (ApplicationContext.primaryPointC * 0.65), (int) (ApplicationContext.primaryPointD * 0.65), ApplicationContext.primaryFieldLargeNo);//7
        addPrimaryFrame(544, 132, (int) (ApplicationContext.primaryPointC * 0.575), (int) (ApplicationContext.primaryPointD * 0.575), ApplicationContext.primaryFieldLargeNo);//8
        addPrimaryFrame(567, 145, (int) (ApplicationContext.primaryPointC * 0.5), (int) (ApplicationContext.primaryPointD * 0.5), ApplicationContext.primaryFieldLargeNo);//9
      //**************以中级币场币发出
        addIntermediateFrame(567, 145, (int) (ApplicationContext.intermediatePointC * 0.5), (int) (ApplicationContext.intermediatePointD * 0.5), ApplicationContext.intermediateFieldLargeNo);//1
        addIntermediateFrame(558, 146, (int) (ApplicationContext.intermediatePointC * 0.494), (int) (ApplicationContext.intermediatePointD * 0.494), ApplicationContext.intermediateFieldLargeNo);//2
        addIntermediateFrame(511, 153, (int) (ApplicationContext.intermediatePointC * 0.462), (int) (ApplicationContext.intermediatePointD * 0.462), ApplicationContext.intermediateFieldLargeNo);//3
        addIntermediateFrame(464, 158, (int) (ApplicationContext.intermediatePointC * 0.431), (int) (ApplicationContext.intermediatePointD * 0.431), ApplicationContext.intermediateFieldLargeNo);//4
        addIntermediateFrame(417, 164, (int) (ApplicationContext.intermediatePointC * 0.4), (int) (ApplicationContext.intermediatePointD * 0.4), ApplicationContext.intermediateFieldLargeNo);//5
        addIntermediateFrame(391, 171, (int) (ApplicationContext.intermediatePointC * 0.356), (int) (ApplicationContext.intermediatePointD * 0.356), ApplicationContext.intermediateFieldLargeNo);//6
        addIntermediateFrame(381, 174, (int) (ApplicationContext.intermediatePointC * 0.337), (int) (ApplicationContext.intermediatePointD * 0.337), ApplicationContext.intermediateFieldLargeNo);//7
        addIntermediateFrame(370, 177, (int) (ApplicationContext.intermediatePointC * 0.319), (int) (ApplicationContext.intermediatePointD * 0.319), ApplicationContext.intermediateFieldLargeNo);//8
        addIntermediateFrame(359, 180, (int) (ApplicationContext.intermediatePointC * 0.3), (int) (ApplicationContext.intermediatePointD * 0.3), ApplicationContext.intermediateFieldLargeNo);//9
      //**************以高级币场币发出
        addHighFrame(359, 180, (int) (ApplicationContext.highPointC * 0.3), (int) (ApplicationContext.highPointD * 0.3), ApplicationContext.highFieldLargeNo);//1
        addHighFrame(330, 161, (int) (ApplicationContext.highPointC * 0.4), (int) (ApplicationContext.highPointD * 0.4), ApplicationContext.highFieldLargeNo);//2
        addHighFrame(310, 158, (int) (ApplicationContext.highPointC * 0.42), (int) (ApplicationContext.highPointD * 0.42), ApplicationContext.highFieldLargeNo);//3
        addHighFrame(290, 154, (int) (ApplicationContext.highPointC * 0.44), (int) (ApplicationContext.highPointD * 0.44), ApplicationContext.highFieldLargeNo);//4
        addHighFrame(269, 150, (int) (ApplicationContext.highPointC * 0.46), (int) (ApplicationContext.highPointD * 0.46), ApplicationContext.highFieldLargeNo);//5
        addHighFrame(263, 149, (int) (ApplicationContext.highPointC * 0.47), (int) (ApplicationContext.highPointD * 0.47), ApplicationContext.highFieldLargeNo);//6
        addHighFrame(258, 148, (int) (ApplicationContext.highPointC * 0.48), (int) (ApplicationContext.highPointD * 0.48), ApplicationContext.highFieldLargeNo);//7
        addHighFrame(253, 146, (int) (ApplicationContext.highPointC * 0.49), (int) (ApplicationContext.highPointD * 0.49), ApplicationContext.highFieldLargeNo);//8
        addHighFrame(249, 145, (int) (ApplicationContext.highPointC * 0.5), (int) (ApplicationContext.highPointD * 0.5), ApplicationContext.highFieldLargeNo);//9
      //**************以VIP币场币发出
        addVipFrame(249, 145, (int) (ApplicationContext.vipPointC * 0.5), (int) (ApplicationContext.vipPointD * 0.5), ApplicationContext.vipFieldLargeNo);//1
        addVipFrame(259, 132, (int) (ApplicationContext.vipPointC * 0.575), (int) (ApplicationContext.vipPointD * 0.575), ApplicationContext.vipFieldLargeNo);//2
        addVipFrame(270, 118, (int) (ApplicationContext.vipPointC * 0.65), (int) (ApplicationContext.vipPointD * 0.65), ApplicationContext.vipFieldLargeNo);//3
        addVipFrame(279, 104, (int) (ApplicationContext.vipPointC * 0.725), (int) (ApplicationContext.vipPointD * 0.725), ApplicationContext.vipFieldLargeNo);//4
        addVipFrame(289, 90, (int) (ApplicationContext.vipPointC * 0.8), (int) (ApplicationContext.vipPointD * 0.8), ApplicationContext.vipFieldLargeNo);//5
        addVipFrame(307, 80, (int) (ApplicationContext.vipPointC * 0.85), (int) (ApplicationContext.vipPointD * 0.85), ApplicationContext.vipFieldLargeNo);//6
        addVipFrame(326, 70, (int) (ApplicationContext.vipPointC * 0.9), (int) (ApplicationContext.vipPointD * 0.9), ApplicationContext.vipFieldLarge);//7
        addVipFrame(345, 60, (int) (ApplicationContext.vipPointC * 0.95), (int) (ApplicationContext.vipPointD * 0.95), ApplicationContext.vipFieldLarge);//8
        addVipFrame(363, 50, ApplicationContext.vipPointC * 1, ApplicationContext.vipPointD * 1, ApplicationContext.vipFieldLarge);//9
      //**************以初级场币发出
        addPrimaryFrame(567, 145, (int) (ApplicationContext.primaryPointC * 0.5), (int) (ApplicationContext.primaryPointD * 0.5), ApplicationContext.primaryFieldLargeNo);//1
        addPrimaryFrame(558, 146, (int) (ApplicationContext.primaryPointC * 0.494), (int) (ApplicationContext.primaryPointD * 0.494), ApplicationContext.primaryFieldLargeNo);//2
        addPrimaryFrame(511, 152, (int) (ApplicationContext.primaryPointC * 0.462), (int) (ApplicationContext.primaryPointD * 0.462), ApplicationContext.primaryFieldLargeNo);//3
        addPrimaryFrame(464, 158, (int) (ApplicationContext.primaryPointC * 0.431), (int) (ApplicationContext.primaryPointD * 0.431), ApplicationContext.primaryFieldLargeNo);//4
        addPrimaryFrame(417, 164, (int) (ApplicationContext.primaryPointC * 0.4), (int) (ApplicationContext.primaryPointD * 0.4), ApplicationContext.primaryFieldLargeNo);//5
        addPrimaryFrame(392, 171, (int) (ApplicationContext.primaryPointC * 0.356), (int) (ApplicationContext.primaryPointD * 0.356), ApplicationContext.primaryFieldLargeNo);//6
        addPrimaryFrame(381, 174, (int) (ApplicationContext.primaryPointC * 0.337), (int) (ApplicationContext.primaryPointD * 0.337), ApplicationContext.primaryFieldLargeNo);//7
        addPrimaryFrame(370, 177, (int) (ApplicationContext.primaryPointC * 0.319), (int) (ApplicationContext.primaryPointD * 0.319), ApplicationContext.primaryFieldLargeNo);//8
        // Primary ends block 3 at (359,180) with factor 0.3, the smallest value in the whole
        // cycle.
        addPrimaryFrame(359, 180, (int) (ApplicationContext.primaryPointC * 0.3), (int) (ApplicationContext.primaryPointD * 0.3), ApplicationContext.primaryFieldLargeNo);//9
      //**************以中级币场币发出
        addIntermediateFrame(359, 180, (int) (ApplicationContext.intermediatePointC * 0.3), (int) (ApplicationContext.intermediatePointD * 0.3), ApplicationContext.intermediateFieldLargeNo);//1
        addIntermediateFrame(330, 161, (int) (ApplicationContext.intermediatePointC * 0.4), (int) (ApplicationContext.intermediatePointD * 0.4), ApplicationContext.intermediateFieldLargeNo);//2
        addIntermediateFrame(310, 158, (int) (ApplicationContext.intermediatePointC * 0.42), (int) (ApplicationContext.intermediatePointD * 0.42), ApplicationContext.intermediateFieldLargeNo);//3
        addIntermediateFrame(290, 154, (int) (ApplicationContext.intermediatePointC * 0.44), (int) (ApplicationContext.intermediatePointD * 0.44), ApplicationContext.intermediateFieldLargeNo);//4
        addIntermediateFrame(269, 150, (int) (ApplicationContext.intermediatePointC * 0.46), (int) (ApplicationContext.intermediatePointD * 0.46), ApplicationContext.intermediateFieldLargeNo);//5
        addIntermediateFrame(263, 149, (int) (ApplicationContext.intermediatePointC * 0.47), (int) (ApplicationContext.intermediatePointD * 0.47), ApplicationContext.intermediateFieldLargeNo);//6
        addIntermediateFrame(258, 148, (int) (ApplicationContext.intermediatePointC * 0.48), (int) (ApplicationContext.intermediatePointD * 0.48), ApplicationContext.intermediateFieldLargeNo);//7
        addIntermediateFrame(253, 146, (int) (ApplicationContext.intermediatePointC * 0.49), (int) (ApplicationContext.intermediatePointD * 0.49), ApplicationContext.intermediateFieldLargeNo);//8
        addIntermediateFrame(249, 145, (int) (ApplicationContext.intermediatePointC * 0.5), (int) (ApplicationContext.intermediatePointD * 0.5), ApplicationContext.intermediateFieldLargeNo);//9
      //**************以高级币场币发出
        addHighFrame(249, 145, (int) (ApplicationContext.highPointC * 0.5), (int) (ApplicationContext.highPointD * 0.5), ApplicationContext.highFieldLargeNo);//1
        addHighFrame(259, 132, (int) (ApplicationContext.highPointC * 0.575), (int) (ApplicationContext.highPointD * 0.575), ApplicationContext.highFieldLargeNo);//2
        addHighFrame(270, 118, (int) (ApplicationContext.highPointC * 0.65), (int) (ApplicationContext.highPointD * 0.65), ApplicationContext.highFieldLargeNo);//3
        addHighFrame(279, 104, (int) (ApplicationContext.highPointC * 0.725), (int) (ApplicationContext.highPointD * 0.725), ApplicationContext.highFieldLargeNo);//4
        addHighFrame(289, 90, (int) (ApplicationContext.highPointC * 0.8), (int) (ApplicationContext.highPointD * 0.8), ApplicationContext.highFieldLargeNo);//5
        addHighFrame(307, 80, (int) (ApplicationContext.highPointC * 0.85), (int) (ApplicationContext.highPointD * 0.85), ApplicationContext.highFieldLargeNo);//6
        addHighFrame(326, 70, (int) (ApplicationContext.highPointC * 0.9), (int) (ApplicationContext.highPointD * 0.9), ApplicationContext.highFieldLarge);//7
        addHighFrame(345, 60, (int) (ApplicationContext.highPointC * 0.95), (int) (ApplicationContext.highPointD * 0.95), ApplicationContext.highFieldLarge);//8
        addHighFrame(363, 50, ApplicationContext.highPointC * 1, ApplicationContext.highPointD * 1, ApplicationContext.highFieldLarge);//9
      //**************以VIP币场币发出
        addVipFrame(363, 50, ApplicationContext.vipPointC * 1, ApplicationContext.vipPointD * 1, ApplicationContext.vipFieldLarge);//1
        addVipFrame(390, 60, (int) (ApplicationContext.vipPointC * 0.95), (int) (ApplicationContext.vipPointD * 0.95), ApplicationContext.vipFieldLarge);//2
        addVipFrame(418, 70, (int) (ApplicationContext.vipPointC * 0.9), (int) (ApplicationContext.vipPointD * 0.9), ApplicationContext.vipFieldLarge);//3
        addVipFrame(445, 80, (int) (ApplicationContext.vipPointC * 0.85), (int) (ApplicationContext.vipPointD * 0.85), ApplicationContext.vipFieldLarge);//4
        addVipFrame(472, 90, (int) (ApplicationContext.vipPointC * 0.8), (int) (ApplicationContext.vipPointD * 0.8), ApplicationContext.vipFieldLarge);//5
        addVipFrame(494, 104, (int) (ApplicationContext.vipPointC * 0.725), (int) (ApplicationContext.vipPointD * 0.725), ApplicationContext.vipFieldLarge);//6
        addVipFrame(517, 118, (int) (ApplicationContext.vipPointC * 0.65), (int) (ApplicationContext.vipPointD * 0.65), ApplicationContext.vipFieldLargeNo);//7
        addVipFrame(543, 132, (int) (ApplicationContext.vipPointC * 0.575), (int) (ApplicationContext.vipPointD * 0.575), ApplicationContext.vipFieldLargeNo);//8
        addVipFrame(567, 145, (int) (ApplicationContext.vipPointC * 0.5), (int) (ApplicationContext.vipPointD * 0.5), ApplicationContext.vipFieldLargeNo);//9
        //**********以初级币场币发出
        addPrimaryFrame(359, 180, (int) (ApplicationContext.primaryPointC * 0.3), (int) (ApplicationContext.primaryPointD * 0.3), ApplicationContext.primaryFieldLargeNo);//1
        addPrimaryFrame(330, 161, (int) (ApplicationContext.primaryPointC * 0.4), (int) (ApplicationContext.primaryPointD * 0.4), ApplicationContext.primaryFieldLargeNo);//2
        addPrimaryFrame(310, 158, (int) (ApplicationContext.primaryPointC * 0.42), (int) (ApplicationContext.primaryPointD * 0.42), ApplicationContext.primaryFieldLargeNo);//3
        addPrimaryFrame(290, 154, (int) (ApplicationContext.primaryPointC * 0.44), (int) (ApplicationContext.primaryPointD * 0.44), ApplicationContext.primaryFieldLargeNo);//4
        addPrimaryFrame(269, 150, (int) (ApplicationContext.primaryPointC * 0.46), (int) (ApplicationContext.primaryPointD * 0.46), ApplicationContext.primaryFieldLargeNo);//5
        addPrimaryFrame(263, 149, (int) (ApplicationContext.primaryPointC * 0.47), (int) (ApplicationContext.primaryPointD * 0.47), ApplicationContext.primaryFieldLargeNo);//6
        addPrimaryFrame(258, 148, (int) (ApplicationContext.primaryPointC * 0.48), (int) (ApplicationContext.primaryPointD * 0.48), ApplicationContext.primaryFieldLargeNo);//7
        addPrimaryFrame(253, 146, (int) (ApplicationContext.primaryPointC * 0.49), (int) (ApplicationContext.primaryPointD * 0.49), ApplicationContext.primaryFieldLargeNo);//8
        // Primary is back at (249,145) with factor 0.5, which is the same as its index 0 entry.
        addPrimaryFrame(249, 145, (int) (ApplicationContext.primaryPointC * 0.5), (int) (ApplicationContext.primaryPointD * 0.5), ApplicationContext.primaryFieldLargeNo);//9
        //**********以中级币场币发出
        addIntermediateFrame(249, 145, (int) (ApplicationContext.intermediatePointC * 0.5), (int) (ApplicationContext.intermediatePointD * 0.5), ApplicationContext.intermediateFieldLargeNo);//1
        addIntermediateFrame(259, 132, (int) (ApplicationContext.intermediatePointC * 0.575), (int) (ApplicationContext.intermediatePointD * 0.575), ApplicationContext.intermediateFieldLargeNo);//2
        addIntermediateFrame(270, 118, (int) (ApplicationContext.intermediatePointC * 0.65), (int) (ApplicationContext.intermediatePointD * 0.65), ApplicationContext.intermediateFieldLargeNo);//3
        addIntermediateFrame(279, 104, (int) (ApplicationContext.intermediatePointC * 0.725), (int) (ApplicationContext.intermediatePointD * 0.725), ApplicationContext.intermediateFieldLargeNo);//4
        addIntermediateFrame(289, 90, (int) (ApplicationContext.intermediatePointC * 0.8), (int) (ApplicationContext.intermediatePointD * 0.8), ApplicationContext.intermediateFieldLargeNo);//5
        addIntermediateFrame(307, 80, (int) (ApplicationContext.intermediatePointC * 0.85), (int) (ApplicationContext.intermediatePointD * 0.85), ApplicationContext.intermediateFieldLargeNo);//6
        addIntermediateFrame(326, 70, (int) (ApplicationContext.intermediatePointC * 0.9), (int) (ApplicationContext.intermediatePointD * 0.9), ApplicationContext.intermediateFieldLarge);//7
        addIntermediateFrame(345, 60, (int) (ApplicationContext.intermediatePointC * 0.95), (int) (ApplicationContext.intermediatePointD * 0.95), ApplicationContext.intermediateFieldLarge);//8
        // The intermediate group ends at (363,50) with full-size C and D, matching its index 0
        // frame.
        addIntermediateFrame(363, 50, ApplicationContext.intermediatePointC * 1, ApplicationContext.intermediatePointD * 1, ApplicationContext.intermediateFieldLarge);//9
    	//**********以高级币场币发出
        addHighFrame(363, 50, ApplicationContext.highPointC * 1, ApplicationContext.highPointD * 1, ApplicationContext.highFieldLarge);//1
    	addHighFrame(390, 60, (int) (ApplicationContext.highPointC * 0.95), (int) (ApplicationContext.highPointD * 0.95), ApplicationContext.highFieldLarge);//2
    	addHighFrame(418, 70, (int) (ApplicationContext.highPointC * 0.9), (int) (ApplicationContext.highPointD * 0.9), ApplicationContext.highFieldLarge);//3
    	addHighFrame(445, 80, (int) (ApplicationContext.highPointC * 0.85), (int) (ApplicationContext.highPointD * 0.85), ApplicationContext.highFieldLarge);//4
    	addHighFrame(472, 90, (int) (ApplicationContext.highPointC * 0.8), (int) (ApplicationContext.highPointD * 0.8), ApplicationContext.highFieldLarge);//5
    	addHighFrame(494, 104, (int) (ApplicationContext.highPointC * 0.725), (int) (ApplicationContext.highPointD * 0.725), ApplicationContext.highFieldLarge);//6
    	addHighFrame(519, 118, (int) (ApplicationContext.highPointC * 0.65), (int) (ApplicationContext.highPointD * 0.65), ApplicationContext.highFieldLargeNo);//7
    	addHighFrame(535, 132, (int) (ApplicationContext.highPointC * 0.575), (int) (ApplicationContext.highPointD * 0.575), ApplicationContext.highFieldLargeNo);//8
    	// The high group ends at (567,145) with factor 0.5, which is where its list began.
    	addHighFrame(567, 145, (int) (ApplicationContext.highPointC * 0.5), (int) (ApplicationContext.highPointD * 0.5), ApplicationContext.highFieldLargeNo);//9
    	//********以VIP币场币发出
    	addVipFrame(567, 145, (int) (ApplicationContext.vipPointC * 0.5), (int) (ApplicationContext.vipPointD * 0.5), ApplicationContext.vipFieldLargeNo);//1
    	addVipFrame(558, 146, (int) (ApplicationContext.vipPointC * 0.494), (int) (ApplicationContext.vipPointD * 0.494), ApplicationContext.vipFieldLargeNo);//2
    	addVipFrame(511, 152, (int) (ApplicationContext.vipPointC * 0.462), (int) (ApplicationContext.vipPointD * 0.462), ApplicationContext.vipFieldLargeNo);//3
    	addVipFrame(464, 158, (int) (ApplicationContext.vipPointC * 0.431), (int) (ApplicationContext.vipPointD * 0.431), ApplicationContext.vipFieldLargeNo);//4
    	addVipFrame(417, 164, (int) (ApplicationContext.vipPointC * 0.4), (int) (ApplicationContext.vipPointD * 0.4), ApplicationContext.vipFieldLargeNo);//5
    	addVipFrame(392, 171, (int) (ApplicationContext.vipPointC * 0.356), (int) (ApplicationContext.vipPointD * 0.356), ApplicationContext.vipFieldLargeNo);//6
    	addVipFrame(381, 174, (int) (ApplicationContext.vipPointC * 0.337), (int) (ApplicationContext.vipPointD * 0.337), ApplicationContext.vipFieldLargeNo);//7
    	addVipFrame(370, 177, (int) (ApplicationContext.vipPointC * 0.319), (int) (ApplicationContext.vipPointD * 0.319), ApplicationContext.vipFieldLargeNo);//8
    	// After one call, each list holds 36 entries (indices 0 to 35). Each further call appends
    	// another 36 with C and D taken from whatever PointC/PointD hold at that time.
    	addVipFrame(359, 180, (int) (ApplicationContext.vipPointC * 0.3), (int) (ApplicationContext.vipPointD * 0.3), ApplicationContext.vipFieldLargeNo);//9
    }

    /**
     * 加载某个帧数坐标值和图片
     * @param frameIndex 帧数
     */
    public static void loadFrame(int frameIndex) {
    	// frameIndex must lie between 0 and the list size minus 1, which is 0 to 35 after one
    	// buildLayouts call. All four lists are read at the same index, so the groups keep the
    	// distinct slots that buildLayouts gave them. This overwrites primaryPointC/PointD, which
    	// buildLayouts reads, so buildLayouts must not run after this.
    	ApplicationContext.primaryPointB = ((PointInfo) ApplicationContext.primaryFrames.get(frameIndex)).getPointB();
      	ApplicationContext.primaryPointA = ((PointInfo) ApplicationContext.primaryFrames.get(frameIndex)).getPointA();
      	ApplicationContext.primaryPointC = ((PointInfo) ApplicationContext.primaryFrames.get(frameIndex)).getPointC();
      	ApplicationContext.primaryPointD = ((PointInfo) ApplicationContext.primaryFrames.get(frameIndex)).getPointD();
      	// The image changes together with the four values, so a group switches between its plain
      	// and No bitmap exactly at the frames chosen in buildLayouts.
      	ApplicationContext.primaryImage = ((PointInfo) ApplicationContext.primaryFrames.get(frameIndex)).getPointImage();
      	// The intermediate group gets the same five copies from the same index. For index 8 that
      	// is slot (567,145) with factor 0.5 and the No bitmap.
      	ApplicationContext.intermediatePointB = ((PointInfo) ApplicationContext.intermediateFrames.get(frameIndex)).getPointB();
      	ApplicationContext.intermediatePointA = ((PointInfo) ApplicationContext.intermediateFrames.get(frameIndex)).getPointA();
      	ApplicationContext.intermediatePointC = ((PointInfo) ApplicationContext.intermediateFrames.get(frameIndex)).getPointC();
      	ApplicationContext.intermediatePointD = ((PointInfo) ApplicationContext.intermediateFrames.get(frameIndex)).getPointD();
      	ApplicationContext.intermediateImage = ((PointInfo) ApplicationContext.intermediateFrames.get(frameIndex)).getPointImage();
      	// The high group's values come from highFrames at this index. For index 0 that is slot
      	// (567,145) with factor 0.5.
      	ApplicationContext.highPointB = ((PointInfo) ApplicationContext.highFrames.get(frameIndex)).getPointB();
      	ApplicationContext.highPointA = ((PointInfo) ApplicationContext.highFrames.get(frameIndex)).getPointA();
      	ApplicationContext.highPointC = ((PointInfo) ApplicationContext.highFrames.get(frameIndex)).getPointC();
      	ApplicationContext.highPointD = ((PointInfo) ApplicationContext.highFrames.get(frameIndex)).getPointD();
      	ApplicationContext.highImage = ((PointInfo) ApplicationContext.highFrames.get(frameIndex)).getPointImage();
      	// The vip group is copied last. All four groups are written in this one call, and no lock
      	// is taken around the twenty assignments.
      	ApplicationContext.vipPointB = ((PointInfo) ApplicationContext.vipFrames.get(frameIndex)).getPointB();
      	ApplicationContext.vipPointA = ((PointInfo) ApplicationContext.vipFrames.get(frameIndex)).getPointA();
      	ApplicationContext.vipPointC = ((PointInfo) ApplicationContext.vipFrames.get(frameIndex)).getPointC();
      	ApplicationContext.vipPointD = ((PointInfo) ApplicationContext.vipFrames.get(frameIndex)).getPointD();
      	ApplicationContext.vipImage = ((PointInfo) ApplicationContext.vipFrames.get(frameIndex)).getPointImage();
    }

    /**
     * 根据滑动方向启动对应的帧序列线程
     * @param direction 大于0与其余值分别启动不同的序列
     */
    public static void applyDirection(float direction) {
    	// Only a strictly positive direction takes this branch. Zero, negative values and NaN, for
    	// which the comparison is false, all go to the reverse branch.
    	if (direction > 0.0F) {
        	ApplicationContext.reverseOrder = false;
        	ApplicationContext.sequenceDone = false;
    		// Both flags are set before Thread.start. Actions before start happen-before the new
    		// thread runs, so the started runnable sees reverseOrder and sequenceDone as set here.
    		// Each call starts a new thread.
    		new Thread(new ForwardSequenceRunnable()).start();
      	}else{
        	ApplicationContext.reverseOrder = true;
        	ApplicationContext.sequenceDone = false;
        	// This branch sets reverseOrder to true and starts ReverseSequenceRunnable on its own
        	// thread, with sequenceDone reset first just as in the forward branch.
        	new Thread(new ReverseSequenceRunnable()).start();
      	}
    }
    
}

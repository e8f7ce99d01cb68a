/*
 * Static holder for the HUD bitmaps, decoded through GameBitmaps.get and freed through
 * GameBitmaps.free, so each is scaled by SceneAdapter.scale and needs GameBitmaps.load(Context) to
 * have set the context first. loadBitmaps decodes the whole set in one go, guarded by topFace;
 * releaseAll recycles every field, nulls it and resets countdownFrameCount, so a later loadBitmaps
 * decodes everything again. The fields are shared process-wide, and GameBitmaps.release() does not
 * touch them.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;

import com.jalveren.mahjong.R;

/**
 * The HUD's bitmaps (GameHudScene), loaded like GameBitmaps, with GameBitmaps' context.
 */
public final class Assets {

	/**
	 * topFace is the set's sentinel: while it is non-null, loadBitmaps does nothing, even if other
	 * fields have been cleared.
	 */
	public static Bitmap topFace;
	public static Bitmap sideFace;
	public static Bitmap centerFace;
	public static Bitmap centerOverlay;
	public static Bitmap menuFace;
	public static Bitmap bottomFace;
	public static Bitmap subFace;
	public static Bitmap subOverlay;
	public static Bitmap tipFace;
	public static Bitmap chestFace;
	public static Bitmap lowChestWaiting;
	public static Bitmap midChestWaiting;
	public static Bitmap highChestWaiting;
	public static Bitmap lowChestReady;
	public static Bitmap midChestReady;
	public static Bitmap highChestReady;
	/**
	 * Ten frames each, index i taken from the resource ending in _i, so a value from 0 to 9 can
	 * index them directly.
	 */
	public static Bitmap[] countdownFrames;
	public static Bitmap[] multiplierFrames;
	public static Bitmap topButtonNormal;
	public static Bitmap topButtonActive;
	public static Bitmap moneyNormal;
	public static Bitmap moneyActive;
	public static Bitmap bottomNormal;
	public static Bitmap bottomActive;
	public static Bitmap countBadge;
	public static Bitmap exitNormal;
	public static Bitmap exitActive;
	/**
	 * Three images per slot array, indexes 0 to 2, each freed frame by frame in releaseAll.
	 */
	public static Bitmap[] slotImages;
	public static Bitmap[] leftSlotImages;
	public static Bitmap[] rightSlotImages;
	/**
	 * tipFrameImage is an array of nine frames while tipFrameImages is a single bitmap; the names
	 * are close but the types and resources differ.
	 */
	public static Bitmap[] tipFrameImage;
	public static Bitmap tipFrameImages;
	/**
	 * Four frames, indexes 0 to 3.
	 */
	public static Bitmap[] tipFrames;
	/** Number of countdownFrames, set when they load. */
	public static int countdownFrameCount = 0;

	/**
	 * Decodes the HUD set once; calling it again while the set is loaded returns at once without
	 * decoding anything.
	 */
	public static void loadBitmaps() {
		if (topFace == null) {
			// Each get decodes and scales one resource; a call before GameBitmaps.load(Context)
			// has set the context throws when the resources are looked up.
			topFace = GameBitmaps.get(R.drawable.hud_top_face);
			sideFace = GameBitmaps.get(R.drawable.hud_side_face);
			centerFace = GameBitmaps.get(R.drawable.hud_center_face);
			centerOverlay = GameBitmaps.get(R.drawable.hud_center_overlay);
			menuFace = GameBitmaps.get(R.drawable.hud_menu_face);
			bottomFace = GameBitmaps.get(R.drawable.hud_bottom_face);
			subFace = GameBitmaps.get(R.drawable.hud_sub_face);
			subOverlay = GameBitmaps.get(R.drawable.hud_sub_overlay);
			tipFace = GameBitmaps.get(R.drawable.hud_tip_face);
			chestFace = GameBitmaps.get(R.drawable.hud_chest_face);
			lowChestWaiting = GameBitmaps.get(R.drawable.hud_low_chest_waiting);
			midChestWaiting = GameBitmaps.get(R.drawable.hud_mid_chest_waiting);
			highChestWaiting = GameBitmaps.get(R.drawable.hud_high_chest_waiting);
			lowChestReady = GameBitmaps.get(R.drawable.hud_low_chest_ready);
			midChestReady = GameBitmaps.get(R.drawable.hud_mid_chest_ready);
			highChestReady = GameBitmaps.get(R.drawable.hud_high_chest_ready);
			// Each array entry i comes from the i-th id listed, so frame order follows the
			// resource suffixes 0 to 9.
			countdownFrames = GameBitmaps.get(new int[] {R.drawable.hud_countdown_frames_0,
					R.drawable.hud_countdown_frames_1, R.drawable.hud_countdown_frames_2,
					R.drawable.hud_countdown_frames_3, R.drawable.hud_countdown_frames_4,
					R.drawable.hud_countdown_frames_5, R.drawable.hud_countdown_frames_6,
					R.drawable.hud_countdown_frames_7, R.drawable.hud_countdown_frames_8,
					R.drawable.hud_countdown_frames_9});
			multiplierFrames = GameBitmaps.get(new int[] {R.drawable.hud_multiplier_frames_0,
					R.drawable.hud_multiplier_frames_1, R.drawable.hud_multiplier_frames_2,
					R.drawable.hud_multiplier_frames_3, R.drawable.hud_multiplier_frames_4,
					R.drawable.hud_multiplier_frames_5, R.drawable.hud_multiplier_frames_6,
					R.drawable.hud_multiplier_frames_7, R.drawable.hud_multiplier_frames_8,
					R.drawable.hud_multiplier_frames_9});
			topButtonNormal = GameBitmaps.get(R.drawable.hud_top_button_normal);
			topButtonActive = GameBitmaps.get(R.drawable.hud_top_button_active);
			moneyNormal = GameBitmaps.get(R.drawable.hud_money_normal);
			moneyActive = GameBitmaps.get(R.drawable.hud_money_active);
			bottomNormal = GameBitmaps.get(R.drawable.hud_bottom_normal);
			bottomActive = GameBitmaps.get(R.drawable.hud_bottom_active);
			countBadge = GameBitmaps.get(R.drawable.hud_count_badge);
			exitNormal = GameBitmaps.get(R.drawable.hud_exit_normal);
			exitActive = GameBitmaps.get(R.drawable.hud_exit_active);
			slotImages = GameBitmaps.get(new int[] {R.drawable.hud_slot_images_0, R.drawable.hud_slot_images_1,
					R.drawable.hud_slot_images_2});
			leftSlotImages = GameBitmaps.get(new int[] {R.drawable.hud_left_slot_images_0,
					R.drawable.hud_left_slot_images_1, R.drawable.hud_left_slot_images_2});
			rightSlotImages = GameBitmaps.get(new int[] {R.drawable.hud_right_slot_images_0,
					R.drawable.hud_right_slot_images_1, R.drawable.hud_right_slot_images_2});
			// Nine frames, index i from hud_tip_frame_image_i, 0 to 8.
			tipFrameImage = GameBitmaps.get(new int[] {R.drawable.hud_tip_frame_image_0,
					R.drawable.hud_tip_frame_image_1, R.drawable.hud_tip_frame_image_2,
					R.drawable.hud_tip_frame_image_3, R.drawable.hud_tip_frame_image_4,
					R.drawable.hud_tip_frame_image_5, R.drawable.hud_tip_frame_image_6,
					R.drawable.hud_tip_frame_image_7, R.drawable.hud_tip_frame_image_8});
			tipFrameImages = GameBitmaps.get(R.drawable.hud_tip_frame_images);
			tipFrames = GameBitmaps.get(new int[] {R.drawable.hud_tip_frames_0, R.drawable.hud_tip_frames_1,
					R.drawable.hud_tip_frames_2, R.drawable.hud_tip_frames_3});
			// Set after every array is filled, from the actual length, so it reads 10 once loaded
			// and stays 0 while the set is unloaded.
			countdownFrameCount = countdownFrames.length;
		}
	}

	/**
	 * Frees in field order; each free returns null, which clears the sentinel topFace and lets
	 * loadBitmaps run again.
	 */
	public static void releaseAll() {
		topFace = GameBitmaps.free(topFace);
		sideFace = GameBitmaps.free(sideFace);
		centerFace = GameBitmaps.free(centerFace);
		centerOverlay = GameBitmaps.free(centerOverlay);
		menuFace = GameBitmaps.free(menuFace);
		bottomFace = GameBitmaps.free(bottomFace);
		subFace = GameBitmaps.free(subFace);
		subOverlay = GameBitmaps.free(subOverlay);
		tipFace = GameBitmaps.free(tipFace);
		chestFace = GameBitmaps.free(chestFace);
		lowChestWaiting = GameBitmaps.free(lowChestWaiting);
		midChestWaiting = GameBitmaps.free(midChestWaiting);
		highChestWaiting = GameBitmaps.free(highChestWaiting);
		lowChestReady = GameBitmaps.free(lowChestReady);
		midChestReady = GameBitmaps.free(midChestReady);
		highChestReady = GameBitmaps.free(highChestReady);
		// Array fields go through the one-dimensional free, which recycles each frame before the
		// array reference is dropped.
		countdownFrames = GameBitmaps.free(countdownFrames);
		multiplierFrames = GameBitmaps.free(multiplierFrames);
		topButtonNormal = GameBitmaps.free(topButtonNormal);
		topButtonActive = GameBitmaps.free(topButtonActive);
		moneyNormal = GameBitmaps.free(moneyNormal);
		moneyActive = GameBitmaps.free(moneyActive);
		bottomNormal = GameBitmaps.free(bottomNormal);
		bottomActive = GameBitmaps.free(bottomActive);
		countBadge = GameBitmaps.free(countBadge);
		exitNormal = GameBitmaps.free(exitNormal);
		exitActive = GameBitmaps.free(exitActive);
		slotImages = GameBitmaps.free(slotImages);
		leftSlotImages = GameBitmaps.free(leftSlotImages);
		rightSlotImages = GameBitmaps.free(rightSlotImages);
		tipFrameImage = GameBitmaps.free(tipFrameImage);
		tipFrameImages = GameBitmaps.free(tipFrameImages);
		tipFrames = GameBitmaps.free(tipFrames);
		// Reset to match the freed countdownFrames, so code reading the count sees 0 rather than a
		// stale 10.
		countdownFrameCount = 0;
	}
}

/*
 * Static holder for the table's bitmaps, grouped by the scene or panel that uses them; every field
 * is process-wide and shared by all callers. Each loader tests its group's first field for null
 * and decodes the whole group only then, and each release method sets its fields back to null
 * through free, which is what lets the same loader decode again later. get and tiles both read
 * context, so load(Context) has to run before any other loader here or in Assets. release() frees
 * every group at once, including loadCommon's seat frames, which no other method frees.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalveren.mahjong.R;

/**
 * The table's bitmaps. Each comes from R.drawable (drawable-nodpi, drawn for the 854x480 design)
 * and is scaled by SceneAdapter.scale when loaded. They load in groups: the scenes load theirs
 * on entry and release them on exit; a group loads again after its release.
 */
public final class GameBitmaps {

	/**
	 * Set by load(Context) on every call and never cleared; get and tiles resolve resources
	 * through it, so while it is null they throw.
	 */
	private static Context context = null;

	// load(Context): shared by every scene and panel
	public static Bitmap tableBackground;
	public static Bitmap background;
	public static Bitmap headerBackground;
	public static Bitmap defaultAvatar;
	public static Bitmap defaultBitmap;
	public static Bitmap defaultHead;
	public static Bitmap nameRow;
	/**
	 * Ten bitmaps, index i from tb_avatar_digits_i, so a digit value 0 to 9 indexes the array
	 * directly.
	 */
	public static Bitmap[] avatarDigits;
	public static Bitmap avatarLabel;
	public static Bitmap avatarShade;
	public static Bitmap stateShade;
	public static Bitmap stateTwoIcon;
	public static Bitmap stateThreeIcon;
	public static Bitmap buttonNormal;
	public static Bitmap buttonActive;
	public static Bitmap buttonCooldown;
	public static Bitmap plusSign;
	public static Bitmap minusSign;
	/**
	 * Ten bitmaps each, ordered 0 to 9 like avatarDigits; the plus and minus sets are separate
	 * arrays and are freed separately.
	 */
	public static Bitmap[] plusDigits;
	public static Bitmap[] minusDigits;
	/**
	 * Three type icons numbered 0 to 2 like their resources, all in the load(Context) group.
	 */
	public static Bitmap typeIcon0;
	public static Bitmap typeIcon1;
	public static Bitmap typeIcon2;
	public static Bitmap dealerIcon;
	public static Bitmap huMarker;
	public static Bitmap zimoMarker;
	public static Bitmap effectBitmap;
	/**
	 * Menu and voice panel pieces, each paired with its pressed, open or on/off variant; all
	 * belong to the load(Context) group and live until release().
	 */
	public static Bitmap menuPanel;
	public static Bitmap menuTab;
	public static Bitmap menuHandle;
	public static Bitmap menuHandleOpen;
	public static Bitmap menuExit;
	public static Bitmap menuExitPressed;
	public static Bitmap menuButton2;
	public static Bitmap menuButton2Pressed;
	public static Bitmap menuButton3;
	public static Bitmap menuButton3Pressed;
	public static Bitmap menuSoundOn;
	public static Bitmap menuSoundOff;
	public static Bitmap menuMusicOn;
	public static Bitmap menuMusicOff;
	public static Bitmap voicePanel;
	public static Bitmap voiceTab;
	public static Bitmap voiceHandle;
	public static Bitmap voiceHandleOpen;
	public static Bitmap speakerOn;
	public static Bitmap speakerOff;
	public static Bitmap speakerDisabled;
	public static Bitmap microphoneOn;
	public static Bitmap microphoneOff;
	public static Bitmap microphoneDisabled;
	/**
	 * Gift and reward buttons, also part of the load(Context) group, so no scene release frees
	 * them.
	 */
	public static Bitmap giftPanelBackground;
	public static Bitmap badgeImage;
	public static Bitmap claimIdle;
	public static Bitmap claimPressed;
	public static Bitmap thirdIdle;
	public static Bitmap thirdPressed;
	public static Bitmap doubledIdle;
	public static Bitmap doubledActive;
	public static Bitmap singleIdle;
	public static Bitmap singleActive;
	public static Bitmap levelBadgeA;
	public static Bitmap levelBadgeB;
	public static Bitmap cancelPressed;
	/**
	 * Built by tiles(45, 60): 27 bitmaps indexed [suit][rank - 1], each face stretched to 45 x 60
	 * design pixels before the screen scale.
	 */
	public static Bitmap[][] tileFaces;

	// loadCommon()
	public static Bitmap eastAvatarFrame;
	/**
	 * The four seat frames decoded by loadCommon stay until release(), the only method that frees
	 * them.
	 */
	public static Bitmap southAvatarFrame;
	public static Bitmap westAvatarFrame;
	public static Bitmap northAvatarFrame;

	// loadReadyImages()
	public static Bitmap bannerImage;
	/**
	 * Ready scene bitmaps; releaseReadyImages frees all of them, bannerImage included.
	 */
	public static Bitmap centerPanelHint;
	public static Bitmap leftPanelHint;
	public static Bitmap rightPanelHint;
	/**
	 * Ten frames, index i from tb_countdown_images_i.
	 */
	public static Bitmap[] countdownImages;
	public static Bitmap maleIcon;
	public static Bitmap femaleIcon;
	public static Bitmap selfInfoBackground;
	public static Bitmap otherInfoBackground;

	// loadStartImages()
	public static Bitmap frameStrip;
	/**
	 * Four frames, freed together with frameStrip by releaseStartImages.
	 */
	public static Bitmap[] counterImage;

	// loadTableImages()
	public static Bitmap eastTileBack;
	/**
	 * Seat tile backs for the deal scene; releaseTableImages frees all four.
	 */
	public static Bitmap westTileBack;
	public static Bitmap northTileBack;
	public static Bitmap southTileBack;

	// loadSceneBitmaps()
	public static Bitmap eastBack;
	/**
	 * Seat backs and single tiles for the licensing and suit choice scenes; releaseBitmaps frees
	 * them with the panel group.
	 */
	public static Bitmap southBack;
	public static Bitmap westBack;
	public static Bitmap northBack;
	public static Bitmap eastTile;
	public static Bitmap westTile;
	public static Bitmap northTile;
	public static Bitmap plainTile;
	public static Bitmap fallbackBitmap;
	/**
	 * A second 45 x 60 tile set, decoded apart from tileFaces, so both sets exist at once while
	 * loadSceneBitmaps' group is loaded.
	 */
	public static Bitmap[][] faceTiles;

	// loadPanelBitmaps()
	public static Bitmap cornerPanel;
	/**
	 * Suit choice buttons, each with an up and a down bitmap; freed by releaseBitmaps.
	 */
	public static Bitmap firstButtonUp;
	public static Bitmap firstButtonDown;
	public static Bitmap secondButtonUp;
	public static Bitmap secondButtonDown;
	public static Bitmap thirdButtonUp;
	public static Bitmap thirdButtonDown;
	public static Bitmap optionButton;
	public static Bitmap wanSuitIcon;
	public static Bitmap tiaoSuitIcon;
	public static Bitmap tongSuitIcon;
	/**
	 * Timer frames indexed 0 to 40.
	 */
	public static Bitmap[] timerFrames;

	// loadGaming()
	public static Bitmap[][] handTiles;
	/**
	 * loadGaming decodes nine tile sets, 243 bitmaps, for these arrays and handTiles; sizes differ
	 * per set, for example discardTiles at 28 x 36 and eastTiles at 30 x 20 design pixels.
	 */
	public static Bitmap[][] meldTiles;
	public static Bitmap[][] discardTiles;
	public static Bitmap[][] northTiles;
	public static Bitmap[][] eastTiles;
	public static Bitmap[][] westTiles;
	public static Bitmap[][] eastDiscardTiles;
	public static Bitmap[][] westDiscardTiles;
	public static Bitmap[][] outTiles;
	/**
	 * Single bitmaps of the gaming group; releaseGaming frees all of them.
	 */
	public static Bitmap meldBack;
	public static Bitmap northBackTile;
	public static Bitmap sideBackTile;
	public static Bitmap eastHandBack;
	public static Bitmap westHandBack;
	public static Bitmap northHandBack;
	public static Bitmap discardMark;
	public static Bitmap discardHighlight;
	public static Bitmap sideDiscardMark;
	public static Bitmap sideDiscardHighlight;
	public static Bitmap disabledMask;
	public static Bitmap lackSuitMask;
	public static Bitmap eastFrame;
	public static Bitmap southFrame;
	public static Bitmap westFrame;
	public static Bitmap northFrame;
	public static Bitmap actionBar;
	/**
	 * Action buttons with enabled, pressed and disabled variants; zimo has only enabled and
	 * pressed.
	 */
	public static Bitmap pengEnabled;
	public static Bitmap pengPressed;
	public static Bitmap pengDisabled;
	public static Bitmap gangEnabled;
	public static Bitmap gangPressed;
	public static Bitmap gangDisabled;
	public static Bitmap huEnabled;
	public static Bitmap huPressed;
	public static Bitmap huDisabled;
	public static Bitmap zimoEnabled;
	public static Bitmap zimoPressed;
	public static Bitmap passEnabled;
	public static Bitmap passPressed;
	public static Bitmap passDisabled;
	public static Bitmap twoChoicePanel;
	public static Bitmap threeChoicePanel;
	public static Bitmap trusteeIcon;
	public static Bitmap turnEast;
	public static Bitmap turnWest;
	public static Bitmap turnNorth;
	public static Bitmap turnSouth;
	public static Bitmap hintArrow;
	public static Bitmap hintBackground;
	/**
	 * Countdown digits indexed 0 to 40.
	 */
	public static Bitmap[] countdownDigits;

	// loadPengFrames() ... loadYunFrames()
	public static Bitmap[] pengFrames;
	/**
	 * Each effect has two frames and its own loader, so each effect's frames decode on the first
	 * call to its loader; releaseGaming frees all five arrays.
	 */
	public static Bitmap[] gangFrames;
	public static Bitmap[] huFrames;
	public static Bitmap[] zimoFrames;
	public static Bitmap[] yunFrames;

	// loadWinAssets()
	public static Bitmap[][] tileImages;
	/**
	 * loadWinAssets decodes six more tile sets, 162 bitmaps, separate from the gaming sets even
	 * where sizes match: southHandTiles and handTiles are both 45 x 60.
	 */
	public static Bitmap[][] southHandTiles;
	public static Bitmap[][] southBackTiles;
	public static Bitmap[][] northBackTiles;
	public static Bitmap[][] eastBackTiles;
	public static Bitmap[][] westBackTiles;
	/**
	 * Single bitmaps of the result group, freed by recycleWinAssets.
	 */
	public static Bitmap southExtraTiles;
	public static Bitmap northExtraTiles;
	public static Bitmap sideExtraTiles;
	public static Bitmap rightCornerBg;
	public static Bitmap topLeftCornerBg;
	public static Bitmap leftCornerBg;
	public static Bitmap bottomLeftCornerBg;
	public static Bitmap bannerBackground;
	public static Bitmap goldBanner;
	/**
	 * Three ten-digit arrays, each ordered 0 to 9.
	 */
	public static Bitmap[] goldDigits;
	public static Bitmap[] positiveDigits;
	public static Bitmap[] negativeDigits;
	public static Bitmap goldGain;
	public static Bitmap goldLoss;
	public static Bitmap goldZero;
	/**
	 * 61 frames, indexes 0 to 60; a different field from Assets.countdownFrames, which holds ten
	 * HUD frames.
	 */
	public static Bitmap[] countdownFrames;
	public static Bitmap rewardSheet;
	/**
	 * Result buttons, each with a pressed variant, all freed by recycleWinAssets.
	 */
	public static Bitmap actionButton;
	public static Bitmap actionButtonPressed;
	public static Bitmap homeButton;
	public static Bitmap homeButtonPressed;
	public static Bitmap homeButtonAlt;
	public static Bitmap homeButtonAltPressed;
	public static Bitmap nextButton;
	public static Bitmap nextButtonPressed;
	public static Bitmap retryButton;
	public static Bitmap retryButtonPressed;

	// loadWinBadges()
	public static Bitmap huBadge;
	/**
	 * Badges and seat labels from loadWinBadges, freed by recycleWinAssets with the result group.
	 */
	public static Bitmap fanBadge;
	public static Bitmap noFanBadge;
	public static Bitmap eastLabel;
	public static Bitmap southLabel;
	public static Bitmap westLabel;
	public static Bitmap northLabel;

	// select(int)
	public static Bitmap imgFlag4;
	/**
	 * Filled one at a time by select(index); each stays null until its index is selected, and
	 * recycleWinAssets frees whichever were loaded.
	 */
	public static Bitmap imgFlag2;
	public static Bitmap imgFlag1;
	public static Bitmap imgGen1;
	public static Bitmap imgGen2;
	public static Bitmap imgGen3;
	public static Bitmap imgGen4;
	public static Bitmap imgFlag80;
	public static Bitmap imgFlag1000Zero;
	public static Bitmap imgFlag1000One;
	public static Bitmap imgFlag1000Two;
	public static Bitmap imgFlag2000;
	public static Bitmap imgFlag8000Zero;
	public static Bitmap imgFlag8000One;
	public static Bitmap imgFlag8000Two;
	public static Bitmap imgFlag400;
	public static Bitmap imgFlag20;
	public static Bitmap imgFlag100;
	public static Bitmap imgFlag10;
	public static Bitmap imgFlag200;
	public static Bitmap imgFlag800;
	public static Bitmap imgFlag4000;
	public static Bitmap imgFlag40;
	public static Bitmap imgFlag8;
	public static Bitmap imgJ1;
	public static Bitmap imgJ2;
	public static Bitmap imgJ3;

	// loadChestFrames()
	public static Bitmap chestBitmapA;
	/**
	 * Chest animation bitmaps; releaseChestAssets frees all eight fields of this group.
	 */
	public static Bitmap chestBitmapB;
	public static Bitmap chestBitmapC;
	public static Bitmap glowImage;
	public static Bitmap burstImage;
	/**
	 * Eight frames, indexes 0 to 7.
	 */
	public static Bitmap[] ribbonFrames;
	public static Bitmap rewardPanel;
	public static Bitmap rewardPanelWithCount;

	// loadItemIcon(int)
	public static Bitmap itemIcon;

	// loadRedeemAssets()
	public static Bitmap redeemBackground;
	public static Bitmap cancelIdle;
	/**
	 * Redeem panel buttons; releaseRedeemAssets frees them with redeemBackground.
	 */
	public static Bitmap confirmIdle;
	public static Bitmap confirmPressed;

	// load()
	public static Bitmap panelBg;
	/**
	 * Set by the no-argument load(), a different method from load(Context), and freed by
	 * recycle().
	 */
	public static Bitmap okNormal;
	public static Bitmap okPressed;
	public static Bitmap cancelNormal;

	// setWinTile(byte, int)
	public static Bitmap[] bannerFrames;

	/** The 27 tile faces: [suit][rank - 1], suit = card / 16, rank = card % 16. */
	private static final int[][] TILES = {
		{R.drawable.tb_tile_0_1, R.drawable.tb_tile_0_2, R.drawable.tb_tile_0_3, R.drawable.tb_tile_0_4, R.drawable.tb_tile_0_5, R.drawable.tb_tile_0_6, R.drawable.tb_tile_0_7, R.drawable.tb_tile_0_8, R.drawable.tb_tile_0_9},
		{R.drawable.tb_tile_1_1, R.drawable.tb_tile_1_2, R.drawable.tb_tile_1_3, R.drawable.tb_tile_1_4, R.drawable.tb_tile_1_5, R.drawable.tb_tile_1_6, R.drawable.tb_tile_1_7, R.drawable.tb_tile_1_8, R.drawable.tb_tile_1_9},
		{R.drawable.tb_tile_2_1, R.drawable.tb_tile_2_2, R.drawable.tb_tile_2_3, R.drawable.tb_tile_2_4, R.drawable.tb_tile_2_5, R.drawable.tb_tile_2_6, R.drawable.tb_tile_2_7, R.drawable.tb_tile_2_8, R.drawable.tb_tile_2_9}};

	/** setWinTile: [suit][count - 3] */
	private static final int[][] BANNERS = {
		{R.drawable.tb_banner_0_3, R.drawable.tb_banner_0_4},
		{R.drawable.tb_banner_1_3, R.drawable.tb_banner_1_4},
		{R.drawable.tb_banner_2_3, R.drawable.tb_banner_2_4}};

	/**
	 * Instances hold no state; every member is static.
	 */
	public GameBitmaps() {
	}

	/**
	 * Decodes resource id through the shared context and returns it scaled by the screen factor at
	 * its own size; the decoded original is recycled when scaling makes a new bitmap.
	 */
	static Bitmap get(int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		// Passing the decoded size keeps the aspect ratio: a 100 x 40 resource at scale 1.5
		// becomes 150 x 60.
		return scaled(bitmap, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * The result has ids.length entries, bitmaps[i] decoded from ids[i]; an empty id array gives
	 * an empty result.
	 */
	static Bitmap[] get(int[] ids) {
		Bitmap[] bitmaps = new Bitmap[ids.length];
		for (int i = 0; i < ids.length; i++) {
			bitmaps[i] = get(ids[i]);
		}
		return bitmaps;
	}

	/** Scales a design-size bitmap of w x h to the screen. */
	private static Bitmap scaled(Bitmap bitmap, int w, int h) {
		// A SceneAdapter.scale of 0 or less is treated as 1, so bitmaps keep their design size.
		float scale = SceneAdapter.scale > 0 ? SceneAdapter.scale : 1.0F;
		// Each side is rounded and kept at least 1: at scale 1.5, 45 x 60 becomes 68 x 90 (67.5
		// rounds up); at scale 0.01 a 45-wide side rounds to 0 and becomes 1. Filtering is on for
		// smoother scaling.
		Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
		// createScaledBitmap can hand back its source when the size already matches; recycling it
		// then would destroy the bitmap being returned.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/** One tile set, the 27 faces drawn at w x h. */
	private static Bitmap[][] tiles(int w, int h) {
		// Each of the 27 faces is decoded and scaled to w x h design pixels regardless of its own
		// size, so every face in a set comes out the same size: tiles(28, 36) at scale 2 gives 27
		// bitmaps of 56 x 72.
		Bitmap[][] set = new Bitmap[3][9];
		for (int suit = 0; suit < 3; suit++) {
			for (int rank = 0; rank < 9; rank++) {
				set[suit][rank] = scaled(BitmapFactory.decodeResource(context.getResources(), TILES[suit][rank]), w, h);
			}
		}
		return set;
	}

	/**
	 * Recycles a bitmap if present and always returns null, so callers write x = free(x) and the
	 * field's null test lets its loader decode again.
	 */
	static Bitmap free(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
		return null;
	}

	/**
	 * Recycles every element, skipping null ones, and returns null for the caller to store back;
	 * the entries of the array are not cleared.
	 */
	static Bitmap[] free(Bitmap[] bitmaps) {
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				free(bitmaps[i]);
			}
		}
		return null;
	}

	/**
	 * Frees each row through the one-dimensional overload, so a 3 x 9 set from tiles recycles all
	 * 27 bitmaps.
	 */
	static Bitmap[][] free(Bitmap[][] bitmaps) {
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				free(bitmaps[i]);
			}
		}
		return null;
	}

	/**
	 * Keeps the context and loads what every scene and panel of the table shares.
	 */
	public static void load(Context ctx) {
		// Stored before the null test, so a later call with another Context replaces the one used
		// for all later decodes even when nothing is reloaded.
		context = ctx;
		// tableBackground is the group's sentinel: the whole group decodes only while it is null,
		// which holds at first use and after release().
		if (tableBackground == null) {
			tableBackground = get(R.drawable.tb_table_background);
			background = get(R.drawable.tb_background);
			headerBackground = get(R.drawable.tb_header_background);
			defaultAvatar = get(R.drawable.tb_default_avatar);
			defaultBitmap = get(R.drawable.tb_default_bitmap);
			defaultHead = get(R.drawable.tb_default_head);
			nameRow = get(R.drawable.tb_name_row);
			// Each get array call decodes its ids in the order listed, so array index matches
			// resource suffix.
			avatarDigits = get(new int[] {R.drawable.tb_avatar_digits_0, R.drawable.tb_avatar_digits_1,
					R.drawable.tb_avatar_digits_2, R.drawable.tb_avatar_digits_3, R.drawable.tb_avatar_digits_4,
					R.drawable.tb_avatar_digits_5, R.drawable.tb_avatar_digits_6, R.drawable.tb_avatar_digits_7,
					R.drawable.tb_avatar_digits_8, R.drawable.tb_avatar_digits_9});
			avatarLabel = get(R.drawable.tb_avatar_label);
			avatarShade = get(R.drawable.tb_avatar_shade);
			stateShade = get(R.drawable.tb_state_shade);
			stateTwoIcon = get(R.drawable.tb_state_two_icon);
			stateThreeIcon = get(R.drawable.tb_state_three_icon);
			buttonNormal = get(R.drawable.tb_button_normal);
			buttonActive = get(R.drawable.tb_button_active);
			buttonCooldown = get(R.drawable.tb_button_cooldown);
			plusSign = get(R.drawable.tb_plus_sign);
			minusSign = get(R.drawable.tb_minus_sign);
			plusDigits = get(new int[] {R.drawable.tb_plus_digits_0, R.drawable.tb_plus_digits_1,
					R.drawable.tb_plus_digits_2, R.drawable.tb_plus_digits_3, R.drawable.tb_plus_digits_4,
					R.drawable.tb_plus_digits_5, R.drawable.tb_plus_digits_6, R.drawable.tb_plus_digits_7,
					R.drawable.tb_plus_digits_8, R.drawable.tb_plus_digits_9});
			minusDigits = get(new int[] {R.drawable.tb_minus_digits_0, R.drawable.tb_minus_digits_1,
					R.drawable.tb_minus_digits_2, R.drawable.tb_minus_digits_3, R.drawable.tb_minus_digits_4,
					R.drawable.tb_minus_digits_5, R.drawable.tb_minus_digits_6, R.drawable.tb_minus_digits_7,
					R.drawable.tb_minus_digits_8, R.drawable.tb_minus_digits_9});
			typeIcon0 = get(R.drawable.tb_type_icon0);
			typeIcon1 = get(R.drawable.tb_type_icon1);
			typeIcon2 = get(R.drawable.tb_type_icon2);
			dealerIcon = get(R.drawable.tb_dealer_icon);
			huMarker = get(R.drawable.tb_hu_marker);
			zimoMarker = get(R.drawable.tb_zimo_marker);
			effectBitmap = get(R.drawable.tb_effect_bitmap);
			// Menu and voice panel parts follow, each decoded with its variant so toggling between
			// them needs no further decode.
			menuPanel = get(R.drawable.tb_menu_panel);
			menuTab = get(R.drawable.tb_menu_tab);
			menuHandle = get(R.drawable.tb_menu_handle);
			menuHandleOpen = get(R.drawable.tb_menu_handle_open);
			menuExit = get(R.drawable.tb_menu_exit);
			menuExitPressed = get(R.drawable.tb_menu_exit_pressed);
			menuButton2 = get(R.drawable.tb_menu_button2);
			menuButton2Pressed = get(R.drawable.tb_menu_button2_pressed);
			menuButton3 = get(R.drawable.tb_menu_button3);
			menuButton3Pressed = get(R.drawable.tb_menu_button3_pressed);
			menuSoundOn = get(R.drawable.tb_menu_sound_on);
			menuSoundOff = get(R.drawable.tb_menu_sound_off);
			menuMusicOn = get(R.drawable.tb_menu_music_on);
			menuMusicOff = get(R.drawable.tb_menu_music_off);
			voicePanel = get(R.drawable.tb_voice_panel);
			voiceTab = get(R.drawable.tb_voice_tab);
			voiceHandle = get(R.drawable.tb_voice_handle);
			voiceHandleOpen = get(R.drawable.tb_voice_handle_open);
			speakerOn = get(R.drawable.tb_speaker_on);
			speakerOff = get(R.drawable.tb_speaker_off);
			speakerDisabled = get(R.drawable.tb_speaker_disabled);
			microphoneOn = get(R.drawable.tb_microphone_on);
			microphoneOff = get(R.drawable.tb_microphone_off);
			microphoneDisabled = get(R.drawable.tb_microphone_disabled);
			giftPanelBackground = get(R.drawable.tb_gift_panel_background);
			badgeImage = get(R.drawable.tb_badge_image);
			claimIdle = get(R.drawable.tb_claim_idle);
			claimPressed = get(R.drawable.tb_claim_pressed);
			thirdIdle = get(R.drawable.tb_third_idle);
			thirdPressed = get(R.drawable.tb_third_pressed);
			doubledIdle = get(R.drawable.tb_doubled_idle);
			doubledActive = get(R.drawable.tb_doubled_active);
			singleIdle = get(R.drawable.tb_single_idle);
			singleActive = get(R.drawable.tb_single_active);
			levelBadgeA = get(R.drawable.tb_level_badge_a);
			levelBadgeB = get(R.drawable.tb_level_badge_b);
			cancelPressed = get(R.drawable.tb_cancel_pressed);
			// The 27 faces at 45 x 60 design pixels; at scale 2 each is 90 x 120.
			tileFaces = tiles(45, 60);
		}
	}

	/**
	 * Seat frames (ready, start, table and gaming scenes).
	 */
	public static void loadCommon() {
		// Sentinel eastAvatarFrame; once loaded these four stay until release().
		if (eastAvatarFrame == null) {
			eastAvatarFrame = get(R.drawable.tb_east_avatar_frame);
			southAvatarFrame = get(R.drawable.tb_south_avatar_frame);
			westAvatarFrame = get(R.drawable.tb_west_avatar_frame);
			northAvatarFrame = get(R.drawable.tb_north_avatar_frame);
		}
	}

	/**
	 * Ready scene.
	 */
	public static void loadReadyImages() {
		// Sentinel bannerImage; releaseReadyImages nulls it, so a later call decodes the group
		// again.
		if (bannerImage == null) {
			bannerImage = get(R.drawable.tb_banner_image);
			centerPanelHint = get(R.drawable.tb_center_panel_hint);
			leftPanelHint = get(R.drawable.tb_left_panel_hint);
			rightPanelHint = get(R.drawable.tb_right_panel_hint);
			countdownImages = get(new int[] {R.drawable.tb_countdown_images_0,
					R.drawable.tb_countdown_images_1, R.drawable.tb_countdown_images_2,
					R.drawable.tb_countdown_images_3, R.drawable.tb_countdown_images_4,
					R.drawable.tb_countdown_images_5, R.drawable.tb_countdown_images_6,
					R.drawable.tb_countdown_images_7, R.drawable.tb_countdown_images_8,
					R.drawable.tb_countdown_images_9});
			maleIcon = get(R.drawable.tb_male_icon);
			femaleIcon = get(R.drawable.tb_female_icon);
			selfInfoBackground = get(R.drawable.tb_self_info_background);
			otherInfoBackground = get(R.drawable.tb_other_info_background);
		}
	}

	/**
	 * Ready scene.
	 */
	public static void releaseReadyImages() {
		// Frees all nine fields loadReadyImages sets, including the ten countdownImages, so the
		// loader's sentinel test sees null next time.
		bannerImage = free(bannerImage);
		centerPanelHint = free(centerPanelHint);
		leftPanelHint = free(leftPanelHint);
		rightPanelHint = free(rightPanelHint);
		countdownImages = free(countdownImages);
		maleIcon = free(maleIcon);
		femaleIcon = free(femaleIcon);
		selfInfoBackground = free(selfInfoBackground);
		otherInfoBackground = free(otherInfoBackground);
	}

	/**
	 * Start scene: dice strip and rolling dice.
	 */
	public static void loadStartImages() {
		// Sentinel frameStrip; counterImage holds four frames, index i from tb_counter_image_i.
		if (frameStrip == null) {
			frameStrip = get(R.drawable.tb_frame_strip);
			counterImage = get(new int[] {R.drawable.tb_counter_image_0, R.drawable.tb_counter_image_1,
					R.drawable.tb_counter_image_2, R.drawable.tb_counter_image_3});
		}
	}

	/**
	 * Start scene.
	 */
	public static void releaseStartImages() {
		// Both fields loadStartImages sets; a later loadStartImages decodes them again.
		frameStrip = free(frameStrip);
		counterImage = free(counterImage);
	}

	/**
	 * Deal scene: tile backs.
	 */
	public static void loadTableImages() {
		// Sentinel eastTileBack for the four seat tile backs.
		if (eastTileBack == null) {
			eastTileBack = get(R.drawable.tb_east_tile_back);
			westTileBack = get(R.drawable.tb_west_tile_back);
			northTileBack = get(R.drawable.tb_north_tile_back);
			southTileBack = get(R.drawable.tb_south_tile_back);
		}
	}

	/**
	 * Deal scene.
	 */
	public static void releaseTableImages() {
		// Frees the four backs; loadTableImages decodes them again on its next call.
		eastTileBack = free(eastTileBack);
		westTileBack = free(westTileBack);
		northTileBack = free(northTileBack);
		southTileBack = free(southTileBack);
	}

	/**
	 * Licensing and suit choice scenes: seats and tiles.
	 */
	public static void loadSceneBitmaps() {
		// Sentinel eastBack for the seat backs, single tiles and faceTiles.
		if (eastBack == null) {
			eastBack = get(R.drawable.tb_east_back);
			southBack = get(R.drawable.tb_south_back);
			westBack = get(R.drawable.tb_west_back);
			northBack = get(R.drawable.tb_north_back);
			eastTile = get(R.drawable.tb_east_tile);
			westTile = get(R.drawable.tb_west_tile);
			northTile = get(R.drawable.tb_north_tile);
			plainTile = get(R.drawable.tb_plain_tile);
			fallbackBitmap = get(R.drawable.tb_fallback_bitmap);
			// Decodes 27 more faces; releaseBitmaps frees them, while tileFaces stays until
			// release().
			faceTiles = tiles(45, 60);
		}
	}

	/**
	 * Suit choice scene: the three suit buttons and the timer.
	 */
	public static void loadPanelBitmaps() {
		// Sentinel cornerPanel; timerFrames index i comes from tb_timer_frames_i.
		if (cornerPanel == null) {
			cornerPanel = get(R.drawable.tb_corner_panel);
			firstButtonUp = get(R.drawable.tb_first_button_up);
			firstButtonDown = get(R.drawable.tb_first_button_down);
			secondButtonUp = get(R.drawable.tb_second_button_up);
			secondButtonDown = get(R.drawable.tb_second_button_down);
			thirdButtonUp = get(R.drawable.tb_third_button_up);
			thirdButtonDown = get(R.drawable.tb_third_button_down);
			optionButton = get(R.drawable.tb_option_button);
			wanSuitIcon = get(R.drawable.tb_wan_suit_icon);
			tiaoSuitIcon = get(R.drawable.tb_tiao_suit_icon);
			tongSuitIcon = get(R.drawable.tb_tong_suit_icon);
			timerFrames = get(new int[] {R.drawable.tb_timer_frames_0, R.drawable.tb_timer_frames_1,
					R.drawable.tb_timer_frames_2, R.drawable.tb_timer_frames_3, R.drawable.tb_timer_frames_4,
					R.drawable.tb_timer_frames_5, R.drawable.tb_timer_frames_6, R.drawable.tb_timer_frames_7,
					R.drawable.tb_timer_frames_8, R.drawable.tb_timer_frames_9, R.drawable.tb_timer_frames_10,
					R.drawable.tb_timer_frames_11, R.drawable.tb_timer_frames_12, R.drawable.tb_timer_frames_13,
					R.drawable.tb_timer_frames_14, R.drawable.tb_timer_frames_15, R.drawable.tb_timer_frames_16,
					R.drawable.tb_timer_frames_17, R.drawable.tb_timer_frames_18, R.drawable.tb_timer_frames_19,
					R.drawable.tb_timer_frames_20, R.drawable.tb_timer_frames_21, R.drawable.tb_timer_frames_22,
					R.drawable.tb_timer_frames_23, R.drawable.tb_timer_frames_24, R.drawable.tb_timer_frames_25,
					R.drawable.tb_timer_frames_26, R.drawable.tb_timer_frames_27, R.drawable.tb_timer_frames_28,
					R.drawable.tb_timer_frames_29, R.drawable.tb_timer_frames_30, R.drawable.tb_timer_frames_31,
					R.drawable.tb_timer_frames_32, R.drawable.tb_timer_frames_33, R.drawable.tb_timer_frames_34,
					R.drawable.tb_timer_frames_35, R.drawable.tb_timer_frames_36, R.drawable.tb_timer_frames_37,
					R.drawable.tb_timer_frames_38, R.drawable.tb_timer_frames_39, R.drawable.tb_timer_frames_40});
		}
	}

	/**
	 * Suit choice scene: what loadSceneBitmaps, loadPanelBitmaps and setWinTile loaded.
	 */
	public static void releaseBitmaps() {
		// Nulls the loadSceneBitmaps group first, so its sentinel eastBack reads null and a later
		// loadSceneBitmaps decodes again.
		eastBack = free(eastBack);
		southBack = free(southBack);
		westBack = free(westBack);
		northBack = free(northBack);
		eastTile = free(eastTile);
		westTile = free(westTile);
		northTile = free(northTile);
		plainTile = free(plainTile);
		fallbackBitmap = free(fallbackBitmap);
		faceTiles = free(faceTiles);
		// Then the loadPanelBitmaps group, whose sentinel is cornerPanel.
		cornerPanel = free(cornerPanel);
		firstButtonUp = free(firstButtonUp);
		firstButtonDown = free(firstButtonDown);
		secondButtonUp = free(secondButtonUp);
		secondButtonDown = free(secondButtonDown);
		thirdButtonUp = free(thirdButtonUp);
		thirdButtonDown = free(thirdButtonDown);
		optionButton = free(optionButton);
		wanSuitIcon = free(wanSuitIcon);
		tiaoSuitIcon = free(tiaoSuitIcon);
		tongSuitIcon = free(tongSuitIcon);
		timerFrames = free(timerFrames);
		// bannerFrames last; setWinTile decodes it on every call rather than through a sentinel.
		bannerFrames = free(bannerFrames);
	}

	/**
	 * The banner for count players that chose suit as their lacking suit (count 3 or 4).
	 */
	public static void setWinTile(byte suit, int count) {
		// Any previous banner is recycled first, so repeated calls hold one banner at a time.
		bannerFrames = free(bannerFrames);
		// A suit outside 0 to 2 falls back to row 0; a count above 3 picks column 1 and anything
		// else column 0. Suit 2 with count 4 gives BANNERS[2][1]; suit -1 or 5 with count 2 gives
		// BANNERS[0][0]. The one bitmap is wrapped in a one-element array.
		bannerFrames = get(new int[] {BANNERS[suit >= 0 && suit < 3 ? suit : 0][count > 3 ? 1 : 0]});
	}

	/**
	 * Gaming scene.
	 */
	public static void loadGaming() {
		// Sentinel handTiles; the group decodes nine tile sets of 27 faces plus the single bitmaps
		// and digits below.
		if (handTiles == null) {
			// handTiles and meldTiles are both 45 x 60 yet decoded as separate sets, so recycling
			// one leaves the other intact.
			handTiles = tiles(45, 60);
			meldTiles = tiles(45, 60);
			discardTiles = tiles(28, 36);
			northTiles = tiles(35, 48);
			// Side seats use 30 x 20 design pixels: at scale 1.5 each face becomes 45 x 30.
			eastTiles = tiles(30, 20);
			westTiles = tiles(30, 20);
			eastDiscardTiles = tiles(34, 20);
			westDiscardTiles = tiles(34, 20);
			outTiles = tiles(40, 54);
			// From here on, single bitmaps decoded at their own size times the scale, unlike the
			// fixed-size tile sets above.
			meldBack = get(R.drawable.tb_meld_back);
			northBackTile = get(R.drawable.tb_north_back_tile);
			sideBackTile = get(R.drawable.tb_side_back_tile);
			eastHandBack = get(R.drawable.tb_east_hand_back);
			westHandBack = get(R.drawable.tb_west_hand_back);
			northHandBack = get(R.drawable.tb_north_hand_back);
			discardMark = get(R.drawable.tb_discard_mark);
			discardHighlight = get(R.drawable.tb_discard_highlight);
			sideDiscardMark = get(R.drawable.tb_side_discard_mark);
			sideDiscardHighlight = get(R.drawable.tb_side_discard_highlight);
			disabledMask = get(R.drawable.tb_disabled_mask);
			lackSuitMask = get(R.drawable.tb_lack_suit_mask);
			eastFrame = get(R.drawable.tb_east_frame);
			southFrame = get(R.drawable.tb_south_frame);
			westFrame = get(R.drawable.tb_west_frame);
			northFrame = get(R.drawable.tb_north_frame);
			actionBar = get(R.drawable.tb_action_bar);
			pengEnabled = get(R.drawable.tb_peng_enabled);
			pengPressed = get(R.drawable.tb_peng_pressed);
			pengDisabled = get(R.drawable.tb_peng_disabled);
			gangEnabled = get(R.drawable.tb_gang_enabled);
			gangPressed = get(R.drawable.tb_gang_pressed);
			gangDisabled = get(R.drawable.tb_gang_disabled);
			huEnabled = get(R.drawable.tb_hu_enabled);
			huPressed = get(R.drawable.tb_hu_pressed);
			huDisabled = get(R.drawable.tb_hu_disabled);
			zimoEnabled = get(R.drawable.tb_zimo_enabled);
			zimoPressed = get(R.drawable.tb_zimo_pressed);
			passEnabled = get(R.drawable.tb_pass_enabled);
			passPressed = get(R.drawable.tb_pass_pressed);
			passDisabled = get(R.drawable.tb_pass_disabled);
			twoChoicePanel = get(R.drawable.tb_two_choice_panel);
			threeChoicePanel = get(R.drawable.tb_three_choice_panel);
			trusteeIcon = get(R.drawable.tb_trustee_icon);
			turnEast = get(R.drawable.tb_turn_east);
			turnWest = get(R.drawable.tb_turn_west);
			turnNorth = get(R.drawable.tb_turn_north);
			turnSouth = get(R.drawable.tb_turn_south);
			hintArrow = get(R.drawable.tb_hint_arrow);
			hintBackground = get(R.drawable.tb_hint_background);
			// 41 bitmaps, index i from tb_countdown_digits_i.
			countdownDigits = get(new int[] {R.drawable.tb_countdown_digits_0,
					R.drawable.tb_countdown_digits_1, R.drawable.tb_countdown_digits_2,
					R.drawable.tb_countdown_digits_3, R.drawable.tb_countdown_digits_4,
					R.drawable.tb_countdown_digits_5, R.drawable.tb_countdown_digits_6,
					R.drawable.tb_countdown_digits_7, R.drawable.tb_countdown_digits_8,
					R.drawable.tb_countdown_digits_9, R.drawable.tb_countdown_digits_10,
					R.drawable.tb_countdown_digits_11, R.drawable.tb_countdown_digits_12,
					R.drawable.tb_countdown_digits_13, R.drawable.tb_countdown_digits_14,
					R.drawable.tb_countdown_digits_15, R.drawable.tb_countdown_digits_16,
					R.drawable.tb_countdown_digits_17, R.drawable.tb_countdown_digits_18,
					R.drawable.tb_countdown_digits_19, R.drawable.tb_countdown_digits_20,
					R.drawable.tb_countdown_digits_21, R.drawable.tb_countdown_digits_22,
					R.drawable.tb_countdown_digits_23, R.drawable.tb_countdown_digits_24,
					R.drawable.tb_countdown_digits_25, R.drawable.tb_countdown_digits_26,
					R.drawable.tb_countdown_digits_27, R.drawable.tb_countdown_digits_28,
					R.drawable.tb_countdown_digits_29, R.drawable.tb_countdown_digits_30,
					R.drawable.tb_countdown_digits_31, R.drawable.tb_countdown_digits_32,
					R.drawable.tb_countdown_digits_33, R.drawable.tb_countdown_digits_34,
					R.drawable.tb_countdown_digits_35, R.drawable.tb_countdown_digits_36,
					R.drawable.tb_countdown_digits_37, R.drawable.tb_countdown_digits_38,
					R.drawable.tb_countdown_digits_39, R.drawable.tb_countdown_digits_40});
		}
	}

	/**
	 * Gaming scene: the peng effect.
	 */
	public static void loadPengFrames() {
		// Two frames; pengFrames is its own sentinel, so only the first call after a release
		// decodes.
		if (pengFrames == null) {
			pengFrames = get(new int[] {R.drawable.tb_peng_frames_0, R.drawable.tb_peng_frames_1});
		}
	}

	/**
	 * Gaming scene: the gang effect.
	 */
	public static void loadGangFrames() {
		// Same pattern for gang: gangFrames is the sentinel and releaseGaming frees it.
		if (gangFrames == null) {
			gangFrames = get(new int[] {R.drawable.tb_gang_frames_0, R.drawable.tb_gang_frames_1});
		}
	}

	/**
	 * Gaming scene: the hu effect.
	 */
	public static void loadHuFrames() {
		// Same pattern for hu, with huFrames as the sentinel.
		if (huFrames == null) {
			huFrames = get(new int[] {R.drawable.tb_hu_frames_0, R.drawable.tb_hu_frames_1});
		}
	}

	/**
	 * Gaming scene: the zimo effect.
	 */
	public static void loadZimoFrames() {
		// Same pattern for zimo, with zimoFrames as the sentinel.
		if (zimoFrames == null) {
			zimoFrames = get(new int[] {R.drawable.tb_zimo_frames_0, R.drawable.tb_zimo_frames_1});
		}
	}

	/**
	 * Gaming scene: the yun effect.
	 */
	public static void loadYunFrames() {
		// Same pattern for yun, with yunFrames as the sentinel.
		if (yunFrames == null) {
			yunFrames = get(new int[] {R.drawable.tb_yun_frames_0, R.drawable.tb_yun_frames_1});
		}
	}

	/**
	 * Gaming scene, with the effect frames.
	 */
	public static void releaseGaming() {
		// Frees the whole loadGaming group and the five effect arrays; tile sets go through the
		// two-dimensional free, recycling 27 bitmaps each.
		handTiles = free(handTiles);
		meldTiles = free(meldTiles);
		discardTiles = free(discardTiles);
		northTiles = free(northTiles);
		eastTiles = free(eastTiles);
		westTiles = free(westTiles);
		eastDiscardTiles = free(eastDiscardTiles);
		westDiscardTiles = free(westDiscardTiles);
		outTiles = free(outTiles);
		meldBack = free(meldBack);
		northBackTile = free(northBackTile);
		sideBackTile = free(sideBackTile);
		eastHandBack = free(eastHandBack);
		westHandBack = free(westHandBack);
		northHandBack = free(northHandBack);
		discardMark = free(discardMark);
		discardHighlight = free(discardHighlight);
		sideDiscardMark = free(sideDiscardMark);
		sideDiscardHighlight = free(sideDiscardHighlight);
		disabledMask = free(disabledMask);
		lackSuitMask = free(lackSuitMask);
		eastFrame = free(eastFrame);
		southFrame = free(southFrame);
		westFrame = free(westFrame);
		northFrame = free(northFrame);
		actionBar = free(actionBar);
		pengEnabled = free(pengEnabled);
		pengPressed = free(pengPressed);
		pengDisabled = free(pengDisabled);
		gangEnabled = free(gangEnabled);
		gangPressed = free(gangPressed);
		gangDisabled = free(gangDisabled);
		huEnabled = free(huEnabled);
		huPressed = free(huPressed);
		huDisabled = free(huDisabled);
		zimoEnabled = free(zimoEnabled);
		zimoPressed = free(zimoPressed);
		passEnabled = free(passEnabled);
		passPressed = free(passPressed);
		passDisabled = free(passDisabled);
		twoChoicePanel = free(twoChoicePanel);
		threeChoicePanel = free(threeChoicePanel);
		trusteeIcon = free(trusteeIcon);
		turnEast = free(turnEast);
		turnWest = free(turnWest);
		turnNorth = free(turnNorth);
		turnSouth = free(turnSouth);
		hintArrow = free(hintArrow);
		hintBackground = free(hintBackground);
		// Clearing handTiles above resets loadGaming's sentinel, so a later loadGaming decodes
		// every set again.
		countdownDigits = free(countdownDigits);
		// The effect frames are released with the gaming group, so an effect loader called after
		// this decodes its frames again.
		pengFrames = free(pengFrames);
		gangFrames = free(gangFrames);
		huFrames = free(huFrames);
		zimoFrames = free(zimoFrames);
		yunFrames = free(yunFrames);
	}

	/**
	 * Result scene.
	 */
	public static void loadWinAssets() {
		// Sentinel tileImages; six tile sets plus the single bitmaps, digits and frames of the
		// result scene.
		if (tileImages == null) {
			// 28 x 36 design pixels, the same size as discardTiles but a separate set.
			tileImages = tiles(28, 36);
			southHandTiles = tiles(45, 60);
			southBackTiles = tiles(45, 60);
			northBackTiles = tiles(35, 48);
			eastBackTiles = tiles(30, 20);
			westBackTiles = tiles(30, 20);
			// Single result bitmaps, decoded at their own size times the scale.
			southExtraTiles = get(R.drawable.tb_south_extra_tiles);
			northExtraTiles = get(R.drawable.tb_north_extra_tiles);
			sideExtraTiles = get(R.drawable.tb_side_extra_tiles);
			rightCornerBg = get(R.drawable.tb_right_corner_bg);
			topLeftCornerBg = get(R.drawable.tb_top_left_corner_bg);
			leftCornerBg = get(R.drawable.tb_left_corner_bg);
			bottomLeftCornerBg = get(R.drawable.tb_bottom_left_corner_bg);
			bannerBackground = get(R.drawable.tb_banner_background);
			goldBanner = get(R.drawable.tb_gold_banner);
			goldDigits = get(new int[] {R.drawable.tb_gold_digits_0, R.drawable.tb_gold_digits_1,
					R.drawable.tb_gold_digits_2, R.drawable.tb_gold_digits_3, R.drawable.tb_gold_digits_4,
					R.drawable.tb_gold_digits_5, R.drawable.tb_gold_digits_6, R.drawable.tb_gold_digits_7,
					R.drawable.tb_gold_digits_8, R.drawable.tb_gold_digits_9});
			positiveDigits = get(new int[] {R.drawable.tb_positive_digits_0,
					R.drawable.tb_positive_digits_1, R.drawable.tb_positive_digits_2,
					R.drawable.tb_positive_digits_3, R.drawable.tb_positive_digits_4,
					R.drawable.tb_positive_digits_5, R.drawable.tb_positive_digits_6,
					R.drawable.tb_positive_digits_7, R.drawable.tb_positive_digits_8,
					R.drawable.tb_positive_digits_9});
			negativeDigits = get(new int[] {R.drawable.tb_negative_digits_0,
					R.drawable.tb_negative_digits_1, R.drawable.tb_negative_digits_2,
					R.drawable.tb_negative_digits_3, R.drawable.tb_negative_digits_4,
					R.drawable.tb_negative_digits_5, R.drawable.tb_negative_digits_6,
					R.drawable.tb_negative_digits_7, R.drawable.tb_negative_digits_8,
					R.drawable.tb_negative_digits_9});
			goldGain = get(R.drawable.tb_gold_gain);
			goldLoss = get(R.drawable.tb_gold_loss);
			goldZero = get(R.drawable.tb_gold_zero);
			// 61 frames, index i from tb_countdown_frames_i.
			countdownFrames = get(new int[] {R.drawable.tb_countdown_frames_0,
					R.drawable.tb_countdown_frames_1, R.drawable.tb_countdown_frames_2,
					R.drawable.tb_countdown_frames_3, R.drawable.tb_countdown_frames_4,
					R.drawable.tb_countdown_frames_5, R.drawable.tb_countdown_frames_6,
					R.drawable.tb_countdown_frames_7, R.drawable.tb_countdown_frames_8,
					R.drawable.tb_countdown_frames_9, R.drawable.tb_countdown_frames_10,
					R.drawable.tb_countdown_frames_11, R.drawable.tb_countdown_frames_12,
					R.drawable.tb_countdown_frames_13, R.drawable.tb_countdown_frames_14,
					R.drawable.tb_countdown_frames_15, R.drawable.tb_countdown_frames_16,
					R.drawable.tb_countdown_frames_17, R.drawable.tb_countdown_frames_18,
					R.drawable.tb_countdown_frames_19, R.drawable.tb_countdown_frames_20,
					R.drawable.tb_countdown_frames_21, R.drawable.tb_countdown_frames_22,
					R.drawable.tb_countdown_frames_23, R.drawable.tb_countdown_frames_24,
					R.drawable.tb_countdown_frames_25, R.drawable.tb_countdown_frames_26,
					R.drawable.tb_countdown_frames_27, R.drawable.tb_countdown_frames_28,
					R.drawable.tb_countdown_frames_29, R.drawable.tb_countdown_frames_30,
					R.drawable.tb_countdown_frames_31, R.drawable.tb_countdown_frames_32,
					R.drawable.tb_countdown_frames_33, R.drawable.tb_countdown_frames_34,
					R.drawable.tb_countdown_frames_35, R.drawable.tb_countdown_frames_36,
					R.drawable.tb_countdown_frames_37, R.drawable.tb_countdown_frames_38,
					R.drawable.tb_countdown_frames_39, R.drawable.tb_countdown_frames_40,
					R.drawable.tb_countdown_frames_41, R.drawable.tb_countdown_frames_42,
					R.drawable.tb_countdown_frames_43, R.drawable.tb_countdown_frames_44,
					R.drawable.tb_countdown_frames_45, R.drawable.tb_countdown_frames_46,
					R.drawable.tb_countdown_frames_47, R.drawable.tb_countdown_frames_48,
					R.drawable.tb_countdown_frames_49, R.drawable.tb_countdown_frames_50,
					R.drawable.tb_countdown_frames_51, R.drawable.tb_countdown_frames_52,
					R.drawable.tb_countdown_frames_53, R.drawable.tb_countdown_frames_54,
					R.drawable.tb_countdown_frames_55, R.drawable.tb_countdown_frames_56,
					R.drawable.tb_countdown_frames_57, R.drawable.tb_countdown_frames_58,
					R.drawable.tb_countdown_frames_59, R.drawable.tb_countdown_frames_60});
			// Button pairs, each with a pressed variant.
			rewardSheet = get(R.drawable.tb_reward_sheet);
			actionButton = get(R.drawable.tb_action_button);
			actionButtonPressed = get(R.drawable.tb_action_button_pressed);
			homeButton = get(R.drawable.tb_home_button);
			homeButtonPressed = get(R.drawable.tb_home_button_pressed);
			homeButtonAlt = get(R.drawable.tb_home_button_alt);
			homeButtonAltPressed = get(R.drawable.tb_home_button_alt_pressed);
			nextButton = get(R.drawable.tb_next_button);
			nextButtonPressed = get(R.drawable.tb_next_button_pressed);
			retryButton = get(R.drawable.tb_retry_button);
			retryButtonPressed = get(R.drawable.tb_retry_button_pressed);
		}
	}

	/**
	 * Result scene: badges and seat labels.
	 */
	public static void loadWinBadges() {
		// Sentinel huBadge; these seven are freed by recycleWinAssets together with loadWinAssets'
		// fields.
		if (huBadge == null) {
			huBadge = get(R.drawable.tb_hu_badge);
			fanBadge = get(R.drawable.tb_fan_badge);
			noFanBadge = get(R.drawable.tb_no_fan_badge);
			eastLabel = get(R.drawable.tb_east_label);
			southLabel = get(R.drawable.tb_south_label);
			westLabel = get(R.drawable.tb_west_label);
			northLabel = get(R.drawable.tb_north_label);
		}
	}

	/**
	 * Result scene, with the signets select loaded.
	 */
	public static void recycleWinAssets() {
		// Frees the loadWinAssets group, then the loadWinBadges group, then every signet select
		// may have loaded; signets never selected are null and free skips them.
		tileImages = free(tileImages);
		southHandTiles = free(southHandTiles);
		southBackTiles = free(southBackTiles);
		northBackTiles = free(northBackTiles);
		eastBackTiles = free(eastBackTiles);
		westBackTiles = free(westBackTiles);
		southExtraTiles = free(southExtraTiles);
		northExtraTiles = free(northExtraTiles);
		sideExtraTiles = free(sideExtraTiles);
		rightCornerBg = free(rightCornerBg);
		topLeftCornerBg = free(topLeftCornerBg);
		leftCornerBg = free(leftCornerBg);
		bottomLeftCornerBg = free(bottomLeftCornerBg);
		bannerBackground = free(bannerBackground);
		goldBanner = free(goldBanner);
		goldDigits = free(goldDigits);
		positiveDigits = free(positiveDigits);
		negativeDigits = free(negativeDigits);
		goldGain = free(goldGain);
		goldLoss = free(goldLoss);
		goldZero = free(goldZero);
		countdownFrames = free(countdownFrames);
		rewardSheet = free(rewardSheet);
		actionButton = free(actionButton);
		actionButtonPressed = free(actionButtonPressed);
		homeButton = free(homeButton);
		homeButtonPressed = free(homeButtonPressed);
		homeButtonAlt = free(homeButtonAlt);
		homeButtonAltPressed = free(homeButtonAltPressed);
		nextButton = free(nextButton);
		nextButtonPressed = free(nextButtonPressed);
		retryButton = free(retryButton);
		retryButtonPressed = free(retryButtonPressed);
		// Badges and seat labels from loadWinBadges; clearing huBadge lets loadWinBadges decode
		// again.
		huBadge = free(huBadge);
		fanBadge = free(fanBadge);
		noFanBadge = free(noFanBadge);
		eastLabel = free(eastLabel);
		southLabel = free(southLabel);
		westLabel = free(westLabel);
		northLabel = free(northLabel);
		// The 27 signets from select, indexes 0 to 26 in this order.
		imgFlag4 = free(imgFlag4);
		imgFlag2 = free(imgFlag2);
		imgFlag1 = free(imgFlag1);
		imgGen1 = free(imgGen1);
		imgGen2 = free(imgGen2);
		imgGen3 = free(imgGen3);
		imgGen4 = free(imgGen4);
		imgFlag80 = free(imgFlag80);
		imgFlag1000Zero = free(imgFlag1000Zero);
		imgFlag1000One = free(imgFlag1000One);
		imgFlag1000Two = free(imgFlag1000Two);
		imgFlag2000 = free(imgFlag2000);
		imgFlag8000Zero = free(imgFlag8000Zero);
		imgFlag8000One = free(imgFlag8000One);
		imgFlag8000Two = free(imgFlag8000Two);
		imgFlag400 = free(imgFlag400);
		imgFlag20 = free(imgFlag20);
		imgFlag100 = free(imgFlag100);
		imgFlag10 = free(imgFlag10);
		imgFlag200 = free(imgFlag200);
		imgFlag800 = free(imgFlag800);
		imgFlag4000 = free(imgFlag4000);
		imgFlag40 = free(imgFlag40);
		imgFlag8 = free(imgFlag8);
		imgJ1 = free(imgJ1);
		imgJ2 = free(imgJ2);
		imgJ3 = free(imgJ3);
	}

	/**
	 * Loads the result signet with this index (SignetLoader).
	 */
	public static void select(int index) {
		// Each case decodes one bitmap only if its field is null, so selecting the same index
		// twice decodes once; indexes 0 to 26 map to the signet fields in declaration order.
		switch (index) {
		case 0:
			if (imgFlag4 == null) {
				imgFlag4 = get(R.drawable.tb_img_flag4);
			}
			break;
		case 1:
			if (imgFlag2 == null) {
				imgFlag2 = get(R.drawable.tb_img_flag2);
			}
			break;
		case 2:
			if (imgFlag1 == null) {
				imgFlag1 = get(R.drawable.tb_img_flag1);
			}
			break;
		case 3:
			if (imgGen1 == null) {
				imgGen1 = get(R.drawable.tb_img_gen1);
			}
			break;
		case 4:
			if (imgGen2 == null) {
				imgGen2 = get(R.drawable.tb_img_gen2);
			}
			break;
		case 5:
			if (imgGen3 == null) {
				imgGen3 = get(R.drawable.tb_img_gen3);
			}
			break;
		case 6:
			if (imgGen4 == null) {
				imgGen4 = get(R.drawable.tb_img_gen4);
			}
			break;
		// For example select(7) sets imgFlag80 and leaves every other signet as it was.
		case 7:
			if (imgFlag80 == null) {
				imgFlag80 = get(R.drawable.tb_img_flag80);
			}
			break;
		case 8:
			if (imgFlag1000Zero == null) {
				imgFlag1000Zero = get(R.drawable.tb_img_flag1000_zero);
			}
			break;
		case 9:
			if (imgFlag1000One == null) {
				imgFlag1000One = get(R.drawable.tb_img_flag1000_one);
			}
			break;
		case 10:
			if (imgFlag1000Two == null) {
				imgFlag1000Two = get(R.drawable.tb_img_flag1000_two);
			}
			break;
		case 11:
			if (imgFlag2000 == null) {
				imgFlag2000 = get(R.drawable.tb_img_flag2000);
			}
			break;
		case 12:
			if (imgFlag8000Zero == null) {
				imgFlag8000Zero = get(R.drawable.tb_img_flag8000_zero);
			}
			break;
		case 13:
			if (imgFlag8000One == null) {
				imgFlag8000One = get(R.drawable.tb_img_flag8000_one);
			}
			break;
		case 14:
			if (imgFlag8000Two == null) {
				imgFlag8000Two = get(R.drawable.tb_img_flag8000_two);
			}
			break;
		case 15:
			if (imgFlag400 == null) {
				imgFlag400 = get(R.drawable.tb_img_flag400);
			}
			break;
		case 16:
			if (imgFlag20 == null) {
				imgFlag20 = get(R.drawable.tb_img_flag20);
			}
			break;
		case 17:
			if (imgFlag100 == null) {
				imgFlag100 = get(R.drawable.tb_img_flag100);
			}
			break;
		case 18:
			if (imgFlag10 == null) {
				imgFlag10 = get(R.drawable.tb_img_flag10);
			}
			break;
		case 19:
			if (imgFlag200 == null) {
				imgFlag200 = get(R.drawable.tb_img_flag200);
			}
			break;
		case 20:
			if (imgFlag800 == null) {
				imgFlag800 = get(R.drawable.tb_img_flag800);
			}
			break;
		case 21:
			if (imgFlag4000 == null) {
				imgFlag4000 = get(R.drawable.tb_img_flag4000);
			}
			break;
		case 22:
			if (imgFlag40 == null) {
				imgFlag40 = get(R.drawable.tb_img_flag40);
			}
			break;
		case 23:
			if (imgFlag8 == null) {
				imgFlag8 = get(R.drawable.tb_img_flag8);
			}
			break;
		// Indexes 24 to 26 set imgJ1 to imgJ3.
		case 24:
			if (imgJ1 == null) {
				imgJ1 = get(R.drawable.tb_img_j1);
			}
			break;
		case 25:
			if (imgJ2 == null) {
				imgJ2 = get(R.drawable.tb_img_j2);
			}
			break;
		case 26:
			if (imgJ3 == null) {
				imgJ3 = get(R.drawable.tb_img_j3);
			}
			break;
		// Any other index, negative or above 26, loads nothing and returns.
		default:
			break;
		}
	}

	/**
	 * Chest reward animation.
	 */
	public static void loadChestFrames() {
		// Sentinel chestBitmapA; ribbonFrames holds eight frames, index i from tb_ribbon_frames_i.
		if (chestBitmapA == null) {
			chestBitmapA = get(R.drawable.tb_chest_bitmap_a);
			chestBitmapB = get(R.drawable.tb_chest_bitmap_b);
			chestBitmapC = get(R.drawable.tb_chest_bitmap_c);
			glowImage = get(R.drawable.tb_glow_image);
			burstImage = get(R.drawable.tb_burst_image);
			ribbonFrames = get(new int[] {R.drawable.tb_ribbon_frames_0, R.drawable.tb_ribbon_frames_1,
					R.drawable.tb_ribbon_frames_2, R.drawable.tb_ribbon_frames_3, R.drawable.tb_ribbon_frames_4,
					R.drawable.tb_ribbon_frames_5, R.drawable.tb_ribbon_frames_6, R.drawable.tb_ribbon_frames_7});
			rewardPanel = get(R.drawable.tb_reward_panel);
			rewardPanelWithCount = get(R.drawable.tb_reward_panel_with_count);
		}
	}

	/**
	 * Chest reward animation.
	 */
	public static void releaseChestAssets() {
		// Frees all eight fields loadChestFrames sets; release() also frees them.
		chestBitmapA = free(chestBitmapA);
		chestBitmapB = free(chestBitmapB);
		chestBitmapC = free(chestBitmapC);
		glowImage = free(glowImage);
		burstImage = free(burstImage);
		ribbonFrames = free(ribbonFrames);
		rewardPanel = free(rewardPanel);
		rewardPanelWithCount = free(rewardPanelWithCount);
	}

	/**
	 * The icon of gift index (one placeholder for every gift).
	 */
	public static void loadItemIcon(int index) {
		// index is not read: every call frees the current icon and decodes tb_item_icon again, so
		// each call replaces the icon with a fresh decode of the same resource.
		itemIcon = free(itemIcon);
		itemIcon = get(R.drawable.tb_item_icon);
	}

	/**
	 * The item icon.
	 */
	public static void releaseSharedAssets() {
		// Frees the icon; loadItemIcon decodes it again when next called.
		itemIcon = free(itemIcon);
	}

	/**
	 * Redeem panel.
	 */
	public static void loadRedeemAssets() {
		// Sentinel redeemBackground for the four redeem bitmaps.
		if (redeemBackground == null) {
			redeemBackground = get(R.drawable.tb_redeem_background);
			cancelIdle = get(R.drawable.tb_cancel_idle);
			confirmIdle = get(R.drawable.tb_confirm_idle);
			confirmPressed = get(R.drawable.tb_confirm_pressed);
		}
	}

	/**
	 * Redeem panel.
	 */
	public static void releaseRedeemAssets() {
		// Nulls all four, so loadRedeemAssets decodes them again next time.
		redeemBackground = free(redeemBackground);
		cancelIdle = free(cancelIdle);
		confirmIdle = free(confirmIdle);
		confirmPressed = free(confirmPressed);
	}

	/**
	 * Player info panel.
	 */
	public static void load() {
		// Sentinel panelBg; this no-argument load does not set context, so load(Context) must
		// already have run.
		if (panelBg == null) {
			panelBg = get(R.drawable.tb_panel_bg);
			okNormal = get(R.drawable.tb_ok_normal);
			okPressed = get(R.drawable.tb_ok_pressed);
			cancelNormal = get(R.drawable.tb_cancel_normal);
		}
	}

	/**
	 * Player info panel.
	 */
	public static void recycle() {
		// Frees the four panel bitmaps load() sets; a later load() decodes them again.
		panelBg = free(panelBg);
		okNormal = free(okNormal);
		okPressed = free(okPressed);
		cancelNormal = free(cancelNormal);
	}

	/**
	 * Every group, when the table is left.
	 */
	public static void release() {
		// Frees the load(Context) group first; context itself stays set, so loaders work again
		// afterwards without another load(Context).
		tableBackground = free(tableBackground);
		background = free(background);
		headerBackground = free(headerBackground);
		defaultAvatar = free(defaultAvatar);
		defaultBitmap = free(defaultBitmap);
		defaultHead = free(defaultHead);
		nameRow = free(nameRow);
		avatarDigits = free(avatarDigits);
		avatarLabel = free(avatarLabel);
		avatarShade = free(avatarShade);
		stateShade = free(stateShade);
		stateTwoIcon = free(stateTwoIcon);
		stateThreeIcon = free(stateThreeIcon);
		buttonNormal = free(buttonNormal);
		buttonActive = free(buttonActive);
		buttonCooldown = free(buttonCooldown);
		plusSign = free(plusSign);
		minusSign = free(minusSign);
		plusDigits = free(plusDigits);
		minusDigits = free(minusDigits);
		typeIcon0 = free(typeIcon0);
		typeIcon1 = free(typeIcon1);
		typeIcon2 = free(typeIcon2);
		dealerIcon = free(dealerIcon);
		huMarker = free(huMarker);
		zimoMarker = free(zimoMarker);
		effectBitmap = free(effectBitmap);
		menuPanel = free(menuPanel);
		menuTab = free(menuTab);
		menuHandle = free(menuHandle);
		menuHandleOpen = free(menuHandleOpen);
		menuExit = free(menuExit);
		menuExitPressed = free(menuExitPressed);
		menuButton2 = free(menuButton2);
		menuButton2Pressed = free(menuButton2Pressed);
		menuButton3 = free(menuButton3);
		menuButton3Pressed = free(menuButton3Pressed);
		menuSoundOn = free(menuSoundOn);
		menuSoundOff = free(menuSoundOff);
		menuMusicOn = free(menuMusicOn);
		menuMusicOff = free(menuMusicOff);
		voicePanel = free(voicePanel);
		voiceTab = free(voiceTab);
		voiceHandle = free(voiceHandle);
		voiceHandleOpen = free(voiceHandleOpen);
		speakerOn = free(speakerOn);
		speakerOff = free(speakerOff);
		speakerDisabled = free(speakerDisabled);
		microphoneOn = free(microphoneOn);
		microphoneOff = free(microphoneOff);
		microphoneDisabled = free(microphoneDisabled);
		giftPanelBackground = free(giftPanelBackground);
		badgeImage = free(badgeImage);
		claimIdle = free(claimIdle);
		claimPressed = free(claimPressed);
		thirdIdle = free(thirdIdle);
		thirdPressed = free(thirdPressed);
		doubledIdle = free(doubledIdle);
		doubledActive = free(doubledActive);
		singleIdle = free(singleIdle);
		singleActive = free(singleActive);
		levelBadgeA = free(levelBadgeA);
		levelBadgeB = free(levelBadgeB);
		cancelPressed = free(cancelPressed);
		// The shared 45 x 60 tile faces.
		tileFaces = free(tileFaces);
		// Seat frames; only this method frees them.
		eastAvatarFrame = free(eastAvatarFrame);
		southAvatarFrame = free(southAvatarFrame);
		westAvatarFrame = free(westAvatarFrame);
		northAvatarFrame = free(northAvatarFrame);
		bannerImage = free(bannerImage);
		centerPanelHint = free(centerPanelHint);
		leftPanelHint = free(leftPanelHint);
		rightPanelHint = free(rightPanelHint);
		countdownImages = free(countdownImages);
		maleIcon = free(maleIcon);
		femaleIcon = free(femaleIcon);
		selfInfoBackground = free(selfInfoBackground);
		otherInfoBackground = free(otherInfoBackground);
		// Start and deal scene groups, the same fields releaseStartImages and releaseTableImages
		// free.
		frameStrip = free(frameStrip);
		counterImage = free(counterImage);
		eastTileBack = free(eastTileBack);
		westTileBack = free(westTileBack);
		northTileBack = free(northTileBack);
		southTileBack = free(southTileBack);
		// The loadSceneBitmaps and loadPanelBitmaps groups, as in releaseBitmaps.
		eastBack = free(eastBack);
		southBack = free(southBack);
		westBack = free(westBack);
		northBack = free(northBack);
		eastTile = free(eastTile);
		westTile = free(westTile);
		northTile = free(northTile);
		plainTile = free(plainTile);
		fallbackBitmap = free(fallbackBitmap);
		faceTiles = free(faceTiles);
		cornerPanel = free(cornerPanel);
		firstButtonUp = free(firstButtonUp);
		firstButtonDown = free(firstButtonDown);
		secondButtonUp = free(secondButtonUp);
		secondButtonDown = free(secondButtonDown);
		thirdButtonUp = free(thirdButtonUp);
		thirdButtonDown = free(thirdButtonDown);
		optionButton = free(optionButton);
		wanSuitIcon = free(wanSuitIcon);
		tiaoSuitIcon = free(tiaoSuitIcon);
		tongSuitIcon = free(tongSuitIcon);
		timerFrames = free(timerFrames);
		// loadGaming's tile sets and single bitmaps, then the effect frames.
		handTiles = free(handTiles);
		meldTiles = free(meldTiles);
		discardTiles = free(discardTiles);
		northTiles = free(northTiles);
		eastTiles = free(eastTiles);
		westTiles = free(westTiles);
		eastDiscardTiles = free(eastDiscardTiles);
		westDiscardTiles = free(westDiscardTiles);
		outTiles = free(outTiles);
		meldBack = free(meldBack);
		northBackTile = free(northBackTile);
		sideBackTile = free(sideBackTile);
		eastHandBack = free(eastHandBack);
		westHandBack = free(westHandBack);
		northHandBack = free(northHandBack);
		discardMark = free(discardMark);
		discardHighlight = free(discardHighlight);
		sideDiscardMark = free(sideDiscardMark);
		sideDiscardHighlight = free(sideDiscardHighlight);
		disabledMask = free(disabledMask);
		lackSuitMask = free(lackSuitMask);
		eastFrame = free(eastFrame);
		southFrame = free(southFrame);
		westFrame = free(westFrame);
		northFrame = free(northFrame);
		actionBar = free(actionBar);
		pengEnabled = free(pengEnabled);
		pengPressed = free(pengPressed);
		pengDisabled = free(pengDisabled);
		gangEnabled = free(gangEnabled);
		gangPressed = free(gangPressed);
		gangDisabled = free(gangDisabled);
		huEnabled = free(huEnabled);
		huPressed = free(huPressed);
		huDisabled = free(huDisabled);
		zimoEnabled = free(zimoEnabled);
		zimoPressed = free(zimoPressed);
		passEnabled = free(passEnabled);
		passPressed = free(passPressed);
		passDisabled = free(passDisabled);
		twoChoicePanel = free(twoChoicePanel);
		threeChoicePanel = free(threeChoicePanel);
		trusteeIcon = free(trusteeIcon);
		turnEast = free(turnEast);
		turnWest = free(turnWest);
		turnNorth = free(turnNorth);
		turnSouth = free(turnSouth);
		hintArrow = free(hintArrow);
		hintBackground = free(hintBackground);
		countdownDigits = free(countdownDigits);
		pengFrames = free(pengFrames);
		gangFrames = free(gangFrames);
		huFrames = free(huFrames);
		zimoFrames = free(zimoFrames);
		yunFrames = free(yunFrames);
		// The loadWinAssets and loadWinBadges groups, then the signets.
		tileImages = free(tileImages);
		southHandTiles = free(southHandTiles);
		southBackTiles = free(southBackTiles);
		northBackTiles = free(northBackTiles);
		eastBackTiles = free(eastBackTiles);
		westBackTiles = free(westBackTiles);
		southExtraTiles = free(southExtraTiles);
		northExtraTiles = free(northExtraTiles);
		sideExtraTiles = free(sideExtraTiles);
		rightCornerBg = free(rightCornerBg);
		topLeftCornerBg = free(topLeftCornerBg);
		leftCornerBg = free(leftCornerBg);
		bottomLeftCornerBg = free(bottomLeftCornerBg);
		bannerBackground = free(bannerBackground);
		goldBanner = free(goldBanner);
		goldDigits = free(goldDigits);
		positiveDigits = free(positiveDigits);
		negativeDigits = free(negativeDigits);
		goldGain = free(goldGain);
		goldLoss = free(goldLoss);
		goldZero = free(goldZero);
		countdownFrames = free(countdownFrames);
		rewardSheet = free(rewardSheet);
		actionButton = free(actionButton);
		actionButtonPressed = free(actionButtonPressed);
		homeButton = free(homeButton);
		homeButtonPressed = free(homeButtonPressed);
		homeButtonAlt = free(homeButtonAlt);
		homeButtonAltPressed = free(homeButtonAltPressed);
		nextButton = free(nextButton);
		nextButtonPressed = free(nextButtonPressed);
		retryButton = free(retryButton);
		retryButtonPressed = free(retryButtonPressed);
		huBadge = free(huBadge);
		fanBadge = free(fanBadge);
		noFanBadge = free(noFanBadge);
		eastLabel = free(eastLabel);
		southLabel = free(southLabel);
		westLabel = free(westLabel);
		northLabel = free(northLabel);
		imgFlag4 = free(imgFlag4);
		imgFlag2 = free(imgFlag2);
		imgFlag1 = free(imgFlag1);
		imgGen1 = free(imgGen1);
		imgGen2 = free(imgGen2);
		imgGen3 = free(imgGen3);
		imgGen4 = free(imgGen4);
		imgFlag80 = free(imgFlag80);
		imgFlag1000Zero = free(imgFlag1000Zero);
		imgFlag1000One = free(imgFlag1000One);
		imgFlag1000Two = free(imgFlag1000Two);
		imgFlag2000 = free(imgFlag2000);
		imgFlag8000Zero = free(imgFlag8000Zero);
		imgFlag8000One = free(imgFlag8000One);
		imgFlag8000Two = free(imgFlag8000Two);
		imgFlag400 = free(imgFlag400);
		imgFlag20 = free(imgFlag20);
		imgFlag100 = free(imgFlag100);
		imgFlag10 = free(imgFlag10);
		imgFlag200 = free(imgFlag200);
		imgFlag800 = free(imgFlag800);
		imgFlag4000 = free(imgFlag4000);
		imgFlag40 = free(imgFlag40);
		imgFlag8 = free(imgFlag8);
		imgJ1 = free(imgJ1);
		imgJ2 = free(imgJ2);
		imgJ3 = free(imgJ3);
		// Chest, item icon, redeem and player info panel groups.
		chestBitmapA = free(chestBitmapA);
		chestBitmapB = free(chestBitmapB);
		chestBitmapC = free(chestBitmapC);
		glowImage = free(glowImage);
		burstImage = free(burstImage);
		ribbonFrames = free(ribbonFrames);
		rewardPanel = free(rewardPanel);
		rewardPanelWithCount = free(rewardPanelWithCount);
		itemIcon = free(itemIcon);
		redeemBackground = free(redeemBackground);
		cancelIdle = free(cancelIdle);
		confirmIdle = free(confirmIdle);
		confirmPressed = free(confirmPressed);
		panelBg = free(panelBg);
		okNormal = free(okNormal);
		okPressed = free(okPressed);
		cancelNormal = free(cancelNormal);
		// bannerFrames last; after this every bitmap field declared here is null and every loader
		// decodes again on its next call.
		bannerFrames = free(bannerFrames);
	}
}

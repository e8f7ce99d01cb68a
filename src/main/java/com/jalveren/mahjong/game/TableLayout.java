/*
 * Holds the screen positions, sizes, animation curves and shared layout objects of a mahjong table
 * as public static fields that drawing and input code reads by name. There are no methods: every
 * value is set once when the class is first initialised, in declaration order, and the layout
 * objects are built at that moment from literals or from ints declared above them. No field is
 * final, so any code may reassign one and every later reader sees the new value. The lists and
 * result panels start as null and are left for other code to fill.
 */
package com.jalveren.mahjong.game;

import java.util.List;

/**
 * Being final only stops subclassing; the fields themselves stay writable, so moving an element at
 * runtime means assigning the field here rather than editing a copy elsewhere.
 */
public final class TableLayout {

    /**
     * Plain ints read directly by name; none of them feeds a derived value in this class, so
     * changing one affects only the code that reads it.
     */
    public static int boardWidth = 300;
    public static int playerCount = 2;
    public static int dealerSeat = 1;
    public static int tileWidth = 80;
    public static int scoreLimit = 1000;
    public static int handY = 226;
    public static int maxMelds = 4;
    public static int tileGap = 16;
    public static int discardX = 447;
    public static int discardY = 433;
    public static int rowCount = 12;
    public static int wallX = 465;
    public static int wallDepth = 25;
    public static int wallY = 427;
    public static int actionY = 467;
    public static int pileY = 452;
    public static int flowerY = 480;
    public static int bannerWidth = 668;
    public static int bannerY = 408;
    public static int timerX = 61;
    public static int settleY = 451;
    public static int timerGap = 66;
    public static int overlayY = 464;
    public static int dieX = 177;
    public static int overlayX = 464;
    public static int dieY = 289;
    public static int handLeftX = 295;
    public static int diceSize = 29;
    public static int tileHeight = 24;
    public static int tileSpacing = 54;
    public static int tileRows = 26;
    public static int tableWidth = 744;
    public static int dieCount = 4;
    public static int tableHeight = 771;
    public static int zeroOffset = 0;
    public static int infoY = 750;
    public static int infoGap = 43;
    public static int pinX = 300;
    public static int chatY = 554;
    public static int chatWidth = 100;
    public static int scoreY = 380;
    public static int emoteY = 332;
    public static int emoteX = 170;
    public static int emoteWidth = 427;
    public static int emoteHeight = 170;
    public static int nameY = 88;
    public static int nameX = 306;
    public static int nameGap = 119;
    public static int nameHeight = 318;
    public static int avatarX = 133;
    public static int avatarY = 328;
    public static int avatarSize = 149;
    public static int avatarGap = 306;
    public static int iconX = 185;
    public static int iconY = 318;
    public static int iconSize = 199;
    public static int iconGap = 328;
    public static int moneyX = 217;
    public static int moneyY = 306;
    public static int moneyWidth = 241;
    public static int moneyHeight = 318;
    public static int clockX = 255;
    public static int clockY = 328;
    public static int clockSize = 237;
    public static int winY = 452;
    public static int winWidth = 591;
    public static int winRound = 18;
    /**
     * The four result panels stay null until other code assigns them, so any reader must check for
     * null before drawing or querying one.
     */
    public static ResultPanel leftSlot = null;
    public static ResultPanel topSlot = null;
    public static ResultPanel rightSlot = null;
    public static ResultPanel bottomSlot = null;
    /**
     * Each panel is built once at class initialisation; left and right put their first pair at the
     * same height (187) and exactly 466 apart horizontally (154 vs 620, 158 vs 624).
     */
    public static CooldownIcon centerPanel = new CooldownIcon(386, 43, 390, 96, 480, 34);
    public static CooldownIcon leftPanel = new CooldownIcon(154, 187, 158, 240, 81, 117);
    public static CooldownIcon rightPanel = new CooldownIcon(620, 187, 624, 240, 630, 116);
    /**
     * Badge and corner of the same side share their first argument (bottom 70, left 60, right 61,
     * top 72); badges pass nine numbers and corners five, so the two groups go through different
     * TileSlot constructors.
     */
    public static TileSlot bottomBadge = new TileSlot(70, 385, 49, 400, 56, 372, 118, 372, 118);
    public static TileSlot leftBadge = new TileSlot(60, 163, 197, 170, 204, 139, 268, 139, 268);
    public static TileSlot rightBadge = new TileSlot(61, 630, 197, 637, 204, 605, 268, 605, 268);
    public static TileSlot topBadge = new TileSlot(72, 394, 304, 400, 321, 372, 382, 372, 382);
    public static TileSlot bottomLeftCorner = new TileSlot(70, 71, 0, 86, 6);
    public static TileSlot leftCorner = new TileSlot(60, 0, 201, 7, 208);
    public static TileSlot rightCorner = new TileSlot(61, 793, 201, 800, 208);
    public static TileSlot topLeftCorner = new TileSlot(72, 0, 406, 7, 423);

    // Seat layouts (player positions around table)
    public static SeatLayout northSeat = new SeatLayout(SeatPosition.Position_North, 672, 33, 35, -16, 16, 36, 7, 0, 573, 94, 28, 36);
    /**
     * Some of these arguments reappear as the hand anchors declared later: west 65,68 and east
     * 754,344 match westHand and eastHand, and south's 376 matches southHandY; they are separate
     * copies, so moving one does not move the other.
     */
    public static SeatLayout westSeat = new SeatLayout(SeatPosition.Position_West, 65, 68, 18, -10, 6, 19, 13, 15, 105, 108, 35, 18);
    public static SeatLayout eastSeat = new SeatLayout(SeatPosition.Position_East, 754, 344, 18, -10, 9, 19, 11, 15, 715, 306, 35, 18);
    public static SeatLayout southSeat = new SeatLayout(SeatPosition.Position_South, 99, 376, 45, -19, 10, 46, 8, 0, 253, 325, 28, 36);

    public static int pondLeft = 300;
    public static int pondTop = 278;
    public static int pondRight = 345;
    public static int pondBottom = 280;
    public static int pondCenterX = 395;
    public static int pondCenterY = 313;
    public static int pondWidth = 395;
    public static int pondGap = 90;
    public static int seatWidth = 103;
    public static int seatHeight = 196;
    public static int seatX = 681;
    public static int seatY = 196;
    public static int seatSpacing = 405;
    public static int seatOffsetX = 295;
    public static int seatOffsetY = 405;
    public static int seatMarginX = 87;
    public static int seatMarginY = 114;
    public static int cardX = 184;
    public static int cardY = 691;
    public static int cardWidth = 184;
    public static int cardHeight = 71;
    public static int cardGap = 403;
    public static int infoWidth = 155;
    public static int infoHeight = 26;
    public static int infoGapX = 21;
    public static int infoGapY = 166;
    public static int infoRightX = 812;
    public static int infoRightY = 166;
    public static int infoBottomY = 218;
    public static int infoCornerX = 124;
    public static int infoCornerY = 282;
    public static int promptX = 175;
    public static int promptY = 397;
    public static int promptWidth = 175;
    public static int promptHeight = 501;
    public static int promptGap = 175;

    public static int notifyX = 268;
    public static int notifyY = 382;
    public static int notifyWidth = 499;
    public static int notifyHeight = 172;
    public static int notifyGap = 78;
    public static int cursorX = 585;
    public static int cursorY = 130;
    public static int cursorSize = 20;
    public static int cursorGap = 20;
    public static int cursorPad = 20;
    public static int cursorInset = 20;
    public static int highlightX = 185;
    public static int highlightY = 148;

    /**
     * These constructors receive infoWidth, infoGapX, cardHeight and the others by value as they
     * stand at initialisation, so a later assignment to those ints never reaches these objects;
     * the ints must stay declared above this line, since naming them before their declaration
     * would be an illegal forward reference.
     */
    public static InfoLayout leftInfo = new InfoLayout(116, 45, infoWidth, infoHeight, 186, 97, 211, 94, 141, 61);
    public static InfoLayout upperLeftInfo = new InfoLayout(37, 249, infoGapX, infoGapY, 180, 161, 179, 159, 23, 272);
    public static InfoLayout upperRightInfo = new InfoLayout(791, 249, infoRightX, infoRightY, 613, 161, 636, 159, 795, 272);
    public static InfoLayout lowerInfo = new InfoLayout(40, 413, cardHeight, cardGap, 610, 338, 623, 332, 29, 372);

    public static int tileRowY = 251;
    public static int tileRowX = 297;
    public static int tileRowGap = 259;
    public static int sideX = 299;
    public static int sideY = 364;
    public static int sideGap = 299;
    public static int sideHeight = 469;
    public static int sideWidth = 299;
    public static int deckX = 566;
    public static int deckY = 305;
    public static int deckGap = 182;
    public static int drawX = 262;
    public static int drawY = 222;
    public static int discardSpacing = 288;
    public static int discardWidth = 432;
    public static int discardHeight = 262;
    public static int meldX = 472;
    public static int meldY = 288;
    public static int meldGap = 59;
    public static int meldWidth = 262;
    public static int meldHeight = 98;
    public static int flowerX = 288;
    public static int flowerGap = 309;
    public static int bonusX = 262;
    public static int bonusY = 348;
    public static int bonusGap = 288;
    public static int logX = 559;
    public static int logY = 262;
    public static int logWidth = 598;
    public static int logGap = 288;
    public static int timeoutX = 344;
    public static int timeoutY = 257;
    public static int timeoutGap = 344;
    public static int countdownX = 33;
    public static int countdownY = 543;
    public static int scoreX = 138;
    public static int scoreWidth = 145;
    public static int scoreGap = 138;
    public static int resultX = 366;
    public static int resultY = 270;
    public static int resultGap = 366;
    public static int selectX = 40;
    public static int selectY = 573;
    public static int selectWidth = 159;
    public static int selectHeight = 169;
    public static int selectGap = 159;
    public static int hintX = 328;
    public static int hintY = 268;
    public static int hintGap = 328;
    public static int handSpacing = 9;
    public static int handRightX = 583;
    public static int handWidth = 173;
    public static int handHeight = 97;
    public static int handGap = 173;
    public static int buttonX = 350;
    public static int buttonY = 272;
    public static int buttonGap = 350;
    public static int buttonPad = 30;
    public static int dialogX = 557;
    public static int dialogWidth = 152;
    public static int dialogHeight = 141;
    public static int dialogGap = 152;
    public static int menuX = 312;
    public static int menuY = 286;
    public static int menuGap = 312;
    public static int menuPad = 52;
    public static int menuWidth = 508;
    public static int tipX = 172;
    public static int tipY = 100;
    public static int tipGap = 172;

    public static int frameWidth = 596;
    public static int frameMargin = 19;
    public static int frameInset = 18;
    public static int frameBorder = 35;
    public static int frameRadius = 44;
    public static int shadowX = 65;
    public static int shadowY = 74;
    public static int shadowWidth = 754;
    public static int shadowGap = 363;
    public static int glowSize = 184;
    public static int glowX = 32;
    public static int glowY = 104;
    public static int glowGap = 378;
    public static int glowAlpha = 55;
    public static int glowPad = 55;
    public static int fadeWidth = 778;
    public static int fadeX = 105;
    public static int fadeY = 108;
    public static int fadeGap = 714;

    public static int flashX = 336;
    public static int flashY = 616;
    public static int flashGap = 98;
    public static int pulseX = 254;
    public static int pulseY = 320;
    public static int pulseGap = 186;
    public static int pulseSize = 197;
    public static int blinkX = 621;
    public static int blinkY = 198;
    public static int blinkGap = 326;
    public static int rotateX = 137;
    public static int rotateY = 481;
    public static int rotateGap = 247;
    public static int zoomX = 406;
    public static int zoomY = 209;
    public static int zoomGap = 415;
    public static int slideX = 188;
    public static int slideY = 377;
    public static int slideGap = 227;
    public static int wobbleX = 457;
    public static int wobbleY = 227;
    public static int wobbleGap = 415;
    public static int bounceX = 261;
    public static int bounceY = 0;
    public static int bounceGap = 202;
    public static int spinX = 567;
    public static int spinY = 311;
    public static int spinGap = 854;
    public static int jumpY = 311;

    /**
     * All four curves hold 13 entries, so one index is valid in each; the scale falls from 3.0 in
     * steps of 0.5 to 1.5, dips to 0.92 and 0.96, then holds 1.0 from index 6 on.
     */
    public static float[] scaleCurve = new float[]{3.0f, 2.5f, 2.0f, 1.5f, 0.92f, 0.96f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Rises by 50 per entry from 50 to 200, reaching full 255 at index 4, the same index where
     * scaleCurve first drops below 1.0.
     */
    public static int[] alphaCurve = new int[]{50, 100, 150, 200, 255, 255, 255, 255, 255, 255, 255, 255, 255};
    /**
     * Stays 0.0 for the first four entries, then climbs by 0.125 per entry from 1.0 at index 4 to
     * 2.0 at index 12.
     */
    public static float[] angleCurve = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.125f, 1.25f, 1.375f, 1.5f, 1.625f, 1.75f, 1.875f, 2.0f};
    /**
     * Holds 255 for six entries, then drops by 32 per entry from 224 to 32, so the last value is
     * still not fully transparent.
     */
    public static int[] fadeCurve = new int[]{255, 255, 255, 255, 255, 255, 224, 192, 160, 128, 96, 64, 32};

    /**
     * Starts as null, like skTs, historyList and centerFrames. Readers must handle null
     * until some other code assigns a list. These use the raw List type, so element types are not
     * checked at compile time.
     */
    public static List skView = null;
    public static List skTs = null;

    /**
     * Each row passes four x,y pairs; north and south list the same four x values (593, 476, 365,
     * 250) and differ only in y (87 vs 380), while west and east share the same four y values and
     * differ only in x (110 vs 749).
     */
    public static SpriteFactory northMeldRow = new SpriteFactory(593, 87, 476, 87, 365, 87, 250, 87);
    public static SpriteFactory southMeldRow = new SpriteFactory(593, 380, 476, 380, 365, 380, 250, 380);
    public static SpriteFactory westMeldRow = new SpriteFactory(110, 181, 110, 238, 110, 300, 110, 125);
    public static SpriteFactory eastMeldRow = new SpriteFactory(749, 181, 749, 238, 749, 300, 749, 125);

    /**
     * easeCurve and easeAlpha both hold 7 entries; the alpha reaches 255 at index 3 while the
     * curve still rises by 0.1 per step until 1.0 at index 6.
     */
    public static float[] easeCurve = new float[]{0.3f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
    public static int[] easeAlpha = new int[]{100, 150, 200, 255, 255, 255, 255};

    public static List historyList = null;
    public static int historyX = 426;
    public static int historyY = 142;
    public static int historyWidth = 253;
    public static int historyHeight = 221;
    public static int historyGap = 599;
    public static int historyPad = 221;
    public static int historyRight = 426;
    public static int historyBottom = 315;

    /**
     * All eight offset and spacing arrays hold 16 entries, and every one of them keeps its first
     * eight entries unchanged (offset 0, spacing 8); only indices 8 to 15 differ from array to
     * array.
     */
    public static int[] dropStartOffsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, -40, -79, -119, -159, -198, -238, -277, -317};
    public static int[] dropSpacing = new int[]{8, 8, 8, 8, 8, 8, 8, 8, -19, -46, -73, -101, -128, -155, -182, -209};
    /**
     * raiseOffsets and sinkOffsets are exact negatives of each other entry by entry (for example
     * 99 and -99 at index 9), and both keep spacing 8 at every index.
     */
    public static int[] raiseOffsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 50, 99, 149, 198, 248, 297, 347, 396};
    public static int[] raiseSpacing = new int[]{8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};
    public static int[] sinkOffsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, -50, -99, -149, -198, -248, -297, -347, -396};
    public static int[] sinkSpacing = new int[]{8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};
    /**
     * Holds the same values as sinkOffsets but is a separate array, so changing an element of one
     * leaves the other untouched; only shiftSpacing grows, by about 25 per entry from 33 to 209.
     */
    public static int[] shiftOffsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, -50, -99, -149, -198, -248, -297, -347, -396};
    public static int[] shiftSpacing = new int[]{8, 8, 8, 8, 8, 8, 8, 8, 33, 58, 83, 109, 134, 159, 184, 209};
    /**
     * Rises roughly a quarter at a time (0, 64, 128, 191) to 255 at index 4 and holds 255 for the
     * remaining entries.
     */
    public static int[] shadeLevels = new int[]{0, 64, 128, 191, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255};
    /**
     * Rises by 0.1 from 0.6 to a peak of 1.0 at index 4, falls by 0.1 back to 0.7 at index 7, then
     * falls more slowly by 0.025 per entry to 0.5 at index 15.
     */
    public static float[] brightnessCurve = new float[]{0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 0.9f, 0.8f, 0.7f, 0.675f, 0.65f, 0.625f, 0.6f, 0.575f, 0.55f, 0.525f, 0.5f};

    /**
     * tiltAngles and tiltAlphas both hold 21 entries; the first seven angles fall by 15 from 90 to
     * 0, matching the alphas that rise by 40 from 0 to 200 and reach 255 at index 6.
     */
    public static int[] tiltAngles = new int[]{90, 75, 60, 45, 30, 15, 0, 0, 0, 0, 0, 0, 0, 7, 1, 9, -17, -24, -31, -40, -53};
    /**
     * Holds 255 from index 6 to 11, then drops by 28 per entry from 224 at index 12 to exactly 0
     * at index 20.
     */
    public static int[] tiltAlphas = new int[]{0, 40, 80, 120, 160, 200, 255, 255, 255, 255, 255, 255, 224, 196, 168, 140, 112, 84, 56, 28, 0};

    /**
     * Only index 10 is non-zero (5); every other entry is 0.
     */
    public static int[] markerSteps = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static List centerFrames = null;
    public static int eventX = 455;
    public static int eventY = 131;
    public static int turnX = 222;
    public static int turnY = 237;
    public static int turnWidth = 635;
    public static int turnHeight = 237;
    public static int turnGap = 455;
    public static int winnerX = 320;
    public static int winnerY = 116;
    public static int winnerGap = 36;
    public static int loserX = 185;
    public static int loserY = 65;
    public static int loserGap = 55;
    public static int tingX = 252;
    public static int tingY = 76;
    public static int tingGap = 140;
    public static int gangX = 414;
    public static int gangY = 64;
    public static int gangGap = 170;

    /**
     * Five entries whose two arguments are always equal, growing by 30 from 133 to 253; an index
     * outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static Slot[] sizeTable = new Slot[]{
        new Slot(133, 133),
        new Slot(163, 163),
        new Slot(193, 193),
        new Slot(223, 223),
        new Slot(253, 253)
    };

    public static int hoverX = 144;
    public static int hoverY = 291;
    public static int hoverGap = 25;
    public static int hoverOffset = -6;
    public static int hoverRightX = 561;
    public static int hoverRightY = 260;
    public static int hoverRightWidth = 638;
    public static int hoverRightHeight = 260;
    public static int dragX = 560;
    public static int dragY = 238;
    public static int dragWidth = 592;
    public static int dragHeight = 300;
    public static int dragGap = 554;
    public static int snapX = 153;
    public static int snapY = 179;
    public static int snapWidth = 354;
    public static int snapHeight = 350;
    public static int snapGap = 354;
    public static int undoX = 533;
    public static int undoY = 354;
    public static int undoWidth = 645;
    public static int undoHeight = 363;
    public static int undoGap = 610;
    public static int undoPad = 415;

    /**
     * Table positions in the 854x480 design. The south hand runs along y 376..436, the discards of
     * the four seats fill the middle (SeatLayout), and what is added here keeps clear of them:
     * played tiles fly from a hand to a spot beside that seat's discards, the action bar sits in
     * the free strip below the south hand, the turn arrows in the gap between the north and south
     * discards.
     */
    public static int tileStep = 19;
    public static int outCardHoldTime = 500;
    /**
     * Hand anchors per seat; east and south sit near the right and bottom of the 854x480 design,
     * west and north near the left and top.
     */
    public static int eastHandX = 754;
    public static int eastHandY = 344;
    public static int southHandX = 400;
    public static int southHandY = 376;
    public static int westHandX = 65;
    public static int westHandY = 68;
    public static int northHandX = 420;
    public static int northHandY = 33;
    /**
     * Landing spots for played tiles; south and west share y 262, so those two land on one
     * horizontal line, while east (110) and north (124) sit higher.
     */
    public static int eastOutX = 605;
    public static int eastOutY = 110;
    public static int southOutX = 600;
    public static int southOutY = 262;
    public static int westOutX = 211;
    public static int westOutY = 262;
    public static int northOutX = 224;
    public static int northOutY = 124;

    // Action effects (peng, gang, hu, zimo, yun), one spot per seat in the strip between the north
    // and south discards, west to east, with the turn arrows in the middle
    public static int pengEastX = 555;
    public static int pengEastY = 210;
    public static int pengSouthX = 470;
    public static int pengSouthY = 210;
    public static int pengWestX = 215;
    public static int pengWestY = 210;
    public static int pengNorthX = 300;
    public static int pengNorthY = 210;
    /**
     * These aliases copy the peng values once, at class initialisation; reassigning pengEastX
     * later moves only the peng effect, and gang, hu, zimo and yun keep the old spot unless they
     * are reassigned too.
     */
    public static int gangEastX = pengEastX;
    public static int gangEastY = pengEastY;
    public static int gangSouthX = pengSouthX;
    public static int gangSouthY = pengSouthY;
    public static int gangWestX = pengWestX;
    public static int gangWestY = pengWestY;
    public static int gangNorthX = pengNorthX;
    public static int gangNorthY = pengNorthY;
    public static int huEastX = pengEastX;
    public static int huEastY = pengEastY;
    public static int huSouthX = pengSouthX;
    public static int huSouthY = pengSouthY;
    public static int huWestX = pengWestX;
    public static int huWestY = pengWestY;
    public static int huNorthX = pengNorthX;
    public static int huNorthY = pengNorthY;
    public static int zimoEastX = pengEastX;
    public static int zimoEastY = pengEastY;
    public static int zimoSouthX = pengSouthX;
    public static int zimoSouthY = pengSouthY;
    public static int zimoWestX = pengWestX;
    public static int zimoWestY = pengWestY;
    public static int zimoNorthX = pengNorthX;
    public static int zimoNorthY = pengNorthY;
    public static int yunEastX = pengEastX;
    public static int yunEastY = pengEastY;
    public static int yunSouthX = pengSouthX;
    public static int yunSouthY = pengSouthY;
    public static int yunWestX = pengWestX;
    public static int yunWestY = pengWestY;
    public static int yunNorthX = pengNorthX;
    public static int yunNorthY = pengNorthY;

    // Turn arrows around the table centre (427, 228)
    public static int turnNorthX = 412;
    /**
     * North and south arrows share x 412 and sit 30 apart vertically (206 and 236); west and east
     * share y 213 and sit 55 apart horizontally (392 and 447).
     */
    public static int turnNorthY = 206;
    public static int turnSouthX = 412;
    public static int turnSouthY = 236;
    public static int turnWestX = 392;
    public static int turnWestY = 213;
    public static int turnEastX = 447;
    public static int turnEastY = 213;

    // Action bar and its buttons (each 60x36) below the south hand
    public static int actionBarX = 560;
    public static int actionBarY = 440;
    /**
     * Buttons step 66 to the right, which with the 60-wide buttons leaves a 6-pixel gap; the pass
     * button spans 768 to 828, inside the 854 width, and every button sits 2 below the bar's top
     * at 440.
     */
    public static int pengButtonX = 570;
    public static int pengButtonY = 442;
    public static int gangButtonX = 636;
    public static int gangButtonY = 442;
    public static int huButtonX = 702;
    public static int huButtonY = 442;
    public static int passButtonX = 768;
    public static int passButtonY = 442;

    // Choice panels for two or three peng/gang candidates, over the table centre
    public static int twoChoicePanelX = 277;
    public static int twoChoicePanelY = 185;
    /**
     * Choices step 145 to the right; each panel starts 10 left of and 20 above its first choice,
     * and the three-choice panel starts 70 further left than the two-choice one to fit its extra
     * slot.
     */
    public static int twoChoiceFirstX = 287;
    public static int twoChoiceFirstY = 205;
    public static int twoChoiceSecondX = 432;
    public static int twoChoiceSecondY = 205;
    public static int threeChoicePanelX = 207;
    public static int threeChoicePanelY = 185;
    public static int threeChoiceFirstX = 217;
    public static int threeChoiceFirstY = 205;
    public static int threeChoiceSecondX = 362;
    public static int threeChoiceSecondY = 205;
    public static int threeChoiceThirdX = 507;
    public static int threeChoiceThirdY = 205;

    // Trustee icon, and the spot off the right edge it slides in from
    public static int trusteeIconX = 786;
    public static int trusteeIconY = 110;
    /**
     * The hidden x equals the 854-pixel design width, so the icon starts just past the right edge
     * and slides 68 left to 786 at the same height.
     */
    public static int trusteeHiddenX = 854;
    public static int trusteeHiddenY = 110;

    // Result screen: score badge per seat, under the seat's label, and the gold won
    public static int northX = 426;
    /**
     * West and east sit 173 on either side of the shared north and south x of 426 (253 and 599),
     * so the four badges are symmetric about that column.
     */
    public static int northY = 172;
    public static int southX = 426;
    public static int southY = 345;
    public static int westX = 253;
    public static int westY = 251;
    public static int eastX = 599;
    public static int eastY = 251;
    /**
     * The gold spot lies below the south badge (y 400 vs 345) and to the right of it, level with
     * the east badge's x.
     */
    public static int goldX = 600;
    public static int goldY = 400;
}

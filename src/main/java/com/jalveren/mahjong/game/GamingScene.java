/*
 * Runs the in-game table screen. draw first empties GameGlobals.syncMessageQueue, turning each
 * GameEvent into tweens, frame animations, sounds and selection resets, then paints the table,
 * avatars and info panels, the other seats' hands, every seat's melds and discards, and finally
 * the South hand with its discard guide. handleTouch turns touches into requests on
 * ApplicationContext.sendQueue: the peng, gang, hu and pass buttons gated by bits of
 * roundRules.actionMask, the gang choice panel, drag-to-discard of South tiles, a swipe on the
 * trustee icon, and corner taps passed on to Scene. Hand hit tests use the tile positions that the
 * last draw stored in cardXOffset and cardYOffset, so a draw must come before touches on the hand
 * mean anything. onEnter loads bitmaps and resets state, fastUpdate and slowUpdate advance the
 * effects, and canExit waits until all of them have finished.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.sound.SoundPlayer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Scene for a round in progress. Each draw first applies queued GameEvents, then paints the
 * table, the seats and the South hand. update adds tweens, frame animations, action buttons
 * and the turn indicator. South is the local seat and the only one that takes hand input.
 */
public final class GamingScene extends BaseScene
{
	/**
	 * Keeps the Scene used for corner-tap selection, the table object that is also handed to
	 * ImageLoader.getInstance, and the handler. Game state is not reset here; onEnter does that.
	 */
	public GamingScene(Scene scene, Open_Table openTable, Handler handler)
	{
		this.openTable = openTable;
		this.scene = scene;
		// Avatars of other seats are fetched from this loader by URL in draw.
		cardCache = ImageLoader.getInstance(openTable);
		this.handler = handler;
	}
	
	/**
	 * Maps a seat's dingqueColor to one of three icons: 0, 1 and 2 pick typeIcon0, typeIcon1 and
	 * typeIcon2. Any other value returns null, and draw passes that null straight to drawTypeIcon.
	 */
	public static Bitmap getTypeBitmap(byte color)
	{
		switch (color)
		{
		case 0:
			return GameBitmaps.typeIcon0;
		case 1:
			return GameBitmaps.typeIcon1;
		case 2:
			return GameBitmaps.typeIcon2;
		}
		return null;
	}
	
	/**
	 * Static. drawSelectedAndGoodCards resets both to 9 every frame, and onTick decrements them
	 * only while tableMirrored is set.
	 */
	public static int drawOffsetX = 9;
	public static int drawOffsetY = 9;
	
	public static boolean firstRun = true;
	
	private boolean tableMirrored = false;
	/**
	 * Trusteeship state that update has last animated. When GameGlobals.isTrusteeship differs from
	 * it, update starts a slide of the trustee icon and copies the new state here, so each change
	 * animates once.
	 */
	private boolean panelOpen = false;
	public boolean paused = false;
	
	/**
	 * Set false by drawSelectedAndGoodCards while South has hu. handleTouch only handles hand
	 * tiles while this is true and actionMask is 0.
	 */
	private boolean canSelectCard = true;
	/**
	 * Pressed flags for the peng, gang, hu and pass buttons, read only by update. When one is
	 * true, its pressed bitmap replaces the enabled or disabled one.
	 */
	private Boolean firstButtonDown = false;
	private Boolean secondButtonDown = false;
	private Boolean thirdButtonDown = false;
	private Boolean fourthButtonDown = false;
	
	/**
	 * Gang candidates waiting for the player's pick. While this holds two or three codes, update
	 * shows the choice panel and handleTouch hit-tests its slots instead of the action buttons. It
	 * is cleared after a pick, on enNotify and in onEnter.
	 */
	private byte[] pendingChoices = null;
	/**
	 * Holds the most recent request built for ApplicationContext.sendQueue.
	 */
	private ByteBuffer pendingPacket;
	
	/**
	 * Frame animations started by the yun, peng, gang, hu and zimo events, in that order. They are
	 * static, and both onEnter and onExit set them to null.
	 */
	private static DigitCounter hintAnimation = null;
	private static DigitCounter actionAnimation = null;
	private static DigitCounter countAnimation = null;
	private static DigitCounter resultAnimation = null;
	private static DigitCounter tipAnimation = null;
	
	/**
	 * Slide tween of the trustee icon, started by update whenever trusteeship changes.
	 */
	private static TweenSprite maskEffect = null;
	/**
	 * Tween of a discarded tile moving to its discard spot. Each new discard replaces it;
	 * enOutCardDone and the peng, hu, zimo and gang events clear it.
	 */
	private static TweenSprite cardEffect = null;
	
	/**
	 * Trustee swipe state: 0 idle, 1 after a press on the icon, with swipeStartX holding the press
	 * X.
	 */
	private static int swipeState = 0;
	private static int swipeStartX = 0;
	
	public Handler handler = null;
	private ImageLoader cardCache = null;
	
	Context context = null;
	
	Open_Table openTable;
	
	Scene scene;
	
	/**
	 * Reorders the list in place with DescendingIntegerComparator. indexList and rangeList call it
	 * only when their reverse flag is set.
	 */
	private static void sortIndices(ArrayList list)
	{
		Collections.sort(list, new DescendingIntegerComparator());
	}
	
	/**
	 * Returns 0 to count-1, or an empty list for 0 or less. When the flag is set, the list is
	 * reordered with DescendingIntegerComparator, which sets the caller's paint order.
	 */
	private static ArrayList indexList(int count, boolean reverse)
	{
		ArrayList arr = new ArrayList();
		for (int i = 0; i < count; i++)
		{
			arr.add(i);
		}
		if (reverse)
		{
			sortIndices(arr);
		}
		return arr;
	}
	
	/**
	 * Half-open range [start, end). It is empty when the start is not below the end.
	 */
	private static ArrayList rangeList(int start, int end, boolean reverse)
	{
		ArrayList arr = new ArrayList();
		for (int i = start; i < end; i++)
		{
			arr.add(i);
		}
		if (reverse)
		{
			sortIndices(arr);
		}
		return arr;
	}
	
	/**
	 * Paints each of a seat's melds through seatLayout.drawTile, addressed by meld index and slot.
	 * Kinds 8 and 16 draw three tiles: face up when publicCard is 1, and okBack otherwise. Kind 16
	 * then adds a face-up fourth tile in slot 3. A meld of any other kind draws nothing. With
	 * reverse set, both melds and slots come in comparator order.
	 */
	public static void drawWeaves(Canvas canvas, SeatLayout seatLayout, Bitmap[][] bitmapsok,
			Bitmap okBack, ChairInfo chairInfo, boolean reverse)
	{
		for (Integer weaveIndex : (ArrayList<Integer>) indexList(chairInfo.weaves.size(), reverse))
		{
			Weave weave = (Weave) chairInfo.weaves.get(weaveIndex);
			// Tile codes hold the bitmap row in code / 16 and a 1-based column in code % 16. For
			// example, code 35 gives column 35 % 16 - 1 = 2 and row 35 / 16 = 2, so
			// bitmapsok[2][2].
			int cardtargetx = weave.centerCard % 16 - 1;
			int cardtargety = weave.centerCard / 16;
			switch (weave.kind)
			{
			case 8: 
			case 16: 
				for (Integer tileSlot : (ArrayList<Integer>) indexList(3, reverse))
				{
					if (weave.publicCard == 1)
					{
						Bitmap tile = bitmapsok[cardtargety][cardtargetx];
						seatLayout.drawTile(canvas, tile, weaveIndex, tileSlot);
					}
					else
					{
						seatLayout.drawTile(canvas, okBack, weaveIndex, tileSlot);
					}
				}
				break;
			}
			// The fourth tile of kind 16 is face up whatever publicCard says. It is painted after
			// the three-slot loop, so it covers them where they overlap.
			if (weave.kind == 16)
			{
				Bitmap fourthTile = bitmapsok[cardtargety][cardtargetx];
				seatLayout.drawTile(canvas, fourthTile, weaveIndex, 3);
			}
		}
	}
	
	/**
	 * Paints a seat's concealed hand. Before hu, every tile uses backTile with backFace true.
	 * After hu every tile shows backOutTile, except for a win that is not zimo, where the last
	 * tile is shown face up from bitmapsturn. Positions come from drawTileAt with the meld count,
	 * the hand size and the index.
	 */
	private static void drawTileRow(Canvas canvas, SeatLayout seatLayout, Bitmap[][] bitmapsturn, Bitmap backOutTile, Bitmap backTile, ChairInfo chairInfo, boolean reverse)
	{
		for (Integer i : (ArrayList<Integer>) indexList(chairInfo.cardCount, reverse))
		{
			Bitmap tile;
			boolean backFace = false;
			if (chairInfo.hu)
			{
				if ((!chairInfo.zimo) && (i == chairInfo.cardCount - 1))
				{
					tile = bitmapsturn[(chairInfo.cards[i] / 16)][(chairInfo.cards[i] % 16 - 1)];
				}
				else
				{
					tile = backOutTile;
				}
			}
			else
			{
				backFace = true;
				tile = backTile;
			}
			seatLayout.drawTileAt(canvas, tile, chairInfo.weaves.size(), chairInfo.cardCount, i, backFace);
		}
	}
	
	/**
	 * Paints each of a seat's cardCount hand tiles face up. Positions are computed from the meld
	 * count and hand size, in comparator order when reverse is set.
	 */
	public static void drawFaceTiles(Canvas canvas, SeatLayout seatLayout, Bitmap[][] bitmapsok, ChairInfo chairInfo, boolean reverse)
	{
		for (Integer i : (ArrayList<Integer>) indexList(chairInfo.cardCount, reverse))
		{
			Bitmap tile = bitmapsok[(chairInfo.cards[i] / 16)][(chairInfo.cards[i] % 16 - 1)];
			seatLayout.drawTileAt(canvas, tile, chairInfo.weaves.size(), chairInfo.cardCount, i);
		}
	}
	
	/**
	 * Paints a seat's discards row by row. Indices are grouped into full rows of tilePerRow plus a
	 * final partial row. flipLayout reorders the indices inside each row, and reverse walks the
	 * rows from last to first. Example: 8 discards at 6 per row give rows 0..5 and 6..7, and
	 * reverse puts the second row first. tilePerRow must be positive, because it is a divisor.
	 */
	private static void drawSortedTiles(Canvas canvas, SeatLayout seatLayout, Bitmap[][] bitmapsturn, Bitmap backTile,
			Bitmap backDiscard, ChairInfo chairInfo, int tilePerRow, boolean flipLayout, boolean reverse)
	{
		ArrayList rows = new ArrayList();
		int fullRows = chairInfo.discardCount / tilePerRow;
		for (int row = 0; row < fullRows; row++)
		{
			rows.add(rangeList(row * tilePerRow, (row + 1) * tilePerRow, flipLayout));
		}
		// Final partial row. It is empty when discardCount is a multiple of tilePerRow; for
		// example, 12 at 6 per row gives the range [12, 12).
		rows.add(rangeList(fullRows * tilePerRow, chairInfo.discardCount, flipLayout));
		ArrayList order = new ArrayList();
		if (reverse)
		{
			for (int row = rows.size() - 1; row >= 0; row--)
			{
				order.addAll((ArrayList) rows.get(row));
			}
		}
		else
		{
			for (int row = 0; row < rows.size(); row++)
			{
				order.addAll((ArrayList) rows.get(row));
			}
		}
		for (Integer i : (ArrayList<Integer>) order)
		{
			int j = chairInfo.discardCards[i] % 16 - 1;
			int k = chairInfo.discardCards[i] / 16;
			Bitmap tile = bitmapsturn[k][j];
			seatLayout.drawTileByIndex(canvas, tile, i);
			// A disabled discard is covered with backTile. If the global firstButtonDown flag is
			// up at that moment, pending code 3 is raised with this card and the flag is lowered,
			// so it fires once until the flag is set again.
			if (chairInfo.discardDisabled[i])
			{
				if (GameGlobals.firstButtonDown)
				{
					Scene.setPending(3, chairInfo.discardCards[i]);
					GameGlobals.firstButtonDown = false;
				}
				seatLayout.drawTileByIndex(canvas, backTile, i);
			}
			// reconnectCount and heartbeatCount hold the row and column of the tile South is
			// dragging, published at the end of handleDragTouch, and -1 otherwise. So every
			// discard of that same tile gets the backDiscard overlay. secondButtonDown raises
			// pending code 5 once in the same way.
			if ((GameGlobals.reconnectCount == k) && (GameGlobals.heartbeatCount == j))
			{
				if (GameGlobals.secondButtonDown)
				{
					Scene.setPending(5, chairInfo.discardCards[i]);
					GameGlobals.secondButtonDown = false;
				}
				seatLayout.drawTileByIndex(canvas, backDiscard, i);
			}
		}
	}
	
	/**
	 * Draws huMarker for a win that is not zimo, or zimoMarker for a zimo win, at the seat's info
	 * layout. Nothing is drawn while the seat has not won.
	 */
	private static void drawTurnMarker(Canvas canvas, InfoLayout infoLayout, ChairInfo chair)
	{
		if (chair.hu && (!chair.zimo))
		{
			canvas.drawBitmap(GameBitmaps.huMarker,
					SceneAdapter.scaleX(infoLayout.huMarkX),
					SceneAdapter.scaleY(infoLayout.huMarkY), Scene.whitePaint);
		}
		else
		{
			if (chair.hu && chair.zimo)
			{
				canvas.drawBitmap(GameBitmaps.zimoMarker,
						SceneAdapter.scaleX(infoLayout.zimoMarkX),
						SceneAdapter.scaleY(infoLayout.zimoMarkY), Scene.whitePaint);
			}
		}
	}
	
	/**
	 * Paints melds and discards for every seat, and concealed hands for all seats except South,
	 * whose hand drawSelectedAndGoodCards paints. The paint order differs per seat, and later
	 * bitmaps cover earlier ones where they overlap. The loop uses the seatIndex field, which
	 * draw, drawSelectedAndGoodCards and handleDragTouch also use, so these loops must run one
	 * after another, never nested.
	 */
	private void drawHandCards(Canvas canvas)
	{
		for (seatIndex = 0; seatIndex < GameGlobals.getActiveChairList().size(); seatIndex++)
		{
			ChairInfo chairInfo = (ChairInfo) GameGlobals.getActiveChairList().get(seatIndex);
			switch (chairInfo.position)
			{
			case Position_East:
				drawTileRow(canvas, TableLayout.eastSeat, GameBitmaps.eastTiles, GameBitmaps.sideBackTile, GameBitmaps.eastHandBack, chairInfo, true);
				drawWeaves(canvas, TableLayout.eastSeat, GameBitmaps.eastTiles, GameBitmaps.sideBackTile, chairInfo, true);
				drawSortedTiles(canvas, TableLayout.eastSeat, GameBitmaps.eastDiscardTiles, GameBitmaps.sideDiscardMark, GameBitmaps.sideDiscardHighlight, chairInfo, TableLayout.eastSeat.perRow, true, true);
				drawTurnMarker(canvas, TableLayout.upperRightInfo, chairInfo);
				break;
			// South's discards use no reordering inside a row, but the rows are reversed; its
			// melds are drawn in natural order.
			case Position_South:
				drawSortedTiles(canvas, TableLayout.southSeat, GameBitmaps.discardTiles, GameBitmaps.discardMark, GameBitmaps.discardHighlight, chairInfo, TableLayout.southSeat.perRow, false, true);
				drawWeaves(canvas, TableLayout.southSeat, GameBitmaps.meldTiles, GameBitmaps.meldBack, chairInfo, false);
				break;
			case Position_West:
				drawWeaves(canvas, TableLayout.westSeat, GameBitmaps.westTiles, GameBitmaps.sideBackTile, chairInfo, false);
				drawTileRow(canvas, TableLayout.westSeat, GameBitmaps.westTiles, GameBitmaps.sideBackTile, GameBitmaps.westHandBack, chairInfo, false);
				drawSortedTiles(canvas, TableLayout.westSeat, GameBitmaps.westDiscardTiles, GameBitmaps.sideDiscardMark, GameBitmaps.sideDiscardHighlight, chairInfo, TableLayout.westSeat.perRow, false, false);
				drawTurnMarker(canvas, TableLayout.upperLeftInfo, chairInfo);
				break;
			case Position_North:
				drawWeaves(canvas, TableLayout.northSeat, GameBitmaps.northTiles, GameBitmaps.northBackTile, chairInfo, true);
				drawTileRow(canvas, TableLayout.northSeat, GameBitmaps.northTiles, GameBitmaps.northBackTile, GameBitmaps.northHandBack, chairInfo, true);
				drawSortedTiles(canvas, TableLayout.northSeat, GameBitmaps.discardTiles, GameBitmaps.discardMark, GameBitmaps.discardHighlight, chairInfo, TableLayout.northSeat.perRow, true, false);
				drawTurnMarker(canvas, TableLayout.leftInfo, chairInfo);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Point on which the picked tile is drawn centred. handleDragTouch sets it to the touch point
	 * raised by one tile height.
	 */
	private float selectedX = 0;
	private float selectedY = 0;
	/**
	 * Position at pick-up. It is restored when a drag is released over the hand or outside South's
	 * turn.
	 */
	private float originX = 0;
	private float originY = 0;
	private int dragIndex = -1;
	/**
	 * 0 nothing picked, 1 tile picked and following the finger, 2 released back at the origin and
	 * waiting for another touch, 4 committed. The lifted tile is drawn only in states 1 to 3.
	 */
	private int dragState = 0;
	/**
	 * Hand index and code of the picked tile, -1 when none. Both must match for
	 * drawSelectedAndGoodCards to lift that tile out of the row.
	 */
	private int selectedCardIndex = -1;
	private int selectedCard = -1;
	/**
	 * Maps a tile code to an integer score from GameLogic.calcDiscardScores for the picked tile.
	 * It is drawn as the xN guide under the South turn arrow and emptied by resetSelection.
	 */
	private Map goodCardsMap = null;
	/**
	 * Code of the tile South just committed. It lets enOutCard for South keep the running tween
	 * instead of starting another, and is -1 after that event.
	 */
	private int lastDrawnCard = -1;
	
	/**
	 * Returns true only in gameMode 10001 when South's hand holds at least one tile whose row,
	 * code / 16, equals GameGlobals.maxFlowers. The scan stops at the first such tile. It uses the
	 * tileIndex field as its counter, so drawSelectedAndGoodCards calls it before starting its own
	 * tileIndex loop.
	 */
	private boolean hasSameSeatCard(ChairInfo chairInfo)
	{
		boolean isFlowerSeat = false;
		if (GameGlobals.gameMode == 10001)
		{
			for (tileIndex = 0; tileIndex < chairInfo.cardCount; tileIndex++)
			{
				if (chairInfo.cards[tileIndex] / 16 == GameGlobals.maxFlowers)
				{
					isFlowerSeat = true;
					break;
				}
			}
		}
		return isFlowerSeat;
	}
	
	/**
	 * Paints the South hand and records where each tile landed for the handleTouch hit tests. It then
	 * draws the discard guide from goodCardsMap.
	 */
	private void drawSelectedAndGoodCards(Canvas canvas)
	{
		drawOffsetX = 9;
		drawOffsetY = 9;
		
		tableMirrored = false;
		
		this.seatIndex = 0;
		while (this.seatIndex < GameGlobals.getActiveChairList().size())
		{
			ChairInfo chairInfo = (ChairInfo) GameGlobals.getActiveChairList().get(this.seatIndex);
			switch (chairInfo.position)
			{
			case Position_South:
			{
				byte[] choices = null;
				// Gang candidates are computed only when bit 0x10 is set. A single candidate makes
				// the matching hand tiles pickable below.
				if ((GameGlobals.roundRules.actionMask & 0x10) != 0)
				{
					choices = getChoices(GameGlobals.roundRules.actionCard, GameGlobals.roundRules.isSendCardAction);
				}
				
				// While a tile is lifted, tiles before it shift left by 7 scaled units. Once the
				// loop passes it, select_after shifts the remaining tiles right by 7, which opens
				// a gap around the lifted tile.
				SelectMode pickStyle = SelectMode.select_none;
				if (dragState > 0)
				{
					pickStyle = SelectMode.select_before;
				}
				boolean isSameSeat = hasSameSeatCard(chairInfo);
				for (tileIndex = 0; tileIndex < chairInfo.cardCount; tileIndex++)
				{
					int i = tileIndex;
					byte isDrawnCard = chairInfo.cards[tileIndex];
					
					// A tile counts as dragged only if both its index and its code match the
					// selection. A hand that has changed at that index since the pick therefore
					// keeps the tile in the row.
					boolean dragged = dragState > 0 && i == selectedCardIndex && isDrawnCard == selectedCard;
					if (!dragged)
					{
						int cardLow = chairInfo.cards[tileIndex] % 16 - 1;
						int cardHigh = chairInfo.cards[tileIndex] / 16;
						
						float xOffset = 0;
						switch (pickStyle)
						{
						case select_before:
							xOffset = SceneAdapter.scaleLength(-7);
							break;
						case select_after:
							xOffset = SceneAdapter.scaleLength(7);
							break;
						default:
							break;
						}
						
						// Tiles matching a pending peng card (bit 0x8) or the single gang
						// candidate are marked pickable. They are drawn 83 unscaled pixels higher
						// and skip both the shift and the masks.
						int tilePickable = 0;
						if (GameGlobals.roundRules.actionMask != 0)
						{
							if ((GameGlobals.roundRules.actionMask & 0x8) != 0)
							{
								if (chairInfo.cards[tileIndex] == GameGlobals.roundRules.actionCard)
								{
									tilePickable = 1;
								}
							}
							if ((GameGlobals.roundRules.actionMask & 0x10) != 0)
							{
								if ((choices != null) && (choices.length == 1))
								{
									if (chairInfo.cards[tileIndex] == choices[0])
									{
										tilePickable = 1;
									}
								}
							}
						}
						
						float x = TableLayout.southSeat.getTileX(chairInfo.weaves.size(), chairInfo.cardCount, tileIndex, true);
						float y = TableLayout.southSeat.getTileY(chairInfo.weaves.size(), chairInfo.cardCount, tileIndex, true);
						
						if (tilePickable != 0)
						{
							// handleTouch hit-tests against these offsets, so a tile is clickable
							// where it was last painted.
							chairInfo.cardXOffset[tileIndex] = x;
							chairInfo.cardYOffset[tileIndex] = y;
							
							canvas.drawBitmap(GameBitmaps.handTiles[cardHigh][cardLow], x, y - 83, Scene.whitePaint);
						}
						else
						{
							// the freshly drawn tile stays apart from the rest of the hand
							boolean lastOddTile = (this.tileIndex == chairInfo.cardCount - 1)
									&& (chairInfo.cardCount % 3 == 2);
							// Example: with 14 tiles, 14 % 3 == 2, so index 13 keeps its unshifted
							// x. With 13 tiles, every tile takes the shift.
							if (!lastOddTile)
							{
								x = xOffset + x;
							}
							
							chairInfo.cardXOffset[tileIndex] = x;
							chairInfo.cardYOffset[tileIndex] = y;
							
							canvas.drawBitmap(GameBitmaps.handTiles[cardHigh][cardLow], x, y, Scene.whitePaint);
							// Outside South's turn every tile is greyed. During it, tiles in row
							// maxFlowers get lackSuitMask, and when hasSameSeatCard is true the
							// other tiles get disabledMask.
							if (!GameGlobals.isDealerTurn)
							{
								canvas.drawBitmap(GameBitmaps.disabledMask, x, y, Scene.whitePaint);
							}
							else if (cardHigh == GameGlobals.maxFlowers)
							{
								canvas.drawBitmap(GameBitmaps.lackSuitMask, x, y, Scene.whitePaint);
							}
							else if (isSameSeat)
							{
								canvas.drawBitmap(GameBitmaps.disabledMask, x, y, Scene.whitePaint);
							}
						}
					}
					else
					{
						// The dragged tile is drawn centred on selectedX and selectedY in states 1
						// and 2, and not at all in state 4. In every case the tiles after it
						// switch to the right shift.
						if ((dragState > 0) && (dragState < 4))
						{
							int pickedTile = selectedCard % 16 - 1;
							int pickedTileRow = selectedCard / 16;
							
							Bitmap pickedTileBmp = GameBitmaps.handTiles[pickedTileRow][pickedTile];
							
							float x = selectedX - pickedTileBmp.getWidth() / 2;
							float y = selectedY - pickedTileBmp.getHeight() / 2;
							
							canvas.drawBitmap(GameBitmaps.handTiles[pickedTileRow][pickedTile], x, y, Scene.whitePaint);
						}
						pickStyle = SelectMode.select_after;
					}
				}
				
				// canSelectCard follows South's hu flag on every frame, so hand input stops from
				// the first frame that paints a win.
				drawTurnMarker(canvas, TableLayout.lowerInfo, chairInfo);
				if (chairInfo.hu)
				{
					canSelectCard = false;
				}
				else
				{
					canSelectCard = true;
				}
				break;
			}
			default:
				break;
			}
			this.seatIndex++;
		}
		// Discard guide: one discard-size tile per goodCardsMap entry, 10 scaled units apart,
		// centred on x 427 below the South turn arrow, on a background padded by 20 on each side.
		// Example at scale 1 with tiles 40 wide and 3 entries: width 3*40 + 2*10 = 140, so the
		// first tile starts at 427 - 70 = 357.
		if ((goodCardsMap != null) && (goodCardsMap.size() > 0))
		{
			Set mapKeys = goodCardsMap.keySet();
			
			int cardCount = goodCardsMap.size();
			float turnTop = SceneAdapter.scaleY(TableLayout.turnSouthY);
			float guideTop = GameBitmaps.turnSouth.getHeight() + turnTop;
			int guideWidth = GameBitmaps.discardTiles[0][0].getWidth() * cardCount
					+ (cardCount - 1) * (int) SceneAdapter.scaleLength(10);
			int guideHeight = GameBitmaps.discardTiles[0][0].getHeight();
			
			float cardPossibility = SceneAdapter.scaleX(427) - guideWidth / 2;
			RectF guideRect = new RectF(cardPossibility - SceneAdapter.scaleLength(20),
					guideTop - SceneAdapter.scaleLength(20),
					guideWidth + cardPossibility + SceneAdapter.scaleLength(20),
					guideHeight + guideTop + SceneAdapter.scaleLength(20));
			
			canvas.drawBitmap(GameBitmaps.hintBackground, null, guideRect, null);
			canvas.drawBitmap(GameBitmaps.hintArrow, cardPossibility
					- SceneAdapter.scaleLength(27)
					- GameBitmaps.hintArrow.getWidth() / 2, guideHeight / 2
					+ guideTop - GameBitmaps.hintArrow.getHeight() / 2,
					Scene.whitePaint);
			
			// Tiles follow the key order of the map that calcDiscardScores returned.
			for (Byte card : (Set<Byte>) mapKeys)
			{
				int card2Score = (Integer) goodCardsMap.get(card);
				
				int cardLow = card.byteValue() % 16 - 1;
				int cardHigh = card.byteValue() / 16;
				
				canvas.drawBitmap(GameBitmaps.discardTiles[cardHigh][cardLow], cardPossibility, guideTop, Scene.whitePaint);
				
				Paint paint = new Paint();
				paint.setStrokeWidth(7.0F);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(Color.YELLOW);
				paint.setTextSize(SceneAdapter.scaleLength(15));
				
				Paint.FontMetrics fm = paint.getFontMetrics();
				String desc = "x" + card2Score;
				float textTop = GameBitmaps.discardTiles[0][0].getHeight() + guideTop;
				// The text baseline sits half the font height below the bottom edge of the guide
				// tile.
				canvas.drawText(desc, cardPossibility, (fm.bottom - fm.top) / 2.0F + textTop, paint);
				
				// Moves right by one tile width plus the 10-unit gap for the next entry.
				cardPossibility = GameBitmaps.discardTiles[0][0].getWidth()
						+ SceneAdapter.scaleLength(10) + cardPossibility;
			}
		}
	}
	
	/**
	 * Draws three copies of a tile side by side from the scaled (x, y), then a fourth copy 14
	 * unscaled units higher, offset by one tile width, as one gang candidate. x and y are unscaled
	 * layout units. handleTouch hit-tests a slot three tiles wide and one tile high at the same
	 * coordinates. The method reuses the tileIndex field as its counter.
	 */
	private void drawPengCards(Canvas canvas, int x, int y, byte card)
	{
		int cardLow = card % 16 - 1;
		int cardHigh = card / 16;
		tileIndex = 0;
		while (tileIndex < 3)
		{
			canvas.drawBitmap(GameBitmaps.meldTiles[cardHigh][cardLow],
					SceneAdapter.scaleX(x) + GameBitmaps.meldTiles[cardHigh][cardLow].getWidth() * tileIndex,
					SceneAdapter.scaleY(y), Scene.whitePaint);
			tileIndex++;
		}
		Bitmap topTile = GameBitmaps.meldTiles[cardHigh][cardLow];
		float left = SceneAdapter.scaleX(x);
		canvas.drawBitmap(topTile, GameBitmaps.meldTiles[cardHigh][cardLow].getWidth() + left,
				SceneAdapter.scaleY(y - 14), Scene.whitePaint);
	}
	
	/**
	 * Swipe on the trustee icon. action is a MotionEvent action, or -1 to reset. handleTouch passes
	 * the touch X as touchX, so the 30-pixel threshold measures rightward movement.
	 */
	private static void handleSwipe(int action, int touchX)
	{
		// A reset clears the state before the switch. In the same call the switch then sees state
		// 0, and action -1 matches nothing.
		if (action == -1)
		{
			swipeState = 0;
		}
		switch (swipeState)
		{
		case 0:
			// MotionEvent codes: 0 is down, 1 up, 2 move. A down press starts tracking from its X.
			if (action == 0)
			{
				swipeStartX = touchX;
				swipeState = 1;
			}
			break;
		case 1:
			// In state 1, a move left of the start cancels. A rightward move of more than 30
			// pixels while trusteeship is on turns trusteeship off and queues a cancel request.
			// Example: press at 100, move to 131 gives 31 > 30 and sends; 130 does not. The state
			// stays 1, but the trusteeship check stops a second request.
			if (action == 2)
			{
				if (touchX >= swipeStartX)
				{
					if ((touchX - swipeStartX > 30)
							&& GameGlobals.isTrusteeship)
					{
						GameGlobals.isTrusteeship = false;
						ByteBuffer packet = PacketCodec.buildCancelTrusteeRequest();
						ApplicationContext.sendQueue.add(packet);
					}
				}
				else
				{
					swipeState = 0;
				}
			}
			if (action == 1)
			{
				swipeState = 0;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Drops any picked tile and its guide: dragState 0, index and code -1, position 0,
	 * goodCardsMap cleared and set to null. It also sets GameGlobals.isSoundOn to true. Touches
	 * away from the picked tile call it, as do several game events in draw.
	 */
	private void resetSelection()
	{
		dragState = 0;
		selectedCardIndex = -1;
		selectedCard = -1;
		selectedX = 0;
		selectedY = 0;
		
		GameGlobals.isSoundOn = true;
		if (goodCardsMap != null)
		{
			goodCardsMap.clear();
			goodCardsMap = null;
		}
	}
	
	/**
	 * Queues buildByteRequest with the picked code, ends South's turn locally, and starts a tween
	 * from the drop point to the South discard spot. The tween resizes from the out tile's size to
	 * outTiles[0][0]'s size. lastDrawnCard records the code, so a later enOutCard for South with
	 * this card keeps this tween.
	 */
	private void commitSelectedCard()
	{
		Bitmap[][] handBmps = GameBitmaps.handTiles;
		
		pendingPacket = PacketCodec.buildByteRequest((byte) selectedCard);
		ApplicationContext.sendQueue.add(pendingPacket);
		
		// With isDealerTurn false, moves no longer drag, releases no longer commit, and the hand
		// is drawn greyed.
		GameGlobals.isDealerTurn = false;
		
		int cardLow = selectedCard % 16 - 1;
		int cardHigh = selectedCard / 16;
		
		Bitmap selectedCardTiled = GameBitmaps.outTiles[cardHigh][cardLow];
		cardEffect = new TweenSprite(selectedCardTiled);
		cardEffect.startEased(
				selectedX - selectedCardTiled.getWidth() / 2,
				selectedY - selectedCardTiled.getHeight() / 2,
				SceneAdapter.scaleX(TableLayout.southOutX),
				SceneAdapter.scaleY(TableLayout.southOutY),
				selectedCardTiled.getWidth(),
				selectedCardTiled.getHeight(),
				GameBitmaps.outTiles[0][0].getWidth(),
				GameBitmaps.outTiles[0][0].getHeight());
		
		SoundPlayer.play(213);
		
		lastDrawnCard = selectedCard;
		
		// Raises Scene pending code 0, as the hu button does.
		Scene.setPending(0, (byte) 0);
		
		// Re-arms the three-update countdown in onTick. Once that countdown has fired it holds
		// -1 and stays off until onEnter.
		if (hintCountdown >= 0)
		{
			hintCountdown = 3;
		}
	}
	
	/**
	 * State machine for picking and discarding a South tile. tileIndex is the hit tile or -1.
	 * touchX and touchY are that tile's layout centre when a tile was hit, and the raw touch
	 * otherwise, and card is the tile's code. A touch on or below the hand line that falls outside
	 * the picked tile's width drops the selection first.
	 */
	private void handleDragTouch(int actionCode, int tileIndex, float touchX, float touchY, int card)
	{
		Bitmap selectedCardTiled = GameBitmaps.handTiles[0][0];
		
		// Example: with tiles 60 wide and selectedX 300, a touch at x 340 below the hand line lies
		// outside 270..330 and resets.
		if (touchY >= SceneAdapter.scaleY(TableLayout.southHandY))
		{
			if ((touchX < selectedX - selectedCardTiled.getWidth() / 2)
					|| (touchX > selectedX + selectedCardTiled.getWidth() / 2))
			{
				resetSelection();
				dragState = 0;
			}
		}
		switch (dragState)
		{
		case 0:
			// Pick-up: the point is raised by one tile height and saved as the origin, and discard
			// scores for this tile are computed for the guide. The elapsed time is only logged.
			if (tileIndex >= 0)
			{
				if (selectedCardIndex != tileIndex)
				{
					dragIndex = actionCode;
				}
				selectedCardIndex = tileIndex;
				selectedX = touchX;
				selectedY = touchY - selectedCardTiled.getHeight();
				
				originX = selectedX;
				originY = selectedY;
				
				selectedCard = card;
				
				dragState = 1;
				
				SoundPlayer.play(212);
				
				for (seatIndex = 0; seatIndex < GameGlobals.getActiveChairList().size(); seatIndex++)
				{
					ChairInfo chairInfo = (ChairInfo) GameGlobals.getActiveChairList().get(seatIndex);
					if (chairInfo.position == SeatPosition.Position_South)
					{
						long startNs = System.nanoTime();
						goodCardsMap = GameLogic.calcDiscardScores(chairInfo.weaves,
								chairInfo.cards, chairInfo.cardCount,
								chairInfo.dingqueColor, (byte) selectedCard);
						
						Log.e("Scene_gaming", "AnalyseGoodCards costs(ns):" + (System.nanoTime() - startNs));
					}
				}
			}
			break;
		case 1:
			// In state 1 the tile follows down and move events only during South's turn. A release
			// on or below the hand line, or outside South's turn, snaps the tile back to the
			// origin and waits in state 2. A release above the line commits the discard.
			switch (actionCode)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (GameGlobals.isDealerTurn)
				{
					selectedX = touchX;
					selectedY = touchY - selectedCardTiled.getHeight();
				}
				break;
			case MotionEvent.ACTION_UP:
				if ((!GameGlobals.isDealerTurn)
						|| (touchY >= SceneAdapter.scaleY(TableLayout.southHandY)))
				{
					selectedX = originX;
					selectedY = originY;
					dragState = 2;
				}
				else
				{
					commitSelectedCard();
					dragState = 4;
				}
				break;
			default:
				break;
			}
			break;
		// In state 2, a touch inside the lifted tile's area (b1) or in the area above it (b2)
		// keeps the selection, and a release there during South's turn commits. Any other touch
		// drops the selection.
		case 2:
		{
			Bitmap pickedTile = GameBitmaps.handTiles[0][0];
			
			boolean b1 = (touchX > selectedX - pickedTile.getWidth() / 2)
					&& (touchX < selectedX + pickedTile.getWidth() / 2)
					&& (touchY > selectedY)
					&& (touchY < selectedY + pickedTile.getHeight() * 3 / 2);
			boolean b2 = (touchX > selectedX - pickedTile.getWidth())
					&& (touchX < selectedX + pickedTile.getWidth())
					&& (touchY > selectedY - pickedTile.getHeight())
					&& (touchY < selectedY);
			
			if ((b1) || (b2))
			{
				if ((actionCode == MotionEvent.ACTION_UP) && (GameGlobals.isDealerTurn))
				{
					commitSelectedCard();
					dragState = 4;
				}
			}
			else
			{
				resetSelection();
				dragState = 0;
			}
			break;
		}
		default:
			break;
		}
		// States 1 and 2 publish the selected tile's row and column for the discard highlight; 0
		// and 4 set -1. Example: card 35 gives heartbeatCount 2 and reconnectCount 2.
		if ((dragState > 0) && (dragState < 4))
		{
			GameGlobals.heartbeatCount = (selectedCard % 16 - 1);
			GameGlobals.reconnectCount = (selectedCard / 16);
		}
		else
		{
			GameGlobals.heartbeatCount = -1;
			GameGlobals.reconnectCount = -1;
		}
	}
	
	/**
	 * Acts only while roundRules.status is gaming, and always returns true. A non-zero actionMask
	 * routes the touch to the choice panel or the action buttons. Because those branches can set
	 * actionMask to 0, the hand block below may then run for the same touch. Trustee swipe and
	 * corner checks run on every touch in gaming status.
	 */
	@Override
	public final boolean handleTouch(TouchEvent touch)
	{
		int touchX = (int) touch.getX();
		int touchY = (int) touch.getY();
		if (GameGlobals.roundRules.status == GameStatus.gaming)
		{
			if (GameGlobals.roundRules.actionMask != 0)
			{
				if (pendingChoices != null)
				{
					if (touch.getAction() == MotionEvent.ACTION_DOWN)
					{
						byte selectedCard = -1;
						// Slot hit boxes are three meld tiles wide and one high, at the
						// coordinates drawPengCards uses. A pick stores the card in
						// roundRules.actionCard, queues the pair with first byte 16, and clears
						// actionMask and pendingChoices. A touch outside every slot leaves the
						// panel open.
						switch (pendingChoices.length)
						{
						case 2:
							if ((touchX > SceneAdapter.scaleX(TableLayout.twoChoiceFirstX))
									&& (touchX < SceneAdapter.scaleX(TableLayout.twoChoiceFirstX)
											+ GameBitmaps.meldTiles[0][0].getWidth() * 3)
									&& (touchY > SceneAdapter.scaleY(TableLayout.twoChoiceFirstY))
									&& (touchY < SceneAdapter.scaleY(TableLayout.twoChoiceFirstY)
											+ GameBitmaps.meldTiles[0][0].getHeight()))
							{
								selectedCard = pendingChoices[0];
							}
							else if ((touchX > SceneAdapter.scaleX(TableLayout.twoChoiceSecondX))
									&& (touchX < SceneAdapter.scaleX(TableLayout.twoChoiceSecondX)
											+ GameBitmaps.meldTiles[0][0].getWidth() * 3)
									&& (touchY > SceneAdapter.scaleY(TableLayout.twoChoiceSecondY))
									&& (touchY < SceneAdapter.scaleY(TableLayout.twoChoiceSecondY)
											+ GameBitmaps.meldTiles[0][0].getHeight()))
							{
								selectedCard = pendingChoices[1];
							}
							break;
						case 3:
							if ((touchX > SceneAdapter.scaleX(TableLayout.threeChoiceFirstX))
									&& (touchX < SceneAdapter.scaleX(TableLayout.threeChoiceFirstX)
											+ GameBitmaps.meldTiles[0][0].getWidth() * 3)
									&& (touchY > SceneAdapter.scaleY(TableLayout.threeChoiceFirstY))
									&& (touchY < SceneAdapter.scaleY(TableLayout.threeChoiceFirstY)
											+ GameBitmaps.meldTiles[0][0].getHeight()))
							{
								selectedCard = pendingChoices[0];
							}
							else if ((touchX > SceneAdapter.scaleX(TableLayout.threeChoiceSecondX))
									&& (touchX < SceneAdapter.scaleX(TableLayout.threeChoiceSecondX)
											+ GameBitmaps.meldTiles[0][0].getWidth() * 3)
									&& (touchY > SceneAdapter.scaleY(TableLayout.threeChoiceSecondY))
									&& (touchY < SceneAdapter.scaleY(TableLayout.threeChoiceSecondY)
											+ GameBitmaps.meldTiles[0][0].getHeight()))
							{
								selectedCard = pendingChoices[1];
							}
							else if ((touchX > SceneAdapter.scaleX(TableLayout.threeChoiceThirdX))
									&& (touchX < SceneAdapter.scaleX(TableLayout.threeChoiceThirdX)
											+ GameBitmaps.meldTiles[0][0].getWidth() * 3)
									&& (touchY > SceneAdapter.scaleY(TableLayout.threeChoiceThirdY))
									&& (touchY < SceneAdapter.scaleY(TableLayout.threeChoiceThirdY)
											+ GameBitmaps.meldTiles[0][0].getHeight()))
							{
								selectedCard = pendingChoices[2];
							}
							break;
						// Any other length drops the choices; update does the same.
						default:
							Log.e("Scene_gaming", "杠牌的显示不对");
							pendingChoices = null;
							break;
						}
						if (selectedCard != -1)
						{
							GameGlobals.roundRules.actionCard = selectedCard;
							
							pendingPacket = PacketCodec.buildBytePairRequest(
									(byte) 16, GameGlobals.roundRules.actionCard);
							ApplicationContext.sendQueue.add(pendingPacket);
							
							GameGlobals.roundRules.actionMask = 0;
							pendingChoices = null;
						}
					}
				}
				else
				{
					// Peng needs bit 0x8 and a press inside the button. It sends the pair (8,
					// actionCard) and clears actionMask.
					if (((GameGlobals.roundRules.actionMask & 0x8) != 0)
							&& (touchX > SceneAdapter.scaleX(TableLayout.pengButtonX))
							&& (touchX < SceneAdapter.scaleX(TableLayout.pengButtonX) + GameBitmaps.pengDisabled.getWidth())
							&& (touchY > SceneAdapter.scaleY(TableLayout.pengButtonY))
							&& (touchY < SceneAdapter.scaleY(TableLayout.pengButtonY) + GameBitmaps.pengDisabled.getHeight())
							&& touch.getAction() == MotionEvent.ACTION_DOWN)
					{
						SoundPlayer.play(200);
						
						pendingPacket = PacketCodec.buildBytePairRequest((byte) 8, 
								GameGlobals.roundRules.actionCard);
						ApplicationContext.sendQueue.add(pendingPacket);
						
						GameGlobals.roundRules.actionMask = 0;
					}
					if (((GameGlobals.roundRules.actionMask & 0x10) != 0)
							&& (touch.getAction() == MotionEvent.ACTION_DOWN)
							&& (touchX > SceneAdapter.scaleX(TableLayout.gangButtonX))
							&& (touchX < SceneAdapter.scaleX(TableLayout.gangButtonX) + GameBitmaps.gangDisabled.getWidth())
							&& (touchY > SceneAdapter.scaleY(TableLayout.gangButtonY))
							&& (touchY < SceneAdapter.scaleY(TableLayout.gangButtonY) + GameBitmaps.gangDisabled.getHeight()))
					{
						SoundPlayer.play(200);
						
						// With one candidate, the gang is sent at once. With two or three,
						// pendingChoices stays set and update shows the choice panel. With
						// none, nothing is sent.
						pendingChoices = getChoices(GameGlobals.roundRules.actionCard, GameGlobals.roundRules.isSendCardAction);
						if ((pendingChoices != null) && (pendingChoices.length == 1))
						{
							GameGlobals.roundRules.actionCard = pendingChoices[0];
							
							pendingPacket = PacketCodec.buildBytePairRequest((byte) 16, 
									GameGlobals.roundRules.actionCard);
							ApplicationContext.sendQueue.add(pendingPacket);
							
							GameGlobals.roundRules.actionMask = 0;
							pendingChoices = null;
						}
					}
					// Hu needs bit 0x40. It sends (64, 0), raises pending code 0, clears
					// actionMask and ends South's turn locally.
					if ((GameGlobals.roundRules.actionMask & 0x40) != 0)
					{
						if ((touchX > SceneAdapter.scaleX(TableLayout.huButtonX))
								&& (touchX < SceneAdapter.scaleX(TableLayout.huButtonX)
										+ GameBitmaps.huDisabled.getWidth())
								&& (touchY > SceneAdapter.scaleY(TableLayout.huButtonY))
								&& (touchY < SceneAdapter.scaleY(TableLayout.huButtonY) + GameBitmaps.huDisabled.getHeight())
								&& touch.getAction() == MotionEvent.ACTION_DOWN)
						{
							SoundPlayer.play(200);
							
							pendingPacket = PacketCodec.buildBytePairRequest((byte) 64, (byte) 0);
							ApplicationContext.sendQueue.add(pendingPacket);
							
							Scene.setPending(0, (byte) 0);
							GameGlobals.roundRules.actionMask = 0;
							GameGlobals.isDealerTurn = false;
						}
					}
					// Pass is live whenever bit 0x80 is clear, even while other bits are set, and
					// sends (0, 0). When isSendCardAction is set, South's turn is restored so a
					// tile can still be committed, and the flag is cleared.
					if ((GameGlobals.roundRules.actionMask & 0x80) == 0
							&& (touch.getAction() == MotionEvent.ACTION_DOWN)
							&& (touchX > SceneAdapter.scaleX(TableLayout.passButtonX))
							&& (touchX < SceneAdapter.scaleX(TableLayout.passButtonX)
									+ GameBitmaps.passEnabled.getWidth())
							&& (touchY > SceneAdapter.scaleY(TableLayout.passButtonY))
							&& (touchY < SceneAdapter.scaleY(TableLayout.passButtonY)
									+ GameBitmaps.passEnabled.getHeight()))
					{
						SoundPlayer.play(200);
						
						pendingPacket = PacketCodec.buildBytePairRequest((byte) 0, (byte) 0);
						ApplicationContext.sendQueue.add(pendingPacket);
						if (!GameGlobals.roundRules.isSendCardAction)
						{
							GameGlobals.roundRules.actionMask = 0;
						}
						else
						{
							GameGlobals.isDealerTurn = true;
							GameGlobals.roundRules.isSendCardAction = false;
							GameGlobals.roundRules.actionMask = 0;
						}
					}
				}
			}
			// Hand hit boxes come from the positions recorded in the last draw and are one tile
			// wide and two tiles high. Boxes can overlap, and each matching tile calls
			// handleDragTouch.
			if (canSelectCard && GameGlobals.roundRules.actionMask == 0)
			{
				boolean tilePressed = false;
				for (int chairPos = 0; chairPos < GameGlobals.getActiveChairList().size(); chairPos++)
				{
					ChairInfo chairInfo = (ChairInfo) GameGlobals.getActiveChairList().get(chairPos);
					if (chairInfo.position == SeatPosition.Position_South)
					{
						boolean isFlowerSeat = hasSameSeatCard(chairInfo);
						for (int tile = 0; tile < chairInfo.cardCount; tile++)
						{
							if ((touchX >= chairInfo.cardXOffset[tile])
									&& (touchX < chairInfo.cardXOffset[tile] + GameBitmaps.handTiles[1][1].getWidth())
									&& (touchY >= chairInfo.cardYOffset[tile])
									&& (touchY < chairInfo.cardYOffset[tile] + GameBitmaps.handTiles[1][1].getHeight() * 2))
							{
								int touchingCardRow = chairInfo.cards[tile] / 16;
								// When hasSameSeatCard is true, touching a tile outside row
								// maxFlowers does not pick it. During South's turn it raises
								// pending code 8 instead.
								if ((isFlowerSeat) && (touchingCardRow != GameGlobals.maxFlowers))
								{
									if (GameGlobals.isDealerTurn)
									{
										Scene.setPending(8, (byte) 0);
									}
								}
								else
								{
									// The centre passed on is the layout's unshifted position, so
									// the 7-unit drag shift does not move the pick point.
									float x = TableLayout.southSeat.getTileX(chairInfo.weaves.size(), chairInfo.cardCount, tile, true);
									float y = TableLayout.southSeat.getTileY(chairInfo.weaves.size(), chairInfo.cardCount, tile, true);
									
									handleDragTouch(touch.getAction(), tile, GameBitmaps.handTiles[1][1].getWidth() / 2 + x, y + GameBitmaps.handTiles[1][1].getHeight() / 2, chairInfo.cards[tile]);
									tilePressed = true;
								}
							}
						}
					}
				}
				// A touch that hits no tile still reaches the state machine, which may drop or
				// commit the selection.
				if (!tilePressed)
				{
					handleDragTouch(touch.getAction(), -1, touchX, touchY, -1);
				}
			}
			// A touch outside the icon resets the swipe, so the whole gesture must stay within the
			// icon's bounds.
			if ((touchX > SceneAdapter.scaleX(TableLayout.trusteeIconX))
					&& (touchX < SceneAdapter.scaleX(TableLayout.trusteeIconX) + GameBitmaps.trusteeIcon.getWidth())
					&& (touchY > SceneAdapter.scaleY(TableLayout.trusteeIconY))
					&& (touchY < SceneAdapter.scaleY(TableLayout.trusteeIconY) + GameBitmaps.trusteeIcon.getHeight()))
			{
				int action = touch.getAction();
				int x = (int) touch.getX();
				touch.getY();
				handleSwipe(action, x);
			}
			else
			{
				handleSwipe(-1, 0);
			}
			// Taps in the three corner rects select East, West or North through Scene; any other
			// touch passes null.
			if (TableLayout.rightCorner.contains(touchX, touchY))
			{
				scene.handleSelection(touch.getAction(), SeatPosition.Position_East);
			}
			else if (TableLayout.leftCorner.contains(touchX, touchY))
			{
				scene.handleSelection(touch.getAction(), SeatPosition.Position_West);
			}
			else if (TableLayout.bottomLeftCorner.contains(touchX, touchY))
			{
				scene.handleSelection(touch.getAction(), SeatPosition.Position_North);
			}
			else
			{
				scene.handleSelection(touch.getAction(), null);
			}
		}
		return true;
	}
	
	/**
	 * Collects gang candidates from South's hand into a three-slot array. card is added when the
	 * hand holds exactly three copies. When peng is true, every code held four times is added,
	 * then for each meld either card, if the meld is kind 8 with centreCard equal to card, or the
	 * meld's centre tile if the hand holds any copy of it. Returns null when nothing was found or
	 * no South seat exists.
	 */
	private static byte[] getChoices(byte card, boolean peng)
	{
		byte[] pickableCards = new byte[3];
		
		ChairInfo chairInfo = null;
		for (int chairPos = 0; chairPos < GameGlobals.getActiveChairList().size(); chairPos++)
		{
			ChairInfo candidate = (ChairInfo) GameGlobals.getActiveChairList().get(chairPos);
			if (candidate.position == SeatPosition.Position_South)
			{
				chairInfo = candidate;
				break;
			}
		}
		if (chairInfo == null)
		{
			return null;
		}
		// Counts copies per code. The keys are autoboxed Byte values, so the later get(card) with
		// a byte finds them.
		Map cardCounts = new HashMap();
		for (int i = 0; i < chairInfo.cardCount; i++)
		{
			Integer num = (Integer) cardCounts.get(chairInfo.cards[i]);
			cardCounts.put(chairInfo.cards[i], (num == null) ? 1 : num.intValue() + 1);
		}
		Integer num = (Integer) cardCounts.get(card);
		int pickableNum;
		if ((num != null) && (num.intValue() == 3))
		{
			pickableCards[0] = card;
			pickableNum = 1;
		}
		else
		{
			pickableNum = 0;
		}
		if (peng)
		{
			for (Byte pengcard : (Set<Byte>) cardCounts.keySet())
			{
				if (((Integer) cardCounts.get(pengcard)).intValue() == 4)
				{
					pickableCards[pickableNum] = pengcard;
					pickableNum++;
				}
			}
			for (int i = 0; i < chairInfo.weaves.size(); i++)
			{
				Weave weave = (Weave) chairInfo.weaves.get(i);
				if ((weave.kind == 8) && (weave.centerCard == card) && (peng))
				{
					pickableCards[pickableNum] = card;
					pickableNum++;
				}
				else
				{
					Integer other = (Integer) cardCounts.get(weave.centerCard);
					if (other != null)
					{
						Log.d("Scene_gaming", "贴贴杠" + (int) weave.centerCard);
						
						pickableCards[pickableNum] = weave.centerCard;
						pickableNum++;
					}
				}
			}
		}
		// Trims the array to the filled length, because callers switch on the array length.
		// Example: three 35s in hand, card 35 and peng false give [35].
		if (pickableNum > 0)
		{
			byte[] returnCard = new byte[pickableNum];
			for (int j = 0; j < pickableNum; j++)
			{
				returnCard[j] = pickableCards[j];
			}
			return returnCard;
		}
		return null;
	}
	
	/**
	 * Shared loop counters. update loops over chairIndex. hasSameSeatCard,
	 * drawSelectedAndGoodCards and drawPengCards use tileIndex. draw, drawHandCards,
	 * drawSelectedAndGoodCards and handleDragTouch use seatIndex.
	 */
	int chairIndex = 0;
	int tileIndex = 0;
	int seatIndex = 0;
	private long frameStartNanos = 0;
	
	@Override
	public final void draw(Canvas canvas)
	{
		// Empties the queue before painting, so an event's effects show in the same frame. Each
		// event is read at index 0 and removed after its handler. An exception is printed, and the
		// event is still removed.
		while (GameGlobals.syncMessageQueue.size() > 0)
		{
			GameEvent event = (GameEvent) GameGlobals.syncMessageQueue.get(0);
			if (event != null)
			{
				try
				{
					Log.d("Scene_gaming", event.type.name());
					switch (event.type)
					{
					case enOutCard:
					{
						int cardLow = event.card % 16 - 1;
						int cardHigh = event.card / 16;
						Bitmap selectedCardTiled = GameBitmaps.outTiles[cardHigh][cardLow];
						int holdTime;
						// outMode 0 holds the tween at its end for outCardHoldTime; any other mode
						// holds for 0.
						if (event.outMode == 0)
						{
							holdTime = TableLayout.outCardHoldTime;
						}
						else
						{
							holdTime = 0;
						}
						switch (event.position)
						{
						case Position_East:
						{
							Bitmap okEmpty = GameBitmaps.eastTiles[0][0];
							cardEffect = new TweenSprite(selectedCardTiled);
							// East starts tileStep * 13 above eastHandY, and West starts tileStep
							// * 13 below westHandY.
							cardEffect.startEasedWithHold(
									SceneAdapter.scaleX(TableLayout.eastHandX),
									SceneAdapter.scaleY(TableLayout.eastHandY - TableLayout.tileStep * 13),
									SceneAdapter.scaleX(TableLayout.eastOutX),
									SceneAdapter.scaleY(TableLayout.eastOutY),
									okEmpty.getWidth(),
									okEmpty.getHeight(),
									selectedCardTiled.getWidth(),
									selectedCardTiled.getHeight(),
									holdTime);
							SoundPlayer.play(213);
							break;
						}
						case Position_South:
							// For South, a card equal to lastDrawnCard already has the tween that
							// commitSelectedCard started, so only its hold time is set. Any other
							// card starts a new tween from the hand. lastDrawnCard is then
							// cleared.
							resetSelection();
							if (lastDrawnCard != event.card)
							{
								Bitmap cardTiledEmpty = GameBitmaps.discardTiles[0][0];
								cardEffect = new TweenSprite(selectedCardTiled);
								cardEffect.startEasedWithHold(
										SceneAdapter.scaleX(TableLayout.southHandX),
										SceneAdapter.scaleY(TableLayout.southHandY - 83),
										SceneAdapter.scaleX(TableLayout.southOutX),
										SceneAdapter.scaleY(TableLayout.southOutY),
										cardTiledEmpty.getWidth(),
										cardTiledEmpty.getHeight(),
										selectedCardTiled.getWidth(),
										selectedCardTiled.getHeight(),
										holdTime);
								SoundPlayer.play(213);
							}
							else if (cardEffect != null)
							{
								cardEffect.setHoldTime(holdTime);
							}
							lastDrawnCard = -1;
							break;
						case Position_West:
						{
							Bitmap leftEmpty = GameBitmaps.westTiles[0][0];
							cardEffect = new TweenSprite(selectedCardTiled);
							cardEffect.startEasedWithHold(
									SceneAdapter.scaleX(TableLayout.westHandX),
									SceneAdapter.scaleY(TableLayout.westHandY + TableLayout.tileStep * 13),
									SceneAdapter.scaleX(TableLayout.westOutX),
									SceneAdapter.scaleY(TableLayout.westOutY),
									leftEmpty.getWidth(),
									leftEmpty.getHeight(),
									selectedCardTiled.getWidth(),
									selectedCardTiled.getHeight(),
									holdTime);
							SoundPlayer.play(213);
							break;
						}
						case Position_North:
						{
							Bitmap topEmpty = GameBitmaps.northTiles[0][0];
							cardEffect = new TweenSprite(selectedCardTiled);
							cardEffect.startEasedWithHold(
									SceneAdapter.scaleX(TableLayout.northHandX),
									SceneAdapter.scaleY(TableLayout.northHandY),
									SceneAdapter.scaleX(TableLayout.northOutX),
									SceneAdapter.scaleY(TableLayout.northOutY),
									topEmpty.getWidth(),
									topEmpty.getHeight(),
									selectedCardTiled.getWidth(),
									selectedCardTiled.getHeight(),
									holdTime);
							SoundPlayer.play(213);
							break;
						}
						default:
							break;
						}
						
						// The card sound plays for every seat, after the seat-specific tween has
						// started.
						SoundPlayer.playCardSound(event.card, GameGlobals.hasChairInState(event.position));
						break;
					}
					case enOutCardDone:
						// Once the discard completes, the tween is dropped and isSendCardAction is
						// cleared.
						GameGlobals.roundRules.isSendCardAction = false;
						cardEffect = null;
						break;
					case enPeng:
						// Peng, hu, zimo, yun and gang each load their frames and replace their
						// static animation, so a new event restarts it. All of them except yun
						// also drop the discard tween.
						GameBitmaps.loadPengFrames();
						actionAnimation = new DigitCounter(GameBitmaps.pengFrames);
						switch (event.position)
						{
						case Position_East:
							actionAnimation.start(
									SceneAdapter.scaleX(TableLayout.pengEastX),
									SceneAdapter.scaleY(TableLayout.pengEastY));
							break;
						case Position_South:
							resetSelection();
							
							actionAnimation.start(
									SceneAdapter.scaleX(TableLayout.pengSouthX),
									SceneAdapter.scaleY(TableLayout.pengSouthY));
							break;
						case Position_West:
							actionAnimation.start(
									SceneAdapter.scaleX(TableLayout.pengWestX),
									SceneAdapter.scaleY(TableLayout.pengWestY));
							break;
						case Position_North:
							actionAnimation.start(
									SceneAdapter.scaleX(TableLayout.pengNorthX),
									SceneAdapter.scaleY(TableLayout.pengNorthY));
							break;
						default:
							break;
						}
						
						SoundPlayer.playVoice(14, GameGlobals.hasChairInState(event.position));
						SoundPlayer.play(202);
						cardEffect = null;
						break;
					case enTrustee:
						SoundPlayer.play(207);
						break;
					case enOrdinaryHu:
						GameBitmaps.loadHuFrames();
						resultAnimation = new DigitCounter(GameBitmaps.huFrames);
						switch (event.position)
						{
						case Position_East:
							resultAnimation.start(
									SceneAdapter.scaleX(TableLayout.huEastX),
									SceneAdapter.scaleY(TableLayout.huEastY));
							break;
						case Position_South:
							// A South win clears the disconnect and trusteeship flags, drops the
							// selection and opens the South panel.
							GameGlobals.isDisconnected = false;
							GameGlobals.isTrusteeship = false;
							
							resetSelection();
							
							resultAnimation.start(
									SceneAdapter.scaleX(TableLayout.huSouthX),
									SceneAdapter.scaleY(TableLayout.huSouthY));
							
							SeatIndicators.showPanel(SeatPosition.Position_South);
							break;
						case Position_West:
							resultAnimation.start(
									SceneAdapter.scaleX(TableLayout.huWestX),
									SceneAdapter.scaleY(TableLayout.huWestY));
							break;
						case Position_North:
							resultAnimation.start(
									SceneAdapter.scaleX(TableLayout.huNorthX),
									SceneAdapter.scaleY(TableLayout.huNorthY));
							break;
						default:
							break;
						}
						
						// For the other seats, a set isDisconnected raises pending code 1 once and
						// is then cleared.
						if (GameGlobals.isDisconnected)
						{
							Scene.setPending(1, (byte) 0);
							GameGlobals.isDisconnected = false;
						}
						
						SoundPlayer.playVoice(12, GameGlobals.hasChairInState(event.position));
						cardEffect = null;
						break;
					case enZimoHu:
						GameBitmaps.loadZimoFrames();
						tipAnimation = new DigitCounter(GameBitmaps.zimoFrames);
						switch (event.position)
						{
						case Position_East:
							tipAnimation.start(
									SceneAdapter.scaleX(TableLayout.zimoEastX),
									SceneAdapter.scaleY(TableLayout.zimoEastY));
							break;
						case Position_South:
							GameGlobals.isDisconnected = false;
							GameGlobals.isTrusteeship = false;
							
							resetSelection();
							
							tipAnimation.start(
									SceneAdapter.scaleX(TableLayout.zimoSouthX),
									SceneAdapter.scaleY(TableLayout.zimoSouthY));
							
							SeatIndicators.showPanel(SeatPosition.Position_South);
							break;
						case Position_West:
							tipAnimation.start(
									SceneAdapter.scaleX(TableLayout.zimoWestX),
									SceneAdapter.scaleY(TableLayout.zimoWestY));
							break;
						case Position_North:
							tipAnimation.start(
									SceneAdapter.scaleX(TableLayout.zimoNorthX),
									SceneAdapter.scaleY(TableLayout.zimoNorthY));
							break;
						default:
							break;
						}
						
						if (GameGlobals.isDisconnected)
						{
							Scene.setPending(1, (byte) 0);
							GameGlobals.isDisconnected = false;
						}
						
						SoundPlayer.playVoice(13, GameGlobals.hasChairInState(event.position));
						SoundPlayer.play(211);
						cardEffect = null;
						break;
					case enYun:
						GameBitmaps.loadYunFrames();
						hintAnimation = new DigitCounter(GameBitmaps.yunFrames);
						switch (event.position)
						{
						case Position_East:
							hintAnimation.start(
									SceneAdapter.scaleX(TableLayout.yunEastX),
									SceneAdapter.scaleY(TableLayout.yunEastY));
							break;
						case Position_South:
							hintAnimation.start(
									SceneAdapter.scaleX(TableLayout.yunSouthX),
									SceneAdapter.scaleY(TableLayout.yunSouthY));
							break;
						case Position_West:
							hintAnimation.start(
									SceneAdapter.scaleX(TableLayout.yunWestX),
									SceneAdapter.scaleY(TableLayout.yunWestY));
							break;
						case Position_North:
							hintAnimation.start(
									SceneAdapter.scaleX(TableLayout.yunNorthX),
									SceneAdapter.scaleY(TableLayout.yunNorthY));
							break;
						default:
							break;
						}
						break;
					case enGang:
					{
						GameBitmaps.loadGangFrames();
						// Gang shows a count per seat, taken from gangCounts, at fixed unscaled
						// points: 614,200 for East, 358,380 for South, 176,200 for West and
						// 358,120 for North. Each seat with a positive count starts the animation
						// at its own spot and plays a voice. Each get is unboxed, so a seat
						// missing from the map throws, and the catch below prints it.
						int[] countList = new int[4];
						float[] xList = new float[4];
						float[] yList = new float[4];
						countAnimation = new DigitCounter(GameBitmaps.gangFrames);
						
						countList[0] = (Integer) event.gangCounts.get(SeatPosition.Position_East);
						xList[0] = SceneAdapter.scaleX(614);
						yList[0] = SceneAdapter.scaleY(200);
						// Only an East gang drops South's selection here.
						if (countList[0] > 0)
						{
							resetSelection();
							
							countAnimation.start(
									SceneAdapter.scaleX(TableLayout.gangEastX),
									SceneAdapter.scaleY(TableLayout.gangEastY));
							SoundPlayer.playVoice(10, GameGlobals.hasChairInState(SeatPosition.Position_East));
						}
						
						countList[1] = (Integer) event.gangCounts.get(SeatPosition.Position_South);
						xList[1] = SceneAdapter.scaleX(358);
						yList[1] = SceneAdapter.scaleY(380);
						if (countList[1] > 0)
						{
							countAnimation.start(
									SceneAdapter.scaleX(TableLayout.gangSouthX),
									SceneAdapter.scaleY(TableLayout.gangSouthY));
							SoundPlayer.playVoice(10, GameGlobals.hasChairInState(SeatPosition.Position_South));
						}
						
						countList[2] = (Integer) event.gangCounts.get(SeatPosition.Position_West);
						xList[2] = SceneAdapter.scaleX(176);
						yList[2] = SceneAdapter.scaleY(200);
						if (countList[2] > 0)
						{
							countAnimation.start(
									SceneAdapter.scaleX(TableLayout.gangWestX),
									SceneAdapter.scaleY(TableLayout.gangWestY));
							SoundPlayer.playVoice(10, GameGlobals.hasChairInState(SeatPosition.Position_West));
						}
						
						countList[3] = (Integer) event.gangCounts.get(SeatPosition.Position_North);
						xList[3] = SceneAdapter.scaleX(358);
						yList[3] = SceneAdapter.scaleY(120);
						if (countList[3] > 0)
						{
							countAnimation.start(
									SceneAdapter.scaleX(TableLayout.gangNorthX),
									SceneAdapter.scaleY(TableLayout.gangNorthY));
							SoundPlayer.playVoice(10, GameGlobals.hasChairInState(SeatPosition.Position_North));
						}
						
						countAnimation.setNumbers(countList, xList, yList);
						// card 0 plays sound 203; any other card plays 204.
						if (event.card == 0)
						{
							SoundPlayer.play(203);
						}
						else
						{
							SoundPlayer.play(204);
						}
						cardEffect = null;
						break;
					}
					case enNotify:
						// Notify resets the selection and the gang choices. With 4 or fewer tiles
						// left, hu offered and isPaused set, pending code 7 fires once and
						// isPaused is cleared.
						resetSelection();
						pendingChoices = null;
						SoundPlayer.play(201);
						
						if (GameGlobals.remainingCards <= 4 && (GameGlobals.roundRules.actionMask & 0x40) != 0
								&& GameGlobals.isPaused)
						{
							Scene.setPending(7, (byte) 0);
							GameGlobals.isPaused = false;
						}
						break;
					default:
						break;
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				GameGlobals.syncMessageQueue.remove(0);
			}
		}
		
		new RectF(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight());
		// The background is scaled into SceneAdapter's rect. Avatars and info panels come next,
		// then the hands, with the South hand last so it paints over the rest.
		canvas.drawBitmap(GameBitmaps.tableBackground, null, SceneAdapter.getScaledRect(), null);
		
		for (seatIndex = 0; seatIndex < GameGlobals.getActiveChairList().size(); seatIndex++)
		{
			ChairInfo chairInfo = (ChairInfo) GameGlobals.getActiveChairList().get(seatIndex);
			
			Bitmap avatar;
			// South uses the account avatar. Other seats load theirs from cardCache by URL and
			// fall back to defaultAvatar while it is null.
			if (chairInfo.position == SeatPosition.Position_South)
			{
				avatar = ApplicationContext.userInfo.getAvatar();
			}
			else
			{
				String profileUrl = chairInfo.user.avatarUrl;
				avatar = cardCache.getBitmap(profileUrl);
			}
			
			if (avatar == null)
			{
				avatar = GameBitmaps.defaultAvatar;
			}
			switch (chairInfo.position)
			{
			case Position_East:
				TableLayout.rightCorner.drawFace(canvas, GameBitmaps.eastFrame, avatar);
				TableLayout.upperRightInfo.drawInfo(canvas, chairInfo.displayInfo);
				TableLayout.upperRightInfo.drawTypeIcon(canvas, getTypeBitmap(chairInfo.dingqueColor));
				break;
			case Position_South:
				// South's face goes in topLeftCorner. The corner taps in handleTouch test
				// rightCorner, leftCorner and bottomLeftCorner for East, West and North.
				TableLayout.topLeftCorner.drawFace(canvas, GameBitmaps.southFrame, avatar);
				Scene.drawPlayerPanel(canvas, chairInfo, ApplicationContext.userInfo.getPanelInfo());
				TableLayout.lowerInfo.drawInfo(canvas, chairInfo.displayInfo);
				TableLayout.lowerInfo.drawTypeIcon(canvas, getTypeBitmap(chairInfo.dingqueColor));
				break;
			case Position_West:
				TableLayout.leftCorner.drawFace(canvas, GameBitmaps.westFrame, avatar);
				TableLayout.upperLeftInfo.drawInfo(canvas, chairInfo.displayInfo);
				TableLayout.upperLeftInfo.drawTypeIcon(canvas, getTypeBitmap(chairInfo.dingqueColor));
				break;
			case Position_North:
				TableLayout.bottomLeftCorner.drawFace(canvas, GameBitmaps.northFrame, avatar);
				TableLayout.leftInfo.drawInfo(canvas, chairInfo.displayInfo);
				TableLayout.leftInfo.drawTypeIcon(canvas, getTypeBitmap(chairInfo.dingqueColor));
				break;
			default:
				break;
			}
		}
		drawHandCards(canvas);
		drawSelectedAndGoodCards(canvas);
	}
	
	/**
	 * Loads the common and gaming bitmaps, clears queued events and the discard highlight, and
	 * drops every effect, pending choice and guide. hintCountdown set to 0 lets the first commit
	 * arm it. The exit wait is reset, and the primary chair list is selected.
	 */
	@Override
	public final void onEnter()
	{
		frameStartNanos = 0L;
		
		GameBitmaps.loadCommon();
		GameBitmaps.loadGaming();
		
		SeatIndicators.reset();
		
		GameGlobals.syncMessageQueue.clear();
		
		GameGlobals.reconnectCount = -1;
		GameGlobals.heartbeatCount = -1;
		
		hintAnimation = null;
		actionAnimation = null;
		countAnimation = null;
		resultAnimation = null;
		tipAnimation = null;
		cardEffect = null;
		maskEffect = null;
		
		canSelectCard = true;
		panelOpen = false;
		pendingChoices = null;
		goodCardsMap = null;
		
		hintCountdown = 0;
		
		GameGlobals.isFinalRound = false;
		
		waitingStart = false;
		waitingTicks = 0;
		
		GameGlobals.setChairListPrimary(true);
	}
	
	/**
	 * Drops every tween and animation, then releases the gaming bitmaps that onEnter loaded.
	 */
	@Override
	public final void onExit()
	{
		hintAnimation = null;
		actionAnimation = null;
		countAnimation = null;
		resultAnimation = null;
		tipAnimation = null;
		cardEffect = null;
		maskEffect = null;
		GameBitmaps.releaseGaming();
	}
	
	public int hintCountdown = 0;
	private boolean waitingStart = false;
	private int waitingTicks = 0;
	
	@Override
	public final void onTick()
	{
		// hintCountdown counts 3, 2, 1. At 0 it queues enChestTips when lastTurnByte is 0 and
		// currentRound is a positive multiple of continueRound, for example round 6 with
		// continueRound 3. It then stays at -1.
		if (hintCountdown > 0)
		{
			hintCountdown -= 1;
			if (hintCountdown == 0)
			{
				if ((GameGlobals.lastTurnByte == 0) && (GameGlobals.continueRound > 0)
						&& (GameGlobals.currentRound > 0)
						&& (GameGlobals.currentRound % GameGlobals.continueRound == 0))
				{
					GameEvent event = new GameEvent(TableEvent.enChestTips);
					// This goes to syncEventQueue, not to the syncMessageQueue that draw empties.
					GameGlobals.syncEventQueue.add(event);
				}
				hintCountdown = -1;
			}
		}
		// During South's turn, a set isAutoPlay raises pending code 2 once. Sound 214 plays on
		// each tick while countdownSeconds equals 3.
		if (GameGlobals.isDealerTurn)
		{
			if (GameGlobals.isAutoPlay)
			{
				Scene.setPending(2, (byte) 0);
				GameGlobals.isAutoPlay = false;
			}
			if (GameGlobals.countdownSeconds == 3)
			{
				SoundPlayer.play(214);
			}
		}
		if (tableMirrored && drawOffsetX >= 0)
		{
			drawOffsetX -= 1;
		}
		if (tableMirrored && drawOffsetY >= 0)
		{
			drawOffsetY -= 1;
		}
		// Counts updates for the two-update delay in canExit.
		if (waitingStart)
		{
			waitingTicks += 1;
		}
	}
	
	/**
	 * Advances only the two tweens; frame animations advance in slowUpdate.
	 */
	@Override
	public final void fastUpdate()
	{
		if (cardEffect != null)
		{
			cardEffect.update();
		}
		if (maskEffect != null)
		{
			maskEffect.update();
		}
	}
	
	/**
	 * Ticks the shared countdown, then each live frame animation, then the seat indicators.
	 */
	@Override
	public final void slowUpdate()
	{
		GameGlobals.tickCountdown();
		if (hintAnimation != null)
		{
			hintAnimation.tick();
		}
		if (actionAnimation != null)
		{
			actionAnimation.tick();
		}
		if (countAnimation != null)
		{
			countAnimation.tick();
		}
		if (resultAnimation != null)
		{
			resultAnimation.tick();
		}
		if (tipAnimation != null)
		{
			tipAnimation.tick();
		}
		SeatIndicators.update();
	}
	
	@Override
	public final boolean canExit()
	{
		boolean busy = true;
		// Busy while any animation, tween or seat indicator is unfinished. The first idle call
		// only starts the wait; onTick counts ticks from then on, and an idle call after two ticks
		// returns false.
		if (((hintAnimation == null) || (hintAnimation.finished))
				&& ((actionAnimation == null) || (actionAnimation.finished))
				&& ((countAnimation == null) || (countAnimation.finished))
				&& ((GamingScene.resultAnimation == null) || (GamingScene.resultAnimation.finished))
				&& ((tipAnimation == null) || (tipAnimation.finished))
				&& ((cardEffect == null) || (cardEffect.isFinished()))
				&& ((maskEffect == null) || (maskEffect.isFinished()))
				&& (SeatIndicators.isFinished()))
		{
			// once every effect has ended, stay busy for two more updates
			boolean waited;
			if (!waitingStart)
			{
				waitingStart = true;
				waitingTicks = 0;
				waited = false;
			}
			else
			{
				waited = waitingTicks >= 2;
			}
			if (waited)
			{
				busy = false;
			}
		}
		return busy;
	}
	
	/**
	 * Draws overlays after draw: the discard tween, the trustee icon, frame animations, seat
	 * indicators, then the gang choice panel or the action bar, the countdown digit with the turn
	 * arrow, and a pending-code check.
	 */
	@Override
	public final void update(Canvas canvas)
	{
		if (cardEffect != null)
		{
			cardEffect.drawScaled(canvas, Scene.whitePaint);
		}
		// A change in trusteeship starts a linear slide between the hidden and visible spots.
		// After the slide finishes, the icon is drawn in place while trusteeship is on.
		if (panelOpen != GameGlobals.isTrusteeship)
		{
			maskEffect = new TweenSprite(GameBitmaps.trusteeIcon);
			if (GameGlobals.isTrusteeship)
			{
				maskEffect.startLinearStill(SceneAdapter.scaleX(TableLayout.trusteeHiddenX),
						SceneAdapter.scaleY(TableLayout.trusteeHiddenY),
						SceneAdapter.scaleX(TableLayout.trusteeIconX),
						SceneAdapter.scaleY(TableLayout.trusteeIconY),
						GameBitmaps.trusteeIcon.getWidth(),
						GameBitmaps.trusteeIcon.getHeight());
			}
			else
			{
				maskEffect.startLinearStill(SceneAdapter.scaleX(TableLayout.trusteeIconX),
						SceneAdapter.scaleY(TableLayout.trusteeIconY),
						SceneAdapter.scaleX(TableLayout.trusteeHiddenX),
						SceneAdapter.scaleY(TableLayout.trusteeHiddenY),
						GameBitmaps.trusteeIcon.getWidth(),
						GameBitmaps.trusteeIcon.getHeight());
			}
			panelOpen = GameGlobals.isTrusteeship;
		}
		if ((maskEffect != null) && (!maskEffect.isFinished()))
		{
			maskEffect.draw(canvas, Scene.whitePaint);
		}
		else if (GameGlobals.isTrusteeship)
		{
			canvas.drawBitmap(GameBitmaps.trusteeIcon, SceneAdapter.scaleX(TableLayout.trusteeIconX),
					SceneAdapter.scaleY(TableLayout.trusteeIconY), Scene.whitePaint);
		}
		if (hintAnimation != null)
		{
			hintAnimation.draw(canvas, Scene.whitePaint);
		}
		if (actionAnimation != null)
		{
			actionAnimation.draw(canvas, Scene.whitePaint);
		}
		if (countAnimation != null)
		{
			countAnimation.draw(canvas, Scene.whitePaint);
		}
		if (resultAnimation != null)
		{
			resultAnimation.draw(canvas, Scene.whitePaint);
		}
		if (tipAnimation != null)
		{
			tipAnimation.draw(canvas, Scene.whitePaint);
		}
		SeatIndicators.draw(canvas);
		if (GameGlobals.roundRules.actionMask != 0)
		{
			if (pendingChoices != null)
			{
				// A single candidate is never stored, because handleTouch sends it at once, so only 2
				// or 3 reach here.
				switch (pendingChoices.length)
				{
				case 2:
					canvas.drawBitmap(GameBitmaps.twoChoicePanel, TableLayout.twoChoicePanelX,
							TableLayout.twoChoicePanelY, Scene.whitePaint);
					drawPengCards(canvas, TableLayout.twoChoiceFirstX, TableLayout.twoChoiceFirstY,
							pendingChoices[0]);
					
					drawPengCards(canvas, TableLayout.twoChoiceSecondX, TableLayout.twoChoiceSecondY,
							pendingChoices[1]);
					break;
				case 3:
					canvas.drawBitmap(GameBitmaps.threeChoicePanel, TableLayout.threeChoicePanelX,
							TableLayout.threeChoicePanelY, Scene.whitePaint);
					drawPengCards(canvas, TableLayout.threeChoiceFirstX, TableLayout.threeChoiceFirstY,
							pendingChoices[0]);
					
					drawPengCards(canvas, TableLayout.threeChoiceSecondX, TableLayout.threeChoiceSecondY,
							pendingChoices[1]);
					
					drawPengCards(canvas, TableLayout.threeChoiceThirdX, TableLayout.threeChoiceThirdY,
							pendingChoices[2]);
					break;
				default:
					Log.e("Scene_gaming", "杠牌的显示不对");
					pendingChoices = null;
					break;
				}
			}
			else
			{
				// Each button is drawn pressed, enabled by its actionMask bit, or disabled: peng
				// uses 0x8, gang 0x10 and hu 0x40. Pass works the other way round on 0x80.
				canvas.drawBitmap(GameBitmaps.actionBar,
						SceneAdapter.scaleX(TableLayout.actionBarX),
						SceneAdapter.scaleY(TableLayout.actionBarY),
						Scene.whitePaint);
				if (firstButtonDown)
				{
					canvas.drawBitmap(GameBitmaps.pengPressed,
							SceneAdapter.scaleX(TableLayout.pengButtonX),
							SceneAdapter.scaleY(TableLayout.pengButtonY),
							Scene.whitePaint);
				}
				else if ((GameGlobals.roundRules.actionMask & 0x8) != 0)
				{
					canvas.drawBitmap(GameBitmaps.pengEnabled,
							SceneAdapter.scaleX(TableLayout.pengButtonX),
							SceneAdapter.scaleY(TableLayout.pengButtonY),
							Scene.whitePaint);
				}
				else
				{
					canvas.drawBitmap(GameBitmaps.pengDisabled,
							SceneAdapter.scaleX(TableLayout.pengButtonX),
							SceneAdapter.scaleY(TableLayout.pengButtonY),
							Scene.whitePaint);
				}
				if (secondButtonDown)
				{
					canvas.drawBitmap(GameBitmaps.gangPressed,
							SceneAdapter.scaleX(TableLayout.gangButtonX),
							SceneAdapter.scaleY(TableLayout.gangButtonY),
							Scene.whitePaint);
				}
				else if ((GameGlobals.roundRules.actionMask & 0x10) != 0)
				{
					canvas.drawBitmap(GameBitmaps.gangEnabled,
							SceneAdapter.scaleX(TableLayout.gangButtonX),
							SceneAdapter.scaleY(TableLayout.gangButtonY),
							Scene.whitePaint);
				}
				else
				{
					canvas.drawBitmap(GameBitmaps.gangDisabled,
							SceneAdapter.scaleX(TableLayout.gangButtonX),
							SceneAdapter.scaleY(TableLayout.gangButtonY),
							Scene.whitePaint);
				}
				if (thirdButtonDown)
				{
					// The hu button shows the zimo artwork when outCardUser equals lastCardValue,
					// and the hu artwork otherwise.
					if (GameGlobals.roundRules.outCardUser != GameGlobals.lastCardValue)
					{
						canvas.drawBitmap(GameBitmaps.huPressed,
								SceneAdapter.scaleX(TableLayout.huButtonX),
								SceneAdapter.scaleY(TableLayout.huButtonY),
								Scene.whitePaint);
					}
					else
					{
						canvas.drawBitmap(GameBitmaps.zimoPressed,
								SceneAdapter.scaleX(TableLayout.huButtonX),
								SceneAdapter.scaleY(TableLayout.huButtonY),
								Scene.whitePaint);
					}
				}
				else if ((GameGlobals.roundRules.actionMask & 0x40) != 0)
				{
					if (GameGlobals.roundRules.outCardUser != GameGlobals.lastCardValue)
					{
						canvas.drawBitmap(GameBitmaps.huEnabled,
								SceneAdapter.scaleX(TableLayout.huButtonX),
								SceneAdapter.scaleY(TableLayout.huButtonY),
								Scene.whitePaint);
					}
					else
					{
						canvas.drawBitmap(GameBitmaps.zimoEnabled,
								SceneAdapter.scaleX(TableLayout.huButtonX),
								SceneAdapter.scaleY(TableLayout.huButtonY),
								Scene.whitePaint);
					}
				}
				else
				{
					canvas.drawBitmap(GameBitmaps.huDisabled,
							SceneAdapter.scaleX(TableLayout.huButtonX),
							SceneAdapter.scaleY(TableLayout.huButtonY),
							Scene.whitePaint);
				}
				if (fourthButtonDown)
				{
					canvas.drawBitmap(GameBitmaps.passPressed,
							SceneAdapter.scaleX(TableLayout.passButtonX),
							SceneAdapter.scaleY(TableLayout.passButtonY),
							Scene.whitePaint);
				}
				else if ((GameGlobals.roundRules.actionMask & 0x80) != 0)
				{
					// Pass is drawn disabled while bit 0x80 is set, matching the hit test in
					// handleTouch.
					canvas.drawBitmap(GameBitmaps.passDisabled,
							SceneAdapter.scaleX(TableLayout.passButtonX),
							SceneAdapter.scaleY(TableLayout.passButtonY),
							Scene.whitePaint);
				}
				else
				{
					canvas.drawBitmap(GameBitmaps.passEnabled,
							SceneAdapter.scaleX(TableLayout.passButtonX),
							SceneAdapter.scaleY(TableLayout.passButtonY),
							Scene.whitePaint);
				}
			}
		}
		// countdownSeconds indexes countdownDigits directly, so it must stay below that array's
		// length; negative values hide it. The turn arrow goes to the seat whose user id matches
		// getTimerId.
		if (GameGlobals.countdownSeconds >= 0)
		{
			canvas.drawBitmap(GameBitmaps.countdownDigits[GameGlobals.countdownSeconds],
					SceneAdapter.scaleX(TableLayout.countdownX),
					SceneAdapter.scaleY(TableLayout.countdownY),
					Scene.whitePaint);
			for (chairIndex = 0; chairIndex < GameGlobals.getActiveChairList().size(); chairIndex++)
			{
				ChairInfo chairInfo = (ChairInfo) GameGlobals.getActiveChairList().get(chairIndex);
				if (chairInfo.user.userId == GameGlobals.getTimerId())
				{
					switch (chairInfo.position)
					{
					case Position_East:
						canvas.drawBitmap(GameBitmaps.turnEast,
								SceneAdapter.scaleX(TableLayout.turnEastX),
								SceneAdapter.scaleY(TableLayout.turnEastY),
								Scene.whitePaint);
						break;
					case Position_South:
						canvas.drawBitmap(GameBitmaps.turnSouth,
								SceneAdapter.scaleX(TableLayout.turnSouthX),
								SceneAdapter.scaleY(TableLayout.turnSouthY),
								Scene.whitePaint);
						break;
					case Position_West:
						canvas.drawBitmap(GameBitmaps.turnWest,
								SceneAdapter.scaleX(TableLayout.turnWestX),
								SceneAdapter.scaleY(TableLayout.turnWestY),
								Scene.whitePaint);
						break;
					case Position_North:
						canvas.drawBitmap(GameBitmaps.turnNorth,
								SceneAdapter.scaleX(TableLayout.turnNorthX),
								SceneAdapter.scaleY(TableLayout.turnNorthY),
								Scene.whitePaint);
						break;
					default:
						break;
					}
				}
			}
		}
		// When exactly 20 tiles remain and isDisconnected is set, pending code 1 fires once and
		// the flag is cleared.
		if ((GameGlobals.remainingCards == 20) && (GameGlobals.isDisconnected))
		{
			Scene.setPending(1, (byte) 0);
			GameGlobals.isDisconnected = false;
		}
	}
}

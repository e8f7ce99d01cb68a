/*
 * Runs the end-of-round result screen as a set of scene callbacks that share the static state and
 * countdown fields and several GameGlobals flags. onEnter loads assets, plays a sound for the
 * South seat and resets the stage machine. update then moves forward one stage each time
 * SeatIndicators reports that its queued FrameAnimations have finished, and queues the next batch
 * of seat labels and score badges. In the last stage, update draws the South player's result panel
 * on every call, and handleTouch turns presses on its home, next and action buttons into queued
 * requests, an activity change or a handler message. onTick counts down both delayFrames and, once
 * the panel has been drawn, the countdown that drives automatic continuation.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.sound.SoundPlayer;
import com.jalveren.yqdmj.ui.ObtainGold;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Result scene after a round. update steps a static state machine from STATE_SIGNET to
 * STATE_HOVERING. Each stage waits for SeatIndicators to finish the animations queued by the stage
 * before it, then queues its own batch.
 */
public final class WinScene extends BaseScene
{
   /**
    * Stage values in the order update walks them. Each case in update queues the batch that
    * follows the stage it is named after; for example, the STATE_DAJIAO case calls showFanCounts.
    */
   private static final int STATE_SIGNET = 0;
   private static final int STATE_HU = 1;
   private static final int STATE_DAJIAO = 2;
   private static final int STATE_NOJIAO = 3;
   private static final int STATE_HUAZHU = 4;
   private static final int STATE_GOLDS = 5;
   private static final int STATE_COUNTDOWN = 6;
   private static final int STATE_WIN = 7;
   private static final int STATE_HOVERING = 8;
   /**
    * Static, so it outlives any one WinScene instance. onEnter puts it back to STATE_SIGNET only
    * when onEnter does not take its early return.
    */
   public static int state = WinScene.STATE_SIGNET;
   /**
    * Set to 10 or 60 in the STATE_WIN stage and decremented by onTick once timerRunning is true.
    * -1 marks a countdown that has run out or has already fired, and drawActionButton clamps it to
    * 0 when indexing frames.
    */
   public static int countdown = 10;
   private static String[] textBuffers = new String[24];
   private static String[] textCache = new String[24];
   
   /**
    * Holds the most recent request built by PacketCodec just before it is added to
    * ApplicationContext.sendQueue.
    */
   private ByteBuffer savedRecord = null;
   Open_Table table = null;
   /**
    * Set on every drawWinPanel call, so the countdown in onTick starts only after the result panel
    * has first been drawn.
    */
   private boolean timerRunning = false;
   /**
    * The three pressed flags are set on ACTION_DOWN inside a button's bounds and cleared on
    * ACTION_UP or on any event outside those bounds. A release therefore acts only when the press
    * also started on the same button.
    */
   private boolean homeButtonPressed = false;
   private boolean nextButtonPressed = false;
   private boolean actionButtonPressed = false;
   
   private boolean ready = true;
   /**
    * Resolves avatar URLs to bitmaps. A null result falls back to GameBitmaps.defaultHead wherever
    * it is drawn.
    */
   private ImageLoader imageLoader = null;
   
   Scene scene = null;
   Context context = null;
   Handler handler = null;
   
   /**
    * table serves as the Activity that starts ObtainGold and is finished from the home button, and
    * handler receives the retry message.
    */
   public WinScene(Scene _scene,Open_Table _table,Handler _handler)
   {
	   table = _table;
	   scene = _scene;
	   handler = _handler;
	   imageLoader = ImageLoader.getInstance(this.table);
   }
   
   @Override
   public final void onEnter()
   {
      // Assets load before the isHostSeat check, so they load on every entry, including the
      // entries that return early.
      GameBitmaps.loadWinAssets();
      GameBitmaps.loadWinBadges();
      GameGlobals.isFinalRound = false;
      GameGlobals.isTileDrawn = false;
      
      // onEnter sets isHostSeat to true at its end, so a later entry skips the sound and the state
      // reset until other code clears the flag.
      if (GameGlobals.isHostSeat)
      {
         return;
      }
      
      // Only the South chair makes a sound: 208 for a positive gameScore, 209 for a negative one,
      // and none for zero.
      for(playerIndex = 0; playerIndex < GameGlobals.chairListBackup.size(); playerIndex++)
      {
         ChairInfo chair = (ChairInfo) GameGlobals.chairListBackup.get(playerIndex);
         if (chair.position == SeatPosition.Position_South)
         {
            if (chair.gameScore > 0)
            {
            	SoundPlayer.play(208);
            }
            else if (chair.gameScore != 0)
            {
            	SoundPlayer.play(209);
            }
         }
      }
      
      state = STATE_SIGNET;
      
      // One frame of delay makes STATE_SIGNET wait for a single onTick before it shows the seat
      // panels.
      delayFrames = 1;
      
      GameGlobals.isHostSeat = true;
   }
   
   /**
    * Draws each backed-up chair's melds and tiles at its seat layout. South uses the face images
    * of its hand, and the other seats use back images. North and east pass true as the last flag.
    * East draws its face tiles before its weaves, while the other seats draw weaves first.
    */
   private void drawSeats(Canvas _canvas)
   {
      Canvas g = _canvas;
      for(loopIndex = 0; loopIndex < GameGlobals.chairListBackup.size(); loopIndex++)
      {
         ChairInfo chair = (ChairInfo) GameGlobals.chairListBackup.get(loopIndex);
         switch (WinScene.positionOrdinals()[chair.position.ordinal()])
         {
         case 2: // south
            GamingScene.drawWeaves(g, TableLayout.southSeat, GameBitmaps.southBackTiles, GameBitmaps.southExtraTiles, chair, false);
            GamingScene.drawFaceTiles(g, TableLayout.southSeat, GameBitmaps.southHandTiles, chair, false);
            break;
         case 4: // north
            GamingScene.drawWeaves(g, TableLayout.northSeat, GameBitmaps.northBackTiles, GameBitmaps.northExtraTiles, chair, true);
            GamingScene.drawFaceTiles(g, TableLayout.northSeat, GameBitmaps.northBackTiles, chair, true);
            break;
         case 3: // west
            GamingScene.drawWeaves(g, TableLayout.westSeat, GameBitmaps.westBackTiles, GameBitmaps.sideExtraTiles, chair, false);
            GamingScene.drawFaceTiles(g, TableLayout.westSeat, GameBitmaps.westBackTiles, chair, false);
            break;
         case 1: // east
        	GamingScene.drawFaceTiles(g, TableLayout.eastSeat, GameBitmaps.eastBackTiles, chair, true);
            GamingScene.drawWeaves(g, TableLayout.eastSeat, GameBitmaps.eastBackTiles, GameBitmaps.sideExtraTiles, chair, true);
            break;
         default:
			break;
         }
      }
   }
   
   /**
    * Null until positionOrdinals first runs, then reused on every later call.
    */
   private static int[] positionSwitchMap = null;
   
   // Maps seat positions to switch cases: 1 east, 2 south, 3 west, 4 north, 5 none; cached after first use
   public static int[] positionOrdinals()
   {
      if (WinScene.positionSwitchMap != null)
      {
         return WinScene.positionSwitchMap;
      }
      // Entries that are never assigned stay 0, which every switch over this map sends to its
      // default branch.
      int[] array = new int[SeatPosition.values().length];
      try
      {
         array[SeatPosition.Position_East.ordinal()] = 1;
      }
      catch (NoSuchFieldError noSuchFieldError)
      {
      }
      try
      {
         array[SeatPosition.Position_None.ordinal()] = 5;
      }
      catch (NoSuchFieldError noSuchFieldError2)
      {
      }
      try
      {
         array[SeatPosition.Position_North.ordinal()] = 4;
      }
      catch (NoSuchFieldError noSuchFieldError3)
      {
      }
      try
      {
         array[SeatPosition.Position_South.ordinal()] = 2;
      }
      catch (NoSuchFieldError noSuchFieldError4)
      {
      }
      try
      {
         array[SeatPosition.Position_West.ordinal()] = 3;
      }
      catch (NoSuchFieldError noSuchFieldError5)
      {
      }
      WinScene.positionSwitchMap = array;
      return array;
   }
   
   /**
    * Copies the seat's label bitmap, draws the badge and optional text centred on (x, y) inside
    * the copy, and queues the result as a FrameAnimation at a screen position chosen per seat.
    * Positions that map to no case return without queueing anything.
    */
   private static void drawPositionLabel(SeatPosition _position, Bitmap _badge, String _info)
   {
      Bitmap bitmap = null;
      float x = 0;
      float y = 0;
      
      switch (WinScene.positionOrdinals()[_position.ordinal()])
      {
      case 4:
         bitmap = GameBitmaps.northLabel;
         x = SceneAdapter.scaleLength(69);
         y = SceneAdapter.scaleLength(29);
         break;
      case 2:
         bitmap = GameBitmaps.southLabel;
         x = SceneAdapter.scaleLength(71);
         y = SceneAdapter.scaleLength(21);
         break;
      case 3:
         bitmap = GameBitmaps.westLabel;
         x = SceneAdapter.scaleLength(83);
         y = SceneAdapter.scaleLength(22);
         break;
      case 1:
         bitmap = GameBitmaps.eastLabel;
         x = SceneAdapter.scaleLength(67);
         y = SceneAdapter.scaleLength(22);
         break;
      default:
		 return;
      }
      
      Paint paint = new Paint(); 
   	  paint.setStrokeWidth(7); // 设置画笔的宽度
   	  paint.setTextAlign(Paint.Align.LEFT); // 设置文本的对齐方式
   	  paint.setColor(Color.rgb(0, 218, 201));// 设置画笔的颜色
   	  paint.setTextSize(SceneAdapter.scaleLength(22)); // 设置画笔的文字大小
      
   	  // Full line height. Adding a quarter of it to the baseline below moves the text roughly onto
   	  // the badge's vertical centre.
   	  float textHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
   	  
      
      if (bitmap != null)
      {
         int width = 0;
         // A mutable copy is drawn on, so the shared label bitmap in GameBitmaps stays unchanged.
         // A failed copy returns without queueing an animation.
         Bitmap bufImg_ = bitmap.copy(Bitmap.Config.ARGB_8888, true);
         if(bufImg_ == null)
        	 return;
         Canvas cvs = new Canvas(bufImg_);
         if(_info == null)
         {
        	 width = _badge.getWidth();
         }
         else
         {
        	 // The group width is text plus badge plus a scaled 10 gap. For example, badge 40 +
        	 // text 30 + gap 10 = 80, so with x = 71 the badge starts at 31 and the text at 31 +
        	 // 40 + 10 = 81.
        	 width = (int)paint.measureText(_info) + _badge.getWidth() +  (int)SceneAdapter.scaleLength(10);
         }
         
         cvs.drawBitmap(_badge, x - width /2, y - _badge.getHeight() / 2, Scene.whitePaint);
         
         if (_info != null)
         {
        	 cvs.drawText(_info, x - width / 2 +  _badge.getWidth() + (int)SceneAdapter.scaleLength(10) , y + (int)textHeight / 4 , paint);
         }
         
         // The frame list is built once and shared by every label animation. easeAlpha must be at
         // least as long as easeCurve.
         if (TableLayout.historyList == null)
	     {
         	TableLayout.historyList = new ArrayList<FrameData>();
	        for (int i = 0; i < TableLayout.easeCurve.length; i++)
	        {
	           FrameData pFrm = new FrameData(TableLayout.easeCurve[i], TableLayout.easeAlpha[i]);
	           TableLayout.historyList.add(pFrm);
	        }
	     }
         // Every label animation shares the same historyList frames, and only the start position
         // differs per seat.
         FrameAnimation frameAnimation = new FrameAnimation(bufImg_, TableLayout.historyList);
         // The drawing above uses offsets inside the label bitmap, while this switch chooses where
         // the whole label sits on screen.
         switch (WinScene.positionOrdinals()[_position.ordinal()])
         {
         case 4:
        	 frameAnimation.setPosition(TableLayout.historyX, TableLayout.historyY);
        	 break;
         case 2:
        	 frameAnimation.setPosition(TableLayout.historyRight, TableLayout.historyBottom);
        	 break;
         case 3:
        	 frameAnimation.setPosition(TableLayout.historyWidth, TableLayout.historyHeight);
        	 break;
         case 1:
        	 frameAnimation.setPosition(TableLayout.historyGap, TableLayout.historyPad);
        	 break;
         default:
			return;
         }
         SeatIndicators.addFrame(frameAnimation);
      }
   }
   
   /**
    * For each chair that has not won, calcDiscardScores returns a map of fan values, and the
    * largest value is shown as "N番". For example, values {2, 4} show "4番". Because max starts at
    * 0, a map holding only values of 0 or less shows "0番". Chairs with an empty map get nothing
    * here and are handled by showNoPoints.
    */
   private static void showFanCounts()
   {
      Iterator<ChairInfo> i = GameGlobals.chairListBackup.iterator();
      
      while (i.hasNext())
      {
         ChairInfo chair = i.next();
         if (!chair.hu)
         {
            Map fanList = GameLogic.calcDiscardScores(chair.weaves, chair.cards, chair.cardCount, chair.dingqueColor, (byte)0);
            if (fanList.size() > 0)
            {
            	int max = 0;
            	for(Byte k: (Set<Byte>)fanList.keySet())
            	{
            		int v = (Integer)fanList.get(k);
            		if(v > max)
            		{
            			max = v;
            		}
            	}
               drawPositionLabel(chair.position, GameBitmaps.fanBadge, new StringBuilder(String.valueOf(max)).append("番").toString());
            }
         }
      }
   }
   
   /**
    * Handles the opposite case to showFanCounts: a chair that has not won and whose map is empty
    * gets noFanBadge with no text.
    */
   private static void showNoPoints()
   {
	   ChairInfo chair = null;
      Iterator<ChairInfo> i = GameGlobals.chairListBackup.iterator();
      
      while (i.hasNext())
      {
         chair = i.next();
         if (!chair.hu)
         {
            Map fanList = GameLogic.calcDiscardScores(chair.weaves, chair.cards, chair.cardCount, chair.dingqueColor, (byte)0);
            //是否有番数
            if(fanList.size() == 0)
            {
               drawPositionLabel(chair.position, GameBitmaps.noFanBadge, null);
            }
         }
      }
   }
   
   /**
    * For each chair that has not won and has a negative huazhuScore, builds a new frame list from
    * that seat's offset arrays paired with shadeLevels and brightnessCurve. The list is as long as
    * brightnessCurve, so the offset arrays must be at least that long. The position (427, 240) is
    * passed unscaled.
    */
   private static void showNoCalls()
   {
	   ChairInfo chair = null;
      Iterator<ChairInfo> i = GameGlobals.chairListBackup.iterator();

      while (i.hasNext())
      {
         chair = i.next();
         if (!chair.hu && chair.huazhuScore < 0)
         {
            int startXs[] = null;
            int startYs[] = null;
            switch (WinScene.positionOrdinals()[chair.position.ordinal()])
            {
            case 4:
               startXs = TableLayout.dropStartOffsets;
               startYs = TableLayout.dropSpacing;
               break;
            case 2:
               startXs = TableLayout.shiftOffsets;
               startYs = TableLayout.shiftSpacing;
               break;
            case 3:
               startXs = TableLayout.sinkOffsets;
               startYs = TableLayout.sinkSpacing;
               break;
            case 1:
               startXs = TableLayout.raiseOffsets;
               startYs = TableLayout.raiseSpacing;
               break;
            default:
               break;
            }
            if (startXs != null && startYs != null)
            {
               List<FrameData> frameList = new ArrayList<FrameData>();
               for(int i_ = 0; i_ < TableLayout.brightnessCurve.length; i_++)
               {
            	  frameList.add(new FrameData(startXs[i_], startYs[i_], TableLayout.shadeLevels[i_], TableLayout.brightnessCurve[i_]));
               }
               FrameAnimation frameAnimation = new FrameAnimation(GameBitmaps.rewardSheet, frameList);
               frameAnimation.setPosition(427, 240);
               SeatIndicators.addFrame(frameAnimation);
            }
         }
      }
   }
   
   /**
    * The shared centerFrames list is built once from tiltAlphas, tiltAngles and markerSteps. Its
    * length follows tiltAngles, so the other two arrays must be at least as long.
    */
   private static void drawPlayerBadge(Bitmap _bufImg, int _x, int _y)
   {
	   if (TableLayout.centerFrames == null)
	   {
		  TableLayout.centerFrames = new ArrayList<FrameData>();
	      for (int i = 0; i < TableLayout.tiltAngles.length; i++)
	      {
	         FrameData pFrm = new FrameData(TableLayout.tiltAlphas[i], TableLayout.tiltAngles[i], TableLayout.markerSteps[i]);
	         TableLayout.centerFrames.add(pFrm);
	      }
	   }
      FrameAnimation frameAnimation = new FrameAnimation(_bufImg, TableLayout.centerFrames);
      frameAnimation.setPosition(_x, _y);
      SeatIndicators.addFrame(frameAnimation);
   }
   
   /**
    * For every chair, winners included, renders gameScore as a sign followed by digit glyphs into
    * a new bitmap and queues it as a badge at the seat's position.
    */
   private static void showHuaZhu()
   {
	   ChairInfo chair = null;
	   Map digitMap;
	   
	   Iterator<ChairInfo> i = GameGlobals.chairListBackup.iterator();

      while (i.hasNext())
      {
         chair = i.next();
         // digitMap keys digit positions from the least significant end. For example, 305 gives
         // {0:5, 1:0, 2:3}, and 0 gives {0:0}, so that a single zero is still drawn.
         int value = chair.gameScore;
         if (value == 0)
         {
        	digitMap = new HashMap<Integer,Integer>();
            digitMap.put(0, 0);
         }
         else
         {
        	digitMap = new HashMap<Integer,Integer>();
            int j = 0;
            int k = Math.abs(value);
            while (k > 0)
            {
               int digit = k % 10;
               k /= 10;
               digitMap.put(j++, digit);
            }
         }
      
         Bitmap pattern = GameBitmaps.positiveDigits[3];
         // The width leaves one extra glyph slot for the sign and sizes every slot by the width of
         // positiveDigits[3].
         Bitmap bufImg = Bitmap.createBitmap(pattern.getWidth() * (digitMap.size() + 1), pattern.getHeight(), Bitmap.Config.ARGB_8888);
         Canvas graphics = new Canvas(bufImg);
         Bitmap[] numList = null;
         int xPos = 0;
         if (value > 0)
         {
            numList = GameBitmaps.positiveDigits;
            graphics.drawBitmap(GameBitmaps.plusSign, 0, 0, Scene.whitePaint);
            xPos = 0 + GameBitmaps.plusSign.getWidth();
         }
         else if (value < 0)
         {
            numList = GameBitmaps.negativeDigits;
            graphics.drawBitmap(GameBitmaps.minusSign, 0, 0, Scene.whitePaint);
            xPos = 0 + GameBitmaps.minusSign.getWidth();
         }
         else
         {
            // A zero score uses the negative digit set with no sign glyph, so drawing starts at x
            // = 0.
            numList = GameBitmaps.negativeDigits;
         }
         
         // Walks the positions from 32 down to 0, so the most significant digit is drawn first.
         // Positions with no entry are skipped, and 32 is more than an int's ten digits.
         for (int jj = 32; jj >= 0; jj--)
         {
        	java.lang.Integer index = (Integer) digitMap.get(jj);
        	if(index != null)
            {
               graphics.drawBitmap(numList[index], xPos, 0, Scene.whitePaint);
               xPos += numList[index].getWidth();
            }
         }
         
         switch (WinScene.positionOrdinals()[chair.position.ordinal()])
         {
         case 4:
        	 drawPlayerBadge(bufImg, TableLayout.northX, TableLayout.northY);
        	 break;
         case 2:
        	 drawPlayerBadge(bufImg, TableLayout.southX, TableLayout.southY);
        	 break;
         case 3:
        	 drawPlayerBadge(bufImg, TableLayout.westX, TableLayout.westY);
        	 break;
         case 1:
        	 drawPlayerBadge(bufImg, TableLayout.eastX, TableLayout.eastY);
        	 break;
         default:
		    break;
         }
      }
   }
   
   /**
    * Draws the signed score straight onto the canvas at scoreX/scoreY, using the positive digit
    * set for gains and the negative set for losses. Zero is drawn as the single glyph
    * negativeDigits[0] with no sign.
    */
   private static void drawScoreDelta(Canvas _canvas, int value)
   {
      Canvas g = _canvas;
      float xPos = SceneAdapter.scaleX(TableLayout.scoreX);
      float yPos = SceneAdapter.scaleY(TableLayout.scoreY);
      Bitmap sign = null;
      boolean positive = false;
      
      if (value == 0)
      {
         g.drawBitmap(GameBitmaps.negativeDigits[0], xPos, yPos, Scene.whitePaint);
      }
      else
      {
    	  if (value > 0)
	      {
	         sign = GameBitmaps.plusSign;
	         positive = true;
	      }
	      else if (value < 0)
	      {
	         sign = GameBitmaps.minusSign;
	         positive = false;
	      }
	      else
	      {
	         positive = true;
	      }
	      g.drawBitmap(sign, xPos, yPos, Scene.whitePaint);
	      xPos += sign.getWidth();
	      
	      int j = 0;
	      int k = Math.abs(value);
	      // Same layout as showHuaZhu: key 0 holds the ones digit, and the loop below reads the
	      // positions from high to low.
	      Map<Integer, Integer> digitMap = new HashMap<Integer,Integer>();
	      while (k > 0)
	      {
	         int digit = k % 10;
	         k /= 10;
	         digitMap.put(j++,digit);
	      }
	      
	      for(int jj = 32; jj >= 0; jj--)
	      {
	    	  Integer index = digitMap.get(jj);
	    	  if(index != null)
	          {
	             Bitmap pattern_ = null;
	             if (positive)
	             {
	                pattern_ = GameBitmaps.positiveDigits[index];
	             }
	             else
	             {
	                pattern_ = GameBitmaps.negativeDigits[index];
	             }         
	             g.drawBitmap(pattern_, xPos, yPos, Scene.whitePaint);
	             xPos += pattern_.getWidth();
	          }
	      }
      }
   }
   
   private static void drawNotEnoughGold(Canvas _canvas)
   {
      // Centres the text on the goldBanner area at the overlay position, so it sits where the
      // banner or action button would be drawn.
      float xPos_ = SceneAdapter.scaleX(TableLayout.overlayX) + GameBitmaps.goldBanner.getWidth() / 2;
      float yPos_ = SceneAdapter.scaleY(TableLayout.overlayY) + GameBitmaps.goldBanner.getHeight() / 2;
      Canvas g_ = _canvas;
      Paint pen = new Paint();
      pen.setStrokeWidth((float) 10); // 设置画笔的宽度
      pen.setColor(Color.RED); // 设置画笔的颜色
      pen.setTextAlign(Paint.Align.CENTER); // 设置文本的对齐方式
      pen.setTextSize(SceneAdapter.scaleLength(30)); // 设置画笔的文字大小
      pen.setFakeBoldText(true); //是否粗体
      float textHeight = pen.getFontMetrics().bottom - pen.getFontMetrics().top;
      g_.drawText("金币不足", xPos_,  yPos_ + textHeight / 4, pen);
   }
   
   /**
    * countdown, floored at zero, indexes countdownFrames, so that array must cover every value
    * from zero up that countdown takes while this button is shown.
    */
   private void drawActionButton(Canvas _canvas, Bitmap normalButton, Bitmap pressedButton)
   {
	   float xPos = SceneAdapter.scaleX(TableLayout.overlayX);
	   float yPos = SceneAdapter.scaleY(TableLayout.overlayY);
	   Canvas g = _canvas;
	   Bitmap button;
	   if (actionButtonPressed == false)
	   {
		   button = normalButton;
	   }
	   else
	   {
		   button = pressedButton;
	   }
	   g.drawBitmap(button, xPos, yPos, Scene.whitePaint);
	   g.drawBitmap(GameBitmaps.countdownFrames[Math.max(countdown, 0)], SceneAdapter.scaleX(TableLayout.bannerWidth), SceneAdapter.scaleY(TableLayout.bannerY), Scene.whitePaint);
   }
   
   /**
    * Drawn at dieX/dieY. handleTouch tests the same rectangle using the size of homeButton, even
    * when the alternate images are drawn.
    */
   private void drawHomeButton(Canvas _canvas, Bitmap normalButton, Bitmap pressedButton)
   {
   	  Canvas g;
   	  Bitmap button = null;
   	  
      float xPos = SceneAdapter.scaleX(TableLayout.dieX);
      float yPos = SceneAdapter.scaleY(TableLayout.dieY);

      g = _canvas;
      
      if (!homeButtonPressed)
      {
         button = normalButton;
      }
      else
      {
         button = pressedButton;
      }
      
      g.drawBitmap(button, xPos, yPos, Scene.whitePaint);
   }
   
   /**
    * Lays out the given chair's melds and then its hand in one row, with index counting the tile
    * slots. A card code splits into type = card / 16 and value = card % 16 - 1. For example, 35
    * gives tileImages[2][2]. Weaves of any kind other than 8 or 16 are drawn nowhere and take no
    * slot.
    */
   private void drawMeldTiles(Canvas _canvas, ChairInfo _chair)
   {
      Canvas g = _canvas;
      ChairInfo chair = _chair;
      int xPos = TableLayout.hoverGap;
      int index = 0;
      for(drawOffsetX = 0; drawOffsetX < chair.weaves.size(); drawOffsetX++)
      {
    	  Weave weave = (Weave) chair.weaves.get(drawOffsetX);
    	  int value = weave.centerCard % 16 - 1;
          int type = weave.centerCard / 16;
    	  switch (weave.kind)
          {
          case 8: // peng: three tiles
             for(loopIndex = 0; loopIndex < 3; loopIndex++)
             {
                g.drawBitmap(GameBitmaps.tileImages[type][value], SceneAdapter.scaleX(TableLayout.hoverX + xPos * index), SceneAdapter.scaleY(TableLayout.hoverY), Scene.whitePaint);
                index++;
             }
             break;
          case 16: // gang: three tiles plus one stacked on the middle
        	 for(loopIndex = 0; loopIndex < 3; loopIndex++)
             {
                g.drawBitmap(GameBitmaps.tileImages[type][value], SceneAdapter.scaleX(TableLayout.hoverX + xPos * index), SceneAdapter.scaleY(TableLayout.hoverY), Scene.whitePaint);
                index++;
             }
        	 // The fourth gang tile goes over slot index - 2, which is the middle of the three
        	 // tiles just drawn, shifted down by hoverOffset.
        	 g.drawBitmap(GameBitmaps.tileImages[type][value], SceneAdapter.scaleX(TableLayout.hoverX + (index - 2) * xPos), SceneAdapter.scaleY(TableLayout.hoverY + TableLayout.hoverOffset), Scene.whitePaint);
             break;
          default:
             break;
          }
      }
      for(drawOffsetX = 0; drawOffsetX < chair.cardCount; drawOffsetX++)
      {
    	 int value = chair.cards[drawOffsetX] % 16 - 1;
         int type = chair.cards[drawOffsetX] / 16;
         g.drawBitmap(GameBitmaps.tileImages[type][value], SceneAdapter.scaleX(TableLayout.hoverX + xPos * index), SceneAdapter.scaleY(TableLayout.hoverY), Scene.whitePaint);
         index++;
      }
   }
   
   // Draws a label and its signed value in the given row; returns 1 if a row was used, else 0
   private static int drawLabeledValue(Canvas _canvas, int _gapIdx, String _text, int _value, Paint _pen, int _xOffset)
   {
      int advance = 0;
	   Canvas g = _canvas;
	   Paint.FontMetrics fm = _pen.getFontMetrics();
	   float textHeight = fm.bottom - fm.top;
	   // A zero value, or a row outside sizeTable, uses no row. Later items then move up: if
	   // huGain is 0 and guaFengScore is 5, "刮风下雨" lands in row 0.
	   if ((_value == 0) || (_gapIdx < 0) || (_gapIdx >= TableLayout.sizeTable.length))
	   {
		   advance = 0;
		   return advance;
	   }
	   g.drawText(_text, SceneAdapter.scaleX(TableLayout.sizeTable[_gapIdx].labelX + _xOffset), SceneAdapter.scaleY(TableLayout.sizeTable[_gapIdx].labelY) + textHeight / 2, _pen);
	   // Prints the sign and the absolute value separated by a space, for example "+ 5" or "- 5".
	   g.drawText((_value > 0) ? ("+ " + Math.abs(_value)) : ("- " + Math.abs(_value)),SceneAdapter.scaleX(TableLayout.sizeTable[_gapIdx].valueX + _xOffset), SceneAdapter.scaleY(TableLayout.sizeTable[_gapIdx].valueY) + textHeight / 2, _pen);
	   advance = 1;

	   return advance;
   }
   
   /**
    * Draws a gold amount in goldDigits at goldX/goldY. Zero and negative amounts both draw a
    * single 0 glyph. Each following digit is placed 2 pixels closer than its glyph width, so
    * neighbouring digits overlap slightly.
    */
   private static void drawGoldAmount(Canvas _canvas, int value)
   {
   	  float xPos_ = SceneAdapter.scaleX(TableLayout.goldX);
   	  float yPos_ = SceneAdapter.scaleY(TableLayout.goldY);
      int value_ = value;
   	  Map<Integer, Integer> digitMap = null;
   	  
   	  if (value_ <= 0)
   	  {
         Canvas g = _canvas;
         g.drawBitmap(GameBitmaps.goldDigits[0], xPos_, yPos_, Scene.whitePaint);
         return;
   	  }
   	  else
      {
   		 digitMap = new HashMap<Integer, Integer>();
         int index = 0;
         int number = Math.abs(value_);

         while (number > 0)
         {
            int digit = number % 10;
            number /= 10;
            digitMap.put(index++, digit);
         }
      }
   	  for (int index_ = 32; index_ >= 0; index_--)
      {
    	  Integer index = digitMap.get(index_);
          if(index != null)
          {
             Canvas g_ = _canvas;
             Bitmap num = GameBitmaps.goldDigits[index];
             g_.drawBitmap(num, xPos_, yPos_, Scene.whitePaint);
             xPos_ += num.getWidth() - 2;
          }
      }
   }
   
   /**
    * Draws the South player's full result panel on every call and returns without drawing if the
    * backed-up list has no South chair. After the avatar, name and totals, it draws the gain and
    * loss columns, the tiles, the gold amount and the buttons. It ends in a mode switch on
    * autoDiscardDelay that can also fire automatic continuation.
    */
   private void drawWinPanel(Canvas _canvas)
   {
      boolean found = false;
      ChairInfo winner = null;
      for(playerIndex = 0; playerIndex < GameGlobals.chairListBackup.size(); playerIndex++)
      {
         winner = (ChairInfo) GameGlobals.chairListBackup.get(playerIndex);
         if (winner.position == SeatPosition.Position_South)
         {
            found = true;
            break;
         }
      }
      if (!found)
      {
         return;
      }
      
      Canvas g = _canvas;
      
      g.drawBitmap(GameBitmaps.bannerBackground,SceneAdapter.scaleX(TableLayout.eventX), SceneAdapter.scaleY(TableLayout.eventY), Scene.whitePaint);
      Bitmap image = null;
      
      String avatarUrl = winner.user.avatarUrl;
      String nickName = winner.user.nickName;
      if (avatarUrl != null)
      {
          // A null URL or a failed load both end up drawing defaultHead.
          image = imageLoader.getBitmap(avatarUrl);
      }
      if (image == null)
      {
         image = GameBitmaps.defaultHead;
      }
      
      RectF dstRect = new RectF(0,0,0,0);
      dstRect.set(SceneAdapter.scaleX(TableLayout.winnerX), SceneAdapter.scaleY(TableLayout.winnerY),
    		      SceneAdapter.scaleX(TableLayout.winnerX + TableLayout.winnerGap), SceneAdapter.scaleY(TableLayout.winnerY + TableLayout.winnerGap));
      g.drawBitmap(image != null ? image: null , null, dstRect,Scene.whitePaint);
      
      if(nickName != null)
      {
    	  Paint namePaint = new Paint();
    	  namePaint.setStrokeWidth((float) 6); // 设置画笔的宽度
    	  namePaint.setColor(Color.rgb(206, 255, 0));// 设置画笔的颜色
          namePaint.setTextAlign(Paint.Align.LEFT); // 设置文本的对齐方式
          namePaint.setTextSize(SceneAdapter.scaleLength(20)); // 设置画笔的文字大小
          float nameHeight = namePaint.getFontMetrics().bottom - namePaint.getFontMetrics().top;
          
          // Shortens the nickname with a trailing "..." so it fits the scaled tingGap width.
          nickName = TileSlot.getTrimTextByEndFloat(nickName, "...", SceneAdapter.scaleLength(TableLayout.tingGap), namePaint);
         
          g.drawText(nickName, SceneAdapter.scaleX(TableLayout.tingX), SceneAdapter.scaleY(TableLayout.tingY) + nameHeight / 2, namePaint);
      }
      
      drawScoreDelta(g, winner.gameScore);
      
      // positive scores go to the gain column, the rest to the loss column
      int huazhuGain = 0;
      int huazhuLoss = 0;
      if (winner.huazhuScore > 0)
      {
         huazhuGain = winner.huazhuScore;
      }
      else
      {
         huazhuLoss = winner.huazhuScore;
      }
      int dajiaoGain = 0;
      int dajiaoLoss = 0;
      if (winner.dajiaoScore > 0)
      {
         dajiaoGain = winner.dajiaoScore;
      }
      else
      {
    	  dajiaoLoss = winner.dajiaoScore;
      }
      
      // These three scores are always placed in the gain column, while the dajiao and huazhu
      // scores are split by their sign above.
      int huGain = winner.huScore;
      int guaFengGain = winner.guaFengScore;
      int zhuanGangGain = winner.zhuanGangScore;
      //字体和颜色设置
      Paint gainPaint = new Paint();
      gainPaint.setTextSize(SceneAdapter.scaleLength(20));
      int gainRow = 0;
      gainPaint.setColor(Color.rgb(250, 197, 54));
      gainPaint.setTextAlign(Paint.Align.LEFT);
      
      gainRow += drawLabeledValue(g, gainRow, "胡牌", huGain, gainPaint, 0);
      gainRow += drawLabeledValue(g, gainRow, "刮风下雨", guaFengGain, gainPaint, 0);
      gainRow += drawLabeledValue(g, gainRow, "转杠", zhuanGangGain, gainPaint, 0);
      gainRow += drawLabeledValue(g, gainRow, "查叫", dajiaoGain, gainPaint, 0);
      gainRow += drawLabeledValue(g, gainRow, "花猪", huazhuGain, gainPaint, 0);
      
      // 点炮
      int lostFan = winner.lostFanShu;
      int lostGuaFeng = winner.lostGuaFengScore;
      int lostZhuanGang = winner.lostZhuanGangScore;
      
      Paint lossPaint = new Paint();
      lossPaint.setTextSize(SceneAdapter.scaleLength(20));
      lossPaint.setColor(Color.WHITE);
      lossPaint.setTextAlign(Paint.Align.LEFT);
      
      int lossRow = 0;
      
      // The loss column reuses the sizeTable rows, moved right by gangGap, with its own row
      // counter starting at 0.
      lossRow += drawLabeledValue(g, lossRow, "被胡", lostFan, lossPaint, 0 + TableLayout.gangGap);
      lossRow += drawLabeledValue(g, lossRow, "刮风下雨", lostGuaFeng,  lossPaint, 0 + TableLayout.gangGap);
      lossRow += drawLabeledValue(g, lossRow, "转杠", lostZhuanGang, lossPaint, 0 + TableLayout.gangGap);
      lossRow += drawLabeledValue(g, lossRow, "查叫", dajiaoLoss, lossPaint, 0 + TableLayout.gangGap);
      lossRow += drawLabeledValue(g, lossRow, "花猪", huazhuLoss, lossPaint, 0 + TableLayout.gangGap);
      
      drawMeldTiles(g, winner);
      // The label follows the sign of gameScore, while the amount drawn beside it comes from
      // GameGlobals.pendingMeld.
      Bitmap goldLabel = GameBitmaps.goldZero;
      if (winner.gameScore > 0)
      {
         goldLabel = GameBitmaps.goldGain;
      }
      else if (winner.gameScore < 0)
      {
         goldLabel = GameBitmaps.goldLoss;
      }
      g.drawBitmap(goldLabel, SceneAdapter.scaleX(TableLayout.moneyX), SceneAdapter.scaleY(TableLayout.moneyY), Scene.whitePaint);
      drawGoldAmount(g, GameGlobals.pendingMeld);
      int turn = GameGlobals.pendingDiscard;
      String text = null;
      // pendingDiscard is shown as a Chinese numeral: 0 or less shows "无", 10 or more shows "十",
      // and 1 to 9 show their own numeral, for example 3 shows "三".
      if (turn <= 0)
      {
         text = "无";
      }
      else if (turn >= 10)
      {
    	  text = "十";
      }
      else
      {
    	  switch (turn)
         {
         case 1:
        	 text = "一";
        	 break;
         case 2:
        	 text = "二";
        	 break;
         case 3:
        	 text = "三";
        	 break;
         case 4:
        	 text = "四";
        	 break;
         case 5:
        	 text = "五";
        	 break;
         case 6:
        	 text = "六";
        	 break;
         case 7:
        	 text = "七";
        	 break;
         case 8:
        	 text = "八";
        	 break;
         case 9:
        	 text = "九";
        	 break;
         default:
        	 text = "";
		     break;
         }
      }
      Paint pen0 = new Paint();
      pen0.setTextSize(SceneAdapter.scaleLength(25));
      if (turn <= 0)
      {
    	  pen0.setColor(Color.rgb(255,228,146));
      }
      else
      {
    	  pen0.setColor(Color.rgb(5, 252, 233));
      }
      pen0.setTextAlign(Paint.Align.CENTER); // 设置文本的对齐方式
      Paint.FontMetrics fm0 = pen0.getFontMetrics();
      float textHeight0 = fm0.bottom - fm0.top;
      
      g.drawText(text, SceneAdapter.scaleX(TableLayout.moneyWidth), SceneAdapter.scaleY(TableLayout.moneyHeight) + textHeight0 / 2, pen0);
      // turn is reused to print the winner's huFanShu as a plain decimal.
      turn = winner.huFanShu;
      Paint pen_ = new Paint();
      pen_.setTextSize(SceneAdapter.scaleLength(27));
      pen_.setColor(Color.rgb(5, 252, 233));
      pen_.setTextAlign(Paint.Align.CENTER);
      Paint.FontMetrics fm_ = pen_.getFontMetrics();
      float textHeight_ = fm_.bottom - fm_.top;
      
      g.drawText(turn+"", SceneAdapter.scaleX(TableLayout.clockX), SceneAdapter.scaleY(TableLayout.timerGap) + textHeight_ / 2, pen_);
      
      timerRunning = true;
      
      // Mode 3 switches the home button to its alternate images. In that mode, handleTouch also
      // opens ObtainGold before leaving.
      if(GameGlobals.autoDiscardDelay == 3)
    	  drawHomeButton(g,GameBitmaps.homeButtonAlt, GameBitmaps.homeButtonAltPressed);
      else
      {
    	  drawHomeButton(g,GameBitmaps.homeButton, GameBitmaps.homeButtonPressed); 
      }
      g.drawBitmap((nextButtonPressed ? GameBitmaps.nextButtonPressed : GameBitmaps.nextButton), SceneAdapter.scaleX(TableLayout.turnX), SceneAdapter.scaleY(TableLayout.turnY), Scene.whitePaint);
     
      // Mode 0 shows the action button with the countdown and continues by itself when the
      // countdown reaches 0. Modes 1 and 10 show the gold banner, and mode 2 shows the
      // not-enough-gold text. Mode 3 shows the retry button until the countdown runs out, then the
      // text.
      switch (GameGlobals.autoDiscardDelay)
      {
      case 0:
         drawActionButton(g, GameBitmaps.actionButton, GameBitmaps.actionButtonPressed);
         if(countdown == 0)
         {
        	 // Setting -1 means the next draw no longer sees 0, so chargeAndContinue runs only
        	 // once. onTick also stops decrementing at -1.
        	 countdown = -1;
        	 chargeAndContinue();
         }
         break;
      case 1:
      case 10:
    	  g.drawBitmap(GameBitmaps.goldBanner, SceneAdapter.scaleX(TableLayout.overlayX), SceneAdapter.scaleY(TableLayout.overlayY), Scene.whitePaint);
          break;
      case 2:
          drawNotEnoughGold(g);
          break;
      case 3:
         if (countdown <= 0)
         {
             drawNotEnoughGold(g);
             break;
         }
         
         drawActionButton(g, GameBitmaps.retryButton, GameBitmaps.retryButtonPressed);
         break;
      default:
     	 break;
      }
   }
   
   /**
    * An ACTION_DOWN inside the scaled 50 by 50 top-left corner switches to mode 1 in any stage,
    * which replaces the action button with the gold banner. The buttons respond only in
    * STATE_HOVERING. The event is always reported as consumed.
    */
   @Override
   public final boolean handleTouch(TouchEvent _e)
   {
      int x = (int)_e.getX();
      int y = (int)_e.getY();
      
      
      if (_e.getAction() == MotionEvent.ACTION_DOWN && x > 0 && x < SceneAdapter.scaleLength(50) && y > 0 && y < SceneAdapter.scaleLength(50))
      {
         GameGlobals.autoDiscardDelay = 1;
      }
      if (WinScene.state == WinScene.STATE_HOVERING)
      {
         if (x > SceneAdapter.scaleX(TableLayout.dieX) && x < SceneAdapter.scaleX(TableLayout.dieX) + GameBitmaps.homeButton.getWidth() && y > SceneAdapter.scaleY(TableLayout.dieY) && y < SceneAdapter.scaleY(TableLayout.dieY) + GameBitmaps.homeButton.getHeight())
         {
            switch (_e.getAction())
            {
            case MotionEvent.ACTION_DOWN: //down press
            	homeButtonPressed = true;
            	break;
            case MotionEvent.ACTION_UP: //up release
                if (homeButtonPressed)
                {
                   // In mode 3, ObtainGold is opened first. The 3_2 request is then queued and the
                   // table activity finished in every mode.
                   if (GameGlobals.autoDiscardDelay == 3)
                   {
                      ApplicationContext.isObtainGoldRequested = true;
                      Intent intent = new Intent(table,ObtainGold.class);
                      table.startActivity(intent);
                   }       
                   savedRecord = PacketCodec.buildRequest3_2();
                   ApplicationContext.sendQueue.add(savedRecord);
                   table.finish();
                }
                homeButtonPressed = false;
                break;
            default:
            	break;
            }
            
         }
         else
         {
            homeButtonPressed = false;
         }
         
         // The next button works only while isSeatChanged is false. A completed click sets it to
         // true and asks for a redraw, after which this button ignores touches.
         if (!GameGlobals.isSeatChanged)
         {
            if (x > SceneAdapter.scaleX(TableLayout.turnX) && x < SceneAdapter.scaleX(TableLayout.turnX) + GameBitmaps.nextButton.getWidth() && y > SceneAdapter.scaleY(TableLayout.turnY) && y < SceneAdapter.scaleY(TableLayout.turnY) + GameBitmaps.nextButton.getHeight())
            {
               switch (_e.getAction())
               {
               case MotionEvent.ACTION_DOWN: //down press
                  nextButtonPressed = true;
                  break;
               case MotionEvent.ACTION_UP: //up press
                  if (nextButtonPressed)
                  {
                  GameGlobals.isSeatChanged = true;
                  scene.requestRedraw();
                  }
                  nextButtonPressed = false;
                  break;
               default:
               	  break;
               }
            }
            else
            {
               nextButtonPressed = false;
            }
         }
         
         // This single hit area, sized by actionButton, serves both the action and the retry
         // images drawn at overlayX/overlayY.
         if (x > SceneAdapter.scaleX(TableLayout.overlayX) && x < SceneAdapter.scaleX(TableLayout.overlayX) + GameBitmaps.actionButton.getWidth() && y > SceneAdapter.scaleY(TableLayout.overlayY) && y < SceneAdapter.scaleY(TableLayout.overlayY) + GameBitmaps.actionButton.getHeight())
         {
        	switch (_e.getAction())
            {
            case MotionEvent.ACTION_DOWN: //down press
            	actionButtonPressed = true;
            	break;
            case MotionEvent.ACTION_UP: //up press
            {
               if (actionButtonPressed)
               {
                  // Mode 0 plays click sound 200 and charges. Mode 3 posts message 1998 to the
                  // handler. Other modes ignore the click.
                  switch (GameGlobals.autoDiscardDelay)
                  {
                  //sound click
                  case 0:
                	  SoundPlayer.play(200);
                	  chargeAndContinue();
                      break;
                  case 3:
                	  Message msg = new Message();
                      msg.what = 1998;
                      handler.sendMessage(msg);
                	  break;
                  default:
                	  break;
                  }
               }
               actionButtonPressed = false;
               break;
            }
            default:
            	break;
            }
         }
         else
         {
            actionButtonPressed = false;
         }
      }
      return true;
   }
   
   @Override
   public final boolean canExit()
   {
      return false;
   }
   
   @Override
   public final void draw(Canvas _canvas)
   {
      Canvas g = _canvas;
      
      // With tips enabled, no tile drawn and mode 0, this switches to mode 10 and queues one 3_2
      // request. The mode change keeps the request from being queued again on later frames.
      if (ApplicationContext.isTipEnabled && !GameGlobals.isTileDrawn && 0 == GameGlobals.autoDiscardDelay)
      {
         GameGlobals.autoDiscardDelay = 10;
         savedRecord = PacketCodec.buildRequest3_2();
         ApplicationContext.sendQueue.add(savedRecord);
      }

      RectF rect = new RectF(0, 0, g.getWidth(), g.getHeight());
      
      g.drawBitmap(GameBitmaps.tableBackground, null, SceneAdapter.getScaledRect(), null);
      
      for(loopIndex = 0; loopIndex < GameGlobals.chairListBackup.size(); loopIndex++)
      {
         ChairInfo chair = (ChairInfo) GameGlobals.chairListBackup.get(loopIndex);
         Bitmap head = null;
         if (chair.position == SeatPosition.Position_South)
         {
            // South shows the local user's own head bitmap, and the other seats load theirs from
            // avatarUrl.
            head = ApplicationContext.userInfo.getHeadBitmap();
         }
         else
         {
        	 String avatarUrl = chair.user.avatarUrl;
             head = imageLoader.getBitmap(avatarUrl);
         }
         if (head == null)
         {
            head = GameBitmaps.defaultHead;
         }
         
         // corner mark: 0 while animating, 2 seat left or taken by another user, 3 ready, 1 otherwise
         int status = 0;
         
         if (state == STATE_HOVERING)
         {
            // Checks whether this backed-up player still holds its seat. For example, a chair with
            // userId 7 at seat 2 gets status 2 if seat 2 is empty or held by userId 9, and status
            // 3 if userId 7 is there and ready.
            short hoverKey = chair.user.seatNo;
            int servedTimes = chair.user.userId;
            ChairInfo servedChair = GameGlobals.findChairByNo(hoverKey);
            if (servedChair == null)
            {
               status = 2;
            }
            else if (servedChair.user.userId == servedTimes)
            {
               if (servedChair.isReady)
               {
                  status = 3;
               }
               else
               {
                  status = 1;
               }
            }
            else
            {
               status = 2;
            }
         }
         
         switch (WinScene.positionOrdinals()[ chair.position.ordinal()])
         {
         case 1: // east
            TableLayout.rightCorner.drawWithMark(g, GameBitmaps.rightCornerBg, head, status);
            TableLayout.upperRightInfo.drawInfo(g, chair.displayInfo);
            TableLayout.upperRightInfo.drawTypeIcon(g, GamingScene.getTypeBitmap(chair.dingqueColor));
            break;

         case 4: // north
            TableLayout.bottomLeftCorner.drawWithMark(g, GameBitmaps.bottomLeftCornerBg, head, status);
            TableLayout.leftInfo.drawInfo(g, chair.displayInfo);
            TableLayout.leftInfo.drawTypeIcon(g, GamingScene.getTypeBitmap(chair.dingqueColor));
            
            break;

         case 3: // west
            TableLayout.leftCorner.drawWithMark(g, GameBitmaps.leftCornerBg, head, status);
            TableLayout.upperLeftInfo.drawInfo(g, chair.displayInfo);
            TableLayout.upperLeftInfo.drawTypeIcon(g, GamingScene.getTypeBitmap(chair.dingqueColor));

            break;

         case 2: // south
            TableLayout.topLeftCorner.drawWithMark(g, GameBitmaps.topLeftCornerBg, head, status);
            // Only South also draws the player panel, showing the local user's current gold.
            Scene.drawPlayerPanel(g, chair, ApplicationContext.userInfo.getGold());
            TableLayout.lowerInfo.drawInfo(g, chair.displayInfo);
            TableLayout.lowerInfo.drawTypeIcon(g, GamingScene.getTypeBitmap(chair.dingqueColor));
            
            break;

         default:
		    break;
         }
      }
      drawSeats(g);
   }
   
   /**
    * Starting from 10, the countdown reaches 0 after ten ticks and -1 after eleven, then stays
    * there. delayFrames stops at 0.
    */
   @Override
   public final void onTick()
   {
      if (timerRunning)
      {
         if (countdown >= 0)
         {
            countdown--;
         }
      }
      
      if (delayFrames > 0)
      {
         delayFrames--;
      }
   }
   
   @Override
   public final void onExit()
   {
      // Frees the win assets that onEnter loaded and clears any animations still queued in
      // SeatIndicators.
      GameBitmaps.recycleWinAssets();
      SeatIndicators.reset();
   }
   
   /**
    * A balance of 1000 gold or more queues the 3_11 request and sets the round status to wait.
    * Less than that shows "金币不足！" and switches to mode 2, which makes drawWinPanel show the
    * not-enough-gold text.
    */
   private void chargeAndContinue()
   {
      if (ApplicationContext.userInfo.getGold() >= 1000)
      {
         savedRecord = PacketCodec.buildRequest3_11();
         ApplicationContext.sendQueue.add(savedRecord);
         GameGlobals.roundRules.status = GameStatus.wait;
      }
      else
      {
    	 Scene.showMessage("金币不足！",5);
         GameGlobals.autoDiscardDelay = 2;
      }
   }

   @Override
   public final void fastUpdate()
   {
   }
   
   @Override
   public final void slowUpdate()
   {
      // Advances the queued FrameAnimations. The stage machine in update moves on only after
      // SeatIndicators reports that they have finished.
      SeatIndicators.update();
   }
   
   /**
    * Counted down by onTick. STATE_SIGNET and STATE_WIN wait for it to reach 0.
    */
   int delayFrames = 0;
   
   /**
    * These counters are fields rather than locals and are shared by drawSeats, drawMeldTiles,
    * onEnter, drawWinPanel and draw.
    */
   int drawOffsetX = 0;
   int loopIndex = 0;
   int playerIndex = 0;
   
   @Override
   public final void update(Canvas _canvas)
   {
      // Queued animations are drawn first, so anything the current stage adds appears on the next
      // call. Each call moves state forward at most one stage.
      SeatIndicators.draw(_canvas);

      switch (state)
      {
      case STATE_SIGNET:
         if (delayFrames == 0)
         {
            // All four panels are shown together, and STATE_HU waits until their animations have
            // finished.
            SeatIndicators.showPanel(SeatPosition.Position_North);
            SeatIndicators.showPanel(SeatPosition.Position_East);
            SeatIndicators.showPanel(SeatPosition.Position_West);
            SeatIndicators.showPanel(SeatPosition.Position_South);
            //全部玩家的信息面版显示后，切换到显示胡牌
            state = STATE_HU;
         }
         break;
      case STATE_HU:
         if (SeatIndicators.isFinished())
         {
            Log.d("Scene_winview", "STATE_SIGNET done");
            Iterator<ChairInfo> i = GameGlobals.chairListBackup.iterator();
            while(i.hasNext())
            {
               ChairInfo chair = i.next();
               if (chair.hu)
               {
                  // Each winning chair gets huBadge with its fan count, for example "3番".
                  drawPositionLabel(chair.position, GameBitmaps.huBadge, new StringBuilder(String.valueOf(chair.huFanShu)).append("番").toString());
               }
            }       
            state = STATE_DAJIAO;
         }
         break;
      case STATE_DAJIAO:
         if (SeatIndicators.isFinished())
         {
            Log.d("Scene_winview", "STATE_HU done");
            showFanCounts();
            state = STATE_NOJIAO;
         }
         break;
      case STATE_NOJIAO:
         if (SeatIndicators.isFinished())
         { 
            Log.d("Scene_winview", "STATE_DAJIAO done");
            showNoPoints();
            state = STATE_HUAZHU;
         }
         break;
      case STATE_HUAZHU:
         if (SeatIndicators.isFinished())
         {
            Log.d("Scene_winview", "STATE_NOJIAO done");
            showNoCalls();
            state = STATE_GOLDS;
         }
         break;
      case STATE_GOLDS:
         if (SeatIndicators.isFinished())
         {
            Log.d("Scene_winview", "STATE_HUAZHU done");
            showHuaZhu();
            state = STATE_COUNTDOWN;
         }
         break;
      case STATE_COUNTDOWN:
         if (SeatIndicators.isFinished())
         {
            // Two ticks of delay before STATE_WIN sets the countdown and starts the panel.
            delayFrames = 2;
            Log.d("Scene_winview", "STATE_GOLDS done");
            state = STATE_WIN;
         }
         break;
      case STATE_WIN:
         if (delayFrames == 0)
         {
        	 if(GameGlobals.autoDiscardDelay == 3)
        	 {
        		 // Mode 3, which shows the retry button, gets 60 ticks instead of the usual 10.
        		 countdown =  60;
        		 
        	 }else
        	 {
        		 countdown = 10; 
        	 }
            state = STATE_HOVERING;
            GameGlobals.isSoundOn = true;
         }
         break;
      case STATE_HOVERING:
         // From here on the result panel is redrawn on every update call, so its buttons and
         // countdown frame stay current.
         drawWinPanel(_canvas);
         break;
      default:
     	 break;
      }
   }
};

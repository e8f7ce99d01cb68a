/*
 * Runs the suit-choosing step of a round. While the game status is dingque, the scene draws every
 * seat's hand and three choice buttons, and a press-then-release on one button adds a request
 * packet to ApplicationContext.sendQueue through sendPlayAction. update then moves a static phase
 * counter from 0 to 8: it draws each seat's chosen-suit icon, shakes the icon up and back, flies
 * it to the seat's info area with a TweenSprite, and shows a banner when three or more seats share
 * a suit. onEnter has to run first, because it resets the phase, clears every seat's choice and
 * sets the icon offsets that drawTiles reads.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.sound.SoundPlayer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class TilePlayScene extends BaseScene
{
  /**
   * Static, so all instances share it, and onEnter resets it to 0. Its values 0 to 8 are the steps
   * handled in update.
   */
  private static int phase = 0; 
  /**
   * System.nanoTime value taken at the last phase change. The timed phases compare the current
   * frame's time against it.
   */
  private static long phaseStartTime = 0;
  
  /**
   * Each flag is set when action 0 lands inside its button and is cleared on any touch outside
   * that button or after a release. draw shows the pressed image while the flag is set.
   */
  private Boolean firstButtonPressed = false;
  private Boolean thirdButtonPressed = false;
  private Boolean secondButtonPressed = false;
  
  private ImageLoader imageCache = null;
  
  /**
   * Created only in phase 4, once for each seat whose icon is non-null. Until then they are null,
   * and every method that uses them skips the null ones.
   */
  private TweenSprite northSprite = null; 
  private TweenSprite southSprite = null; 
  private TweenSprite westSprite = null; 
  private TweenSprite eastSprite = null;
  /**
   * Created in phase 6 only when at least three chairs share one dingqueColor. Otherwise it stays
   * null, and phase 7 treats it as done.
   */
  private DigitCounter banner = null;
  
  private boolean finished = false;
  /**
   * Screen y of each seat's suit icon before scaling. onEnter seeds these from layout values,
   * phase 2 moves them up and phase 3 moves them back by the same amounts.
   */
  private int southOffset = 0;
  private int northOffset = 0;
  private int westOffset = 0;
  private int eastOffset = 0;
  /**
   * Loop counter shared by onEnter, draw, drawTiles and update. It is safe only because none of
   * these calls another while its own loop is running. update calls drawTiles before it starts its
   * own loop.
   */
  int index;
  /**
   * Suit that is highlighted with optionButton. It comes from GameLogic.getBestSuit for the south
   * seat, and draw maps 0, 1 and any other value to the three button positions.
   */
  private int selectedOption = 0;
  int counter = 0;
  Open_Table table;
  Context context = null;
  int innerIndex;
  Scene scene;
  public TilePlayScene(Scene scene,Open_Table table)
  {
    this.table = table;
    this.scene = scene;
    imageCache = ImageLoader.getInstance(table);
  }

  @Override
  public final void onEnter()
  {
    // true means the choice buttons are shown and taps on them are accepted. sendPlayAction sets
    // it to false, which hides the buttons and lets update leave phase 0.
    GameGlobals.isAutoDiscard = true;
    
      phase = 0;
      finished = false;
      
      northSprite = null;
      southSprite = null; 
      westSprite = null;
      eastSprite = null;
      banner = null;
      
      index = 0;	
      while (index < GameGlobals.chairList.size())
      {
        ChairInfo chair = (ChairInfo)GameGlobals.chairList.get(index);
        // -1 marks a seat with no choice yet. getTileBitmap draws it as plainTile, and the phase-6
        // tally counts it as its own key.
        chair.dingqueColor = -1;
        if (chair.position == SeatPosition.Position_South)
          this.selectedOption = GameLogic.getBestSuit(chair.cards, chair.cardCount);
        index++;
      }
      
      // These starting values are the same layout fields that phase 4 passes as the start y of
      // each TweenSprite, so the flying icon starts where the shaken icon rests.
      this.southOffset = TableLayout.seatOffsetX;
      this.northOffset = TableLayout.seatMarginX;
      this.westOffset = TableLayout.cardX;
      this.eastOffset = TableLayout.cardWidth;
      
      GameBitmaps.loadSceneBitmaps();
   
      GameBitmaps.loadPanelBitmaps();
      GameGlobals.isFinalRound = false;
  }

  @Override
  public final void slowUpdate()
  {
  }

  private void drawSprites(Canvas canvas)
  {
    if (this.northSprite != null)
      this.northSprite.drawScaled(canvas, Scene.whitePaint);
    if (this.southSprite != null)
      this.southSprite.drawScaled(canvas, Scene.whitePaint);
    if (this.eastSprite != null)
      this.eastSprite.drawScaled(canvas, Scene.whitePaint);
    if (this.westSprite != null)
      this.westSprite.drawScaled(canvas, Scene.whitePaint);
  }

  private void drawBanner(Canvas canvas)
  {
    if (this.banner != null)
      this.banner.draw(canvas, Scene.whitePaint);
  }

  /**
   * Draws each seat's chosen-suit icon at a fixed x and at that seat's current offset as y. This
   * is how the shake in phases 2 and 3 becomes visible.
   */
  private void drawTiles(Canvas canvas)
  {
    index = 0;
    while(index < GameGlobals.chairList.size())
    {
      ChairInfo chair = (ChairInfo)GameGlobals.chairList.get(index);
      Bitmap icon = getTileBitmap(chair.dingqueColor);
      switch (chair.position)
      {
      case Position_North:
        if (icon != null)
          canvas.drawBitmap(icon, SceneAdapter.scaleX(TableLayout.seatOffsetY), SceneAdapter.scaleY(this.northOffset), Scene.whitePaint);
        break;
      case Position_South:
      	// Copies the south seat's choice into GameGlobals.maxFlowers on every call, including -1
      	// before the choice arrives.
      	GameGlobals.maxFlowers = chair.dingqueColor;
        if (icon != null)
          canvas.drawBitmap(icon, SceneAdapter.scaleX(TableLayout.seatSpacing), SceneAdapter.scaleY(this.southOffset), Scene.whitePaint);
        break;
      case Position_West:
        if (icon != null)
          canvas.drawBitmap(icon, SceneAdapter.scaleX(TableLayout.seatMarginY), SceneAdapter.scaleY(this.westOffset), Scene.whitePaint);
        break;
      case Position_East:
        if (icon != null)
          canvas.drawBitmap(icon, SceneAdapter.scaleX(TableLayout.cardY), SceneAdapter.scaleY(this.eastOffset), Scene.whitePaint);
        break;
      }
      index++;
    }
  }

  /**
   * Hit test for one choice button. The box starts just right of scaled centerX and spans
   * optionButton's width, with its top just below scaled notifyHeight. All bounds are strict, so a
   * touch exactly on an edge misses.
   */
  private static boolean isInsideButton(int x, int y, int centerX)
  {
    return (x > SceneAdapter.scaleX(centerX)) && (x < SceneAdapter.scaleX(centerX) + GameBitmaps.optionButton.getWidth()) && (y > SceneAdapter.scaleY(TableLayout.notifyHeight)) && (y < SceneAdapter.scaleY(TableLayout.notifyHeight) + GameBitmaps.optionButton.getHeight());
  }

  /**
   * Ends the local choice: it plays sound 200, hides the buttons by clearing isAutoDiscard, sets
   * isTableFull, shows a three-argument wait message, and queues the dingque request built from
   * action (0, 1 or 2).
   */
  private static void sendPlayAction(byte action)
  {
    SoundPlayer.play(200);
    GameGlobals.isAutoDiscard = false;
    GameGlobals.isTableFull = true;
    Scene.showMessage("等待其它玩家定缺，请稍候",3);
    ByteBuffer pkt = PacketCodec.buildDingqueRequest(action);
    ApplicationContext.sendQueue.add(pkt);
  }

  @Override
  public final boolean handleTouch(TouchEvent event)
  {
    int x = (int)event.getX();
    int y = (int)event.getY();
    
    // Touches in any other status are ignored apart from returning true.
    if (GameGlobals.roundRules.status == GameStatus.dingque)
    {
      if (GameGlobals.isAutoDiscard)
      {
        // Each of the three buttons follows the same pattern and sends its own byte: notifyX sends
        // 0, notifyY sends 1 and notifyWidth sends 2.
        if (isInsideButton(x, y, TableLayout.notifyX))
        {
          switch (event.getAction())
          {
          default:
            break;
          case 0:
            this.firstButtonPressed = true;
            break;
          case 1:
            // A choice is sent only if the press started on this button and every later touch
            // stayed inside it. For example, pressing the first button and sliding onto the second
            // clears the first flag, and the second never saw action 0, so nothing is sent.
            if (this.firstButtonPressed)
              sendPlayAction((byte)0);
            this.firstButtonPressed = false;
            break;
          }
        }
        else
        {
          this.firstButtonPressed = false;
        }

        if (isInsideButton(x, y, TableLayout.notifyY))
        {
          switch (event.getAction())
          {
          default:
            break;
          case 0:
            this.secondButtonPressed = true;
            break;
          case 1:
            if (this.secondButtonPressed)
              sendPlayAction((byte)1);
            this.secondButtonPressed = false;
            break;
          }
        }
        else
        {
          this.secondButtonPressed = false;
        }
        if (isInsideButton(x, y, TableLayout.notifyWidth))
        {
          switch (event.getAction())
          {
          default:
            break;
          case 0:
            this.thirdButtonPressed = true;
            break;
          case 1:
            if (this.thirdButtonPressed)
              sendPlayAction((byte)2);
            this.thirdButtonPressed = false;
            break;
          }
        }
        else
        {
          this.thirdButtonPressed = false;
        }
      }
      // Corner taps are forwarded whether or not the buttons are shown. bottomLeftCorner maps to
      // North, matching where draw paints the north seat's face.
      if (TableLayout.rightCorner.contains(x, y))
      {
        scene.handleSelection(event.getAction(), SeatPosition.Position_East);
      }
      else if (TableLayout.leftCorner.contains(x, y))
      {
        scene.handleSelection(event.getAction(), SeatPosition.Position_West);
      }
      else if (TableLayout.bottomLeftCorner.contains(x, y))
      {
        scene.handleSelection(event.getAction(), SeatPosition.Position_North);
      }
      else
      {
        scene.handleSelection(event.getAction(), null);
      }
    }
    
    // Every touch is reported as consumed.
    return true;
  }

  @Override
  public final void draw(Canvas canvas)
  {
    if (canvas != null)
    {
      try {
		// A failure here is only printed. The rest of draw still runs.
		canvas.drawBitmap(GameBitmaps.background, null, SceneAdapter.getScaledRect(), null);
	} catch (Exception e1) {
		e1.printStackTrace();
	}
    }
    
    index = 0;
    while (index < GameGlobals.chairList.size())
    {
    	Bitmap defaultAvatar;
      ChairInfo chair = (ChairInfo)GameGlobals.chairList.get(index);
      // South shows the local user's hand bitmap, while other seats look up avatarUrl in the image
      // cache. Either way, a missing bitmap falls back to fallbackBitmap.
      if (chair.position == SeatPosition.Position_South)
       defaultAvatar = ApplicationContext.userInfo.getHandBitmap();
      else
      {
        String name = chair.user.avatarUrl;
        defaultAvatar = this.imageCache.getBitmap(name);
      }
      if (defaultAvatar == null)
        defaultAvatar = GameBitmaps.fallbackBitmap;
      switch (chair.position)
      {
      case Position_South:
        TableLayout.topLeftCorner.drawFace(canvas, GameBitmaps.southBack, defaultAvatar);
        Scene.drawPlayerPanel(canvas, chair, ApplicationContext.userInfo.getSelfIndex());
        TableLayout.lowerInfo.drawState(canvas, chair.isZhuang);
        innerIndex = 0;
        while (innerIndex < chair.cardCount)
        {
          // A card value splits into a faceTiles row (value / 16) and column (value % 16 - 1). For
          // example, 35 gives row 2 and column 2.
          int num = chair.cards[innerIndex] % 16 - 1;
          int face = chair.cards[innerIndex] / 16;
          TableLayout.southSeat.drawTileAt(canvas, GameBitmaps.faceTiles[face][num], 0, chair.cardCount, innerIndex);
          innerIndex++;
        }
        break;
      case Position_North:
        TableLayout.bottomLeftCorner.drawFace(canvas, GameBitmaps.northBack, defaultAvatar);
        for (int i = 0; i < chair.cardCount; i++)
          TableLayout.northSeat.drawTileAt(canvas, GameBitmaps.northTile, 0, chair.cardCount, i);
        TableLayout.leftInfo.drawState(canvas, chair.isZhuang); 
        break;
      case Position_West:
        TableLayout.leftCorner.drawFace(canvas, GameBitmaps.westBack, defaultAvatar);
        for (int i = 0; i < chair.cardCount; i++)
          TableLayout.westSeat.drawTileAt(canvas, GameBitmaps.westTile, 0, chair.cardCount, i, true);
        TableLayout.upperLeftInfo.drawState(canvas, chair.isZhuang);
        break;
      case Position_East:
        TableLayout.rightCorner.drawFace(canvas, GameBitmaps.eastBack, defaultAvatar);
        // East tiles are drawn from the last index down to 0, so lower indices are painted over
        // higher ones.
        for (int i = chair.cardCount - 1; i >= 0; i--)
          TableLayout.eastSeat.drawTileAt(canvas, GameBitmaps.eastTile, 0, chair.cardCount, i, true);
        TableLayout.upperRightInfo.drawState(canvas, chair.isZhuang);
      }
      index++;
    }
    
    // The choice overlay: three plain tiles, a corner panel, the three buttons in pressed or
    // released state, the suggested-suit marker and the countdown frame.
    if (GameGlobals.isAutoDiscard)
    {
      canvas.drawBitmap(GameBitmaps.plainTile, SceneAdapter.scaleX(TableLayout.pondWidth), SceneAdapter.scaleY(TableLayout.pondGap), Scene.whitePaint);
      canvas.drawBitmap(GameBitmaps.plainTile, SceneAdapter.scaleX(TableLayout.seatWidth), SceneAdapter.scaleY(TableLayout.seatHeight), Scene.whitePaint);
      canvas.drawBitmap(GameBitmaps.plainTile, SceneAdapter.scaleX(TableLayout.seatX), SceneAdapter.scaleY(TableLayout.seatY), Scene.whitePaint);
      
      canvas.drawBitmap(GameBitmaps.cornerPanel, SceneAdapter.scaleX(TableLayout.infoBottomY), SceneAdapter.scaleY(TableLayout.infoCornerX), Scene.whitePaint);
      if (this.firstButtonPressed)
	      canvas.drawBitmap(GameBitmaps.firstButtonDown, SceneAdapter.scaleX(TableLayout.infoCornerY), SceneAdapter.scaleY(TableLayout.promptX), Scene.whitePaint);
	   else
	      canvas.drawBitmap(GameBitmaps.firstButtonUp, SceneAdapter.scaleX(TableLayout.infoCornerY), SceneAdapter.scaleY(TableLayout.promptX), Scene.whitePaint);
	      if (this.secondButtonPressed)
	        canvas.drawBitmap(GameBitmaps.secondButtonDown, SceneAdapter.scaleX(TableLayout.promptY), SceneAdapter.scaleY(TableLayout.promptWidth), Scene.whitePaint);
	      else
	        canvas.drawBitmap(GameBitmaps.secondButtonUp, SceneAdapter.scaleX(TableLayout.promptY), SceneAdapter.scaleY(TableLayout.promptWidth), Scene.whitePaint);
	      if (this.thirdButtonPressed)
	        canvas.drawBitmap(GameBitmaps.thirdButtonDown, SceneAdapter.scaleX(TableLayout.promptHeight), SceneAdapter.scaleY(TableLayout.promptGap), Scene.whitePaint);
	      else
	        canvas.drawBitmap(GameBitmaps.thirdButtonUp, SceneAdapter.scaleX(TableLayout.promptHeight), SceneAdapter.scaleY(TableLayout.promptGap), Scene.whitePaint);
	      // Uses the same x values as isInsideButton, so the marker sits on the button that sends
	      // selectedOption.
	      int centerX;
	      switch (this.selectedOption)
	      {
	      case 0:
	        centerX = TableLayout.notifyX;
	        break;
	      case 1:
	        centerX = TableLayout.notifyY;
	        break;
	      default:
	        centerX = TableLayout.notifyWidth;
	      }
	      canvas.drawBitmap(GameBitmaps.optionButton, SceneAdapter.scaleX(centerX), SceneAdapter.scaleY(TableLayout.notifyHeight), Scene.whitePaint);
	      
	      // turnTimeout is used directly as an index, so it must stay within timerFrames' bounds.
	      canvas.drawBitmap(GameBitmaps.timerFrames[GameGlobals.turnTimeout], SceneAdapter.scaleX(TableLayout.cursorX), SceneAdapter.scaleY(TableLayout.cursorY), Scene.whitePaint);
          // Scene.setPending gets 4 on every frame while the choice is open and 0 once it is
          // closed.
          Scene.setPending(4, (byte)0);
    } else {
	 Scene.setPending(0, (byte)0);
	}
  }

  /**
   * Maps a choice value to its icon: 0, 1 and 2 give the three suit icons, and any other value,
   * including the unset -1, gives plainTile.
   */
  private static Bitmap getTileBitmap(byte value)
  {
    Bitmap icon;
    switch (value)
    {
    case 0:
      icon = GameBitmaps.wanSuitIcon;
      break;
    case 1:
      icon = GameBitmaps.tiaoSuitIcon;
      break;
    case 2:
      icon = GameBitmaps.tongSuitIcon;
      break;
    default:
      icon = GameBitmaps.plainTile;
    }
    return icon;
  }

  @Override
  public final void fastUpdate()
  {
    // Advances each existing sprite one step. Phase 5 waits until all of them report isFinished.
    if (northSprite != null)
      northSprite.update();
    if (southSprite != null)
      southSprite.update();
    if (eastSprite != null)
      eastSprite.update();
    if (westSprite != null)
      westSprite.update();
  }

  @Override
  public final void onExit()
  {
    // Stops and drops each sprite so that nothing keeps animating after the scene is left. It then
    // releases the scene bitmaps and clears the message.
    if (northSprite != null)
    {
      northSprite.stop();
      northSprite = null;
    }
    if (southSprite != null)
    {
      southSprite.stop();
      southSprite = null;
    }
    if (eastSprite != null)
    {
      eastSprite.stop();
      eastSprite = null;
    }
    if (westSprite != null)
    {
      westSprite.stop();
      westSprite = null;
    }
    GameBitmaps.releaseBitmaps();
   	Scene.showMessage(null,0);
  }

  @Override
  public final void onTick()
  {
    // Steps the banner animation, and requests a redraw on every tick whether or not anything
    // changed.
    if (banner != null)
      banner.tick();
    
    GameGlobals.isRefreshNeeded = true;
  }

  @Override
  public final boolean canExit()
  {
    // true only after isHuDone has been set and before phase 8 marks the scene finished.
    return !finished && GameGlobals.isHuDone;
  }

  // Phases: wait for the choice, shake the chosen suit icons, fly them to the
  // seats, show a banner when three or more players chose the same suit, then start the game.
  @Override
  public final void update(Canvas canvas)
  {
    // One timestamp per frame, so a phase change and its start time use the same value.
    long updateTime = System.nanoTime();
    switch (phase)
    {
    case 0:
      // Phase 0 lasts until sendPlayAction runs, because the icons must not animate before the
      // local choice is made.
      if (!GameGlobals.isAutoDiscard)
      {
        phase = 1;    
    	} 
      
      break;
      
    case 1:
      
      drawTiles(canvas);
      // Waits on GameGlobals.isHuDone before starting the shake.
      if (GameGlobals.isHuDone)
      {
        phase = 2;
        phaseStartTime = updateTime;
      }
      break;
      
    case 2:
    
      drawTiles(canvas);
      // 200000000 ns is 0.2 s, so phases 2, 3 and 4 each hold for at least 0.2 s.
      if (updateTime - phaseStartTime > 200000000L)
      {
        phase = 3;
        phaseStartTime = updateTime;
        // Moves every icon up by its own scaled amount. Phase 3 adds the same amounts back, so the
        // icons return to their start rows.
        this.southOffset = (int)(this.southOffset - SceneAdapter.scaleLength(TableLayout.cursorSize));
        this.northOffset = (int)(this.northOffset - SceneAdapter.scaleLength(TableLayout.cursorGap));
        this.eastOffset = (int)(this.eastOffset - SceneAdapter.scaleLength(TableLayout.cursorInset));
        this.westOffset = (int)(this.westOffset - SceneAdapter.scaleLength(TableLayout.cursorPad));
      }
      break;
      
    case 3:
      
      drawTiles(canvas);
      if (updateTime - phaseStartTime > 200000000)
      {
        phase = 4;
        phaseStartTime = updateTime;
        this.southOffset = (int)(this.southOffset + SceneAdapter.scaleLength(TableLayout.cursorSize));
        this.northOffset = (int)(this.northOffset + SceneAdapter.scaleLength(TableLayout.cursorGap));
        this.eastOffset = (int)(this.eastOffset + SceneAdapter.scaleLength(TableLayout.cursorInset));
        this.westOffset = (int)(this.westOffset + SceneAdapter.scaleLength(TableLayout.cursorPad));
      }
     
      break;
      
    case 4:
    
      drawTiles(canvas);
      if (updateTime - phaseStartTime > 200000000)
      {
        phase = 5;
        phaseStartTime = updateTime;
        // Builds one sprite for each seat from the icon's resting place to that seat's info area.
        // Seats not in the switch get no sprite.
        index = 0;
        while (index < GameGlobals.chairList.size())
        {
          ChairInfo chair = (ChairInfo)GameGlobals.chairList.get(index);
          Bitmap icon = getTileBitmap(chair.dingqueColor);
          switch (chair.position)
          {
          case Position_North:
            if (icon != null)
            {
              northSprite = new TweenSprite(icon);
              northSprite.startLinear(SceneAdapter.scaleX(TableLayout.seatOffsetY), SceneAdapter.scaleY(TableLayout.seatMarginX), SceneAdapter.scaleX(TableLayout.infoWidth), SceneAdapter.scaleY(TableLayout.infoHeight), SceneAdapter.scaleLength(50), SceneAdapter.scaleLength(56), SceneAdapter.scaleLength(25), SceneAdapter.scaleLength(28));
            }
            break;
          case Position_South:
            if (icon != null)
            {
              southSprite = new TweenSprite(icon);
              southSprite.startLinear(SceneAdapter.scaleX(TableLayout.seatSpacing), SceneAdapter.scaleY(TableLayout.seatOffsetX), SceneAdapter.scaleX(TableLayout.cardHeight), SceneAdapter.scaleY(TableLayout.cardGap), SceneAdapter.scaleLength(50), SceneAdapter.scaleLength(56), SceneAdapter.scaleLength(25), SceneAdapter.scaleLength(28));
            }
            break;
          case Position_West:
            if (icon != null)
            {
              westSprite = new TweenSprite(icon);
              westSprite.startLinear(SceneAdapter.scaleX(TableLayout.seatMarginY), SceneAdapter.scaleY(TableLayout.cardX), SceneAdapter.scaleX(TableLayout.infoGapX), SceneAdapter.scaleY(TableLayout.infoGapY), SceneAdapter.scaleLength(50), SceneAdapter.scaleLength(56), SceneAdapter.scaleLength(25), SceneAdapter.scaleLength(28));
            }
            break;
          case Position_East:
            if (icon != null)
            {
              eastSprite = new TweenSprite(icon);
              eastSprite.startLinear(SceneAdapter.scaleX(TableLayout.cardY), SceneAdapter.scaleY(TableLayout.cardWidth), SceneAdapter.scaleX(TableLayout.infoRightX), SceneAdapter.scaleY(TableLayout.infoRightY), SceneAdapter.scaleLength(50), SceneAdapter.scaleLength(56), SceneAdapter.scaleLength(25), SceneAdapter.scaleLength(28));
            }
            break;
          }
          index++;
        }
      }
      break;
      
    case 5:
    
      drawSprites(canvas);
      boolean allDone;
      // A null sprite counts as finished. The phase therefore advances even if no sprites were
      // created.
      if (northSprite != null)
        allDone = northSprite.isFinished() & true;
      else
        allDone = true;
      if (southSprite != null)
        allDone &= southSprite.isFinished();
      if (eastSprite != null)
        allDone &= eastSprite.isFinished();
      if (westSprite != null)
        allDone &= westSprite.isFinished();
      if (allDone)
      {
        phase = 6;
        phaseStartTime = updateTime;
      }
      break;
    case 6:
      drawSprites(canvas);
      // The delay is greater than zero, so this phase ends on the next frame that has a later
      // timestamp.
      if (updateTime - phaseStartTime > 0)
      {
        phase = 7;
        phaseStartTime = updateTime;
        // count how many players chose each suit
        Map tally = new HashMap();
        index = 0;
        while (index < GameGlobals.chairList.size())
        {
          ChairInfo chair = (ChairInfo)GameGlobals.chairList.get(index);
          // Tally keyed by Byte choice, holding how many chairs made that choice. For example,
          // choices 0, 0, 0 and 2 give {0=3, 2=1}.
          Integer count = (Integer)tally.get(Byte.valueOf(chair.dingqueColor));
          if (count == null)
            count = Integer.valueOf(1);
          else
            count = Integer.valueOf(count.intValue() + 1);
          tally.put(Byte.valueOf(chair.dingqueColor), count);
          
          index++;
        }
        Iterator it = tally.keySet().iterator();
        while (it.hasNext())
        {
          byte key = ((Byte)it.next()).byteValue();
          Integer value = (Integer)tally.get(Byte.valueOf(key));
          // The first key found with three or more chairs sets the win tile and starts the banner.
          // The return skips the rest of the loop, and phase is already 7.
          if (value.intValue() >= 3)
          {
            GameBitmaps.setWinTile(key, value.intValue());
            banner = new DigitCounter(GameBitmaps.bannerFrames);
            banner.start(SceneAdapter.scaleX(TableLayout.highlightX), SceneAdapter.scaleY(TableLayout.highlightY));
            return;
          }
        } 
      }
      break;
      
    case 7:
    
    {
      drawSprites(canvas);
      drawBanner(canvas);
      boolean anyActive = true;
      // Despite its name, anyActive is true when there is no banner or the banner has finished.
      if ((banner != null) && !banner.finished)
        anyActive = false;
      if (anyActive)
      {
        phase = 8;
        phaseStartTime = updateTime;
      }
      break;
    }
    case 8:
      drawSprites(canvas);
      drawBanner(canvas);
      // Waits one more frame so the finished banner is drawn before the status changes.
      if (updateTime - phaseStartTime > 0)
      {
        // Setting finished turns canExit false, and the round is handed over to normal play.
        finished = true;
        GameGlobals.roundRules.status = GameStatus.gaming;
      }
      break;
    default:
      break;
    }
  }
  
}

/*
 * Shows the deal at the start of a round. draw paints the background and, for each seat, its
 * avatar and as many tiles as its licensingCardCount, with faces shown only for the south seat.
 * While the status is licensing, onTick grows those counts on every fifth tick, and once a count
 * passes 12 it switches the status to sortoutcard. Touches on the three opponent corners are
 * forwarded to the owning Scene as seat selections.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.image.ImageLoader;

public final class WaitingScene extends BaseScene
{
  private ImageLoader imageCache = null;
  /**
   * Static and never reset in onEnter, so it carries over between instances, and the first deal
   * step may come after fewer than five ticks.
   */
  static private int frameCounter = 0;
  
  Context context = null;
  private Handler handler = null;
  Open_Table table;
  int index;
  int innerIndex;
  int counter = 0;
  Scene scene; 
  public WaitingScene(Scene scene,Open_Table table, Handler handler)
  {
  	this.table = table;
  	this.scene=scene;
  	imageCache = ImageLoader.getInstance(table);
    this.handler = handler;
  }

  /**
   * Draws each seat like TilePlayScene.draw, but takes the hand size from licensingCardCount so
   * that only the tiles dealt so far appear.
   */
  private void drawTiles(Canvas canvas)
  {
	  index = 0;
    while (index < GameGlobals.chairList.size())
    {
    	Bitmap defaultAvatar;
      ChairInfo chair = (ChairInfo)GameGlobals.chairList.get(index);
      if (chair.position == SeatPosition.Position_South)
        defaultAvatar = ApplicationContext.userInfo.getHandBitmap();
      else
      {
        String keyword = chair.user.avatarUrl;
        defaultAvatar = this.imageCache.getBitmap(keyword);
      }
      if (defaultAvatar == null)
        defaultAvatar = GameBitmaps.fallbackBitmap;
      switch (chair.position)
      {
      case Position_North:
        TableLayout.bottomLeftCorner.drawFace(canvas, GameBitmaps.northBack, defaultAvatar);
        for (int i = 0; i < chair.licensingCardCount; i++)
          TableLayout.northSeat.drawTileAt(canvas, GameBitmaps.northTile, 0, chair.licensingCardCount, i, false, false);
        TableLayout.leftInfo.drawState(canvas, chair.isZhuang);
        break;
      case Position_South:
        TableLayout.topLeftCorner.drawFace(canvas, GameBitmaps.southBack, defaultAvatar);
        Scene.drawPlayerPanel(canvas, chair, ApplicationContext.userInfo.getSelfIndex());
        TableLayout.lowerInfo.drawState(canvas, chair.isZhuang);
        innerIndex = 0;
        while (innerIndex < chair.licensingCardCount)
        {
          // Same split as in TilePlayScene: value / 16 picks the faceTiles row and value % 16 - 1
          // the column. For example, 18 gives row 1 and column 1.
          int j = chair.cards[innerIndex] % 16 - 1;
          int k = chair.cards[innerIndex] / 16;
          TableLayout.southSeat.drawTileAt(canvas, GameBitmaps.faceTiles[k][j], 0, chair.licensingCardCount, innerIndex, false, false);
          innerIndex++;
        }
        break;
      case Position_West:
        TableLayout.leftCorner.drawFace(canvas, GameBitmaps.westBack, defaultAvatar);
        for (int i = 0; i < chair.licensingCardCount; i++)
          TableLayout.westSeat.drawTileAt(canvas, GameBitmaps.westTile, 0, chair.licensingCardCount, i, true, false);
        TableLayout.upperLeftInfo.drawState(canvas, chair.isZhuang);
        break;
      case Position_East:
        TableLayout.rightCorner.drawFace(canvas, GameBitmaps.eastBack, defaultAvatar);
        // Drawn from the last index down to 0, so lower indices are painted on top.
        for (int i = chair.licensingCardCount - 1; i >= 0; i--)
          TableLayout.eastSeat.drawTileAt(canvas, GameBitmaps.eastTile, 0, chair.licensingCardCount, i, true, false);
        TableLayout.upperRightInfo.drawState(canvas, chair.isZhuang);
      }
      index++;
    }
  }

  @Override
  public final boolean handleTouch(TouchEvent event)
  {
    int x = (int)event.getX();
    int y = (int)event.getY();
    // bottomLeftCorner maps to North, matching where drawTiles paints the north seat.
    if (TableLayout.rightCorner.contains(x, y))
      scene.handleSelection(event.getAction(),SeatPosition.Position_East);
    else if (TableLayout.leftCorner.contains(x, y))
      scene.handleSelection(event.getAction(),SeatPosition.Position_West);
    else if (TableLayout.bottomLeftCorner.contains(x, y))
      scene.handleSelection(event.getAction(),SeatPosition.Position_North);
    else
    {
      scene.handleSelection(event.getAction(),null);
    } 
    
    return true;
  }

  @Override
  public final void draw(Canvas canvas)
  {
    if (canvas != null)
    {
      try {
		RectF src = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(GameBitmaps.background, null, SceneAdapter.getScaledRect(), null);
	} catch (Exception e) {
		e.printStackTrace();
	}
    }
    
    drawTiles(canvas);
  }

  @Override
  public final void onEnter()
  {
    GameBitmaps.loadSceneBitmaps();
   
    GameGlobals.isFinalRound = false;
  }

  @Override
  public final void onExit()
  {
  }

  @Override
  public final void slowUpdate()
  {
  }

  @Override
  public final void fastUpdate()
  {
  }

  // Every fifth tick deals four more tiles to each player until all hands are full.
  @Override
  public final void onTick()
  {
    frameCounter++;
    if ((frameCounter % 5) == 0)
    {
      // isSoundOn is set to true on every fifth tick, whatever the status.
      GameGlobals.isSoundOn = true;
      if (GameGlobals.roundRules.status == GameStatus.licensing)
      {
        index = 0;
        while (index < GameGlobals.chairList.size())
        {
         ChairInfo chair = (ChairInfo)GameGlobals.chairList.get(index);
          // Starting from 0, a count goes 4, 8, 12, then 14 if isZhuang and 13 otherwise. On the
          // next step the count is past 12, so the status becomes sortoutcard. The remaining
          // chairs in that pass are still updated.
          if (chair.licensingCardCount > 12)
            GameGlobals.roundRules.status = GameStatus.sortoutcard;
          else if (chair.licensingCardCount >= 12)
          {
            if (chair.isZhuang)
              chair.licensingCardCount = 14;
            else
              chair.licensingCardCount = 13;
          }
          else
            chair.licensingCardCount += 4;
          index++;
        }
      }
    }
  }

  @Override
  public final boolean canExit()
  {
    // Always false, so this scene never reports that it may be left.
    return false;
  }

  @Override
  public final void update(Canvas canvas)
  {
  }
}

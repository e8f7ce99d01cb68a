/*
 * Holds the shared per-tick state of the seat indicators: one SignetLoader panel per seat, each
 * tied to that seat's meld row, plus a list of FrameAnimation objects. reset() must run first,
 * because it creates the list that addFrame, update, draw and isFinished use. Each tick, update()
 * advances the panels and the started animations and sets the global refresh flag when one of them
 * moves. draw() paints them, and isFinished() reports when all are done.
 */
package com.jalveren.mahjong.game;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalveren.yqdmj.global.GameGlobals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SeatIndicators {

  public static List frames;

  public static SignetLoader southPanel = new SignetLoader(SeatPosition.Position_South,
      TableLayout.southMeldRow);
  public static SignetLoader northPanel = new SignetLoader(SeatPosition.Position_North,
      TableLayout.northMeldRow);
  public static SignetLoader eastPanel = new SignetLoader(SeatPosition.Position_East,
      TableLayout.eastMeldRow);
  public static SignetLoader westPanel = new SignetLoader(SeatPosition.Position_West,
      TableLayout.westMeldRow);

  public static void reset() {
    // The list is created on the first reset and cleared on later ones, so animations added before
    // a reset are dropped.
    if (frames == null) {
      frames = new ArrayList();
    } else {
      frames.clear();
    }
    southPanel.reset();
    northPanel.reset();
    westPanel.reset();
    eastPanel.reset();
  }

  public static void addFrame(FrameAnimation frame) {
    SeatIndicators.frames.add(frame);
  }

  public static void update() {
    southPanel.loadNextSignet();
    northPanel.loadNextSignet();
    westPanel.loadNextSignet();
    eastPanel.loadNextSignet();

    // Each started animation has two independent tracks: positions with frameIndex and startX, and
    // offsets with stepIndex and startY. The counter drops by one per tick, and at 0 the index
    // moves on and that frame's tag becomes the new wait. For example, from index 0 and counter 0,
    // with three frames and frame 1 tagged 2: tick 1 moves to frame 1 and sets 2, ticks 2 and 3
    // count down to 0, and tick 4 reaches frame 2, the last, after which that track stops.
    for (Iterator frameIterator = SeatIndicators.frames.iterator(); frameIterator.hasNext();) {
      FrameAnimation render = (FrameAnimation) frameIterator.next();
      // Unstarted animations keep their indexes and counters until they start.
      if (!render.started) {
        continue;
      } else {
        if ((render.positions != null) && (render.frameIndex < render.positions.size() - 1)) {
          if (render.startX == 0) {
            render.frameIndex += 1;
            render.startX = ((FrameData) render.positions.get(render.frameIndex)).tag;

          } else {
            render.startX -= 1;
          }
          // The refresh flag is raised only when a track actually changed, so finished or
          // unstarted animations do not force a redraw.
          GameGlobals.isRefreshNeeded = true;

        }
        if ((render.offsets != null) && (render.stepIndex < render.offsets.size() - 1)) {
          if (render.startY == 0) {
            render.stepIndex += 1;
            render.startY = ((FrameData) render.offsets.get(render.stepIndex)).tag;

          } else {
            render.startY -= 1;
          }
          GameGlobals.isRefreshNeeded = true;

        }
      }
    }
  }

  public static void draw(Canvas c) {
    Paint paint;
    paint = Scene.whitePaint;
    // Each started animation draws its image at the current position frame first, then its overlay
    // at the current offset frame. The loop returns once the iterator is exhausted.
    Iterator frameIterator = SeatIndicators.frames.iterator();
    do {
      if (!frameIterator.hasNext()) {
        return;
      }
      FrameAnimation render = (FrameAnimation) frameIterator.next();
      if (!render.started) {
        continue;
      }
      render.drawFrame(c, render.image, render.positions, render.frameIndex);
      render.drawFrame(c, render.overlay, render.offsets, render.stepIndex);
    } while (true);
  }

  public static boolean isFinished() {
    // Any panel still holding signets means not finished. Otherwise the loop returns false at the
    // first animation whose isDone() is false and true when the list runs out, so an empty list
    // counts as finished.
    if ((!southPanel.isEmpty()) || (!northPanel.isEmpty()) || (!eastPanel.isEmpty())
        || (!westPanel.isEmpty())) {
      return false;
    }
    Iterator frameIterator = SeatIndicators.frames.iterator();
    do {
      if (!frameIterator.hasNext()) {
        return true;
      }
    } while (((FrameAnimation) frameIterator.next()).isDone());
    return false;
  }

  /**
   * Builds the signets only for the given seat's panel. A position not listed does nothing.
   */
  public static void showPanel(SeatPosition position) {
    switch (position) {
      case Position_East:
        eastPanel.buildSignets();
        break;

      case Position_South:
        southPanel.buildSignets();
        break;

      case Position_West:
        westPanel.buildSignets();
        break;

      case Position_North:
        northPanel.buildSignets();
        break;

      default:
        break;
    }
  }
}

/*
 * Drives the game table screen on a SurfaceView. A background thread picks, about every 20 ms, the
 * scene object that matches GameGlobals.roundRules.status, feeds it the queued touch events, runs
 * its per-second, fast and slow updates, and draws a back buffer, that scene and a HUD overlay
 * onto the surface. Surface callbacks start and stop that thread, and ApplicationContext.sceneLock
 * guards each frame and each member-list update. The class also queues handshake and seat-status
 * packets on ApplicationContext.sendQueue, keeps a group voice session for the table through the
 * call facade, and holds static paints and message hooks that the scenes share.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.global.NamedValue;
import com.jalveren.yqdmj.sound.SoundPlayer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the surface view, the surface callback, the voice-session listener and the Runnable of
 * the game thread at the same time, so one instance links UI-thread events, SDK callbacks and the
 * render loop through its fields.
 */
public class Scene extends SurfaceView implements
		SurfaceHolder.Callback,
		com.yy.sdk.callfacade.CallEventListener,
		com.yy.sdk.callfacade.MembersListener,
		Runnable {
    private int frameDelay;
    private SurfaceHolder surfaceHolder;
    /**
     * Scene chosen by updateGame from the round status. It is null before the first frame and
     * after surfaceDestroyed, and every use checks for that.
     */
    private BaseScene currentState;
    /**
     * The HUD layer gets each touch before currentState and is drawn over it on every presented
     * frame. Unlike the other scenes, it is never swapped.
     */
    private GameHudScene overlayState;
    private ReadyLayer waitState;
    private StartLayer rollState;
    private WaitingScene licensingState;
    private TableLayer sortOutCardState;
    private TilePlayScene dingqueState;
    private GamingScene gamingState;
    private WinScene resultWinState;
    /**
     * Filled on the UI thread by onTouchEvent and drained on the game thread by updateGame. Both
     * sides hold eventLock.
     */
    private ArrayList touchEvents;
    private Handler handler;
    /**
     * Zero-length array used only as the monitor object for touchEvents.
     */
    private byte[] eventLock;
    /**
     * Off-screen bitmap that currentState.draw paints into. run creates it and recycles it, so it
     * exists only while a loop is running.
     */
    private Bitmap backBuffer;
    private Canvas backCanvas;
    private RectF clipRect;
    /**
     * Counts the frames in which currentState.draw ran. run presents a frame when this differs
     * from the count it last saw.
     */
    private int drawCount;
    /**
     * Set by requestRedraw. The next presented frame then goes into
     * ApplicationContext.screenBitmap instead of onto the surface, and the flag is cleared.
     */
    public boolean redrawRequested;
    /**
     * Volatile because surfaceDestroyed and surfaceCreated write it on the UI thread while the
     * game thread polls it at the top of each loop pass.
     */
    public volatile boolean running;
    private Timer timer;
    private TimerTask timerTask;
    long startTime;
    long timestamp;
    /**
     * Kept so that surfaceCreated can join the previous loop before it starts a new one.
     */
    private Thread gameThread;
    private Open_Table table;
    /**
     * Nanosecond stamps of the last per-second, fast and slow updates. Zero means not started yet.
     * Only the constructor sets them to zero, so they carry over when the surface is recreated.
     */
    private long lastSecondTime;
    private long lastFastUpdate;
    private long lastSlowUpdate;
    public static boolean busy;
    /**
     * Message hooks shared with the scenes. showMessage clears pendingMessage and
     * pendingMessageType, and setPending fills pendingByte and pendingParam and sets countdown.
     */
    public static String pendingMessage;
    public static int pendingMessageType;
    public static int countdown;
    public static int pendingParam;
    public static byte pendingByte;
    /**
     * Re-armed while idleTicks is 10 or below, and consumed when a handshake is queued.
     */
    private static boolean bufferPending;
    /**
     * Seat under the current press. handleSelection sets it and clears it.
     */
    private static SeatPosition selectedSeat;
    /**
     * Counts calls to updateTick. surfaceCreated and resetTickCounter set it to zero, so the
     * 30-tick session check fires on the next tick.
     */
    public static int tickCounter;
    /**
     * Never reset, so the 15-tick seat-status cycle runs on across surfaces.
     */
    private static int bufferCounter;
    /**
     * Static so that the static speaker and microphone setters can reach the session without an
     * instance.
     */
    private static com.yy.sdk.callfacade.CallSession chatSession;
    private static String chatGroupName;
    /**
     * True between onConnected and onError or leaveGroupChat. While it is false, updateTick leaves
     * the chat every 30 ticks.
     */
    boolean sessionJoined;
    /**
     * These paints are static and shared by every scene. Each constructor call replaces them, and
     * drawPlayerPanel changes the colour of yellowLeftPaint in place.
     */
    public static Paint whitePaint;
    public static Paint boldPaint;
    public static Paint blackOutlinePaint;
    public static Paint smallWhitePaint;
    public static Paint yellowOutlinePaint;
    public static Paint orangePaint;
    public static Paint yellowLeftPaint;
    public static Paint whiteLeftPaint;
    public static Paint whiteAlphaPaint;
    public static Paint whiteFillPaint;
    public static Paint yellowStrokePaint;
    public static Paint numberPaint;
    
    

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean yyPhone) {
        busy = yyPhone;
    }
 
    /**
     * Queues a hint on GameGlobals.messageQueue. A null message or a zero duration works as a
     * clear command instead of a message.
     */
    public static void showMessage(String message, int duration) {
        // Only zero counts as clearing. A negative duration is queued like any other value.
        if (message == null || (duration == 0)) {
            GameGlobals.messageQueue.clear();
            pendingMessage = null;
            pendingMessageType = 0;
        } else
        {
        	
            NamedValue hint = new NamedValue(message, duration);
            GameGlobals.messageQueue.add(hint);
        }
    }

    /**
     * Stores the panel value and the byte for later use by the scenes, and sets countdown to 3.
     */
    public static void setPending(int panel, byte card) {
        pendingByte = card;
        pendingParam = panel;
        countdown = 3;
    }

    
    /**
     * Gives the full line height from the font metrics. top is negative, so for example top -20
     * and bottom 5 give 25. Callers add half of this to a centre y to place the baseline.
     */
    public static float getTextHeight(Paint paint) {
        FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }
    /**
     * Draws the header background, the player's trimmed display name and a number below it. scores
     * decides only the format: the figure shown is the current user's gold from
     * ApplicationContext.userInfo.
     */
    public static void drawPlayerPanel(Canvas canvas, ChairInfo player, int scores) {
        canvas.drawBitmap(GameBitmaps.headerBackground, SceneAdapter.scaleX(TableLayout.timerX), SceneAdapter.scaleY(TableLayout.settleY), whitePaint);
        // The trimmed name is computed once and cached on the user object. Later frames skip the
        // measuring, and a later change to name does not show until displayName is set back to
        // null.
        if (player.user.displayName == null) {
            String dispname = player.user.name;
            player.user.displayName = TileSlot.getTrimTextByEndFloat(dispname, "...", SceneAdapter.scaleLength(TableLayout.dieX-TableLayout.timerGap-10), yellowLeftPaint);
        }
        // This changes the colour of the shared static paint, and the colour stays set for anyone
        // who draws with yellowLeftPaint afterwards.
        yellowLeftPaint.setColor(Color.rgb(201, 141, 0));
        canvas.drawText(player.user.displayName, SceneAdapter.scaleX(TableLayout.timerGap), SceneAdapter.scaleY(TableLayout.overlayY) + getTextHeight(yellowLeftPaint)/2, yellowLeftPaint);
        String num = "" + scores;

        yellowLeftPaint.setColor(Color.rgb(192, 191, 99));
        // Six or more digits switch to the short form. For example, scores 123456 has length 6, so
        // a gold of 2500000 is drawn as 250 followed by the suffix character.
        if (num.length() > 5) {
            canvas.drawText("" + ApplicationContext.userInfo.getGold() / 10000 + "\u4e07", SceneAdapter.scaleX(TableLayout.dieX), SceneAdapter.scaleY(TableLayout.overlayX) + getTextHeight(yellowLeftPaint)/2, yellowLeftPaint);
        } else {
            canvas.drawText("" + ApplicationContext.userInfo.getGold(), SceneAdapter.scaleX(TableLayout.dieX), SceneAdapter.scaleY(TableLayout.overlayX) + getTextHeight(yellowLeftPaint)/2, yellowLeftPaint);
        }
    }

    /**
     * Returns true only when currentState actually changed. updateGame uses that to force the new
     * scene to be drawn. Passing null leaves the current scene with no new one.
     */
    private boolean switchState(BaseScene mode) {
        boolean result = false;
        // A repeat of the same scene is a no-op and returns false, so onEnter is not called again
        // every frame.
        if (mode != currentState) 
        {
            if (currentState != null) 
            {
                // the current state refuses to be left yet
                if (currentState.canExit()) 
                {
                    return result;
                }
                // Exceptions from onExit are logged and the switch still goes ahead, so a failing
                // exit cannot leave the loop stuck on the old scene.
                try
                {
                	currentState.onExit();
                	System.gc();
                }
                catch(Exception err)
                {
                	err.printStackTrace();
                }
            }
            // onEnter runs after the old scene's onExit, and currentState is set even if onEnter
            // throws.
            try 
            {
            	if (mode != null)
            	{
            		mode.onEnter();
            	}
            }
            catch (Exception err) 
            {
            	err.printStackTrace();
            }
            currentState = mode;
            result = true;
        }
        return result;
    }

    /**
     * Calls update, not draw, with the given canvas. run uses this for the per-frame layer drawn
     * over the back buffer.
     */
    private void drawCurrentState(Canvas canvas) {
        if (currentState != null) 
        {
            currentState.update(canvas);
        }
    }


    /**
     * Runs on the UI thread and only records the action and raw coordinates. All handling happens
     * later on the game thread. Returning true consumes every event, so later events of the same
     * gesture keep arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        synchronized (eventLock) 
        {
        	TouchEvent te = new TouchEvent(event.getAction(), event.getX(), event.getY());
            touchEvents.add(te);
        }
        return true;
    }

    /**
     * Clears four bands to transparent with PorterDuff CLEAR: left of offsetX, above offsetY,
     * below offsetY plus scaledWidth, and right of offsetX plus scaledHeight. Only the scaled game
     * area is left. The axes match the back buffer, whose width comes from getDesignHeight and
     * whose height comes from getDesignWidth.
     */
    private static void clearBackgroundRegions(Canvas canvas) {
        // A new Paint is allocated on each call, and that happens once per presented frame.
        Paint fillPaint = new Paint();
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(0, 0, SceneAdapter.offsetX, SceneAdapter.getDesignWidth(), fillPaint);
        canvas.drawRect(SceneAdapter.offsetX, 0, SceneAdapter.offsetX + SceneAdapter.scaledHeight, SceneAdapter.offsetY, fillPaint);
        canvas.drawRect(SceneAdapter.offsetX, SceneAdapter.offsetY + SceneAdapter.scaledWidth, SceneAdapter.offsetX + SceneAdapter.scaledHeight, SceneAdapter.getDesignWidth(), fillPaint);
        canvas.drawRect(SceneAdapter.offsetX + SceneAdapter.scaledHeight, 0, SceneAdapter.getDesignHeight(), SceneAdapter.getDesignWidth(), fillPaint);
    }

    /**
     * One logic step, run on the game thread under sceneLock. It handles the idle handshake and
     * the timeout, matches the scene to the round status, dispatches queued touches, and redraws
     * the back buffer when anything asked for it.
     */
    private void updateGame() 
    {
        // idleTicks grows by one each second in run() and is zeroed in surfaceCreated and by every table message, so it
        // counts seconds. Past 10, one handshake packet is queued. bufferPending re-arms only once
        // the count is back at 10 or below, so a long stall sends one handshake, not one per
        // frame.
        if (GameGlobals.idleTicks > 10) 
        {
        	  if (bufferPending) 
              {
                  ByteBuffer buf = PacketCodec.buildHandshake();
                  ApplicationContext.sendQueue.add(buf);
                  bufferPending = false;
              }
            
        } 
        else 
        {
            bufferPending = true;
        }
        // After more than 30 seconds without a table message, the table is finished with a
        // message, unless the result view is showing.
        boolean result =  ((GameGlobals.idleTicks <= 30) || (GameGlobals.roundRules.status == GameStatus.result_win_view));
        if (result == false) 
        {
        	showMessage("30s\u672a\u6536\u5230\u670d\u52a1\u5668\u6d88\u606f\uff0c\u8fd4\u56de\u5927\u5385!", 5);
        	table.finish();
        }

        BaseScene newState = null;

        // Any status whose ordinal maps to 0 matches no case, so newState stays null and
        // switchState(null) takes the current scene off the screen.
        switch (getStateIndexMap()[GameGlobals.roundRules.status.ordinal()]) 
        {
        case 1:
                newState = waitState;
                break;
        case 2:
                newState = rollState;
                break;
        case 3:
                newState = licensingState;
                break;
        case 4:
                newState = sortOutCardState;
                break;
        case 5:
                newState = dingqueState;
                break;
        case 6:
                newState = gamingState;
                break;
        case 7:
                newState = resultWinState;
                break;
        }
        // The variable name aside, this is the scene-changed result, and it is stored in
        // GameGlobals.isSoundOn, which acts here as the redraw flag.
        boolean isSoundOn = switchState(newState);

        if (isSoundOn) 
        {
            GameGlobals.isSoundOn = true;
        }


        // The same lock as onTouchEvent, so no touch is added while the list is read and cleared.
        synchronized (eventLock) 
        {
            for (Object element : touchEvents)
            {
                TouchEvent event = (TouchEvent) element;
                
                try 
                {
                    // Converts screen coordinates back to the design coordinates that the scenes
                    // use. This changes the stored event in place.
                    event.setX(SceneAdapter.unscaleX(event.getX()));
                    event.setY(SceneAdapter.unscaleY(event.getY()));
                	// The overlay gets the first chance. Only an unhandled touch reaches the
                	// current scene, and every touch forces a redraw.
                	boolean handled = overlayState.handleTouch(event);
                    
	                if (!handled && currentState != null) 
	                {
	                	currentState.handleTouch(event);
	                }
                    GameGlobals.isSoundOn = true;
                }
                catch (Exception err) 
                {
                	err.printStackTrace();
                }
            }
            touchEvents.clear();
        }

        // Paints the scene into the back buffer only when something changed. The drawCount
        // increase is what tells run to present the frame.
        if (GameGlobals.isSoundOn) 
        {
            try 
            {
                Canvas canvas = backCanvas;
                if (currentState != null)
                {
                    currentState.draw(canvas);
                }
                drawCount++;
            }
            catch (Exception err)
            {
            	err.printStackTrace();
            }
            GameGlobals.isSoundOn = false;
        } 
     }

    /**
     * Sets both flags, so the next pass of run presents a frame, and does so into
     * ApplicationContext.screenBitmap.
     */
    public final void requestRedraw() {
        redrawRequested = true;
        GameGlobals.isRefreshNeeded = true;
    }

    /**
     * The game loop body. Each pass holds sceneLock for the logic and the drawing, and sleeps
     * outside the lock. The back buffer lives only as long as this method.
     */
    @Override
    public void run() {
        Canvas canvas = null;

        long lastOverlayUpdateTime = System.currentTimeMillis();
        int lastDrawCount = 0;

        clipRect = SceneAdapter.getScaledRect();
        if (backBuffer != null) 
        {
            backBuffer.recycle();
            backBuffer = null;
        }
        // Uses the design dimensions with the axes swapped, the same way clearBackgroundRegions
        // does. Any bitmap left from an earlier run is recycled first.
        backBuffer = Bitmap.createBitmap(SceneAdapter.getDesignHeight(), SceneAdapter.getDesignWidth(), Bitmap.Config.ARGB_8888);
        backCanvas = new Canvas(backBuffer);

         while (running) 
        {
        	
        	 long startTime = System.nanoTime();
        	 long startTime2 = System.currentTimeMillis();

            // onMembersChanged takes the same lock, so chair chat data does not change in the
            // middle of a frame.
            ApplicationContext.sceneLock.lock();
            try 
            {
                updateGame();

                if (currentState != null) 
                {
                	 long currentTime = System.nanoTime();
                    // A zero stamp is set to now, so the first tick, fast update and slow update
                    // come one full interval later.
                    if (lastSecondTime == 0) 
                    {
                        lastSecondTime = currentTime;
                    }
 
                    // Runs more than 1 s apart, for example after 1.02 s. The stamp is reset to
                    // the current time, not advanced by exactly 1 s, so the slack is not caught
                    // up.
                    if (currentTime - lastSecondTime > 1000000000) 
                    {
                        try 
                        {
                            updateTick();
                            currentState.onTick();
                            overlayState.onTick(); 
                            GameGlobals.isSoundOn = true;
                        } 
                        catch (Exception err) 
                        {
                            err.printStackTrace();
                        }
                        lastSecondTime = currentTime;
                        // This is the only place idleTicks grows, so when there is no currentState
                        // the idle timeout stops counting.
                        GameGlobals.idleTicks += 1;
                    }

                    if (lastFastUpdate == 0) 
                    {
                        lastFastUpdate = currentTime;
                    }
                    // Fast updates come more than 20 ms apart and slow updates more than 50 ms
                    // apart. Because the loop also sleeps about 20 ms, a fast update usually falls
                    // on every second pass.
                    if (currentTime - lastFastUpdate > 20000000) 
                    {
                        try 
                        {
                            currentState.fastUpdate();
                            overlayState.fastUpdate();
                        }
                        catch (Exception err)
                        {
                        	err.printStackTrace();

                        }
                        lastFastUpdate = currentTime;
                    }  
                    
                    if (lastSlowUpdate == 0) 
                    {
                        lastSlowUpdate = currentTime;
                    }
                    if (currentTime - lastSlowUpdate > 50000000)
                    {
                        try
                        {
                            currentState.slowUpdate();
                            overlayState.slowUpdate();
                        }
                        catch (Exception err)
                        {
                        	err.printStackTrace();
                        }
                        lastSlowUpdate = currentTime;
                    }
                }

                // Presents a frame only when the back buffer was redrawn or a refresh was
                // requested. Otherwise the surface is left untouched on that pass.
                if ((drawCount != lastDrawCount) || GameGlobals.isRefreshNeeded) 
                {
                    // The capture path draws the same layers in the same order into a new
                    // view-sized bitmap and then tells the handler, so the UI thread can use
                    // ApplicationContext.screenBitmap.
                    if (redrawRequested) 
                    {
                        redrawRequested = false;
                        try 
                        {
                        	ApplicationContext.screenBitmap = Bitmap.createBitmap(getWidth(),  getHeight(), Bitmap.Config.ARGB_8888);
                        	Canvas c = new Canvas(ApplicationContext.screenBitmap);
                        	c.drawBitmap(backBuffer, 0, 0,whitePaint);
                        	drawCurrentState(c);
                            overlayState.draw(c);
                            overlayState.update(c);
                            clearBackgroundRegions(c);
                            
                            // The what code is fixed and must match the code the handler checks.
                            Message message = new Message();
                            message.what = 1994;
                            handler.sendMessage(message);
                        }
                        catch (Exception err2) 
                        {
        	            	err2.printStackTrace();
                        }
                    }
                    
                    else
                    {
                    	try
                    	{
                    		// lockCanvas can return null while the surface is going away. The
                    		// frame is then skipped, and unlockCanvasAndPost is called only for a
                    		// canvas that was actually locked.
                    		canvas = surfaceHolder.lockCanvas(null);
                    		if (canvas != null) 
                        	{
                    			canvas.drawBitmap(backBuffer, 0, 0, whitePaint);
                    			drawCurrentState(canvas);
                    			overlayState.draw(canvas);
                    			overlayState.update(canvas);
                    			// Clearing comes last, so nothing drawn by a scene or the overlay
                    			// stays visible outside the game area.
                    			clearBackgroundRegions(canvas);
                        	}
                    	}
                    	catch(Exception err3)
                    	{
                    		err3.printStackTrace();
                    	}
                    	finally
                    	{
                    		if (canvas != null) 
                            { 
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            }
                    	}
                    	
                    }
                    
                    // Both are reset after either path, so the same frame is not presented twice.
                    lastDrawCount = drawCount;
                    GameGlobals.isRefreshNeeded = false;
                }
            }
            catch (Exception err) 
            {
            	err.printStackTrace();
            }
            finally
            {
                ApplicationContext.sceneLock.unlock();
            }
          
          // keep each frame at least 20 ms long
          long timeDifference = (System.nanoTime() - startTime);
          if(timeDifference < 20000000)
          {
          	try
          	{
          		// Sleeps for the rest of 20 ms in whole milliseconds. For example, a 7.4 ms pass
          		// gives 7 and a sleep of 13 ms. A pass of 20 ms or more does not sleep.
          		Thread.sleep(20-(timeDifference/1000000));
          	} 
          	catch (InterruptedException e)
          	{
          		e.printStackTrace();
          	}
          }

          
        }

        // Runs after surfaceDestroyed clears running, so the bitmap is freed on the game thread
        // that owned it.
        if (backBuffer != null) {
            backBuffer.recycle();
            backBuffer = null;
        }
        backCanvas = null;
        clipRect = null;
    }

    /**
     * A press, release and move sequence on a seat. The action values 0, 1 and 2 are the values of
     * MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE. Only a release on the seat that was
     * pressed acts.
     */
    public final void handleSelection(int action, SeatPosition tablePos) 
    {
        boolean found = false;

        // A touch outside any seat drops the selection, whatever the action is.
        if (tablePos == null) 
        {
            selectedSeat = null;
            return;
        }

        switch (action) 
        {
            case 0:
                selectedSeat = tablePos;
                break;
            case 1:
                // selectedSeat is checked against null so that a release without a press does
                // nothing.
                if ((tablePos == selectedSeat) && (selectedSeat != null)) 
                {
                    SoundPlayer.play(200);
                    // Every chair at the seat opens the gift panel, so two chairs with the same
                    // position would open it twice.
                    for (int i = 0; i < GameGlobals.chairList.size(); i++) 
                    {
                        if (((ChairInfo) GameGlobals.chairList.get(i)).position == selectedSeat) 
                        {
                            GameGlobals.currentGameState = selectedSeat;
                            GiftPanel.open(table);
                            found = true;
                        }
                    }
                    selectedSeat = null;

                    // No chair sits at the seat, so the handler gets one of two messages,
                    // depending on whether getRoundProgress is exactly 0.
                    if (found == false) 
                    {
                        if (GameGlobals.getRoundProgress() == 0.0F) 
                        {
                            Message message = new Message();
                            message.what = 1993;
                            handler.sendMessage(message);
                        } 
                        else 
                        {
                            Message message = new Message();
                            message.what = 20;
                            message.obj = "请休息一会再邀请";
                            message.arg1 = 1000;
                            handler.sendMessage(message);
                        }
                    }
                }
                break;
            case 2:
                // Moving off the pressed seat cancels it, so a later release there does nothing.
                if (tablePos != selectedSeat) 
                {
                    selectedSeat = null;
                }
                break;
        }
    }

    /**
     * Makes the next tick run the session check at once, because 0 % 30 is 0.
     */
    public static void resetTickCounter() {
        tickCounter = 0;
    }

    /**
     * Runs once per second tick, under sceneLock, from run. It adds chat time, queues a
     * seat-status request every 15 ticks, and leaves an unjoined voice session every 30 ticks.
     */
    private void updateTick()
   	{
   		int i = 0;
   		while (i < GameGlobals.chairList.size()) 
   		{
   			ChairInfo player = (ChairInfo) GameGlobals.chairList.get(i);
   			// chatTicks counts the ticks a chair has spent in chat since the last seat status packet.
   			if ((player != null) && player.inChat) 
   			{
   				player.chatTicks++;
   			}

   			i++;
   		}
   		bufferCounter++;
   		// updateTick runs about once a second, so a seat status packet is queued every 15 ticks.
   		// Each chair's chatTicks then restarts from 0. bufferCounter is static and never reset here,
   		// so the 15-tick cycle carries over to a new surface.
   		if ((bufferCounter % 15) == 0) 
   		{
   			ByteBuffer buf = PacketCodec.buildSeatStatusRequest();
   			ApplicationContext.sendQueue.add(buf);
   			i = 0;
   			while (i < GameGlobals.chairList.size()) 
   			{
   				ChairInfo p = (ChairInfo) GameGlobals.chairList.get(i);
   				if (p != null) {
   					p.chatTicks = 0;
   				}
   				i++;
   			}
   		}

   		// The check runs before the increment, so it fires on ticks 0, 30, 60 and so on after a
   		// reset. That means the very first tick on a new surface already leaves an unjoined
   		// session.
   		if ((tickCounter % 30) == 0) 
   		{
   			if (!sessionJoined) 
   			{
   				leaveGroupChat();
   				Message message = new Message();
   				message.what = 629000;
   				handler.sendMessage(message);
   			}
   		}
   		tickCounter++;
   	}

    /**
     * table is the owning Context, used for system services, preferences, bitmaps and finishing.
     * handler receives the numbered messages. The surface callback is registered here, but the
     * game thread starts only in surfaceCreated.
     */
    public Scene(Open_Table table, Handler handler)
    {
	    super(table);
	    this.timer = null;
	    this.timerTask = null;
	    this.currentState = null;
	    this.overlayState = null;
	    this.waitState = null;
	    this.rollState = null;
	    this.licensingState = null;
	    this.sortOutCardState = null;
	    this.dingqueState = null;
	    this.gamingState = null;
	    this.resultWinState = null;
	    this.touchEvents = new ArrayList();
	    // Any object works as a monitor. A zero-length array is the smallest one.
	    this.eventLock = new byte[0];
	    // Set here as well as in surfaceCreated. Only surfaceDestroyed clears it.
	    this.running = true;
	    this.frameDelay = 100;
	    this.backBuffer = null;
	    this.backCanvas = null;
	    this.clipRect = null;
	    this.drawCount = 0;
	    this.redrawRequested = false;
	    this.lastSecondTime = 0;
	    this.lastFastUpdate = 0;
	    this.lastSlowUpdate = 0;
	
	    this.sessionJoined = false;
	    
	    this.table = table;
	    this.handler = handler;
	
	    // Registers this view for surfaceCreated and surfaceDestroyed, which start and stop the
	    // game thread.
	    this.surfaceHolder = getHolder();
	    this.surfaceHolder.addCallback(this);
	
	    ApplicationContext.initScreenSize();
	    // All scenes get this view and the table, so they can call back into it, for example
	    // through requestRedraw. initScreenSize runs first because the scenes and paints depend on
	    // the scaled screen metrics.
	    overlayState = new GameHudScene(this, this.table, this.handler);
	    waitState = new ReadyLayer(this, this.table, this.handler);
	    rollState = new StartLayer(this, this.table);
	    licensingState = new WaitingScene(this, this.table, this.handler);
	    sortOutCardState = new TableLayer(this, this.table, this.handler);
	    dingqueState = new TilePlayScene(this, this.table);
	    gamingState = new GamingScene(this, this.table, this.handler);	
	    resultWinState = new WinScene(this, this.table, this.handler);
	
	    pendingMessage = null;
	    pendingParam = 0;
	
	    // The static paints are rebuilt on every construction. Most text sizes go through
	    // scaleLength so that they follow the screen scale.
	    whitePaint = new Paint();
	    whitePaint.setColor(Color.WHITE);
	    
	    
	    blackOutlinePaint = new Paint();
	    blackOutlinePaint.setColor(Color.BLACK);
	    blackOutlinePaint.setStyle(Paint.Style.STROKE);
	    blackOutlinePaint.setTextAlign(Align.CENTER);
	    blackOutlinePaint.setTextSize(SceneAdapter.scaleLength(17));

	    smallWhitePaint =  new Paint();
	    smallWhitePaint.setColor(Color.WHITE);
	    smallWhitePaint.setStyle(Paint.Style.STROKE);
	    smallWhitePaint.setTextAlign(Align.LEFT);
	    smallWhitePaint.setTextSize(SceneAdapter.scaleLength(12));

	    
	    orangePaint =  new Paint();
	    orangePaint.setColor(Color.rgb(253, 173, 1));
	    orangePaint.setStyle(Paint.Style.STROKE);
	    orangePaint.setTextAlign(Align.CENTER);
	    orangePaint.setTextSize(SceneAdapter.scaleLength(20));
	    
	    

	    yellowOutlinePaint = new Paint();
	    yellowOutlinePaint.setStrokeWidth(7);
	    yellowOutlinePaint.setTextAlign(Align.CENTER);
	    yellowOutlinePaint.setColor(Color.YELLOW);
	    yellowOutlinePaint.setTextSize(SceneAdapter.scaleLength(15));
	    
	    
	    // Unlike the other paints, the text size is a fixed 18 and not scaled. The second
	    // setTypeface call replaces the bold face, so DEFAULT is what takes effect.
	    boldPaint = new Paint();
	    boldPaint.setColor(Color.WHITE);
	    boldPaint.setTextSize(18);
	    boldPaint.setStrokeWidth(17);
	    Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	    boldPaint.setTypeface(typeface);
	    boldPaint.setTypeface(Typeface.DEFAULT);
	    
	    
	    
	    yellowLeftPaint = new Paint();
	    yellowLeftPaint.setStrokeWidth(7);
	    yellowLeftPaint.setTextAlign(Align.LEFT);
	    yellowLeftPaint.setColor(Color.YELLOW);
	    yellowLeftPaint.setTextSize(SceneAdapter.scaleLength(15));
	    
	    
	    whiteLeftPaint = new Paint();
	    whiteLeftPaint.setStrokeWidth(7);
	    whiteLeftPaint.setTextAlign(Align.LEFT);
	    whiteLeftPaint.setColor(Color.WHITE);
	    whiteLeftPaint.setTextSize(SceneAdapter.scaleLength(20));

	    whiteAlphaPaint = new Paint();
	    whiteAlphaPaint.setColor(Color.WHITE);

	    whiteFillPaint = new Paint();
	    whiteFillPaint.setColor(Color.WHITE);
	    whiteFillPaint.setTextAlign(Align.CENTER);
	    whiteFillPaint.setTextSize(SceneAdapter.scaleLength(15));

	    yellowStrokePaint = new Paint();
	    yellowStrokePaint.setColor(Color.YELLOW);
	    yellowStrokePaint.setTextAlign(Align.CENTER);
	    yellowStrokePaint.setTextSize(SceneAdapter.scaleLength(15));

	    numberPaint = new Paint();
	    numberPaint.setTextAlign(Align.CENTER);
	    numberPaint.setTextSize(SceneAdapter.scaleLength(15));
	    


	    // Focus in touch mode and keep-screen-on apply while this view is shown.
	    setFocusable(true);
	    setFocusableInTouchMode(true);
	    setKeepScreenOn(true);
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    private static int[] stateIndexMap;

    /**
     * Wi-Fi connected counts as connected. Otherwise the result falls back on the mobile and SDK
     * flags in ApplicationContext, and only those flags are used when table is null.
     */
    public final boolean isNetworkConnected() {
        if (table != null) {
            ConnectivityManager mConnMan = (ConnectivityManager) table.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mWifi != null) {
                boolean wifiConnected = mWifi.isConnected();
                if (wifiConnected) {
                    return true;
                }
            }
        }
        return ApplicationContext.mobileConnected || ApplicationContext.sdkOnline;
    }

 

    /**
     * Joins the table's voice group and attaches the two listeners. If instance is null or the
     * join returns null, chatSession is left as it was, and an exception is only logged.
     */
    public static void startGroupChat(com.yy.sdk.callfacade.CallEventListener eventListener, com.yy.sdk.callfacade.MembersListener membersListener) {
        // The group name is a fixed prefix followed by appId and tableNo with no separator, so
        // players at the same table and app join the same group.
        chatGroupName = "fengyou_table_" + ApplicationContext.appId + GameGlobals.tableNo;
        Log.i("group", "starting group chat :" + chatGroupName);
        try 
        {
        	if(ApplicationContext.instance != null)
        	{
	            chatSession = ApplicationContext.instance.mSdkClient.joinGroupChat(chatGroupName);
	            if (chatSession != null) 
	            {
	            	chatSession.addCallListener(eventListener);
	               	chatSession.addStatusListener(membersListener);
	               	chatSession.setMediaParams(400, 1200);
	            }
        	}
        }
        catch (Exception err) 
        {
        	err.printStackTrace();
        }
    }

    /**
     * Detaches this view as a call listener, hangs up and releases the session. Errors are
     * swallowed, and sessionJoined is cleared in every case, so updateTick will try again on its
     * 30-tick check.
     */
    private void leaveGroupChat() 
    {
        try 
        {
            if (chatSession != null) 
            {
            	chatSession.removeCallListener(this);
            	com.yy.sdk.callfacade.CallSession cs = chatSession;
            	cs.hangUp();
            	cs.release();
            }
        }
        catch (Exception err) 
        {
        	
        }
        sessionJoined = false;
    }
 

    /**
     * Runs on the UI thread each time the surface appears. It waits for any old loop, resets idle
     * and queue state, reloads bitmaps and sound settings, and then starts a new game thread.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The old loop, told to stop by surfaceDestroyed, ends before the new one starts.
        if (gameThread != null) {
            try {
                gameThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Idle time and the sync queues are cleared before the new thread starts, so a recreated
        // surface does not time out at once or replay stale messages.
        GameGlobals.idleTicks = 0;
        GameGlobals.syncMessageQueue.clear();
        GameGlobals.syncEventQueue.clear();
        GameBitmaps.load(table);
        // Set to null so that the first updateGame enters the status scene fresh with onEnter, and
        // no onExit is called on a scene already left in surfaceDestroyed.
        currentState = null;
        overlayState.onEnter();

        // Each setting defaults to true when it has never been saved.
        SharedPreferences settings = table.getSharedPreferences("GameSoundCtrl", ApplicationContext.preferenceMode);
        ApplicationContext.musicOn = settings.getBoolean("MusicOpen", true);
        ApplicationContext.soundOn = settings.getBoolean("SoundOpen", true);
        ApplicationContext.yyPhone = settings.getBoolean("YYPhone", true);
        ApplicationContext.yySpeaker = settings.getBoolean("YYSpeaker", true);
		SoundPlayer.setMusicEnabled(ApplicationContext.musicOn, table);
		SoundPlayer.setEffectsEnabled(ApplicationContext.soundOn);
		SoundPlayer.resumeMusic();
        running = true;
        // Each surfaceCreated starts a new game thread once the old one has ended, so only one
        // loop runs at a time.
        gameThread = new Thread(this);
        gameThread.setPriority(Thread.MAX_PRIORITY);
        gameThread.start();

        // These resets come after start, but the first tick, which reads tickCounter, comes only
        // after more than a second.
        ApplicationContext.sdkOnline = false;

        tickCounter = 0;
        SeatIndicators.reset();
        
    }
    
    
	// maps GameStatus ordinals to the cases of the state switch
	private static int[] getStateIndexMap() {
	    // The map is built lazily once and cached in the static field. Slots for ordinals not
	    // assigned below stay 0, which is the no-scene case in updateGame.
	    int[] ints = stateIndexMap;
	    if (ints == null) {
	        ints = new int[GameStatus.values().length];
	        try {
	            ints[GameStatus.dingque.ordinal()] = 5;
	        } catch (NoSuchFieldError e) {
	        }
	        try {
	            ints[GameStatus.gaming.ordinal()] = 6;
	        } catch (NoSuchFieldError e) {
	        }
	        try {
	            ints[GameStatus.licensing.ordinal()] = 3;
	        } catch (NoSuchFieldError e) {
	        }
	        try {
	            ints[GameStatus.result_win_view.ordinal()] = 7;
	        } catch (NoSuchFieldError e) {
	        }
	        try {
	            ints[GameStatus.roll.ordinal()] = 2;
	        } catch (NoSuchFieldError e) {
	        }
	        try {
	            ints[GameStatus.sortoutcard.ordinal()] = 4;
	        } catch (NoSuchFieldError e) {
	        }
	        try {
	            ints[GameStatus.wait.ordinal()] = 1;
	        } catch (NoSuchFieldError e) {
	        }
	        stateIndexMap = ints;
	    }
	    return ints;
	}
  
	
	/**
	 * Runs on the UI thread. It leaves the current scene and the overlay, tells the loop to stop
	 * and leaves the voice session. It does not wait for the thread, and surfaceCreated does the
	 * join.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        switchState(null);
        SeatIndicators.reset();
        overlayState.onExit();
        // The loop sees this at the top of its next pass, after the frame in progress.
        running = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        leaveGroupChat();
        ApplicationContext.sdkOnline = false;
    }
    public final boolean isSessionJoined() {
        return sessionJoined;
    }

    public final void clearSessionJoined() {
        sessionJoined = false;
    }

    /**
     * true pauses call media and also turns off music and effects, both the flags and SoundPlayer.
     * false only resumes media and leaves music and sound as they are. Errors are ignored.
     */
    public final void setAudioMuted(boolean flag) {
    	com.yy.sdk.callfacade.CallSession cs = chatSession;
        try {
            if (cs != null) {
                com.yy.sdk.callfacade.CallTransport stats = chatSession.getStatistics();
                
                
                if (stats != null) {
                    // The transport from getStatistics carries the media controls. A null
                    // transport means nothing happens.
                    if (flag) {
                    	stats.pauseMedia();
                        ApplicationContext.musicOn = false;
                		ApplicationContext.soundOn = false;
                        SoundPlayer.setMusicEnabled(ApplicationContext.musicOn, table);
                		SoundPlayer.setEffectsEnabled(ApplicationContext.soundOn);
                    } else {
                    	stats.resumeMedia();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
 
    /**
     * Routes voice to the loudspeaker or away from it through the session transport. It does
     * nothing when there is no session or no transport, and it ignores errors.
     */
    public static void setSpeakerEnabled(boolean flag) {
    	com.yy.sdk.callfacade.CallSession cs =  chatSession;
        try {
            if (cs != null) {
                com.yy.sdk.callfacade.CallTransport stats = chatSession.getStatistics();
                if (stats != null) {
                    if (flag) {
                    	stats.setSpeakerOnRoute();
                    } else {
                    	stats.setSpeakerOff();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Switches the voice send path on or off through the session transport, with the same null and
     * error handling as the speaker setter.
     */
    public static void setMicrophoneEnabled(boolean flag) {
        com.yy.sdk.callfacade.CallSession cs =  chatSession;
    	try {
            if (cs != null) {
                com.yy.sdk.callfacade.CallTransport stats = chatSession.getStatistics();
                if (stats != null) {
                    if (flag) {
                    	stats.enableVoice();
                    } else {
                    	stats.disableVoice();
                    }
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Marks the session joined, which stops updateTick's 30-tick leave, and then sets audio.
     * yyPhone is false in both branches, so media is resumed, the speaker follows connectivity and
     * the microphone is turned on.
     */
    @Override
    public final void onConnected() {
        Log.d("Scene", "session joined:" + chatGroupName);
        sessionJoined = true;
        // With no Wi-Fi and neither fallback flag set, the speaker stays off.
        boolean flag = isNetworkConnected();
        if (!flag) 
        {
        	ApplicationContext.yyPhone = false;
        	ApplicationContext.yySpeaker = false;
        } else {
        	ApplicationContext.yyPhone = false;
        	ApplicationContext.yySpeaker = true;
        }
        setAudioMuted(ApplicationContext.yyPhone);
        setSpeakerEnabled(ApplicationContext.yySpeaker);
        setMicrophoneEnabled(true);
    }
    /**
     * Only logs, and sessionJoined stays true, so updateTick does not leave a session that is
     * reconnecting.
     */
    @Override
    public final void onDisconnected() {
        Log.d("Scene", "session reconnecting:" + chatGroupName);
    }
    /**
     * Clears sessionJoined, so the next 30-tick check in updateTick leaves the session and
     * notifies the handler.
     */
    @Override
    public final void onError() {
        sessionJoined = false;
        Log.d("Scene", "session dropped:" + chatGroupName);
    }
    /**
     * Passes the member list to every chair under sceneLock. Each chair gets each name in turn, so
     * the work is members times chairs calls. A null or empty list sends null to every chair
     * instead.
     */
    @Override
    public final void onMembersChanged(String[] members) {
        if ((members != null) && (members.length != 0)) 
        {
            ApplicationContext.sceneLock.lock();
            try {
            	int i = 0;
                while (i < members.length) {
                    // Every chair sees every member name, and each ChairInfo decides in
                    // updateChatMember whether the name belongs to it.
                    for (int j = 0; j < GameGlobals.chairList.size(); j++) 
                    {
                        ChairInfo player = (ChairInfo) GameGlobals.chairList.get(j);
                        if (player != null) 
                        {
                            player.updateChatMember(members[i]);
                        }
                    }
                    i++;
                }
            } 
            catch (Exception err)
            {
            }
            finally
            {
            	ApplicationContext.sceneLock.unlock();
            }
        } 
        else 
        {
            // The empty-list branch takes the same lock and uses the same swallowed-exception
            // handling as the branch above.
            ApplicationContext.sceneLock.lock();
            try 
            {
            	int i = 0;
                while (i < GameGlobals.chairList.size()) 
                {
                    ChairInfo player = (ChairInfo) GameGlobals.chairList.get(i);
                    if (player != null) 
                    {
                        player.updateChatMember(null);
                    }
                    i++;
                }
            } 
            catch (Exception err)
            {
            }
            finally
            {
            	ApplicationContext.sceneLock.unlock();
            }
        }
    }
}

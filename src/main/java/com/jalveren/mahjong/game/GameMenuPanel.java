/*
 * Drives a drop-down game menu that slides between a hidden position above the screen and an open
 * one at the top, using a state machine kept in static fields: -1 forced hidden during the
 * win-result view, 0 hidden, 1 sliding in, 2 open, 3 sliding out. The host calls init, then
 * update, draw and drawAnimation each frame, and routes touches to onTouch. update advances the
 * tween and the auto-close countdown, draw handles resting states and transitions, and
 * drawAnimation draws the moving panel. drawButtons repaints every button into one cached bitmap,
 * which both the resting draw and the tween reuse.
 */
package com.jalveren.mahjong.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.sound.SoundPlayer;
import com.jalveren.mahjong.util.PreferenceStore;

import java.nio.ByteBuffer;

public final class GameMenuPanel {
	
	/**
	 * Holds the last exit request built by PacketCodec; it is assigned only right before being
	 * added to the send queue.
	 */
	private static ByteBuffer buffer;
	/**
	 * Layout values are unscaled design coordinates: SceneAdapter.scaleX/scaleY convert screen
	 * positions, and scaleLength converts offsets inside the panel bitmap measured from (originX,
	 * originY); for example button1 at (610, 32) is drawn at offset (42, 32).
	 */
	public static int originX = 568;
	public static int originY = 0;
	public static int baseX = originX + 42;
	public static int button1X = baseX;
	public static int button1Y = 32;
	/**
	 * onTouch splits the button column into vertical bands from these values: exit 22–80, button 2
	 * 80–138, button 3 138–196, sound 196–254, music 254–308; the comparisons are strict, so a y
	 * exactly on a boundary hits no button.
	 */
	public static int button1TopY = 22;
	public static int button2X = baseX;
	public static int button2Y = 91;
	public static int button2BottomY = 80;
	public static int button3X = baseX;
	public static int button3Y = 150;
	public static int button3BottomY = 138;
	public static int button4X = baseX;
	public static int button4Y = 209;
	public static int button4BottomY = 196;
	public static int button5X = baseX;
	public static int button5Y = 268;
	public static int button5BottomY = 254;
	public static int button6BottomY = 308;
	private static Scene scene;
	/**
	 * The handle image sits at offset (80, 318) inside the panel.
	 */
	public static int panelX = originX + 80;
	public static int panelY = 318;
	/**
	 * At y = -316 the handle, drawn at offset 318, lands two design units below the top edge,
	 * while the buttons at offsets 32 to 268 start above it.
	 */
	public static int hiddenY = -316;
	/**
	 * Mutable copy of the panel background that drawButtons repaints in place; null until the
	 * first drawButtons call and again after recycle.
	 */
	private static Bitmap cachedBitmap = null;
	/**
	 * Tween that carries cachedBitmap during states 1 and 3; draw sets it to null whenever the
	 * panel is at rest.
	 */
	private static TweenSprite animator = null;
	
	/**
	 * Only states 0 and 2 accept touches; only 0 can start a slide-in and only 2 a slide-out.
	 */
	private static int state = 0;
	
	/**
	 * A pressed flag turns on at ACTION_DOWN inside its button and off when an event leaves the
	 * button or lifts, so a release fires a button only if it was also pressed inside it.
	 */
	private static boolean button2Pressed = false;
	private static boolean button1Pressed = false;
	private static boolean button3Pressed = false;
	private static boolean button4Pressed = false;
	private static boolean button5Pressed = false;
	
	/**
	 * Values drawButtons last painted; onTouch compares them with the live values and repaints
	 * only when one differs.
	 */
	private static boolean prevButton1Pressed = false;
	private static boolean prevButton3Pressed = false;
	private static boolean prevButton2Pressed = false;
	private static boolean prevSoundOn = false;
	private static boolean prevMusicOn = false;
	
	/**
	 * Set by init: the handler receives the messages from buttons 2 and 3, and the activity
	 * supplies the context for saving sound settings and for SoundPlayer.setMusicEnabled.
	 */
	private static Handler handler = null;
	private static Activity activity = null;
	/**
	 * init sets pendingStart just before testing it, so each init opens the panel and arms the
	 * countdown in delayFrames.
	 */
	private static boolean pendingStart = false;
	private static int delayFrames = 0;
	
	/**
	 * Repaints the whole panel into cachedBitmap. The copy is made mutable because a Canvas can
	 * only draw into a mutable bitmap. The CLEAR pass wipes the previous contents so old pressed
	 * images cannot show through transparent areas. Then the background, the five buttons and the
	 * handle are drawn at their offsets.
	 */
	private static void drawButtons() {
		if(cachedBitmap == null){
			cachedBitmap = GameBitmaps.menuPanel.copy(Bitmap.Config.ARGB_8888, true);
		}

        Canvas canvas = new Canvas(cachedBitmap);
        Paint paint = new Paint();
		PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(clearMode);
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		canvas.drawBitmap(GameBitmaps.menuPanel, 0, 0, Scene.whitePaint);

		if (!button1Pressed) {
			canvas.drawBitmap(GameBitmaps.menuExit, SceneAdapter.scaleLength(button1X - originX), SceneAdapter.scaleLength(button1Y - originY), Scene.whitePaint);
		} else {
			canvas.drawBitmap(GameBitmaps.menuExitPressed, SceneAdapter.scaleLength(button1X - originX), SceneAdapter.scaleLength(button1Y - originY), Scene.whitePaint);
		}
		// Record what was drawn so onTouch can tell when a repaint is needed.
		prevButton1Pressed = button1Pressed;

		if (!button2Pressed) {
			canvas.drawBitmap(GameBitmaps.menuButton2, SceneAdapter.scaleLength(button2X - originX), SceneAdapter.scaleLength(button2Y - originY), Scene.whitePaint);
		} else {
			canvas.drawBitmap(GameBitmaps.menuButton2Pressed, SceneAdapter.scaleLength(button2X - originX), SceneAdapter.scaleLength(button2Y - originY), Scene.whitePaint);
		}
		prevButton2Pressed = button2Pressed;

		if (!button3Pressed) {
			canvas.drawBitmap(GameBitmaps.menuButton3, SceneAdapter.scaleLength(button3X - originX), SceneAdapter.scaleLength(button3Y - originY), Scene.whitePaint);
		} else {
			canvas.drawBitmap(GameBitmaps.menuButton3Pressed, SceneAdapter.scaleLength(button3X - originX), SceneAdapter.scaleLength(button3Y - originY), Scene.whitePaint);
		}
		prevButton3Pressed = button3Pressed;

		// Sound and music show the live ApplicationContext settings rather than a pressed state.
		if (ApplicationContext.soundOn) {
			canvas.drawBitmap(GameBitmaps.menuSoundOn, SceneAdapter.scaleLength(button4X - originX), SceneAdapter.scaleLength(button4Y - originY), Scene.whitePaint);
		} else {
			canvas.drawBitmap(GameBitmaps.menuSoundOff, SceneAdapter.scaleLength(button4X - originX), SceneAdapter.scaleLength(button4Y - originY), Scene.whitePaint);
		}
		prevSoundOn = ApplicationContext.soundOn;

		if (ApplicationContext.musicOn) {
			canvas.drawBitmap(GameBitmaps.menuMusicOn, SceneAdapter.scaleLength(button5X - originX), SceneAdapter.scaleLength(button5Y - originY), Scene.whitePaint);
		} else {
			canvas.drawBitmap(GameBitmaps.menuMusicOff, SceneAdapter.scaleLength(button5X - originX), SceneAdapter.scaleLength(button5Y - originY), Scene.whitePaint);
		}
		prevMusicOn = ApplicationContext.musicOn;

		// The closed handle is used for states -1, 0 and 1, the open one for 2 and 3.
		if (state < 2) {
			canvas.drawBitmap(GameBitmaps.menuHandle, SceneAdapter.scaleLength(panelX - originX), SceneAdapter.scaleLength(panelY - originY), Scene.whitePaint);
		} else {
			canvas.drawBitmap(GameBitmaps.menuHandleOpen, SceneAdapter.scaleLength(panelX - originX), SceneAdapter.scaleLength(panelY - originY), Scene.whitePaint);
		}
	}

    /**
     * Resets to state 0, stores the scene, activity and handler, and paints the panel. It then
     * starts the slide-in with delayFrames = 50, so update calls startSlideOut on its 50th call.
     * If the panel has not reached state 2 by then, startSlideOut does nothing and the panel stays
     * open.
     */
    public static void init(Scene sc, Activity activity, Handler hand) {
		animator = null;
		state = 0;
		GameMenuPanel.activity = activity;
		scene = sc;
		
		handler = hand;
		pendingStart = true;
		
		drawButtons();
		
		if(pendingStart){
			delayFrames = 50;
			startSlideIn();
		}else{
			delayFrames = 0;
		}
		
	}

	/**
	 * Runs the state machine once per frame and draws the resting panel. In states 1 and 3 nothing
	 * is drawn here, because drawAnimation renders the moving bitmap; this method only watches for
	 * the tween to finish.
	 */
	public static void draw(Canvas canvas) {
		// While the win-result view shows, the state is forced to -1 every frame, which drops any
		// running tween; once the status changes it falls back to 0 (hidden).
		if(GameGlobals.roundRules.status == GameStatus.result_win_view){
			state = -1;
		}else if(state == -1){
			state = 0;
		}
		switch (state) {
            case -1:
            case 0:
                    animator = null;
                    canvas.drawBitmap(cachedBitmap, SceneAdapter.scaleX(originX), SceneAdapter.scaleY(hiddenY), Scene.whitePaint);
                    break;
            case 1:
                    if (animator.isFinished()) {
                            // The state changes before the repaint so drawButtons picks the open
                            // handle.
                            state = 2;
                            GameGlobals.isSoundOn = true;
                            drawButtons();
                    }
                    break;
            case 2:
                    animator = null;
                    canvas.drawBitmap(cachedBitmap, SceneAdapter.scaleX(originX), SceneAdapter.scaleY(0), Scene.whitePaint);
                    break;
            case 3:
                    if (animator.isFinished()) {
                            // Same ordering for closing: state 0 first, so the closed handle is
                            // painted.
                            state = 0;
                            drawButtons();
                    }
                    break;
		}
	}
	
	/**
	 * Tweens the panel from hiddenY down to 0; only starts from state 0 and is a no-op otherwise.
	 */
	private static void startSlideIn() {
		if (state == 0) {
            animator = new TweenSprite(cachedBitmap);
            animator.startLinearStill(SceneAdapter.scaleX(originX), SceneAdapter.scaleY(hiddenY), SceneAdapter.scaleX(originX), SceneAdapter.scaleY(0), cachedBitmap.getWidth(), cachedBitmap.getHeight());
            state = 1;
		}
	}

	/**
	 * Tweens the panel from 0 back up to hiddenY; only starts from state 2 and is a no-op
	 * otherwise.
	 */
	private static void startSlideOut() {
		if (state == 2) {
			animator = new TweenSprite(cachedBitmap);
            animator.startLinearStill(SceneAdapter.scaleX(originX), SceneAdapter.scaleY(0), SceneAdapter.scaleX(originX), SceneAdapter.scaleY(hiddenY), cachedBitmap.getWidth(), cachedBitmap.getHeight());
            state = 3;
		}
	}
	
	/**
	 * Set by a press inside the tab and cleared by any event outside it, so the panel opens only
	 * for a down-then-up on the tab.
	 */
	private static boolean touchDown = false;

	/**
	 * Handles one touch sample and returns whether it was consumed. It returns true when a tap on
	 * the tab opens the panel, and for every event while open, even outside, where it closes the
	 * panel. It returns false otherwise, including during slides and in the forced-hidden state.
	 */
	public static boolean onTouch(int action, int x, int y) {
		if (state == 0) {
            // The tab hit box starts at the scaled origin and is as wide and tall as the menuTab
            // image.
            if (x > SceneAdapter.scaleX(originX)
            		&& x < SceneAdapter.scaleX(originX) + GameBitmaps.menuTab.getWidth() 
            		&& y > SceneAdapter.scaleY(originY)
            		&& y < SceneAdapter.scaleY(originY)
            				+ GameBitmaps.menuTab.getHeight()) {
				switch (action) {
                case MotionEvent.ACTION_DOWN:
                        touchDown = true;
                        break;
                case MotionEvent.ACTION_UP:
                        if (touchDown) {
                                // Clear stale pressed flags so the panel opens with every button
                                // in its normal image.
                                button1Pressed = false;
                                button2Pressed = false;
                                button3Pressed = false;
                                drawButtons();
                                startSlideIn();
                                return true;
                        }
                        break;
				}
			} else {
				touchDown = false;
			}
		}

		if (state == 2) {
			boolean slideOut = false;
			
			// 离开游戏
			if (x > SceneAdapter.scaleX(button1X)
					&& x < SceneAdapter.scaleX(button1X) + GameBitmaps.menuExit.getWidth()
					&& y > SceneAdapter.scaleY(button1TopY)
					&& y < SceneAdapter.scaleY(button2BottomY)) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					button1Pressed = true;
					break;
				case MotionEvent.ACTION_UP:
					if (button1Pressed) {
						SoundPlayer.play(200);
						
						// Leaving is allowed only while waiting or viewing the result: it stops
						// replay recording and queues the request built by PacketCodec. Otherwise
						// a message asks the player to finish the round. The panel closes in both
						// cases.
						if(GameGlobals.roundRules.status == GameStatus.wait
								|| GameGlobals.roundRules.status == GameStatus.result_win_view){
							GameGlobals.isRecordingReplay = false;
							
							buffer = PacketCodec.buildRequest3_2();
							ApplicationContext.sendQueue.add(buffer);
						}else{
							Scene.showMessage("你还未打完本局，请打完本局后再离开游戏！",
									3);
						}
						slideOut = true;
					}
					button1Pressed = false;
					break;
				}
			} else {
				button1Pressed = false;
			}

			if (x > SceneAdapter.scaleX(button2X)
					&& x < SceneAdapter.scaleX(button2X) + GameBitmaps.menuButton2.getWidth()
					&& y > SceneAdapter.scaleY(button2BottomY)
					&& y < SceneAdapter.scaleY(button3BottomY)) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					button2Pressed = true;
					break;
				case MotionEvent.ACTION_UP:
					if (button2Pressed) {
						SoundPlayer.play(200);
						// Buttons 2 and 3 act only through the handler passed to init, each
						// posting its own what code, and then close the panel.
						Message msg = new Message();
						msg.what = 1989;
						handler.sendMessage(msg);
						slideOut = true;
					}
					button2Pressed = false;
					break;
				}
			} else {
				button2Pressed = false;
			}

			if (x > SceneAdapter.scaleX(button3X)
					&& x < SceneAdapter.scaleX(button3X) + GameBitmaps.menuButton3.getWidth()
					&& y > SceneAdapter.scaleY(button3BottomY)
					&& y < SceneAdapter.scaleY(button4BottomY)) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					button3Pressed = true;
					break;
				case MotionEvent.ACTION_UP:
					if (button3Pressed) {
						SoundPlayer.play(200);
						Message msg = new Message();
						msg.what = 1990;
						handler.sendMessage(msg);
						slideOut = true;
					}
					button3Pressed = false;
					break;
				}
			} else {
				button3Pressed = false;
			}

			if (x > SceneAdapter.scaleX(button4X)
					&& x < SceneAdapter.scaleX(button4X) + GameBitmaps.menuSoundOff.getWidth()
					&& y > SceneAdapter.scaleY(button4BottomY)
					&& y < SceneAdapter.scaleY(button5BottomY)) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					button4Pressed = true;
					break;
				case MotionEvent.ACTION_UP:
					if (button4Pressed) {
						// Sound and music toggles flip the shared setting, save it and apply it to
						// SoundPlayer; they do not set slideOut, so the panel stays open.
						ApplicationContext.soundOn = !ApplicationContext.soundOn;
						PreferenceStore.saveSoundSettings(activity.getApplicationContext());
						SoundPlayer.setEffectsEnabled(ApplicationContext.soundOn);
					}
					button4Pressed = false;
					break;
				}
			} else {
				button4Pressed = false;
			}

			if (x > SceneAdapter.scaleX(button5X)
					&& x < SceneAdapter.scaleX(button5X) + GameBitmaps.menuMusicOff.getWidth()
					&& y > SceneAdapter.scaleY(button5BottomY)
					&& y < SceneAdapter.scaleY(button6BottomY)) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					button5Pressed = true;
					break;
				case MotionEvent.ACTION_UP:
					if (button5Pressed) {
						ApplicationContext.musicOn = !ApplicationContext.musicOn;
						PreferenceStore.saveSoundSettings(activity.getApplicationContext());
						SoundPlayer.setMusicEnabled(ApplicationContext.musicOn, activity);
					}
					button5Pressed = false;
					break;
				}
			} else {
				button5Pressed = false;
			}

			// The sound and music buttons have no pressed image, so their repaint is triggered by
			// the changed setting instead.
			if (prevButton1Pressed != button1Pressed
					|| prevButton3Pressed != button3Pressed
					|| prevButton2Pressed != button2Pressed
					|| prevSoundOn != ApplicationContext.soundOn
					|| prevMusicOn != ApplicationContext.musicOn) {
				drawButtons();
			}

			// 点在面板外则收起
			if (!(x > SceneAdapter.scaleX(baseX)
					&& x < SceneAdapter.scaleX(baseX) + GameBitmaps.menuExit.getWidth()
					&& y > SceneAdapter.scaleY(button1TopY)
					&& y < SceneAdapter.scaleY(button5Y)
							+ GameBitmaps.menuMusicOff.getHeight())) {
				slideOut = true;
			}

			if (slideOut) {
				startSlideOut();
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Counts down the auto-close delay set by init and advances the tween; the slides progress and
	 * draw sees isFinished only if this is called each frame.
	 */
	public static void update() {
		if(delayFrames > 0){
			delayFrames--;
			
			if(delayFrames == 0){
				startSlideOut();
			}
		}
		
		if (animator != null) {
			animator.update();
		}
	}

	/**
	 * draw sets the tween to null in resting states, so this draws only during slides.
	 */
	public static void drawAnimation(Canvas canvas) {
		if (animator != null) {
			animator.draw(canvas, Scene.whitePaint);
		}
	}

	/**
	 * Frees the cached panel; the next drawButtons call, such as the one in init, makes a fresh
	 * copy.
	 */
	public static void recycle() {
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}
}

/*
 * Drives a panel with speaker and microphone toggles that slides in from the left edge, using the
 * same static state machine as the game menu: -1 forced hidden during the win-result view, 0
 * hidden, 1 sliding in, 2 open, 3 sliding out. The host calls init, then update, draw and
 * drawAnimation each frame, and routes touches to onTouch. The toggles work only once scene
 * reports a joined session. Without a network connection, a tap posts a message to the handler
 * instead of flipping the setting.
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
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.mahjong.util.PreferenceStore;

public final class SoundMenuPanel {
	
	/**
	 * Design coordinates: the background rests at (0, 300), the speaker and microphone buttons sit
	 * at offsets (0, 4) and (76, 8) inside it, and the handle at (157, 28).
	 */
	public static int bgX = 0;
	public static int bgY = 300;
	public static int soundBtnX = 0;
	public static int soundBtnY = 304;
	public static int musicBtnX = 76;
	public static int musicBtnY = 308;
	public static int closeX = bgX + 157;
	public static int closeY = bgY + 28;
	/**
	 * Shifted left by 155, the handle at offset 157 stays two design units inside the left edge,
	 * while the toggles start off-screen.
	 */
	public static int hiddenX = -155;
	private static Bitmap cachedBitmap = null;
	private static TweenSprite animator = null;
	
	private static int state = 0;
	
	/**
	 * Pressed flags for the speaker (A) and microphone (B) toggles. The prev flags hold the
	 * settings drawButtons last painted and are updated only while a session is joined.
	 */
	private static boolean toggleAPressed = true;
	private static boolean prevToggleAOn = true;
	private static boolean toggleBPressed = true;
	private static boolean prevToggleBOn = true;
	
	private static Scene scene;
	
	private static Handler handler = null;
	private static Activity activity = null;
	
	/**
	 * Set by a press on the tab and cleared by any event outside it.
	 */
	private static boolean pressed = false;
	
	/**
	 * Repaints the panel into its mutable cached copy. Without a joined session, both toggles use
	 * their disabled images whatever the saved settings are.
	 */
	private static void drawButtons() {
		if(cachedBitmap == null){
			cachedBitmap = GameBitmaps.voicePanel.copy(Bitmap.Config.ARGB_8888, true);
		}

        Canvas canvas = new Canvas(cachedBitmap);
        Paint paint = new Paint();
		PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(clearMode);
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		canvas.drawBitmap(GameBitmaps.voicePanel, 0, 0, Scene.whitePaint);

		if (scene.isSessionJoined()) {
			if (ApplicationContext.yySpeaker) {
				canvas.drawBitmap(GameBitmaps.speakerOn, SceneAdapter.scaleLength(soundBtnX - bgX), SceneAdapter.scaleLength(soundBtnY - bgY), Scene.whitePaint);
			} else {
				canvas.drawBitmap(GameBitmaps.speakerOff, SceneAdapter.scaleLength(soundBtnX - bgX), SceneAdapter.scaleLength(soundBtnY - bgY), Scene.whitePaint);
			}
			prevToggleAOn = ApplicationContext.yySpeaker;
		} else {
			canvas.drawBitmap(GameBitmaps.speakerDisabled, SceneAdapter.scaleLength(soundBtnX - bgX), SceneAdapter.scaleLength(soundBtnY - bgY), Scene.whitePaint);
		}

		if (scene.isSessionJoined()) {
			if (ApplicationContext.microphoneOn) {
				canvas.drawBitmap(GameBitmaps.microphoneOn, SceneAdapter.scaleLength(musicBtnX - bgX), SceneAdapter.scaleLength(musicBtnY - bgY), Scene.whitePaint);
			} else {
				canvas.drawBitmap(GameBitmaps.microphoneOff, SceneAdapter.scaleLength(musicBtnX - bgX), SceneAdapter.scaleLength(musicBtnY - bgY), Scene.whitePaint);
			}
			prevToggleBOn = ApplicationContext.microphoneOn;
		} else {
			canvas.drawBitmap(GameBitmaps.microphoneDisabled, SceneAdapter.scaleLength(musicBtnX - bgX), SceneAdapter.scaleLength(musicBtnY - bgY), Scene.whitePaint);
		}

		// Closed handle for states below 2, open handle for 2 and 3.
		if (state < 2) {
			canvas.drawBitmap(GameBitmaps.voiceHandle, SceneAdapter.scaleLength(closeX - bgX), SceneAdapter.scaleLength(closeY - bgY), Scene.whitePaint);
		} else {
			canvas.drawBitmap(GameBitmaps.voiceHandleOpen, SceneAdapter.scaleLength(closeX - bgX), SceneAdapter.scaleLength(closeY - bgY), Scene.whitePaint);
		}
	}

    /**
     * Resets to the hidden state and paints the panel; unlike the game menu, it does not open by
     * itself.
     */
    public static void init(Scene sc, Activity activity, Handler hand) {
		animator = null;
		state = 0;
		SoundMenuPanel.activity = activity;
		
		scene = sc;
		
		handler = hand;
		
		drawButtons();
	}

	public static void draw(Canvas canvas) {
		// Held at -1 during the win-result view, dropping any tween, and back to 0 afterwards.
		if(GameGlobals.roundRules.status == GameStatus.result_win_view){
			state = -1;
		}else if(state == -1){
			state = 0;
		}
		switch (state) {
            case -1:
            case 0:
                    animator = null;
                    canvas.drawBitmap(cachedBitmap, SceneAdapter.scaleX(hiddenX), SceneAdapter.scaleY(bgY), Scene.whitePaint);
                    break;
            case 1:
                    if (animator.isFinished()) {
                            // The state changes before the repaint so the handle image matches it.
                            state = 2;
                            GameGlobals.isSoundOn = true;
                            drawButtons();
                    }
                    break;
            case 2:
                    animator = null;
                    canvas.drawBitmap(cachedBitmap, SceneAdapter.scaleX(bgX), SceneAdapter.scaleY(bgY), Scene.whitePaint);
                    break;
            case 3:
                    if (animator.isFinished()) {
                            state = 0;
                            drawButtons();
                    }
                    break;
		}
		
	}
	
	/**
	 * Posts what code 1996 to the handler from init; used when a toggle is tapped while there is
	 * no network connection.
	 */
	private static void sendVoiceMessage(){
		Message msg = new Message();
		msg.what = 1996;
		handler.sendMessage(msg);
	}
	
	/**
	 * Public entry for opening from elsewhere. It repaints first so the toggles reflect the
	 * current session and settings, and starts only from the hidden state.
	 */
	public static void startSlideIn() {
		if (state == 0) {
            drawButtons();
            animator = new TweenSprite(cachedBitmap);
            animator.startLinearStill(SceneAdapter.scaleX(hiddenX), SceneAdapter.scaleY(bgY), SceneAdapter.scaleX(bgX), SceneAdapter.scaleY(bgY), cachedBitmap.getWidth(), cachedBitmap.getHeight());
            state = 1;
		}
	}

	/**
	 * Consumes the opening tap and every event while open, and returns false otherwise.
	 */
	public static boolean onTouch(int action, int x, int y) {
		if (state == 0) {
            // The tab hit box starts at the panel's resting x and is twice the voiceTab width
            // wide.
            if (x > SceneAdapter.scaleX(bgX)
            		&& x < SceneAdapter.scaleX(bgX) + 2 * GameBitmaps.voiceTab.getWidth() 
            		&& y > SceneAdapter.scaleY(bgY)
            		&& y < SceneAdapter.scaleY(bgY)
            				+ GameBitmaps.voiceTab.getHeight()) {
				switch (action) {
                case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        break;
                case MotionEvent.ACTION_UP:
                        if (pressed) {
                        	// On the first opening, flagged by GameGlobals.firstVoicePanelOpen, it
                        	// calls Scene.setPending once and clears the flag so later openings
                        	// skip it.
                        	if(GameGlobals.firstVoicePanelOpen){
                        		Scene.setPending(6, (byte)0);
                        		
								GameGlobals.firstVoicePanelOpen = false;
                        	}
                        	
                            // Same steps as startSlideIn; its state check already holds here.
                            drawButtons();
                            animator = new TweenSprite(cachedBitmap);
                            animator.startLinearStill(SceneAdapter.scaleX(hiddenX), SceneAdapter.scaleY(bgY), SceneAdapter.scaleX(bgX), SceneAdapter.scaleY(bgY), cachedBitmap.getWidth(), cachedBitmap.getHeight());
                            state = 1;
                            return true;
                        }
                        break;
				}
			} else {
				pressed = false;
			}
		}
		
		if (state == 2) {
			// 听筒
			if (x > SceneAdapter.scaleX(soundBtnX)
					&& x < SceneAdapter.scaleX(soundBtnX) + GameBitmaps.speakerOn.getWidth()
					&& y > SceneAdapter.scaleY(soundBtnY)
					&& y < SceneAdapter.scaleY(soundBtnY)
							+ GameBitmaps.speakerOn.getHeight()) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					toggleAPressed = true;
					break;
				case MotionEvent.ACTION_UP:
					if (toggleAPressed) {
						// A tap does nothing without a joined session; with one but no network, it
						// posts the handler message and leaves the setting unchanged. Otherwise it
						// flips the speaker setting, applies it to the scene, saves it and shows a
						// confirmation message.
						if(scene.isSessionJoined()){
							if(scene.isNetworkConnected()){
								ApplicationContext.yySpeaker = !ApplicationContext.yySpeaker;
								scene.setSpeakerEnabled(ApplicationContext.yySpeaker);
								PreferenceStore.saveSoundSettings(activity.getApplicationContext());
								
								if (ApplicationContext.yySpeaker) {
									Scene.showMessage("您的听筒已打开",
											3);
								} else {
									Scene.showMessage("您的听筒已关闭",
											3);
								}
							}else{
								sendVoiceMessage();
							}
						}
					}
					toggleAPressed = false;
					break;
				}
			} else {
				toggleAPressed = false;
			}

			// 麦克风
			if (x > SceneAdapter.scaleX(musicBtnX)
					&& x < SceneAdapter.scaleX(musicBtnX) + GameBitmaps.microphoneOn.getWidth()
					&& y > SceneAdapter.scaleY(musicBtnY)
					&& y < SceneAdapter.scaleY(musicBtnY)
							+ GameBitmaps.microphoneOn.getHeight()) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					toggleBPressed = true;
					break;
				case MotionEvent.ACTION_UP:
					if (toggleBPressed) {
						// Same rules for the microphone.
						if(scene.isSessionJoined()){
							if(scene.isNetworkConnected()){
								ApplicationContext.microphoneOn = !ApplicationContext.microphoneOn;
								scene.setMicrophoneEnabled(ApplicationContext.microphoneOn);
								PreferenceStore.saveSoundSettings(activity.getApplicationContext());
								
								if (ApplicationContext.microphoneOn) {
									Scene.showMessage("您的麦克风已打开",
											3);
								} else {
									Scene.showMessage("您的麦克风已关闭",
											3);
								}
							}else{
								sendVoiceMessage();
							}
						}
					}
					toggleBPressed = false;
					break;
				}
			} else {
				toggleBPressed = false;
			}

			// Repaint only when a setting differs from what was last painted.
			if (prevToggleBOn != ApplicationContext.microphoneOn
					|| prevToggleAOn != ApplicationContext.yySpeaker) {
				drawButtons();
			}

			// 点在面板外则收起
			if (!(x > SceneAdapter.scaleX(bgX)
					&& x < SceneAdapter.scaleX(musicBtnX) + GameBitmaps.microphoneOn.getWidth()
					&& y > SceneAdapter.scaleY(bgY)
							&& y < SceneAdapter.scaleY(bgY) + GameBitmaps.voicePanel.getHeight())) {
				animator = new TweenSprite(cachedBitmap);
	            animator.startLinearStill(SceneAdapter.scaleX(bgX), SceneAdapter.scaleY(bgY), SceneAdapter.scaleX(hiddenX), SceneAdapter.scaleY(bgY), cachedBitmap.getWidth(), cachedBitmap.getHeight());
	            state = 3;
			}
		} else {
			return false;
		}
		
		return true;
	}

	/**
	 * Advances the tween; this panel has no auto-close countdown.
	 */
	public static void update() {
		if (animator != null) {
			animator.update();
		}
	}

	/**
	 * Draws only while a tween exists, that is during slides.
	 */
	public static void drawAnimation(Canvas canvas) {
		if (animator != null) {
			animator.draw(canvas, Scene.whitePaint);
		}
	}

	/**
	 * Frees the cached panel; the next drawButtons call makes a fresh copy.
	 */
	public static void recycle() {
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}
}

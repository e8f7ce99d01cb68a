/*
 * A waiting screen shown while a game is prepared. onCreate clears ApplicationContext.inGame and
 * queues packet 10 when the mode extra is 10. It loads 16 dice frames and 4 countdown frames, then
 * starts an animation thread, a loading thread and a 15-second timeout on handler. Mode 20, and
 * any later intent delivered to this instance, sets promptPending and schedules delayedPromptTask
 * after 2 seconds. The frame arrays, views, counters and running flag are package-visible for the
 * task classes. onDestroy cancels the timeout, clears running and recycles the frames.
 */
package com.jalveren.yqdmj.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.mahjong.game.GameBitmaps;
import com.jalveren.yqdmj.ui.BaseActivity;
import com.jalveren.mahjong.util.BitmapLoader;
import com.jalveren.mahjong.util.PacketQueue;

import java.nio.ByteBuffer;

public class InGamingProgress extends BaseActivity{

	Handler handler = new Handler();
	
	private Handler delayHandler = new Handler();
	
	ImageView diceView = null;
	ImageView pointView = null;
	
	private AnimationDrawable diceAnimation = null;
	private AnimationDrawable pointAnimation = null;

	private GameBitmaps gameController = null;
	private Thread loadingThread = null;
	
	Bitmap[] diceFrames = new Bitmap[16];
	Bitmap[] pointFrames = new Bitmap[4];
	
	TextView promptView = null;
	/**
	 * Written on the UI thread in onDestroy while other threads may read it; volatile makes that
	 * write visible to them.
	 */
	volatile boolean running = true;

	int progressStep = 0;
	int frameCounter = 0;

	boolean promptPending = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_gaming_progress);
		ApplicationContext.inGame = false;
		Intent intent = getIntent();
		int mode = intent.getIntExtra("mode", 0);
		if (mode == 10) {
			PacketQueue.queuePacket(10);
		}

		gameController = new GameBitmaps();
		for (int i = 0; i < 16; i++) {
			BitmapLoader.getInstance();
			// Relies on the 16 dice drawables having consecutive resource ids, so i = 3 loads the
			// id three past dicea05.
			diceFrames[i] = BitmapLoader.loadBitmap(getApplicationContext(),R.drawable.dicea05 + i, null);
		}

		for (int i = 0; i < 4; i++) {
			BitmapLoader.getInstance();
			pointFrames[i] = BitmapLoader.loadBitmap(getApplicationContext(),R.drawable.downtimer0 + i, null);
		}

		diceView = (ImageView)findViewById(R.id.dice);
		pointView = (ImageView)findViewById(R.id.point);
		
		promptView = (TextView)findViewById(R.id.prompt);
		
		progressStep = 0;
		frameCounter = 0;
		
		Thread animationThread = new Thread(new InGamingAnimationTask(InGamingProgress.this));
		animationThread.start();
		
		// Removing first keeps at most one pending timeout on this handler.
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, 15000);
		
		loadingThread = new Thread(new InGamingLoadingTask(InGamingProgress.this));
		loadingThread.start();
		
		if (mode == 20) {
			promptPending = true;
			delayHandler.removeCallbacks(delayedPromptTask);
			delayHandler.postDelayed(delayedPromptTask, 2000);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		promptPending = true;
		delayHandler.removeCallbacks(delayedPromptTask);
		delayHandler.postDelayed(delayedPromptTask, 2000);
	}
	
	/**
	 * Field initializers run when the activity is constructed, before onCreate, so both tasks
	 * exist by the time onCreate posts them.
	 */
	public Runnable timeoutTask = new InGamingExitTask(InGamingProgress.this);
	public Runnable delayedPromptTask = new InGamingReturnTask(InGamingProgress.this);
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(timeoutTask);
		
		running = false;

		// The views let go of the bitmaps before the loops below recycle them.
		diceView.setImageBitmap(null);
		pointView.setImageBitmap(null);

		diceView.destroyDrawingCache();
		pointView.destroyDrawingCache();

		for (int i = 0; i < 16; i++) {
			if (diceFrames[i] != null) {
				diceFrames[i].recycle();
				diceFrames[i] = null;
			}
		}

		for (int i = 0; i < 4; i++) {
			if (pointFrames[i] != null) {
				pointFrames[i].recycle();
				pointFrames[i] = null;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a prompt is pending, Back is consumed but does nothing.
			if(promptPending == true){
				//当有提示出现时，显示几秒后再返回大厅界面
			}else{
				if (loadingThread != null) {

					try {
						// Blocks the UI thread until the loading task ends, so GameBitmaps.release
						// does not run while loading is still in progress.
						loadingThread.join();
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadingThread = null;
				}
				
				GameBitmaps.release();
				//返回大厅指令
				ByteBuffer bbHall = PacketCodec.buildRequest3_2();
				ApplicationContext.sendQueue.add(bbHall);
				
				handler.removeCallbacks(timeoutTask);
				InGamingProgress.this.finish();
			}
			
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}

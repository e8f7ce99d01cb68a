/*
 * Runs the game table screen. onCreate listens for headset plugs, sends the first queued tile
 * wall, resets the shared player collections, registers for SDK callbacks and logs in. It then
 * swaps the layout for a Scene driven by a static TableHandler, and starts a timer task. SDK
 * callbacks set the static sdkStarted flag that refreshScene checks. Failures with three specific
 * error codes schedule a retry whose delay doubles each time. The back key only asks to leave
 * while the round is waiting or showing a result. onDestroy closes the side screens, clears shared
 * table state and undoes each registration made in onCreate.
 */
package com.jalveren.mahjong.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalveren.mahjong.ActivityStack;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.SdkCallback;
import com.jalveren.yqdmj.sound.SoundPlayer;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.TileWall;
import com.jalveren.yqdmj.ui.BaseActivity;
import com.jalveren.mahjong.util.NotificationHelper;

import java.nio.ByteBuffer;
import java.util.Timer;

public class Open_Table extends BaseActivity implements SdkCallback{
	Button loginButton = null;
	Button cancelButton = null;
	Button retryButton = null;

	Handler uiHandler = null;
	public Scene scene = null;

	private LinearLayout rootLayout = null;
	static Handler handler = null;

	private Timer timer = new Timer();

	Dialog dialog = null;
	int count = 0;
	private static boolean sdkStarted = false;
	/**
	 * Registered for headset-plug broadcasts in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver headsetReceiver = new TableStateReceiver(this);
	/**
	 * Delay in milliseconds for the next SDK retry; reset in onCreate and doubled after each
	 * retried failure.
	 */
	private int retryDelay = 5;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch without closing the screen, unlike the smaller game screens.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter headsetIntentFilter = new IntentFilter();
		headsetIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		this.registerReceiver(headsetReceiver, headsetIntentFilter);

		String temp = ApplicationContext.systemVersion.substring(0, 1);
		// The image cache is cleared only when the system version string starts with 3 or 4.
		if (temp.equals("3") || temp.equals("4")) {
			ImageLoader.getInstance(this.getApplicationContext()).clearCache();
		}

		setContentView(R.layout.open_table);
		NotificationHelper.getInstance();
		NotificationHelper.cancelNotification(getApplicationContext());

		// Only the first tile wall is sent, then every queued wall is removed; for example, three
		// walls give one request and an empty list.
		if (ApplicationContext.tileWalls.size() > 0) {
			ByteBuffer buffer = PacketCodec.buildIntListRequest(((TileWall) ApplicationContext.tileWalls.get(0)).getTileList());
			ApplicationContext.sendQueue.add(buffer);
			ApplicationContext.tileWalls.clear();
		}

		rootLayout = (LinearLayout) findViewById(R.id.main);
		new AlertDialog.Builder(this);
		handler = new TableHandler(this);

		GameGlobals.playerList.clear();
		GameGlobals.playerMap.clear();
		GameGlobals.tempList.clear();

		// Paired with removeListener in onDestroy; the SDK callbacks below reach this activity
		// through it.
		ApplicationContext.instance.addListener(this);
		com.yy.sdk.SdkEnvironmentChecker.checkManifest(this);

		retryDelay = 5;
		loginSdk();
		// The scene replaces the open_table layout set earlier as the content view, and it
		// receives the static handler created above.
		scene = new Scene(this, handler);
		setContentView(scene);

		// TableTimerTask first runs after 100 ms and then every 3000 ms, until onDestroy cancels
		// the timer.
		timer.schedule(new TableTimerTask(this), 100, 3000);
		// Paired with setBusy(false) in onDestroy.
		Scene.setBusy(true);

	}

	@Override
	protected void onResume() {
		// Resumes music and applies the soundOn setting to effects, reversing what onStop switched
		// off.
		SoundPlayer.resumeMusic();
		SoundPlayer.setEffectsEnabled(ApplicationContext.soundOn);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SoundPlayer.pauseMusic();
		SoundPlayer.setEffectsEnabled(false);
	}

	@Override
	public void onDestroy() {
		// Closes any open chat, top-up, invite, gift and other BaseActivity screens before the
		// shared table state below is cleared.
		ActivityStack.getInstance();
		ActivityStack.finishActivitiesOf(GamingChating.class);
		ActivityStack.getInstance();
		ActivityStack.finishActivitiesOf(GamingTopUp.class);
		ActivityStack.getInstance();
		ActivityStack.finishActivitiesOf(GamingInvite.class);
		ActivityStack.getInstance();
		ActivityStack.finishActivitiesOf(GamingGiftList.class);
		ActivityStack.getInstance();
		ActivityStack.finishActivitiesOf(BaseActivity.class);

		GameGlobals.syncPlayerMap.clear();
		Assets.releaseAll();
		SoundPlayer.pauseMusic();
		SoundPlayer.setEffectsEnabled(false);
		// Clears the table flags and, further down, the player and message collections so a later
		// table starts empty; super.onDestroy runs last.
		ApplicationContext.inTable = false;
		ApplicationContext.tableStarted = false;
		ApplicationContext.tableJoined = false;
		unregisterReceiver(headsetReceiver);
		ApplicationContext.instance.removeListener(this);
		if(timer!=null){
		timer.cancel();
		timer = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		GameGlobals.playerList.clear();
		GameGlobals.playerMap.clear();
		GameGlobals.tempList.clear();
		ApplicationContext.tableMessages.clear();
		ApplicationContext.tableCounter = 0;
		Scene.setBusy(false);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back always returns true. A leave request is only queued while the round status is wait
		// or result_win_view. Otherwise a message asks the player to finish the round first, and
		// nothing is queued.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (GameGlobals.roundRules.status == GameStatus.wait
					|| GameGlobals.roundRules.status == GameStatus.result_win_view) {
				GameGlobals.isRecordingReplay = false;
				ByteBuffer buffer = PacketCodec.buildRequest3_2();
				ApplicationContext.sendQueue.add(buffer);
			} else {
				Scene
						.showMessage("你还未打完本局，请打完本局后再离开游戏！",
								3);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a change to portrait silences sound; other orientations leave it as it is, and
		// nothing here resumes it.
		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				SoundPlayer.pauseMusic();
				SoundPlayer.setEffectsEnabled(false);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Logs in only when the SDK client is not connected, using "player" plus the user id, so id
	 * 1024 gives player1024. Exceptions are printed and not rethrown, so callers get no signal
	 * that the login failed.
	 */
	public static void loginSdk() {
		try {

			Log.d("Open_Table", "start to login mMobileSDK");
			if (!ApplicationContext.instance.mSdkClient.isConnected()) {
				String loginName = "player"
						+ ApplicationContext.userId;
				Log.d("Open_Table", "current login name = " + loginName);
				ApplicationContext.instance.mSdkClient
						.login(ApplicationContext.appKey,
								ApplicationContext.appSecret,
								ApplicationContext.loginType,
								loginName);
			} else {
				Log.d("Open_Table", "mMobileSDK is not started!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void refreshScene() {
		// sdkStarted is static, so it reflects the latest SDK callback received by any instance.
		if (sdkStarted && scene != null) {
			Scene.startGroupChat(scene, scene);
		}
	}

	@Override
	public final void onSdkStarted() {
		Log.i("Open_Table", "sdk started done!");
		sdkStarted = true;
		Scene.resetTickCounter();
	}

	@Override
	public final void onSdkReconnecting() {
		Log.i("Open_Table", "sdk reconnecting happens!");
	}

	@Override
	public final void onSdkFailed(com.yy.sdk.ErrorCode error) {
		Log.i("Open_Table", "sdk fail!");
		sdkStarted = false;
		if (scene != null) {
			scene.clearSessionJoined();
		}
		
        // Only these three errors retry, and other errors leave the SDK stopped. Each retry uses
        // the current delay and then doubles it, so delays run 5, 10, 20 ms and so on until
        // onCreate resets the value.
        if(error == com.yy.sdk.ErrorCode.E_NETWORK_UNAVAILABLE || error == com.yy.sdk.ErrorCode.E_SERVER_CONNECT_FAIL || error == com.yy.sdk.ErrorCode.E_UNKNOWN){
            new Handler().postDelayed(new TableUpdateRunnable(this), retryDelay);
            Log.i("Open_Table", "sdk fail!Retry in " + retryDelay);
            retryDelay = retryDelay * 2;
        }		

	}

}

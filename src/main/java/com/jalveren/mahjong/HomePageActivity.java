/*
 * Entry screen that starts the background connection service and plays a splash animation when no
 * game connection is live. It then shows a first-visit home page, a login form, a loading screen
 * or the lobby. onCreate runs initLaunchState at once when the connection is already GsWorking, or
 * after a 3.5-second delay otherwise. initLaunchState registers an AnimatedSprite receiver for
 * login-result broadcasts and picks the layout. The button, Done-key and timeout helper classes
 * read and write package-private fields here, such as homePage, canClick, progressBar and the
 * shared timeoutRunnable.
 */
package com.jalveren.mahjong;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;
import com.jalveren.backstage.MyWatchDog;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.ui.GameLobby;
import com.jalveren.mahjong.util.AppUpdater;
import com.jalveren.mahjong.util.ClientIdentity;
import com.jalveren.mahjong.util.FileUtil;
import com.jalveren.mahjong.util.Md5Hasher;
import com.jalveren.mahjong.util.PreferenceStore;
import com.jalveren.mahjong.util.ToastHelper;
import com.jalveren.yqdmj.widget.KickedOffline;

import java.nio.ByteBuffer;

/**
 * 首页
 */
public class HomePageActivity extends Activity
{
	/**
	 * Points to the live screen from the end of onCreate until onDestroy clears it.
	 */
	public static HomePageActivity instance = null;
	ImageView splashImage;

	Button inComeButton = null;						// 进入按钮
	private EditText accountEdit = null;			// 输入帐号
	private EditText passwordEdit = null;			// 输入密码
	Button startGameButton = null;					// 登录按钮
	private Button forgetPasswordButton = null;		// 忘记密码
	private PackageInfo packageInfo = null;

	Handler handler = new Handler();
	/**
	 * Read from the isFirstLogin preference; 0 leads initLaunchState to the first-visit choice
	 * between the home page and the login form.
	 */
	private int firstLoginFlag = 0;
	/**
	 * True while the home_page layout with the in_come button is shown and false for the login
	 * form; the timeout and broadcast handlers use it to pick which button to restore.
	 */
	boolean homePage = true;
	private String account = "";
	private TextView registerAgainText = null;		// 重新注册

	/**
	 * Cleared while a login is pending and set again by the login broadcast and by
	 * LoginTimeoutRunnable; among the buttons, only register-again checks it.
	 */
	boolean canClick = true;
	/**
	 * Stays true except on the loading path, which posts no timeout; onStop and broadcast case 33
	 * remove timeoutRunnable only while it is true.
	 */
	boolean timeoutPosted = true;

	private String userName = "";
	private AppUpdater appUpdater = null;

	// ── 启动画面帧动画 ──
	Bitmap[] splashFrames = new Bitmap[29];
	/**
	 * Index of the splash frame to show; the animation thread advances it and SplashFrameRunnable
	 * reads it on the UI thread.
	 */
	int frameIndex = 0;

	ProgressBar progressBar = null;

	private AnimatedSprite receiver = null;			// 登录结果广播接收器

	/**
	 * Time in ms of the last lobby start, or 0 before the first one; AnimatedSprite ignores a
	 * success broadcast within 3000 ms of it.
	 */
	long lastLoginTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
		ApplicationContext.homePageCreated = true;
		// The service is started on every creation; startService on a service that is already
		// running does not create a second copy.
		Intent start = new Intent(HomePageActivity.this, BindService.class);
		startService(start);
			
		// With a game connection already working, the splash is skipped: a handshake packet is
		// queued for the service and the layout is chosen at once.
		if (BindService.state == ConnectionState.GsWorking)
		{
			ByteBuffer handshakeBuffer = PacketCodec.buildHandshake();
			ApplicationContext.sendQueue.add(handshakeBuffer);
			initLaunchState();
		}
		else
		{
			setContentView(R.layout.icon_anim);
			splashImage = (ImageView) findViewById(R.id.company_icon_anim);
			splashImage.setVisibility(View.VISIBLE);
			// After its frames load, the animation thread takes about 1000 + 29 × 66 = 2914 ms;
			// initLaunchState, posted 3500 ms from now, then replaces this layout.
			new Thread(new SplashAnimRunnable(this)).start();
			handler.postDelayed(new DelayedLoadRunnable(HomePageActivity.this), 3500);
		}

		BindService.clearResourceFlag();

		if(PreferenceStore.getKickedOfflineMark(getApplicationContext()).equals("true"))
		{
			// 有被踢下线标记时进入被踢页面
			startActivity(new Intent(HomePageActivity.this, KickedOffline.class));
		}

		MyWatchDog.scheduleWatchdogPing(getApplicationContext(), 0);
		// Assigned only after the startup steps, so code that runs synchronously inside this
		// onCreate still sees the previous value.
		instance = this;
		ApplicationContext.homePageShown = true;
		ApplicationContext.lobbyStarted = false;

		// 启动公告拉取线程
		new Thread(new BulletinFetcher(HomePageActivity.this)).start();
	}

	// ═══════════════════════════════════════
	//  初始化启动状态
	// ═══════════════════════════════════════

	/**
	 * 解析 Intent 并注册广播，决定显示注册面板、登录面板或进入大厅。
	 */
	final void initLaunchState()
	{
		// ── Intent 解析 ──
		if (getIntent().getIntExtra("isPushComing", 0) != 100)
		{
			// Any launch whose isPushComing extra is not 100, including one without the extra,
			// clears the three push flags; a value of 100 marks a launch from a push.
			ApplicationContext.pushOpened = false;
			ApplicationContext.pushReceived = false;
			ApplicationContext.pushPending = false;
		}
		else
		{
			ApplicationContext.launchedFromPush = true;
		}

		// ── 注册登录结果广播 ──
		receiver = new AnimatedSprite(HomePageActivity.this);
		// The action matches the broadcast that OvertimeLoginRunnable sends; onDestroy unregisters
		// this receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren." + "homePageActivity");
		registerReceiver(receiver, filter);

		// ── 判断首次登录标记（决定注册 vs 登录面板）──
		firstLoginFlag = getApplicationContext().getSharedPreferences(
				"isFirstLogin", ApplicationContext.preferenceMode)
				.getInt("isFirstLogin", 0);

		PreferenceStore.loadAccount(ApplicationContext.instance);
		userName = FileUtil.readUserName();
		account = FileUtil.readAccount();

		if(!TextUtils.isEmpty(account))
		{
			// The saved account text must contain a space; the part before the first one becomes
			// lastAccount, e.g. "123 abc" gives "123", which setupViews puts in the account field.
			int index = account.indexOf(" ");
			ApplicationContext.lastAccount = account.substring(0, index);
		}

		// On a first visit, a saved account or role name shows the login form; otherwise the home
		// page with the single enter button is shown.
		if(firstLoginFlag == 0) // 第一次登陆 显示注册和登陆页面
		{
			if(account.length() > 0)
			{
				setContentView(R.layout.home_page_login);
				homePage = false;
			}
			else if(userName.length() > 0)	// 有角色名称的时候注册和登陆页面
			{
				setContentView(R.layout.home_page_login);
				homePage = false;
			}
			else
			{
				setContentView(R.layout.home_page);
				homePage = true;
			}

			setupViews();
		}
		else
		{
			// A numeric user id moves on only when BindService is running. It goes to the lobby if
			// the game connection works, or else to the loading screen while OvertimeLoginRunnable
			// waits. With the service stopped, no layout is set here.
			if(ApplicationContext.userId != 0) 	// 数字帐号
			{
				if(isBindServiceRunning(getApplicationContext()))
				{
					if(BindService.state == ConnectionState.GsWorking)
					{
						startActivity(new Intent(HomePageActivity.this, GameLobby.class));
					}
					else
					{
						// This path posts no timeoutRunnable, so the flag tells onStop and the
						// receiver to skip removing it.
						timeoutPosted = false;
						setContentView(R.layout.home_loading);
						startOvertimeLogin();
					}
				}
			}
			else
			{
				setContentView(R.layout.home_page_login); // 账号密码登录
				homePage = false;
				setupViews();
			}
		}
	}

	// ═══════════════════════════════════════

	/**
	 * 返回键退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back ends the whole process, not just this screen; any other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);

		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void setupViews()
	{

		// Each layout wires only its own views; fields of the other layout keep their earlier
		// values or stay null.
		if(homePage)
		{
			inComeButton = (Button) findViewById(R.id.in_come);
			inComeButton.setOnClickListener(new ButtonClickListener(this));

			progressBar = (ProgressBar) findViewById(R.id.progress_bar);

			// A fresh random player name is stored through setAvatarUrl on the first-visit path.
			ApplicationContext.userInfo.setAvatarUrl(
					new ClientIdentity(getApplicationContext()).randomPlayerName());
		}
		else
		{
			// Showing the login form resets the service's connection state to init.
			BindService.state = ConnectionState.init;

			// A versionCode of 0 skips the check; e.g. versionCode 3 with configVersion 5 shows
			// the update dialog.
			if(ApplicationContext.versionCode != 0 && ApplicationContext.versionCode < ApplicationContext.configVersion)
			{
				appUpdater = new AppUpdater(this);
				appUpdater.showUpdateDialog();
			}

			progressBar = (ProgressBar) findViewById(R.id.progress_bar);
			registerAgainText = (TextView) findViewById(R.id.home_register_again);
			accountEdit = (EditText) findViewById(R.id.home_account);
			passwordEdit = (EditText) findViewById(R.id.home_password);
			startGameButton = (Button) findViewById(R.id.start_game);
			// The account field is prefilled with lastAccount from initLaunchState, and the
			// password field is always cleared.
			accountEdit.setText(ApplicationContext.lastAccount);
			passwordEdit.setText("");

			forgetPasswordButton = (Button) findViewById(R.id.home_forget_password);

			startGameButton.setOnClickListener(new ButtonClickListener(this));
			forgetPasswordButton.setOnClickListener(new ButtonClickListener(this));
			registerAgainText.setOnClickListener(new ButtonClickListener(this));
			passwordEdit.setOnEditorActionListener(new EditorDoneListener(this));
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// On return to this screen, a fresh login form is shown if no login has completed;
		// otherwise the 6-second wait in OvertimeLoginRunnable runs again.
		if(!ApplicationContext.loggedIn)
		{
			setContentView(R.layout.home_page_login);
			homePage = false;
			setupViews();
		}
		else
		{
			startOvertimeLogin();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops every pending post on this handler, including the login timeout and any
		// DelayedLoadRunnable that has not run yet.
		handler.removeCallbacksAndMessages(null);
		// The receiver exists only once initLaunchState has run, so a screen destroyed during the
		// splash has nothing to unregister.
		if (this.receiver != null)
		{
			unregisterReceiver(receiver);
		}
		instance = null;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// A login timeout still pending when the screen stops is cancelled, so its toast and
		// button restore do not run while the screen is hidden.
		if(timeoutPosted)
		{
			handler.removeCallbacks(timeoutRunnable);
		}
	}

	/**
	 * One shared instance, so removeCallbacks anywhere cancels posts made by any of the login
	 * paths.
	 */
	public Runnable timeoutRunnable = new LoginTimeoutRunnable(this);

	/**
	 * Shows a toast and returns false when either field is empty; otherwise it stores the
	 * credentials in ApplicationContext, reconnects the service and returns true.
	 */
	public final boolean performLogin()
	{
		boolean result = false;
		String source = accountEdit.getText().toString();
		String password = passwordEdit.getText().toString();

		if(source.length() == 0 && password.length() != 0)
		{
			
			//SHOW TOAST
			ToastHelper.showToastResId(getApplicationContext(), R.string.toast_please_input_account, 1000);
		}
		else if(source.length() != 0 && password.length() == 0)
		{
			
			//SHOW TOAST
			ToastHelper.showToastResId(getApplicationContext(), R.string.toast_please_input_password, 1000);
		} 
		else if(source.length() == 0 && password.length() == 0)
		{
			
			//SHOW TOAST
			ToastHelper.showToastResId(getApplicationContext(), R.string.toast_please_input, 1000);
		} 
		else
		{
			// Only text with no @ and made up only of digits becomes a numeric userId; an email or
			// any other name goes to accountName with userId 0.
			if(source.indexOf("@") == -1)
			{
				if(source.matches("[0-9]+"))
				{
					try
					{
						// A digit string beyond int range, e.g. "99999999999", throws here and
						// falls back to being an account name.
						ApplicationContext.userId = Integer.parseInt(source); // 数字登陆
						ApplicationContext.userIdLocked = true;
					}
					catch (NumberFormatException e)
					{
						ApplicationContext.userId = 0;
						ApplicationContext.accountName = source;
					}
				}
				else
				{
					ApplicationContext.userId = 0;
					ApplicationContext.accountName = source;
				}
			}
			else
			{
				ApplicationContext.userId = 0;
				ApplicationContext.accountName = source;
			}

			new Md5Hasher();
			// ApplicationContext keeps the MD5 hash of the password rather than the typed text.
			ApplicationContext.password = Md5Hasher.md5(password);
			
			BindService.reconnect();
			ApplicationContext.offlineMode = true;
			result = true;
			
		}
		
		return result;
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any touch that no child view consumes hides the soft keyboard, and returning true marks
		// the event as handled.
		View view = HomePageActivity.this.getWindow().peekDecorView();
		InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

		return true;
	}

	private static boolean isBindServiceRunning(Context context)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Compares the fully qualified class name of each running service; Integer.MAX_VALUE asks
		// for the whole list.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if ("com.jalveren.backstage.BindService".equals(info.service.getClassName()))
				return true;
		}

		return false;
	}

	private void startOvertimeLogin()
	{
		// The wait sleeps in one-second steps, so it runs on its own thread rather than on the UI
		// thread.
		new Thread(new OvertimeLoginRunnable(HomePageActivity.this)).start();
	}

}

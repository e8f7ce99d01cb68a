package start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalveren.backstage.BindService;
import com.jalveren.backstage.ConnectionState;
import com.jalveren.backstage.IrcChatManager;
import com.jalveren.backstage.IrcStateController;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.ActivityStack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The device around the app, for the start and the tests: launches activities as Android would, runs the main looper
 * while the app's own threads run in real time, follows the activities the app starts and finishes, and reads and
 * touches the screen.
 */
public class Device {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
	/** Screenshots so far (a restarted start's child numbers on from its parent's). */
	int shots = Integer.getInteger("start.shots", 0);

	/** The app's processes run from the device's start, before its first step (the watchdog's receiver on its own). */
	public Device() {
		try {
			startProcesses();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		dropLostFrame();
	}

	/**
	 * A screen of the test before that asked for a frame while Robolectric reset the device had its vsync go with the
	 * reset main queue: the main thread's Choreographer would wait for it for ever, so no screen of this test would
	 * draw and its first layout's barrier would hold every message. That frame and its dead screens' callbacks go.
	 */
	private static void dropLostFrame() {
		onMain(() -> {
			android.view.Choreographer choreographer = android.view.Choreographer.getInstance();
			Object receiver = ReflectionHelpers.getField(choreographer, "mDisplayEventReceiver");
			android.os.Handler frames = ReflectionHelpers.getField(choreographer, "mHandler");
			// under the Choreographer's lock, as another thread schedules a frame (its vsync message then follows)
			synchronized ((Object) ReflectionHelpers.getField(choreographer, "mLock")) {
				// the frame's vsync, MSG_DO_FRAME (0) and MSG_DO_SCHEDULE_VSYNC (1) are all gone
				if ((boolean) ReflectionHelpers.getField(choreographer, "mFrameScheduled") && !frames.hasCallbacks((Runnable) receiver)
						&& !frames.hasMessages(0) && !frames.hasMessages(1)) {
					for (Object queue : (Object[]) ReflectionHelpers.getField(choreographer, "mCallbackQueues")) {
						ReflectionHelpers.setField(queue, "mHead", null);
					}
					ReflectionHelpers.setField(choreographer, "mFrameScheduled", false);
					ReflectionHelpers.setField(receiver, "mHavePendingVsync", false);
				}
			}
		});
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@SuppressWarnings("unchecked")
	public Activity launch(String className) throws Exception {
		Intent intent = new Intent().setClassName(app().getPackageName(), className);
		return launch(intent);
	}

	@SuppressWarnings("unchecked")
	public Activity launch(Intent intent) throws Exception {
		startClock();
		startProcesses();
		if (home && backFromHome(intent)) {
			return top();
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		android.content.res.TypedArray a = app().obtainStyledAttributes(app().getPackageManager()
				.getActivityInfo(intent.getComponent(), 0).getThemeResource(), new int[] {android.R.attr.windowIsTranslucent});
		boolean covers = !a.getBoolean(0, false);
		a.recycle();
		turn(intent.getComponent());
		onMain(() -> {
			// the screen below pauses, and stops unless the new one lets it show through
			if (!stack.isEmpty() && !top().isFinishing() && !stopped.contains(stack.peek())) {
				stack.peek().pause();
				if (covers) {
					stopped.add(stack.peek().stop());
				}
			}
			stack.push(Robolectric.buildActivity(cls, intent).setup());
		});
		return top();
	}

	private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
	/** The services the app binds, created at its start; a start of one of them reaches the same instance. */
	private static final java.util.Map<String, ServiceController<? extends Service>> bound = new java.util.HashMap<>();

	/** Creates a started service once, as Android does, and hands it each start. */
	@SuppressWarnings("unchecked")
	public Service startService(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		serviceStarts.add(name);
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
		onMain(() -> services.computeIfAbsent(name, n -> bound.containsKey(n) ? bound.get(n) : Robolectric.buildService(cls, intent).create()).withIntent(intent)
				.startCommand(0, services.size()));
		// the device lists the services that run
		java.util.List<ActivityManager.RunningServiceInfo> running = new java.util.ArrayList<>();
		for (String n : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app().getPackageName(), n);
			running.add(info);
		}
		Shadows.shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		return services.get(name).get();
	}

	public Activity top() {
		return stack.peek().get();
	}

	/** The main thread runs on its own, as on a device (looper mode INSTRUMENTATION_TEST); this runs code on it. */
	public static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
			return;
		}
		java.util.concurrent.FutureTask<Void> task = new java.util.concurrent.FutureTask<>(r, null);
		new android.os.Handler(Looper.getMainLooper()).post(task);
		try {
			task.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static android.os.HandlerThread process;

	/**
	 * Receivers that the manifest puts in a process of their own get that process's main thread, as on a device (the
	 * watchdog sleeps there between its checks).
	 */
	private static synchronized void startProcesses() throws Exception {
		if (processApp == app()) {
			return;
		}
		if (process != null) {
			process.quit();
		}
		if (processApp != null) {
			endProcess();
		}
		processApp = app();
		identity();
		// the device's log shows the app's crash reports (its crash handler logs one before it ends the process)
		org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(java.io.OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				if (line.contains("E/CrashLogger: ")) {
					System.err.println(line);
				}
			}
		};
		// services that the app binds, as Android would bind them
		for (Class<? extends Service> cls : java.util.List.of(com.yy.sdk.service.LorlaTorService.class,
				com.lorlator.mobile.mediasdk.YYMediaService.class, com.lorlator.mobile.videosdk.YYVideoService.class)) {
			onMain(() -> {
				Intent i = new Intent(app(), cls);
				bound.put(cls.getName(), Robolectric.buildService(cls, i).create());
				Shadows.shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app(), cls),
						bound.get(cls.getName()).get().onBind(i));
			});
		}
		// the device's media player plays what it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		locate();
		sound();
		// the device's media store, for the files the app hands to the camera
		Robolectric.setupContentProvider(DeviceMedia.class, android.provider.MediaStore.AUTHORITY);
		process = new android.os.HandlerThread("process");
		process.start();
		android.os.Handler handler = new android.os.Handler(process.getLooper());
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : Shadows.shadowOf(app()).getRegisteredReceivers()) {
			ComponentName c = new ComponentName(app(), w.broadcastReceiver.getClass());
			if (!app().getPackageName().equals(app().getPackageManager().getReceiverInfo(c, 0).processName)) {
				app().unregisterReceiver(w.broadcastReceiver);
				app().registerReceiver(w.broadcastReceiver, w.intentFilter, null, handler);
			}
		}
	}

	/**
	 * The app's process ends, as at the end of a test run (tests call it after each test, before Robolectric resets
	 * the device): its service's socket and monitor stop, its chat ends, its state and screens go.
	 */
	public static void endProcess() throws Exception {
		// the watchdog's process ends with the app: the ping it sends as it goes finds its thread quit, and none reaches
		// the next test's app
		if (process != null && processApp == app()) {
			process.quit();
			process.interrupt();
			process.join();
			processApp = null;
		}
		endApp();
	}

	/** The app's process ends; a restart's watchdog process runs on. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void endApp() throws Exception {
		endSurfaces();
		if (ApplicationContext.bindService != null) {
			onMain(() -> {
				try {
					ApplicationContext.bindService.onDestroy();
				} catch (RuntimeException e) {
					// its receiver went with the run before
				}
			});
			ApplicationContext.bindService = null;
		}
		BindService.state = ConnectionState.init;
		ApplicationContext.monitorSessionId = 0;
		ApplicationContext.lsCheckTicks = 0;
		ApplicationContext.isBackground = false;
		com.jalveren.backstage.PacketCodec.stopTimer();
		com.jalveren.mahjong.game.Scene.setBusy(false);
		IrcChatManager.disconnect();
		java.lang.reflect.Field irc = IrcStateController.class.getField("state");
		irc.set(null, Enum.valueOf((Class) irc.getType(), "IRC_STATE_IDLE"));
		if (ActivityStack.activities != null) {
			ActivityStack.activities.clear();
		}
	}

	private static Application processApp;

	private static Thread clock;

	/** Keeps the device's clock running with real time, so that delayed tasks fall due as on a device. */
	public static synchronized void startClock() {
		if (clock == null) {
			clock = new Thread(() -> {
				long last = System.currentTimeMillis();
				while (true) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
					long now = System.currentTimeMillis();
					ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
					last = now;
				}
			}, "device-clock");
			clock.setDaemon(true);
			clock.start();
		}
	}

	/** Lets ms of real time pass, following the activities the app starts and finishes. */
	public void run(int ms) throws Exception {
		startClock();
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// the app ended its own process (Process.killProcess): the user opens it again
			if (org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid())) {
				org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
				restart();
				continue;
			}
			// the app's task is on top of the device's (the app reads the list while it changes: only its top moves)
			ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName topName = home || stack.isEmpty() ? LAUNCHER : new ComponentName(app(), top().getClass());
			if (am.getRunningTasks(1).isEmpty()) {
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = topName;
				Shadows.shadowOf(am).setTasks(java.util.List.of(task));
			}
			am.getRunningTasks(1).get(0).topActivity = topName;
			Intent next = Shadows.shadowOf(app()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				ActivityInfo info = app().getPackageManager().getActivityInfo(next.getComponent(), 0);
				if (!stack.isEmpty() && top().getClass().getName().equals(next.getComponent().getClassName())
						&& (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
					onMain(() -> stack.peek().newIntent(next));
				} else {
					launch(next);
				}
			} else if (next != null) {
				elsewhere.add(next);
			}
			Intent service = Shadows.shadowOf(app()).getNextStartedService();
			if (service != null && service.getComponent() != null) {
				startService(service);
			}
			while (stack.size() > 1 && top().isFinishing()) {
				ActivityController<? extends Activity> gone = stack.pop();
				turn(new ComponentName(app(), top().getClass()));
				onMain(() -> {
					gone.pause().stop();
					surfaces();
					gone.destroy();
					(stopped.remove(stack.peek()) ? stack.peek().restart() : stack.peek()).resume();
				});
			}
			surfaces();
		}
	}

	/** Runs until the top activity is of the class, for at most ms; the top activity then. */
	public Activity runUntil(Class<?> cls, int ms) throws Exception {
		for (int t = 0; t < ms && !cls.isInstance(top()); t += 100) {
			run(100);
		}
		return top();
	}

	/** Runs until the view is on the screen, for at most ms; the view then. */
	public View waitFor(String idName, int ms) throws Exception {
		for (int t = 0; ; t += 100) {
			try {
				return find(idName);
			} catch (IllegalArgumentException e) {
				if (t >= ms) {
					throw e;
				}
			}
			run(100);
		}
	}

	/** The first run's way into the lobby: the splash, then "in come" as a new guest; the lobby then. */
	public Activity enterLobby() throws Exception {
		launch("com.jalveren.mahjong.HomePageActivity");
		waitFor("in_come", 60000);
		click("in_come");
		return runUntil(Class.forName("com.jalveren.yqdmj.ui.GameLobby"), 60000);
	}

	public View root() {
		// the top popup window of the top screen, else its dialog
		java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			Context c = windows.get(i).getContext();
			while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
				c = ((android.content.ContextWrapper) c).getBaseContext();
			}
			if (windows.get(i).getClass().getName().endsWith("PopupDecorView") && c == top()) {
				return windows.get(i);
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	public View find(String idName) {
		int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
		// or Android's (an AlertDialog's list, select_dialog_listview)
		id = id != 0 ? id : app().getResources().getIdentifier(idName, "id", "android");
		View v = id == 0 ? null : root().findViewById(id);
		if (v == null && id != 0) {
			v = top().findViewById(id);
		}
		if (v == null) {
			v = withText(root(), idName);
			v = v != null ? v : withText(top().getWindow().getDecorView(), idName);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getName());
		}
		return v;
	}

	public void click(String idName) throws Exception {
		View v = find(idName);
		onMain(v::performClick);
		// a person's pace: the app takes clicks within a second of another as one
		run(1100);
	}

	/**
	 * Clicks the nth shown view with that id (n from 1), as the screen lists them: a row's own button or frame past the
	 * first row.
	 */
	public void click(String idName, int n) throws Exception {
		java.util.List<View> found = new java.util.ArrayList<>();
		withId(root(), app().getResources().getIdentifier(idName, "id", app().getPackageName()), found);
		if (found.size() < n) {
			throw new IllegalArgumentException("no view " + idName + " " + n + " on " + top().getClass().getName());
		}
		onMain(found.get(n - 1)::performClick);
		run(1100);
	}

	/** The shown views with that id, in the order the screen lists them. */
	private static void withId(View v, int id, java.util.List<View> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			found.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			withId(((ViewGroup) v).getChildAt(i), id, found);
		}
	}

	public void type(String idName, String text) {
		TextView v = (TextView) find(idName);
		onMain(() -> v.setText(text));
	}

	public void back() throws Exception {
		Activity a = top();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Context owner = dialog != null ? dialog.getContext() : null;
		while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
			owner = ((android.content.ContextWrapper) owner).getBaseContext();
		}
		boolean toDialog = owner == a && dialog.isShowing();
		// the back key, as the device sends it: to the activity's dialog that shows before it
		onMain(() -> {
			for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
				android.view.KeyEvent key = new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK);
				if (toDialog) {
					dialog.dispatchKeyEvent(key);
				} else {
					a.dispatchKeyEvent(key);
				}
			}
		});
		run(300);
	}

	/** The visible view that shows the text (a button by its word), or null. */
	private static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the list's item at position n, as the list counts its rows (a header view counted). */
	public void item(String listId, int n) throws Exception {
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) find(listId);
		onMain(() -> {
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			list.performItemClick(row != null ? row : list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
		});
		run(1100);
	}

	/** A long press on the list's item at position n, counted as item() counts them: the list's long click listener has it. */
	public void hold(String listId, int n) throws Exception {
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) find(listId);
		onMain(() -> {
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			list.getOnItemLongClickListener().onItemLongClick(list, row != null ? row : list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
		});
		run(1100);
	}

	/** Set by the start: a restart ends the process here and throws Restarted, the rest of the steps run anew (Start.handOver). */
	static boolean handOver;

	static class Restarted extends RuntimeException {
	}

	/**
	 * The app's process ends and the user opens the app again: the launcher's activity (the first one launched) starts
	 * anew, the app's files and preferences kept; the top activity then. In the start (handOver) it throws Restarted instead.
	 */
	public Activity restart() throws Exception {
		ComponentName launcher = stack.peekLast().getIntent().getComponent();
		onMain(() -> {
			// its windows go with it
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			for (boolean resumed = true; !stack.isEmpty(); resumed = false) {
				ActivityController<? extends Activity> c = stack.pop();
				try {
					if (resumed) {
						c.pause();
					}
					(stopped.remove(c) ? c : c.stop()).destroy();
				} catch (RuntimeException e) {
					// it had ended already
				}
			}
		});
		endApp();
		services.clear();
		Shadows.shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(new java.util.ArrayList<>());
		// what the ended process had asked for of its own goes with it; what it handed to another app (the installer) went
		for (Intent next; (next = Shadows.shadowOf(app()).getNextStartedActivity()) != null; ) {
			if (next.getComponent() == null) {
				elsewhere.add(next);
			}
		}
		while (Shadows.shadowOf(app()).getNextStartedService() != null) {
			// its services' starts go too
		}
		if (handOver) {
			throw new Restarted();
		}
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(launcher));
	}

	private int toasts;

	/** The text of the toast shown since the last call, or null. */
	public String newToast() {
		int n = ShadowToast.shownToastCount();
		if (n == toasts) {
			return null;
		}
		toasts = n;
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The Cocos shell's script calls FYJavaJsBridge.jsCall(tag, param) as the engine makes it, on its GL thread; the
	 * return then. Its calls back into the script are the engine's evalString, which prints each.
	 */
	public String js(String tag, String param) throws Exception {
		java.util.concurrent.FutureTask<Object> call = new java.util.concurrent.FutureTask<>(() -> org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
				.callStaticMethod("com/jalveren/gamesdk/bridge/FYJavaJsBridge", "jsCall", tag, param));
		((org.cocos2dx.lib.Cocos2dxActivity) org.cocos2dx.lib.Cocos2dxHelper.getActivity()).runOnGLThread(call);
		Object answer = call.get();
		run(300);
		return String.valueOf(answer);
	}

	/**
	 * The other app that the top screen started for a result (the gallery, the camera) answers it with the picture file:
	 * the gallery with the file's Uri, the camera by writing the picture to EXTRA_OUTPUT when one is given, else with a
	 * small Bitmap in the result's "data"; RESULT_OK.
	 */
	public void pick(String file) throws Exception {
		Activity a = top();
		org.robolectric.shadows.ShadowActivity.IntentForResult request = Shadows.shadowOf(a).peekNextStartedActivityForResult();
		if (request == null || request.requestCode < 0 || request.intent.getComponent() != null) {
			throw new IllegalStateException("no request to another app pending on " + a.getClass().getName());
		}
		Shadows.shadowOf(a).getNextStartedActivityForResult();
		File picture = new File(file).getAbsoluteFile();
		Intent result = new Intent();
		if (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
			result.setData(android.net.Uri.fromFile(picture));
		} else if (request.intent.hasExtra(android.provider.MediaStore.EXTRA_OUTPUT)) {
			try (java.io.OutputStream out = app().getContentResolver().openOutputStream(request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
				java.nio.file.Files.copy(picture.toPath(), out);
			}
		} else {
			Bitmap b = android.graphics.BitmapFactory.decodeFile(picture.getPath());
			float scale = 160f / Math.max(b.getWidth(), b.getHeight());
			result.putExtra("data", Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * scale), Math.round(b.getHeight() * scale), true));
		}
		onMain(() -> Shadows.shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result));
		run(1100);
	}

	/** The phone's identity: its device id (IMEI), which the app may read (READ_PHONE_STATE), and its Wi-Fi MAC. */
	private static void identity() {
		Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		Shadows.shadowOf((android.telephony.TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("865000000000017");
		android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		Shadows.shadowOf(wifi).setMacAddress("ac:f7:f3:00:00:17");
		Shadows.shadowOf((android.net.wifi.WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Prints the screen (views with id name, class and text) and saves a screenshot of the screen's size under
	 * target/screens/, each surface in its place.
	 */
	public void show(String name) throws Exception {
		System.out.println("== " + top().getClass().getName());
		print(root(), "  ");
		View v = top().getWindow().getDecorView(), dialog = root();
		android.util.DisplayMetrics screen = app().getResources().getDisplayMetrics();
		Bitmap b = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
		onMain(() -> {
			if (v.getWidth() == 0) {
				v.measure(View.MeasureSpec.makeMeasureSpec(b.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(b.getHeight(), View.MeasureSpec.EXACTLY));
				v.layout(0, 0, b.getWidth(), b.getHeight());
			}
			Canvas c = new Canvas(b);
			v.draw(c);
			// a dialog shows over the activity, in the middle of the screen
			if (dialog != v) {
				c.translate((b.getWidth() - dialog.getWidth()) / 2f, (b.getHeight() - dialog.getHeight()) / 2f);
				dialog.draw(c);
			}
		});
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, String.format("%02d-%s.png", shots++, name != null ? name : top().getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + f);
	}

	/** The microphone hears silence and the speaker plays, both in real time (16-bit samples), as the table's voice chat runs. */
	private static void sound() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				pace(size, 16000);
				return size;
			}
		});
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pace(data.length, format.getSampleRate() * format.getChannelCount()));
	}

	private static void pace(int bytes, int samplesPerSecond) {
		try {
			Thread.sleep(bytes * 500L / samplesPerSecond);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The SurfaceViews that have a surface from the device (DeviceSurface). */
	private static final java.util.Set<SurfaceView> surfaces = new java.util.LinkedHashSet<>();

	/**
	 * As Android does: each SurfaceView on the screen (in an activity not stopped) gets a surface of its size, its
	 * holder's callbacks told of it; a view no longer on the screen loses its surface.
	 */
	private void surfaces() {
		onMain(() -> {
			java.util.List<SurfaceView> shown = new java.util.ArrayList<>();
			for (ActivityController<? extends Activity> c : stack) {
				if (!stopped.contains(c)) {
					surfaceViews(c.get().getWindow().getDecorView(), shown);
				}
			}
			for (SurfaceView v : new java.util.ArrayList<>(surfaces)) {
				if (!shown.contains(v)) {
					endSurface(v);
				}
			}
			for (SurfaceView v : shown) {
				if (!surfaces.contains(v) && v.getWidth() > 0 && v.getHeight() > 0) {
					surfaces.add(v);
					giveSurface(v);
				}
			}
		});
	}

	/** The view gets a surface of its size, its holder's callbacks told of it (on the main thread). */
	public static void giveSurface(SurfaceView v) {
		DeviceSurface.Holder holder = ((DeviceSurface) Shadow.extract(v)).holder;
		holder.surface = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		java.util.List<SurfaceHolder.Callback> callbacks = new java.util.ArrayList<>(holder.getCallbacks());
		for (SurfaceHolder.Callback c : callbacks) {
			c.surfaceCreated(holder);
		}
		for (SurfaceHolder.Callback c : callbacks) {
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
		}
	}

	/** The surfaces end, as when the screen goes off or the process ends. */
	public static void endSurfaces() {
		onMain(() -> new java.util.ArrayList<>(surfaces).forEach(Device::endSurface));
	}

	private static void surfaceViews(View v, java.util.List<SurfaceView> found) {
		if (v instanceof SurfaceView && v.isShown()) {
			// a GLSurfaceView's surface is the engine's (the Cocos shell's renderer is a stand-in)
			if (!(v instanceof android.opengl.GLSurfaceView)) {
				found.add((SurfaceView) v);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				surfaceViews(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	/**
	 * The surface's end, under the frame's lock of the table's game loop (ApplicationContext.sceneLock): the table's end
	 * recycles its menu panels, and a frame drawing one of them at that moment would end the JVM in Robolectric's
	 * native canvas.
	 */
	private static void endSurface(SurfaceView v) {
		DeviceSurface.Holder holder = ((DeviceSurface) Shadow.extract(v)).holder;
		ApplicationContext.sceneLock.lock();
		try {
			for (SurfaceHolder.Callback c : new java.util.ArrayList<>(holder.getCallbacks())) {
				c.surfaceDestroyed(holder);
			}
			holder.surface = null;
		} finally {
			ApplicationContext.sceneLock.unlock();
		}
		surfaces.remove(v);
	}

	/**
	 * The screen turns to the orientation the activity asks for in the manifest (the table: landscape), else to the
	 * phone's portrait; a translucent activity shows in the orientation of the one below.
	 */
	private static void turn(ComponentName c) throws Exception {
		ActivityInfo info = app().getPackageManager().getActivityInfo(c, 0);
		android.content.res.TypedArray a = app().obtainStyledAttributes(info.getThemeResource(), new int[] {android.R.attr.windowIsTranslucent});
		boolean translucent = a.getBoolean(0, false);
		a.recycle();
		String side = info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "land" : translucent ? null : "port";
		if (side != null && !RuntimeEnvironment.getQualifiers().contains("-" + side + "-")) {
			RuntimeEnvironment.setQualifiers("+" + side);
		}
	}

	private long downTime;

	/** A finger's touch (MotionEvent's action) at screen pixel (x, y), through the top activity as the device sends it. */
	public void touch(int action, float x, float y) throws Exception {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		Activity a = top();
		onMain(() -> a.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0)));
		Thread.sleep(60);
	}

	/** A tap at screen pixel (x, y): down and up. */
	public void tap(float x, float y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		run(200);
	}

	/** A drag from (x1, y1) to (x2, y2): down, moves on the way, up. */
	public void drag(float x1, float y1, float x2, float y2) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 2; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 2, y1 + (y2 - y1) * i / 2);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(200);
	}

	private void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (v.getId() > 0) {
			try {
				id = app().getResources().getResourceEntryName(v.getId()) + " ";
			} catch (RuntimeException e) {
				id = "#" + v.getId() + " ";
			}
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
				: v instanceof android.widget.ProgressBar ? " " + ((android.widget.ProgressBar) v).getProgress() + "/" + ((android.widget.ProgressBar) v).getMax() : "";
		if (!id.isEmpty() || !text.isEmpty() || !(v instanceof ViewGroup)) {
			System.out.println(indent + id + v.getClass().getSimpleName() + text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}

	// ---- the home key, the device's position, its notifications and what other apps take

	private static final ComponentName LAUNCHER = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
	private boolean home;
	/** The services the app started (class names, one for each start). */
	public final java.util.List<String> serviceStarts = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** Intents the app started that none of its activities takes (the installer's, a browser's): another app's. */
	public final java.util.List<Intent> elsewhere = new java.util.concurrent.CopyOnWriteArrayList<>();
	private final java.util.Set<android.app.Notification> shownNotifications = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

	/**
	 * The home key: the launcher's task on top of the device's and the app's screen stopped, while its processes,
	 * services and threads run on (run() keeps the launcher on top). Launching one of the app's launcher activities
	 * again, as its icon does, brings its screens back; an activity the app starts comes on top of them.
	 */
	public void home() throws Exception {
		startClock();
		startProcesses();
		home = true;
		if (!stack.isEmpty() && !stopped.contains(stack.peek())) {
			onMain(() -> stopped.add(stack.peek().userLeaving().pause().stop()));
		}
		run(1000);
	}

	private boolean backFromHome(Intent intent) {
		home = false;
		Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		for (android.content.pm.ResolveInfo r : app().getPackageManager().queryIntentActivities(icon, 0)) {
			if (!stack.isEmpty() && r.activityInfo.name.equals(intent.getComponent().getClassName())) {
				onMain(() -> {
					stopped.remove(stack.peek());
					stack.peek().restart().resume();
				});
				return true;
			}
		}
		return false;
	}

	/**
	 * A tap on the app's newest posted notification in the shade that has a content intent (the call SDK's service
	 * posts an empty one): its content intent is sent, and the notification goes if it cancels on a tap
	 * (FLAG_AUTO_CANCEL).
	 */
	public void notification() throws Exception {
		android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		android.service.notification.StatusBarNotification newest = null;
		for (android.service.notification.StatusBarNotification n : Shadows.shadowOf(nm).getActiveNotifications()) {
			if (n.getNotification().contentIntent != null && (newest == null || n.getPostTime() >= newest.getPostTime())) {
				newest = n;
			}
		}
		if (newest == null) {
			throw new IllegalStateException("no notification with a content intent posted");
		}
		// not the icon's intent (backFromHome): the screen it names starts on top of the app's screens, which come back
		home = false;
		newest.getNotification().contentIntent.send();
		if ((newest.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
			nm.cancel(newest.getTag(), newest.getId());
		}
		run(1100);
	}

	/**
	 * The phone's last known position, as the system property baidu.location gives it to the Baidu stand-in
	 * ("longitude,latitude[,city]"): Android's location providers have it too.
	 */
	public static void locate() {
		String at = System.getProperty(com.baidu.location.LocationClient.SETTING);
		if (at == null || at.isEmpty()) {
			return;
		}
		String[] v = at.split(",");
		android.location.LocationManager lm = (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
			android.location.Location l = new android.location.Location(provider);
			l.setLongitude(Double.parseDouble(v[0]));
			l.setLatitude(Double.parseDouble(v[1]));
			l.setTime(System.currentTimeMillis());
			Shadows.shadowOf(lm).setProviderEnabled(provider, true);
			Shadows.shadowOf(lm).setLastKnownLocation(provider, l);
		}
	}

	/**
	 * Prints what shows outside the app's screens since the last call: its notifications (the ticker, the views of the
	 * content) and the intents it started for other apps.
	 */
	public void showOutside() {
		android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (android.app.Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
			if (shownNotifications.add(n)) {
				System.out.println("== notification: " + n.tickerText);
				if (n.contentView != null) {
					onMain(() -> print(n.contentView.apply(app(), null), "  "));
				}
			}
		}
		while (!elsewhere.isEmpty()) {
			Intent i = elsewhere.remove(0);
			System.out.println("== started elsewhere: " + i.getAction() + " " + i.toUri(0));
		}
	}
}

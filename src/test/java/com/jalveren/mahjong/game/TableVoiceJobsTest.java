package com.jalveren.mahjong.game;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.ui.GameLobby;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import start.Device;
import start.StartServices;

/** The table's voice chat through the call SDK: Open_Table logs in, Scene joins the table's group (its voice panel: TableVoicePanelJobsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableVoiceJobsTest {
	final Device d = new Device();

	@Before
	public void start() throws Exception {
		StartServices.start();
		StartServices.sdk();
		// the microphone hears silence and the speaker plays, both in real time (16-bit samples)
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				pace(size, 16000);
				return size;
			}
		});
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pace(data.length, format.getSampleRate() * format.getChannelCount()));
		assertTrue(d.enterLobby() instanceof GameLobby);
		// the user has switched the table's music off
		Device.app().getSharedPreferences("GameSoundCtrl", 0).edit().putBoolean("MusicOpen", false).commit();
	}

	private static void pace(int bytes, int samplesPerSecond) {
		try {
			Thread.sleep(bytes * 500L / samplesPerSecond);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void waitFor(String what, int ms, BooleanSupplier done) throws Exception {
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 100) {
			d.run(100);
		}
		assertTrue(what, done.getAsBoolean());
	}

	/** From the lobby's first room tile (as GameLobby's hit test enters it) to the table with its surface on a screen. */
	Scene sitDown() throws Exception {
		Activity lobby = d.top();
		Method entry = GameLobby.class.getDeclaredMethod("enterRoomEntry", boolean.class, boolean.class, boolean.class,
				boolean.class);
		entry.setAccessible(true);
		Device.onMain(() -> {
			try {
				entry.invoke(lobby, true, false, false, false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		waitFor("Open_Table", 15000, () -> d.top() instanceof Open_Table);
		Scene s = ((Open_Table) d.top()).scene;
		Bitmap screen = Bitmap.createBitmap(ApplicationContext.screenHeight, ApplicationContext.screenWidth,
				Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (p, m, a) -> m.getName().equals("lockCanvas") ? new Canvas(screen)
						: m.getName().equals("getSurfaceFrame") ? new Rect(0, 0, screen.getWidth(), screen.getHeight())
						: m.getReturnType() == boolean.class ? false : null);
		Field f = Scene.class.getDeclaredField("surfaceHolder");
		f.setAccessible(true);
		f.set(s, holder);
		Device.onMain(() -> s.surfaceCreated(holder));
		return s;
	}

	void tap(Scene s, float x, float y) throws Exception {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			Device.onMain(() -> s.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0)));
			Thread.sleep(60);
		}
		d.run(300);
	}

	Scene joined() throws Exception {
		Scene s = sitDown();
		waitFor("voice group joined", 45000, s::isSessionJoined);
		return s;
	}

	@Test
	public void joinsTheTablesVoiceGroup() throws Exception {
		int joins = StartServices.sdk.received(11208);
		joined();
		assertTrue(StartServices.sdk.received(11208) > joins);
		assertTrue(StartServices.sdk.isOnline("player" + ApplicationContext.userId));
	}
}

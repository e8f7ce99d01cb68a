package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The program's start: hosts the app in Robolectric as Android would, launches an activity (-Dstart.activity, the
 * manifest's launcher HomePageActivity by default), runs its looper and, after each step of -Dstart.steps (a file of
 * lines: click ID, type ID TEXT, back, wait MS, shot NAME, broadcast ACTION [KEY=VALUE ...], intent CLASS), prints what
 * the screen shows and saves a screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private int shots;

	@Test
	public void start() throws Exception {
		launch(new Intent().setClassName(app().getPackageName(),
				System.getProperty("start.activity", "com.jalveren.mahjong.HomePageActivity")));
		run(1500);
		show("start");
		String steps = System.getProperty("start.steps");
		if (steps == null || steps.isEmpty()) {
			return;
		}
		for (String line : Files.readAllLines(new File(steps).toPath())) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] w = line.split(" ", 3);
			switch (w[0]) {
			case "click": find(w[1]).performClick(); run(300); break;
			case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
			case "back": top().onBackPressed(); run(300); break;
			case "wait": run(Integer.parseInt(w[1])); break;
			case "shot": show(w[1]); continue;
			case "broadcast": app().sendBroadcast(extras(new Intent(w[1]), w.length > 2 ? w[2] : "")); run(300); break;
			case "intent": launch(new Intent().setClassName(app().getPackageName(), w[1])); run(300); break;
			default: throw new IllegalArgumentException("unknown step: " + line);
			}
			show(null);
		}
	}

	private static android.app.Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private static Intent extras(Intent intent, String pairs) {
		for (String pair : pairs.split(" ")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return intent;
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		stack.push(Robolectric.buildActivity(cls, intent).setup());
	}

	private Activity top() {
		return stack.peek().get();
	}

	/** Runs the main looper for ms of its clock while the app's own threads run in real time; follows started and finished activities. */
	private void run(int ms) throws Exception {
		for (int t = 0; t < ms; t += 50) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			Intent next = Shadows.shadowOf(app()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				launch(next);
			}
			while (stack.size() > 1 && top().isFinishing()) {
				stack.pop().pause().stop().destroy();
				stack.peek().resume();
			}
		}
	}

	private View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private View find(String idName) {
		int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
		View v = id == 0 ? null : root().findViewById(id);
		if (v == null) {
			v = top().findViewById(id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getName());
		}
		return v;
	}

	private void show(String name) throws Exception {
		System.out.println("== " + top().getClass().getName());
		print(root(), "  ");
		View v = root();
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(854, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 854, 480);
		}
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, String.format("%02d-%s.png", shots++, name != null ? name : top().getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + f);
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
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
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
}

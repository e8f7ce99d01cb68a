package start;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The program's start: hosts the app in Robolectric as Android would, with the stand-ins of StartServices around it,
 * launches an activity (-Dstart.activity, the manifest's launcher HomePageActivity by default), runs its looper and,
 * after each step of -Dstart.steps (a file of lines: click ID, type ID TEXT, back, wait MS, shot NAME,
 * broadcast ACTION [KEY=VALUE ...], intent CLASS, tap X Y, drag X1 Y1 X2 Y2, item LIST_ID N, restart, js TAG PARAM,
 * call, peer ACT ..., home), prints what the screen shows, the toast shown since the step before and any notification
 * the app posted, and saves a screenshot under target/screens/. The screen is the app's design size, 480 x 854 portrait.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp")
public class Start {
	@Test
	public void start() throws Exception {
		StartServices.start();
		StartServices.sdk();
		try {
			new stubs.server.ShellServer(stubs.server.ShellServer.settingPort(), new File("target"));
		} catch (java.net.BindException e) {
			System.out.println("shell server: its port is in use, the one there answers");
		}
		Device device = new Device();
		// the user has switched the table's music off (a looping MediaPlayer keeps Robolectric's main looper busy for ever)
		Device.app().getSharedPreferences("GameSoundCtrl", 0).edit().putBoolean("MusicOpen", false).commit();
		device.launch(System.getProperty("start.activity", "com.jalveren.mahjong.HomePageActivity"));
		device.run(1500);
		device.show("start");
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
			case "click": device.click(w[1]); break;
			case "type": device.type(w[1], w.length > 2 ? w[2] : ""); break;
			case "back": device.back(); break;
			case "wait": device.run(Integer.parseInt(w[1])); break;
			case "shot": device.show(w[1]); continue;
			case "tap": device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
			case "drag": {
				String[] to = w[2].split(" ");
				device.drag(Float.parseFloat(w[1]), Float.parseFloat(to[0]), Float.parseFloat(to[1]), Float.parseFloat(to[2]));
				break;
			}
			case "broadcast": Device.app().sendBroadcast(extras(new Intent(w[1]), w.length > 2 ? w[2] : "")); device.run(300); break;
			case "intent": device.launch(w[1]); device.run(300); break;
			case "call": CallPeer.callTheApp(device); break;
			// another player's act (stubs.server.Peer.act) for the app's user; the home key
			case "peer": StartServices.peer().act(com.jalveren.mahjong.ApplicationContext.userId, line.substring(4)); device.run(1500); break;
			case "home": device.home(); break;
			case "item": device.item(w[1], Integer.parseInt(w[2])); break;
			case "restart": device.restart(); device.run(300); break;
			case "js": System.out.println("   answer: " + device.js(w[1], w.length > 2 ? w[2] : "")); break;
			default: throw new IllegalArgumentException("unknown step: " + line);
			}
			device.show(null);
			device.showOutside();
			String toast = device.newToast();
			if (toast != null) {
				System.out.println("   toast: " + toast);
			}
		}
	}

	/** KEY=VALUE pairs; a value int:N or bool:B is put as that type, any other as a string. */
	private static Intent extras(Intent intent, String pairs) {
		for (String pair : pairs.split(" ")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String key = pair.substring(0, eq), value = pair.substring(eq + 1);
				if (value.startsWith("int:")) {
					intent.putExtra(key, Integer.parseInt(value.substring(4)));
				} else if (value.startsWith("bool:")) {
					intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
				} else {
					intent.putExtra(key, value);
				}
			}
		}
		return intent;
	}
}

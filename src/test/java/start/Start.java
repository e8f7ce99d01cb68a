package start;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * The program's start: hosts the app in Robolectric as Android would, with the stand-ins of StartServices around it,
 * launches an activity (-Dstart.activity, the manifest's launcher HomePageActivity by default), runs its looper and,
 * after each step of -Dstart.steps (a file of lines: click ID [N], type ID TEXT, back, wait MS, shot NAME,
 * broadcast ACTION [KEY=VALUE ...], intent CLASS, tap X Y, drag X1 Y1 X2 Y2, item LIST_ID N, restart, js TAG PARAM,
 * call, peer ACT ..., home, notification, pick FILE), prints what the screen shows, the toast shown since the step before and
 * any notification the app posted, and saves a screenshot under target/screens/. The screen is the app's design size,
 * 480 x 854 portrait.
 * A restart runs the rest of the steps in a child JVM (handOver), where the app's classes load anew.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp")
public class Start {
	private Device device;
	private int step;

	@Test
	public void start() throws Exception {
		try {
			steps();
		} catch (Device.Restarted e) {
			handOver();
		}
	}

	private void steps() throws Exception {
		// a restarted start: the app's data that the ended process left (handOver), the parent's stand-ins
		String data = System.getProperty("start.data");
		if (data != null) {
			copy(new File(data, "data"), Device.app().getDataDir());
			copy(new File(data, "external"), Environment.getExternalStorageDirectory());
		}
		StartServices.start();
		if (data == null) {
			StartServices.sdk();
		}
		try {
			new stubs.server.ShellServer(stubs.server.ShellServer.settingPort(), new File("target"));
		} catch (java.net.BindException e) {
			System.out.println("shell server: its port is in use, the one there answers");
		}
		device = new Device();
		Device.handOver = true;
		// the user has switched the table's music off (a looping MediaPlayer keeps Robolectric's main looper busy for ever)
		Device.app().getSharedPreferences("GameSoundCtrl", 0).edit().putBoolean("MusicOpen", false).commit();
		device.launch(System.getProperty("start.activity", "com.jalveren.mahjong.HomePageActivity"));
		device.run(1500);
		device.show(data == null ? "start" : "restart");
		String steps = System.getProperty("start.steps");
		if (steps == null || steps.isEmpty()) {
			return;
		}
		List<String> lines = Files.readAllLines(new File(steps).toPath());
		for (step = Integer.getInteger("start.from", 0); step < lines.size(); step++) {
			String line = lines.get(step).trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] w = line.split(" ", 3);
			switch (w[0]) {
			case "click": {
				if (w.length > 2) {
					device.click(w[1], Integer.parseInt(w[2]));
				} else {
					device.click(w[1]);
				}
				break;
			}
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
			case "pick": device.pick(line.substring(5)); break;
			case "call": CallPeer.callTheApp(device); break;
			// another player's act (stubs.server.Peer.act) for the app's user; the home key; a tap on the app's notification
			case "peer": StartServices.peer().act(com.jalveren.mahjong.ApplicationContext.userId, line.substring(4)); device.run(1500); break;
			case "home": device.home(); break;
			case "notification": device.notification(); break;
			case "item": device.item(w[1], Integer.parseInt(w[2])); break;
			case "hold": device.hold(w[1], Integer.parseInt(w[2])); break;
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

	/**
	 * The app's process has ended (Device.restart): its data dir (files, preferences, databases) and external storage go
	 * to a folder, and the steps after this one run in a child JVM of this one's class path and settings (as CallExample's
	 * B), which takes them over before its launch and uses this JVM's stand-ins; its output is printed here.
	 */
	private void handOver() throws Exception {
		device.showOutside();
		android.app.QueuedWork.waitToFinish();
		File data = Files.createTempDirectory(new File("target").toPath(), "start-data").toFile();
		copy(Device.app().getDataDir(), new File(data, "data"));
		copy(Environment.getExternalStorageDirectory(), new File(data, "external"));
		Map<String, String> set = new TreeMap<>();
		for (String k : System.getProperties().stringPropertyNames()) {
			if (k.startsWith("start.") || k.equals(com.baidu.location.LocationClient.SETTING)) {
				set.put(k, System.getProperty(k));
			}
		}
		set.put("start.data", data.getPath());
		set.put("start.from", "" + (step + 1));
		set.put("start.shots", "" + device.shots);
		set.put("start.ports", StartServices.gamePort + "," + StartServices.chatPort);
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		set.forEach((k, v) -> command.add("-D" + k + "=" + v));
		command.add(Start.class.getName());
		Process child = new ProcessBuilder(command).redirectErrorStream(true).start();
		new BufferedReader(new InputStreamReader(child.getInputStream())).lines().forEach(System.out::println);
		if (child.waitFor() != 0) {
			throw new AssertionError("the restarted start failed");
		}
	}

	/** The restarted start's JVM (handOver). */
	public static void main(String[] args) {
		Result r = new JUnitCore().run(Start.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	private static void copy(File from, File to) throws Exception {
		if (from.exists()) {
			try (Stream<Path> files = Files.walk(from.toPath())) {
				for (Path f : (Iterable<Path>) files::iterator) {
					Path t = to.toPath().resolve(from.toPath().relativize(f).toString());
					if (Files.isDirectory(f)) {
						Files.createDirectories(t);
					} else {
						Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
					}
				}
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

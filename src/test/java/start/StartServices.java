package start;

import android.os.Environment;

import com.jalveren.mahjong.ApplicationContext;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.GameServer;
import stubs.server.MediaProxyServer;
import stubs.server.SdkServer;

/**
 * What stands around the app on a device, for the start and the tests: the game server stand-in, ngircd and the call
 * SDK's server and media stand-ins on loopback, the SDK's address files, and resourcedata.xml in external storage, as
 * the resource server leaves it there, naming the ports they listen on (free ones, so that runs on one machine don't
 * meet); the app then reads it as at its start. The version it names is -Dstart.version's (the app's own, 1, by
 * default: no update), and the resource server's download folder (GameLibrary) holds the app's package (aapt's) as
 * the update. Another player, tester of stubs/gameserver.properties, is a phone of its own (peer()).
 */
public final class StartServices {
	public static GameServer game;
	public static SdkServer sdk;
	public static MediaProxyServer media;
	static int chatPort, gamePort;
	static Process chat;

	public static synchronized void start() throws Exception {
		// a restarted start's child JVM (Start.handOver) uses its parent's stand-ins: -Dstart.ports=GAME,CHAT
		String[] ports = System.getProperty("start.ports", "").split(",");
		if (ports.length == 2) {
			gamePort = Integer.parseInt(ports[0]);
			chatPort = Integer.parseInt(ports[1]);
		} else if (game == null) {
			game = GameServer.fromSettings("stubs/gameserver.properties", 0);
			// handlers
			stubs.server.SocialService.install(game);
			stubs.server.TableService.install(game);
			// -Dstart.seated: the stand-in players seated with the user at a new table (0..3)
			((stubs.server.TableService) game.handlers.get(game.handlers.size() - 1)).seated = Integer.getInteger("start.seated", 3);
			stubs.server.AccountService.install(game);
			LIBRARY.mkdirs();
			Files.copy(new File("target/app.ap_").toPath(), new File(LIBRARY, "com.jalveren.yqdmj.apk").toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			stubs.server.GameLibrary.install(game, LIBRARY);
			try (ServerSocket s = new ServerSocket(0)) {
				chatPort = s.getLocalPort();
			}
			File conf = File.createTempFile("ngircd", ".conf");
			conf.deleteOnExit();
			Files.write(conf.toPath(), read("stubs/ngircd.conf").replace("Ports = 16667", "Ports = " + chatPort)
					.getBytes(StandardCharsets.UTF_8));
			chat = new ProcessBuilder("/usr/sbin/ngircd", "-n", "-f", conf.getPath()).redirectErrorStream(true)
					.redirectOutput(new File(conf.getPath() + ".log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(chat::destroy));
			gamePort = game.port();
		}
		SdkServer.writeLbsAddressFiles(Device.app().getFilesDir());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File data = new File(Environment.getExternalStorageDirectory(), "com.jalveren/account/resourcedata.xml");
		data.getParentFile().mkdirs();
		Files.write(data.toPath(), read("stubs/resourcedata.xml").replace("<port>17001</port>", "<port>" + gamePort + "</port>")
				.replace("a1=\"16667\"", "a1=\"" + chatPort + "\"")
				.replace("<version>1</version>", "<version>" + System.getProperty("start.version", "1") + "</version>").getBytes(StandardCharsets.UTF_8));
		ApplicationContext.loadResourceData();
	}

	/**
	 * The call SDK's server and its media server, which know the app as their console would; on the SDK's first LBS
	 * port, fixed in its code, so started only where voice is wanted (the start, the voice jobs), waiting while
	 * another run on this machine holds it.
	 */
	public static synchronized SdkServer sdk() throws Exception {
		for (int t = 0; sdk == null; t++) {
			try {
				sdk = new SdkServer(SdkServer.LBS_PORTS[0]);
			} catch (java.io.IOException e) {
				if (t == 300) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		if (media == null) {
			media = new MediaProxyServer(0);
			sdk.addApp(ApplicationContext.appKey, ApplicationContext.appSecret);
			sdk.mediaPort = media.getPort();
			sdk.start();
		}
		return sdk;
	}

	public static final File LIBRARY = new File("target/GameLibrary");
	static stubs.server.Peer peer;

	/** The other player (tester of stubs/gameserver.properties), signed in on a connection of its own at its first act. */
	public static synchronized stubs.server.Peer peer() throws Exception {
		if (peer == null || !peer.connected()) {
			String[] tester = read("stubs/gameserver.properties").split("account.1=")[1].split(",");
			peer = new stubs.server.Peer(gamePort, tester[0], tester[1]);
		}
		return peer;
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
	}
}

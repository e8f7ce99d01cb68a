// Stand-in for the resource server's download folder (/GameLibrary/, the game's packages): the files of a folder.
package stubs.server;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public final class GameLibrary {
	/** Serves the files of dir under /GameLibrary/ on the game server's HTTP side, at a phone network's pace (320 KB/s). */
	public static void install(GameServer s, File dir) {
		s.http.createContext("/GameLibrary/", ex -> {
			File f = new File(dir, new File(ex.getRequestURI().getPath()).getName());
			if (!f.isFile()) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			ex.sendResponseHeaders(200, f.length());
			try (OutputStream o = ex.getResponseBody(); InputStream in = Files.newInputStream(f.toPath())) {
				byte[] b = new byte[16384];
				for (int n; (n = in.read(b)) > 0; ) {
					o.write(b, 0, n);
					o.flush();
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
	}
}

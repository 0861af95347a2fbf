/*
 * url() must be called before data or server are read, since both stay null until its first call;
 * it is synchronized so that concurrent callers start only one CourseServer.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The server stand-in for tests: started once on a free loopback port with a new data folder;
 * the app's settings course.server and im.server point at it.
 */
public final class StandIn {
	public static File data;
	public static CourseServer server;
	private static String url;

	public static synchronized String url() throws IOException {
		if (url == null) {
			data = Files.createTempDirectory("stand-in").toFile();
			server = new CourseServer(data);
			// Port 0 lets the system pick a free port, which is read back from the started server.
			url = "http://127.0.0.1:" + CourseServer.start(0, server).getAddress().getPort();
			System.setProperty("course.server", url);
			System.setProperty("im.server", url);
		}
		return url;
	}
}

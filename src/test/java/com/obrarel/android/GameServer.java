package com.obrarel.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: runs the game-server stand-in on a data file and collects the JSON lines it prints
 * for every request that posts something.
 */
public class GameServer {

	private final Process process;
	/**
	 * Written by the reader thread and read by the test thread, hence a copy-on-write list.
	 */
	private final List<String> posted = new CopyOnWriteArrayList<String>();

	/**
	 * Starts the server on json, in which single quotes stand for double ones.
	 */
	public static GameServer start(String json) throws Exception {
		File data = File.createTempFile("game", ".json");
		data.deleteOnExit();
		FileWriter writer = new FileWriter(data);
		// Every single quote becomes a double one, so an apostrophe inside a value cannot be
		// written this way.
		writer.write(json.replace('\'', '"'));
		writer.close();
		return new GameServer(data.getPath());
	}

	public GameServer(String dataFile) throws Exception {
		process = new ProcessBuilder("python3", "stubs/game-server/game_server.py", dataFile)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Drains the server's output on its own thread; a process blocks once its output pipe
		// fills unread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						posted.add(line);
					}
				} catch (Exception e) {
				}
			}
		}).start();
		// Polls port 80 until the server accepts: 201 tries 50 ms apart, about ten seconds.
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", 80).close();
				return;
			} catch (Exception e) {
				// Fails at once if the script exits, instead of waiting out the tries.
				if (i == 200 || !process.isAlive()) throw new IllegalStateException("game server did not start");
				Thread.sleep(50);
			}
		}
	}

	public void stop() throws Exception {
		process.destroy();
		// Waits for the exit so the port is free before the next test starts a server.
		process.waitFor();
	}

	/**
	 * The lines printed for posts to path, oldest first.
	 */
	public List<String> posted(String path) {
		List<String> lines = new ArrayList<String>();
		for (String line : posted) {
			// Matches the exact quoted path, so "addFriends" does not also pick up lines of a
			// longer path.
			if (line.contains("\"path\": \"" + path + "\"")) lines.add(line);
		}
		return lines;
	}

	/**
	 * Sends a request with the user's credentials, as another device of the game would, and
	 * returns the answer's body.
	 */
	public static String send(String method, String pathAndQuery, String email, String password, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/" + pathAndQuery).openConnection();
		connection.setRequestMethod(method);
		// Basic authentication: "email:password" in UTF-8, Base64-encoded.
		connection.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((email + ":" + password).getBytes("UTF-8")));
		if (body != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) sb.append(line);
		return sb.toString();
	}

	/**
	 * The server's time text for minutes from now.
	 */
	public static String at(long minutes) {
		// Locale.US keeps ASCII digits whatever the default locale is.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// minutes may be negative: at(-30) is thirty minutes ago, in UTC.
		return format.format(new Date(System.currentTimeMillis() + minutes * 60000));
	}
}

package com.facebook.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Facebook SDK's Graph requests. A request answers on a background thread with
 * the Graph answer put into GRAPH_ANSWERS for its path; a path with none, or a session that is not
 * valid, gets a Graph error.
 */
public class AsyncFacebookRunner {

	public static final Map<String, String> GRAPH_ANSWERS = new ConcurrentHashMap<String, String>();

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = GRAPH_ANSWERS.get(graphPath);
				if (response == null || !facebook.isSessionValid()) {
					response = "{\"error\":{\"type\":\"OAuthException\",\"message\":\"No answer for "
							+ graphPath + "\"}}";
				}
				listener.onComplete(response, null);
			}
		}).start();
	}

	public static interface RequestListener {

		public void onComplete(String response, Object state);
	}
}

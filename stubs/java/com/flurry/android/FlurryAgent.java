package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent, which cannot be had here: the four calls the app makes,
 * each doing nothing.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	/**
	 * Records nothing, unlike Flurry.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}

	public static void onEvent(String eventId) {
	}
}

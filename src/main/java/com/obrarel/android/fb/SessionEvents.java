/*
 * Keeps a static list of sign-in listeners and, when a Facebook login succeeds or fails, calls
 * each one in the order it was added. The list lives as long as the process, so a listener stays
 * registered until removeAuthListener drops it.
 */
package com.obrarel.android.fb;

import java.util.LinkedList;

/**
 * Tells the registered listeners how a Facebook sign-in ended.
 */
public class SessionEvents {

	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		// Adding the same listener twice registers it twice, so it is called twice for each event.
		mAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		// Looping over a copy lets a listener add or remove listeners during its callback without
		// a ConcurrentModificationException on the live list.
		for (AuthListener listener : new LinkedList<AuthListener>(mAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new LinkedList<AuthListener>(mAuthListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}
}

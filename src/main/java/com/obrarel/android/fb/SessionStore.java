package com.obrarel.android.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrarel.android.utils.Codec;
import com.facebook.android.Facebook;

/**
 * Puts back the Facebook session the screens save in "cmprefs": the token under "ak", encrypted
 * with Codec, and its expiry time under "ei" (0 for none).
 */
public class SessionStore {

	private static final String KEY = "YOUR_ENCRYPTION_KEY";

	/**
	 * Returns whether the restored session is valid; without a saved token nothing is restored.
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("cmprefs", Context.MODE_PRIVATE);
		String token = prefs.getString("ak", null);
		// Without a saved token, the session is left untouched.
		if (token == null) {
			return false;
		}
		try {
			session.setAccessToken(Codec.decrypt(KEY, token));
		} catch (Exception e) {
			return false;
		}
		// The expiry is set only after the token is set, and only when the token decrypted.
		long expires = prefs.getLong("ei", 0);
		session.setAccessExpires(expires);
		return session.isSessionValid();
	}
}

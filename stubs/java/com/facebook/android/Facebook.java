package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's session, a sign-in service that cannot be had here. authorize
 * signs in at once with a fresh token that does not expire; the session is valid while it has a
 * token that has not expired.
 */
public class Facebook {

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * time is in milliseconds since the epoch; 0 means no expiry.
	 */
	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	/**
	 * expiresIn is in seconds from now; "0" means no expiry.
	 */
	public void setAccessExpiresIn(String expiresIn) {
		if (expiresIn != null) {
			long seconds = Long.parseLong(expiresIn);
			accessExpires = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
		}
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", appId + "|" + UUID.randomUUID());
		values.putString("expires_in", "0");
		setAccessToken(values.getString("access_token"));
		setAccessExpiresIn(values.getString("expires_in"));
		listener.onComplete(values);
	}

	/**
	 * Empty, unlike the SDK, which completes a pending sign-in from the activity result.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}

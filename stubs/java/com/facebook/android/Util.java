package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's helpers: only the Graph answer parser the app calls.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Returns the answer as JSON, or throws FacebookError when the Graph answered with an error.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}

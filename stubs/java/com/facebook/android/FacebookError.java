package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's error of a Graph answer; unchecked, as the app catches it only
 * where it wants to.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}

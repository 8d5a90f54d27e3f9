/*
 * Declares the contact lookups and picks one implementation once, at class load, by SDK level:
 * ContactsAdapter1x below 5, otherwise ContactsAdapter2x, shared through INSTANCE.
 */
package com.obrarel.android;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;

public abstract class ContactsAdapter {
	public abstract boolean isContactPresent(Activity ctx, String letter);
	public abstract String getContactName(Activity ctx, long id);
	public abstract ArrayList<EmailListItem> getEmails(Activity ctx);
	public abstract ArrayList<EmailListItem> getContactList(Activity ctx, String query);
	
	public static final ContactsAdapter INSTANCE = getAdapter();

	private static ContactsAdapter getAdapter() {
		// Build.VERSION.SDK is a string parsed to a number; a value of -1 falls back to SDK_INT.
		int sdkVersion = new Integer(Build.VERSION.SDK);

		if (sdkVersion == -1) {
			sdkVersion = Build.VERSION.SDK_INT;
		}
		
		return (sdkVersion<5 ? new ContactsAdapter1x() : new ContactsAdapter2x());
		
	}
}

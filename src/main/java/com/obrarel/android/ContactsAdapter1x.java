/*
 * Reads e-mail addresses from the Contacts provider for SDK levels below 5; the other three
 * lookups here return false or null.
 */
package com.obrarel.android;

import android.app.Activity;
import android.database.Cursor;
import android.provider.Contacts;

import java.util.ArrayList;

class ContactsAdapter1x extends ContactsAdapter {

	@Override
	public ArrayList<EmailListItem> getEmails(Activity ctx) {
		ArrayList<EmailListItem> list = new ArrayList<EmailListItem>();
		
		String[] PROJECTION = new String[] {
			    Contacts.ContactMethods.PERSON_ID,
			    Contacts.ContactMethods.DISPLAY_NAME,
			    Contacts.ContactMethods.DATA,
			    Contacts.ContactMethods.TYPE	
			};

			Cursor c = ctx.getContentResolver().query(
					Contacts.ContactMethods.CONTENT_EMAIL_URI,
					PROJECTION,
			    null,
			    null,
			   	Contacts.ContactMethods.DEFAULT_SORT_ORDER);
			// An empty cursor gives an empty list.
			if (c.moveToFirst()) {
			    do {
			    	// Columns are read by PROJECTION index: 0 is the person id, 1 the display name
			    	// and 2 the address; TYPE at 3 is not read, and the last argument is null.
			    	list.add(new EmailListItem(c.getLong(0),c.getString(1),c.getString(2),null));
			    } while (c.moveToNext());
			}
			c.close();
			return list;

	}
	
	@Override
	public boolean isContactPresent(Activity ctx, String letter) {
		// No letter is ever reported as having a contact.
		return false;
	}

	@Override
	public String getContactName(Activity activity, long id) {
		return null;
	}

	@Override
	public ArrayList<EmailListItem> getContactList(Activity activity,
			String query) {
		
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}
	
	

}

/*
 * Reads the device contacts through the ContactsContract provider to build EmailListItem rows,
 * each with a small scaled photo, and answers first-letter and name lookups. getEmails and
 * getContactList each walk an Email cursor sorted by display name. For each row they run a second
 * query for that contact's photo blob and pass it to decodeByteArray, falling back to the bundled
 * contact_picture drawable when nothing decodes. getEmails also drops addresses returned by
 * DBAdapter's getAllGmailFriends, so it opens that database before the walk and closes it
 * afterwards.
 */
package com.obrarel.android;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.util.DisplayMetrics;

import com.obrarel.android.utils.DBAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
class ContactsAdapter2x extends ContactsAdapter {

	@Override
	public ArrayList<EmailListItem> getEmails(Activity ctx) {
		ArrayList<EmailListItem> list = new ArrayList<EmailListItem>();
		
		// The loops read columns by index (0 contact id, 1 display name, 2 address), so reordering
		// this array changes what they read.
		String[] PROJECTION = new String[] {
			    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
			    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
			    ContactsContract.CommonDataKinds.Email.DATA,
			    ContactsContract.CommonDataKinds.Email.TYPE,
		};

		// With no selection this returns every email row of every contact, so a contact with two
		// addresses yields two list items; COLLATE LOCALIZED sorts names in the device locale's
		// alphabetical order.
		Cursor c = ctx.getContentResolver().query(Email.CONTENT_URI, PROJECTION, null, null,
				Email.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		
		DBAdapter dba = new DBAdapter(ctx);
		//density of the device will be used to Convert dp into pixels
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// With density 1.5 the 30 dp target below becomes (int)(45 + 0.5) = 45 px; adding 0.5
		// before the cast rounds to the nearest pixel instead of truncating.
		float density = dm.density;		
		Bitmap bmp = null;
	    //set the contact picture size: 30 x 30 dp
	    final int REQUIRED_SIZE = (int)(30 * density + 0.5f);
	    
	    // Matching below uses String equality, so an address is skipped only if it appears here
	    // with exactly the same characters and case.
	    List<String> emails = dba.getAllGmailFriends();
	    
		// An empty cursor makes moveToFirst false, so no rows are added and an empty list is
		// returned.
		if (c.moveToFirst()) {
			do {
				// Reset for each row so one contact's photo is never carried over to the next.
				bmp = null;
				Uri photoUri = Uri.withAppendedPath(
						Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + c.getLong(0)),
						ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
				Cursor cursor = ctx.getContentResolver().query(photoUri,
						new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
				
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						byte[] data = cursor.getBlob(0);
						bmp = decodeByteArray(ctx, data, REQUIRED_SIZE, -1);
					}
					cursor.close();
				}
				// BitmapFactory returns null for bytes it cannot decode, so this also covers a
				// stored photo that fails to decode.
				if (bmp == null) {
					bmp = decodeByteArray(ctx, null, REQUIRED_SIZE, R.drawable.contact_picture);
				}
				String email = c.getString(2);
				if (!emails.contains(email))
					list.add(new EmailListItem(c.getLong(0), c.getString(1), email, bmp));
			} while (c.moveToNext());
		}
		c.close();
		dba.closeDB();
		return list;		
	}
	
	/**
	 * Decodes either raw image bytes (resource == -1) or a drawable resource, downsampled by a
	 * power of two chosen from a bounds-only first pass. The loop halves while both halves stay at
	 * least REQUIRED_SIZE: for 200x200 and 45 it goes 200→100 (scale 2), 100→50 (scale 4), then
	 * stops because 25 < 45, so the result is 50x50. An image under twice the target keeps scale
	 * 1.
	 */
	private Bitmap decodeByteArray(Activity ctx, byte[] data, final int REQUIRED_SIZE, int resource) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inJustDecodeBounds = true;
		if (resource != -1) {
			BitmapFactory.decodeResource(ctx.getResources(), resource, options);
		}
		else {
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		int width_tmp = options.outWidth;
		int height_tmp = options.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE ||
					height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp = width_tmp / 2;
			height_tmp = height_tmp / 2;
			scale *= 2;
		}
		
		// A fresh Options object leaves inJustDecodeBounds false, so this second decode produces
		// real pixels.
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = scale;
		return (resource != -1) ? (BitmapFactory.decodeResource(ctx.getResources(), resource, options2)) :
			(BitmapFactory.decodeByteArray(data, 0, data.length, options2));
	}
	
	/**
	 * Same row building as getEmails, limited to names whose first character equals the letter in
	 * either case. For "a" the arguments are "A" and "a". A letter longer than one character can
	 * never equal a one-character substring, so it yields an empty list.
	 */
	@Override
	public ArrayList<EmailListItem> getContactList(Activity ctx, String letter) {
		ArrayList<EmailListItem> list = new ArrayList<EmailListItem>();

		String letter_up = letter.toUpperCase();
		String letter_low = letter.toLowerCase();
		
		//density of the device will be used to Convert dp into pixels
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		float density = dm.density;		
		Bitmap bmp = null;
	    //set the contact picture size: 30 x 30 dp
	    final int REQUIRED_SIZE = (int)(30 * density + 0.5f);
	    
	    String[] PROJECTION = new String[] {
			    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
			    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
			    ContactsContract.CommonDataKinds.Email.DATA,
			    ContactsContract.CommonDataKinds.Email.TYPE,
		};
		Cursor c = ctx.getContentResolver().query(Email.CONTENT_URI, PROJECTION,
				"substr(" + Email.DISPLAY_NAME + ", 1, 1)=?" +
				" OR substr(" + Email.DISPLAY_NAME + ", 1, 1)=?",
				new String[] {letter_up, letter_low}, Email.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		if (c.moveToFirst()){
			do {
				bmp = null;
				Uri photoUri = Uri.withAppendedPath(
						Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + c.getLong(0)),
						ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
				Cursor cursor = ctx.getContentResolver().query(photoUri,
						new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
				
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						byte[] data = cursor.getBlob(0);
						bmp = decodeByteArray(ctx, data, REQUIRED_SIZE, -1);
					}
					cursor.close();
				}
				if (bmp == null) {
					bmp = decodeByteArray(ctx, null, REQUIRED_SIZE, R.drawable.contact_picture);
				}
				String name = c.getString(1);
				list.add(new EmailListItem(c.getLong(0), name, c.getString(2), bmp));
			} while (c.moveToNext());
		}
		c.close();
		return list;	
	}
	
	/**
	 * Queries the Contacts table rather than Email, so a contact with no address still makes this
	 * true; only the existence of a first row matters.
	 */
	@Override
	public boolean isContactPresent(Activity activity, String letter) {
		boolean result = false;
		String letter_up = letter.toUpperCase();
		String letter_low = letter.toLowerCase();
		
		String[] PROJECTION = new String[] {
			    ContactsContract.Contacts._ID,
			    ContactsContract.Contacts.DISPLAY_NAME,
		};
		Cursor c = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, PROJECTION,
				"substr(" + ContactsContract.Contacts.DISPLAY_NAME + ", 1, 1)=? OR substr("
						+ ContactsContract.Contacts.DISPLAY_NAME + ", 1, 1)=?",
				new String[] {letter_up, letter_low}, null);
		if (c.moveToFirst()) {
			result = true;
		}
		c.close();
	    return result;
	}
	
	@Override
	public String getContactName(Activity activity, long id) {
		String[] PROJECTION = new String[] {
			    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		};
		Cursor c = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, PROJECTION,
				"_id=" + id, null, null);
		String name = " ";
		if (c.moveToFirst()) {
			name = c.getString(0);
		}
		c.close();
		return name;
	}
}

/*
 * Checks the contact picker end to end with a fake contacts provider registered under the system
 * contacts authority. The provider answers each query from the CONTACTS table by the first letter
 * of the name, and only contacts with an e-mail appear in the e-mail queries. The screen builds a
 * sectioned list that holds a header per letter followed by its contacts. Checked rows survive
 * neither view reuse nor a restart of the screen. On OK the chosen addresses go into a send
 * intent's BCC, are posted to addFriends and are stored in the local database. Every photo cursor
 * handed out must end up closed.
 */
package com.obrarel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrarel.android.utils.DBAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Contacts with an e-mail address, by letter; the chosen ones are stored, sent and mailed.
 */
public class InviteContactsTest extends AppTest {

	/**
	 * The device's contacts: id, name, e-mail (null for none).
	 */
	static final String[][] CONTACTS = { { "1", "Dana Lee", "dana@example.com" }, { "2", "Dev Patel", "dev@example.com" },
			{ "3", "Nina Moss", null }, { "4", "Omar Haddad", "omar@example.com" } };

	/**
	 * Test helper: the device's contacts provider, answering the contacts and e-mail queries by
	 * the first letter of the name (an e-mail row's name is its data4).
	 */
	public static class Contacts extends ContentProvider {

		/**
		 * Static, so the test can read every cursor handed out across both loads of the screen.
		 */
		static final List<Cursor> photos = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Photo queries are recognised by their path ending and get an empty cursor with the
			// requested columns.
			if (uri.getPath().endsWith("/photo")) {
				// No contact has a photo: an empty cursor, kept to see that it is closed.
				photos.add(new MatrixCursor(projection));
				return photos.get(photos.size() - 1);
			}
			// For e-mail queries, contacts with a null e-mail such as Nina Moss are skipped. The
			// contacts query keeps them.
			boolean emails = uri.getPath().startsWith("/data/emails");
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] contact : CONTACTS) {
				// args[0] is the letter being asked for, compared without case. For example, "d"
				// keeps Dana Lee and Dev Patel. A query with no selection arguments would fail
				// here.
				if ((emails && contact[2] == null) || !contact[1].substring(0, 1).equalsIgnoreCase(args[0])) continue;
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String column = projection[i];
					// Columns ending in "id" get the contact id, display_name and data4 get the
					// name, and data1 gets the e-mail. Any other column gets "1".
					row[i] = column.endsWith("id") ? contact[0] : column.matches("display_name|data4") ? contact[1]
							: column.equals("data1") ? contact[2] : "1";
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		/**
		 * Only query is used by the screen, so the other operations return neutral values.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void chosenContactsAreStoredSentAndMailed() throws Exception {
		startServer();
		loggedIn("asha@example.com", "secret1");
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		// Creating the provider under ContactsContract.AUTHORITY makes the app's contact queries
		// reach Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(info);

		ActivityController<EmailListActivity> controller = Robolectric.buildActivity(EmailListActivity.class).setup();
		final EmailListActivity emails = controller.get();
		final ListView list = emails.getListView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Five rows means the D and O headers plus Dana, Dev and Omar. N has no row
				// because Nina has no e-mail.
				return list.getAdapter().getCount() == 5;
			}
		});
		final ListAdapter sections = list.getAdapter();
		// Positions 0 and 3 are headers, 1 and 2 are Dana and Dev, and 4 is Omar.
		assertEquals("D", ((TextView) sections.getView(0, null, list)).getText().toString());
		assertEquals("O", ((TextView) sections.getView(3, null, list)).getText().toString());
		assertEquals("Dev Patel", ((TextView) sections.getView(2, null, list).findViewById(R.id.name)).getText().toString());
		View dana = sections.getView(1, null, list);
		// Position and id are both passed as 1, so the click lands on Dana's row.
		list.performItemClick(dana, 1, 1);
		// Dana's row view, reused for Dev Patel, shows him unchecked.
		assertFalse(((CheckBox) sections.getView(2, dana, list).findViewById(R.id.checkbox)).isChecked());
		// Checks Omar as well, before the restart clears both.
		list.performItemClick(sections.getView(4, null, list), 4, 4);

		// Back on the screen, the contacts load again unchecked; only those checked again are sent.
		controller.pause().stop().restart().resume();
		// The restart loads a new adapter. Waiting for a different instance keeps the old,
		// already-counted one from passing the check.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != sections && list.getAdapter().getCount() == 5;
			}
		});
		// Only Dana and Omar are checked after the reload. Dev stays unchecked, so he must not be
		// sent.
		for (int position : new int[] { 1, 4 }) {
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}

		// OK both starts the mail intent and finishes the screen, and the addFriends post follows
		// in the background.
		emails.findViewById(R.id.ok).performClick();
		Intent mail = shadowOf(emails).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The BCC holds only the checked addresses, in list order.
		assertArrayEquals(new String[] { "dana@example.com", "omar@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_BCC));
		assertTrue(emails.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.posted("addFriends").isEmpty();
			}
		});
		// The post carries each friend in email and name elements, and Dev Patel is absent from
		// it.
		String sent = server.posted("addFriends").get(0);
		assertTrue(sent, sent.contains("<email>dana@example.com</email>") && sent.contains("<name>Omar Haddad</name>")
				&& !sent.contains("Dev Patel"));
		DBAdapter dba = new DBAdapter(app);
		// The local store must hold the same two addresses, in the same order as the BCC.
		assertEquals(Arrays.asList("dana@example.com", "omar@example.com"), dba.getAllGmailFriends());
		dba.closeDB();
		// Six matches one photo query for each of the three contacts with an e-mail, over the two
		// loads, and each cursor must have been closed.
		assertEquals(6, Contacts.photos.size());
		for (Cursor photo : Contacts.photos) assertTrue(photo.isClosed());
	}
}

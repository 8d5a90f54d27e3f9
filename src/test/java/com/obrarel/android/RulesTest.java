/*
 * Unit checks on the helpers that the screens rely on. They cover match selection by mode and
 * time, player index and friend id lookups, and section positions in the friends adapter. They
 * also cover the cipher, server time parsing, and how list downloads react to bad server answers.
 */
package com.obrarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.TextView;

import com.obrarel.android.utils.Codec;
import com.obrarel.android.utils.DBAdapter;
import com.obrarel.android.utils.HttpUtils;
import com.obrarel.android.utils.Match;
import com.obrarel.android.utils.Player;
import com.obrarel.android.utils.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The rules the jobs rest on: match selection, player and friend lookups, list sections, the
 * cipher, server times and the server's bad answers.
 */
public class RulesTest extends AppTest {

	/**
	 * Only the id, start time and end time vary, and the id is reused in the other text fields.
	 */
	private static Match match(String id, long startsAt, long endedAt) {
		return new Match("", "", "B" + id, "", endedAt, "", "", startsAt, "", "", "1", "A" + id, id, "Team" + id, "Other" + id);
	}

	@Test
	public void latestMatchSelections() {
		DBAdapter dba = new DBAdapter(app);
		// With no stored matches, every mode gives null.
		assertNull(dba.getLatestMatch(1000, 1));
		// With the clock at 1000, matches 2, 3 and 5 are unended and still to come. Match 4 is to
		// come but carries an end time, and matches 6 and 1 started before, with 1 already ended.
		dba.insertMatches(Arrays.asList(match("1", 800, 900), match("2", 1200, 0), match("3", 1100, 0),
				match("4", 1050, 2000), match("5", 1100, 0), match("6", 950, 0)));
		// Not ended and to come: the nearest start, and of two with that start the first stored.
		assertEquals("3", dba.getLatestMatch(1000, 1).getId());
		// To come and ending later.
		assertEquals("4", dba.getLatestMatch(1000, 0).getId());
		// Started before: the nearest start.
		assertEquals("6", dba.getLatestMatch(1000, 2).getId());
		// At 1300 nothing starts later, so mode 1 finds no match.
		assertNull(dba.getLatestMatch(1300, 1));
		dba.closeDB();
	}

	@Test
	public void playerAndFriendLookups() {
		DBAdapter dba = new DBAdapter(app);
		dba.insertPlayers(Arrays.asList(new Player("A. Rao", "", "IND01", "", 1, 1), new Player("J. Walker", "", "AUS01", "", 2, 3)));
		// Index in the spinner list, whose first entry is the placeholder.
		assertEquals(2, dba.getIndexOfPlayerByCode("AUS01"));
		// An unknown code gives 0, the placeholder's index.
		assertEquals(0, dba.getIndexOfPlayerByCode("NZL09"));

		assertEquals("", dba.getAllFbIds());
		dba.insertFriends(friend(7, "Cy", "fb"));
		dba.insertFriends(friend(9, "Al", "gmail"));
		dba.insertFriends(friend(5, "Bob", "fb"));
		dba.insertFriends(friend(7, "Cyd", "fb"));
		// The gmail friend is left out and the repeated id 7 appears once, so three fb rows give
		// "5,7".
		assertEquals("5,7", dba.getAllFbIds());
		dba.closeDB();
	}

	private static ContentValues friend(long id, String name, String type) {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("name", name);
		cv.put("type", type);
		return cv;
	}

	@Test
	public void friendSectionPositions() {
		AddFriendsActivity activity = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		DBAdapter dba = new DBAdapter(app);
		for (String name : new String[] { "Amy", "Alan", "Cy", "Cal", "Cole" }) {
			// The name's hash code gives each friend its own id.
			dba.insertFriends(friend(name.hashCode(), name, "fb"));
		}
		FriendsListAdapter adapter = new FriendsListAdapter(activity);
		adapter.addItem("A", new AdFrListAdapter(activity, dba.getItemsForLetter(activity, "A")));
		// A lower-case "c" still finds the C names.
		adapter.addItem("C", new AdFrListAdapter(activity, dba.getItemsForLetter(activity, "c")));
		dba.closeDB();
		// Header A, Amy and Alan fill positions 0 to 2. Header C sits at 3 and its three names at
		// 4 to 6, for 7 rows.
		assertEquals(7, adapter.getCount());
		assertEquals(3, adapter.getPosition("C"));
		// A letter with no section gives the count, 7.
		assertEquals(7, adapter.getPosition("B"));
		assertEquals("C", adapter.getItem(3));
		// Within a section, rows keep the order the friends were stored in, so Cy comes first.
		assertEquals("Cy", ((AdFrListItem) adapter.getItem(4)).getName());
		// Header rows cannot be clicked, and friend rows can.
		assertFalse(adapter.isEnabled(3));
		assertTrue(adapter.isEnabled(4));
		assertEquals("C", ((TextView) adapter.getView(3, null, activity.getListView())).getText().toString());
		// A position past the last row gives null.
		assertNull(adapter.getItem(7));
	}

	@Test
	public void cipherAndServerTimes() throws Exception {
		String secret = Codec.encrypt("asha@example.com", "secret1");
		// Encrypting the same text twice gives different output, yet each one still decrypts.
		assertNotEquals(secret, Codec.encrypt("asha@example.com", "secret1"));
		assertEquals("secret1", Codec.decrypt("asha@example.com", secret));
		try {
			// The wrong username must not give the secret back, whether by throwing or by
			// returning other text.
			assertNotEquals("secret1", Codec.decrypt("ben@example.com", secret));
		} catch (Exception refused) {
		}

		assertEquals(1767323045000L, Utils.getMillis("2026-01-02T03:04:05Z"));
		// Empty, blank, null, the text "null" and unparseable text all give 0.
		for (String noTime : new String[] { "", " ", null, "null", "soon" }) {
			assertEquals(0, Utils.getMillis(noTime));
		}
	}

	@Test
	public void serverErrorsLeaveTheDatabase() throws Exception {
		startServer();
		// The match list's address answering 404, and another answering JSON of the wrong shape.
		assertEquals(-1, HttpUtils.getList(app, HttpUtils.FLAG_MATCH_LIST, HttpUtils.URI_TEAM_LIST));
		assertEquals(-1, HttpUtils.getList(app, HttpUtils.FLAG_MATCH_LIST, "http://game-server.example/getCurrentMatchInfo"));
		DBAdapter dba = new DBAdapter(app);
		// Neither failed download may leave matches in the database.
		assertTrue(dba.getAllMatches().isEmpty());
		dba.closeDB();
	}
}

/*
 * Base class for the Robolectric tests. Before each test it takes the application and empties the
 * static sign-in listener list and the canned Graph answers; after each test it stops any
 * GameServer that was started. Subclasses start the server with the shared DATA and seed
 * preferences so the app looks signed in. They drive background work by idling the main looper
 * until a condition holds.
 */
package com.obrarel.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.facebook.android.AsyncFacebookRunner;
import com.obrarel.android.fb.SessionEvents;
import com.obrarel.android.utils.Codec;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the app's context, the game server of a test, and waiting for the app's background
 * work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Two matches to come (1 and 3), one ended (2); two questions of each type for match 1; two
	 * players a team; two users.
	 */
	protected static final String DATA = "{'matches': ["
			+ "{'id': 1, 'team1name': 'India', 'team2name': 'Australia', 'team1code': 'IND', 'team2code': 'AUS', 'starts_at': '" + GameServer.at(60) + "'},"
			+ "{'id': 2, 'team1name': 'England', 'team2name': 'Pakistan', 'team1code': 'ENG', 'team2code': 'PAK', 'starts_at': '" + GameServer.at(-600) + "',"
			+ " 'ended_at': '" + GameServer.at(-60) + "', 'team1runs': '287', 'team1wickets': '6', 'team2runs': '254', 'team2wickets': '10',"
			+ " 'team1overs': '50', 'team2overs': '47.2', 'match_result': 'England won by 33 runs'},"
			+ "{'id': 3, 'team1name': 'South Africa', 'team2name': 'New Zealand', 'team1code': 'RSA', 'team2code': 'NZL', 'starts_at': '" + GameServer.at(180) + "'}],"
			+ "'questions': ["
			+ "{'id': 11, 'match_id': 1, 'title': 'How many sixes?', 'q_type': 'slider', 'a_type': 'integer', 'a_range_low': '0', 'a_range_high': '30', 'answer_by': '" + GameServer.at(60) + "'},"
			+ "{'id': 12, 'match_id': 1, 'title': 'Run rate?', 'q_type': 'slider', 'a_type': 'float', 'a_range_low': '0', 'a_range_high': '10', 'answer_by': '" + GameServer.at(60) + "'},"
			+ "{'id': 13, 'match_id': 1, 'title': 'Who wins?', 'q_type': 'radio', 'a_type': 'team', 'answer_by': '" + GameServer.at(60) + "'},"
			+ "{'id': 14, 'match_id': 1, 'title': 'Who wins the toss?', 'q_type': 'radio', 'a_type': 'team', 'answer_by': '" + GameServer.at(60) + "'},"
			+ "{'id': 15, 'match_id': 1, 'title': 'Man of the match?', 'q_type': 'dropdown', 'a_type': 'player', 'answer_by': '" + GameServer.at(60) + "'},"
			+ "{'id': 16, 'match_id': 1, 'title': 'Top scorer?', 'q_type': 'dropdown', 'a_type': 'player', 'answer_by': '" + GameServer.at(60) + "'},"
			+ "{'id': 21, 'match_id': 2, 'title': 'Who wins?', 'q_type': 'radio', 'a_type': 'team', 'res_team_code': 'ENG'},"
			+ "{'id': 22, 'match_id': 2, 'title': 'How many sixes?', 'q_type': 'slider', 'a_type': 'integer', 'a_range_high': '30', 'res_int': '7'}],"
			+ "'players': ["
			+ "{'id': 1, 'team_id': 1, 'team_code': 'IND', 'name': 'A. Rao', 'player_code': 'IND01'},"
			+ "{'id': 2, 'team_id': 1, 'team_code': 'IND', 'name': 'K. Mehta', 'player_code': 'IND02'},"
			+ "{'id': 3, 'team_id': 2, 'team_code': 'AUS', 'name': 'J. Walker', 'player_code': 'AUS01'},"
			+ "{'id': 4, 'team_id': 2, 'team_code': 'AUS', 'name': 'T. Brooks', 'player_code': 'AUS02'}],"
			+ "'users': [{'name': 'Asha', 'email': 'asha@example.com', 'password': 'secret1'},"
			+ "{'name': 'Ben', 'email': 'ben@example.com', 'password': 'se&cret=2'}]}";

	protected Application app;
	/**
	 * Stays null unless the test calls startServer, which is why stopServer checks it.
	 */
	protected GameServer server;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Listeners of earlier tests' screens would answer this test's sign-ins.
		authListeners().clear();
		// GRAPH_ANSWERS is static, so answers one test put there would otherwise leak into the
		// next test's Graph requests.
		AsyncFacebookRunner.GRAPH_ANSWERS.clear();
	}

	@After
	public void stopServer() throws Exception {
		if (server != null) server.stop();
	}

	/**
	 * The sign-in listeners SessionEvents holds.
	 */
	protected static List<?> authListeners() throws Exception {
		// The field is private and static, so it is reached by reflection. get(null) returns the
		// live list, so clearing it empties SessionEvents' own listeners.
		Field listeners = SessionEvents.class.getDeclaredField("mAuthListeners");
		listeners.setAccessible(true);
		return (List<?>) listeners.get(null);
	}

	protected void startServer() throws Exception {
		// Each test that calls this gets a server seeded with the same DATA.
		server = GameServer.start(DATA);
	}

	protected SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, so this opens the same "cmprefs" file the app reads.
		return app.getSharedPreferences("cmprefs", 0);
	}

	/**
	 * Stores a login the way LoginActivity does.
	 */
	protected void loggedIn(String email, String password) throws Exception {
		// The password is encrypted with the email as the key string, so reading it back needs
		// that same email. commit writes synchronously, so a screen built right after sees the
		// values.
		prefs().edit().putString("username", email).putString("password", Codec.encrypt(email, password))
				.putBoolean("isLoggedin", true).putBoolean("isRegistered", true).commit();
	}

	/**
	 * Runs the main looper until done is true, while the app's background threads work.
	 */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// The deadline is twenty seconds ahead. Because the condition is checked before each pass,
		// a condition that is already true returns at once without idling.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			// Idling runs queued main-thread work such as onPostExecute and runOnUiThread posts.
			// The short sleep gives real background threads time to post that work.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static Intent waitForStart(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so the getNextStartedActivity call below can
				// still take it.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		// This takes the intent off the queue, so a later check sees only activities started after
		// it.
		return shadowOf(activity).getNextStartedActivity();
	}
}

/*
 * Tests start SplashActivity under Robolectric and check that it starts HomeActivity and finishes
 * itself. The first test sets up a GameServer from a data file. It then reads the stored matches
 * back through DBAdapter and builds HomeActivity from the very intent the splash started, printing
 * its button labels and latest dialog. The second test creates no GameServer and expects the same
 * hand-off with an empty match table.
 */
package com.obrarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.obrarel.android.utils.DBAdapter;
import com.obrarel.android.utils.Match;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app starts at SplashActivity, downloads the match list and opens the home screen. Run
 * alone, it shows what the home screen holds.
 */
public class StartTest extends AppTest {

	@Test
	public void startStoresTheMatchesAndOpensHome() throws Exception {
		// Assigned before the splash is built, since setup() runs the activity's start at once.
		server = new GameServer("stubs/game-server/data.json");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The intent the splash started; its component class name tells which screen comes next.
		Intent home = waitForStart(splash);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		DBAdapter dba = new DBAdapter(app);
		List<Match> matches = dba.getAllMatches();
		dba.closeDB();
		// Relies on getAllMatches keeping a fixed order: England's match first, India's second.
		assertEquals(2, matches.size());
		assertEquals("England", matches.get(0).getTeam1Name());
		assertEquals("India", matches.get(1).getTeam1Name());

		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		// The print below dereferences this dialog, so the home screen must have shown one during
		// setup.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Home screen: " + text(activity, R.id.btn_play) + " | " + text(activity, R.id.btn_invite)
				+ " | " + text(activity, R.id.btn_win) + " | notice: " + shadowOf(notice).getTitle()
				+ " - " + shadowOf(notice).getMessage());
		System.out.println("Matches stored: " + matches.get(0).getTeam1Name() + " vs " + matches.get(0).getTeam2Name()
				+ ", " + matches.get(1).getTeam1Name() + " vs " + matches.get(1).getTeam2Name());
		assertEquals("Play", text(activity, R.id.btn_play));
	}

	@Test
	public void startOpensHomeWithTheServerDown() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
		DBAdapter dba = new DBAdapter(app);
		assertTrue(dba.getAllMatches().isEmpty());
		dba.closeDB();
	}

	/**
	 * Throws ClassCastException if the view with this id is not a Button.
	 */
	private static String text(HomeActivity activity, int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}
}

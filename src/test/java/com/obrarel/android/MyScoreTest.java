/*
 * Opens MyScoreActivity for a logged-in user after an ended match has been answered on the server.
 * It checks the user's own total, the leaderboard rows and their order, and that the how-it-works
 * icon opens a dialog.
 */
package com.obrarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user's total, the leaderboard and the how-it-works dialog.
 */
public class MyScoreTest extends AppTest {

	@Test
	public void scoreLeaderboardAndHowItWorks() throws Exception {
		startServer();
		// The totals asserted below rest on what WinnersTest.answerEndedMatch leaves on the
		// server.
		WinnersTest.answerEndedMatch();
		loggedIn("ben@example.com", "se&cret=2");
		final MyScoreActivity score = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		// The scores load in the background, and the list adapter is set only once they arrive.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return score.getListAdapter() != null;
			}
		});
		assertEquals("1", ((TextView) score.findViewById(R.id.myscore)).getText().toString());
		ListAdapter board = score.getListAdapter();
		assertEquals(2, board.getCount());
		// Rows read "Name - (points)", with Asha's 2 listed above Ben's 1.
		assertEquals("Asha - (2)", board.getItem(0));
		assertEquals("Ben - (1)", board.getItem(1));

		score.findViewById(R.id.hiw).performClick();
		Dialog hiw = ShadowDialog.getLatestDialog();
		assertEquals("How it works", ((TextView) hiw.findViewById(R.id.title)).getText().toString());
		assertTrue(hiw.isShowing());
	}
}

package com.obrarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrarel.android.utils.HttpUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Playing the next match from the home screen: questions, squads, refused and sent answers,
 * and the saved answers shown again.
 */
public class PlayMatchTest extends AppTest {

	@Test
	public void answersAreCheckedSentAndShownAgain() throws Exception {
		// Returns the intent Play starts, so the match can be opened more than once from the same
		// extras.
		Intent play = playFromHome();

		SelectedMatchActivity match = open(play);
		assertEquals("India vs Australia", ((TextView) match.findViewById(R.id.title)).getText().toString());
		LinearLayout box = (LinearLayout) match.findViewById(R.id.scroll_box);
		// Rows 0 and 1 are seek bars, rows 2 and 3 are two-team choices, and rows 4 and 5 are
		// player spinners.
		assertEquals("How many sixes?", ((TextView) box.getChildAt(0).findViewById(R.id.q)).getText().toString());
		Spinner players = (Spinner) box.getChildAt(4).findViewById(R.id.question_spin);
		// Position 3 of the five spinner entries is J. Walker, the entry selected for row 4 below.
		assertEquals(5, players.getCount());
		assertEquals("J. Walker", players.getItemAtPosition(3).toString());

		((SeekBar) box.getChildAt(0).findViewById(R.id.seek)).setProgress(12);
		((SeekBar) box.getChildAt(1).findViewById(R.id.seek)).setProgress(25);
		// The second team is chosen for row 2. Row 3 stays unanswered, so the first submit is
		// refused for "Who wins the toss?".
		box.getChildAt(2).findViewById(R.id.option2).performClick();
		players.setSelection(3);
		match.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please select an option for \"Who wins the toss?\"", ShadowToast.getTextOfLatestToast());

		// With both team rows answered, the check moves on to row 5's unselected player spinner.
		box.getChildAt(3).findViewById(R.id.option1).performClick();
		match.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please select a player", ShadowToast.getTextOfLatestToast());
		((Spinner) box.getChildAt(5).findViewById(R.id.question_spin)).setSelection(1);

		// Logged out, Submit goes through the login options with the answers.
		match.findViewById(R.id.btn_submit).performClick();
		// The gate is started before anything is posted, so no postAnswers line may exist yet.
		Intent gate = shadowOf(match).getNextStartedActivity();
		assertEquals(LoginOptionsActivity.class.getName(), gate.getComponent().getClassName());
		assertTrue(server.posted("postAnswers").isEmpty());
		loggedIn("asha@example.com", "secret1");
		// Delivering RESULT_OK with the login stored sends the answers, then starts
		// AddFriendsActivity.
		shadowOf(match).receiveResult(gate, Activity.RESULT_OK, gate);
		assertEquals(AddFriendsActivity.class.getName(), waitForStart(match).getComponent().getClassName());
		assertEquals("Answers submitted successfully.", ShadowToast.getTextOfLatestToast());
		String posted = server.posted("postAnswers").get(0);
		// The second seek bar's progress of 25 is sent as 2.5, while the first keeps its plain 12.
		// Team and player choices are sent as codes such as AUS and AUS01.
		assertTrue(posted, posted.contains("<a_int>12</a_int>") && posted.contains("<a_float>2.5</a_float>")
				&& posted.contains("<a_team_code>AUS</a_team_code>") && posted.contains("<a_team_code>IND</a_team_code>")
				&& posted.contains("<a_player_code>AUS01</a_player_code>") && posted.contains("<a_player_code>IND01</a_player_code>"));

		// A fresh activity built from the same intent must show the submitted answers back in
		// every row.
		match = open(play);
		box = (LinearLayout) match.findViewById(R.id.scroll_box);
		assertEquals("12", ((TextView) box.getChildAt(0).findViewById(R.id.progress)).getText().toString());
		assertEquals("2.5", ((TextView) box.getChildAt(1).findViewById(R.id.progress)).getText().toString());
		assertTrue(((RadioButton) box.getChildAt(2).findViewById(R.id.option2)).isChecked());
		assertTrue(((RadioButton) box.getChildAt(3).findViewById(R.id.option1)).isChecked());
		assertEquals(3, ((Spinner) box.getChildAt(4).findViewById(R.id.question_spin)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) box.getChildAt(5).findViewById(R.id.question_spin)).getSelectedItemPosition());
	}

	/**
	 * Stopping the server after the home step makes the match download fail.
	 */
	@Test
	public void failedDownloadClosesTheProgressDialog() throws Exception {
		Intent play = playFromHome();
		server.stop();
		server = null;
		// open returns only once the progress dialog is closed, so reaching the alert check proves
		// the failure closed it.
		open(play);
		assertEquals("Connection failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/**
	 * With the game server up and the match list stored, Play on the home screen; returns the
	 * intent it starts.
	 */
	private Intent playFromHome() throws Exception {
		startServer();
		HttpUtils.getList(app, HttpUtils.FLAG_MATCH_LIST, HttpUtils.URI_MATCH_LIST);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_play).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Builds the match screen from the intent and polls until its pd progress dialog is no longer
	 * showing, meaning the download has ended either way.
	 */
	static SelectedMatchActivity open(Intent intent) throws Exception {
		final SelectedMatchActivity match = Robolectric.buildActivity(SelectedMatchActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !match.pd.isShowing();
			}
		});
		return match;
	}
}

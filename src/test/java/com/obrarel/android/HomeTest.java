/*
 * Drives HomeActivity's buttons and records which activity each click starts, read back through
 * Robolectric's shadow. The match list is fetched into the app before the screen opens, so Play
 * has a next match to pass along. Invite and feedback are gated on the login state in the shared
 * preferences. The widget notice is checked across three fresh activity starts.
 */
package com.obrarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.obrarel.android.utils.HttpUtils;
import com.obrarel.android.utils.Match;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen's buttons, its login gate and the widget notice.
 */
public class HomeTest extends AppTest {

	@Test
	public void homeOpensEachScreen() throws Exception {
		startServer();
		// Fetching the list first stores matches, so Play finds a next match and puts it in the
		// intent's match extra.
		HttpUtils.getList(app, HttpUtils.FLAG_MATCH_LIST, HttpUtils.URI_MATCH_LIST);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		home.findViewById(R.id.btn_play).performClick();
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(SelectedMatchActivity.class.getName(), play.getComponent().getClassName());
		Match next = play.getParcelableExtra("match");
		assertEquals("India", next.getTeam1Name());

		home.findViewById(R.id.btn_win).performClick();
		assertEquals(MyScoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Logged out and never registered: Invite goes through the login options first.
		home.findViewById(R.id.btn_invite).performClick();
		Intent gate = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginOptionsActivity.class.getName(), gate.getComponent().getClassName());
		// The gate intent is handed back as its own result data. RESULT_OK is enough for home to
		// go on to AddFriendsActivity.
		shadowOf(home).receiveResult(gate, Activity.RESULT_OK, gate);
		assertEquals(AddFriendsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Registered but logged out: the feedback icon asks for the login.
		prefs().edit().putBoolean("isRegistered", true).commit();
		home.findViewById(R.id.feedback).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Once logged in, Invite skips the gate and starts AddFriendsActivity directly.
		loggedIn("asha@example.com", "secret1");
		home.findViewById(R.id.btn_invite).performClick();
		assertEquals(AddFriendsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetNoticeShowsOnEachStartUntilClose() throws Exception {
		// Each setup() builds a new HomeActivity, so each one gets its own chance to show the
		// notice.
		Robolectric.buildActivity(HomeActivity.class).setup();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Live Score Widget!", shadowOf(first).getTitle());
		first.dismiss();

		Robolectric.buildActivity(HomeActivity.class).setup();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// Only dismissing the first notice does not stop it, so the second start shows a new
		// dialog.
		assertTrue(second != first && second.isShowing());
		// The neutral button is the one that ends the notice. Idling the main looper runs any work
		// that click posted before the next start.
		second.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// The third start must add no shown dialog, so the count is taken just before it.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}

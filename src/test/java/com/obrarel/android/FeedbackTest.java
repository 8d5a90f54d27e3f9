package com.obrarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The feedback icon asks for the login, refuses blank text and sends the feedback.
 */
public class FeedbackTest extends AppTest {

	@Test
	public void feedbackIsSentAfterLogin() throws Exception {
		startServer();
		// Being registered makes the feedback icon go to LoginActivity rather than the login
		// options.
		prefs().edit().putBoolean("isRegistered", true).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.feedback).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login is stored before the result arrives, so the home screen finds the user logged
		// in when it handles RESULT_OK.
		loggedIn("asha@example.com", "secret1");
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, login);

		Dialog feedback = ShadowDialog.getLatestDialog();
		// The first send has empty text, so only the toast appears and nothing should be posted.
		feedback.findViewById(R.id.btn_send).performClick();
		assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.edit_text)).setText("Great game");
		feedback.findViewById(R.id.btn_send).performClick();
		// The post runs in the background, so the test polls for the thank-you toast before it
		// reads the server's lines.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Thanks for your feedback.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Exactly one post shows that the refused blank send never reached the server.
		assertEquals(1, server.posted("addFeedback").size());
		String posted = server.posted("addFeedback").get(0);
		assertTrue(posted, posted.contains("\"title\": \"Great game\"") && posted.contains("\"user\": \"asha@example.com\""));
	}
}

package com.obrarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.EditText;

import com.obrarel.android.utils.Codec;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in with e-mail and password.
 */
public class LoginTest extends AppTest {

	@Test
	public void loginStoresTheLogin() throws Exception {
		startServer();
		// The account added here is what the username field is prefilled with.
		shadowOf(AccountManager.get(app)).addAccount(new Account("ben@example.com", "com.google"));
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("ben@example.com", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());

		((EditText) login.findViewById(R.id.edit_password)).setText("se&cret=2");
		login.findViewById(R.id.btn_login).performClick();
		// The login request runs in the background, and the activity only finishes after it
		// succeeds.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("ben@example.com", prefs().getString("username", null));
		// The stored password is ciphertext keyed by the username, so decrypting with that
		// username must give the plain text back.
		assertEquals("se&cret=2", Codec.decrypt("ben@example.com", prefs().getString("password", null)));
		assertTrue(prefs().getBoolean("isLoggedin", false));
	}

	@Test
	public void fieldChecksAndRefusedLogin() throws Exception {
		startServer();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each refused case fills the fields and clicks login, then reads that click's toast.
		// Every check refuses before a request is sent.
		assertRefused(login, "", "secret1", app.getString(R.string.error_name_blank));
		assertRefused(login, "asha@", "secret1", "Please enter a valid email");
		assertRefused(login, "asha@example.com", "", app.getString(R.string.error_pass_blank));
		assertRefused(login, "asha@example.com", "abc", app.getString(R.string.error_pass_short));
		// No loginByAPI post proves the field checks stopped every refused case locally.
		assertTrue(server.posted("loginByAPI").isEmpty());

		fill(login, "asha@example.com", "wrong1");
		final String failed = "Login failed. Please check your username/password and try again.";
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return failed.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(login.isFinishing());
		// The default is true, so reading false proves the failed login wrote false.
		assertFalse(prefs().getBoolean("isLoggedin", true));
		assertEquals(null, prefs().getString("username", null));
	}

	private static void assertRefused(LoginActivity login, String email, String pass, String error) {
		fill(login, email, pass);
		assertEquals(error, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Fills both fields and presses login, so each call is a full login attempt.
	 */
	private static void fill(LoginActivity login, String email, String pass) {
		((EditText) login.findViewById(R.id.edit_username)).setText(email);
		((EditText) login.findViewById(R.id.edit_password)).setText(pass);
		login.findViewById(R.id.btn_login).performClick();
	}
}

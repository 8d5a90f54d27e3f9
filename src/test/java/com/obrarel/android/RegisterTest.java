/*
 * Covers RegisterActivity with the e-mail locked to the device's Google account. A valid form
 * registers the user, stores the same login preferences as a login does, and the new credentials
 * are then accepted by the server. Each bad field is refused by a toast with no request made. The
 * server's refusal brings up an alert whose positive button leads to LoginActivity, and a stopped
 * server brings up a connection alert.
 */
package com.obrarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.obrarel.android.utils.Codec;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering a new user with the device's Google account.
 */
public class RegisterTest extends AppTest {

	@Test
	public void registerStoresTheLogin() throws Exception {
		startServer();
		// The e-mail field takes this account and is disabled, so the user cannot change it.
		shadowOf(AccountManager.get(app)).addAccount(new Account("cara@example.com", "com.google"));
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText email = (EditText) register.findViewById(R.id.edit_username);
		assertEquals("cara@example.com", email.getText().toString());
		assertFalse(email.isEnabled());

		// Name, password and matching confirmation. The activity finishes only after the server
		// accepts them.
		fill(register, "Cara", "secret3", "secret3");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		});
		assertEquals("Registered successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("cara@example.com", prefs().getString("username", null));
		assertEquals("secret3", Codec.decrypt("cara@example.com", prefs().getString("password", null)));
		assertTrue(prefs().getBoolean("isLoggedin", false));
		// Asking the server directly as another device would, the new e-mail and password must log
		// in.
		assertEquals("true", GameServer.send("POST", "loginByAPI?email=cara@example.com&&password=secret3", "", "", null));
	}

	@Test
	public void fieldChecksAndFailedRegistrations() throws Exception {
		startServer();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.edit_username)).setText("asha@example.com");
		// Each case breaks one field, in the order the checks run: name, password, length,
		// confirmation, and then a mismatch.
		assertRefused(register, "", "secret1", "secret1", R.string.error_name_blank);
		assertRefused(register, "Asha", "", "secret1", R.string.error_pass_blank);
		assertRefused(register, "Asha", "abc", "abc", R.string.error_pass_short);
		assertRefused(register, "Asha", "secret1", "", R.string.error_conf_pass_blank);
		assertRefused(register, "Asha", "secret1", "secret2", R.string.error_conf_pass_mismatch);

		// The server refuses this registration, so the alert appears instead of a finish.
		fill(register, "Asha", "secret1", "secret1");
		AlertDialog failed = waitForDialog("Registration failed");
		// The positive button leads to LoginActivity, and idling runs the work that click posted.
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs().getBoolean("isLoggedin", false));

		// With the server gone, a valid form fails at the connection instead.
		server.stop();
		server = null;
		fill(register, "Dev", "secret4", "secret4");
		waitForDialog("Connection failed");
	}

	/**
	 * Besides the toast, no addNewUserByAPI post may exist, which proves the refusal happened
	 * before any request.
	 */
	private void assertRefused(RegisterActivity register, String name, String pass, String confirm, int error) {
		fill(register, name, pass, confirm);
		assertEquals(app.getString(error), ShadowToast.getTextOfLatestToast());
		assertTrue(server.posted("addNewUserByAPI").isEmpty());
	}

	private static void fill(RegisterActivity register, String name, String pass, String confirm) {
		((EditText) register.findViewById(R.id.edit_user)).setText(name);
		((EditText) register.findViewById(R.id.edit_password)).setText(pass);
		((EditText) register.findViewById(R.id.edit_conf_password)).setText(confirm);
		register.findViewById(R.id.btn_reg).performClick();
	}

	/**
	 * Polls until the latest alert dialog has this title, so an earlier dialog still being the
	 * latest does not end the wait.
	 */
	private static AlertDialog waitForDialog(final String title) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && title.equals(shadowOf(dialog).getTitle().toString());
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}

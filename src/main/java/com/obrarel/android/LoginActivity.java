/*
 * Collects an email and password, checks them locally, then logs in on a background task and
 * records the outcome in the shared "cmprefs" preferences. The email field is prefilled from the
 * saved username or, when none is saved, from the first Google account on the device. LoginTask
 * shows a progress dialog, posts the URL-encoded credentials through HttpUtils.login, and treats
 * any reply containing "true" or "success" as success. On success it stores the username and
 * encrypted password and finishes with RESULT_OK. A failure only shows a toast and keeps the form
 * open, while the cancel button finishes with RESULT_CANCELED.
 */
package com.obrarel.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrarel.android.fb.FBMe;
import com.obrarel.android.utils.Codec;
import com.obrarel.android.utils.CustomTypeface;
import com.obrarel.android.utils.HttpUtils;
import com.obrarel.android.utils.Utils;
import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;

public class LoginActivity extends Activity {

	private static final String TAG = "ObraRel";
	/**
	 * Same preferences file that HomeActivity reads the login flags from.
	 */
	private final String PREFS = "cmprefs";

	TextView txt_username, txt_password, title;
	EditText email, password;
	Button cancel, submit;
	Spinner spinner;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	Typeface tp;
	ProgressDialog pd;
	LoginTask lrTask;
	/**
	 * Names of the device's Google accounts; filled only when no username is saved.
	 */
	String names[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		editor = prefs.edit();

		tp = CustomTypeface.getInstance(this).getTypeface();

		((TextView) findViewById(R.id.txt_password)).setTypeface(tp);

		((TextView) findViewById(R.id.txt_username)).setTypeface(tp);

		((TextView) findViewById(R.id.title)).setTypeface(tp);

		spinner = (Spinner) findViewById(R.id.username_spin);

		password = (EditText) findViewById(R.id.edit_password);
		password.requestFocus(EditText.FOCUS_DOWN);
		password.setTypeface(tp);

		email = (EditText) findViewById(R.id.edit_username);
		email.setTypeface(tp);

		String mail = prefs.getString("username", "");
		if (Utils.isBlank(mail)) {
			// No saved user: prefill with the first Google account on the device
			AccountManager manager = AccountManager.get(this);
			Account[] accounts = manager
					.getAccountsByType("com.google");
			int size = accounts.length;
			names = new String[size];
			for (int i = 0; i < size; i++) {
				names[i] = accounts[i].name;
			}
			// The spinner is hidden and the text field is used; with no accounts the field stays
			// empty.
			spinner.setVisibility(View.GONE);
			email.setVisibility(View.VISIBLE);
			if (size > 0) {
				email.setText(names[0]);
			}
		} else {
			email.setText(mail);
		}
		submit = (Button) findViewById(R.id.btn_login);
		submit.setTypeface(tp);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mail = email.getText().toString();
				String pass = password.getText().toString();
				// Checks run in order and stop at the first failure, moving focus to the field at
				// fault; for example, a valid email with the password "ab12" has 4 characters and
				// gets the too-short message.
				if (Utils.isBlank(mail)) {
					Toast.makeText(LoginActivity.this,
							R.string.error_name_blank, Toast.LENGTH_LONG)
							.show();
					email.requestFocus(EditText.FOCUS_DOWN);
				} else if (!Utils.isEmailValid(mail)) {
					Toast.makeText(LoginActivity.this,
							"Please enter a valid email", Toast.LENGTH_LONG)
							.show();
					email.requestFocus(EditText.FOCUS_DOWN);
				} else if (Utils.isBlank(pass)) {
					Toast.makeText(LoginActivity.this,
							R.string.error_pass_blank, Toast.LENGTH_LONG)
							.show();
					password.requestFocus(EditText.FOCUS_DOWN);
				} else if (pass.length() < 6) {
					Toast.makeText(LoginActivity.this,
							R.string.error_pass_short, Toast.LENGTH_LONG)
							.show();
					password.requestFocus(EditText.FOCUS_DOWN);
				} else {
					lrTask = new LoginTask();
					lrTask.execute(mail, pass);
				}
			}
		});

		cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setTypeface(tp);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// HomeActivity only acts on RESULT_OK, so cancelling leaves it on its own screen.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	class LoginTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is indeterminate and cancelable; cancelling it dismisses it and
			// interrupts the task, after which onPostExecute does not run.
			pd = ProgressDialog.show(LoginActivity.this, "Please wait",
					"Logging in..", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							pd.dismiss();
							lrTask.cancel(true);
						}
					});

		}

		@Override
		protected String doInBackground(String... param) {
			// Request body joins URL-encoded values, separated by "&&".
			String params = "email=" + Uri.encode(param[0]) + "&&password=" + Uri.encode(param[1]);
			String status = HttpUtils.login(LoginActivity.this, params);
			// No answer from the server is a failed login.
			if (status == null) {
				status = "";
			}

			// Both flags are written on every attempt, so a failed reply stores false and clears
			// an earlier login; a reply such as "login success" sets both true.
			editor.putBoolean("isLoggedin", status.contains("true")
					|| status.contains("success"));
			editor.putBoolean("isRegistered", status.contains("true")
					|| status.contains("success"));

			try {
				if (status.contains("true") || status.contains("success")) {
					// The stored password is the encrypted form produced from the email and
					// password together; the plain password is not kept.
					String encr_pass = Codec.encrypt(param[0], param[1]);
					editor.putString("username", param[0]);
					editor.putString("password", encr_pass);

					Facebook mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
					// With a valid Facebook session, the user's Facebook id, name and access token
					// are sent to the server as well.
					if (mFacebook.isSessionValid()) {
						FBMe meObject = FBMe.getInstance();
						HttpUtils.sendFbMe(LoginActivity.this,
								meObject.getId(), meObject.getName(),
								mFacebook.getAccessToken());
					}
				}
			} catch (Exception e) {
				// Any failure here is only logged; the flags set above are still committed below.
				e.printStackTrace();
			}

			// One commit saves everything before the result reaches onPostExecute, so HomeActivity
			// sees the new flags when it resumes.
			editor.commit();

			return status;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// A value of 1 replaces pd with a second dialog, which the cancel listener and
			// onPostExecute then dismiss.
			if (values[0] == 1) {
				pd = ProgressDialog.show(LoginActivity.this, "Please wait",
						"Sending your answers...", true, true,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								pd.dismiss();
								lrTask.cancel(true);
							}
						});
			}

		}

		@Override
		protected void onPostExecute(String status) {
			super.onPostExecute(status);

			// status is never null here because doInBackground turns a null reply into an empty
			// string.
			String toast = null;
			// The same replies as for the stored flags count as success.
			if (status.contains("true") || status.contains("success")) {
				toast = "Logged in";
				Toast.makeText(LoginActivity.this, toast, Toast.LENGTH_LONG)
						.show();

				// Returning the launching intent with RESULT_OK lets HomeActivity continue to the
				// feature that needed the login.
				setResult(RESULT_OK, getIntent());
				finish();
			} else {
				toast = "Login failed. Please check your username/password and try again.";
				Toast.makeText(LoginActivity.this, toast, Toast.LENGTH_LONG)
						.show();
			}
			pd.dismiss();
		}
	}

}

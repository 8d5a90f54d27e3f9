/*
 * Offers three ways into an account: a login screen, a registration screen, or a Facebook sign-in
 * that registers or logs in with the profile's email. The Facebook session is first restored
 * through SessionStore, then overwritten by an encrypted token and expiry kept in the "cmprefs"
 * preferences. If the session is not valid, authorize runs and saves the new token. FBAuthListener
 * is registered with SessionEvents so that a reported success reruns getFBDetails, which then asks
 * for "me". FBMeRequestListener stores the profile and talks to the server. Results from the child
 * login and registration screens are passed back unchanged and this screen closes.
 */
package com.obrarel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.obrarel.android.fb.BaseRequestListener;
import com.obrarel.android.fb.FBMe;
import com.obrarel.android.fb.SessionEvents;
import com.obrarel.android.fb.SessionEvents.AuthListener;
import com.obrarel.android.fb.SessionStore;
import com.obrarel.android.utils.Codec;
import com.obrarel.android.utils.CustomTypeface;
import com.obrarel.android.utils.HttpUtils;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOptionsActivity extends Activity {

	TextView reg;
	Button login, fb;
	/**
	 * The same preferences file that MatchListActivity reads for isLoggedin and isRegistered.
	 */
	private final String PREFS = "cmprefs";
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	Typeface tp;

	private static final String TAG = "ObraRel";
	private static final int DIALOG_REG_FAILED = 1;

	ProgressDialog pd;

	/* fb vars */
	Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Held in a field so the same instance added in onCreate can be removed in onDestroy.
	 */
	private final FBAuthListener authListener = new FBAuthListener();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regoptions);

		prefs = this.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		editor = prefs.edit();

		tp = CustomTypeface.getInstance(this).getTypeface();

		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		SessionStore.restore(mFacebook, this);
		SessionEvents.addAuthListener(authListener);

		// Extras may be null, so "ans" is forwarded to the child screens only when extras are
		// present.
		final Bundle extras = getIntent().getExtras();

		TextView title = (TextView) findViewById(R.id.txt);
		title.setTypeface(tp);

		login = (Button) findViewById(R.id.btn_login);
		login.setTypeface(tp);
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginOptionsActivity.this,
						LoginActivity.class);
				if (extras != null) {
					i.putExtra("ans", extras.getString("ans"));
				}
				// Request code 1 marks the login screen and 25 marks registration;
				// onActivityResult relays both the same way.
				startActivityForResult(i, 1);
			}
		});

		fb = (Button) findViewById(R.id.btn_fb);
		fb.setTypeface(tp);
		fb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				getFBDetails();
			}
		});

		reg = (TextView) findViewById(R.id.btn_reg);
		reg.setTypeface(tp);
		reg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent reg = new Intent(LoginOptionsActivity.this,
						RegisterActivity.class);
				if (extras != null) {
					reg.putExtra("ans", extras.getString("ans"));
				}
				startActivityForResult(reg, 25);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SessionEvents.removeAuthListener(authListener);
	}

	/**
	 * Reads the stored token ("ak") and expiry ("ei") into mFacebook before checking the session.
	 * Any exception while reading or decrypting leaves mFacebook as SessionStore restored it.
	 */
	private void getFBDetails() {
		try {
			String accessToken = Codec.decrypt(
					"YOUR_ENCRYPTION_KEY",
					prefs.getString("ak", null));
			// With no stored expiry this is 0L.
			long expire_in = prefs.getLong("ei",
					0L);
			mFacebook.setAccessExpires(expire_in);
			mFacebook.setAccessToken(accessToken);
		} catch (Exception e) {
		}

		// A valid session skips the dialog and goes straight to the "me" request. Otherwise the
		// user is asked for the four listed permissions.
		if (!mFacebook.isSessionValid()) {
			mFacebook.authorize(this, new String[] { "email",
					"publish_stream", "offline_access", "read_friendlists" },
					new DialogListener() {

						@Override
						public void onComplete(Bundle values) {
							// With null values nothing is saved and no success event is fired.
							if (values != null) {
								long expires_in = Long.parseLong(values
										.getString("expires_in"));
								String access_token = values
										.getString("access_token");
								mFacebook.setAccessExpires(expires_in);
								mFacebook.setAccessExpiresIn(expires_in + "");
								mFacebook.setAccessToken(access_token);

								try {
									String encr = Codec.encrypt(
											"YOUR_ENCRYPTION_KEY",
											access_token);
									editor.putString(
											"ak",
											encr);
									// Saves the value read back from mFacebook, so the next
									// getFBDetails passes the same number to setAccessExpires.
									editor.putLong(
											"ei",
											mFacebook.getAccessExpires());
									editor.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Through FBAuthListener this leads back into getFBDetails, which
								// now takes the "me" branch.
								SessionEvents.onLoginSuccess();
							}

						}

						@Override
						public void onFacebookError(FacebookError error) {
							// Errors and cancellation are only reported to SessionEvents;
							// FBAuthListener.onAuthFail ignores them.
							SessionEvents.onLoginError(error.getMessage());
						}

						@Override
						public void onError(DialogError error) {
							SessionEvents.onLoginError(error.getMessage());
						}

						@Override
						public void onCancel() {
							SessionEvents.onLoginError("Action Canceled");
						}
					});
		} else {
			mAsyncRunner.request("me", new FBMeRequestListener());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_REG_FAILED builds a dialog; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_REG_FAILED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("Registration failed");
			builder.setMessage("You are already registered. Tap on Login to continue.");
			builder.setPositiveButton(R.string.login,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent lwa = new Intent(LoginOptionsActivity.this,
									LoginActivity.class);
							// Reads "ans" straight from the launching intent, giving null when it
							// is absent.
							lwa.putExtra("ans", getIntent()
									.getStringExtra("ans"));
							startActivityForResult(lwa, 1);
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							setResult(RESULT_CANCELED);
							finish();
						}
					});
			dialog = builder.create();
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		FlurryAgent.onEvent("In - Registration Options Page");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to authorizeCallback first, since the Facebook authorize flow started
		// here finishes through this callback.
		mFacebook.authorizeCallback(requestCode, resultCode, data);

		// Request codes other than 1 and 25 fall through without setting a result or finishing.
		switch (requestCode) {
		case 25:
			setResult(resultCode, data);
			finish();
			break;
		case 1:
			setResult(resultCode, data);
			finish();
			break;
		}
	}

	/**
	 * Callback for fetching the current user's profile and registering or
	 * logging in with it.
	 */
	public class FBMeRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response, final Object state) {
			try {
				JSONObject json = Util.parseJson(response);

				// A missing field throws JSONException, which is caught below, so nothing is saved
				// or sent.
				final String email = json.getString("email");
				final String name = json.getString("name");
				final long id = json.getLong("id");

				FBMe meObject = FBMe.getInstance();
				meObject.setId(json.getLong("id"));
				meObject.setName(name);
				meObject.setFirst_name(json.getString("first_name"));
				meObject.setLast_name(json.getString("last_name"));
				meObject.setLink(json.getString("link"));
				meObject.setGender(json.getString("gender"));
				meObject.setLocale(json.getString("locale"));
				meObject.setEmail(email);

				// registration
				editor.putString("name", name);
				// These preferences are committed before the server is contacted, so they are
				// already set whatever the server replies.
				editor.putLong("id", id);
				editor.putBoolean("isRegistered", true);
				editor.putBoolean("isLoggedin", true);
				final String encr_pass = Codec.encrypt(email, "password");
				editor.putString("username", email);
				editor.putString("password", encr_pass);

				editor.commit();

				String params = "name=" + Uri.encode(name) + "&&email=" + Uri.encode(email)
						+ "&&pass=" + "password" + "&&cpass=" + "password";
				String result = HttpUtils.register(LoginOptionsActivity.this,
						params);
				// A reply containing "failed" is taken to mean the email is already registered.
				// The same credentials are then used for login, where a reply containing "true"
				// counts as success and anything else shows DIALOG_REG_FAILED.
				if (result.contains("failed")) {
					String params2 = "email=" + Uri.encode(email) + "&&password="
							+ "password";
					result = HttpUtils
							.login(LoginOptionsActivity.this, params2);
					if (result.contains("true")) {
						HttpUtils.sendFbMe(LoginOptionsActivity.this, id, name,
								mFacebook.getAccessToken());
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								setResult(RESULT_OK,
										LoginOptionsActivity.this.getIntent());
								finish();

							}
						});

					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showDialog(DIALOG_REG_FAILED);
							}
						});
					}

				} else {
					// Registration accepted: the profile and token are sent, and the launching
					// intent is returned with RESULT_OK.
					HttpUtils.sendFbMe(LoginOptionsActivity.this, id, name,
							mFacebook.getAccessToken());
					setResult(RESULT_OK, LoginOptionsActivity.this.getIntent());
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reruns getFBDetails after SessionEvents reports a successful authorization.
	 */
	public class FBAuthListener implements AuthListener {

		@Override
		public void onAuthSucceed() {
			getFBDetails();
		}

		@Override
		public void onAuthFail(String error) {
		}

	}
}

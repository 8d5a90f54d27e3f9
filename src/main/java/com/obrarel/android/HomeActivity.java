/*
 * Shows the home screen: play opens SelectedMatchActivity with the latest match from the database,
 * invite opens AddFriendsActivity, win opens MyScoreActivity, and the feedback image opens a
 * feedback dialog. Invite and feedback first require the "isLoggedin" flag in the "cmprefs"
 * preferences. Without that flag the user is sent to a login screen under request code 1 or 50,
 * and onActivityResult resumes the original action only on RESULT_OK. Dialogs are built on demand
 * in onCreateDialog by id, and the database adapter lives from onCreate to onDestroy.
 */
package com.obrarel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrarel.android.utils.CustomTypeface;
import com.obrarel.android.utils.DBAdapter;
import com.obrarel.android.utils.Utils;
import com.flurry.android.FlurryAgent;

public class HomeActivity extends Activity {

	/**
	 * Opened in onCreate and closed in onDestroy; the play button reads the latest match from it.
	 */
	DBAdapter dba;
	Button play, invite, win;
	Typeface tp;
	SharedPreferences prefs;
	/**
	 * Editor for the prefs file; the widget dialog's Close button writes through it.
	 */
	SharedPreferences.Editor editor;
	SendFeedbackTask sfTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		tp = CustomTypeface.getInstance(this).getTypeface();
		prefs = getSharedPreferences("cmprefs", MODE_PRIVATE);
		editor = prefs.edit();
		dba = new DBAdapter(this);

		play = (Button) findViewById(R.id.btn_play);
		play.setTypeface(CustomTypeface.getInstance(this).getTypeface());
		play.setOnClickListener(onClickListener);

		invite = (Button) findViewById(R.id.btn_invite);
		invite.setTypeface(CustomTypeface.getInstance(this).getTypeface());
		invite.setOnClickListener(onClickListener);

		win = (Button) findViewById(R.id.btn_win);
		win.setTypeface(CustomTypeface.getInstance(this).getTypeface());
		win.setOnClickListener(onClickListener);
		
		ImageView feedback = (ImageView) findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A registered user who is not logged in gets LoginActivity, anyone else
				// LoginOptionsActivity, and request code 50 brings a successful login back to the
				// feedback dialog.
				if (prefs.getBoolean("isLoggedin", false) == false) {
					Intent intent;
					if (prefs.getBoolean("isRegistered", false) == true) {
						intent = new Intent(HomeActivity.this,
								LoginActivity.class);
					} else {
						intent = new Intent(HomeActivity.this,
								LoginOptionsActivity.class);
					}
					startActivityForResult(intent, 50);
				} else {
					
					showDialog(0);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();

		// The flag defaults to true, so the widget notice appears on every start until its Close
		// button stores false.
		if (prefs.getBoolean("showWidgetDialog", true))
			showDialog(1);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dba.closeDB();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_play:

				Intent i = new Intent(HomeActivity.this,
				SelectedMatchActivity.class);
				// The match found from the current time in milliseconds is passed as the "match"
				// extra.
				i.putExtra("match",
				dba.getLatestMatch(System.currentTimeMillis(), 1));
				startActivity(i);
				break;

			case R.id.btn_invite:

				// Reads the same prefs file as the field, so both see the flags LoginActivity
				// commits; request code 1 sends a successful login on to AddFriendsActivity.
				SharedPreferences prefs = getSharedPreferences(
						"cmprefs", MODE_PRIVATE);

				if (prefs.getBoolean("isLoggedin", false) == false) {
					Intent intent;
					if (prefs.getBoolean("isRegistered", false) == true) {
						intent = new Intent(HomeActivity.this,
								LoginActivity.class);
					} else {
						intent = new Intent(HomeActivity.this,
								LoginOptionsActivity.class);
					}
					startActivityForResult(intent, 1);
				} else {
					startActivity(new Intent(HomeActivity.this,
							AddFriendsActivity.class));
				}
				break;

			case R.id.btn_win:

				startActivity(new Intent(HomeActivity.this, 
						MyScoreActivity.class));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds dialog 0, the feedback form, and dialog 1, the widget notice; any other id returns
	 * null. showDialog caches each built dialog by id and reuses it on later calls.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dg = null;
		switch (id) {
		case 0:
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			RelativeLayout rl = (RelativeLayout) LayoutInflater
					.from(this).inflate(R.layout.feedback, null);

			TextView tv = (TextView) rl.findViewById(R.id.title);
			tv.setTypeface(tp);

			final EditText edt = (EditText) rl
					.findViewById(R.id.edit_text);
			edt.setTypeface(tp);

			Button send = (Button) rl.findViewById(R.id.btn_send);
			send.setTypeface(tp);
			send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String title = edt.getText().toString();
					// Blank text stops with a toast and starts no task; the dialog stays open.
					if (Utils.isBlank(title)) {
						Toast.makeText(HomeActivity.this,
								"Please enter your feedback",
								Toast.LENGTH_SHORT).show();
						return;
					}
					sfTask = new SendFeedbackTask(HomeActivity.this, 0);
					sfTask.execute(title);
				}
			});

			Button cancel = (Button) rl.findViewById(R.id.btn_cancel);
			cancel.setTypeface(tp);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing rather than dismissing drops the cached dialog, so the next
					// showDialog(0) builds a fresh, empty form.
					removeDialog(id);
				}
			});

			ad.setView(rl);
			dg = ad.create();
			break;

		case 1:
			AlertDialog.Builder ad2 = new AlertDialog.Builder(this);
			ad2.setTitle("Live Score Widget!");
			ad2.setIcon(R.drawable.icon);
			ad2.setMessage("Checkout the new live score widget"
					+ " and get the latest scores every minute. \n\n"
					+ "Access the widget from your Home screen's Widget menu.");
			ad2.setNeutralButton("Close",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// Committing false keeps onStart from showing this notice again.
							editor.putBoolean("showWidgetDialog", false);
							editor.commit();
						}
					});
			dg = ad2.create();
			break;

		default:
			break;
		}
		return dg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK continues the original action; a cancelled login leaves the user on this
		// screen.
		switch (requestCode) {
		case 1:
			if (resultCode==RESULT_OK) {			
			startActivity(new Intent(HomeActivity.this, AddFriendsActivity.class));
			}
			break;
		case 50:
			if (resultCode==RESULT_OK)
			showDialog(0);
			break;
		default:
			break;
		}
		
	}
}

/*
 * Lists every match stored in the local database. GetMatchListTask loads it behind a cancelable
 * progress dialog each time the screen starts. Tapping a row opens SelectedMatchActivity with that
 * Match. The feedback icon opens feedback dialog 0 when "cmprefs" marks the user as logged in.
 * Otherwise it starts a login screen with request code 50, and a RESULT_OK return opens the
 * dialog. Non-blank feedback text is handed to SendFeedbackTask.
 */
package com.obrarel.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrarel.android.utils.CustomTypeface;
import com.obrarel.android.utils.DBAdapter;
import com.obrarel.android.utils.Match;
import com.obrarel.android.utils.Utils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class MatchListActivity extends ListActivity {

	/**
	 * Replaced in onStart and filled by GetMatchListTask. Its indexes match the list row
	 * positions.
	 */
	private List<Match> matchList;
	DBAdapter dba;
	int action;
	private MatchListAdapter listAdapter;
	GetMatchListTask task;

	TextView title;
	Typeface tp;

	ProgressDialog pd;
	SendFeedbackTask sfTask = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matchlist);

		tp = CustomTypeface.getInstance(this).getTypeface();
		title = (TextView) findViewById(R.id.name);
		title.setTypeface(CustomTypeface.getInstance(MatchListActivity.this)
				.getTypeface());

		ImageView feedback = (ImageView) findViewById(R.id.feedback);
		feedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences prefs = MatchListActivity.this
						.getSharedPreferences("cmprefs",
								Context.MODE_PRIVATE);
				if (!prefs.getBoolean("isLoggedin", false)) {
					Intent login;
					// A registered user goes straight to LoginActivity; anyone else gets
					// LoginOptionsActivity.
					if (prefs.getBoolean("isRegistered", false)) {
						login = new Intent(MatchListActivity.this,
								LoginActivity.class);
					} else {
						login = new Intent(MatchListActivity.this,
								LoginOptionsActivity.class);
					}
					startActivityForResult(login, 50);
				} else {
					showDialog(0);
				}

			}
		});

	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this, SelectedMatchActivity.class);
		// The position indexes matchList, the same list handed to the adapter.
		i.putExtra("match", matchList.get(position));
		startActivity(i);
	}

	/**
	 * Back cancels the load task and closes the screen. Other keys return false and are left
	 * unhandled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			task.cancel(true);
			finish();
			handled = true;
			break;
		}
		return handled;
	};

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();

		// A fresh list and a new task on each start, so returning to the screen reloads from the
		// database.
		matchList = new ArrayList<Match>();

		task = new GetMatchListTask();
		task.execute();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		Dialog dialog = null;
		switch (id) {
		// showDialog keeps this dialog after it is first built. Cancel calls removeDialog(id) to
		// discard it, so the next showDialog(0) builds a new one with an empty text field.
		case 0:
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.feedback, null);

			TextView tv = (TextView) rl.findViewById(R.id.title);
			tv.setTypeface(tp);

			final EditText edt = (EditText) rl.findViewById(R.id.edit_text);
			edt.setTypeface(tp);

			final Button send = (Button) rl.findViewById(R.id.btn_send);
			send.setTypeface(tp);
			send.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String title = edt.getText().toString();
					// Blank input only shows a toast; nothing is sent.
					if (Utils.isBlank(title)) {
						Toast.makeText(MatchListActivity.this,
								"Please enter your feedback", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					sfTask = new SendFeedbackTask(MatchListActivity.this, 0);
					sfTask.execute(title);
				}
			});

			final Button cancel = (Button) rl.findViewById(R.id.btn_cancel);
			cancel.setTypeface(tp);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(id);
				}
			});
			ad.setView(rl);
			dialog = ad.create();
			break;
		}
		return dialog;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 50:
			if (resultCode == RESULT_OK) {
				// A successful login from the feedback icon opens the feedback dialog straight
				// away.
				showDialog(0);
			}
			break;
		}
	};

	class GetMatchListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the progress dialog also cancels the task and leaves the screen.
			pd = ProgressDialog.show(MatchListActivity.this, "Please wait",
					"Getting match list", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							pd.dismiss();
							task.cancel(true);
							finish();
						}
					});
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Opened and closed here, so leaving the screen cannot close it mid-query.
			DBAdapter dba = new DBAdapter(MatchListActivity.this);
			// onPostExecute runs on the main thread after this returns, so the adapter gets the
			// loaded list.
			matchList = dba.getAllMatches();
			dba.closeDB();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			listAdapter = new MatchListAdapter(MatchListActivity.this,
					matchList);
			setListAdapter(listAdapter);

			// Dismissed only after the adapter is set.
			pd.dismiss();
		}

	}
}

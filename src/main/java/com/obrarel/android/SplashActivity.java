package com.obrarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obrarel.android.utils.HttpUtils;

/**
 * The app's start: shows the splash while the match list downloads into the database, then opens
 * the home screen, whatever the download gave.
 */
public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new GetMatchListTask().execute();
	}

	class GetMatchListTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// The result is not checked. onPostExecute opens the home screen whether or not the
			// download worked.
			return HttpUtils.getList(SplashActivity.this, HttpUtils.FLAG_MATCH_LIST, HttpUtils.URI_MATCH_LIST);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			startActivity(new Intent(SplashActivity.this, HomeActivity.class));
			// Finishing here keeps Back on the home screen from returning to the splash.
			finish();
		}
	}
}

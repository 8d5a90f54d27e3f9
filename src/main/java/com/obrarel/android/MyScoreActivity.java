/*
 * Shows the user's total score and a leaderboard list, both loaded off the UI thread by
 * GetScoreTask, which onCreate starts. When HttpUtils.getList returns 1, the background step reads
 * the total from the "cmprefs" preferences and publishes it as progress, so the score text is set
 * on the UI thread. It then returns the leaderboard rows, which become the list adapter.
 * onCreateDialog builds two managed dialogs: id 1 from the hiw layout, and id 0 for feedback. The
 * feedback dialog opens only for a logged-in user, either at once or after a login screen returns
 * RESULT_OK for request 50.
 */
package com.obrarel.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrarel.android.utils.CustomTypeface;
import com.obrarel.android.utils.HttpUtils;
import com.obrarel.android.utils.Utils;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class MyScoreActivity extends ListActivity {
	
	TextView myscore;
	TextView leaderboard;
	ImageView hiw;
	TextView empty;
	Typeface tp;
	ProgressDialog pd;
	/**
	 * Kept in a field so the progress dialog's cancel listener can reach and cancel the running
	 * load.
	 */
	GetScoreTask task;
	SendFeedbackTask sfTask;
	
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        
        this.setContentView(R.layout.myscore); 
        
        tp = CustomTypeface.getInstance(this).getTypeface();
        
        myscore = (TextView)this.findViewById(R.id.myscore);
        myscore.setTypeface(tp);
        leaderboard = (TextView)this.findViewById(R.id.lb);
        leaderboard.setTypeface(tp);
        hiw = (ImageView)this.findViewById(R.id.hiw);
        hiw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(1);				
			}
		});
        
        ImageView feedback = (ImageView)this.findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences("cmprefs", MODE_PRIVATE);
				boolean isLoggedIn = prefs.getBoolean("isLoggedin", false);
				// A user who is not logged in goes to LoginActivity if registered, otherwise to
				// LoginOptionsActivity; request code 50 lets onActivityResult open the feedback
				// dialog after a successful login.
				if(!isLoggedIn) {
				    Intent i;
				    boolean isRegistered = prefs.getBoolean("isRegistered", false);
				    if(isRegistered) {
				    	i = new Intent(MyScoreActivity.this, LoginActivity.class);
				    } else {				
					    i = new Intent(MyScoreActivity.this, LoginOptionsActivity.class);
				    }
				    startActivityForResult(i, 50);
			    } else {
				    showDialog(0);
			    }				
			}
		});
                
        empty = (TextView)this.findViewById(android.R.id.empty);
        empty.setTypeface(tp);
        // A new load starts on every onCreate, so a recreated activity fetches the score again.
        task = new GetScoreTask();
        task.execute();
	}
	
	/**
	 * Called on the first showDialog for each id; both cases inflate a layout, apply the shared
	 * typeface and wrap the view in an AlertDialog, and any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dg = null;
		switch(id) {
			case 1:
				AlertDialog.Builder ad = new AlertDialog.Builder(this);				
				RelativeLayout rl = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.hiw, null);
				
				TextView title = (TextView)rl.findViewById(R.id.title);
				title.setTypeface(tp);
				
				TextView text = (TextView)rl.findViewById(R.id.text);
				text.setTypeface(tp);
				
				Button close = (Button)rl.findViewById(R.id.btn_close);
				close.setTypeface(tp);
				
				close.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// removeDialog drops the managed dialog, so the next showDialog(1) calls
						// onCreateDialog and inflates a fresh view.
						removeDialog(id);
					}
				});
				 
				ad.setView(rl);
				dg = ad.create();				
				break;
				
			case 0:
				ad = new AlertDialog.Builder(this);
				rl = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.feedback, null);
				
				title = (TextView)rl.findViewById(R.id.title);
				title.setTypeface(tp);
									
				final  EditText edt = (EditText)rl.findViewById(R.id.edit_text);	
				edt.setTypeface(tp);
				
				Button send = (Button)rl.findViewById(R.id.btn_send);
				send.setTypeface(tp);
				send.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String title = edt.getText().toString();
						// Blank feedback only shows a toast; no task starts and the dialog stays
						// open.
						if(Utils.isBlank(title)) {
							Toast.makeText(MyScoreActivity.this, "Please enter your feedback", Toast.LENGTH_SHORT).show();
						} else {
							// Each press creates and runs a new task, with the entered text as its
							// only argument.
							sfTask = new SendFeedbackTask(MyScoreActivity.this, 0);
							sfTask.execute(new String[]{title});
						}
					}
				});
				
				Button cancel = (Button)rl.findViewById(R.id.btn_cancel);
				cancel.setTypeface(tp);
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						removeDialog(id);						
					}
				});
				 
				ad.setView(rl);
				dg = ad.create();				
				break;	
		}
		return dg;
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The session starts here and ends in onStop, so each visible period counts as one
		// session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}
	
	public void onStop() {
		super.onStop();		
		FlurryAgent.onEndSession(this);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) { 
        // Each item's group id equals its item id, because onOptionsItemSelected switches on the
        // group.
        menu.add(1, 1, 0, R.string.matches)
        .setIcon(android.R.drawable.ic_menu_agenda);        
        menu.add(3, 3, 0, R.string.addfr)
        .setIcon(android.R.drawable.ic_menu_share);
        return(true);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDone=false;
		
		// A group that matches no case returns false, leaving the item to the framework.
		switch(item.getGroupId()) {			
			case 1:
				startActivity(new Intent(MyScoreActivity.this, MatchListActivity.class));
				isDone=true;
				break;
				
			case 2:
				startActivity(new Intent(MyScoreActivity.this, MyScoreActivity.class));
				isDone=true;
				break;
				
			case 3:
				startActivity(new Intent(MyScoreActivity.this, AddFriendsActivity.class));
				isDone=true;
				break;
        }
		
		return(isDone);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		    case 50:
			    // Only a successful login opens the feedback dialog; a cancelled login does
			    // nothing.
			    if(resultCode == RESULT_OK) {
				    showDialog(0);
			    }
			    break;				
		}		
	}
	
	private class GetScoreTask extends AsyncTask<Void, Integer, List<String>>{

		@Override
		protected void onCancelled() {			
			super.onCancelled();
			// Cancelling the load closes the whole screen instead of showing a partial one.
			finish();
		}

		@Override
		protected void onPreExecute() {			
			super.onPreExecute();
			// The dialog is indeterminate and cancelable; cancelling it dismisses it and cancels
			// the task, so onCancelled runs in place of onPostExecute.
			pd = ProgressDialog.show(MyScoreActivity.this, "Please wait", "Getting your score...", true, true, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					pd.dismiss();
					task.cancel(true);					
				}
			});
		}

		@Override
		protected List<String> doInBackground(Void...uri) {
			int flag = HttpUtils.getList(MyScoreActivity.this, HttpUtils.FLAG_GET_USER_SCORE, "http://cricket-scores.example/getScoreForUser?match_id=");
			if(flag == 1) {
				SharedPreferences prefs = getSharedPreferences("cmprefs", MODE_PRIVATE);
				// -1 is the fallback when no total is stored; if flag is not 1, no progress is
				// published and the score text keeps its layout value.
				publishProgress(new Integer[]{prefs.getInt("total", -1)});
			} 			
			// Runs whatever the score outcome, so the leaderboard still loads when the score fetch
			// fails.
			return HttpUtils.getLeaderBoard(MyScoreActivity.this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Example: a stored total of 42 displays "42", while the -1 fallback displays "Score
			// not available".
			if(values[0] == -1) {
				myscore.setText("Score not available");
			} else {
				myscore.setText(""+values[0]);
			}
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			// An empty result gives an empty adapter, so ListActivity shows the android.R.id.empty
			// view set up in onCreate.
			pd.dismiss();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(MyScoreActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, result);
			setListAdapter(adapter);			
		}
		
	}
}

/*
 * Shows a sign-up form, checks its fields on the UI thread, then posts them to the server in a
 * background task and finishes with a result for the caller. onCreate fills the e-mail choice from
 * the device's Google accounts: a spinner when there are two or more, otherwise the text field,
 * prefilled and locked when there is exactly one. RegisterTask shares the prefs editor and the
 * progress dialog field with the activity. On success it stores login state and credentials and
 * finishes with RESULT_OK; a failed reply or no reply opens one of the dialogs built in
 * onCreateDialog.
 */
package com.obrarel.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.obrarel.android.utils.Codec;
import com.obrarel.android.utils.CustomTypeface;
import com.obrarel.android.utils.HttpUtils;
import com.obrarel.android.utils.Utils;
import com.flurry.android.FlurryAgent;

public class RegisterActivity extends Activity{
	/**
	 * Preference file that RegisterTask writes through editor, holding isRegistered, isLoggedin,
	 * username and password.
	 */
	private final String PREFS = "cmprefs";
	private static final String TAG = "ObraRel";
	/**
	 * Dialog ids passed to showDialog; id 0 is the feedback dialog handled in onCreateDialog.
	 */
	private static final int DIALOG_REG_FAILED = 1;
	private static final int DIALOG_CONN_FAILED = 2;
	SharedPreferences prefs;
	EditText username,password,confirm_password;
	EditText email;
	Button cancel,submit;
	Spinner spinner;
	TextView title,txt_username,txt_password,txt_confirm_password,txt_email;
	Typeface tp;
	SharedPreferences.Editor editor;
	ProgressDialog pd;
	/**
	 * Kept in a field so the progress dialog's cancel listener can cancel the running request.
	 */
	RegisterTask lrTask;
	SendFeedbackTask sfTask = null;
	/**
	 * Names of the Google accounts on the device; its length decides both the layout in onCreate
	 * and where the submit handler reads the e-mail from.
	 */
	String[] names;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		prefs = getSharedPreferences(PREFS,MODE_PRIVATE);
		// One editor is kept for the activity's life and reused by RegisterTask from its
		// background thread.
		editor = prefs.edit();
		
		tp = CustomTypeface.getInstance(this).getTypeface();
		
		((TextView) findViewById(R.id.txt_user)).setTypeface(tp);
		((TextView) findViewById(R.id.txt_password)).setTypeface(tp);
		((TextView) findViewById(R.id.txt_username)).setTypeface(tp);
		((TextView) findViewById(R.id.txt_conf_password)).setTypeface(tp);
		((TextView) findViewById(R.id.title)).setTypeface(tp);
		
		// An empty result leaves names empty, so the plain e-mail field is shown and stays
		// editable.
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
	    int size = accounts.length;
	    names = new String[size];
	    for (int i = 0; i < size; i++) {
	         names[i] = accounts[i].name;
	    }
	    
	    spinner = (Spinner) findViewById(R.id.username_spin);
		username =(EditText) findViewById(R.id.edit_user);
		username.setTypeface(tp);
		password = (EditText) findViewById(R.id.edit_password);
		password.setTypeface(tp);
		email = (EditText) findViewById(R.id.edit_username);
		email.setTypeface(tp);
		confirm_password = (EditText) findViewById(R.id.edit_conf_password);
		confirm_password.setTypeface(tp);
		
		// With two or more accounts the user picks one from the spinner, and the hidden text field
		// is ignored on submit.
		if(names.length > 1){
			spinner.setVisibility(View.VISIBLE);
			email.setVisibility(View.INVISIBLE);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	                android.R.layout.simple_spinner_item,
	                android.R.id.text1,names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
		else{
			spinner.setVisibility(View.INVISIBLE);
			email.setVisibility(View.VISIBLE);
			// Without a Google account the e-mail field stays editable
			if(names.length > 0){
				// With exactly one account its name is filled in and locked, so the user cannot
				// type another address.
				email.setText(""+names[0]);
				email.setEnabled(false);
			}
		}
		
		
		
		submit = (Button) findViewById(R.id.btn_reg);
		submit.setTypeface(tp);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name,user;
				String pass = password.getText().toString();
				String conf_pass = confirm_password.getText().toString();
				user = username.getText().toString();
				// Same test as in onCreate, so the e-mail is read from whichever view was made
				// visible there.
				if(names.length > 1)
					name = (String)spinner.getSelectedItem();
				else
					name = email.getText().toString();
				
				// Checks run in order and stop at the first failure, showing a toast and moving
				// focus to the field at fault; e.g. a password of "abc12" passes the blank check
				// but fails the 6-character minimum.
				if (Utils.isBlank(user)) {
					Toast.makeText(RegisterActivity.this,R.string.error_name_blank, Toast.LENGTH_LONG).show();
					username.requestFocus(View.FOCUS_DOWN);
				}
				else if(Utils.isBlank(pass)){
					Toast.makeText(RegisterActivity.this,R.string.error_pass_blank, Toast.LENGTH_LONG).show();
					password.requestFocus(View.FOCUS_DOWN);
				}
				else if (pass.length() < 6) {
					Toast.makeText(RegisterActivity.this,R.string.error_pass_short, Toast.LENGTH_LONG).show();
					password.requestFocus(View.FOCUS_DOWN);
				}
				else if (Utils.isBlank(conf_pass)) {
					Toast.makeText(RegisterActivity.this,R.string.error_conf_pass_blank, Toast.LENGTH_LONG).show();
					confirm_password.requestFocus(View.FOCUS_DOWN);
				}
				else if (!pass.equals(conf_pass)) {
					Toast.makeText(RegisterActivity.this,R.string.error_conf_pass_mismatch, Toast.LENGTH_LONG).show();
					confirm_password.requestFocus(View.FOCUS_DOWN);
				}
				else {
					// A new task is made on each tap because an AsyncTask can run only once; the
					// arguments are name, e-mail, password and confirmation, in the order
					// doInBackground indexes them.
					lrTask = new RegisterTask();
					lrTask.execute(user,name,pass,conf_pass);
				}
			}
		});
		
		cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setTypeface(tp);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without registering, and the caller sees RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		((ImageView) findViewById(R.id.feedback)).setVisibility(View.GONE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session for each visible period, paired with the end call in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	/**
	 * Creates the dialog displayed for some error messages
	 */
	protected Dialog onCreateDialog(int id) {
		// Called once per id by showDialog; the built dialog is then reused until removeDialog
		// discards it, and an unknown id returns null.
		AlertDialog dialog = null;
		switch(id)
		{
			// Feedback dialog: the send button runs SendFeedbackTask with id 0, so the task can
			// remove this dialog when it finishes.
			case 0:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				LayoutInflater inflater = LayoutInflater.from(this);
            	RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.feedback,null);
            	TextView tv = (TextView) rl.findViewById(R.id.title);
            	tv.setTypeface(tp);
				final EditText edt = (EditText) rl.findViewById(R.id.edit_text);
				edt.setTypeface(tp);
				final Button send = (Button) rl.findViewById(R.id.btn_send);
				send.setTypeface(tp);
				send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String title = edt.getText().toString();
						if(Utils.isBlank(title)) {
							Toast.makeText(RegisterActivity.this, "Please enter your feedback", Toast.LENGTH_SHORT).show();
							return;
						}
						sfTask = new SendFeedbackTask(RegisterActivity.this,0);
						sfTask.execute(title);
					}
				});
				final Button cancel = (Button) rl.findViewById(R.id.btn_cancel);
				cancel.setTypeface(tp);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes instead of dismissing, so the typed text is dropped and the next
						// showDialog builds a fresh view.
						removeDialog(id);
					}
				});
				builder.setView(rl);
				dialog = builder.create();
				break;
			}
			// Shown for any reply that arrives but does not contain "success".
			case DIALOG_REG_FAILED:
			{
				AlertDialog.Builder regFailedBuilder = new AlertDialog.Builder(this);
				regFailedBuilder.setIcon(android.R.drawable.ic_dialog_info);
				regFailedBuilder.setTitle("Registration failed");
				regFailedBuilder.setMessage("You are already registered. Tap on Login to continue.");
				regFailedBuilder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
						// Passes on the "ans" extra this activity was started with; request code 1
						// is the code onActivityResult waits for.
						i.putExtra("ans", getIntent().getStringExtra("ans"));
						startActivityForResult(i,1);
					}
				});
				regFailedBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						setResult(RESULT_CANCELED);
						finish();
					}
				});
				dialog = regFailedBuilder.create();
				break;
			}
			case DIALOG_CONN_FAILED:
			{
				// Shown when HttpUtils.register returned null; closing it finishes the activity
				// without setting a result.
				AlertDialog.Builder connFailedBuilder = new AlertDialog.Builder(this);
				connFailedBuilder.setIcon(android.R.drawable.ic_dialog_info);
				connFailedBuilder.setTitle("Connection failed");
				connFailedBuilder.setMessage("Could not connect to server.\n\nAn active internet connection is required for sign up. Please check your internet connection and try again.");
				connFailedBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finish();
					}
				});
				dialog = connFailedBuilder.create();
				break;
			}
		}
		
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
	    case 1:
	    	// Hands the login screen's result and data straight to this activity's caller, so a
	    	// login made from here ends the sign-up flow too.
	    	setResult(resultCode,data);
	    	finish();
	    	break;
		default:
			break;
		}
	}
	
	/**
	 * Form-encodes one field as UTF-8, e.g. "a b@c" becomes "a+b%40c"; UTF-8 is a charset Java
	 * must support, so the checked exception is only wrapped.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Runs the sign-up request off the UI thread and hands the reply string to onPostExecute,
	 * where null means no reply.
	 */
	class RegisterTask extends AsyncTask<String,Integer,String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelable progress dialog; backing out of it cancels lrTask, so onPostExecute is
			// not called.
			pd = ProgressDialog.show(RegisterActivity.this, "Please wait", "Registering...", true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pd.dismiss();
					lrTask.cancel(true);
	            }
			});
		}

		@Override
		protected String doInBackground(String... args) {
			String status = null;
			
			// Builds the body, e.g. "name=Ann&&email=a%40b.c&&pass=...&&cpass=..."; each value is
			// encoded, so an "&" or "=" in the input cannot split a field.
			String params = "name="+encodeParam(args[0])+"&&email="+encodeParam(args[1])+"&&pass="+encodeParam(args[2])+"&&cpass="+encodeParam(args[3]);
			status = HttpUtils.register(RegisterActivity.this, params);
			
			if(status == null){
				status = null;
			}
			else{
				// Both flags follow the reply, so a failed attempt clears any earlier logged-in
				// state.
				editor.putBoolean("isRegistered", status.contains("success"));
				editor.putBoolean("isLoggedin", status.contains("success"));
				try{
					if(status.contains("success")){
						// The key is stored under the e-mail, not the display name; if
						// Codec.encrypt throws, no credentials are saved.
						String encr_pass = Codec.encrypt(args[1], args[2]);
						editor.putString("username", args[1]);
						editor.putString("password", encr_pass);
						editor.commit();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// Commits the flags whether or not the credential step succeeded.
				editor.commit();
			}
			return status;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0] == 1)
				pd = ProgressDialog.show(RegisterActivity.this, "Please wait", "Sending your answers...", true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pd.dismiss();
						lrTask.cancel(true);
	                }
				});
				
		}

		@Override
		protected void onPostExecute(String status) {
			super.onPostExecute(status);
			// Dismissed before the result is shown, so no progress dialog stays over the next
			// screen.
			pd.dismiss();
			
			if(status != null){
				if(status.contains("success")){
					String toast = "Registered successfully.";
					Toast.makeText(RegisterActivity.this, toast, Toast.LENGTH_LONG).show();
					// Returns the starting intent as data, so the caller gets back the extras it
					// passed in.
					setResult(Activity.RESULT_OK,getIntent());
					finish();
				}
				else{
					showDialog(DIALOG_REG_FAILED);
				}
			}
			else{
				showDialog(DIALOG_CONN_FAILED);
			}
		}
	}

}

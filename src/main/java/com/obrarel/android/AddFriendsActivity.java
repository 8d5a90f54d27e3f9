/*
 * Shows the friends stored in the local database, grouped by first letter, with a letter gallery
 * that scrolls the list, and lets a user invite Facebook friends or send feedback. Tapping the
 * Facebook button restores the saved token; with a valid session it requests the user's profile
 * and then the friend list, and otherwise it runs the login dialog, after which the auth listener
 * calls getFBDetails again. The full friend list goes to the server, the friends not yet stored
 * are offered in DialogActivity, and those picked there are invited by a background task. Fields
 * such as pd, meObject, fbFriendsList and checkedItems are shared by these callbacks, so each
 * stage relies on an earlier one having set them.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrarel.android.fb.BaseRequestListener;
import com.obrarel.android.fb.FBMe;
import com.obrarel.android.fb.SessionEvents;
import com.obrarel.android.fb.SessionStore;
import com.obrarel.android.utils.Codec;
import com.obrarel.android.utils.CustomTypeface;
import com.obrarel.android.utils.DBAdapter;
import com.obrarel.android.utils.HttpUtils;
import com.obrarel.android.utils.Utils;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsActivity extends ListActivity {

	/**
	 * Request code for DialogActivity's friend chooser; its result carries the picked friends
	 * under the key fbFriends.
	 */
	private static final int FB_FRIENDS_CHOOSER = 1;
	RelativeLayout empty;
	Gallery gallery;

	Button gmail;
	Button fb;
	TextView addfrom;
	TextView title;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	DBAdapter dba;
	Typeface tp;

	GetContactsTask task;
	SendFeedbackTask sfTask;

	FriendsListAdapter adapter;

	boolean doPM = false;
	boolean doPost = false;

	private static final String TAG = "ObraRel";

	/**
	 * Index i of this array is gallery position i, so the gallery click handler maps a tapped
	 * position straight to its letter.
	 */
	private static final String[] LETTERS = new String[] { "A", "B", "C", "D",
			"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	
	private AsyncFacebookRunner mAsyncRunner;
	Facebook mFacebook;
	private FBMe meObject;
	/**
	 * Facebook friends not already in the database; filled on a request thread, then handed to
	 * DialogActivity.
	 */
	private ArrayList<IconListItem> fbFriendsList;
	/**
	 * Friends picked in DialogActivity; set in onActivityResult before PostFbDataTask reads them.
	 */
	private ArrayList <IconListItem> checkedItems;
	
	PostFbDataTask fbTask;
	private final FBAuthListener authListener = new FBAuthListener();
	/**
	 * One progress dialog field is shared by the contacts task and the Facebook flow; each
	 * callback dismisses whichever dialog was stored here last.
	 */
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriends);

		// These preferences hold the login flags read by the feedback button and the encrypted
		// token ak and expiry ei used by getFBDetails.
		prefs = getSharedPreferences("cmprefs", MODE_PRIVATE);
		editor = prefs.edit();
		
		dba = new DBAdapter(this);

		fbFriendsList = new ArrayList <IconListItem> ();

		fb = (Button) findViewById(R.id.btn_facebook);
		fb.setOnClickListener(onClickListener);

		tp = CustomTypeface.getInstance(this).getTypeface();

		empty = (RelativeLayout) findViewById(android.R.id.empty);
		TextView empty_text = (TextView) empty.findViewById(R.id.empty);
		empty_text.setTypeface(tp);
		
		title = (TextView) findViewById(R.id.title);
		title.setTypeface(tp);
		
		gmail = (Button) findViewById(R.id.btn_contacts);
		gmail.setOnClickListener(onClickListener);
		// The contacts button is created hidden; only the Facebook button is shown at start.
		gmail.setVisibility(View.GONE);
		
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new TextAdapter(this));
		gallery.setSelection(0);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						String letter = LETTERS[position];
						// A tapped letter with no section is ignored, and a -1 position is also
						// skipped; 12 is the pixel offset of the scrolled row from the list top.
						if (adapter.isLetterInSection(letter)) {
							int letter_position = adapter.getPosition(letter);
							if (letter_position != -1) {
								getListView().setSelectionFromTop(
										letter_position, 12);
							}
						}
					}
				});
		
		ImageView feedback = (ImageView) findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences("cmprefs",
						android.content.Context.MODE_PRIVATE);
				boolean isLoggedin = prefs.getBoolean("isLoggedin", false);
				boolean isRegistered = prefs.getBoolean("isRegistered", false);
				Intent intent;
				// Feedback needs a logged-in user: otherwise login (if registered) or login
				// options (if not) starts with request code 50, and onActivityResult opens the
				// feedback dialog only when that returns RESULT_OK.
				if(!isLoggedin){
					if(isRegistered) {
						intent = new Intent(AddFriendsActivity.this, LoginActivity.class);
					}else {
						intent = new Intent(AddFriendsActivity.this, LoginOptionsActivity.class);
					}
					startActivityForResult(intent, 50);
				}else{
					showDialog(0);
				}
			}
		});
		
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		// Restore session if one exists
		SessionStore.restore(mFacebook, this);
		// Paired with removeAuthListener in onDestroy, so login events stop reaching this activity
		// once it is destroyed.
		SessionEvents.addAuthListener(authListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SessionEvents.removeAuthListener(authListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		
		// The adapter is rebuilt from the database on each onStart, so friends saved while another
		// screen was on top appear on return.
		adapter = new FriendsListAdapter(this);
		setUpTitleList();
		// With no friends there is nothing to jump to, so the letter gallery is hidden.
		if (adapter.getCount() == 0) {
			gallery.setVisibility(View.GONE);
		} else {
			gallery.setVisibility(View.VISIBLE);
		}
		setListAdapter(adapter);
	}
	
	/**
	 * Walks A to Z in order, so sections are added alphabetically; a letter gets a section only
	 * when the database reports a name starting with it and its item list is not empty.
	 */
	private void setUpTitleList() {
		int length = LETTERS.length;
		for (int i = 0; i < length; i++) {
			String letter = LETTERS[i];
			if (dba.friendNameStartsWith(letter)) {

				List<AdFrListItem> friends = dba.getItemsForLetter(this, letter);

				if (!friends.isEmpty()) {

					adapter.addItem(letter, new AdFrListAdapter(this, friends));
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dg = null;
		// Only id 0, the feedback dialog, is built; any other id yields null.
		switch (id) {
		case 0:
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.feedback, null);
			TextView tv = (TextView) rl.findViewById(R.id.title);
			tv.setTypeface(tp);
			final EditText edt = (EditText) rl.findViewById(R.id.edit_text);
			edt.setTypeface(tp);
			Button send = (Button) rl.findViewById(R.id.btn_send);
			send.setTypeface(tp);
			send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String title = edt.getText().toString();
					// Blank input stops here with a toast, so no empty feedback is sent.
					if (Utils.isBlank(title)) {
						Toast.makeText(AddFriendsActivity.this,
								"Please enter your feedback",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// A new task is created on each tap, since an AsyncTask instance can be
					// executed only once.
					sfTask = new SendFeedbackTask(AddFriendsActivity.this, 0);
					sfTask.execute(title);
				}
			});
			Button cancel = (Button) rl.findViewById(R.id.btn_cancel);
			cancel.setTypeface(tp);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// removeDialog, unlike dismiss, drops the cached dialog, so the next
					// showDialog(0) builds a fresh one with an empty text field.
					removeDialog(id);
				}
			});
			ad.setView(rl);
			dg = ad.create();
			break;
		}
		return dg;
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_contacts:
				getContacts();
				break;
			case R.id.btn_facebook:
				FlurryAgent.onEvent("Facebook button tapped");
				getFBDetails();
				break;
			}
		}
	};

	private void getContacts() {
		// A new task each time, because an AsyncTask runs only once.
		task = new GetContactsTask();
		task.execute();
	}

	private void getFBDetails() {
		
		try { 
			// Restores the session from the stored encrypted token and expiry; any exception from
			// this is printed, and the session check below then decides whether to log in.
			String accessToken = Codec.decrypt("YOUR_ENCRYPTION_KEY", prefs.getString("ak", null));
			long expire_in = prefs.getLong("ei", 0);
			mFacebook.setAccessExpires(expire_in);
			mFacebook.setAccessToken(accessToken);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// A valid session goes straight to the me request; FBMeRequestListener then chains the
		// friends request.
		if (mFacebook.isSessionValid()) {
			// Cancelling only dismisses the dialog; the request already started keeps running.
			pd = ProgressDialog.show(this, "Please wait", "Getting Facebook friends...", true, true, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					pd.dismiss();
				}
			});
			mAsyncRunner.request("me", new FBMeRequestListener());
		} else { // not logged in, so log in again
			// Login asks for these permissions; FBAuthListener, registered with SessionEvents,
			// calls this method again on auth success, now with a valid session.
			mFacebook.authorize(
					this,
					new String[] { "email", "publish_stream", "offline_access","read_friendlists" },
					new Facebook.DialogListener() {
						@Override
						public void onComplete(Bundle values) {
							// A null bundle is ignored, so no login success is reported for it.
							if (values != null) {
								// The expiry from the login dialog is kept on the session and, as
								// the time it ends, with the encrypted token in preferences so the
								// next call can restore the session.
								long expires_in = Long.parseLong(values.getString("expires_in"));
								String access_token = values.getString("access_token");
								mFacebook.setAccessExpires(expires_in);
								mFacebook.setAccessExpiresIn(expires_in + "");
								mFacebook.setAccessToken(access_token);
								
								try {
									String encr = Codec.encrypt("YOUR_ENCRYPTION_KEY", access_token);
									editor.putString("ak", encr);
									editor.putLong("ei", mFacebook.getAccessExpires());
									editor.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}

								SessionEvents.onLoginSuccess();
							}
						}

						@Override
						public void onFacebookError(FacebookError error) {
							// Facebook errors, dialog errors and cancellation are all passed on as
							// login errors; FBAuthListener.onAuthFail takes no action on them.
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
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items are told apart by group id, not item id: group 1 opens the match list and group 2
		// the score screen.
		menu.add(1, Menu.FIRST, 0, R.string.matches).setIcon(
				android.R.drawable.ic_menu_agenda);
		menu.add(2, Menu.FIRST + 1, 0, R.string.myscore).setIcon(
				android.R.drawable.ic_menu_day);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getGroupId()) {
		case 1:
			startActivity(new Intent(this, MatchListActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, MyScoreActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, AddFriendsActivity.class));
			break;
		default:
			result = false;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Facebook object first, so it can finish a login started by
		// authorize; the switch then handles this activity's own request codes.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
		
		switch (requestCode) {
		case FB_FRIENDS_CHOOSER:
			if (resultCode == RESULT_OK) { // Facebook
				// The picked friends come back as the parcelable list fbFriends and are invited in
				// the background.
				checkedItems = data.getParcelableArrayListExtra("fbFriends");
				fbTask = new PostFbDataTask();
				fbTask.execute();

			}
			break;
		// A successful return from login opens the feedback dialog that the earlier tap asked for.
		case 50:
			
				if(resultCode == RESULT_OK) {
					showDialog(0);
				}
			
			
		}
	}
	
	public class FBAuthListener implements SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
			
			// A successful login restarts the friend fetch through getFBDetails.
			getFBDetails();
		}

		@Override
		public void onAuthFail(String error) {
		}

	}
	
	public class FBFriendsRequestListener extends BaseRequestListener {
		
		@Override
		public void onComplete(final String response, final Object state) {
			JSONObject jsonfb;
			try {
				jsonfb = Util.parseJson(response);

				JSONArray array = jsonfb.getJSONArray("data");
				fbFriendsList.clear();
				
				// Ids already stored locally are left out of the chooser list but are still
				// included in the XML.
				List <Long> friendsFbIds = dba.getAllFbFriends();
				
				StringBuilder sb = new StringBuilder();
				sb.append("<friends>");
				for (int i = 0; i < array.length(); i++) {
					JSONObject temp = array.getJSONObject(i);
					long tempId = temp.getLong("id");

					// contains on a List<Long> autoboxes tempId, and Long.equals compares by
					// value; each check scans the whole list.
					if(!friendsFbIds.contains(tempId)) {
						fbFriendsList.add(new IconListItem(tempId, temp.getString("name"), R.drawable.icon));
					}
					
					
					sb.append("<friend>");
					sb.append("<via>facebook</via>");
					// Names are HTML-encoded so characters such as < or & do not break the XML;
					// email is always empty for Facebook friends.
					sb.append("<name>"+TextUtils.htmlEncode(temp.getString("name"))+"</name>");
					sb.append("<email></email>");
					sb.append("<facebook_id>"+tempId + "</facebook_id>");
					sb.append("</friend>");
				}
				sb.append("</friends>");
				// meObject is filled by FBMeRequestListener, which issues this friends request
				// only after setting it.
				HttpUtils.sendFbMe(AddFriendsActivity.this, meObject.getId(), meObject.getName(), mFacebook.getAccessToken());
				HttpUtils.sendFriends(AddFriendsActivity.this, sb.toString());
				// Sorts by name ignoring case, so for example alice comes before Bob.
				Collections.sort(fbFriendsList, new Comparator<IconListItem> () {
					@Override
					public int compare(IconListItem arg0, IconListItem arg1) {
						
						return arg0.getName().compareToIgnoreCase(arg1.getName());
					}
				});
				// The dialog and activity start must run on the UI thread; this dismisses the
				// dialog shown in getFBDetails.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
						Intent i = new Intent(AddFriendsActivity.this, DialogActivity.class);
						i.putParcelableArrayListExtra("fbFriends", fbFriendsList);
						startActivityForResult(i, FB_FRIENDS_CHOOSER);
					}
				});
				
			} catch (JSONException e) {
			} catch (FacebookError e) {
			}
			
		}
	}
	
	public class FBMeRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			JSONObject jsonme;
			try {
				jsonme = Util.parseJson(response);
				meObject = FBMe.getInstance();
				meObject.setId(jsonme.getLong("id"));
				meObject.setName(jsonme.getString("name"));
				meObject.setFirst_name(jsonme.getString("first_name"));
				meObject.setLast_name(jsonme.getString("last_name"));
				meObject.setLink(jsonme.getString("link"));
				meObject.setGender(jsonme.getString("gender"));
				meObject.setLocale(jsonme.getString("locale"));
				
				editor.putString("name", jsonme.getString("name"));
				editor.putLong("id", jsonme.getLong("id"));
				editor.commit();
				
				mAsyncRunner.request("me/friends", new FBFriendsRequestListener());

			} catch (JSONException e) {
				 e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Shows a cancelable progress dialog and, on completion, dismisses it and opens
	 * EmailListActivity with request code 2.
	 */
	private class GetContactsTask extends AsyncTask<Uri, Void, Void> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling the task closes this activity.
			finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = ProgressDialog.show(AddFriendsActivity.this, "Please wait",
					"Getting contacts...", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							pd.dismiss();

						}
					});

		}

		@Override
		protected Void doInBackground(Uri... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			pd.dismiss();
			Intent i = new Intent(AddFriendsActivity.this, EmailListActivity.class);
			startActivityForResult(i, 2);
		}

	}
	
	private class PostFbDataTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... uri) {
			// Joins the picked ids with commas before sending them: ids 11 and 42 give 11,42, then
			// 11,42 after trimming.
			StringBuilder sb2 = new StringBuilder();
			String s = "";
			for (IconListItem item : checkedItems) {
				sb2.append(item.getId()+",");
			}
			s = sb2.toString();
			
			// drop the trailing comma
			HttpUtils.sendInvitation(AddFriendsActivity.this, s.substring(0, s.length() - 1));
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

	}
	
	/**
	 * Gallery adapter over LETTERS; both the item and its id are the position itself.
	 */
	public class TextAdapter extends BaseAdapter {

		int mGalleryItemBackground;
		private Context mContext;
		LayoutInflater inflater;

		public TextAdapter(Context c) {
			mContext = c;
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return LETTERS.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Typeface and colour are set only when a view is inflated; recycled views keep them
			// and only get new text.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.gallery_text, null);
				((TextView) convertView).setTypeface(tp);
				((TextView) convertView).setTextColor(Color.rgb(235, 235, 235));
			}

			((TextView) convertView).setText(LETTERS[position]);

			return convertView;
		}
	}
	
	/**
	 * The state of each request is the friend's index; only the response for the last index,
	 * checkedItems.size() - 1, dismisses the dialog and shows the success or failure toast.
	 */
	public class PostListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (((Integer) state) == checkedItems.size() - 1) {
						pd.dismiss();
						try {
							Util.parseJson(response);

						} catch (JSONException e) {
							Toast.makeText(AddFriendsActivity.this, "There was a problem sending the invitation. Please try again later.", Toast.LENGTH_LONG).show();
							
							e.printStackTrace();
							return;
						} catch (FacebookError e) {
							
							Toast.makeText(AddFriendsActivity.this, "There was a problem sending the invitation. Please try again later.", Toast.LENGTH_LONG).show();
							
							e.printStackTrace();
							return;
						}
						Toast.makeText(AddFriendsActivity.this, "Friends invited!", Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}
}

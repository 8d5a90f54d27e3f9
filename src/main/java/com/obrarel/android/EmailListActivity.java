/*
 * Shows the device's contacts that have email addresses as lettered sections of checkable rows, so
 * the user can pick friends to invite. A background task builds the sections one letter at a time.
 * Ticking a row adds its item to checkedList. OK hands that list to a task that stores each friend
 * through DBAdapter and posts them as XML via HttpUtils, opens an email chooser with the picked
 * addresses in BCC, and closes the screen. A feedback icon either opens the feedback dialog or
 * first routes through login (request 50), reopening the dialog only after a successful login.
 */
package com.obrarel.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrarel.android.utils.CustomTypeface;
import com.obrarel.android.utils.DBAdapter;
import com.obrarel.android.utils.HttpUtils;
import com.obrarel.android.utils.Utils;
import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EmailListActivity extends ListActivity {
	private static final String  TAG            = "ObraRel";
	/**
	 * Section keys from A to Z. LoadContactTask queries contacts once per entry and TextAdapter
	 * shows one cell per entry, so both follow this array's order and its 26 entries.
	 */
	private static final String[] LETTERS        = new String[] {
			"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"  };

	Typeface           tp;
	DBAdapter          dba;
	Button             ok, cancel;
	Gallery            gallery;
	TextView           title;
	ImageView          photoView;
	CheckBox           selectAll;
	BitmapFactory.Options options;
	/**
	 * Replaced on every onStart. Each LoadContactTask keeps the instance that was current when it
	 * was created.
	 */
	SeparatedListAdapter adapter;
	int action;

	LoadContactTask    lcTask;
	SendFriendDataTask sfdTask;
	
	/**
	 * Rows the user has ticked, in tick order. The row checkbox listener adds and removes items,
	 * and the OK handler reads the list to send it.
	 */
	List<EmailListItem> checkedList;

	SendFeedbackTask sfTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);

		tp = CustomTypeface.getInstance(this).getTypeface();	
		
		dba = new DBAdapter(this);
		checkedList = new ArrayList<EmailListItem>();

		photoView = (ImageView) findViewById(R.id.image);
		ok        = (Button)    findViewById(R.id.ok);
		ok.setOnClickListener(onClickListener);
		cancel    = (Button)    findViewById(R.id.cancel);
		cancel.setOnClickListener(onClickListener);
		selectAll = (CheckBox)  findViewById(R.id.checkbox);
		// The dialog layout has a select-all box, but this screen hides it and attaches no handler
		// to it.
		selectAll.setVisibility(View.INVISIBLE);
		
		gallery = (Gallery) findViewById(R.id.gallery);
		// The letter strip stays as the layout sets it until a load finishes, when onPostExecute
		// shows or hides it.
		gallery.setAdapter(new TextAdapter(this));

		ImageView feedback = (ImageView) findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences("cmprefs", Context.MODE_PRIVATE);
				// When not logged in, registered users go to the login screen and others to the
				// login options screen. Either result returns as request 50.
				if(!prefs.getBoolean("isLoggedin", false)) {
					Intent intent = null;
					if(prefs.getBoolean("isRegistered", false)) {
						//take user to LoginActivity
						intent = new Intent(EmailListActivity.this, LoginActivity.class);
					} else {
						//take user to LoginOptionActivity
						intent = new Intent(EmailListActivity.this, LoginOptionsActivity.class);
					}
					startActivityForResult(intent, 50);
				} else {
					// Already logged in, so open dialog 0 at once; onCreateDialog builds it.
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
		// A new adapter and a new load on every start, so the contacts reload each time the
		// activity becomes visible, all unchecked; checkedList starts empty to match.
		checkedList.clear();
		adapter = new SeparatedListAdapter(this);
		setListAdapter(adapter);
		new LoadContactTask().execute();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Shared by the OK and Cancel buttons; the two are told apart by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch ( v.getId() ) {
			case R.id.ok:
				//send emails
				
				String[] sendList = new String[checkedList.size()];
				// Collect the addresses in checkedList order. With nothing ticked, the array is
				// empty and the chooser still opens.
				for(int i=0; i<sendList.length; i++) {
					sendList[i] = checkedList.get(i).getEmail();
				}
				// The save-and-upload task gets the same list object and runs in the background.
				// The finish() below does not wait for it.
				sfdTask = new SendFriendDataTask();
				sfdTask.execute(checkedList);
				sendMails(sendList);
				
				finish();
				break;
			case R.id.cancel:
				// Only Cancel sets a result; the OK path finishes without calling setResult.
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Each row view carries its ViewHolder under the R.id.name tag key (set in
		// EmailArrayAdapter.getView). Clicking anywhere on a row therefore clicks its checkbox,
		// which runs the same listener that keeps checkedList in step.
		EmailArrayAdapter.ViewHolder holder = (EmailArrayAdapter.ViewHolder) v.getTag(R.id.name);
		holder.checkbox.performClick();
		
	}
	
	private void sendMails(String[] toArr) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// message/rfc822 narrows the chooser to email apps. Putting the recipients in BCC hides
		// each friend's address from the others.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_BCC, toArr);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out Cricket Mania");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("Hey,<br/><br/>Join me in playing Cricket Mania on your Android device to predict outcome of your favorite cricket matches, share your predictions, and win prizes.<br/><br/>Download <b>Cricket Mania</b> from <a href=\"http://market.android.com\">Android Market</a> now."));
		try {
			// Request code 1 has no case in onActivityResult. If no app can handle the intent, a
			// toast is shown instead.
			startActivityForResult(emailIntent, 1);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, "Please setup your E-mail client", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Adapter for one letter's section. It reads rows straight from the list passed to its
	 * constructor, so clear() also empties the caller's list.
	 */
	public class EmailArrayAdapter extends BaseAdapter  {
		protected Context mContext;
		protected LayoutInflater inflater;
		private List<EmailListItem> mItems;
		private Pattern p;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            The current context.
		 * @param objects
		 *            The objects to represent in the ListView.
		 */
		public EmailArrayAdapter(Context context, List<EmailListItem> objects) {
			inflater = LayoutInflater.from(context);
			mItems = objects;
		}

		public EmailListItem getItem(int i) {
			return mItems.get(i);
		}

		public boolean hasStableIds() {
			return true;
		}

		public int getCount() {
			return mItems.size();
		}

		public void clear() {
			mItems.clear();
		}

		/**
		 * True when any item's name matches .*name.* case-insensitively, meaning the name contains
		 * the given text. The text is read as a regular expression.
		 */
		public boolean hasName(String name) {
			boolean b = false;
			for(EmailListItem co : mItems) {
				p = Pattern.compile(".*" + name + ".*", Pattern.CASE_INSENSITIVE);
				if(p.matcher(co.getName()).matches()) {
					b = true;
					break;
				}
			}
			return b;
		}

		/**
		 * Index of the first item whose name contains the text under the same pattern as hasName,
		 * or -1 if none does. For example, "an" in [Bob, Dana] gives 1.
		 */
		public int getNamePosition(String name) {
			int size = getCount();
			p = Pattern.compile(".*" + name + ".*", Pattern.CASE_INSENSITIVE);
			for(int i=0; i<size; i++) {
				if(p.matcher(mItems.get(i).getName()).matches()) {
					return i;
				}
			}
			return -1;
		}
		
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
		

		/**
		 * Cached child views of one row, stored on the row view under the R.id.name tag key.
		 */
		class ViewHolder {
			TextView ctv;
			CheckBox checkbox;
			ImageView pic;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, parent, false);
				holder = new ViewHolder();
				holder.ctv = (TextView) convertView.findViewById(R.id.name);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.pic = (ImageView) convertView.findViewById(R.id.pic);
				
				// Made once per inflated row and kept through recycling. It reads the row's
				// current position from the checkbox tag, which getView rewrites on every bind,
				// rather than capturing a position.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View buttonView) {
						CheckBox cb = (CheckBox) buttonView;
						int myPosition = (Integer) cb.getTag();
						EmailListItem row = mItems.get(myPosition);
						boolean isChecked = cb.isChecked();
						// Keeping the state on the item lets a recycled view show it again on
						// rebind. checkedList mirrors the same state.
						row.setChecked(cb.isChecked());
						if(isChecked) {
							checkedList.add(row);
						} else {
							// EmailListItem keeps Object.equals, so this removes this exact
							// instance.
							checkedList.remove(row);
						}
					}
				};

				// Set the click listener for the checkbox
				holder.checkbox.setOnClickListener(listener);
				convertView.setTag(R.id.name, holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag(R.id.name);
			}
			String name = mItems.get(position).getName();
			// Contacts without a name show their email address instead.
			if(name == null) {
				name = mItems.get(position).getEmail();
			}
			
			holder.ctv.setText("" + name);
			// setChecked does not fire the click listener, so restoring the saved state here
			// leaves checkedList untouched.
			holder.checkbox.setTag(new Integer(position));
			holder.checkbox.setChecked(mItems.get(position).isChecked());
			holder.pic.setImageBitmap(mItems.get(position).getPic());
			return convertView;
		}
	}

	/**
	 * Walks A to Z off the UI thread. It asks ContactsAdapter for each letter's contacts and
	 * publishes each non-empty letter as its own section.
	 */
	private class LoadContactTask extends AsyncTask<Void, Object, Void> {
		ArrayList<EmailListItem> itemList;
		String currentLetter = null;
		// The adapter of the start that ran this task; a later start's task fills its own.
		SeparatedListAdapter target = adapter;

		public LoadContactTask() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled load closes the whole screen.
			finish();
		}
		
		@Override
		@SuppressWarnings("unchecked")
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread with the letter and list published with it, as doInBackground
			// has moved on to later letters by then.
			target.addSection((String) values[0], new EmailArrayAdapter(EmailListActivity.this, (List<EmailListItem>) values[1]));
			target.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... items) {
			int length = LETTERS.length;
			for(int i=0; i<length; i++) {
				currentLetter = LETTERS[i];
				// Only letters that ContactsAdapter reports as present are fetched, and only
				// non-empty lists are published, so no section appears as a bare header.
				if(ContactsAdapter.INSTANCE.isContactPresent(EmailListActivity.this, currentLetter)) {
					itemList = ContactsAdapter.INSTANCE.getContactList(EmailListActivity.this, currentLetter);
					if(!itemList.isEmpty())
						publishProgress(currentLetter, itemList);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			target.notifyDataSetChanged();
			// The letter strip is hidden when no letter produced a section, for example on a
			// device with no contact emails.
			if(target.getCount() == 0) {
				gallery.setVisibility(View.GONE);
			} else {
				gallery.setVisibility(View.VISIBLE);
			}
		}
	}

	// Escapes XML special characters, passing null through unchanged
	private static String escapeXml(String s) {
		// TextUtils.htmlEncode escapes &, <, >, and quotes, so "Tom & Jerry" becomes "Tom &amp;
		// Jerry" in the XML.
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Takes the checked list as its single argument (items[0]). For each friend it appends a
	 * friend element to one XML document and inserts a row through DBAdapter, then posts the whole
	 * document once.
	 */
	private class SendFriendDataTask extends AsyncTask<List<EmailListItem>, Void, Void> {
		
		SendFriendDataTask() {
		}
		
		@Override
		protected Void doInBackground(List<EmailListItem>... items) {
			StringBuilder sb = new StringBuilder();
			byte[] mByteArray = null;
			// The document has the form
			// <friends><friend><via>gmail</via><name>…</name><email>…</email><facebook_id></facebook_id></friend>…</friends>.
			sb.append("<friends>");

			for(EmailListItem item : items[0]) {
				// Reset for each friend, so a contact without a photo stores null rather than the
				// previous friend's bytes.
				mByteArray = null;
				sb.append("<friend>");
				sb.append("<via>gmail</via>");
				sb.append("<name>" + escapeXml(item.getName()) + "</name>");
				sb.append("<email>" + escapeXml(item.getEmail()) + "</email>");
				sb.append("<facebook_id></facebook_id>");
				sb.append("</friend>");
				
				Bitmap bmp = item.getPic();
				ContentValues cv = new ContentValues();
				cv.put("id", item.getId());
				cv.put("name", item.getName());
				cv.put("type", "gmail");
				cv.put("email", item.getEmail());
				if(bmp != null) {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					// The photo is stored as JPEG bytes at quality 94 in the pic column.
					bmp.compress(Bitmap.CompressFormat.JPEG, 94, outputStream);
					mByteArray = outputStream.toByteArray();
					cv.put("pic", mByteArray);
				}
				cv.put("pic", mByteArray);
				
				dba.insertFriends(cv);
			}
			sb.append("</friends>");
			
			// An empty list still posts <friends></friends>.
			HttpUtils.sendFriends(EmailListActivity.this, sb.toString());
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds dialog 0, the feedback form, in the custom typeface; any other id yields null. Cancel
	 * uses removeDialog, so the next showDialog(0) inflates a fresh form with an empty text field.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dg = null;
		
		switch(id) {
		case 0:
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.feedback, null);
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
					// Blank input only shows a toast and leaves the dialog open.
					if(Utils.isBlank(title)) {
						Toast.makeText(EmailListActivity.this, "Please enter your feedback", Toast.LENGTH_SHORT).show();
						return;
					}
					// The send button does not close the dialog; it hands the text to
					// SendFeedbackTask.
					sfTask = new SendFeedbackTask(
							EmailListActivity.this, 0);
					sfTask.execute(title);
				}
			});
			
			Button cancel = (Button) rl.findViewById(R.id.btn_cancel);
			cancel.setTypeface(tp);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(id);
				}
			});
			ad.setView(rl);
			dg = ad.create();
		}
		return dg;
	}

	/**
	 * Only request 50, the login round trip started by the feedback icon, is handled; a successful
	 * login opens the feedback dialog. Other codes, including the email request 1, are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		case 50:
			if(resultCode == RESULT_OK) {
				showDialog(0);
			}
			break;
		}
	}
	
	/**
	 * Feeds the letter strip one TextView per LETTERS entry. Both the item and the id are the
	 * position itself.
	 */
	public class TextAdapter extends BaseAdapter {
		private Context mContext;
		int mGalleryItemBackground;

		public TextAdapter(Context c) {
			mContext = c;
			// Reads the theme's gallery item background resource, falling back to 0. The
			// TypedArray is then recycled, as the platform requires.
			TypedArray styledAttrs = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = styledAttrs.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
			styledAttrs.recycle();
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
			// Builds a new 40 by 70 cell at text size 25 on every call.
			TextView text = new TextView(mContext);
			text.setText(LETTERS[position]);
			text.setLayoutParams(new Gallery.LayoutParams(40, 70));
			text.setTextSize(25);
			return text;
		}
	}
}

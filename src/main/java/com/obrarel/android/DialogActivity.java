/*
 * Lets the user tick friends passed in the "fbFriends" extra, shown in alphabetical letter
 * sections, with a letter gallery for jumping between sections and a feedback dialog. onCreate
 * reads the friends and seeds checkedList with those already checked. onStart rebuilds the
 * sectioned adapter from one FBArrayAdapter per starting letter. Row checkbox clicks update both
 * the item and checkedList. OK inserts every checked friend through DBAdapter and returns
 * checkedList as the result, while Cancel returns RESULT_CANCELED. The feedback icon sends a
 * logged-out user to a login screen under request code 50, and onActivityResult opens the dialog
 * when that screen returns RESULT_OK.
 */
package com.obrarel.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.obrarel.android.utils.ImageLoader;
import com.obrarel.android.utils.Utils;
import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DialogActivity extends ListActivity {
	
	/**
	 * Gallery positions index this array both for display in TextAdapter and for the click
	 * handler, so order and length must stay in step. Since startsWith is case-sensitive, a name
	 * beginning with a lowercase letter, digit or accented letter lands in no section.
	 */
	private static final String[] LETTERS = new String[] {"A", "B", "C", "D", "E",
		   "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
		   "U", "V", "W", "X", "Y", "Z"
		};
	
	Typeface tp;
	Button ok, cancel;
	TextView title;
	ImageView photoView;
	private List<IconListItem> fbFriendsList;
	/**
	 * Shared by the row checkbox listener, which adds and removes items, and the OK handler, which
	 * stores and returns them.
	 */
	ArrayList<IconListItem> checkedList;
	BitmapFactory.Options options;
	FBListAdapter adapter;
	private static final String TAG = "ObraRel";
	Gallery gallery;
	CheckBox selectAll;
	int action;
	SendFeedbackTask sfTask = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        
        tp = CustomTypeface.getInstance(this).getTypeface();
        
        fbFriendsList = new ArrayList<IconListItem>();
        checkedList = new ArrayList<IconListItem>();
        
        title = (TextView)findViewById(R.id.name);
        title.setTypeface(tp);
        photoView = (ImageView) findViewById(R.id.image);
        selectAll = (CheckBox)findViewById(R.id.checkbox);
        selectAll.setVisibility(View.INVISIBLE);
        
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(onClickListener);
        ok.setTypeface(tp);
        
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(onClickListener);
        cancel.setTypeface(tp);
        
        // Replaces the empty list created above with the friends passed in by the caller.
        fbFriendsList = getIntent().getParcelableArrayListExtra("fbFriends");
        // Friends already checked when the screen is created again stay chosen.
        for (IconListItem item : fbFriendsList) {
        	if (item.isChecked()) {
        		checkedList.add(item);
        	}
        }
        
        gallery = (Gallery)findViewById(R.id.gallery);
        gallery.setAdapter(new TextAdapter(this));
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		String letter = LETTERS[position];
        		if (adapter.isLetterInSection(letter)) {
        			int letter_position = adapter.getPosition(letter);
        			// Scrolls so the section's first position sits 12 px below the top of the
        			// list.
        			if (letter_position != -1)
        				getListView().setSelectionFromTop(letter_position, 12);       				
        		}
			}
        });
        ImageView feedback = (ImageView) findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences("cmprefs", MODE_PRIVATE);
				
				// Registered users go straight to LoginActivity, others to LoginOptionsActivity;
				// either way request code 50 brings control back to onActivityResult.
				if (!prefs.getBoolean("isLoggedin", false)) {
		    		Intent intent;
		    		
		    		if (prefs.getBoolean("isRegistered", false)) {
		    			intent = new Intent(DialogActivity.this, LoginActivity.class);
		    		}
		    		else {
		    			intent = new Intent(DialogActivity.this, LoginOptionsActivity.class);
		    		}
		    		startActivityForResult(intent, 50);
		    	}
				else {
					showDialog(FEEDBACK_DIALOG);
				}
			}
		});
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		// The adapter is rebuilt on every onStart; rows show their friends' checked state, which
		// checkedList keeps.
		adapter = new FBListAdapter(this);
		setUpTitleList();
		// The adapter is empty when no friend name starts with a letter A–Z, so there is nothing
		// for the gallery to jump to.
		if (adapter.getCount() == 0) {
			gallery.setVisibility(View.GONE);
		}
		else {
			gallery.setVisibility(View.VISIBLE);
		}
        setListAdapter(adapter);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Walks the friends once per letter and adds a section only for letters with matches, in
	 * alphabetical order. Friends "Ann", "Bob", "Amy" give section A [Ann, Amy] in input order,
	 * then B [Bob].
	 */
	private void setUpTitleList() {
		int length = LETTERS.length;
		for (int i = 0; i < length; i++) {
			String letter = LETTERS[i];
			//loop through the contacts and add them to the correct section.
			List<IconListItem> list = new ArrayList<IconListItem>();
			for (IconListItem item : fbFriendsList) {
				if (item.getName().startsWith(letter))
					list.add(item);
			}
			if (!list.isEmpty())
				adapter.addItem(letter, new FBArrayAdapter(this,
					R.layout.list_item, R.id.name, list));
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A tap anywhere on the row is forwarded to its checkbox; performClick toggles the box and
		// then runs its click listener, so both paths share one code path.
		FBArrayAdapter.ViewHolder holder = (FBArrayAdapter.ViewHolder)v.getTag();
		holder.checkbox.performClick();
	}
	
	public class FBArrayAdapter extends ArrayAdapter<IconListItem> {

    	protected Context mContext;
    	private List<IconListItem> mItems;
    	private Boolean[] states = null;
    	private ImageLoader imageLoader;
    	private Pattern p;
    	
    	protected LayoutInflater inflater;
        
        public FBArrayAdapter(Context context, int resource, int textViewResourceId, List<IconListItem> objects)
		{
			super(context, resource, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
			mItems = objects;
			states = new Boolean[mItems.size()];
			imageLoader = new ImageLoader(DialogActivity.this);
		}
		    	
    	@Override
    	public IconListItem getItem(int position)
		{
			return mItems.get(position);
		}
		
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		
		@Override
		public int getCount() {
			return mItems.size();
		}
		
		
		@Override
		public void clear() {
			mItems.clear();
		}
		
		
		/**
		 * Builds ".*name.*" with CASE_INSENSITIVE, so this is a case-insensitive contains test;
		 * "nn" matches "Ann".
		 */
		public boolean hasName(String name) {
			for (IconListItem co : mItems) {
				p = Pattern.compile(".*" + name + ".*", Pattern.CASE_INSENSITIVE);
				if (p.matcher(co.getName()).matches()) {	//ignore case
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Returns the index of the first item whose name contains the text ignoring case, or -1
		 * when none does.
		 */
		public int getNamePosition(String name) {
			int length = getCount();
			p = Pattern.compile(".*" + name + ".*", Pattern.CASE_INSENSITIVE);
			for (int i = 0; i < length; i++) {
				if (p.matcher(mItems.get(i).getName()).matches()) {
					return i;
				}
			}
			return -1;
		}
		
		
		@Override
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
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// The click listener is built once per inflated row and reads the position from the
			// checkbox tag, so a recycled row acts on whatever item it shows now.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, parent, false);
				
				holder = new ViewHolder();
				holder.ctv = (TextView) convertView.findViewById(R.id.name);
	            holder.ctv.setTypeface(tp);
	            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
	            holder.pic = (ImageView) convertView.findViewById(R.id.pic);
	            
	            View.OnClickListener l = new View.OnClickListener() {
		    		@Override
		            public void onClick(View buttonView) {
		    			
		    			CheckBox cb = (CheckBox)buttonView;
		    			int myPosition = (Integer)cb.getTag();
		    			IconListItem row = mItems.get(myPosition);
		    			boolean isChecked = cb.isChecked();
		    			row.setChecked(cb.isChecked());
		    			// Updating the item as well as checkedList lets a rebuilt adapter in
		    			// onStart redraw the tick.
		    			states[myPosition] = isChecked;
		    			
		    			if (isChecked) {
		    				checkedList.add(row);
		    			}
		    			else {
		    				checkedList.remove(row);
		    			}
		    		}
		        };
	            
	            holder.checkbox.setOnClickListener(l);
	            convertView.setTag(holder);
	            
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
            holder.ctv.setText(mItems.get(position).getName());
            // Set on every bind, since the listener created above relies on it for the current
            // position.
            holder.checkbox.setTag(new Integer(position));
            // Taken from the item so a recycled view does not keep the previous row's tick.
            holder.checkbox.setChecked(mItems.get(position).isChecked());
            // The stored bitmap is shown first; ImageLoader is then given the picture URL, which
            // is also saved on the view's tag.
            holder.pic.setImageBitmap(mItems.get(position).getPic());
            String url = "http://graph.facebook.com/" + mItems.get(position).getId() + "/picture";
            holder.pic.setTag(url);
            holder.pic.setTag(R.id.btn_cancel, mItems.get(position));
            imageLoader.DisplayImage(url, DialogActivity.this, holder.pic);
		    return convertView;
		}
		
		class ViewHolder {
			CheckBox checkbox;
			TextView ctv;
			ImageView pic;
		}
		
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.ok:
                {
                	FlurryAgent.onEvent("Invite button in Facebook tapped");
                	DBAdapter dba = new DBAdapter(DialogActivity.this);
                	// Each checked friend becomes a row with type "fb"; the picture is stored as
                	// JPEG at quality 94 only when the item has a bitmap.
                	for (IconListItem item : checkedList) {
            			Bitmap bmp = item.getPic();
            			ContentValues cv = new ContentValues();
            			cv.put("id", Long.valueOf(item.getId()));
            			cv.put("name", item.getName());
            			cv.put("type", "fb");
            			if (bmp != null) {
            				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            				bmp.compress(Bitmap.CompressFormat.JPEG, 94, outputStream);
            				byte[] mByteArray = outputStream.toByteArray();
            				cv.put("pic", mByteArray);
            			}
            			dba.insertFriends(cv);
            		}
                	Intent i = new Intent();
    	        	// The same checked items go back to the caller, so the result matches what was
    	        	// inserted.
    	        	i.putParcelableArrayListExtra("fbFriends", checkedList);
                	setResult(RESULT_OK, i);
                	finish();
                	break;
                }
                case R.id.cancel:
            		setResult(RESULT_CANCELED);
                	finish();
            		break;
            }
        }
    };
    
    /**
     * The feedback dialog, which the feedback icon and a finished login open.
     */
    static final int FEEDBACK_DIALOG = 0;
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dg;
    	switch (id) {
    		// Built from the feedback layout; Send rejects blank text with a toast and otherwise
    		// runs SendFeedbackTask with the typed text.
    		case FEEDBACK_DIALOG:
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
    					if (Utils.isBlank(title)) {
    						Toast.makeText(DialogActivity.this, "Please enter your feedback", 
    								Toast.LENGTH_SHORT).show();
    						return;
    					}
    					sfTask = new SendFeedbackTask(DialogActivity.this, 0);
    					sfTask.execute(title);
    				}
    			});
    			Button cancel = (Button) rl.findViewById(R.id.btn_cancel);
    			cancel.setTypeface(tp);
    			cancel.setOnClickListener(new View.OnClickListener() {
    			
    				@Override
    				public void onClick(View v) {
    					// removeDialog discards the cached dialog, so the next showDialog builds a
    					// fresh one with an empty text box.
    					removeDialog(id);
    				}
    			});
    			ad.setView(rl);
    			dg = ad.create();
    			break;
    		default:
    			dg = null;
    	}
    	return dg;
    }
    
    /**
     * Supplies one text cell per entry in LETTERS to the gallery; item and id are both just the
     * position.
     */
    public class TextAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        LayoutInflater inflater;

        public TextAdapter(Context c) {
        	inflater = LayoutInflater.from(c);
        }

        @Override
		public int getCount() {
            return LETTERS.length;
        }

        @Override
		public Object getItem(int position) {
            return position;
        }

        @Override
		public long getItemId(int position) {
            return position;
        }

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
        	// The typeface and color are applied only when a view is inflated; recycled views keep
        	// them, and only the letter text is set on every call.
        	if (convertView == null) {
        		convertView = inflater.inflate(R.layout.gallery_text, null);
        		((TextView)convertView).setTypeface(tp);
        		((TextView)convertView).setTextColor(Color.rgb(235, 235, 235));
        	}
        	((TextView)convertView).setText(LETTERS[position]);
            return convertView;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch (requestCode) {
    		// Request code 50 comes from the feedback icon's login launch; only a successful login
    		// opens the feedback dialog.
    		case 50:
    			if (resultCode == RESULT_OK) {
    				showDialog(FEEDBACK_DIALOG);
    			}
    			break;
    	}
    }
}

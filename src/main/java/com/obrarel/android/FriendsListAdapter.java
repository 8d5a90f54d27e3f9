/*
 * Merges per-section AdFrListAdapters into one flat list, placing each section's header row before
 * its rows in the order the sections were added. Every lookup walks the sections by the same rule:
 * a section spans its row count plus one, and anything beyond is passed to the next section.
 * Headers use view type 0 and come from titles; row types are shifted past it.
 */
package com.obrarel.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class FriendsListAdapter extends BaseAdapter {
	public final LinkedHashMap<String,AdFrListAdapter> items;
	public final LinkedHashMap<String,SimpleAdapter> simpleItems;
	public final ArrayAdapter<String> titles;

	public static final int VIEW_TYPE_TITLE = 0;

	public FriendsListAdapter(Context context) {
		super();
		items  = new LinkedHashMap<String, AdFrListAdapter>();
		simpleItems = new LinkedHashMap<String, SimpleAdapter>();
		titles = new ArrayAdapter<String>(context, R.layout.adfr_list_header, R.id.list_header_title);
	}

	public void addItem(String section, AdFrListAdapter adapter) {
		titles.add(section);
		items.put(section, adapter);
	}

	public void clear() {
		items.clear();
		simpleItems.clear();
		titles.clear();
		notifyDataSetChanged();
	}

	public void addItem(String section, SimpleAdapter adapter) {
		titles.add(section);
		simpleItems.put(section, adapter);
	}
	
	/**
	 * For sections A (1 row) and B (2 rows): 0 is "A", 1 is A's only row, 2 is "B", and 3 and 4
	 * are B's rows. Beyond that the result is null.
	 */
	public Object getItem(int position) {
		Iterator<String> iterator = items.keySet().iterator();
		Object row = null;
		while(iterator.hasNext()) {
			Object object = iterator.next();
			AdFrListAdapter adapter = items.get(object);
			// check if position inside this section 
			int size = adapter.getCount() + 1;
			if ( position == 0 ) {
				row = object;
				break;
			} else if ( position < size) {
				row = adapter.getItem(position-1);
				break;
			}
			// otherwise jump into next section
			position -= size;
		}
		return row;
	}

	/**
	 * Sums header-plus-rows for each section before the one named. With A (1 row) first, "B" gives
	 * 2; a title not present gives the full count.
	 */
	public int getPosition(String title) {
		int numberOfRows = 0;
		Iterator<String> iterator = items.keySet().iterator();
		while(iterator.hasNext()) {
			String object = iterator.next();
			if(object.equals(title)) {
				break;
			} else {
				AdFrListAdapter adapter = items.get(object);
				// rows of this section plus its header
				int size = adapter.getCount() + 1;
				numberOfRows = numberOfRows + size;
			}
		}
		return numberOfRows;
	}
	
	public boolean isLetterInSection(String letter) {
		boolean b = false;
		Iterator<String> iterator = items.keySet().iterator();
		while(iterator.hasNext()) {
			String object = iterator.next();
			if(object.equals(letter)) {
				b = true; 
				break;
			}
		}
		return b;
	}
	
	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		for(AdFrListAdapter adapter : items.values())
			total += adapter.getCount() + 1;
		return total;
	}

	/**
	 * Headers take one type and each section adds its own count, which keeps getItemViewType's
	 * offsets in range.
	 */
	public int getViewTypeCount() {
		// assume that headers count as one, then total all sections
		int total = 1;
		for(AdFrListAdapter adapter : items.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	/**
	 * 0 for a header. For a row, the result is 1 plus the type counts of all earlier sections plus
	 * its adapter's own type. For example, with two single-type sections, B's rows get 2.
	 */
	public int getItemViewType(int position) {
		int type = 1;
		Iterator<String> iterator = items.keySet().iterator();
		while(iterator.hasNext()) {
			Object object = iterator.next();
			AdFrListAdapter adapter = items.get(object);
			// check if position inside this section 
			int size = adapter.getCount() + 1;
			if ( position == 0 ) 
				return 0;
			if ( position < size ) 
				return type + adapter.getItemViewType(position-1);
			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return type;
	}


	/**
	 * Only non-header rows respond to selection.
	 */
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != VIEW_TYPE_TITLE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Index of the section being walked, which selects the matching header view from titles.
		int sectionnum = 0;
		Iterator<String> iterator = items.keySet().iterator();
		while(iterator.hasNext()) {
			Object object = iterator.next();
			AdFrListAdapter adapter = items.get(object);
			// check if position inside this section 
			int size = adapter.getCount() + 1;
			if ( position == 0 ) 
				return titles.getView(sectionnum, convertView, parent);
			if ( position < size ) 
				return adapter.getView(position-1, convertView, parent);
			// otherwise jump into next adapter
			position -= size;
			sectionnum++;
		}
		// Null when the position lies past every section.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}    

}

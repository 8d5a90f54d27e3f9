package com.obrarel.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;

/**
 * Flattens several section adapters into one list, each section led by a header row, like
 * FriendsListAdapter. Sections may be added after the list shows the adapter, so the view types
 * stay fixed: headers are type 0 and every section row is type 1.
 */
public class SeparatedListAdapter extends BaseAdapter {

	/**
	 * The map keeps insertion order, and headers gets the same names in the same order, so a
	 * section's index in the map is its header's index.
	 */
	public final LinkedHashMap<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	public final ArrayAdapter<String> headers;

	public static final int TYPE_SECTION_HEADER = 0;

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.adfr_list_header, R.id.list_header_title);
	}

	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}

	/**
	 * A header position gives the section's name; positions past the end give null.
	 */
	public Object getItem(int position) {
		for (String section : sections.keySet()) {
			Adapter adapter = sections.get(section);
			// A section takes its row count plus one for its header. With sections of 2 and 3
			// rows: 0 is a header, 1–2 are rows, 3 is a header, 4–6 are rows.
			int size = adapter.getCount() + 1;
			if (position == 0) return section;
			if (position < size) return adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	public int getCount() {
		int total = 0;
		// An empty section still counts one, for its header.
		for (Adapter adapter : sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0) return TYPE_SECTION_HEADER;
			if (position < size) return 1;
			position -= size;
		}
		// A position past the end is given as a row, not a header.
		return 1;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			// sectionnum counts the sections already passed, and so is this section's index in
			// headers.
			if (position == 0) return headers.getView(sectionnum, convertView, parent);
			if (position < size) return adapter.getView(position - 1, convertView, parent);
			position -= size;
			sectionnum++;
		}
		return null;
	}

	public long getItemId(int position) {
		// The id is the position, so ids shift when a section is added.
		return position;
	}
}

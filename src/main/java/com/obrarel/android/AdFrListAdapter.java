/*
 * Binds each stored friend item to a row inflated from adfr_list_item and sets the row's name text
 * and the picture drawable the item carries. Rows the list hands back for reuse are filled again
 * instead of being inflated anew.
 */
package com.obrarel.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of stored friends, picture and name, for one section of FriendsListAdapter.
 */
public class AdFrListAdapter extends ArrayAdapter<AdFrListItem> {

	LayoutInflater inflater;

	public AdFrListAdapter(Context context, List<AdFrListItem> items) {
		super(context, R.layout.adfr_list_item, R.id.name, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to recycle, so one is inflated. The false
		// argument sizes it by the parent without attaching it, because the list attaches the
		// returned row itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adfr_list_item, parent, false);
		}
		// Both fields are set on every call, whether the row is new or reused, so a recycled row
		// never keeps the previous friend's name or picture.
		AdFrListItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
		((ImageView) convertView.findViewById(R.id.pic)).setImageDrawable(item.getPic());
		return convertView;
	}
}

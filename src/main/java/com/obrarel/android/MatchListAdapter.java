/*
 * Turns each match into a match_list_item row that shows "team1 vs team2" and the start time.
 * Utils.getTimeFromMillis formats that time from the match's start value, and recycled rows are
 * refilled rather than inflated.
 */
package com.obrarel.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrarel.android.utils.Match;
import com.obrarel.android.utils.Utils;

import java.util.List;

/**
 * Rows of matches: the two teams and the start time.
 */
public class MatchListAdapter extends ArrayAdapter<Match> {

	LayoutInflater inflater;

	public MatchListAdapter(Context context, List<Match> matches) {
		super(context, R.layout.match_list_item, R.id.name, matches);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled one is offered; otherwise the existing view's
		// two text fields are overwritten below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.match_list_item, parent, false);
		}
		// The start value is read as epoch milliseconds and formatted in the device's default time
		// zone.
		Match match = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(match.getTeam1Name() + " vs " + match.getTeam2Name());
		((TextView) convertView.findViewById(R.id.time)).setText(Utils.getTimeFromMillis(match.getStarts_at()));
		return convertView;
	}
}

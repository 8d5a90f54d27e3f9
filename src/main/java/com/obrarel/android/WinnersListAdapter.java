/*
 * Fills a winner_list_item row for each winner. The row gets a medal drawable picked by a
 * case-insensitive test of the medal text, the winner's name, and the points followed by "
 * points".
 */
package com.obrarel.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrarel.android.utils.Winner;

import java.util.List;

/**
 * Rows of a match's winners: the medal picture chosen by the medal's name, the name and the
 * points.
 */
public class WinnersListAdapter extends ArrayAdapter<Winner> {

	LayoutInflater inflater;

	public WinnersListAdapter(Context context, List<Winner> winners) {
		super(context, R.layout.winner_list_item, R.id.name, winners);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when none is offered for reuse; the image and both texts are
		// set on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.winner_list_item, parent, false);
		}
		Winner winner = getItem(position);
		// Bronze is the default, so any medal text other than gold or silver, including null,
		// shows the bronze picture. For example "GOLD" selects gold_medal, while "Bronze" or null
		// fall through to bronze_medal.
		int medal = R.drawable.bronze_medal;
		if ("gold".equalsIgnoreCase(winner.getMedal())) {
			medal = R.drawable.gold_medal;
		} else if ("silver".equalsIgnoreCase(winner.getMedal())) {
			medal = R.drawable.silver_medal;
		}
		((ImageView) convertView.findViewById(R.id.medal)).setImageResource(medal);
		((TextView) convertView.findViewById(R.id.name)).setText(winner.getName());
		((TextView) convertView.findViewById(R.id.score)).setText(winner.getPoints() + " points");
		return convertView;
	}
}

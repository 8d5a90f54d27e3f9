package com.obrarel.android;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obrarel.android.utils.Player;

import java.util.List;

/**
 * The players of a dropdown question, shown by name.
 */
public class CMSpinnerAdapter extends ArrayAdapter<Player> {

	/**
	 * Each row shows Player.toString, which is the player's name.
	 */
	public CMSpinnerAdapter(Context context, int resource, int textViewResourceId, List<Player> players) {
		super(context, resource, textViewResourceId, players);
	}
}

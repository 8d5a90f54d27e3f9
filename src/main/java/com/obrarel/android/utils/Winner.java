package com.obrarel.android.utils;

/**
 * One of the winners of an ended match: medal name ("gold", "silver" or "bronze"), user name and
 * points.
 */
public class Winner {

	/**
	 * WinnersListAdapter compares this without case; any other value shows the bronze picture.
	 */
	private String medal = null;
	private String name = null;
	private int points = 0;

	public Winner(String medal, String name, int points) {
		this.medal = medal;
		this.name = name;
		this.points = points;
	}

	public String getMedal() {
		return medal;
	}

	public String getName() {
		return name;
	}

	public int getPoints() {
		return points;
	}
}

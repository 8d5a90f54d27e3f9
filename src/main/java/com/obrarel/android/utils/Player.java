/*
 * Value object for one squad player, built in a single constructor call, with every field exposed
 * through a getter. toString returns just the name, so an ArrayAdapter, which renders items with
 * toString, shows player names.
 */
package com.obrarel.android.utils;

/**
 * A player of a team's squad. toString gives the name, which the player spinner shows.
 */
public class Player {

	private String name = null;
	private String created_at = null;
	private String player_code = null;
	private String updated_at = null;
	private int team_id = -1;
	private int id = -1;

	public Player(String name, String created_at, String player_code,
			String updated_at, int team_id, int id) {
		this.name = name;
		this.created_at = created_at;
		this.player_code = player_code;
		this.updated_at = updated_at;
		this.team_id = team_id;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getPlayer_code() {
		return player_code;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public int getTeam_id() {
		return team_id;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}

/*
 * Holds one match record as thirteen nullable strings and two long timestamps, exposed only
 * through getters, with no setters. Match is passed between Android components by flattening it
 * into a Parcel in writeToParcel. It is rebuilt through CREATOR, which calls the Parcel
 * constructor. Because a Parcel is read back by position, both methods must walk the fields in one
 * fixed order.
 */
package com.obrarel.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class Match implements Parcelable {

	private String team1Name = null, team2Name = null;
	private String team2runs = null;
	private String created_at = null;
	private String team2code = null;
	private String team1wickets = null;
	/**
	 * ended_at and starts_at start at -1, but both constructors assign them, so -1 only remains if
	 * a caller or the parcel supplies it.
	 */
	private long ended_at = -1;
	private String updated_at = null;
	private String team2wickets = null;
	private long starts_at = -1;
	private String team1runs = null;
	private String match_result = null;
	private String sport_id = null;
	private String team1code = null;
	private String id = null;

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Reordering either side, or
	 * swapping a readLong for a readString, shifts every later value into the wrong field.
	 */
	public Match(Parcel in) {
		this.team1Name = in.readString();
		this.team2Name = in.readString();
		this.team1code = in.readString();
		this.team1runs = in.readString();
		this.team1wickets = in.readString();
		this.team2code = in.readString();
		this.team2runs = in.readString();
		this.team2wickets = in.readString();
		this.created_at = in.readString();
		this.ended_at = in.readLong();
		this.updated_at = in.readString();
		this.starts_at = in.readLong();
		this.sport_id = in.readString();
		this.match_result = in.readString();
		this.id = in.readString();
	}

	/**
	 * Arguments are positional and ordered differently from both the fields and the parcel, with
	 * the two team names last. A caller who swaps two String arguments gets no compile error.
	 */
	public Match(String team2runs, String created_at, String team2code,
			String team1wickets, long ended_at, String updated_at,
			String team2wickets, long starts_at, String team1runs,
			String match_result, String sport_id, String team1code, String id,
			String team1Name, String team2Name) {
		super();
		this.team1code = team1code;
		this.team1runs = team1runs;
		this.team1wickets = team1wickets;
		this.team2code = team2code;
		this.team2runs = team2runs;
		this.team2wickets = team2wickets;
		this.created_at = created_at;
		this.ended_at = ended_at;
		this.updated_at = updated_at;
		this.starts_at = starts_at;
		this.sport_id = sport_id;
		this.match_result = match_result;
		this.id = id;
		this.team1Name = team1Name;
		this.team2Name = team2Name;
	}

	public String getId() {
		return id;
	}

	public String getTeam2runs() {
		return team2runs;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getTeam2code() {
		return team2code;
	}

	public String getTeam1wickets() {
		return team1wickets;
	}

	public long getEnded_at() {
		return ended_at;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public String getTeam2wickets() {
		return team2wickets;
	}

	/**
	 * Boxes the primitive field, so the result is never null, unlike the String getters.
	 */
	public Long getStarts_at() {
		return starts_at;
	}

	public String getTeam1runs() {
		return team1runs;
	}

	public String getMatch_result() {
		return match_result;
	}

	public String getSport_id() {
		return sport_id;
	}

	public String getTeam1code() {
		return team1code;
	}

	@Override
	public int describeContents() {
		// 0 declares that the flattened data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the read order of the Parcel constructor: thirteen strings and two
		// longs, with ended_at tenth and starts_at twelfth.
		dest.writeString(team1Name);
		dest.writeString(team2Name);
		dest.writeString(this.team1code);
		dest.writeString(this.team1runs);
		dest.writeString(this.team1wickets);
		dest.writeString(this.team2code);
		dest.writeString(this.team2runs);
		dest.writeString(this.team2wickets);
		dest.writeString(this.created_at);
		dest.writeLong(this.ended_at);
		dest.writeString(this.updated_at);
		dest.writeLong(this.starts_at);
		dest.writeString(this.sport_id);
		dest.writeString(this.match_result);
		dest.writeString(this.id);
	}

	public String getTeam1Name() {
		return team1Name;
	}

	public String getTeam2Name() {
		return team2Name;
	}

	/**
	 * Android finds this static field by the name CREATOR when unmarshalling, so renaming it stops
	 * Match from being read back from a Parcel.
	 */
	public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {

		@Override
		public Match createFromParcel(Parcel source) {

			return new Match(source);
		}

		@Override
		public Match[] newArray(int size) {

			// Returns an array of nulls of the requested size, for the framework to fill.
			return new Match[size];
		}

	};

}

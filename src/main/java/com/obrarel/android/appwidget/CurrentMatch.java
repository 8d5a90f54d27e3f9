/*
 * Holds the details of one match between two teams in a single process-wide object reached through
 * getInstance. The details are team names, codes, runs, wickets, overs, flag bitmaps, timestamps,
 * the result and an ended flag. Every value except id and the two flags is kept as a string, and
 * each setter overwrites its field with no checks, so the object keeps whatever the last caller
 * stored. Because only one instance exists, a setter call in one place changes what every later
 * getter call sees elsewhere.
 */
package com.obrarel.android.appwidget;

import android.graphics.Bitmap;

public class CurrentMatch {

	/**
	 * Starts at -1 and keeps that value until setId stores another.
	 */
	private long id = -1;
	/**
	 * Each string field starts as an empty string rather than null, so its getter returns "" until
	 * the matching setter runs.
	 */
	private String team2runs = "" ;
	private String team2name = "";
	private String created_at = "";
	private String team2code = "";
	private String team1wickets = "";
	private String team1name = "";
	/**
	 * Both flag bitmaps start null and stay null until setTeam1flag or setTeam2flag stores one.
	 */
	private Bitmap team1flag = null;
	private String ended_at = "";
	private String updated_at = "";
	private String team2wickets = "";
	private Bitmap team2flag = null;
	private String starts_at = "" ;
	private String team1overs = "" ;
	private String team1code = "";
	private String match_result = "";
	private String sport_id = "";
	private String team1runs = "";
	/**
	 * Held as text. UpdateService reads it with Boolean.parseBoolean, so only "true" in any letter
	 * case counts as ended, and the default "" counts as not ended.
	 */
	private String ended = "";
	private String team2overs = "";
	
	/**
	 * The one shared instance, created by the first getInstance call.
	 */
	private static CurrentMatch meObject = null;

	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private CurrentMatch(){}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTeam2runs() {
		return team2runs;
	}
	public void setTeam2runs(String team2runs) {
		this.team2runs = team2runs;
	}
	public String getTeam2name() {
		return team2name;
	}
	public void setTeam2name(String team2name) {
		this.team2name = team2name;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getTeam2code() {
		return team2code;
	}
	public void setTeam2code(String team2code) {
		this.team2code = team2code;
	}
	public String getTeam1wickets() {
		return team1wickets;
	}
	public void setTeam1wickets(String team1wickets) {
		this.team1wickets = team1wickets;
	}
	public String getTeam1name() {
		return team1name;
	}
	public void setTeam1name(String team1name) {
		this.team1name = team1name;
	}
	public Bitmap getTeam1flag() {
		return team1flag;
	}
	public void setTeam1flag(Bitmap team1flag) {
		this.team1flag = team1flag;
	}
	public String getEnded_at() {
		return ended_at;
	}
	public void setEnded_at(String ended_at) {
		this.ended_at = ended_at;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	public String getTeam2wickets() {
		return team2wickets;
	}
	public void setTeam2wickets(String team2wickets) {
		this.team2wickets = team2wickets;
	}
	public Bitmap getTeam2flag() {
		return team2flag;
	}
	public void setTeam2flag(Bitmap team2flag) {
		this.team2flag = team2flag;
	}
	public String getStarts_at() {
		return starts_at;
	}
	public void setStarts_at(String starts_at) {
		this.starts_at = starts_at;
	}
	public String getTeam1overs() {
		return team1overs;
	}
	public void setTeam1overs(String team1overs) {
		this.team1overs = team1overs;
	}
	public String getTeam1code() {
		return team1code;
	}
	public void setTeam1code(String team1code) {
		this.team1code = team1code;
	}
	public String getMatch_result() {
		return match_result;
	}
	public void setMatch_result(String match_result) {
		this.match_result = match_result;
	}
	public String getSport_id() {
		return sport_id;
	}
	public void setSport_id(String sport_id) {
		this.sport_id = sport_id;
	}
	public String getTeam1runs() {
		return team1runs;
	}
	public void setTeam1runs(String team1runs) {
		this.team1runs = team1runs;
	}
	
	public String getEnded() {
		return ended;
	}
	public void setEnded(String ended) {
		this.ended = ended;
	}
	public String getTeam2overs() {
		return team2overs;
	}
	public void setTeam2overs(String team2overs) {
		this.team2overs = team2overs;
	}
	/**
	 * The first call creates the instance and every later call returns that same object, so state
	 * set through one reference shows through all of them.
	 */
	public static CurrentMatch getInstance(){
		if(meObject == null){
			meObject = new CurrentMatch();
		}
		return meObject;
	}
	
}

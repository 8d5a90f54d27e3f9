/*
 * Value holder for one saved answer, set once through the constructor. Afterwards only the team
 * code, the player code, the integer and float answer texts and the id can be read. The
 * constructor overwrites every field default.
 */
package com.obrarel.android.utils;

/**
 * The user's saved answer to one question; which value is set depends on the question type.
 */
public class Answer {

	private int user_id = -1;
	private int question_id = -1;
	private String a_team_code = null;
	private String a_player_code = null;
	/**
	 * Integer, true/false and float answers are held as strings, so a reader must parse them and
	 * expect null when the question type uses a different field.
	 */
	private String a_int = null;
	private String a_tf = null;
	private String a_float = null;
	private int match_id = -1;
	private String created_at = null;
	private String updated_at = null;
	private int id = -1;

	public Answer(int user_id, int question_id, String a_team_code,
			String a_player_code, String a_int, String a_tf, String a_float,
			int match_id, String created_at, String updated_at, int id) {
		this.user_id = user_id;
		this.question_id = question_id;
		this.a_team_code = a_team_code;
		this.a_player_code = a_player_code;
		this.a_int = a_int;
		this.a_tf = a_tf;
		this.a_float = a_float;
		this.match_id = match_id;
		this.created_at = created_at;
		this.updated_at = updated_at;
		this.id = id;
	}

	public String getA_team_code() {
		return a_team_code;
	}

	public String getA_player_code() {
		return a_player_code;
	}

	public String getA_int() {
		return a_int;
	}

	public String getA_float() {
		return a_float;
	}

	public int getId() {
		return id;
	}
}

/*
 * Holds one question record as seventeen nullable strings, including range and result values that
 * are never parsed into numbers here. The values are exposed only through getters, with no
 * setters. A Question crosses Android component boundaries as a Parcel: writeToParcel writes every
 * field and CREATOR rebuilds it through the Parcel constructor. Both methods, like the long
 * constructor, use the declared field order.
 */
package com.obrarel.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class Question implements Parcelable {

	private String a_range_low = null;
	private String created_at = null;
	private String title = null;
	private String template_id = null;
	private String code = null;
	private String updated_at = null;
	private String res_player_code = null;
	private String match_id = null;
	private String answer_by = null;
	private String a_range_high = null;
	private String res_team_code = null;
	/**
	 * res_int, res_float and res_tf are kept as text, and any conversion to a number or boolean is
	 * left to callers. A non-numeric value is not rejected here.
	 */
	private String res_int = null;
	private String id = null;
	private String a_type = null;
	private String res_tf = null;
	private String res_float = null;
	private String q_type = null;

	/**
	 * Every field is read with readString, so swapping two lines would not fail at runtime. It
	 * would silently move a value into another field, for example a_range_low and a_range_high
	 * trading places.
	 */
	public Question(Parcel in) {
		this.a_range_low = in.readString();
		this.created_at = in.readString();
		this.title = in.readString();
		this.template_id = in.readString();
		this.code = in.readString();
		this.updated_at = in.readString();
		this.res_player_code = in.readString();
		this.match_id = in.readString();
		this.answer_by = in.readString();
		this.a_range_high = in.readString();
		this.res_team_code = in.readString();
		this.res_int = in.readString();
		this.id = in.readString();
		this.a_type = in.readString();
		this.res_tf = in.readString();
		this.res_float = in.readString();
		this.q_type = in.readString();
	}

	/**
	 * Parameter order matches both field and parcel order. With seventeen String parameters, the
	 * compiler cannot catch two swapped arguments.
	 */
	public Question(String a_range_low, String created_at, String title,
			String template_id, String code, String updated_at,
			String res_player_code, String match_id, String answer_by,
			String a_range_high, String res_team_code, String res_int,
			String id, String a_type, String res_tf, String res_float,
			String q_type) {
		super();
		this.a_range_low = a_range_low;
		this.created_at = created_at;
		this.title = title;
		this.template_id = template_id;
		this.code = code;
		this.updated_at = updated_at;
		this.res_player_code = res_player_code;
		this.match_id = match_id;
		this.answer_by = answer_by;
		this.a_range_high = a_range_high;
		this.res_team_code = res_team_code;
		this.res_int = res_int;
		this.id = id;
		this.a_type = a_type;
		this.res_tf = res_tf;
		this.res_float = res_float;
		this.q_type = q_type;
	}

	@Override
	public int describeContents() {
		// 0 declares that no file descriptors are among the written values.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString returns it, so unset fields round-trip as null.
		dest.writeString(this.a_range_low);
		dest.writeString(this.created_at);
		dest.writeString(this.title);
		dest.writeString(this.template_id);
		dest.writeString(this.code);
		dest.writeString(this.updated_at);
		dest.writeString(this.res_player_code);
		dest.writeString(this.match_id);
		dest.writeString(this.answer_by);
		dest.writeString(this.a_range_high);
		dest.writeString(this.res_team_code);
		dest.writeString(this.res_int);
		dest.writeString(this.id);
		dest.writeString(this.a_type);
		dest.writeString(this.res_tf);
		dest.writeString(this.res_float);
		dest.writeString(this.q_type);
	}

	public String getA_range_low() {
		return a_range_low;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getTitle() {
		return title;
	}

	public String getTemplate_id() {
		return template_id;
	}

	public String getCode() {
		return code;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public String getRes_player_code() {
		return res_player_code;
	}

	public String getMatch_id() {
		return match_id;
	}

	public String getAnswer_by() {
		return answer_by;
	}

	public String getA_range_high() {
		return a_range_high;
	}

	public String getRes_team_code() {
		return res_team_code;
	}

	public String getRes_int() {
		return res_int;
	}

	public String getId() {
		return id;
	}

	public String getA_type() {
		return a_type;
	}

	public String getRes_tf() {
		return res_tf;
	}

	public String getRes_float() {
		return res_float;
	}

	public String getQ_type() {
		return q_type;
	}

	/**
	 * The framework locates this field by the name CREATOR to rebuild Questions, so it must stay
	 * public, static and named exactly this.
	 */
	public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {

		@Override
		public Question createFromParcel(Parcel source) {

			return new Question(source);
		}

		@Override
		public Question[] newArray(int size) {

			// Returns an array of nulls of the requested size, which the framework fills itself.
			return new Question[size];
		}

	};

}

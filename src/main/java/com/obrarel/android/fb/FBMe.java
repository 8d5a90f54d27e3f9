/*
 * Holds one process-wide copy of the signed-in Facebook user's profile, created lazily on the
 * first getInstance call. Callers fill it through setters and can read back only the id and the
 * name. The id starts at -1 and the texts at null until set.
 */
package com.obrarel.android.fb;

/**
 * The signed-in Facebook user's profile, shared by every screen through getInstance.
 */
public class FBMe {

	private long id = -1;
	private String name = null;
	private String first_name = null;
	private String last_name = null;
	private String link = null;
	private String gender = null;
	private String locale = null;
	private String email = null;

	private static FBMe meObject = null;

	private FBMe() {
	}

	/**
	 * Being synchronized stops two threads that call at the same time from each building their own
	 * instance.
	 */
	public static synchronized FBMe getInstance() {
		if (meObject == null) {
			meObject = new FBMe();
		}
		return meObject;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}

/*
 * Holds one contact row: id, display name, email, an optional photo, and the checked flag that the
 * list adapter reads and writes. It has no equals override, so list lookups compare instances.
 */
package com.obrarel.android;

import android.graphics.Bitmap;

public class EmailListItem {
	long id;
	String name;
	String email;
	Bitmap icon;
	boolean isChecked;

	public EmailListItem (long id, String name, String email, Bitmap icon) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.icon = icon;
	}

	@Override
	public String toString() {
		return  "[Name: "  + name + 
				", email: " + email + "] ";
	}

	public void setPic(Bitmap bmp) {
		this.icon = bmp;
	}
	
	public void setChecked(boolean b) {
		this.isChecked = b;
	}
	
	public String getEmail() {
		return email;
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	public long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public Bitmap getPic() {
		return icon;
	}
}

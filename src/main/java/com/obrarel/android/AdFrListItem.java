/*
 * Holds one friend entry (id, name, type, email, picture and a checked flag) and carries it across
 * a Parcel. writeToParcel writes id, name, type, email and then the picture. The Parcel
 * constructor, which CREATOR calls, reads them back in that same order. The picture travels as a
 * Bitmap value and comes back wrapped in a new BitmapDrawable, or as null.
 */
package com.obrarel.android;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item in a list of icons
 */


public class AdFrListItem implements Parcelable{

    long id;
    String name;
    Drawable bmp;
    /**
     * isChecked is not written to the Parcel, so a restored item always starts unchecked.
     */
    boolean isChecked;
    String email;
    String type;
    
    public AdFrListItem(long id, String name, String type, String email, Drawable bmp ) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.email = email;
        this.bmp = bmp;
    }
    
    public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public void setPic(Drawable bmp) {
		this.bmp = bmp;
	}
	
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public String getEmail() {
		return email;
	}
	
	
	public String getType() {
		return type;
	}
	
	
	public Drawable getPic() {
		return bmp;
	}
	
    public int describeContents() {
    	return 0;
    }
	
	   
    /**
     * The reads must match writeToParcel's order exactly, because all three strings have the same
     * type: swapping two readString calls would silently mix up name, type and email.
     */
    public AdFrListItem(Parcel source){
    	id = source.readLong();
    	name = source.readString();
    	type = source.readString();
    	email = source.readString();
    	// A null written by writeToParcel for a non-bitmap or missing picture comes back as null
    	// here and leaves bmp null.
    	Bitmap pic = (Bitmap) source.readValue(null);
    	bmp = pic == null ? null : new BitmapDrawable(pic);
        
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(email);
        // A Drawable cannot be parceled, so its bitmap is written; other drawables are dropped.
        dest.writeValue(bmp instanceof BitmapDrawable ? ((BitmapDrawable) bmp).getBitmap() : null);
	}
	
	public static final Parcelable.Creator<?> CREATOR = new Parcelable.Creator()
	{
	    public AdFrListItem createFromParcel(Parcel in) {
	        return new AdFrListItem(in);
	    }

	    public AdFrListItem[] newArray(int size) {
	        return new AdFrListItem[size];
	    }
	};

}

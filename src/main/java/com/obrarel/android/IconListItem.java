/*
 * Holds one selectable list entry made of an id, a name, an icon number, a checked state and an
 * optional picture, and can be passed between components as a Parcel.
 */
package com.obrarel.android;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class IconListItem implements Parcelable {

	long id;
	String name;
	/**
	 * The picture is not written to the Parcel, so an item rebuilt from one has a null bitmap.
	 */
	Bitmap bmp;
	int icon;
	boolean isChecked;

	public IconListItem(long id, String name, int icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public void setPic(Bitmap bmp) {
		this.bmp = bmp;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public Bitmap getPic() {
		return bmp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them; the checked flag travels boxed
	 * through writeValue, hence the Boolean cast.
	 */
	public IconListItem(Parcel source) {
		this.id = source.readLong();
		this.name = source.readString();
		this.icon = source.readInt();
		this.isChecked = (Boolean) source.readValue(null);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeInt(icon);
		dest.writeValue(isChecked);
	}

	public static final Parcelable.Creator CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new IconListItem(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new IconListItem[size];
		}
	};
}

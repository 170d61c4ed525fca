/*
 * Holds the name of a community an event belongs to, read from JSON, and lets it travel in a
 * Parcel as a single string, its only field.
 */
package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarerio.android.serialize.annotation.JSONProperty;

/**
 * A community an event belongs to, filled from the JSON key communityName.
 */
public class Community implements Parcelable {

	/**
	 * The JSON key differs from the field name, so the annotation names the key.
	 */
	@JSONProperty("communityName")
	private String name;

	public String getName() {
		return name;
	}

	public Community() {

	}

	/**
	 * Reads back the one string writeToParcel writes; a null name comes back as null.
	 */
	private Community(Parcel in) {
		this.name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
	}

	public static final Parcelable.Creator<Community> CREATOR = new Parcelable.Creator<Community>() {
		@Override
		public Community createFromParcel(Parcel source) {
			return new Community(source);
		}

		@Override
		public Community[] newArray(int size) {
			return new Community[size];
		}
	};
}

/*
 * Holds an event category's name read from JSON and lets it travel in a Parcel as a single string,
 * its only field.
 */
package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarerio.android.serialize.annotation.JSONProperty;

/**
 * A category of an event, filled from the JSON key categoryName.
 */
public class Category implements Parcelable {

	/**
	 * The JSON key differs from the field name, so the annotation names the key.
	 */
	@JSONProperty("categoryName")
	private String name;

	public String getName() {
		return name;
	}

	public Category() {

	}

	/**
	 * Reads back the one string writeToParcel writes; a null name comes back as null.
	 */
	private Category(Parcel in) {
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

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel source) {
			return new Category(source);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}

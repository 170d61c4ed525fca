/*
 * Holds one contact's title, name, phone, email and fax, filled from JSON through the
 * @JSONProperty fields and read back only through the getters. It also travels between Android
 * components as a Parcelable: writeToParcel and the private Parcel constructor must handle the
 * fields in the same order, and CREATOR rebuilds objects through that constructor.
 */
package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarerio.android.serialize.annotation.JSONProperty;

/**
 * A contact person of a distributor location.
 */
public class LocationContactInfo implements Parcelable {

	@JSONProperty
	private String title;
	@JSONProperty
	private String name;
	@JSONProperty
	private String phone;
	@JSONProperty
	private String email;
	@JSONProperty
	private String fax;

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getFax() {
		return fax;
	}

	/**
	 * Leaves every field null until it is filled from JSON.
	 */
	public LocationContactInfo() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcel constructor reads the fields in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.name);
		dest.writeString(this.phone);
		dest.writeString(this.email);
		dest.writeString(this.fax);
	}

	/**
	 * A null written by writeString comes back as null from readString, so missing values stay
	 * null.
	 */
	private LocationContactInfo(Parcel in) {
		this.title = in.readString();
		this.name = in.readString();
		this.phone = in.readString();
		this.email = in.readString();
		this.fax = in.readString();
	}

	public static final Parcelable.Creator<LocationContactInfo> CREATOR = new Parcelable.Creator<LocationContactInfo>() {
		@Override
		public LocationContactInfo createFromParcel(Parcel source) {
			return new LocationContactInfo(source);
		}

		@Override
		public LocationContactInfo[] newArray(int size) {
			return new LocationContactInfo[size];
		}
	};
}

/*
 * Holds one location's postal address, phone, fax and web details along with its contact list.
 * Fields are mapped from JSON by the annotations, and the object moves between components through
 * a Parcel. The Parcel constructor has to read fields in exactly the order writeToParcel writes
 * them, so any field that is added must go into both methods at the same position.
 */
package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.disti.data.constant.LocationType;
import com.drarerio.android.serialize.annotation.JSONProperty;

import java.util.ArrayList;

public class LocationInfo implements Parcelable {

	@JSONProperty
	private long id;
	@JSONProperty
	private String address1;
	@JSONProperty
	private String address2;
	@JSONProperty
	private String city;
	@JSONProperty
	private String country;
	/**
	 * Each contact is itself Parcelable, so the list goes into the parcel as a typed list.
	 */
	@JSONProperty
	private ArrayList<LocationContactInfo> contacts;

	@JSONProperty
	private String extensionDirect;
	@JSONProperty
	private String extensionToll;
	@JSONProperty
	private String fax;
	@JSONProperty
	private String phoneDirect;
	@JSONProperty
	private String phoneToll;
	@JSONProperty
	private String postalCode;
	@JSONProperty
	private String stateProvince;
	/**
	 * Optional; a null type is written to the parcel as -1.
	 */
	@JSONProperty
	private LocationType type;
	@JSONProperty
	private String website;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes the caller makes show up here.
	 */
	public ArrayList<LocationContactInfo> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<LocationContactInfo> contacts) {
		this.contacts = contacts;
	}

	public String getExtensionDirect() {
		return extensionDirect;
	}

	public void setExtensionDirect(String extensionDirect) {
		this.extensionDirect = extensionDirect;
	}

	public String getExtensionToll() {
		return extensionToll;
	}

	public void setExtensionToll(String extensionToll) {
		this.extensionToll = extensionToll;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getPhoneDirect() {
		return phoneDirect;
	}

	public void setPhoneDirect(String phoneDirect) {
		this.phoneDirect = phoneDirect;
	}

	public String getPhoneToll() {
		return phoneToll;
	}

	public void setPhoneToll(String phoneToll) {
		this.phoneToll = phoneToll;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getStateProvince() {
		return stateProvince;
	}

	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;
	}

	public LocationType getType() {
		return type;
	}

	public void setType(LocationType type) {
		this.type = type;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public LocationInfo() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.address1);
		dest.writeString(this.address2);
		dest.writeString(this.city);
		dest.writeString(this.country);
		// writeTypedList writes -1 for a null list, and createTypedArrayList turns that back into
		// null rather than an empty list.
		dest.writeTypedList(this.contacts);
		dest.writeString(this.extensionDirect);
		dest.writeString(this.extensionToll);
		dest.writeString(this.fax);
		dest.writeString(this.phoneDirect);
		dest.writeString(this.phoneToll);
		dest.writeString(this.postalCode);
		dest.writeString(this.stateProvince);
		// Stores the enum as its ordinal, or -1 for null.
		dest.writeInt(this.type == null ? -1 : this.type.ordinal());
		dest.writeString(this.website);
	}

	/**
	 * Private, so instances rebuilt from a parcel come only through CREATOR.
	 */
	private LocationInfo(Parcel in) {
		this.id = in.readLong();
		this.address1 = in.readString();
		this.address2 = in.readString();
		this.city = in.readString();
		this.country = in.readString();
		this.contacts = in.createTypedArrayList(LocationContactInfo.CREATOR);
		this.extensionDirect = in.readString();
		this.extensionToll = in.readString();
		this.fax = in.readString();
		this.phoneDirect = in.readString();
		this.phoneToll = in.readString();
		this.postalCode = in.readString();
		this.stateProvince = in.readString();
		int tmpType = in.readInt();
		// Reverses the ordinal encoding; both ends must share the same LocationType order.
		this.type = tmpType == -1 ? null : LocationType.values()[tmpType];
		this.website = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
		@Override
		public LocationInfo createFromParcel(Parcel source) {
			return new LocationInfo(source);
		}

		@Override
		public LocationInfo[] newArray(int size) {
			return new LocationInfo[size];
		}
	};
}

/*
 * Describes one regional capability: its name and definition, contact person, phone, fax and web
 * details, and two flags for accreditation and whether the distributor defined it. Fields are
 * mapped from JSON by the annotations, and the object moves between components through a Parcel.
 * writeToParcel and the Parcel constructor handle the fields in the same fixed order, so any field
 * that is added or moved must change in both together, or every value after it shifts.
 */
package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarerio.android.serialize.annotation.JSONProperty;

public class RegionalCapabilityInfo implements Parcelable {

	@JSONProperty
	private long id;
	@JSONProperty
	private String capabilityDefinition;
	/**
	 * Starts as "" for a new instance, but a parcel that carried null restores null.
	 */
	@JSONProperty
	private String capabilityName = "";
	@JSONProperty
	private String contactEmail;
	@JSONProperty
	private String contactName;
	@JSONProperty
	private String extensionDirect;
	@JSONProperty
	private String extensionToll;
	@JSONProperty
	private String fax;
	/**
	 * Stored as a single byte in the parcel.
	 */
	@JSONProperty
	private boolean isAccreditation;
	@JSONProperty
	private String ourServices;
	@JSONProperty
	private String phoneDirect;
	@JSONProperty
	private String phoneToll;
	@JSONProperty
	private String website;
	/**
	 * The last field written to and read from the parcel.
	 */
	@JSONProperty
	private boolean isDistributorDefined;

	public RegionalCapabilityInfo() {

	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCapabilityDefinition() {
		return capabilityDefinition;
	}

	public void setCapabilityDefinition(String capabilityDefinition) {
		this.capabilityDefinition = capabilityDefinition;
	}

	public String getCapabilityName() {
		return capabilityName;
	}

	public void setCapabilityName(String capabilityName) {
		this.capabilityName = capabilityName;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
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

	public boolean isAccreditation() {
		return isAccreditation;
	}

	public void setAccreditation(boolean isAccreditation) {
		this.isAccreditation = isAccreditation;
	}

	public String getOurServices() {
		return ourServices;
	}

	public void setOurServices(String ourServices) {
		this.ourServices = ourServices;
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

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public boolean isDistributorDefined() {
		return isDistributorDefined;
	}

	public void setDistributorDefined(boolean isDistributorDefined) {
		this.isDistributorDefined = isDistributorDefined;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.capabilityDefinition);
		dest.writeString(this.capabilityName);
		dest.writeString(this.contactEmail);
		dest.writeString(this.contactName);
		dest.writeString(this.extensionDirect);
		dest.writeString(this.extensionToll);
		dest.writeString(this.fax);
		// Booleans become one byte, 1 for true and 0 for false.
		dest.writeByte(this.isAccreditation ? (byte) 1 : (byte) 0);
		dest.writeString(this.ourServices);
		dest.writeString(this.phoneDirect);
		dest.writeString(this.phoneToll);
		dest.writeString(this.website);
		dest.writeByte(this.isDistributorDefined ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads fields back in write order; any nonzero byte counts as true.
	 */
	protected RegionalCapabilityInfo(Parcel in) {
		this.id = in.readLong();
		this.capabilityDefinition = in.readString();
		this.capabilityName = in.readString();
		this.contactEmail = in.readString();
		this.contactName = in.readString();
		this.extensionDirect = in.readString();
		this.extensionToll = in.readString();
		this.fax = in.readString();
		this.isAccreditation = in.readByte() != 0;
		this.ourServices = in.readString();
		this.phoneDirect = in.readString();
		this.phoneToll = in.readString();
		this.website = in.readString();
		this.isDistributorDefined = in.readByte() != 0;
	}

	/**
	 * Android uses this static CREATOR field to rebuild single instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<RegionalCapabilityInfo> CREATOR = new Parcelable.Creator<RegionalCapabilityInfo>() {
		@Override
		public RegionalCapabilityInfo createFromParcel(Parcel source) {
			return new RegionalCapabilityInfo(source);
		}

		@Override
		public RegionalCapabilityInfo[] newArray(int size) {
			return new RegionalCapabilityInfo[size];
		}
	};
}

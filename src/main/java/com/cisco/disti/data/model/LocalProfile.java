package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.cia.auth.profile.CiscoUser;
import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.android.serialize.annotation.JSONProperty;

import org.json.JSONObject;

/**
 * The signed-in user's profile as the app keeps it. It is built from the SSO profile and the
 * culture code, stored in the preferences as JSON through the annotated fields, and sent to the
 * server by toJSONObjectForUpdate.
 */
public class LocalProfile implements Parcelable {

	@JSONProperty
	private String cCOUserId;
	@JSONProperty
	private String firstName;
	@JSONProperty
	private String lastName;
	@JSONProperty
	private String email;
	@JSONProperty
	private String company;
	@JSONProperty
	private String jobTitle;
	@JSONProperty
	private String userType;
	@JSONProperty
	private String phone;
	@JSONProperty
	private String street1;
	@JSONProperty
	private String street2;
	@JSONProperty
	private String city;
	@JSONProperty
	private String country;
	@JSONProperty
	private String postalCode;
	@JSONProperty
	private String cultureCode;
	/**
	 * Set from the server's answer to the update, not from the SSO profile.
	 */
	@JSONProperty
	private long countryId;
	/**
	 * Set from the server's answer to the update, not from the SSO profile.
	 */
	@JSONProperty
	private boolean isCiscoEmployee;

	public LocalProfile() {

	}

	/**
	 * The SSO user id becomes the cCOUserId that identifies the user to the server.
	 */
	public LocalProfile(String cultureCode, CiscoUser user) {
		this.cultureCode = cultureCode;
		this.cCOUserId = user.getUserId();
		this.firstName = user.getUserFirstName();
		this.lastName = user.getUserLastName();
		this.email = user.getEmail();
		this.company = user.getCompany();
		this.jobTitle = user.getJobTitle();
		this.userType = user.getUserType();
		this.phone = user.getPhone();
		this.street1 = user.getStreet();
		this.street2 = user.getStreet2();
		this.city = user.getCity();
		this.country = user.getCountry();
		this.postalCode = user.getPostalCode();
	}

	public String getCCOUserId() {
		return cCOUserId;
	}

	public void setCCOUserId(String cCOUserId) {
		this.cCOUserId = cCOUserId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getCompany() {
		return company;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public String getUserType() {
		return userType;
	}

	public String getPhone() {
		return phone;
	}

	public String getStreet1() {
		return street1;
	}

	public String getStreet2() {
		return street2;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getCultureCode() {
		return cultureCode;
	}

	public void setCultureCode(String cultureCode) {
		this.cultureCode = cultureCode;
	}

	public long getCountryId() {
		return countryId;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

	public void setIsCiscoEmployee(boolean isCiscoEmployee) {
		this.isCiscoEmployee = isCiscoEmployee;
	}

	/**
	 * The body of the user update: the stored JSON without countryId and isCiscoEmployee, which
	 * are the server's answer to it. Null fields are left out.
	 */
	public JSONObject toJSONObjectForUpdate() {
		final JSONObject json = JSONUtils.toJSONObject(this);
		json.remove("countryId");
		json.remove("isCiscoEmployee");
		return json;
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
		dest.writeString(this.cCOUserId);
		dest.writeString(this.firstName);
		dest.writeString(this.lastName);
		dest.writeString(this.email);
		dest.writeString(this.company);
		dest.writeString(this.jobTitle);
		dest.writeString(this.userType);
		dest.writeString(this.phone);
		dest.writeString(this.street1);
		dest.writeString(this.street2);
		dest.writeString(this.city);
		dest.writeString(this.country);
		dest.writeString(this.postalCode);
		dest.writeString(this.cultureCode);
		dest.writeLong(this.countryId);
		dest.writeByte(this.isCiscoEmployee ? (byte) 1 : (byte) 0);
	}

	private LocalProfile(Parcel in) {
		this.cCOUserId = in.readString();
		this.firstName = in.readString();
		this.lastName = in.readString();
		this.email = in.readString();
		this.company = in.readString();
		this.jobTitle = in.readString();
		this.userType = in.readString();
		this.phone = in.readString();
		this.street1 = in.readString();
		this.street2 = in.readString();
		this.city = in.readString();
		this.country = in.readString();
		this.postalCode = in.readString();
		this.cultureCode = in.readString();
		this.countryId = in.readLong();
		this.isCiscoEmployee = in.readByte() != 0;
	}

	public static final Parcelable.Creator<LocalProfile> CREATOR = new Parcelable.Creator<LocalProfile>() {
		@Override
		public LocalProfile createFromParcel(Parcel source) {
			return new LocalProfile(source);
		}

		@Override
		public LocalProfile[] newArray(int size) {
			return new LocalProfile[size];
		}
	};
}

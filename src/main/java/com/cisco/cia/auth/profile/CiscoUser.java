/*
 * Holds a user profile as plain string fields, each with a getter and setter. Nothing checks or
 * converts the values, so any field may stay null. LocalProfile's constructor copies most of these
 * fields, renaming some of them.
 */
package com.cisco.cia.auth.profile;

/**
 * The user profile read from the profile service's User element, one field per child tag.
 */
public class CiscoUser {

	/**
	 * LocalProfile stores this as its cCOUserId.
	 */
	private String userId;
	private String userFirstName;
	private String userLastName;
	private String company;
	/**
	 * LocalProfile copies this into street1.
	 */
	private String street;
	/**
	 * LocalProfile copies this into street2.
	 */
	private String street2;
	private String city;
	/**
	 * LocalProfile has no matching field, so state is dropped when a LocalProfile is built from
	 * this user.
	 */
	private String state;
	private String postalCode;
	private String country;
	private String phone;
	private String email;
	private String jobTitle;
	/**
	 * Copied unchanged into LocalProfile.userType.
	 */
	private String userType;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserFirstName() {
		return userFirstName;
	}

	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	public String getUserLastName() {
		return userLastName;
	}

	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}

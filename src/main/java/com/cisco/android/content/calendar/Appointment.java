package com.cisco.android.content.calendar;

import java.util.TimeZone;

/**
 * An event to add to the device calendar with CalendarUtils.addAppointment. Dates are in
 * milliseconds since the epoch; the time zone defaults to the device's.
 */
public class Appointment {
	private String title;
	private String location;
	private String url;
	private long startDate;
	private long endDate;
	private boolean needReminder;
	private String timeZone = TimeZone.getDefault().getID();

	public String getTitle() {
		return title;
	}

	public Appointment setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getLocation() {
		return location;
	}

	public Appointment setLocation(String location) {
		this.location = location;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public Appointment setUrl(String url) {
		this.url = url;
		return this;
	}

	public long getStartDate() {
		return startDate;
	}

	public Appointment setStartDate(long startDate) {
		this.startDate = startDate;
		return this;
	}

	public long getEndDate() {
		return endDate;
	}

	public Appointment setEndDate(long endDate) {
		this.endDate = endDate;
		return this;
	}

	public boolean isNeedReminder() {
		return needReminder;
	}

	public Appointment setNeedReminder(boolean needReminder) {
		this.needReminder = needReminder;
		return this;
	}

	/**
	 * @return the time zone ID, e.g. "Europe/Paris"
	 */
	public String getTimeZone() {
		return timeZone;
	}
}

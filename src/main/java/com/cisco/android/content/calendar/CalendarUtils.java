package com.cisco.android.content.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {
	/**
	 * Calendar resolves the hour from the field set last, so HOUR_OF_DAY = 0 wins over HOUR and
	 * gives midnight today in the default time zone. The locale affects week rules only, not the
	 * time zone.
	 */
	public static Calendar getTodayWithoutTime() {
		final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar;
	}
	
	/**
	 * Add an event to device calendar
	 * 
	 * @param context
	 * @param appointment
	 * @return Row ID of the newly created item, 0 if the insert failed, -1 if no calendar was found
	 */
	public static long addAppointment(Context context, Appointment appointment) {
		ContentResolver cr = context.getContentResolver();
		
		/** Get the calendar id: the last calendar owned by its own account */
		long calId = -1;
		// The selection compares two columns, not a literal, so it matches calendars whose account
		// name equals their owner account.
		Cursor cursor = cr.query(
				Calendars.CONTENT_URI,
				new String[] { Calendars._ID },
				Calendars.ACCOUNT_NAME + " = " + Calendars.OWNER_ACCOUNT,
				null,
				null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// When several calendars match, the loop keeps the last row's ID.
				while (cursor.moveToNext()) {
					calId = cursor.getLong(0); 
				}
			}
			cursor.close();
		}
		
		/** Add new event */
		long eventID = 0;
		// calId stays -1 when the cursor is null or empty, and an ID of 0 is treated as no
		// calendar.
		if (calId > 0) {
			ContentValues values = new ContentValues();
			values.put(Events.CALENDAR_ID, calId);
			values.put(Events.EVENT_TIMEZONE, appointment.getTimeZone().toString());
			
			// Add appointment subject
			values.put(Events.TITLE, appointment.getTitle()); 
			// Add link to the value Event.DESCRIPTION
			values.put(Events.DESCRIPTION, appointment.getUrl());
			// Add event location
			values.put(Events.EVENT_LOCATION, appointment.getLocation());
			// START DATE
			values.put(Events.DTSTART, appointment.getStartDate());
			// END DATE
			values.put(Events.DTEND, appointment.getEndDate());			
			// Add event status
			values.put(Events.STATUS, Events.STATUS_CONFIRMED);
			// Event set reminder alert
			values.put(Events.HAS_ALARM, appointment.isNeedReminder()); // 0 for false and 1 for true
			
			Uri eventUri = cr.insert(Events.CONTENT_URI, values);
			// The new row ID is the last URI segment. A null URI or segment yields 0, which also
			// skips the reminder.
			eventID = eventUri != null && eventUri.getLastPathSegment() != null ? Long.parseLong(eventUri.getLastPathSegment()) : 0;
			
			/** Add reminder */
			if (appointment.isNeedReminder() && eventID > 0) {
				ContentValues reminderValues = new ContentValues();
				// The alert fires 5 minutes before DTSTART. The result of this insert is not
				// checked, so the event ID is returned even if it fails.
				reminderValues.put(Reminders.MINUTES, 5);
				reminderValues.put(Reminders.EVENT_ID, eventID);
				reminderValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);
				cr.insert(Reminders.CONTENT_URI, reminderValues);
			}
		} else {
			// Without calendar account, cannot add appointment
			// return event id as -1
			return -1;
		}
		// Return event id 
		return eventID;
	}

}

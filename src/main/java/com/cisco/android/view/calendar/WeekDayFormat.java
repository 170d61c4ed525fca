/*
 * Names the week-day header styles an InternalCalendarAdapter can store.
 */
package com.cisco.android.view.calendar;

public enum WeekDayFormat {
    Short,
    Medium,
}

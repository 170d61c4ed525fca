package com.cisco.android.view.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

/**
 * A cell of the CalendarView. The month is zero-based like Calendar.MONTH; day 0 marks header and
 * placeholder cells.
 */
public class Day implements Parcelable {
    private final int year;
    private final int month;
    private int day;
    private final boolean inSelectedMonth;

    public Day(int year, int month, int day, boolean inSelectedMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.inSelectedMonth = inSelectedMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isInSelectedMonth() {
        return inSelectedMonth;
    }

    /**
     * @return the start of this day (00:00:00.000) in the default time zone
     */
    public Date toDate() {
        final Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * Two days are equal when year, month and day match, so a Day read back from an Intent
     * selects the matching cell.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Day))
            return false;
        Day other = (Day) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeByte(inSelectedMonth ? (byte) 1 : (byte) 0);
    }

    protected Day(Parcel in) {
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        inSelectedMonth = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Day> CREATOR = new Parcelable.Creator<Day>() {
        @Override
        public Day createFromParcel(Parcel source) {
            return new Day(source);
        }

        @Override
        public Day[] newArray(int size) {
            return new Day[size];
        }
    };
}

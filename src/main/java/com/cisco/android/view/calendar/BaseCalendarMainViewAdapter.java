package com.cisco.android.view.calendar;

/**
 * Describes the main calendar layout: the layout resource passed in here, plus the ids of the
 * views inside it that hold the calendar, show the month title and move between months.
 */
public abstract class BaseCalendarMainViewAdapter {

    // ****************************************************************************************************
    // Fields.
    // ****************************************************************************************************

    private final int mResId;

    // ****************************************************************************************************
    // Init.
    // ****************************************************************************************************

    public BaseCalendarMainViewAdapter(int layoutResId) {
        mResId = layoutResId;
    }

    // ****************************************************************************************************
    // Internal helpers.
    // ****************************************************************************************************

    int getViewResId() {
        return mResId;
    }

    // ****************************************************************************************************
    // API
    // ****************************************************************************************************

    /**
     * Id of the view that holds the calendar.
     */
    public abstract int getCalendarViewContainerId();

    /**
     * If you don't overwrite this, it will set the month title text view as {@code android.R.id.text1}, but it can be
     * overridden
     */
    public int getMonthTextViewId() {
        // The month title is looked up by this id unless a subclass overrides it, so a layout
        // without this id needs an override.
        return android.R.id.text1;
    }

    /**
     * Id of the view that moves to the next month.
     */
    public abstract int getNextMonthImageViewId();

    /**
     * Id of the view that moves to the previous month.
     */
    public abstract int getPreviousMonthImageViewId();

}

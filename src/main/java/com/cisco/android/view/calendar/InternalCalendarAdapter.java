/*
 * Backs a month grid view. refreshDays turns the month in the shared Calendar into a flat list of
 * cells: seven week-day headers, then blank cells for the days before the 1st, then one cell per
 * day of the month. getView builds each position either from built-in layouts or from views
 * supplied by an optional BaseEventAdapter. It records the kind of each view it creates by hash
 * code, so a recycled view is only reused for the same kind of position. Data changes in the event
 * adapter are forwarded as changes of this adapter.
 */
package com.cisco.android.view.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.android.pems.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

class InternalCalendarAdapter<T extends IBaseEvent> extends BaseAdapter {

    /**
     * One Day per grid position, including the seven header positions, which hold placeholder days
     * with day number 0.
     */
    private final ArrayList<Day> mDayList = new ArrayList<>();

    private BaseEventAdapter<T> mEventAdapter;
    /**
     * Maps the hashCode of each view this adapter created to its ViewType; getView checks it to
     * decide whether a convertView can be reused for the current position.
     */
    private final SparseArray<ViewType> mViewTypes;

    private WeekDayFormat mWeekDayFormat;
    private String[] mDays;
    private final Context mContext;
    /**
     * The caller's Calendar object itself, not a copy; the constructor moves it to the 1st of its
     * month and getMonth reads it back.
     */
    private final Calendar mCal;

    // Used to notify this adapter when the event adapter's data set changes
    private final DataSetObserver mEventDataSetObserver;

    /**
     * Offset from Sunday for the first grid column; with 0, header position 0 shows the name for
     * Calendar.SUNDAY and a month starting on Sunday needs no padding.
     */
    private static final int FIRST_DAY_OF_WEEK = 0;

    InternalCalendarAdapter(Context context, Calendar cal, WeekDayFormat format) {
        mCal = cal;
        mContext = context;
        mWeekDayFormat = format;
        mViewTypes = new SparseArray<>();

        // refreshDays reads DAY_OF_WEEK from mCal to size the leading padding, so the calendar
        // must sit on the 1st before it runs.
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        refreshDays();

        mEventDataSetObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                InternalCalendarAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                InternalCalendarAdapter.this.notifyDataSetInvalidated();
            }
        };
    }

    @Override
    public int getCount() {
        // The count is the length of the array built by refreshDays: 7 headers plus leading blanks
        // plus days in the month, e.g. 7 + 2 + 30 = 39 for a 30-day month starting on a Tuesday.
        return mDays.length;
    }

    @Override
    public Object getItem(int position) {
        return mDayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getMonth() {
        // Read from the shared calendar, zero-based as in Calendar.MONTH.
        return mCal.get(Calendar.MONTH);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = null;
        ViewType type = null;
        Integer convertViewHash = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (null != convertView) {
            // A convertView without a recorded hash leaves type null, which fails both reuse
            // checks below and forces a new view.
            convertViewHash = convertView.hashCode();
            type = mViewTypes.get(convertViewHash);
        }
        if (position >= 0 && position < 7) {
            // Should we create a new day of the week view ?

            if (null == convertView || type != ViewType.WeekDayView && type != ViewType.CustomWeekDayView) {
                // The event adapter may supply its own header view; a null return falls back to
                // the built-in layout.
                if (null != mEventAdapter) {
                    v = mEventAdapter.newWeekDayView(inflater, parent);
                }
                if (null == v) {
                    type = ViewType.WeekDayView;
                    v = inflater.inflate(R.layout.calendar_day_of_week, parent, false);

                }
                else {
                    type = ViewType.CustomWeekDayView;
                }
                // The discarded convertView's entry is dropped so the map does not keep it.
                if (null != convertViewHash) {
                    mViewTypes.remove(convertViewHash);
                }
                convertViewHash = v.hashCode();
                mViewTypes.put(convertViewHash, type);
            }
            else {
                // We can reuse the convertView object.
                v = convertView;
            }

            if (type == ViewType.WeekDayView) {
                TextView dayOfWeek = v.findViewById(R.id.textView1);

                dayOfWeek.setText(getWeekDayText(position));
            }
            else if (mEventAdapter != null) {

                String weekDayText = getWeekDayText(position);

                mEventAdapter.bindWeekDayView(position, weekDayText, v);
            }
        }
        else {

            Day day = mDayList.get(position);
            Calendar today = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            // Compared field by field against the current date in the default time zone and
            // locale.
            boolean isToday = day.getYear() == today.get(Calendar.YEAR) && day.getMonth() == today.get(Calendar.MONTH) && day.getDay() == today.get(Calendar.DAY_OF_MONTH);
            // Header and padding cells are built with the in-month flag false, and the day != 0
            // check also rules out day-0 placeholders.
            boolean isSelectedMonth = day.isInSelectedMonth() && day.getDay() != 0;

            if (null == convertView || type != ViewType.CellView && type != ViewType.CustomCellView) {
                if (null != mEventAdapter) {
                    // Custom cells get the today and in-month flags when created as well as in
                    // bindCellView.
                    v = mEventAdapter.newCellView(inflater, parent, isToday, isSelectedMonth);
                }
                if (null == v) {
                    type = ViewType.CellView;
                    v = inflater.inflate(R.layout.calendar_day_view, parent, false);
                }
                else {
                    type = ViewType.CustomCellView;
                }
                if (null != convertViewHash) {
                    mViewTypes.remove(convertViewHash);
                }
                convertViewHash = v.hashCode();
                mViewTypes.put(convertViewHash, type);
            }
            else {
                v = convertView;
            }

            if (type == ViewType.CellView) {

                View selected = v.findViewById(R.id.today_frame);

                if (isToday) {
                    selected.setVisibility(View.VISIBLE);
                }
                else {
                    selected.setVisibility(View.GONE);
                }
                TextView day_ts1 = v.findViewById(R.id.textView1);
                FrameLayout rootLayout = v.findViewById(R.id.root);

                // Both are made visible first because a recycled view may have had its root hidden
                // for an out-of-month cell.
                day_ts1.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.VISIBLE);

                if (isSelectedMonth) {
                    day_ts1.setVisibility(View.VISIBLE);
                    day_ts1.setText(String.valueOf(day.getDay()));
                }
                else {
                    // Padding cells before the 1st keep their grid slot but show no content.
                    rootLayout.setVisibility(View.GONE);
                }
            }
            else if (null != mEventAdapter) {
                mEventAdapter.bindCellView(day, isToday, isSelectedMonth, v);
            }
        }

        return (v);
    }

    /**
     * Rebuilds mDayList and mDays for mCal's month. Example: a 31-day month whose 1st is a Tuesday
     * (DAY_OF_WEEK 3), after a 30-day month, gets 31 + 7 + 2 = 40 slots. Positions 0-6 are
     * headers, 7-8 show 29 and 30 of the previous month, and 9-39 hold days 1-31.
     */
    void refreshDays() {
        mDayList.clear();

        int lastDay = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // One extra row for the week day headers
        lastDay += 7;

        int lastDayOfWeek;
        int lastDayOfLastMonth;

        String[] weekDays;

        int firstDayOfWeek = mCal.get(Calendar.DAY_OF_WEEK);

        int currentYear = mCal.get(Calendar.YEAR);
        int currentMonth = mCal.get(Calendar.MONTH);

        // Calendar.MONTH is zero-based, so January (0) wraps to December of the previous year.
        int lastMonth = currentMonth - 1;
        int lastMonthYear = currentYear;

        if (lastMonth < 0) {
            lastMonth = Calendar.DECEMBER;
            lastMonthYear = currentYear - 1;
        }

        if (firstDayOfWeek == 1) {
            // The first day is Sunday, no leading padding is needed
            weekDays = new String[lastDay + FIRST_DAY_OF_WEEK];
        }
        else {
            weekDays = new String[lastDay + firstDayOfWeek - 1];
        }

        int startIndex;

        // When the month does not start on Sunday, this adds firstDayOfWeek + 7 placeholders and
        // leaves startIndex at that count. For a Tuesday that is 10, and one is removed below,
        // leaving 7 headers and 2 pads.
        if (firstDayOfWeek > FIRST_DAY_OF_WEEK + 1) {
            for (startIndex = 0; startIndex < firstDayOfWeek + FIRST_DAY_OF_WEEK + 7; startIndex++) {
                weekDays[startIndex] = "";
                Day day = new Day(lastMonthYear, lastMonth, 0, false);
                mDayList.add(day);
            }
        }
        else {
            // Sunday start: only the seven header placeholders are added.
            for (int i = 0; i < 7; i++) {
                weekDays[i] = "";
                Day day = new Day(lastMonthYear, lastMonth, 0, false);
                mDayList.add(day);
            }
            startIndex = FIRST_DAY_OF_WEEK + 1;
        }

        if (startIndex > FIRST_DAY_OF_WEEK && mDayList.size() > 0) {
            // Case when first day is not Sunday
            if (startIndex != FIRST_DAY_OF_WEEK + 1) {
                // Drop one padding cell so the first day lands in its week day column
                mDayList.remove(startIndex - 1);
            }
        }

        // Leading padding exists only when more than the seven header entries remain; its count is
        // firstDayOfWeek - 1.
        if (mDayList.size() - 7 > 0) {

            // Fill the padding cells after the header row with
            // the last days of last month
            lastDayOfWeek = mDayList.size() - 7;

            Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            calendar.set(currentYear, currentMonth, 1);
            // Stepping back one day from the 1st gives the previous month's length, including a
            // leap-year February.
            calendar.add(Calendar.DATE, -1);
            lastDayOfLastMonth = calendar.get(Calendar.DAY_OF_MONTH);

            int remainder = mDayList.size();

            // Fills the pads from the right, so the cell just before the 1st gets the previous
            // month's last day.
            for (int i = 0; i < lastDayOfWeek; i++) {
                weekDays[remainder - 1 - i] = "" + (lastDayOfLastMonth - i);
                mDayList.get(remainder - 1 - i).setDay(lastDayOfLastMonth - i);
            }

        }

        // Current-month days start at startIndex - 1, the slot right after the padding (index 9
        // for a Tuesday start), and run to the end of the array.
        int day = 1;

        // Actual view for days of current month
        for (int i = startIndex - 1; i < weekDays.length; i++) {
            Day dayObj = new Day(currentYear, currentMonth, day, true);
            weekDays[i] = "" + day;
            day++;
            mDayList.add(dayObj);
        }

        // Elsewhere only the length of mDays is read, by getCount.
        mDays = weekDays;
    }

    void setWeekDayFormat(WeekDayFormat format) {
        mWeekDayFormat = format;
    }

    public WeekDayFormat getWeekDayFormat() {
        return (mWeekDayFormat);
    }

    /**
     * Moves the data-set observer from the previous event adapter to the new one, so only the
     * current adapter's changes refresh this grid; null leaves no observer registered.
     */
    void setEventAdapter(BaseEventAdapter<T> adapter) {
        if (null != mEventAdapter) {
            mEventAdapter.unregisterDataSetObserver(mEventDataSetObserver);
        }

        mEventAdapter = adapter;

        if (mEventAdapter != null) {
            mEventAdapter.registerDataSetObserver(mEventDataSetObserver);
        }

    }

    BaseEventAdapter<T> getEventAdapter() {
        return (mEventAdapter);
    }

    private String getWeekDayText(int position) {

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());

        final String[] days = symbols.getShortWeekdays();

        // getShortWeekdays is indexed from Calendar.SUNDAY (1) to SATURDAY (7), so header position
        // 0 maps to index 1, Sunday.
        return days[(position + FIRST_DAY_OF_WEEK) + 1];
    }

    /**
     * Kinds of view getView can create, tracked per view in mViewTypes; the Custom kinds come from
     * the event adapter.
     */
    private enum ViewType {
        WeekDayView,
        CustomWeekDayView,
        CellView,
        CustomCellView,
    }
}

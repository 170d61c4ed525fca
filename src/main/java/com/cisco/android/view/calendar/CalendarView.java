/*
 * Builds a month calendar widget: a header with previous and next controls around a month-and-year
 * label, above a vertical container of week rows whose day cells come from an
 * InternalCalendarAdapter. Adapter change notifications drive updateCalendarLayout, which adds,
 * reuses, hides or trims row and cell views to match the adapter's count. The header buttons, the
 * padding views at each row's ends and fling gestures all go through previousMonth or nextMonth.
 * These move mCurrentDisplayCalendar, notify the month listener and refresh the adapter. Selection
 * is kept both as a Day value, re-applied on every layout pass, and as the last clicked cell view.
 */
package com.cisco.android.view.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.android.pems.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * This is the root container layout of the calendar widget.
 */
public class CalendarView<TItem extends IBaseEvent> extends LinearLayout implements View.OnClickListener {
    /**
     * Values accepted by setGesture; with NO_GESTURE, onDown returns false, so the container
     * ignores the rest of the touch and flings never fire.
     */
    public static final int NO_GESTURE = 0;
    public static final int LEFT_RIGHT_GESTURE = 1;
    public static final int UP_DOWN_GESTURE = 2;
    private final static int NUMBER_OF_DAYS_PER_WEEK = 7;
    /**
     * Row count the container is topped up to when mDisplayAllRows is set.
     */
    private final static int MAX_GRID_ROW = 7;
    /**
     * Minimum travel in pixels along the gesture's axis, and minimum fling speed in pixels per
     * second, before a fling changes the month.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Created in the full constructors before init runs, because init installs a touch listener
     * that forwards to it.
     */
    private final GestureDetector calendarGesture;
    private TextView mMonthTextView;
    private View mPreviousImageView;
    private View mNextImageView;
    private LinearLayout mCalendarContainerView;
    private InternalCalendarAdapter<TItem> mAdapter;
    /**
     * The same instance is handed to the adapter at construction; navigation changes it in place
     * rather than replacing it.
     */
    private Calendar mCurrentDisplayCalendar;
    /**
     * mSelectedDay is matched against cells by equals on every layout pass; mSelectedView is only
     * the last clicked view, used to clear its highlight.
     */
    private Day mSelectedDay;
    private View mSelectedView;
    private Drawable mCellHorizontalDivider;
    private OnDayClickListener mOnDayListener;
    private OnMonthChangedListener mOnMonthChangedListener;
    private WeekDayFormat mWeekDayFormat;
    private boolean mDisplayAllRows;
    /**
     * Tallest row height seen by any padding view, used as a fallback when a row reports zero
     * height.
     */
    private int mMaxCellHeight;
    private int gestureType = NO_GESTURE;

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        calendarGesture = new GestureDetector(context, new GestureListener());
        init(attrs, defStyle, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defaultStyle, int defaultStyleRes) {
        super(context, attrs, defaultStyle, defaultStyleRes);
        calendarGesture = new GestureDetector(context, new GestureListener());
        init(attrs, defaultStyle, defaultStyleRes);
    }

    public CalendarView(Context context) {
        this(context, null, 0);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: setWeekDayFormat runs while mAdapter is still null so it only stores the
     * value, the styled attribute may override it, and the adapter is built afterwards with the
     * final format.
     */
    private void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        final float density = getResources().getDisplayMetrics().density;

        setOrientation(LinearLayout.VERTICAL);

        setWeekDayFormat(WeekDayFormat.Medium);
        mDisplayAllRows = false;
        mMaxCellHeight = 0;

        // Load attributes
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CalendarView, defStyle, defStyleRes);

        // Cell divider drawable
        mCellHorizontalDivider = a.getDrawable(0);

        // Week day format ordinal
        int weekDayFormatOrdinal = a.getInt(2, -1);
        // The default of -1 means the attribute is absent; any other value is used directly as an
        // index into WeekDayFormat.values(), so it must be below the enum's size.
        if (weekDayFormatOrdinal >= 0) {
            WeekDayFormat weekDayFormat = WeekDayFormat.values()[weekDayFormatOrdinal];
            setWeekDayFormat(weekDayFormat);
        }

        // Display all rows flag
        mDisplayAllRows = a.getBoolean(1, mDisplayAllRows);

        // Every attribute is read before the TypedArray is recycled; it must not be touched
        // afterwards.
        a.recycle();

        // Init
        mCurrentDisplayCalendar = Calendar.getInstance();

        // The default header is built in code; setMainViewAdapter can later replace it with an
        // inflated layout.
        RelativeLayout headerView = new RelativeLayout(getContext());
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerView.setMinimumHeight(Math.round(50 * density));

        RelativeLayout.LayoutParams previousImageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        previousImageParams.leftMargin = Math.round(16 * density);
        previousImageParams.topMargin = Math.round(50 * density);
        // START and END rules mirror the two buttons in right-to-left layouts.
        previousImageParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        previousImageParams.addRule(RelativeLayout.CENTER_VERTICAL);

        mPreviousImageView = new ImageView(getContext());
        mPreviousImageView.setLayoutParams(previousImageParams);
        ((ImageView) mPreviousImageView).setImageResource(R.mipmap.calendar_navigation_previous_item);
        mPreviousImageView.setOnClickListener(this);
        headerView.addView(mPreviousImageView);

        RelativeLayout.LayoutParams monthTextViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        monthTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        monthTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

        mMonthTextView = new TextView(getContext());
        mMonthTextView.setLayoutParams(monthTextViewParams);
        mMonthTextView.setText(getMonthText());
        headerView.addView(mMonthTextView);

        RelativeLayout.LayoutParams nextImageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nextImageParams.rightMargin = Math.round(16 * density);
        nextImageParams.topMargin = Math.round(50 * density);
        nextImageParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        nextImageParams.addRule(RelativeLayout.CENTER_VERTICAL);

        mNextImageView = new ImageView(getContext());
        ((ImageView) mNextImageView).setImageResource(R.mipmap.calendar_navigation_next_item);
        mNextImageView.setLayoutParams(nextImageParams);
        mNextImageView.setOnClickListener(this);
        headerView.addView(mNextImageView);

        addView(headerView);


        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mCalendarContainerView = new LinearLayout(getContext());
        mCalendarContainerView.setLayoutParams(containerLayoutParams);
        mCalendarContainerView.setOrientation(LinearLayout.VERTICAL);

        mAdapter = new InternalCalendarAdapter<>(getContext(), mCurrentDisplayCalendar, mWeekDayFormat);

        // Both callbacks rebuild the grid, so the adapter notifying is the only path that
        // populates rows; init itself creates none.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateCalendarLayout();
            }

            @Override
            public void onInvalidated() {
                updateCalendarLayout();
            }
        });

        // Returning the detector's result means touches are consumed only when onDown accepts
        // them, that is, when a swipe gesture type is set.
        mCalendarContainerView.setOnTouchListener((view, motionEvent) -> calendarGesture.onTouchEvent(motionEvent));

        addView(mCalendarContainerView);

        updateCellDivider();
    }

    /**
     * Each row holds a start padding view at child 0, day cells in between and an end padding view
     * as its last child; this method keeps that shape for every row.
     */
    private void updateCalendarLayout() {
        int totalCount = mAdapter.getCount();
        // Ceiling division by seven, e.g. 38 items give 5 + 1 = 6 rows and 35 items give exactly
        // 5.
        int displayRowCount = totalCount / NUMBER_OF_DAYS_PER_WEEK + (totalCount % NUMBER_OF_DAYS_PER_WEEK == 0 ? 0 : 1);

        // Fill layout with rows
        int currentRowCount = mCalendarContainerView.getChildCount();
        // Rows are only ever added here, never removed; surplus rows are hidden further down
        // instead.
        if (displayRowCount > currentRowCount) {
            for (int i = currentRowCount; i < displayRowCount; i++)
                mCalendarContainerView.addView(createNewRow());
            currentRowCount = mCalendarContainerView.getChildCount();
        }
        // After the first block, currentRowCount is the real child count, so only the missing rows
        // up to seven are created.
        if (mDisplayAllRows && currentRowCount < MAX_GRID_ROW) {
            for (int i = 0; i < MAX_GRID_ROW - currentRowCount; i++)
                mCalendarContainerView.addView(createNewRow());
            currentRowCount = mCalendarContainerView.getChildCount();
        }

        // Update layout of each row
        for (int i = 0; i < currentRowCount; i++) {
            // Display/Hide row
            LinearLayout rowView = (LinearLayout) mCalendarContainerView.getChildAt(i);
            // Rows within the data get cells; extra rows kept for mDisplayAllRows are emptied to
            // their two padding views with the start one at weight 1, and other surplus rows
            // become GONE.
            if (i < displayRowCount) {
                rowView.setVisibility(VISIBLE);
            } else if (mDisplayAllRows) {
                rowView.setVisibility(VISIBLE);
                // Removing at index 1 repeatedly deletes every cell while leaving both padding
                // views in place.
                if (rowView.getChildCount() > 2) {
                    int columnCount = rowView.getChildCount() - 2;
                    for (int j = 0; j < columnCount; j++)
                        rowView.removeViewAt(1);
                }
                LayoutParams layoutParams = (LayoutParams) rowView.getChildAt(0).getLayoutParams();
                layoutParams.weight = 1;
                continue;
            } else {
                rowView.setVisibility(GONE);
                continue;
            }

            // Update padding (start)
            LayoutParams previousLayoutParams = (LayoutParams) rowView.getChildAt(0).getLayoutParams();
            previousLayoutParams.weight = 0;

            // Update padding (end)
            LayoutParams nextLayoutParams = (LayoutParams) rowView.getChildAt(rowView.getChildCount() - 1).getLayoutParams();
            nextLayoutParams.weight = 0;

            // Adding Column
            int currentColumnCount = rowView.getChildCount() - 2;
            boolean nextPaddingIsFilled = false;
            int paddingWeight = 0;
            int j;
            for (j = 0; j < NUMBER_OF_DAYS_PER_WEEK; j++) {
                // Adapter index of the cell, e.g. row 2, column 3 gives 2 * 7 + 3 = 17.
                int position = i * NUMBER_OF_DAYS_PER_WEEK + j;
                if (position < totalCount) {
                    boolean isNewView = j >= currentColumnCount;
                    // Cell j sits at child index j + 1 because child 0 is the start padding.
                    View child = isNewView ? null : rowView.getChildAt(j + 1);
                    // The existing cell is passed for reuse, but the returned view may differ,
                    // which is why the old child is swapped out below.
                    View view = mAdapter.getView(position, child, rowView);
                    // Width 0 with weight 1 lets the visible cells share the row's width equally.
                    LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    view.setLayoutParams(layoutParams);
                    view.setSelected(false);
                    // Selection is re-derived from mSelectedDay rather than kept on views, so it
                    // survives reuse and month changes.
                    if (mSelectedDay != null) {
                        Day dayHolder = (Day) mAdapter.getItem(position);
                        if (mSelectedDay.equals(dayHolder))
                            view.setSelected(true);
                    }
                    // The listener captures this pass's position; the selected Day is stored even
                    // when getDay() is 0, but the day listener is told only about non-zero days.
                    view.setOnClickListener(v -> {
                        updateViewSelectedState(v);

                        Day content = (Day) mAdapter.getItem(position);
                        mSelectedDay = content;
                        if (mOnDayListener != null && content.getDay() != 0)
                            mOnDayListener.onDayClicked(v, position, content);
                    });
                    // Each cell the adapter returns as not VISIBLE adds one to paddingWeight,
                    // which is later given to the start padding; e.g. three hidden cells give it
                    // weight 3.
                    if (view.getVisibility() != View.VISIBLE) {
                        paddingWeight++;
                        nextPaddingIsFilled = true;
                    }
                    // New cells go just before the end padding, which must stay the last child.
                    if (isNewView)
                        rowView.addView(view, rowView.getChildCount() - 1);
                    else {
                        rowView.removeViewAt(j + 1);
                        rowView.addView(view, j + 1);
                    }
                } else {
                    break;
                }
            }
            // The row ran out of items at column j, e.g. a final row with 3 cells gives j = 3 and
            // paddingWeight = 4; this overrides any count from hidden cells.
            if (j < NUMBER_OF_DAYS_PER_WEEK)
                paddingWeight = NUMBER_OF_DAYS_PER_WEEK - j;

            // Remove extra table cell
            if (j < currentColumnCount) {
                for (int k = 0; k < currentColumnCount - j; k++)
                    rowView.removeViewAt(j + 1);
            }

            // Update padding weight
            if (nextPaddingIsFilled) {
                LayoutParams layoutParams = (LayoutParams) rowView.getChildAt(0).getLayoutParams();
                layoutParams.weight = paddingWeight;
            }
            // The end padding takes the unused columns' width, and taps on it move to the next
            // month.
            if (j < NUMBER_OF_DAYS_PER_WEEK) {
                LayoutParams layoutParams = (LayoutParams) rowView.getChildAt(rowView.getChildCount() - 1).getLayoutParams();
                layoutParams.weight = paddingWeight;
            }
        }
        // Schedules a redraw; postInvalidate may be called from any thread.
        mCalendarContainerView.postInvalidate();
    }

    /**
     * A new row holds only its two padding views: tapping the start one goes to the previous month
     * and the end one to the next month.
     */
    private View createNewRow() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        View backgroundView = createPaddingSpace();
        linearLayout.addView(backgroundView);
        backgroundView.setOnClickListener(view -> previousMonth());

        backgroundView = createPaddingSpace();
        linearLayout.addView(backgroundView);
        backgroundView.setOnClickListener(view -> nextMonth());

        return linearLayout;
    }

    private View createPaddingSpace() {
        View paddingSpaceView = new View(getContext());
        // Starts at zero size; its height is set once the row has been laid out.
        LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        paddingSpaceView.setLayoutParams(params);

        // A one-shot listener gives the padding the row's height so it matches the cells. If the
        // row is not yet measured (height 0), it falls back to mMaxCellHeight. It is removed after
        // its first run, so later row size changes are not followed.
        paddingSpaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View parent = (View) paddingSpaceView.getParent();
                int height = parent.getHeight();
                // Fall back to the tallest row height seen so far
                if (height == 0)
                    height = mMaxCellHeight;
                else
                    mMaxCellHeight = Math.max(mMaxCellHeight, height);
                paddingSpaceView.getLayoutParams().height = height;
                paddingSpaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return paddingSpaceView;
    }

    /**
     * SHOW_DIVIDER_MIDDLE draws the divider only between rows, never above the first or below the
     * last.
     */
    private void updateCellDivider() {
        if (mCellHorizontalDivider != null) {
            mCalendarContainerView.setDividerDrawable(mCellHorizontalDivider);
            mCalendarContainerView.setShowDividers(SHOW_DIVIDER_MIDDLE);
        } else {
            mCalendarContainerView.setDividerDrawable(null);
            mCalendarContainerView.setShowDividers(SHOW_DIVIDER_NONE);
        }
    }

    /**
     * Keeps at most one view highlighted: the previous one is cleared before the new one is
     * marked.
     */
    private void updateViewSelectedState(View view) {
        if (mSelectedView != null)
            mSelectedView.setSelected(false);
        mSelectedView = view;
        view.setSelected(true);
    }

    /**
     * Set the day click listener.
     *
     * @param listener OnDayClickListener
     */
    public void setOnDayClickListener(OnDayClickListener listener) {
        mOnDayListener = listener;
    }

    /**
     * Set the calendar month changed listener which will be fired when the displayed month changes.
     *
     * @param listener OnMonthChangedListener
     */
    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        mOnMonthChangedListener = listener;
    }

    /**
     * Only the current header buttons are recognized; setMainViewAdapter re-attaches this listener
     * to the replacement views.
     */
    @Override
    public void onClick(View view) {
        if (view == mPreviousImageView) {
            previousMonth();
        } else if (view == mNextImageView) {
            nextMonth();
        }
    }

    /**
     * January wraps to December of the previous year. Setting day 1 avoids day-of-month overflow,
     * e.g. moving back from a 31st into a 30-day month. The listener receives the zero-based month
     * before the adapter is refreshed.
     */
    private void previousMonth() {
        if (mCurrentDisplayCalendar.get(Calendar.MONTH) == mCurrentDisplayCalendar.getActualMinimum(Calendar.MONTH))
            mCurrentDisplayCalendar.set(mCurrentDisplayCalendar.get(Calendar.YEAR) - 1,
                    mCurrentDisplayCalendar.getActualMaximum(Calendar.MONTH), 1);
        else
            mCurrentDisplayCalendar.set(mCurrentDisplayCalendar.get(Calendar.YEAR),
                    mCurrentDisplayCalendar.get(Calendar.MONTH) - 1, 1);
        if (mOnMonthChangedListener != null)
            mOnMonthChangedListener.onChanged(mCurrentDisplayCalendar.get(Calendar.YEAR),
                    mCurrentDisplayCalendar.get(Calendar.MONTH));
        rebuildCalendar();
    }

    /**
     * Mirror of previousMonth: December wraps to January of the next year, again pinned to day 1.
     */
    private void nextMonth() {
        if (mCurrentDisplayCalendar.get(Calendar.MONTH) == mCurrentDisplayCalendar.getActualMaximum(Calendar.MONTH))
            mCurrentDisplayCalendar.set(mCurrentDisplayCalendar.get(Calendar.YEAR) + 1,
                    mCurrentDisplayCalendar.getActualMinimum(Calendar.MONTH), 1);
        else
            mCurrentDisplayCalendar.set(mCurrentDisplayCalendar.get(Calendar.YEAR),
                    mCurrentDisplayCalendar.get(Calendar.MONTH) + 1, 1);
        if (mOnMonthChangedListener != null)
            mOnMonthChangedListener.onChanged(mCurrentDisplayCalendar.get(Calendar.YEAR),
                    mCurrentDisplayCalendar.get(Calendar.MONTH));
        rebuildCalendar();
    }

    /**
     * While mMonthTextView is null, both the label update and the adapter refresh are skipped.
     */
    private void rebuildCalendar() {
        if (mMonthTextView != null) {
            mMonthTextView.setText(getMonthText());
            refreshCalendar();
        }
    }

    /**
     * Refresh calendar with current data of days and events.
     */
    public void refreshCalendar() {
        // Days are recomputed first, then the notification triggers updateCalendarLayout through
        // the observer registered in init.
        mAdapter.refreshDays();
        mAdapter.notifyDataSetChanged();
    }

    private CharSequence getMonthText() {
        // Long month name in the default locale, a space, then the year number.
        return mCurrentDisplayCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " +
                mCurrentDisplayCalendar.get(Calendar.YEAR);
    }

    /**
     * Sets a drawable as the image of the previous month button in the header.
     *
     * @param resId the resource identifier of the drawable
     */
    public void setPreviousMonthButtonImageResource(int resId) {
        // After setMainViewAdapter the button may not be an ImageView; in that case these image
        // setters do nothing.
        if (mPreviousImageView instanceof ImageView)
            ((ImageView) mPreviousImageView).setImageResource(resId);
    }

    public void setPreviousMonthButtonImageBitmap(Bitmap bitmap) {
        if (mPreviousImageView instanceof ImageView)
            ((ImageView) mPreviousImageView).setImageBitmap(bitmap);
    }

    public void setPreviousMonthButtonImageDrawable(Drawable drawable) {
        if (mPreviousImageView instanceof ImageView)
            ((ImageView) mPreviousImageView).setImageDrawable(drawable);
    }

    public void setNextMonthButtonImageResource(int resId) {
        if (mNextImageView instanceof ImageView)
            ((ImageView) mNextImageView).setImageResource(resId);
    }

    public void setNextMonthButtonImageBitmap(Bitmap bitmap) {
        if (mNextImageView instanceof ImageView)
            ((ImageView) mNextImageView).setImageBitmap(bitmap);
    }

    public void setNextMonthButtonImageDrawable(Drawable drawable) {
        if (mNextImageView instanceof ImageView)
            ((ImageView) mNextImageView).setImageDrawable(drawable);
    }

    /**
     * Set the horizontal divider drawable on each cell.
     *
     * @param drawable Drawable
     */
    public void setCellHorizontalDivider(Drawable drawable) {
        mCellHorizontalDivider = drawable;
        updateCellDivider();
    }

    /**
     * Get the selected day of the calendar.
     *
     * @return Day
     */
    public Day getSelectedDay() {
        return mSelectedDay;
    }

    /**
     * Set the selected day of the calendar. Also change the date of the calendar.
     *
     * @param day Day
     */
    public void setSelectedDay(Day day) {
        // Requires a non-null day. Only month and year are copied into the displayed calendar, and
        // rebuildCalendar then re-matches the stored selection against the new cells.
        mSelectedDay = day;
        mCurrentDisplayCalendar.set(Calendar.MONTH, day.getMonth());
        mCurrentDisplayCalendar.set(Calendar.YEAR, day.getYear());
        rebuildCalendar();
    }

    /**
     * Set the day week format of the views.
     *
     * @param format WeekDayFormat
     */
    public void setWeekDayFormat(WeekDayFormat format) {
        mWeekDayFormat = format;
        // Called from init before the adapter exists, in which case the format is only stored.
        if (mAdapter != null)
            mAdapter.setWeekDayFormat(format);
    }

    /**
     * Get the day week format of the views.
     *
     * @return WeekDayFormat
     */
    public WeekDayFormat getWeekDayFormat() {
        return mWeekDayFormat;
    }

    /**
     * Set whether the calendar should always display all rows.
     *
     * @param isDisplayAllRows boolean
     */
    public void setDisplayAllRows(boolean isDisplayAllRows) {
        // Only stores the flag; it takes effect at the next updateCalendarLayout.
        mDisplayAllRows = isDisplayAllRows;
    }

    /**
     * Get whether the calendar should always display all rows.
     *
     * @return boolean
     */
    public boolean isDisplayAllRows() {
        return mDisplayAllRows;
    }

    // Set the swipe gesture type (NO_GESTURE, LEFT_RIGHT_GESTURE or UP_DOWN_GESTURE)
    public void setGesture(int gesturetype) {
        // Not validated; any value other than the two swipe constants behaves like NO_GESTURE.
        gestureType = gesturetype;
    }

    public BaseEventAdapter<TItem> getEventAdapter() {
        return mAdapter.getEventAdapter();
    }

    public void setEventAdapter(BaseEventAdapter<TItem> eventAdapter) {
        mAdapter.setEventAdapter(eventAdapter);
        // Refreshes immediately so the cells reflect the new events.
        refreshCalendar();
    }

    /**
     * A null adapter is ignored. The grid container is detached first because a view can have only
     * one parent, so this also works on repeated calls. All other children, including the default
     * header, are then removed. The inflated layout must contain the container id and the label
     * and button ids; otherwise findViewById yields null and the following call fails.
     */
    public void setMainViewAdapter(BaseCalendarMainViewAdapter mainViewAdapter) {
        if (mainViewAdapter != null) {
            ViewGroup parent = (ViewGroup) mCalendarContainerView.getParent();
            parent.removeView(mCalendarContainerView);
            removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int viewResId = mainViewAdapter.getViewResId();
            // Inflating with this as parent but without attaching gives correct layout params; the
            // view is added explicitly on the next line.
            ViewGroup mainView = (ViewGroup) inflater.inflate(viewResId, this, false);
            addView(mainView);
            int containerId = mainViewAdapter.getCalendarViewContainerId();
            ViewGroup containerView = mainView.findViewById(containerId);
            containerView.addView(mCalendarContainerView);

            int monthTextId = mainViewAdapter.getMonthTextViewId();
            mMonthTextView = findViewById(monthTextId);
            mMonthTextView.setText(getMonthText());

            int previousMonthId = mainViewAdapter.getPreviousMonthImageViewId();
            mPreviousImageView = findViewById(previousMonthId);
            mPreviousImageView.setOnClickListener(this);

            int nextMonthId = mainViewAdapter.getNextMonthImageViewId();
            mNextImageView = findViewById(nextMonthId);
            mNextImageView.setOnClickListener(this);

            postInvalidate();
        }
    }

    /**
     * position is the adapter index, row * 7 + column, matching the layout pass.
     */
    public interface OnDayClickListener {
        void onDayClicked(View view, int position, Day dayHolder);
    }

    public interface OnMonthChangedListener {
        /**
         * month is a zero-based Calendar.MONTH value.
         */
        void onChanged(int year, int month);
    }

    // Method to detect swipe events
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // With a swipe gesture set, the initial touch is accepted so the rest of the gesture
            // is delivered.
            return gestureType == LEFT_RIGHT_GESTURE || gestureType == UP_DOWN_GESTURE;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (gestureType == LEFT_RIGHT_GESTURE) {

                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    nextMonth();
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    previousMonth();

                    return true;
                }

            } else if (gestureType == UP_DOWN_GESTURE) {
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    nextMonth();
                    return true;
                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    previousMonth();
                    return true;
                }
            }
            // Flings too short, too slow, or along the other axis are not consumed.
            return false;
        }
    }
}

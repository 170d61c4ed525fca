/*
 * Shows a translucent calendar overlay where the user picks current events, past events or a
 * single day, and returns the choice as the activity result. onCreate reads the launch extras, and
 * it requires an event source. Each month change starts a loader only when the
 * EventCalendarAdapter for that source has no data for that month. A finished load is merged into
 * the adapter and widens the adapter's oldest and newest dates. Every exit goes through the
 * overridden finish, which plays a slide-down animation before the activity really closes.
 */
package com.cisco.android.pems.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cisco.android.content.service.event.CalendarEventsTaskLoader;
import com.cisco.android.pems.R;
import com.cisco.android.view.calendar.BaseCalendarMainViewAdapter;
import com.cisco.android.view.calendar.CalendarView;
import com.cisco.android.view.calendar.Day;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.constant.SystemMessages;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.cache.EventFilter;
import com.drarerio.android.content.SimpleLoaderCallbacks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarActivity extends FragmentActivity {

    /**
     * These keys are used both for launch extras and for result extras.
     */
    public static final String EXTRA_IS_CURRENT_EVENTS = CalendarActivity.class.getName() + ".isCurrentEvents";
    public static final String EXTRA_SELECTED_DAY = CalendarActivity.class.getName() + ".selectedDay";
    private static final String EXTRA_EVENT_SOURCE = CalendarActivity.class.getName() + ".eventSource";

    /**
     * There is a single loader id, so restartLoader replaces any month load still running.
     */
    private static final int LOADER_GET_EVENTS = 1;

    private View mProgressContainer;
    /**
     * Set by the month listener and read by the loader callbacks, so the callbacks always work
     * with the most recently shown month.
     */
    int mSelectedYear;
    int mSelectedMonth;
    EventCalendarAdapter mAdapter;

    /**
     * selectedDay may be null. eventSource must be set, because onCreate throws without it.
     */
    public static Intent createIntent(Context context, boolean isCurrentEvents, @Nullable Day selectedDay, @NonNull EventSource eventSource) {
        return new Intent(context, CalendarActivity.class)
                .putExtra(EXTRA_IS_CURRENT_EVENTS, isCurrentEvents)
                .putExtra(EXTRA_SELECTED_DAY, selectedDay)
                .putExtra(EXTRA_EVENT_SOURCE, eventSource);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // get intent data
        boolean isCurrentEvents = getIntent().getBooleanExtra(EXTRA_IS_CURRENT_EVENTS, true);
        Day selectedDay = getIntent().getParcelableExtra(EXTRA_SELECTED_DAY);
        EventSource eventSource = (EventSource) getIntent().getSerializableExtra(EXTRA_EVENT_SOURCE);

        // A missing source throws IllegalArgumentException, so the activity fails to start.
        if (eventSource == null) {
            throw new IllegalArgumentException("Event Source is required.");
        }

        // prepare buttons
        boolean isCurrentTabEnabled = true;
        // The enabled button is the tab not currently shown. With no day selected and current
        // events shown, only Past is enabled; when past events are shown, only Current is enabled.
        // A selected day enables both tabs.
        if (selectedDay != null) {
            // with a selected day, both tabs stay enabled
            isCurrentEvents = true;
        } else {
            isCurrentTabEnabled = !isCurrentEvents;
        }

        mProgressContainer = findViewById(R.id.progressContainer);

        // A tap on the root background closes the overlay with RESULT_CANCELED.
        findViewById(R.id.root).setOnClickListener(view -> finishWithCancelled());
        TextView btnCurrentEvents = (TextView) findViewById(R.id.btn_currentEvents);
        btnCurrentEvents.setEnabled(isCurrentTabEnabled);
        btnCurrentEvents.setOnClickListener(view -> finish(true, null /* no day selected*/));

        TextView btnPastEvents = (TextView) findViewById(R.id.btn_pastEvents);
        btnPastEvents.setEnabled(isCurrentEvents);
        btnPastEvents.setOnClickListener(view -> finish(false, null /* no day selected*/));

        // calendar view
        mAdapter = EventCalendarAdapter.getInstance(this, eventSource);

        CalendarView calendarView = (CalendarView) findViewById(R.id.calendar);
        calendarView.setMainViewAdapter(new CalendarMainViewAdapter(R.layout.calendar_custom_main_view));
        calendarView.setEventAdapter(mAdapter);

        if (selectedDay != null) {
            calendarView.setSelectedDay(selectedDay);
        }

        // A day click returns only the day, with no tab extra, so the caller keeps its tab.
        calendarView.setOnDayClickListener((view, count, day) -> finish(null /* keep previous tab*/, day));
        calendarView.setOnMonthChangedListener((year, month) -> {
            // store current selected year, month value
            mSelectedYear = year;
            mSelectedMonth = month;

            if (!mAdapter.hasData(year, month)) {
                LoaderManager.getInstance(CalendarActivity.this).restartLoader(LOADER_GET_EVENTS, null, new SimpleLoaderCallbacks<ArrayList<EventInfo>>() {
                    @NonNull
                    @Override
                    public Loader<ArrayList<EventInfo>> onCreateLoader(int id, Bundle args) {
                        // The progress bar appears when the loader is created and is hidden again
                        // on success or on error.
                        showProgressBar(true);
                        EventFilter filter = EventFilter.createBuilder(eventSource)
                                .setSelectedDate(mSelectedYear, mSelectedMonth)
                                .create(CalendarActivity.this);
                        return new CalendarEventsTaskLoader(CalendarActivity.this, filter);
                    }

                    @Override
                    public void onLoadSuccess(Loader<ArrayList<EventInfo>> loader, ArrayList<EventInfo> events) {
                        // The fetched events are merged into the adapter's stored data.
                        mAdapter.mergeData(events);

                        // first and last moment of the selected month
                        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                        // The month goes to Calendar.set unchanged, so it is read as Calendar's
                        // zero-based month. Adding one month and then subtracting 1 ms gives
                        // 23:59:59.999 on the month's last day.
                        calendar.set(mSelectedYear, mSelectedMonth, 1, 0, 0, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        Date startOfMonth = calendar.getTime();
                        calendar.add(Calendar.MONTH, 1);
                        calendar.add(Calendar.MILLISECOND, -1);
                        Date endOfMonth = calendar.getTime();

                        // update oldest and newest dates
                        if (mAdapter.getOldestDate() == null || startOfMonth.before(mAdapter.getOldestDate())) {
                            mAdapter.setOldestDate(startOfMonth);
                        }
                        if (mAdapter.getNewestDate() == null || endOfMonth.after(mAdapter.getNewestDate())) {
                            mAdapter.setNewestDate(endOfMonth);
                        }

                        mAdapter.notifyDataSetChanged();
                        // The loader is destroyed only after a success, and loads are skipped for
                        // months the adapter already has data for.
                        LoaderManager.getInstance(CalendarActivity.this).destroyLoader(LOADER_GET_EVENTS);
                        showProgressBar(false);
                    }

                    @Override
                    public void onLoadError(Loader<ArrayList<EventInfo>> loader, Exception e) {
                        showProgressBar(false);
                        SystemMessages.showMessage(CalendarActivity.this, e);
                    }

                    @Override
                    public void onLoaderReset(Loader<ArrayList<EventInfo>> loader) { }
                });
            }
        });

        // Each refresh notification redraws the calendar from the adapter's current data.
        new ViewModelProvider(CalendarActivity.this).get(RefreshEventsReceiverViewModel.class)
                .observe(CalendarActivity.this, intent -> mAdapter.notifyDataSetChanged());

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_up_in_translucent);
        findViewById(R.id.calendarArea).setAnimation(anim);
        anim.start();
    }

    @Override
    public void finish() {
        View calendarArea = findViewById(R.id.calendarArea);
        calendarArea.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_down_out_translucent);
        calendarArea.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                CalendarActivity.super.finish();
                // Called after super.finish so that the stay and fade-out transition replaces the
                // default exit animation.
                overridePendingTransition(R.anim.stay, R.anim.fade_out);
            }
        });
        anim.start();
    }

    private void finishWithCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * A null argument leaves its key out of the result. The tab buttons pass a tab and no day, and
     * a day click passes a day and no tab.
     */
    private void finish(@Nullable Boolean isCurrentEvents, @Nullable Day selectedDay) {
        Intent data = new Intent();

        if (isCurrentEvents != null) {
            data.putExtra(EXTRA_IS_CURRENT_EVENTS, isCurrentEvents);
        }
        if (selectedDay != null) {
            data.putExtra(EXTRA_SELECTED_DAY, selectedDay);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    final void showProgressBar(boolean show) {
        mProgressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Tells the base adapter which ids in the custom layout hold the calendar grid, the month
     * title and the arrow buttons.
     */
    private static class CalendarMainViewAdapter extends BaseCalendarMainViewAdapter {

        CalendarMainViewAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public int getCalendarViewContainerId() {
            return R.id.calendarContainer;
        }

        @Override
        public int getMonthTextViewId() {
            return R.id.monthText;
        }

        @Override
        public int getNextMonthImageViewId() {
            return R.id.nextMonth;
        }

        @Override
        public int getPreviousMonthImageViewId() {
            return R.id.previousMonth;
        }
    }
}

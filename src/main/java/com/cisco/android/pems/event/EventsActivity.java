/*
 * Drives an abstract event-list screen that shows either a list of events or a list of only those
 * events that have videos, for one event source chosen in onCreate from the menu type. Loading
 * goes through LoaderManager: refreshEventList restarts LOADER_GET_EVENTS, whose loader is built
 * from the current source, past/current flag, selected day and sort, and LoadEventsCallbacks feeds
 * the result to both fragments. When a result is only partial, its loader is kept so
 * loadMoreEvents can request the next page with the same filter, sort and day. The calendar opens
 * at once when its month is cached; otherwise a query is queued and the view model observer opens
 * it later. Filter and calendar screens return through onActivityResult, and
 * mPreventLoadingOnResume stops the following onResume from starting a second load.
 */
package com.cisco.android.pems.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.content.service.event.CacheEventsTaskLoader;
import com.cisco.android.content.service.event.EventQueryHandler;
import com.cisco.android.content.service.event.GetCalendarEventsIntentService;
import com.cisco.android.content.service.user.setting.UpdateUserSettingsIntentService;
import com.cisco.android.pems.R;
import com.cisco.android.pems.filter.FilterActivity;
import com.cisco.android.pems.menu.BaseMenuActivity;
import com.cisco.android.util.LocaleUtil;
import com.cisco.android.view.calendar.Day;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.constant.SystemMessages;
import com.cisco.disti.data.model.ArchComparator;
import com.cisco.disti.data.model.DateComparator;
import com.cisco.disti.data.model.DeliTypeComparator;
import com.cisco.disti.data.model.DistributorComparator;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.EventSort;
import com.cisco.disti.data.model.cache.EventFilter;
import com.cisco.disti.data.remote.service.EventService;
import com.drarerio.android.app.AlertCreator;
import com.drarerio.android.app.lifecycle.foreground.ActivityForegroundBackgroundCallbacks;
import com.drarerio.android.content.SimpleLoaderCallbacks;
import com.drarerio.util.ArrayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

/**
 * Subclasses must supply the menu type through BaseMenuActivity; getMenuType decides the event
 * source, the first-time preference key and, with it, the page title.
 */
abstract class EventsActivity extends BaseMenuActivity implements ActivityForegroundBackgroundCallbacks {

    private static final String LOG_TAG = "EventsActivity";

    /**
     * Request codes let onActivityResult tell a filter result from a calendar result.
     */
    private static final int REQUEST_CODE_FILTER = 1;
    private static final int REQUEST_CODE_CALENDAR = 2;

    /**
     * Bundle keys for loader arguments: EXTRA_RESTART_AT_TOP is used by the first-page loader, the
     * other four only by the next-page loader.
     */
    private static final String EXTRA_RESTART_AT_TOP = "restartAtTop";
    private static final String EXTRA_DISPLAY_START = "displayStart";
    private static final String EXTRA_EVENT_SORT = "eventSort";
    private static final String EXTRA_EVENT_FILTER = "eventFilter";
    private static final String EXTRA_SELECTED_DAY = "selectedDay";

    /**
     * True shows the events container, false the videos container; it also picks the page title
     * and the icon of the view type button.
     */
    private boolean mIsViewList;

    // Events list
    private EventsFragment mEventsFragment;
    /**
     * Receives only the events whose video file list is not empty, filtered from each load result.
     */
    private AllVideosFragment mAllVideosFragment;
    /**
     * Calendar data for the active event source; hasData decides whether the calendar button opens
     * the calendar directly or must query first.
     */
    private EventCalendarAdapter mEventCalendarAdapter;

    private View mEventsContainer;
    private View mVideosContainer;

    private boolean mViewingPastEvent = false; // True when the event list shows only past events
    /**
     * Day selected in the calendar, or null when no day is selected
     */
    private Day mSelectedDay = null;
    /**
     * Store current value of UI sort value, when user choose another sort options
     */
    private EventSort mCurrentSort = EventSort.Date;

    /**
     * Kept so that a new sort toast cancels the previous one instead of queuing behind it.
     */
    private Toast currentToast = null; //store toast for the list

    // Loader
    private static final int LOADER_GET_EVENTS = 1;
    /**
     * Both loader ids are destroyed before any new load, so at most one of them delivers results
     * at a time.
     */
    private static final int LOADER_GET_MORE_EVENTS = 2;
    /**
     * Loader of the last partial result; its display start, sort, filter and day seed the next
     * page. Null when the last load was complete or the caches were cleared, which makes
     * loadMoreEvents do nothing.
     */
    private CacheEventsTaskLoader mPreviousCacheEventsLoader;

    /**
     * Shown while calendar data is being queried; cancelling it clears mRequestCalendar so the
     * calendar won't open when the data arrives.
     */
    private Dialog mLoadingIndicator;
    private boolean mRequestCalendar; // When user clicks Calendar (show it after getting the calendar data).
    /**
     * True for Cisco events, where the sort button skips the Distributor sort.
     */
    private boolean mIsCiscoEventList;

    // Set while the calendar data still has to be queried before displaying the calendar.
    private boolean mPreventDisplayCalendar;
    /**
     * Set before any step that already starts a load (onCreate, filter or calendar result), so the
     * onResume that follows skips its own refresh; onResume clears it every time.
     */
    private boolean mPreventLoadingOnResume;

    /**
     * Cisco or Distributor; passed to the events fragment, filter, calendar, calendar adapter and
     * first-page loader.
     */
    private EventSource mEventSource;

    /**
     * Its icon always shows the view that a tap will switch to.
     */
    private ImageView mViewTypeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsViewList = true;

        // The past-events flag is read before super.onCreate so getPageTitle and the loader see
        // the right value; it defaults to current events.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Distinguish which menu (Current or Past) user select to open this activity
            mViewingPastEvent = intent.getBooleanExtra(EventIntentExtras.IS_PAST_EVENT, false);
            intent.removeExtra(EventIntentExtras.IS_PAST_EVENT);//Remove to prevent catching on next Intent with setExtra
        }

        // A CiscoEvent entity type gives the Cisco source; every other type falls back to
        // Distributor.
        switch (getMenuType().getEventEntityType()) {
            case CiscoEvent: {
                mEventSource = EventSource.Cisco;
                mIsCiscoEventList = true;
            }break;
            default: {
                mEventSource = EventSource.Distributor;
                mIsCiscoEventList = false;
            }break;
        }

        // Clear cache for all events
        for (EventSource eventSource: EventSource.values()) {
            // Clears calendar data for every event source, not just the active one, so no calendar
            // starts with data left over from an earlier screen.
            EventCalendarAdapter.getInstance(this, eventSource).clearData(false);
        }

        // Each value from the view model marks calendar data as available, opens the calendar if
        // the user had asked for it while loading, and reloads the list without scrolling or a
        // loading view.
        new ViewModelProvider(this).get(RefreshEventsReceiverViewModel.class).observe(this, arg -> {
            mPreventDisplayCalendar = false;

            if (mRequestCalendar) {
                goToCalendar();
            }

            // Always refresh event list.
            refreshEventList(false, false);
        });

        // Also started after a confirmed filter change.
        startService(UpdateUserSettingsIntentService.createIntent(this));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        setTitle(getPageTitle());

        // Both fragments are always attached; only container visibility decides which one the user
        // sees, so every update below is sent to both.
        mEventsFragment = EventsFragment.createFragment(mEventSource);
        mAllVideosFragment = new AllVideosFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                       .replace(R.id.eventsContainer, mEventsFragment)
                       .replace(R.id.videosContainer, mAllVideosFragment)
                       .commit();

        mEventsContainer = findViewById(R.id.eventsContainer);
        mVideosContainer = findViewById(R.id.videosContainer);

        mEventCalendarAdapter = EventCalendarAdapter.getInstance(this, mEventSource);
        mEventCalendarAdapter.clearCache();
        mRequestCalendar = false;
        // The calendar counts as not ready until the observer fires or hasData finds the month
        // cached.
        mPreventDisplayCalendar = true;

        // Cycles through EventSort.next(); on a Cisco list, landing on Distributor advances once
        // more so that sort is never used there.
        findViewById(R.id.sort_btn).setOnClickListener((v) -> {
            mCurrentSort = mCurrentSort.next();
            if (mIsCiscoEventList && mCurrentSort == EventSort.Distributor) {
                mCurrentSort = mCurrentSort.next();
            }

            // Sort event
            sortEvents(mCurrentSort, true, true);
        });

        findViewById(R.id.filter_btn).setOnClickListener(v -> openFilter(false));

        // The calendar month is the selected day's month, or the current month when no day is
        // selected.
        findViewById(R.id.calendar_btn).setOnClickListener(v -> {
            int year;
            int month;
            if (mSelectedDay != null) {
                year = mSelectedDay.getYear();
                month = mSelectedDay.getMonth();
            } else {
                // Get current date
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
            }

            // Go to Calendar
            mPreventDisplayCalendar = !mEventCalendarAdapter.hasData(year, month);
            if (mPreventDisplayCalendar) {
                mRequestCalendar = true;
                showLoadingDialog();
                EventQueryHandler.queue(this, mEventSource, month, year);
            } else {
                goToCalendar();
            }
        });

        //----------------------------------------------------------------------
        //Setup new view with button to switch between list or video

        mViewTypeBtn = (ImageView) findViewById(R.id.view_type_btn);
        // Toggling also refreshes the title and button icon through updateViewContainer.
        mViewTypeBtn.setOnClickListener((View v) -> {
            mIsViewList = !mIsViewList;
            updateViewContainer();
        });

        //----------------------------------------------------------------------

        // Check first time launch: show tool tip then open filter
        mPreventLoadingOnResume = true; // Prevent loading here
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        // One key per menu type, so each event menu shows its tip only once, on its first launch.
        String key = getMenuType() + "_firstTime";
        if (preferences.getBoolean(key, true)) {
            // Mark first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, false);
            editor.apply(); // Commit written content

            // Show toll tip then open filter
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the user must press OK, which opens the filter in first-time
            // mode; its OK result then performs the first load.
            builder.setTitle(null)
                    .setMessage(getResources().getString(R.string.customize_your_event_listing))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                        openFilter(true);
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Not first time: refresh event list
            refreshEventList(true, true);
        }

        //By default view list when load for the first time
        updateViewContainer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A missing extra means current events; the selected day is kept, and the list reloads
        // from the top with the loading view.
        mViewingPastEvent = intent.getBooleanExtra(EventIntentExtras.IS_PAST_EVENT, false);

        refreshEventList(true, true);
    }

    /**
     * Shows exactly one container and sets the icon for the other view; the title follows
     * mIsViewList through getPageTitle.
     */
    private void updateViewContainer() {
        setTitle(getPageTitle());

        if (mIsViewList) {
            mEventsContainer.setVisibility(View.VISIBLE);
            mVideosContainer.setVisibility(View.GONE);
            mViewTypeBtn.setImageResource(R.mipmap.tab_bar_video_ic);
        } else {
            mEventsContainer.setVisibility(View.GONE);
            mVideosContainer.setVisibility(View.VISIBLE);
            mViewTypeBtn.setImageResource(R.mipmap.tab_bar_list_ic);
        }
    }

    private void openFilter(boolean isFromFirstTime) {
        // The result returns to onActivityResult as REQUEST_CODE_FILTER.
        startActivityForResult(FilterActivity.createIntent(this, isFromFirstTime, mEventSource), REQUEST_CODE_FILTER);
        overridePendingTransition(R.anim.slide_up_in, R.anim.stay);
    }

    /**
     * Restarts the first-page load from current state. If neither fragment has a view yet, it
     * reposts itself every 500 ms until one does; once either has a view it goes on.
     */
    public synchronized void refreshEventList(boolean restartAtTop, boolean showLoading) {
        if (!mEventsFragment.isViewCreated() && !mAllVideosFragment.isViewCreated()) {
            // Wait for the fragment views to be created and retry
            getWindow().getDecorView().postDelayed(() -> refreshEventList(restartAtTop, showLoading), 500);
            return;
        }

        // Destroying both loaders first keeps a page request that is still running from delivering
        // results over the new list.
        LoaderManager.getInstance(this).destroyLoader(LOADER_GET_EVENTS);
        LoaderManager.getInstance(this).destroyLoader(LOADER_GET_MORE_EVENTS);

        if (showLoading) {
            setListShown(false);
        }

        Bundle args = new Bundle();
        args.putBoolean(EXTRA_RESTART_AT_TOP, restartAtTop);

        // Only restartAtTop travels in the bundle; onCreateLoader reads source, past flag,
        // selected day and sort from the fields at creation time.
        LoaderManager.getInstance(this).restartLoader(LOADER_GET_EVENTS, args, new LoadEventsCallbacks());
    }

    /**
     * These three setters forward to both fragments so both views show the same loading, refresh
     * and footer state.
     */
    public void setListShown(boolean shown) {
        mEventsFragment.setListShown(shown);
        mAllVideosFragment.setListShown(shown);
    }

    public void setSwipeRefreshLoadingShown(boolean loading) {
        mEventsFragment.setSwipeRefreshLoadingShown(loading);
        mAllVideosFragment.setSwipeRefreshLoadingShown(loading);
    }

    public void setFooterVisibility(boolean visibility) {
        mEventsFragment.setFooterVisibility(visibility);
        mAllVideosFragment.setFooterVisibility(visibility);
    }

    /**
     * Cancelling the previous toast makes repeated sort taps show only the latest message.
     */
    private void updateCurrentToast(String message) {
        if (currentToast != null) {
            currentToast.cancel();
        }

        currentToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    /**
     * Sorts both fragments with one comparator chosen from the sort type and builds a "sorted by"
     * message. The date comparator receives the past flag. A NullPointerException while sorting is
     * logged, and the toast and adapter refresh still follow. The load callback passes
     * notifyAdapters false because it refreshes the adapters itself.
     */
    private void sortEvents(EventSort sortType, boolean notifyAdapters, boolean showToastMsg) {
        Comparator<EventInfo> comparator = null;
        String toastMessage = null;
        Resources res = getResources();
        try {
            switch (sortType) {
                case Date:
                    comparator = new DateComparator(mViewingPastEvent);
                    toastMessage = getResources().getString(R.string.sorted_by, res.getString(R.string.date));

                    break;
                case Distributor:
                    comparator = new DistributorComparator();
                    toastMessage = getResources().getString(R.string.sorted_by, res.getString(R.string.distributor));
                    break;
                case Architecture:
                    comparator = new ArchComparator();
                    toastMessage = getResources().getString(R.string.sorted_by, res.getString(R.string.architecture));
                    break;
                case DeliveryType:
                    comparator = new DeliTypeComparator();
                    toastMessage = getResources().getString(R.string.sorted_by, res.getString(R.string.delivery_type));
                    break;
            }

            mEventsFragment.sort(comparator);
            mAllVideosFragment.sort(comparator);

        } catch (NullPointerException nullPointer) {
            Analytics.logError(LOG_TAG, "Null object found while sorting Event in sortEvents() sort by: " + sortType.toString());
        }

        if (showToastMsg) {
            updateCurrentToast(toastMessage);
        }

        if (notifyAdapters) {
            mEventsFragment.notifyDataSetChanged();
            mAllVideosFragment.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set back default title
        setTitle(getPageTitle());

        // A refresh flag in the notification preferences forces a full reload (caches cleared,
        // scroll to top, loading view) and is reset so it runs once. Otherwise a light refresh
        // runs unless an earlier step suppressed it.
        PrefStore.Notification preference = PrefStore.notification(this);
        if (preference.isRefreshEventList()) {
            preference.setRefreshEventList(false);
            reloadEvents();
        } else {
            if (!mPreventLoadingOnResume) {
                refreshEventList(false, false);
            }
        }

        // Reset after each resume, so a suppression covers only the next onResume.
        mPreventLoadingOnResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Loads are stopped while paused, and onResume starts a new one; the swipe spinner is
        // hidden because no load is left to stop it.
        LoaderManager.getInstance(this).destroyLoader(LOADER_GET_EVENTS);
        LoaderManager.getInstance(this).destroyLoader(LOADER_GET_MORE_EVENTS);

        setSwipeRefreshLoadingShown(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as backing out, leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FILTER: {
                    // A confirmed filter change updates user settings and reloads, clearing any
                    // selected day.
                    startService(UpdateUserSettingsIntentService.createIntent(this));
                    mPreventLoadingOnResume = true;
                    reloadEventsOnFilterChanged();
                } break;
                case REQUEST_CODE_CALENDAR: {
                    // Only go here if user select a day of month
                    if (data.hasExtra(CalendarActivity.EXTRA_SELECTED_DAY)) {
                        // Select new activity events day
                        mSelectedDay = data.getParcelableExtra(CalendarActivity.EXTRA_SELECTED_DAY);

                        // Refresh and load events list from selected day
                        mPreventLoadingOnResume = true;
                        refreshEventList(true, true);
                    }
                    // Only go here when user chooses current or past events from Calendar screen
                    else if (data.hasExtra(CalendarActivity.EXTRA_IS_CURRENT_EVENTS)) {
                        // Switch between current and past events, clearing the selected day
                        mViewingPastEvent = !data.getBooleanExtra(CalendarActivity.EXTRA_IS_CURRENT_EVENTS,
                                                                  true);
                        mSelectedDay = null;

                        // Refresh and load events list
                        mPreventLoadingOnResume = true;
                        refreshEventList(true, true);
                    } break;
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Set back default title
        setTitle(getPageTitle());
    }

    @Override
    public void onForeground() {
        setSwipeRefreshLoadingShown(true);
        reloadEventsOnPullDown();
    }

    /**
     * Merges the given events into the active source's calendar adapter.
     */
    void mergeCalendarData(ArrayList<EventInfo> arrayData) {
        mEventCalendarAdapter.mergeData(arrayData);
    }

    /**
     * Used for both loader ids; the id tells a first-page load from a next-page load.
     */
    private class LoadEventsCallbacks extends SimpleLoaderCallbacks<ArrayList<EventInfo>> {
        @Override
        public void onLoadSuccess(Loader<ArrayList<EventInfo>> loader, ArrayList<EventInfo> data) {
            switch (loader.getId()) {
                case LOADER_GET_EVENTS:
                case LOADER_GET_MORE_EVENTS: {
                    // The cast holds because onCreateLoader creates only CacheEventsTaskLoader
                    // instances.
                    CacheEventsTaskLoader cacheEventsTaskLoader = (CacheEventsTaskLoader) loader;
                    boolean restartAtTop = cacheEventsTaskLoader.isRestartAtTop();

                    // Destroying the loaders after reading the result means the next restartLoader
                    // always starts a fresh load; the loader object itself is kept below for
                    // paging.
                    LoaderManager.getInstance(EventsActivity.this).destroyLoader(LOADER_GET_EVENTS);
                    LoaderManager.getInstance(EventsActivity.this).destroyLoader(LOADER_GET_MORE_EVENTS);

                    // Data is set unsorted so that one sortEvents call can sort both fragments,
                    // followed by one adapter refresh.
                    mEventsFragment.setData(data, false); // Don't sort now
                    //filter data to check if anything has video
                    ArrayList<EventInfo> eventsWithVideos = new ArrayList<EventInfo>();
                    for (EventInfo eventInfo : data) {
                        if (!ArrayUtils.isNullOrEmpty(eventInfo.getVideoFiles())) {
                            eventsWithVideos.add(eventInfo);
                        }
                    }
                    mAllVideosFragment.setData(eventsWithVideos, false);

                    // Sorting is skipped for an empty result; adapters are refreshed either way.
                    if (data.size() > 0) {
                        sortEvents(mCurrentSort, false, false);
                    }

                    mEventsFragment.notifyDataSetChanged();
                    mAllVideosFragment.notifyDataSetChanged();

                    if (restartAtTop) {
                        // Scroll list to top
                        mEventsContainer.post(() -> {
                            mEventsFragment.setSelection(0);
                            mAllVideosFragment.setSelection(0);
                        });
                    }

                    setListShown(true);
                    // A partial result keeps this loader for loadMoreEvents and shows the footer;
                    // a complete one clears it and hides the footer, which ends paging.
                    if (cacheEventsTaskLoader.isPartialLoaded()) {
                        mPreviousCacheEventsLoader = cacheEventsTaskLoader;
                        setFooterVisibility(true);
                    } else {
                        mPreviousCacheEventsLoader = null;
                        setFooterVisibility(false);
                    }

                    // Only the first-page load stops the swipe spinner; page loads don't start it.
                    if (loader.getId() == LOADER_GET_EVENTS) {
                        // Stop refreshing SwipeRefresh
                        setSwipeRefreshLoadingShown(false);
                    }
                } break;
            }
        }

        @Override
        public void onLoadError(Loader<ArrayList<EventInfo>> loader, Exception error) {
            // The list is shown again even on error, so the loading view doesn't stay on screen.
            SystemMessages.showMessage(EventsActivity.this, error);

            setListShown(true);
            if (loader.getId() == LOADER_GET_EVENTS) {
                // Stop refreshing SwipeRefresh
                setSwipeRefreshLoadingShown(false);
            }
        }

        @Override
        public Loader<ArrayList<EventInfo>> onCreateLoader(int id, Bundle args) {
            Loader<ArrayList<EventInfo>> loader;
            // A page loader is built only from bundle values copied from the previous loader, so
            // later pages keep the filter, sort and day of the first page even if the fields have
            // changed since.
            if (id == LOADER_GET_MORE_EVENTS) {
                int displayStart = args.getInt(EXTRA_DISPLAY_START, 0);
                EventSort sortBy = (EventSort) args.getSerializable(EXTRA_EVENT_SORT);
                EventFilter filters = args.getParcelable(EXTRA_EVENT_FILTER);
                Day selectedDay = args.getParcelable(EXTRA_SELECTED_DAY);

                loader = new CacheEventsTaskLoader(EventsActivity.this,
                                                   filters,
                                                   sortBy,
                                                   selectedDay,
                                                   displayStart);
            } else {
                // A first-page loader takes the live field values.
                boolean restartAtTop = args.getBoolean(EXTRA_RESTART_AT_TOP);
                loader = new CacheEventsTaskLoader(EventsActivity.this,
                                                   restartAtTop,
                                                   mEventSource,
                                                   mViewingPastEvent,
                                                   mSelectedDay,
                                                   mCurrentSort);
            }

            return loader;
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<EventInfo>> loader) {
            // No-op
        }
    }

    /**
     * Requests the page that follows the last partial result; with a page length of 25, a loader
     * that started at 25 asks for 50. It does nothing when no partial result is kept.
     */
    public void loadMoreEvents() {
        if (mPreviousCacheEventsLoader != null) {
            int displayStart = mPreviousCacheEventsLoader.getCurrentDisplayStart();

            Bundle args = new Bundle();
            // Next page of 25 events
            args.putInt(EXTRA_DISPLAY_START, displayStart + EventService.DISPLAY_LENGTH);
            args.putSerializable(EXTRA_EVENT_SORT, mPreviousCacheEventsLoader.getSort());
            args.putParcelable(EXTRA_EVENT_FILTER, mPreviousCacheEventsLoader.getCurrentFilter());
            args.putParcelable(EXTRA_SELECTED_DAY, mPreviousCacheEventsLoader.getSelectedDay());

            LoaderManager.getInstance(this).restartLoader(LOADER_GET_MORE_EVENTS, args, new LoadEventsCallbacks());
        }
    }

    // Also shows the selected day as toolbar subtitle
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setTitleDate();
    }

    // Also shows the selected day as toolbar subtitle
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        setTitleDate();
    }

    /**
     * Shows the selected day as the toolbar subtitle, or clears it when no day is selected; it
     * returns early when there is no action bar.
     */
    private void setTitleDate() {
        if (getSupportActionBar() == null) {
            return;
        }

        if (mSelectedDay != null) {
            Locale locale = LocaleUtil.getSupportedCurrentLocale(this);

            Calendar calendar = Calendar.getInstance(locale);
            // clear() resets the time fields so only year, month and day remain.
            calendar.clear();
            calendar.set(mSelectedDay.getYear(), mSelectedDay.getMonth(), mSelectedDay.getDay());

            String dateTimePattern;
            // English uses the app's own date format resource; other languages get the locale's
            // best pattern for day, full month name and year.
            if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                dateTimePattern = getString(R.string.calendar_full_date_format);
            } else {
                dateTimePattern = DateFormat.getBestDateTimePattern(locale, "d MMMM yyyy");
            }

            SimpleDateFormat formatter = new SimpleDateFormat(dateTimePattern, locale);
            getSupportActionBar().setSubtitle(formatter.format(calendar.getTime()));
        } else {
            getSupportActionBar().setSubtitle(null);
        }
    }

    // Title depends on whether the events list or the videos view is shown
    private String getPageTitle() {
        // The list view shows the title of the event source; the videos view shares one videos
        // title.
        if (mIsViewList) {
            return getString(mEventSource.getPageTitleResId());
        } else {
            return getString(R.string.event_videos);
        }
    }

    private void showLoadingDialog() {
        // Dismiss any previous indicator
        dismissLoadingDialog();

        // The cancel callback clears mRequestCalendar so a later observer call won't open the
        // calendar.
        mLoadingIndicator = AlertCreator.createLoadingIndicator(this,
                                                                getString(R.string.loading),
                                                                true,
                                                                dialog -> mRequestCalendar = false);
        mLoadingIndicator.show();
    }

    private void dismissLoadingDialog() {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.dismiss();
            mLoadingIndicator = null;
        }
    }

    /**
     * Clears the pending request and the loading dialog before leaving. The calendar receives the
     * inverse of the past flag as its current-events flag, and its result returns as
     * REQUEST_CODE_CALENDAR.
     */
    protected void goToCalendar() {
        mRequestCalendar = false;
        dismissLoadingDialog();

        // Open Calendar for selecting a day
        startActivityForResult(CalendarActivity.createIntent(this,
                                                             !mViewingPastEvent,
                                                             mSelectedDay,
                                                             mEventSource),
                               REQUEST_CODE_CALENDAR);
        overridePendingTransition(R.anim.fade_in, R.anim.stay);
    }

    /**
     * Full reload: clear caches, then load from the top with the loading view.
     */
    private void reloadEvents() {
        clearAllEventsCache();
        refreshEventList(true, true);
    }

    private void reloadEventsOnFilterChanged() {
        // Calendar data counts as not ready again, since the filter may have changed the events
        // behind it.
        mPreventDisplayCalendar = true;

        clearAllEventsCache();

        // Reset selected day option
        if (mSelectedDay != null) {
            mSelectedDay = null;
            mViewingPastEvent = false;
        }

        refreshEventList(true, true);
    }

    void reloadEventsOnPullDown() {
        // Same as reloadEvents, without scrolling to top or showing loading
        clearAllEventsCache();
        // The swipe spinner shown by the caller stays until the first-page result or error hides
        // it.
        refreshEventList(false, false);
    }

    /**
     * Stops both loads, drops the kept page loader so paging stops, has the calendar service
     * ignore tasks still running for this source, and clears this source's calendar data.
     */
    private void clearAllEventsCache() {
        LoaderManager.getInstance(this).destroyLoader(LOADER_GET_EVENTS);
        LoaderManager.getInstance(this).destroyLoader(LOADER_GET_MORE_EVENTS);

        mPreviousCacheEventsLoader = null;
        GetCalendarEventsIntentService.ignoreRunningTasks(mEventSource);
        mEventCalendarAdapter.clearData(false);
    }
}

/*
 * Keeps a list of calendar events and an index from each calendar day to the events that touch
 * that day, so cell views can ask what falls on a given date. Every change to the list (set, add,
 * remove, sort, clear) also updates or rebuilds that day index, while per-day lookups go through a
 * packed year/month/day integer key. Events without a start date are never indexed. Subclasses
 * supply the cell views, and registered observers are told about changes only by the methods that
 * notify.
 */
package com.cisco.android.view.calendar;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseEventAdapter<T extends IBaseEvent> {

    // ****************************************************************************************************
    // Fields
    // ****************************************************************************************************

    private final CopyOnWriteArrayList<T> mData = new CopyOnWriteArrayList<T>();
    /**
     * Single list reused by both getItems overloads, so each call clears and overwrites what the
     * previous call returned.
     */
    private final ArrayList<T> mTempReturnData = new ArrayList<T>();

    /**
     * Key (year, month and day packed into an int) : Value (Data)
     */
    private final SparseArray<CopyOnWriteArrayList<T>> mCache = new SparseArray<CopyOnWriteArrayList<T>>();

    /**
     * Holds the observers registered below; notifications go out only from the notify methods,
     * clearData(true), sort(..., true) and addAll.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    private final Context mContext;
    /**
     * Shared scratch calendar for turning millisecond times into day keys, which is why the key
     * methods that touch it are synchronized.
     */
    private final Calendar mTempCalendar;

    // ****************************************************************************************************
    // Init.
    // ****************************************************************************************************

    public BaseEventAdapter(Context context) {
        this(context, null);
    }

    public BaseEventAdapter(Context context, List<T> data) {
        // The application context is kept so the adapter does not hold on to a shorter-lived
        // context passed in.
        mContext = context.getApplicationContext();
        mTempCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());

        // A null list leaves the adapter empty but still builds an empty day index.
        setData(data);
    }

    // ****************************************************************************************************
    // Abstract API.
    // ****************************************************************************************************

    public abstract void bindCellView(Day day, boolean isAnimating, boolean autoSelectOnClick, View cellView);

    public View newWeekDayView(LayoutInflater inflater, ViewGroup container) {
        // Returning null is the default; subclasses override this when they provide week-day
        // header views.
        return null;
    }

    public void bindWeekDayView(int position, String text, View view) {
    }

    public abstract View newCellView(LayoutInflater inflater, ViewGroup container, boolean autoSelectOnClick,
            boolean isToday);

    // ****************************************************************************************************
    // API.
    // ****************************************************************************************************

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    protected Context getContext() {
        return mContext;
    }

    public int getCount() {
        return mData.size();
    }

    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        refreshCache();
    }

    /**
     * WARNING : THREAD NOT SAFE
     * 
     * @param day
     */
    public ArrayList<T> getItems(Date day) {
        // The key uses the default time zone, so the same instant can map to a different day on a
        // device in another zone.
        int calID = getCacheKey(day);
        mTempReturnData.clear();
        // Asking for an unknown day stores a new empty list in the day index under that key, so
        // lookups also grow the index.
        mTempReturnData.addAll(getDataFromCache(calID));
        return mTempReturnData;
    }

    /**
     * WARNING : THREAD NOT SAFE
     */
    public ArrayList<T> getItems(int year, int month, int day) {
        int calID = getCacheKey(year, month, day);
        mTempReturnData.clear();
        mTempReturnData.addAll(getDataFromCache(calID));
        return mTempReturnData;
    }

    public boolean hasData(int year, int month, int day) {
        // An empty list also gets stored in the day index for a day that had no events.
        return getDataFromCache(getCacheKey(year, month, day)).size() > 0;
    }

    public boolean hasData(Date date) {
        return getDataFromCache(getCacheKey(date)).size() > 0;
    }

    public CopyOnWriteArrayList<T> getAllItems() {
        // Returns the live list; changes made through it do not reach the day index until setData,
        // sort or clearData rebuilds it.
        return mData;
    }

    public boolean addItem(T event) {
        // Events without a start date are rejected with false and stored nowhere; adding does not
        // notify observers.
        if (event.getStartDate() != null) {
            mData.add(event);
            addItemToCache(event);
            return true;
        }
        return false;
    }

    public void clearData(boolean notify) {
        mData.clear();
        refreshCache();

        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<T> events) {
        for (T event : events) {
            // Each item goes through addItem, so null start dates are skipped, and observers get
            // one notification after the whole batch.
            addItem(event);
        }
        notifyDataSetChanged();
    }

    public boolean remove(int position) {
        // The result is whether the event came out of at least one day list, not whether the main
        // list changed.
        return removeItemFromCache(mData.remove(position));
    }

    public boolean remove(T event) {
        // Removes only the first equal entry; an event added twice stays once in the list and once
        // in each of its day lists.
        mData.remove(event);
        return removeItemFromCache(event);
    }

    public void sort(Comparator<? super T> comparator) {
        sort(comparator, false);
    }

    public void sort(Comparator<? super T> comparator, boolean notify) {
        Collections.sort(mData, comparator);

        // The index is rebuilt so each day's list follows the new sort order.
        refreshCache();

        if (notify) {
            notifyDataSetChanged();
        }
    }

    // ****************************************************************************************************
    // Internal.
    // ****************************************************************************************************

    private void refreshCache() {
        mCache.clear();

        // Rebuilding from scratch drops every key, including empty lists stored by earlier
        // lookups.
        if (!ArrayUtils.isNullOrEmpty(mData)) {
            for (T event : mData) {
                addItemToCache(event);
            }
        }
    }

    private void addItemToCache(T event) {
        if (event.getStartDate() != null) {
            if (event.getEndDate() == null) {
                // With no end date the event is filed under its start day only.
                addItemToCache(getCacheKey(event.getStartDate()), event);
            } else {
                // Calendar multiple days events...
                Calendar beginDay = Calendar.getInstance();
                beginDay.setTime(event.getStartDate());
                // Truncating both ends to midnight makes the loop count whole days, ignoring the
                // times of day.
                beginDay.set(Calendar.HOUR_OF_DAY, 0);
                beginDay.set(Calendar.MINUTE, 0);
                beginDay.set(Calendar.SECOND, 0);
                beginDay.set(Calendar.MILLISECOND, 0);

                Calendar finalDay = Calendar.getInstance();
                finalDay.setTime(event.getEndDate());
                finalDay.set(Calendar.HOUR_OF_DAY, 0);
                finalDay.set(Calendar.MINUTE, 0);
                finalDay.set(Calendar.SECOND, 0);
                finalDay.set(Calendar.MILLISECOND, 0);

                // The range is inclusive at both ends: start Mar 30 22:00 and end Apr 1 01:00 give
                // keys for Mar 30, Mar 31 and Apr 1. An end earlier than the start files the event
                // under no day.
                while (!beginDay.after(finalDay)) {
                    addItemToCache(getCacheKey(beginDay.get(Calendar.YEAR), beginDay.get(Calendar.MONTH), beginDay
                            .get(Calendar.DAY_OF_MONTH)), event);
                    beginDay.add(Calendar.DATE, 1);
                }
            }
        }
    }

    private void addItemToCache(int calID, T event) {
        CopyOnWriteArrayList<T> currentData = getDataFromCache(calID);
        // Adding twice to the same day stores the event twice in that day's list.
        currentData.add(event);
    }

    private boolean removeItemFromCache(T event) {
        boolean result = false;

        if (event != null && event.getStartDate() != null) {
            if (event.getEndDate() == null) {
                // Removal walks the same days as addItemToCache, so the start and end dates must
                // be unchanged since the event was added, or some day lists keep it.
                result |= removeItemFromCache(getCacheKey(event.getStartDate()), event);
            } else {
                // Calendar multiple days events...
                Calendar beginDay = Calendar.getInstance();
                beginDay.setTime(event.getStartDate());
                beginDay.set(Calendar.HOUR_OF_DAY, 0);
                beginDay.set(Calendar.MINUTE, 0);
                beginDay.set(Calendar.SECOND, 0);
                beginDay.set(Calendar.MILLISECOND, 0);

                Calendar finalDay = Calendar.getInstance();
                finalDay.setTime(event.getEndDate());
                finalDay.set(Calendar.HOUR_OF_DAY, 0);
                finalDay.set(Calendar.MINUTE, 0);
                finalDay.set(Calendar.SECOND, 0);
                finalDay.set(Calendar.MILLISECOND, 0);

                while (!beginDay.after(finalDay)) {
                    // OR-ing keeps the result true if any one day held the event.
                    result |= removeItemFromCache(getCacheKey(beginDay.get(Calendar.YEAR), beginDay.get(Calendar.MONTH),
                            beginDay.get(Calendar.DAY_OF_MONTH)), event);
                    beginDay.add(Calendar.DATE, 1);
                }
            }
        }
        return result;
    }

    private boolean removeItemFromCache(int calID, T event) {
        // Takes out the first equal entry in that day's list and creates an empty list if the day
        // had none.
        return getDataFromCache(calID).remove(event);
    }

    private synchronized int getCacheKey(Date day) {
        return getCacheKey(day.getTime());
    }

    private synchronized int getCacheKey(long timeInMillis) {
        mTempCalendar.setTimeInMillis(timeInMillis);
        return getCacheKey(mTempCalendar.get(Calendar.YEAR), mTempCalendar.get(Calendar.MONTH), mTempCalendar
                .get(Calendar.DAY_OF_MONTH));
    }

    private synchronized CopyOnWriteArrayList<T> getDataFromCache(int calID) {
        // Missing keys get an empty list that is stored right away, so callers always receive a
        // list they can add to.
        CopyOnWriteArrayList<T> result = mCache.get(calID, null);

        if (result == null) {
            result = new CopyOnWriteArrayList<T>();
            mCache.put(calID, result);
        }

        return result;
    }

    private int getCacheKey(int year, int month, int day) {
        // Calendar.MONTH is 0 to 11 and fits in bits 5 to 8, and the day (1 to 31) fits in bits 0
        // to 4, so keys do not collide: year 2020, month 2, day 15 gives 2020*512 + 2*32 + 15 =
        // 1034319.
        return (year << 9) | (month << 5) | day;
    }

}

/*
 * Calendar adapter that caches events, keeps one entry per event id and tracks the earliest start
 * and latest end among them. getInstance gives one shared adapter per supported event source,
 * built on the application context, so the cache outlives a single screen. mergeData swaps in
 * newer copies of known events and stamps the update time. clearCache empties everything once that
 * stamp is older than TIMEOUT_INTERVAL. hasData reports whether the cached range covers a whole
 * month, and bindCellView draws each day cell with an events indicator.
 */
package com.cisco.android.pems.event;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cisco.android.pems.R;
import com.cisco.android.view.calendar.BaseEventAdapter;
import com.cisco.android.view.calendar.Day;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.EventInfo;
import com.drarerio.util.ArrayUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventCalendarAdapter extends BaseEventAdapter<EventInfo> {

    /**
     * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long               TIMEOUT_INTERVAL = 7 * 24 * 60 * 60 * 1000L;
    /**
     * Created on the first getInstance call for its source and reused afterwards.
     */
    private static EventCalendarAdapter     sDistributorAdapter;
    private static EventCalendarAdapter     sCiscoAdapter;

    /**
     * Maps an event id to the exact instance held by the base adapter, so a newer copy can find
     * and remove it.
     */
    private final ConcurrentHashMap<Long, EventInfo> mIdInfoMaps = new ConcurrentHashMap<>();
    /**
     * 0 means never merged, so clearCache on a fresh or cleared adapter always clears and returns
     * true.
     */
    private long mLastUpdateTime = 0l;
    /**
     * Bounds of the cached events; they only widen in addItem and are reset by clearData or the
     * setters.
     */
    private Date oldestDate = null;
    private Date newestDate = null;

    public static EventCalendarAdapter getInstance(Context context, EventSource eventSource) {
        switch (eventSource) {
        case Distributor:
            if (sDistributorAdapter == null) {
                sDistributorAdapter = new EventCalendarAdapter(context.getApplicationContext());
            }
            return sDistributorAdapter;
        case Cisco:
            if (sCiscoAdapter == null) {
                sCiscoAdapter = new EventCalendarAdapter(context.getApplicationContext());
            }
            return sCiscoAdapter;
        default:
            // Any other source returns null.
            return null;
        }
    }

    private EventCalendarAdapter(Context context) {
        super(context);
    }

    public boolean hasData(int year, int month) {
        if (oldestDate == null || newestDate == null) {
            return false;
        }
        Calendar c = Calendar.getInstance();

        // month is the zero-based Calendar month. The range runs from its first millisecond up to
        // one millisecond before the next month begins, so month 1 covers all of February,
        // including a 29th in leap years.
        c.set(year, month, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date startDate = c.getTime();
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        Date endDate = c.getTime();

        // True only when the whole month lies inside oldestDate..newestDate; a partly covered
        // month counts as not loaded.
        if (oldestDate.after(startDate) || newestDate.before(endDate)) {
            return false;
        }

        return true;
    }

    public void mergeData(List<EventInfo> fileInfos) {
        if (!ArrayUtils.isNullOrEmpty(fileInfos)) {
            for (EventInfo info : fileInfos) {
                // A cached event is removed from the base adapter first, so the new copy replaces
                // it instead of showing twice.
                if (mIdInfoMaps.containsKey(info.getId())) {
                    remove(mIdInfoMaps.remove(info.getId()));
                }
                addItem(info);
            }
        }
        // The stamp is refreshed even for a null or empty list.
        mLastUpdateTime = System.currentTimeMillis();
    }

    public boolean clearCache() {
        // A merge 8 days ago exceeds 604,800,000 ms and clears the cache; one 6 days ago keeps it.
        if (System.currentTimeMillis() - mLastUpdateTime > TIMEOUT_INTERVAL) {
            clearData(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean addItem(EventInfo info) {
        boolean isAdded = super.addItem(info);
        // The id map and date bounds change only when the base adapter accepted the item.
        if (isAdded) {
            mIdInfoMaps.put(info.getId(), info);

            // The first item sets oldestDate even if its start is null; later items only move it
            // earlier.
            if (oldestDate == null
                    || (info.getStartDate() != null && info.getStartDate()
                            .before(oldestDate))) {
                oldestDate = info.getStartDate();
            }

            // An event with no end date counts by its start date for the newest bound.
            Date date = info.getEndDate() == null ? info.getStartDate() : info
                    .getEndDate();
            if (newestDate == null || (date != null && date.after(newestDate))) {
                newestDate = date;
            }
        }

        return isAdded;
    }

    public boolean removeItemById(long id) {
        // Unknown ids return false; the date bounds are not narrowed on removal.
        if (mIdInfoMaps.containsKey(id)) {
            return remove(mIdInfoMaps.remove(id));
        }
        return false;
    }

    @Override
    public void clearData(boolean notifyDataSetChanged) {
        mIdInfoMaps.clear();
        // Resetting the stamp to 0 makes the next clearCache clear again.
        mLastUpdateTime = 0l;
        oldestDate = null;
        newestDate = null;
        super.clearData(notifyDataSetChanged);
    }

    @Override
    public View newCellView(LayoutInflater inflater, ViewGroup parent,
            boolean isToday, boolean showDay) {
        return inflater.inflate(R.layout.calendar_custom_day_view, parent, false);
    }

    @Override
    public void bindCellView(Day day, boolean isToday, boolean showDay, View view) {

        TextView number = (TextView) view.findViewById(R.id.textView1);
        View root = view.findViewById(R.id.root);

        if (isToday) {
            number.setTextColor(ContextCompat.getColorStateList(getContext(),
                    R.color.calendar_custom_text_date_number_today));
            number.setTypeface(null, Typeface.BOLD);
        } else {
            number.setTypeface(null, Typeface.NORMAL);
            number.setTextColor(ContextCompat.getColorStateList(getContext(),
                    R.color.calendar_custom_text_date_number));
        }
        number.setVisibility(View.VISIBLE);
        root.setVisibility(View.VISIBLE);


        // Cells with showDay false are removed with GONE, though the indicator is still computed
        // for them.
        if (showDay) {
            number.setVisibility(View.VISIBLE);
            number.setText(String.valueOf(day.getDay()));
        } else {
            root.setVisibility(View.GONE);
        }
        // The day-level hasData from the base adapter sets the indicator; INVISIBLE keeps the
        // cell's layout the same with or without events.
        boolean hasData = hasData(day.getYear(), day.getMonth(), day.getDay());
        view.findViewById(R.id.eventsIndicator).setVisibility(
                hasData ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public View newWeekDayView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.calendar_custom_day_of_week, parent, false);
    }

    @Override
    public void bindWeekDayView(int position, String day, View view) {
        TextView tvDayOfWeek = (TextView) view.findViewById(R.id.textView1);
        tvDayOfWeek.setText(day);
    }

    public Date getOldestDate() {
        return oldestDate;
    }

    public void setOldestDate(Date oldestDate) {
        this.oldestDate = oldestDate;
    }

    public Date getNewestDate() {
        return newestDate;
    }

    public void setNewestDate(Date newestDate) {
        this.newestDate = newestDate;
    }

}

package stubs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's calendar provider, which Robolectric lacks: one calendar of its own account, keeping what
 * is written to it; each access needs its permission. The start and the tests register it under CalendarContract's authority.
 */
public class DeviceCalendar extends ContentProvider {
    public final List<ContentValues> inserted = new ArrayList<>();

    @Override
    public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CALENDAR, "read the calendar");
        MatrixCursor calendars = new MatrixCursor(projection);
        calendars.addRow(new Object[] {3L});
        return calendars;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR, "write the calendar");
        inserted.add(values);
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}

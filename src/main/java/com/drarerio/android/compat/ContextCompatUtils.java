/*
 * Static helpers that choose between platform calls by SDK level, plus a foreground check over the
 * running processes. Each method is independent and keeps no state.
 */
package com.drarerio.android.compat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.drarerio.util.ArrayUtils;

import java.io.File;
import java.util.List;

/**
 * Compatibility class for android.context
 */
public final class ContextCompatUtils {

    private static final String LOG_TAG = "ContextCompatUtils";

    private ContextCompatUtils() {
    }

    /**
     * @return Returns true if the app was in foreground state.
     */
    public static boolean isOnForeground(final Context context) {
        final ActivityManager appProcessInfo = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (appProcessInfo != null) {
            final List<ActivityManager.RunningAppProcessInfo> procs = appProcessInfo.getRunningAppProcesses();
            if (ArrayUtils.hasData(procs)) {
                for (final ActivityManager.RunningAppProcessInfo proc : procs) {
                    // A process counts only if its importance is foreground and its whole name
                    // equals the package name, ignoring case; a process whose name only starts
                    // with the package name is not matched.
                    if (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                            proc.processName.equalsIgnoreCase(context.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void deleteSharedPreferences(final Context context, final String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(name);
        } else {
            // Before API 24, the preferences are first cleared through an editor, and then the
            // backing XML file in the shared_prefs folder next to the files directory is deleted.
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
                    .edit().clear().apply();
            final File sp = new File(new File(context.getFilesDir()
                    .getParentFile(), "shared_prefs"), name + ".xml");
            // A missing file is not treated as an error; only a failed delete of an existing file
            // is logged.
            if (sp.exists() && !sp.delete()) {
                Log.w(LOG_TAG, "Cannot delete " + name + ".");
            }
        }
    }

    public static void startForegroundService(final Context context, final Intent intent) {
        // From API 26 the service is started as a foreground service; earlier releases use plain
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}

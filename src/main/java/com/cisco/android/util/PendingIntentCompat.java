/*
 * Adds FLAG_IMMUTABLE to PendingIntent flags on API 23 and later, so FLAG_UPDATE_CURRENT becomes
 * FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE; older versions get the flags unchanged.
 */
package com.cisco.android.util;

import android.app.PendingIntent;
import android.os.Build;

public final class PendingIntentCompat {
    private PendingIntentCompat() {
        // prevent initialization
    }

    public static int getImmutableCompatFlags(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        return flags;
    }
}

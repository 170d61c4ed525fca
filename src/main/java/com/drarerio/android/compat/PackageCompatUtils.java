package com.drarerio.android.compat;

import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Compatibility class for android.content.pm
 */
public final class PackageCompatUtils {

    private PackageCompatUtils() {
    }

    /**
     * @return The version code; from P on it includes the major version in the upper 32 bits.
     */
    @SuppressWarnings("deprecation")
    public static long getVersionCode(final PackageInfo packageInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return packageInfo.getLongVersionCode();
        }
        return packageInfo.versionCode;
    }
}

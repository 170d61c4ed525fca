/*
 * Detects that the installed app version is newer than the one the caller stored, tells a
 * listener, and then records the current version. The generic checkAppVersion loads the stored
 * value, reads the current one, compares them through a VersionCallback and saves the current
 * value whether or not an upgrade was reported. One overload reads the package versionName into a
 * Version. Another compares the long version code directly. Storage belongs to the caller's
 * persistence callback, so its format and location are up to the caller.
 */
package com.drarerio.android.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarerio.android.compat.PackageCompatUtils;
import com.drarerio.util.Version;

public final class AppVersionUpgradedHandler {
    private static final String LOG_TAG = "AppVersionUpgradedHandler";

    private AppVersionUpgradedHandler() {
    }

    /**
     * Supplies how the current version is read and ordered; a negative compareVersion result means
     * the old version comes before the current one.
     */
    public interface VersionCallback<T> {
        T getCurrentVersion(Application application);

        int compareVersion(T oldVersion, T currentVersion);
    }

    public interface PersistentAppVersionCallback {
        long onLoadAppVersion();

        void onSaveAppVersion(long version);
    }

    public interface PersistentCallback<T> {
        T loadVersionFromPersistent();

        void saveVersionToPersistent(T version);
    }

    public interface OnAppVersionUpgradedListener {
        void onAppVersionUpgraded(long oldVersion, long currentVersion);
    }

    public interface OnUpgradedListener<T> {
        void onAppUpgraded(T oldVersion, T currentVersion);
    }

    public static <T> void checkAppVersion(
            Application application,
            VersionCallback<T> versionCallback,
            PersistentCallback<T> persistentCallback,
            OnUpgradedListener<T> listener) {

        // Loading happens before reading the current version, so on first use the callback may
        // return its own empty value, such as null.
        T oldVersion = persistentCallback.loadVersionFromPersistent();
        T currentVersion = versionCallback.getCurrentVersion(application);
        if (versionCallback.compareVersion(oldVersion, currentVersion) < 0) {
            listener.onAppUpgraded(oldVersion, currentVersion);
        }
        // Saving happens on every call, so a second call with an unchanged version reports
        // nothing. A downgrade (compare ≥ 0) also reports nothing, yet it still overwrites the
        // stored value.
        persistentCallback.saveVersionToPersistent(currentVersion);
    }

    public static void checkAppVersion(
            Application application,
            PersistentCallback<Version> persistentCallback,
            OnUpgradedListener<Version> listener) {

        checkAppVersion(application, new VersionCallback<Version>() {
            @Override
            public Version getCurrentVersion(Application application) {
                // If the package lookup fails, version stays null and the Version(0) fallback
                // below is returned.
                Version version = null;
                try {
                    PackageInfo packageInfo = application.getPackageManager().getPackageInfo(
                            application.getPackageName(), 0);
                    version = new Version(packageInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    // this should not happen
                }
                return version == null ? new Version(0) : version;
            }

            @Override
            public int compareVersion(Version oldVersion, Version currentVersion) {
                // A null stored version, as on a first run, is compared as Version(0), so the
                // first check is treated like an upgrade from version 0.
                return oldVersion == null ? new Version(0).compare(currentVersion) : oldVersion
                        .compare(currentVersion);
            }

        }, persistentCallback, listener);
    }

    public static void checkAppVersion(Application application,
            PersistentAppVersionCallback persistentCallback, OnAppVersionUpgradedListener listener) {
        try {
            // Compares raw version codes: stored 3 and installed 5 fires the listener with (3, 5)
            // and then saves 5. If the package lookup throws, the catch skips both the listener
            // and the save.
            long oldVersion = persistentCallback.onLoadAppVersion();
            final long currentVersion = PackageCompatUtils.getVersionCode(application.getPackageManager().getPackageInfo(
                    application.getPackageName(), 0));
            if (oldVersion < currentVersion) {
                listener.onAppVersionUpgraded(oldVersion, currentVersion);
            }
            persistentCallback.onSaveAppVersion(currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            // this should not happen
        }
    }

}

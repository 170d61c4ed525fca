/*
 * Process-wide setup run once at app start: notification channels, fonts, the JSON date format,
 * the image loader, a version-upgrade check, and a foreground hook that resyncs the profile
 * language. The app acts as both AppVersionUpgradedHandler callbacks itself, keeping the last seen
 * version code in PrefStore. Static helpers restart the app by finishing the task's activities and
 * relaunching SplashActivity.
 */
package com.cisco.android.pems;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.content.service.user.cisco.UpdateUserIntentService;
import com.cisco.android.pems.util.BaseActivity;
import com.cisco.android.pems.util.BaseListActivity;
import com.cisco.android.util.LocaleUtil;
import com.cisco.disti.data.model.LocalProfile;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;
import com.cisco.disti.push.NotificationUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.drarerio.android.app.AppVersionUpgradedHandler;
import com.drarerio.android.app.lifecycle.ApplicationLifecycleCallbacks;
import com.drarerio.android.app.lifecycle.ApplicationLifecycleHandler;
import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.android.serialize.parser.SimpleJSONDateParser;
import com.drarerio.android.widget.CustomTextViewProvider;

import universalimageloader.extend.ExtendedImageDownloader;
import universalimageloader.extend.ImageLoaderUtils;

public class PEMSApplication extends Application implements AppVersionUpgradedHandler.PersistentAppVersionCallback, AppVersionUpgradedHandler.OnAppVersionUpgradedListener {

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels exist only from Android O (API 26) onward, so older versions skip
        // this step.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationUtils.createChannels(this);
        }

        CustomTextViewProvider.getInstance().setAssetFontsAutomatic(this, "fonts/Roboto");
        // Registers one app-wide pattern for JSON dates, with seconds precision and no zone part
        // in the pattern.
        JSONUtils.registerDateParser(new SimpleJSONDateParser("yyyy-MM-dd'T'HH:mm:ss", true));

        setupImageLoader();

        // Passes this object as both the version persistence callback and the upgrade listener.
        AppVersionUpgradedHandler.checkAppVersion(this, this, this);
        RegionOwnerFilter.clearInstance();

        new ApplicationLifecycleHandler(new ApplicationLifecycleCallbacks() {
            @Override
            public void onForeground(Activity foregroundActivity) {
                // Only screens built on the two base activity classes trigger the language check.
                if (foregroundActivity instanceof BaseActivity || foregroundActivity instanceof BaseListActivity) {
                    try {
                        PrefStore.Main mainPrefs = PrefStore.main(foregroundActivity);
                        LocalProfile profile = mainPrefs.getLocalProfile();
                        String currentLanguage = LocaleUtil.getSupportedLanguage(foregroundActivity);
                        // When the stored culture code differs from the current supported
                        // language, UpdateUserIntentService saves the new code and posts the
                        // profile. Any exception here is swallowed, so a foreground switch cannot
                        // crash the app.
                        if (!profile.getCultureCode().equals(currentLanguage)) {
                            // update language
                            foregroundActivity.startService(new Intent(foregroundActivity, UpdateUserIntentService.class));
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }

            @Override
            public void inBackground() {
            }

            @Override
            public void onApplicationClosed() {
            }
        }).registerApplication(this);
    }

    private void setupImageLoader() {
        // Images load on the shared AsyncTask thread pool in first-in first-out order, using the
        // extended downloader and the default display options.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(ImageLoaderUtils.getDefaultOptions())
                .taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .imageDownloader(new ExtendedImageDownloader(getApplicationContext()))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Stores the version code that the upgrade handler compares against; onLoadAppVersion reads it
     * back.
     */
    @Override
    public void onSaveAppVersion(long appVersionCode) {
        PrefStore.main(this).saveAppVersionCode(appVersionCode);
    }

    @Override
    public long onLoadAppVersion() {
        return PrefStore.main(this).getAppVersionCode();
    }

    @Override
    public void onAppVersionUpgraded(long oldAppVersion, long newAppVersion) {
        // The blocks are independent, so an upgrade from an old build runs every block whose
        // threshold it meets. Note the strict comparison at 502000. For example, an old code of
        // 500020 runs all five blocks, while 503000 runs only the database deletion.
        if (oldAppVersion <= 500021L) {
            PrefStore.main(this).edit().remove("loginRawHeader").apply();
        }
        if (oldAppVersion <= 500024L) {
            PrefStore.main(this).edit().remove("settings_push_blog_posts_arch_ids", "settings_push_distributor_posts_selected_ids",
                    "settings_push_blog_posts", "settings_push_distributor_posts", "ciscoPostFilterChangedTimestamp",
                    "distributorPostFilterChangedTimestamp", "selected_dist_post_sub_region_list",
                    "selected_post_sub_region_list")
                    .apply();
        }
        if (oldAppVersion < 502000L) {
            PrefStore.main(this).edit().remove("partnerPlusFilterChangedTimestamp", "eventFilterPartnerPlusPref",
                    "selected_partner_plus_event_region_list", "gcm_appVersion", "gcm_regId")
                    .apply();
        }
        if (oldAppVersion <= 502003L) {
            // Removing old channels uses the O-only channel API, hence the version guard.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                //remove old channels
                NotificationUtils.removeOldChannels(this);
            }
        }
        if (oldAppVersion <= 504001L) {
            // Deletes the whole local database named pems, discarding everything stored in it.
            deleteDatabase("pems");
        }
    }

    public static void restartApplication(final Activity activity) {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so the relaunched splash screen starts without the old back stack.
        activity.finishAffinity();
        activity.startActivity(createIntentForRestartApplication(activity));
    }

    public static Intent createIntentForRestartApplication(Context context) {
        Intent i = new Intent(context, SplashActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from any Context, including one that is not
        // an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

}

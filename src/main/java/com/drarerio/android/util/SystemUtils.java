package com.drarerio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.Window;

import com.drarerio.android.compat.ContextCompatUtils;
import com.drarerio.android.compat.PackageCompatUtils;
import com.drarerio.android.compat.ThreadCompatUtils;
import com.drarerio.android.compat.view.DisplayCompatUtils;
import com.drarerio.util.Size;

import java.util.Locale;

public class SystemUtils {

    // Version methods
    // -------------------------------------------------------------------------------------------------------------------------

    /**
     * Gets the current version name + versionCode of the app (e.g. "name (code)")
     * 
     * @return The current version name and code, or "(Unknown)" if the package is not found
     */
    public static String getVersionFullname(Context context) {
        try {
            // Example result: "1.2.0 (42)". Locale.ENGLISH keeps the digits ASCII on any device
            // locale, and a null versionName prints as "null".
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.format(Locale.ENGLISH, "%s (%d)", pInfo.versionName, PackageCompatUtils.getVersionCode(pInfo));
        } catch (PackageManager.NameNotFoundException e) {
            return "(Unknown)";
        }
    }

    // Device Info methods
    // -------------------------------------------------------------------------------------------------------------------------

    /**
     * <p>
     * Generates a description of the device: Android release, build id, brand, screen size in portrait
     * orientation, manufacturer and model.
     * </p>
     * 
     * @return a {@code String}
     */
    public static String getDeviceInformation(Context _context) {
        Context appContext = _context.getApplicationContext();

        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        int screenWidthPixels;
        int screenHeightPixels;
        // Width and height are swapped unless the orientation is landscape, and the format then
        // prints height before width. The short side always comes first, so a 1080x1920 screen
        // reads 1080x1920 in either orientation.
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidthPixels = displayMetrics.widthPixels;
            screenHeightPixels = displayMetrics.heightPixels;
        } else {
            screenWidthPixels = displayMetrics.heightPixels;
            screenHeightPixels = displayMetrics.widthPixels;
        }

        return String.format(Locale.ENGLISH, "Android %1$s; Build/%2$s; %3$s %4$dx%5$d %6$s %7$s", Build.VERSION.RELEASE, Build.ID, Build.BRAND, screenHeightPixels,
                screenWidthPixels, Build.MANUFACTURER, Build.MODEL);
    }

    /**
     * Checks if the current device is a tablet or not.
     * 
     * @param context
     * @return true if this is a tablet, else false.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits. Since SMALL < NORMAL < LARGE < XLARGE, both large and
        // xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Checks if the current exection is on the Ui thread or not.
     * 
     * @return true if current excution is on the Ui thread, else false.
     * @deprecated Use {@link ThreadCompatUtils#isOnUiThread()} instead.
     */
    @Deprecated
    public static boolean isOnUiThread() {
        return ThreadCompatUtils.isOnUiThread();
    }

    /**
     * Checks if the current device is an emulator or not.
     * 
     * @return true if device is an emulator, else false.
     */
    public static boolean guessEmulator() {
        // Any one of these checks is enough. Lower-casing with Locale.ENGLISH keeps the comparison
        // independent of the device locale.
        return Build.MANUFACTURER.equals("unknown")
                || Build.BOARD.equals("unknown")
                || Build.MODEL.toLowerCase(Locale.ENGLISH).contains("android sdk");
    }

    // Screen Orientation methods
    // -------------------------------------------------------------------------------------------------------------------------

    /**
     * Gets the height of the status bar in pixels.
     * 
     * @param activity The activity the height is based on.
     * @return The height (in pixels) of the status bar.
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimension. In that case the top of
        // the visible display frame is used instead.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        } else {
            final Rect rectangle = new Rect();
            final Window window = activity.getWindow();
            final View decorView = window.getDecorView();
            decorView.getWindowVisibleDisplayFrame(rectangle);
            statusBarHeight = rectangle.top;
        }

        return statusBarHeight;
    }

    /**
     * Gets the height (in pixels) of the navigation bar.
     * 
     * @param activity The activity the height is based on.
     * @return The height (in pixels) of the navigation bar.
     */
    public static int getNavigationBarHeight(Activity activity) {
        int result = 0;
        // The landscape resource name is used for every orientation except portrait, including
        // undefined.
        String resource = "navigation_bar_height_landscape";
        if (isInPortrait(activity)) {
            resource = "navigation_bar_height";
        }

        int resourceId = activity.getResources().getIdentifier(resource, "dimen", "android");
        if (resourceId != 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        } else {
            // Fallback: the part of the real screen outside the app's display metrics. A null
            // location, where both sides differ, leaves the result at 0.
            NavigationBarLocation location = getNavigationBarLocation(activity);
            final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            final Size realDeviceScreenSize = DisplayCompatUtils.getRealDeviceScreenSize(activity);

            if (location != null) {
                switch (location) {
                    case Right:
                        result = realDeviceScreenSize.getWidth() - metrics.widthPixels;
                        break;
                    case Bottom:
                        result = realDeviceScreenSize.getHeight() - metrics.heightPixels;
                        break;
                    default:
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Locks the activity to its current orientation.
     * 
     * @param activity The activity.
     */
    @SuppressWarnings("deprecation")
    public static void disableRotation(Activity activity) {
        // Surface rotation is measured from the device's natural orientation, so the same rotation
        // can mean portrait or landscape. Combining it with the current orientation selects one of
        // the four fixed orientations. Any other orientation value leaves the requested
        // orientation unchanged.
        int orientation = activity.getResources().getConfiguration().orientation;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_90:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_180:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_270:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Enables the activity's rotation.
     * 
     * @param activity The activity.
     * @param orientation The screen orientation.
     */
    public static void enableRotation(Activity activity, int orientation) {
        // Takes any ActivityInfo.SCREEN_ORIENTATION_* value, for example an unspecified or
        // sensor-based one, to lift the lock set by disableRotation.
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Checks if the device is in portrait orientation or not.
     * 
     * @param context The context.
     * @return True if device is in portrait mode, else false.
     */
    public static boolean isInPortrait(Context context) {
        // Both this and isInLandscape return false when the orientation is undefined.
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Checks if the device is in landscape orientation or not.
     * 
     * @param context The context.
     * @return True if the device is in landscape mode, else false.
     */
    public static boolean isInLandscape(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    // Navigation Bar methods
    // -------------------------------------------------------------------------------------------------------------------------

    /**
     * <p>
     * Generates a {@link Size} for the device screen, size includes the navigation bar if it exists.
     * </p>
     * 
     * @param activity The activity the screen dimensions are tied to.
     * @return A {@link Size} in pixels.
     * @deprecated use
     *             {@link com.drarerio.android.compat.view.DisplayCompatUtils#getRealDeviceScreenSize} instead.
     */
    @Deprecated
    public static Size getRealDeviceScreenSize(Activity activity) {
        return DisplayCompatUtils.getRealDeviceScreenSize(activity);
    }

    /**
     * Gets the navigation bar location.
     * 
     * @param activity The activity.
     * @return The navigation bar's location or null.
     */
    public static NavigationBarLocation getNavigationBarLocation(Activity activity) {
        // A side where the app's metrics are smaller than the real screen is taken as the side
        // holding the bar.
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final Size realDeviceScreenSize = DisplayCompatUtils.getRealDeviceScreenSize(activity);

        final boolean noRight = (metrics.widthPixels == realDeviceScreenSize.getWidth()),
                noBottom = (metrics.heightPixels == realDeviceScreenSize.getHeight());

        if (noRight && noBottom) {
            return NavigationBarLocation.None;
        } else if (noBottom) {
            return NavigationBarLocation.Right;
        } else if (noRight) {
            return NavigationBarLocation.Bottom;
        } else {
            return null;
        }
    }

    /**
     * <p>
     * Gets the bounds of the navigation bar if it exists, else an empty Rect is created.
     * </p>
     * 
     * @param activity The activity to generate the bounds against.
     * @return A Rect with navigation bar bounds set, or an empty Rect.
     */
    public static Rect getNavigationBarBounds(Activity activity) {
        // Only bottom or right is ever set, while left and top stay 0, so the Rect holds the bar's
        // thickness rather than screen coordinates. For example, a 144-pixel bar in portrait gives
        // Rect(0, 0, 0, 144).
        final Rect result = new Rect();

        int resourceId = 0;
        boolean inPortrait = isInPortrait(activity);
        if (inPortrait) {
            resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        } else {
            resourceId = activity.getResources().getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        }
        // On this path the edge is chosen by orientation alone: bottom in portrait, right in any
        // other orientation.
        if (resourceId != 0) {
            int size = activity.getResources().getDimensionPixelSize(resourceId);
            if (inPortrait) {
                result.bottom = size;
            } else {
                result.right = size;
            }
        } else {
            NavigationBarLocation location = getNavigationBarLocation(activity);
            final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            final Size realDeviceScreenSize = DisplayCompatUtils.getRealDeviceScreenSize(activity);

            if (location != null) {
                switch (location) {
                    case Right:
                        result.right = realDeviceScreenSize.getWidth() - metrics.widthPixels;
                        break;
                    case Bottom:
                        result.bottom = realDeviceScreenSize.getHeight() - metrics.heightPixels;
                        break;
                    default:
                        break;
                }
            }
        }

        return result;
    }

    // Application state methods
    // -------------------------------------------------------------------------------------------------------------------------

    /**
     * <p>
     * Checks whether your application is in the foreground or not (background).
     * </p>
     * 
     * @return Returns true when your application is in the foreground, false otherwise.
     * 
     * @deprecated use {@link ContextCompatUtils#isOnForeground(Context)} instead.
     */
    @Deprecated
    public static boolean isOnForeground(Context context) {
        return ContextCompatUtils.isOnForeground(context);
    }

}

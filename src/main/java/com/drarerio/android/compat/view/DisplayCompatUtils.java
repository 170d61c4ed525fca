/*
 * Gives screen measurements from an Activity or Context. getRealDeviceScreenSize reads the default
 * display's real metrics into a Size. getDisplayBounds returns the current window metrics' bounds
 * on Android 11 (R) and later. Below R, it builds a Rect from the metrics of the display picked by
 * getDefaultDisplayFromWindowManager, which prefers the Context's own display on R and falls back
 * to the WindowManager's default.
 */
package com.drarerio.android.compat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.drarerio.util.Size;

public final class DisplayCompatUtils {

    @SuppressWarnings("unused")
    private DisplayCompatUtils() {
    }

    public static Size getRealDeviceScreenSize(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics give the full display size, including areas taken by system decorations.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        int realWidth = displayMetrics.widthPixels;
        int realHeight = displayMetrics.heightPixels;
        return new Size(realWidth, realHeight);
    }

    @SuppressWarnings("ConstantConditions")
    public static Display getDefaultDisplayFromWindowManager(Context context, WindowManager windowManager) {
        Display defaultDisplay;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            defaultDisplay = context.getDisplay();
            if (defaultDisplay == null) {
                defaultDisplay = windowManager.getDefaultDisplay();
            }
        } else {
            defaultDisplay = windowManager.getDefaultDisplay();
        }
        return defaultDisplay;
    }

    public static Rect getDisplayBounds(Context context, WindowManager windowManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            return bounds;
        }
        // Below R, left and top stay 0, so metrics of 1080×1920 give bounds (0, 0, 1080, 1920).
        Rect bounds = new Rect();
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getDefaultDisplayFromWindowManager(context, windowManager);
        display.getMetrics(metrics);
        bounds.right = metrics.widthPixels;
        bounds.bottom = metrics.heightPixels;
        return bounds;
    }
}

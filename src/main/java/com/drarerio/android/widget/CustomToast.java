/*
 * Builds toasts that show a custom view instead of plain text. A layout can be inflated from an
 * activity, or a ready view can be passed in. Every overload ends in make(Context, View, int), and
 * the two-argument forms default to LENGTH_SHORT.
 */
package com.drarerio.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.LayoutRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomToast {

    public static Toast make(Activity activity, @LayoutRes int layoutResourceId, @IdRes int parentIdResource) {
        return make(activity, layoutResourceId, parentIdResource, Toast.LENGTH_SHORT);
    }

    public static Toast make(Activity activity, @LayoutRes int layoutResourceId, @IdRes int parentIdResource,
                             @Duration int duration) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // When the id finds a parent, it only supplies layout parameters for the inflated layout.
        // In either case the layout is returned
        // unattached.
        View layout = inflater.inflate(layoutResourceId, (ViewGroup)activity.findViewById(parentIdResource), false);
        return make(activity, layout, duration);
    }

    public static Toast make(Context context, View layout) {
        return make(context, layout, Toast.LENGTH_SHORT);
    }

    public static Toast make(Context context, View layout, @Duration int duration) {

        // The toast is only configured here and never shown, so callers must call show() on the
        // result.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);

        return toast;
    }

    /**
     * Limits duration arguments to the two Toast constants; with SOURCE retention this is checked
     * only by lint and annotation tooling.
     */
    @IntDef({Toast.LENGTH_SHORT, Toast.LENGTH_LONG})
    @Retention(RetentionPolicy.SOURCE)
    @interface Duration {
    }
}

/*
 * Reads the homeAsUpIndicator drawable from the theme of the toolbar's context, and returns null
 * when the toolbar is null.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

import com.drarerio.android.framework.R;

public class ToolbarUtils {

    public static Drawable getToolbarNavigationIcon(Toolbar toolbar) {
        Drawable navigationIcon = null;
        if (toolbar != null) {
            Context context = toolbar.getContext();
            Resources.Theme theme = context.getTheme();
            // The TypedArray holds one entry, so index 0 is that attribute. The array is recycled
            // once the drawable has been read.
            TypedArray styledAttributes = theme.obtainStyledAttributes(
                    new int[]{R.attr.homeAsUpIndicator}
            );

            navigationIcon = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        }

        return navigationIcon;
    }

}

/*
 * WebView whose constructors all pass their context through getFixedContext before it reaches the
 * superclass.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(getFixedContext(context));
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs, defStyle);
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    /**
     * From API 23 on, the context is returned as given. On older versions, a configuration context
     * built from a new, empty Configuration is used. The method is static because it runs in the
     * super call's arguments, before the instance exists.
     */
    public static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context;
        }

        return context.createConfigurationContext(new Configuration());
    }

}

/*
 * Contract for views that build a CircularProgressDrawable from the same attrs, style attribute
 * and style resource that a view constructor receives.
 */
package com.drarerio.android.widget;

import android.util.AttributeSet;

import com.drarerio.android.graphics.drawable.CircularProgressDrawable;

public interface CircularDrawableProgressBar {
    CircularProgressDrawable createCircularProgressDrawable(AttributeSet attrs, int defStyle, int defStyleRes);
}

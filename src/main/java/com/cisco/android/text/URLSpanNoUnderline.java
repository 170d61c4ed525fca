/*
 * Draws a link span without its underline while keeping the rest of URLSpan's styling, and lets a
 * caller observe each click.
 */
package com.cisco.android.text;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A URLSpan drawn without underline. A click tells the optional listener, then opens the URL.
 */
public class URLSpanNoUnderline extends URLSpan {
    private final OnURLClickListener mListener;

    public URLSpanNoUnderline(String url, OnURLClickListener listener) {
        super(url);
        mListener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Must follow the super call, which sets the link color and turns underlining on.
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            // Runs before super.onClick opens the URL.
            mListener.onURLClicked(widget, getURL());
        }
        super.onClick(widget);
    }

    public interface OnURLClickListener {
        void onURLClicked(View widget, String url);
    }
}

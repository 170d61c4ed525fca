/*
 * Edit text that applies custom font attributes through CustomTextViewProvider and lets other code
 * watch selection changes. Both shorter constructors chain to the three-argument one with
 * R.attr.editTextStyle, so setCustomAttrs and the subpixel flag run once per instance. Listeners
 * in mListeners hear each selection change before the superclass handles it.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.drarerio.android.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link android.widget.EditText} that can use a custom font.
 */
public class CustomEditText extends AppCompatEditText implements ICustomTextView, ViewSelectable{
    /**
     * Keeps insertion order; adding the same listener twice makes it be called twice, and one
     * remove drops only its first entry.
     */
    private final List<OnSelectionChangedListener> mListeners = new ArrayList<OnSelectionChangedListener>();

    public CustomEditText(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        CustomTextViewProvider.setCustomAttrs(this, attributeSet, defStyle, 0);
        initialize();
    }

    public CustomEditText(Context context) {
        // Null attributes still go through the three-argument path, with editTextStyle as the
        // default style.
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.editTextStyle);
    }

    private void initialize() {
        // subpixel text positioning
        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public boolean setCustomFont(String customFontName) {
        return CustomTextViewProvider.setCustomFont(this, customFontName);
    }

    @Override
    public void setTypefaceStyle(int typefaceStyle) {
        CustomTextViewProvider.setTypefaceStyle(this, typefaceStyle);
    }

    @Override
    public void setFontWeight(FontWeight fontWeight) {
        CustomTextViewProvider.setFontWeight(this, fontWeight);
    }

    @Override
    public void addSelectionChangedListener(OnSelectionChangedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(OnSelectionChangedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // may be called from the super constructor, before the field is initialized
        if(mListeners != null) {
            // A listener must not add or remove listeners inside this callback, since changing the
            // ArrayList during the for-each would throw.
            for (OnSelectionChangedListener listener: mListeners) {
                listener.onSelectionChanged(selStart, selEnd);
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}

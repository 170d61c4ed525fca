/*
 * Shows each item of an ArrayAdapter as the text returned by the abstract getText. Each row
 * inflates the given layout and writes the text either into a child TextView found by id or into
 * the root view when that is a TextView. The child view is found once per inflated row and kept in
 * the row's tag.
 */
package com.drarerio.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Should cover most of the basic ArrayAdapter needs for simple text data views.
 *
 * @param <T> item type
 */
public abstract class BasicTextAdapter<T> extends ArrayAdapter<T> {
    private final LayoutInflater mInflater;
    private final int mResourceId;
    /**
     * 0 means no child id, and then only a root view that is itself a TextView receives text.
     */
    private final int mTextViewResId;

    public BasicTextAdapter(Context context, int resource, List<T> data) {
        // Passing 0 selects the root-view mode.
        this(context, resource, 0, data);
    }

    public BasicTextAdapter(Context context, int resource, int textViewResourceId, List<T> data) {
        super(context, resource, data);

        mInflater = LayoutInflater.from(context);

        mResourceId = resource;
        mTextViewResId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = null;
        if (convertView == null) {
            convertView = mInflater.inflate(mResourceId, parent, false);

            // Caching the found view in the tag lets recycled rows skip findViewById.
            if (mTextViewResId > 0) {
                textView = (TextView) convertView.findViewById(mTextViewResId);
                convertView.setTag(textView);
            } else if (convertView instanceof TextView) {
                textView = (TextView) convertView;
            }
        } else if (mTextViewResId > 0) {
            textView = (TextView) convertView.getTag();
        } else if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        }

        // If no TextView was found, the row is returned without text.
        if (textView != null) {
            T item = getItem(position);
            String text = getText(item);
            textView.setText(text);
        }

        return convertView;
    }

    /**
     * Gets the text associated with a given item.
     */
    public abstract String getText(T item);
}

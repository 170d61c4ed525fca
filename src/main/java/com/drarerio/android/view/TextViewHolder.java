/*
 * Holder whose whole item view must be a TextView, cast once in the constructor.
 */
package com.drarerio.android.view;

import android.view.View;
import android.widget.TextView;

public class TextViewHolder extends BaseArrayViewHolder {
    public final TextView textView;

    public TextViewHolder(View itemView) {
        super(itemView);

        textView = (TextView) itemView;
    }
}

/*
 * Holds a RecyclerView item view that must itself be a TextView; otherwise the constructor's cast
 * throws ClassCastException.
 */
package com.drarerio.android.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class TextRecyclerViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public TextRecyclerViewHolder(View itemView) {
        super(itemView);

        textView = (TextView) itemView;
    }
}

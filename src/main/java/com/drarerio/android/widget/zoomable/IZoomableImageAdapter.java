/*
 * Declares an adapter that hands out, for a position, a view that is both a View and an
 * IZoomableImageView.
 */
package com.drarerio.android.widget.zoomable;

import android.view.View;

public interface IZoomableImageAdapter<T extends View & IZoomableImageView> {
    T getZoomableImageView(int position);
}

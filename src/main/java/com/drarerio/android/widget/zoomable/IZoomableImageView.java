/*
 * Declares resetting a view's transformation and asking whether a page change toward one side is
 * allowed.
 */
package com.drarerio.android.widget.zoomable;

public interface IZoomableImageView {

    void resetTransformation();

    boolean canChangePage(boolean leftPage);
}

/*
 * Static helpers for views: a view's on-screen position as a Point, a test for whether a
 * vertically scrolling container is at or near its bottom, enabling or disabling a whole view
 * tree, and hiding the soft keyboard. The bottom test allows a tolerance of 20dp in pixels. That
 * tolerance is computed from the display density on first use and cached in a static field, so
 * later calls reuse the density of the first context passed in.
 */
package com.drarerio.android.view;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public final class ViewUtils {

    private ViewUtils() {}

    public static Point getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    public static boolean isScrollAtBottom(ViewGroup scrollView) {
        // A view that cannot scroll further down counts as at the bottom at once, which also
        // covers content shorter than the view.
        if (!scrollView.canScrollVertically(1)) { //direction positive = 1 (down), neg = -1 (up)
            return true;
        }

        int visibleHeight = scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
        // Only the first child is taken as the scrolled content; with no children the content
        // height is 0.
        int scrollContentHeight = scrollView.getChildCount() == 0 ? 0 : scrollView.getChildAt(0).getHeight();

        // MAX_SCROLL is the scroll position at which the bottom of the content is visible;
        // the view counts as at the bottom when scrollY is within a small distance of it.
        int MAX_SCROLL = scrollContentHeight - visibleHeight;
        int SMALLEST_ACCEPTABLE_DISTANCE = getSmallestAcceptableDistance(scrollView.getContext());

        // Example: content 1000px, visible 600px gives MAX_SCROLL 400; at density 2 the tolerance
        // is 40px, so scrollY from 361 to 439 counts as the bottom.
        return Math.abs(scrollView.getScrollY() - MAX_SCROLL) < SMALLEST_ACCEPTABLE_DISTANCE;
    }

    private static Integer sSmallestAcceptableDistance;

    /**
     * Rounds 20dp to pixels once, for example 30px at density 1.5, and returns the cached value
     * afterwards whatever context is given.
     */
    private static int getSmallestAcceptableDistance(Context context) {
        if (sSmallestAcceptableDistance == null) {
            float dp = 20f;
            float density = context.getResources().getDisplayMetrics().density;
            sSmallestAcceptableDistance = Math.round(dp * density);
        }
        return sSmallestAcceptableDistance;
    }

    /**
     * Sets the flag on the view, then recurses depth-first into every child of each ViewGroup; a
     * null view is ignored.
     */
    public static void setDescendantViewsEnabled(View view, boolean enabled) {
        if (view == null) return;

        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setDescendantViewsEnabled(viewGroup.getChildAt(i), enabled);
            }
        }
    }

    public static void hideSoftKeyboard(Context context) {
        ViewUtils.hideSoftKeyboard(null, context);
    }

    /**
     * A null context does nothing. With a view, the keyboard for that view's window token is
     * hidden; without one, the input method is toggled with HIDE_IMPLICIT_ONLY instead.
     */
    public static void hideSoftKeyboard(View view, Context context) {
        if (context == null) return;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        }
    }
}

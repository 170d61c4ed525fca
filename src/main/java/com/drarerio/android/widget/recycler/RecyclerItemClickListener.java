package com.drarerio.android.widget.recycler;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a row of a {@link RecyclerView}, the recycler view equivalent of
 * {@link android.widget.AdapterView.OnItemClickListener}. Add it with
 * {@link RecyclerView#addOnItemTouchListener(RecyclerView.OnItemTouchListener)}.
 */
abstract public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * Created on the first touch, from the context of the touched list.
     */
    private GestureDetector mGestureDetector;

    /**
     * Called when a row is tapped.
     *
     * @param parent    the tapped list
     * @param view      the tapped row
     * @param position  the adapter position of the row
     * @param id        the adapter's item id of the row
     * @param childView the innermost visible view of the row under the tap, or the row itself
     */
    abstract public void onItemClick(@NonNull RecyclerView parent, @NonNull View view, int position, long id, @NonNull View childView);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        // Every event goes through the detector, so it sees the down event of the tap.
        if (!mGestureDetector.onTouchEvent(e)) {
            return false;
        }

        final View view = rv.findChildViewUnder(e.getX(), e.getY());
        if (view == null) {
            return false;
        }

        final int position = rv.getChildAdapterPosition(view);
        final RecyclerView.Adapter<?> adapter = rv.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return false;
        }

        // The adapter is asked directly, because RecyclerView reports ids only with stable ids.
        final long id = adapter.getItemId(position);
        final View childView = findChildViewUnder(view,
                e.getX() - view.getLeft() - view.getTranslationX(),
                e.getY() - view.getTop() - view.getTranslationY());
        onItemClick(rv, view, position, id, childView);

        // The tap is consumed, and the row's own views get a cancel event.
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Returns the innermost visible view under the point, given in the coordinates of the view.
     * Later children are checked first, since they are drawn on top.
     */
    private static View findChildViewUnder(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }

                final float childX = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                final float childY = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (childX >= 0 && childX < child.getWidth() && childY >= 0 && childY < child.getHeight()) {
                    return findChildViewUnder(child, childX, childY);
                }
            }
        }

        return view;
    }
}

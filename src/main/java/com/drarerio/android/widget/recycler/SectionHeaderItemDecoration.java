package com.drarerio.android.widget.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a section header above the first row of each section of a vertical list. Consecutive
 * rows with equal {@link SectionHeaderAdapterCallback#getHeaderValue(int)
 * header values} form one section. One header view, made by the adapter, is bound and drawn for
 * every header.
 */
public class SectionHeaderItemDecoration extends RecyclerView.ItemDecoration {

    public enum ItemType {
        /**
         * A row of a section, which gets a header from this decoration when it starts the section.
         */
        Content
    }

    /**
     * Implemented by the adapter of the list.
     *
     * @param <T> type of the value that tells the sections apart
     */
    public interface SectionHeaderAdapterCallback<T> {
        View onCreateSectionHeaderView(RecyclerView parent);

        void onBindSectionHeaderView(RecyclerView parent, View sectionHeaderView, int position);

        ItemType getItemType(int position);

        T getHeaderValue(int position);
    }

    private final SectionHeaderAdapterCallback<?> mCallback;
    /**
     * When true, the header of the first visible section stays at the top of the list until the
     * next header pushes it out.
     */
    private final boolean mStickyHeader;
    private View mHeaderView;

    public SectionHeaderItemDecoration(SectionHeaderAdapterCallback<?> callback, boolean stickyHeader) {
        mCallback = callback;
        mStickyHeader = stickyHeader;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isSectionStart(position)) {
            outRect.set(0, getHeaderView(parent, position).getHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && isSectionStart(position)) {
                final View header = getHeaderView(parent, position);
                drawHeader(c, parent, header, getHeaderTop(child, header));
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!mStickyHeader || parent.getChildCount() == 0) {
            return;
        }

        final int firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // The top of the next visible header, which pushes the sticky header up as it comes near.
        int nextHeaderTop = Integer.MAX_VALUE;
        final int childCount = parent.getChildCount();
        for (int i = 1; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && isSectionStart(position)) {
                nextHeaderTop = getHeaderTop(child, getHeaderView(parent, position));
                break;
            }
        }

        final View header = getHeaderView(parent, firstPosition);
        final int top = Math.min(parent.getPaddingTop(), nextHeaderTop - header.getHeight());
        drawHeader(c, parent, header, top);
    }

    /**
     * A row starts a section when it is the first row or when the row before it is of another
     * section.
     */
    private boolean isSectionStart(int position) {
        if (position == 0) {
            return true;
        }

        final Object value = mCallback.getHeaderValue(position);
        final Object previousValue = mCallback.getHeaderValue(position - 1);
        return value == null ? previousValue != null : !value.equals(previousValue);
    }

    /**
     * Returns the header view bound for the row at the position, measured and laid out to the
     * width of the list inside its padding.
     */
    private View getHeaderView(RecyclerView parent, int position) {
        if (mHeaderView == null) {
            mHeaderView = mCallback.onCreateSectionHeaderView(parent);
        }
        mCallback.onBindSectionHeaderView(parent, mHeaderView, position);

        ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mHeaderView.setLayoutParams(params);
        }

        final int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        final int widthSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0, params.width);
        final int heightSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, params.height);
        mHeaderView.measure(widthSpec, heightSpec);
        mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());

        return mHeaderView;
    }

    /**
     * The header sits right above the row, in the space reserved by {@link #getItemOffsets}, and
     * moves with the row while the row is animated.
     */
    private static int getHeaderTop(View child, View header) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        return child.getTop() - params.topMargin - header.getHeight() + Math.round(child.getTranslationY());
    }

    private static void drawHeader(Canvas c, RecyclerView parent, View header, int top) {
        c.save();
        c.translate(parent.getPaddingLeft(), top);
        header.draw(c);
        c.restore();
    }
}

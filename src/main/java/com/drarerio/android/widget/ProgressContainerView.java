/*
 * Wraps the views declared inside this layout as content and adds a loading overlay, inflated from
 * a themed layout, that can be shown or hidden over it. The constructors build the overlay and
 * read its attributes; onFinishInflate then gathers the declared children into one content view
 * and stacks the hidden overlay above it. setContentShown switches between the two: in Swap mode
 * it also hides the content, and when a non-zero background colour is stored, hiding fades the
 * overlay's colour and text over 500 ms before it goes GONE. setProgressView replaces the
 * overlay's contents at any time.
 */
package com.drarerio.android.widget;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarerio.android.framework.R;

/**
 * A FrameLayout that keeps a content view and a loading overlay, drawn on top because it is added
 * last.
 */
public class ProgressContainerView extends FrameLayout {

    /**
     * The single declared child, or a FrameLayout wrapping several; stays null when none were
     * declared, and Swap mode then has nothing to hide.
     */
    private View mContentContainer;
    private FrameLayout mProgressContainer;
    /**
     * The view whose background is coloured and faded: the layout's
     * progressContainerView_container view if present, else mProgressContainer itself.
     */
    private View mInsideProgressContainer;
    /**
     * May be null when the layout has no loading-text view, and is set to null by setProgressView.
     */
    private TextView mInsideTextView;

    private DisplayMode mDisplayMode;

    /**
     * Records the inverse of the last setContentShown argument.
     */
    private boolean mLoadingShown;

    /**
     * Stays 0 unless set by attribute or setter; 0 means the overlay is shown and hidden without a
     * fade.
     */
    private int mBackgroundColor;

    /**
     * The fade-out currently running, kept so the next show can cancel it.
     */
    private ValueAnimator mFadeAnimator;

    /**
     * The constant order must match the displayMode attribute's integer values, because initialize
     * indexes values() by that integer.
     */
    public enum DisplayMode {
        Swap,
        Over,
    }

    public ProgressContainerView(Context context) {
        this(context, null);
    }

    public ProgressContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.progressContainerViewStyle);
    }

    public ProgressContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Created here, but only added to this view in onFinishInflate, after the declared children
     * exist.
     */
    private void initialize(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mProgressContainer = new FrameLayout(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mProgressContainer.setLayoutParams(params);

        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressContainerView, defStyleAttr, defStyleRes);

        // The overlay is inflated through a wrapper carrying this theme, so its views are styled
        // apart from the host.
        final int loadingTheme = attributes.getResourceId(R.styleable.ProgressContainerView_loadingTheme, R.style.CommonLibTheme_ProgressContainerView);
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getContext(), loadingTheme);

        final int progressLayout = attributes.hasValue(R.styleable.ProgressContainerView_progressLayout)
                ? attributes.getResourceId(R.styleable.ProgressContainerView_progressLayout, 0)
                : 0;

        // An absent or zero layout attribute falls back to the library's default progress layout.
        final int progressLayoutId = progressLayout > 0
                ? progressLayout
                : R.layout.widget_progress_container;

        inflate(contextWrapper, progressLayoutId, mProgressContainer);

        mInsideProgressContainer = getInsideProgressContainer();

        mInsideTextView = (TextView)mProgressContainer.findViewById(R.id.progressContainerView_loadingText);

        final int displayModeOrdinal = attributes.getInt(R.styleable.ProgressContainerView_displayMode, DisplayMode.Swap.ordinal());
        // Defaults to Swap when the attribute is absent.
        mDisplayMode = DisplayMode.values()[displayModeOrdinal];

        if (attributes.hasValue(R.styleable.ProgressContainerView_loadingText) && mInsideTextView != null) {
            mInsideTextView.setText(attributes.getText(R.styleable.ProgressContainerView_loadingText));
        }

        if (attributes.hasValue(R.styleable.ProgressContainerView_progressContainerBackground)) {
            mBackgroundColor = attributes.getColor(R.styleable.ProgressContainerView_progressContainerBackground, Color.TRANSPARENT);
            // Applied to the inner view, so with the default layout the colour lands on
            // progressContainerView_container.
            mInsideProgressContainer.setBackgroundColor(mBackgroundColor);
        }

        attributes.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final int childCount = getChildCount();
        // One child is used as the content directly; several are moved into a new wrapper so they
        // toggle together.
        if (childCount == 1) {
            mContentContainer = getChildAt(0);

        } else if (childCount > 1) {
            FrameLayout newContentContainer = new FrameLayout(getContext());

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            newContentContainer.setLayoutParams(params);

            for (int index = 0; index < childCount; index++) {
                // Always index 0, because each removal shifts the remaining children down;
                // childCount was captured before the loop.
                View child = getChildAt(0);
                removeView(child);
                newContentContainer.addView(child);
            }

            mContentContainer = newContentContainer;
            addView(mContentContainer);
        }

        mProgressContainer.setVisibility(View.GONE);
        // Added last so it sits above the content in drawing order.
        addView(mProgressContainer);

        // Shows content at start; the overlay is already GONE, so the hide path starts no fade.
        setContentShown(true);
    }

    /**
     * Only affects later setContentShown calls; the current visibility of the content is not
     * changed here.
     */
    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
    }

    /**
     * Besides recolouring, this decides whether hiding fades: 0 makes later hides immediate.
     */
    public void setProgressBackgroundColor(int color) {
        mBackgroundColor = color;

        if (mInsideProgressContainer != null) {
            mInsideProgressContainer.setBackgroundColor(color);
        }
    }

    public boolean isLoadingShown() {
        return mLoadingShown;
    }

    public void setContentShown(boolean shown) {
        mLoadingShown = !shown;

        if (DisplayMode.Swap.equals(mDisplayMode) && mContentContainer != null) {
            mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }

        FrameLayout progressContainer = mProgressContainer;
        if (progressContainer != null) {
            final boolean shouldShow = !shown;
            // Any show stops a fade-out still running and restores the text, whatever the colour.
            if (shouldShow) {
                if (mFadeAnimator != null) {
                    // Cancelling fires the listener's cancel and then end callbacks, and the end
                    // one sets the container GONE, so the container's visibility is set only after
                    // this, in both branches below.
                    mFadeAnimator.cancel();
                    mFadeAnimator = null;
                }
                if (mInsideTextView != null) {
                    // The text fade runs on a separate property animator, so it is stopped and its
                    // alpha reset here.
                    mInsideTextView.animate().cancel();
                    mInsideTextView.setAlpha(1.0f);
                }
            }
            // The fade path runs only when the stored colour is non-zero.
            // Otherwise the container is shown or hidden at once.
            if (mBackgroundColor != 0 && mInsideProgressContainer != null) {
                if (shouldShow) {
                    // Restore full colour, so state left by an earlier fade-out
                    // does not carry into a fresh show.
                    mInsideProgressContainer.clearAnimation();
                    mInsideProgressContainer.setBackgroundColor(mBackgroundColor);

                    if (mInsideTextView != null) {
                        mInsideTextView.clearAnimation();
                    }

                    progressContainer.setVisibility(View.VISIBLE);

                } else {
                    // Fades only an overlay that is actually visible; hiding one that is already
                    // GONE does nothing.
                    if (progressContainer.getVisibility() == View.VISIBLE) {
                        if (mInsideTextView != null) {
                            mInsideTextView.animate().alpha(0.0f).setDuration(500).start();
                        }

                        // Fade the background to a fully transparent version of the same colour
                        final int startValue = mBackgroundColor;
                        // Keeps the RGB and zeroes the alpha: 0xFF3366CC becomes 0x003366CC, so
                        // the evaluator only changes transparency.
                        final int endValue = mBackgroundColor & 0x00FFFFFF;
                        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startValue, endValue).setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Boxed as Integer because ArgbEvaluator interpolates the packed
                                // ARGB ints passed to ofObject.
                                Integer value = (Integer)animation.getAnimatedValue();
                                if (mInsideProgressContainer != null) {
                                    mInsideProgressContainer.setBackgroundColor(value);
                                }
                            }
                        });
                        valueAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progressContainer.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                progressContainer.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                        mFadeAnimator = valueAnimator;
                        valueAnimator.start();
                    }
                }

            } else {
                // No colour stored, so the overlay switches at once with no animation.
                progressContainer.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setLoadingText(int resId) {
        setLoadingText(getContext().getText(resId));
    }

    /**
     * Does nothing when no text view is known, which includes any time after setProgressView.
     */
    public void setLoadingText(CharSequence s) {
        if (mInsideTextView != null) {
            mInsideTextView.setText(s);
        }
    }

    /**
     * Inflated with the plain context, not the loading theme, and the stored colour is not applied
     * to the new inner view until setProgressBackgroundColor or the next show with a non-zero
     * colour.
     */
    public void setProgressView(int resId) {
        mProgressContainer.removeAllViews();
        inflate(getContext(), resId, mProgressContainer);

        mInsideProgressContainer = getInsideProgressContainer();

        // The text view is dropped, so the text fade and setLoadingText are skipped for a custom
        // progress view.
        mInsideTextView = null;
    }

    public void setProgressView(View view) {
        mProgressContainer.removeAllViews();
        mProgressContainer.addView(view);

        mInsideProgressContainer = getInsideProgressContainer();

        mInsideTextView = null;
    }

    private View getInsideProgressContainer() {
        View insideProgressContainer = mProgressContainer.findViewById(R.id.progressContainerView_container);
        // Layouts without the container id fall back to the outer frame, so the colour still has a
        // target.
        if (insideProgressContainer == null) {
            insideProgressContainer = mProgressContainer;
        }

        return insideProgressContainer;
    }
}

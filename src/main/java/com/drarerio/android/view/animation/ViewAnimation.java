/*
 * Fluent wrapper around one target view that runs height or top-margin animations. setTarget
 * creates it, setDuration and setAnimationListener store settings, then expand, collapse or
 * changeMarginTop each build an Animation. That Animation rewrites the view's layout params on
 * every frame and requests a layout. The duration and listener are read when an animate method
 * runs, so they must be set before it; until then the duration is 0 and there is no listener.
 */
package com.drarerio.android.view.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimation {

    private final View view;
    private int duration;
    private Animation.AnimationListener animationListener;

    private ViewAnimation(View view) {
        this.view = view;

    }

    public ViewAnimation setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimation setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
        return this;
    }

    public void expand() {
        // Measures at the parent's exact width with unbounded height to find the natural content
        // height; this needs the parent to be a View that has already been laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // Height 1 instead of 0 for the first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame switches to WRAP_CONTENT rather than a fixed pixel count, so
                // later content changes still resize the view; midway, a target of 300 at time 0.5
                // gives 150.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(animationListener);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public void collapse() {
        // Starts from the last measured height, so the view must have been measured before
        // collapse is called.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden with GONE and its height param keeps the
                // previous frame's value; a later expand resets it to 1.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // Example: initial 200 at time 0.25 gives 200 - 50 = 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(animationListener);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public void changeMarginTop(final int from, final int to) {
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The cast requires the view's layout params to be MarginLayoutParams.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Linear interpolation truncated toward zero; from 0 to 100 at time 0.3 gives 30,
                // and to less than from works the same way.
                params.topMargin = from + (int) ((to - from) * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(animationListener);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static ViewAnimation setTarget(View view) {
        return new ViewAnimation(view);
    }
}

/*
 * Image view that wraps bitmap and vector images in a StateDrawable carrying color filters for the
 * pressed and disabled states, and that can show a hint toast when the view is held. The filters
 * default to StateDrawable's constants, and tint color and mode attributes can replace them. Every
 * image setter shown here except setImageURI funnels into setImageDrawable, which does the
 * wrapping with the current filters. Touch handling sets a hold flag on down and clears it on up,
 * cancel or outside. A delayed task shows the hint near the view only if the flag is still set
 * when it runs.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.drarerio.android.framework.R;
import com.drarerio.android.graphics.drawable.StateDrawable;
import com.drarerio.android.view.ViewUtils;

public class StateImageView extends AppCompatImageView {

    private String hint;

    private boolean mIsHold;
    private boolean mHasHint;

    /**
     * Null is allowed. initialize replaces these defaults when tint attributes are present.
     */
    private @Nullable ColorFilter mPressedState = StateDrawable.STATE_PRESSED;
    private @Nullable ColorFilter mDisabledState = StateDrawable.STATE_DISABLED;

    public StateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs, defStyleAttr, 0);
    }

    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs, 0, 0);
    }

    public StateImageView(Context context) {
        super(context);
        initialize(null, 0, 0);
    }

    private void initialize(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mIsHold = false;

        Context context = getContext();

        TypedArray attr = context
                .getTheme()
                .obtainStyledAttributes(
                        attrs,
                        R.styleable.StateImageView,
                        defStyleAttr,
                        defStyleRes);

        // A missing attribute gives null, which leaves mHasHint false.
        setHint(attr.getString(R.styleable.StateImageView_hint));

        // The field's initial value is passed as the fallback, so it survives when
        // pressedTintColor is not set.
        mPressedState = getColorFilter(
                attr,
                R.styleable.StateImageView_pressedTintColor,
                R.styleable.StateImageView_pressedTintMode,
                StateDrawable.COLOR_PRESSED,
                mPressedState);

        mDisabledState = getColorFilter(
                attr,
                R.styleable.StateImageView_disableTintColor,
                R.styleable.StateImageView_disableTintMode,
                StateDrawable.COLOR_DISABLED,
                mDisabledState);

        attr.recycle();

        // The super constructor sets android:src before the filters above are known, so that
        // image is wrapped again with them.
        if (getDrawable() instanceof StateDrawable) {
            // Field initializers run only after the super constructor returns. The StateDrawable
            // made there for android:src therefore got null filters. The drawable at index 0 of
            // that wrapper goes back through setImageDrawable here to be wrapped with the real
            // filters.
            setImageDrawable(((StateDrawable) getDrawable()).getDrawable(0));
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // A null bitmap clears the image instead of creating a BitmapDrawable.
            setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        } else {
            setImageDrawable(null);
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // Only these drawable types get the state filters. Any other type, and null, goes to the
        // superclass unchanged.
        boolean isMutateSupportedDrawable = (
                drawable instanceof BitmapDrawable ||
                drawable instanceof VectorDrawableCompat ||
                drawable instanceof VectorDrawable
        );

        Drawable d = isMutateSupportedDrawable ? new StateDrawable(drawable, mPressedState, mDisabledState) : drawable;
        super.setImageDrawable(d);
    }

    @Override
    public void setImageResource(int resId) {
        // Routed through setImageDrawable so images set from resources are wrapped too.
        setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    @Override
    public void setImageURI(@Nullable Uri uri) {
        super.setImageURI(uri);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        // The superclass sees the event first for its own click and state handling. true is
        // returned in every case, so this view keeps receiving the later events of the gesture.
        super.onTouchEvent(event);
        if (mHasHint) {
            // Masking out the pointer-index bits lets multi-touch actions match the plain
            // constants.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mIsHold = true;
                    // The hint appears only if no up, cancel or outside event has cleared mIsHold
                    // within 500 ms. Each down posts its own task.
                    getHandler().postDelayed(() -> {
                        if (mIsHold) {
                            Toast toast = Toast.makeText(getContext(), hint, Toast.LENGTH_SHORT);

                            Point point = ViewUtils.getLocationOnScreen(this);
                            int width = getWidth();
                            int height = getHeight();
                            int screenWidth = getResources().getDisplayMetrics().widthPixels;
                            int screenHeight = getResources().getDisplayMetrics().heightPixels;

                            int x;
                            int y;
                            int gravity;

                            // Pixels between the view's right edge and the right edge of the
                            // screen.
                            int rightOfSpace = screenWidth - (point.x + width);
                            int offsetX = point.x + (width / 2);
                            int offsetY = point.y + (height / 2);

                            // The toast's x offset is the view's horizontal center, measured from
                            // the screen side nearer that center. On a 1080 px screen, a 100 px
                            // view at x 900 has its center at 950. That gives END gravity with x =
                            // 80 + 50 = 130.
                            if (offsetX <= (screenWidth / 2)) {
                                gravity = Gravity.START;
                                x = point.x + width / 2;
                            } else {
                                gravity = Gravity.END;
                                x = (rightOfSpace + (width / 2));
                            }

                            // In the upper half of the screen the toast goes below the view, with
                            // y at the view's bottom edge. In the lower half, BOTTOM gravity with
                            // y = screenHeight - point.y places it above the view's top edge.
                            if (offsetY <= (screenHeight / 2)) {
                                gravity |= Gravity.TOP;
                                y = point.y + height;
                            } else {
                                gravity |= Gravity.BOTTOM;
                                y = screenHeight - point.y;
                            }

                            toast.setGravity(gravity, x, y);
                            toast.show();

                            mIsHold = false;
                        }
                    }, 500);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    mIsHold = false;
                    break;
            }
        }

        return true;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;

        // A null or empty hint disables the toast and clears any hold in progress, so a task
        // already pending shows nothing.
        mHasHint = !TextUtils.isEmpty(hint);
        if (!mHasHint) {
            mIsHold = false;
        }
    }

    public void setHint(@StringRes int stringID) {
        setHint(this.getResources().getString(stringID));
    }

    @Nullable
    public ColorFilter getPressedState() {
        return mPressedState;
    }

    public void setPressedState(@Nullable ColorFilter pressedState) {
        this.mPressedState = pressedState;
        // Only the stored filter changes. It is applied to images passed to setImageDrawable after
        // this call.
        postInvalidate();
    }

    @Nullable
    public ColorFilter getDisabledState() {
        return mDisabledState;
    }

    public void setDisabledState(@Nullable ColorFilter disabledState) {
        this.mDisabledState = disabledState;
        postInvalidate();
    }

    @Nullable
    private static ColorFilter getColorFilter(
            TypedArray attributes,
            int tintColorAttr,
            int tintModeAttr,
            int defaultStateColor,
            @Nullable ColorFilter defaultStateFilter
    ) {
        // Returns the given default unless the color attribute is set. The mode attribute alone
        // has no effect.
        ColorFilter filter = defaultStateFilter;

        if (attributes.hasValue(tintColorAttr)) {
            @ColorInt int tintColor = attributes.getColor(
                    tintColorAttr,
                    defaultStateColor
            );

            // The mode stays StateDrawable.DEFAULT_MODE when the mode attribute is absent or holds
            // a value parseTintMode does not map.
            @Nullable PorterDuff.Mode tintMode = StateDrawable.DEFAULT_MODE;
            if (attributes.hasValue(tintModeAttr)) {
                // -1 matches no case in parseTintMode, so an unreadable integer also gives the
                // default mode.
                int tintModeInteger = attributes.getInt(tintModeAttr, -1);
                tintMode = parseTintMode(tintModeInteger, tintMode);
            }

            filter = new PorterDuffColorFilter(tintColor, tintMode);
        }

        return filter;
    }

    /**
     * Maps six integer values to Porter-Duff modes; for example, 14 gives MULTIPLY. Any other
     * value returns defaultMode unchanged, which may be null.
     */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        switch (value) {
            case 3: return PorterDuff.Mode.SRC_OVER;
            case 5: return PorterDuff.Mode.SRC_IN;
            case 9: return PorterDuff.Mode.SRC_ATOP;
            case 14: return PorterDuff.Mode.MULTIPLY;
            case 15: return PorterDuff.Mode.SCREEN;
            case 16: return PorterDuff.Mode.ADD;
            default: return defaultMode;
        }
    }

}

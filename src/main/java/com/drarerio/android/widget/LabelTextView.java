/*
 * Lays out two CustomTextViews side by side: a start-aligned label followed by an end-aligned
 * value. construct builds them once from styled attributes, and the spacing attribute becomes the
 * label's end margin. WeightPosition decides which child takes the leftover width by layout
 * weight. The text of both children is saved and restored with the view state, and the setters
 * update one child or the other.
 */
package com.drarerio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.drarerio.android.framework.R;

/**
 * LabelTextView is a container of two {@link CustomTextView}.<br/>
 * One is a 'label' on left and another is a 'value' on right.<br/>
 *
 * @see com.drarerio.android.widget.CustomTextView
 */
public class LabelTextView extends LinearLayout {

    /**
     * Child views created in construct. The label is added first, so it sits at the start of the
     * row.
     */
    private CustomTextView mLabelView;
    private CustomTextView mTextView;

    public LabelTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor routes to construct. Only the ones with an AttributeSet read styled
        // attributes.
        construct(attrs, defStyle, 0);
    }

    public LabelTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        construct(attrs, 0, 0);
    }

    public LabelTextView(final Context context) {
        super(context);
        construct(null, 0, 0);
    }

    private void construct(final AttributeSet attrs, final int defStyle, int defStyleRes) {
        setOrientation(LinearLayout.HORIZONTAL);
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Default gap is 5 dp in pixels; at density 2 that is 10 px.
        float spacing = 5 * metrics.density;
        Integer minTextWidth = null;
        Integer minLabelWidth = null;
        WeightPosition weightPosition = DEFAULT_WEIGHT_POSITION;
        CharSequence textValue = "";
        int textColor = Color.BLACK;
        // -1 marks an unset size, and createTextView then keeps the view's default size.
        float textSize = -1;
        CharSequence labelValue = "";
        int labelColor = Color.LTGRAY;
        float labelSize = -1;

        if (attrs != null) {
            final TypedArray ar = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LabelTextView, defStyle, defStyleRes);

            // getString returns null when the attribute is absent, which replaces the empty
            // default.
            textValue = ar.getString(R.styleable.LabelTextView_text);
            textColor = ar.getColor(R.styleable.LabelTextView_textColor, Color.BLACK);
            textSize = ar.getDimension(R.styleable.LabelTextView_textSize, -1);
            labelValue = ar.getString(R.styleable.LabelTextView_label);
            labelColor = ar.getColor(R.styleable.LabelTextView_labelColor, Color.LTGRAY);
            labelSize = ar.getDimension(R.styleable.LabelTextView_labelSize, -1);
            spacing = ar.getDimension(R.styleable.LabelTextView_spacing, spacing);
            final int weightPositionInt = ar.getInt(R.styleable.LabelTextView_ltv_weightPosition, weightPosition.ordinal());
            // The attribute's integer is used as an enum ordinal: 0 Label, 1 Text, 2 Balance. A
            // value outside 0..2 throws.
            weightPosition = WeightPosition.values()[weightPositionInt];
            // hasValue separates an absent attribute (null, no minimum applied) from one that was
            // set.
            minLabelWidth = ar.hasValue(R.styleable.LabelTextView_minLabelWidth) ? ar.getDimensionPixelSize(R.styleable.LabelTextView_minLabelWidth, -1) : null;
            minTextWidth = ar.hasValue(R.styleable.LabelTextView_minTextWidth) ? ar.getDimensionPixelSize(R.styleable.LabelTextView_minTextWidth, -1) : null;

            ar.recycle();
        }

        // The labels come from getString or the empty default, so casting them to String holds.
        mLabelView = createTextView(getContext(), (String) labelValue, labelColor, labelSize, false, minLabelWidth, weightPosition);
        // Adjust margin
        final LayoutParams lp = (LayoutParams) mLabelView.getLayoutParams();
        // The label's own layout params are changed in place before it is added, giving the gap
        // between label and value.
        lp.rightMargin = Math.round(spacing);
        addView(mLabelView);
        mTextView = createTextView(getContext(), (String) textValue, textColor, textSize, true, minTextWidth, weightPosition);
        addView(mTextView);
    }

    /**
     * Text is the default, so the value takes the leftover width and the label wraps its content.
     */
    private static final WeightPosition DEFAULT_WEIGHT_POSITION = WeightPosition.Text;

    /**
     * Label gives the leftover width to the label, Text gives it to the value, and Balance gives
     * both weight 1 so they split it equally.
     */
    private enum WeightPosition {
        Label, Text, Balance
    }

    /**
     * Stores the label and then the text; the parcel constructor reads them in that same order.
     */
    private static class SavedState extends BaseSavedState {

        private CharSequence mLabel;
        private CharSequence mText;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            mLabel = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            mText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            TextUtils.writeToParcel(mLabel, out, flags);
            TextUtils.writeToParcel(mText, out, flags);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        // Saves the children's current text, so changes made through the setters survive
        // recreation.
        savedState.mLabel = mLabelView.getText();
        savedState.mText = mTextView.getText();
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState above.
        final SavedState savedState = (SavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());

        // Text is restored through the public setters, the same path callers use.
        setLabel(savedState.mLabel);
        setText(savedState.mText);
    }

    /**
     * Change label.
     *
     * @param label the label text
     */
    public void setLabel(final CharSequence label) {
        mLabelView.setText(label);
    }

    /**
     * Change label.
     *
     * @param resId the label string resource
     */
    public void setLabel(final int resId) {
        mLabelView.setText(resId);
    }

    /**
     * Change text value.
     *
     * @param text the text value
     */
    public void setText(final CharSequence text) {
        mTextView.setText(text);
    }

    /**
     * Change text value.
     *
     * @param resId the text string resource
     */
    public void setText(final int resId) {
        mTextView.setText(resId);
    }

    /**
     * isTextView selects the value side: end gravity, and weight when the mode is Text or Balance.
     * Otherwise it builds the label side: start gravity, and weight when the mode is Label or
     * Balance. A weighted child gets width 0 and weight 1, so it fills whatever space the other
     * child leaves.
     */
    private CustomTextView createTextView(final Context context, final String text, final int color, final float textSize, final boolean isTextView, final Integer minWidth, final WeightPosition weightPosition) {
        final CustomTextView textView = new CustomTextView(context);
        // layout
        if (isTextView) {
            // text location
            textView.setGravity(Gravity.END);
            LayoutParams lp = null;
            switch (weightPosition) {
                case Text:
                case Balance:
                    lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                    break;
                case Label:
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    break;
                default:
                    break;
            }
            lp.gravity = Gravity.END;
            textView.setLayoutParams(lp);
        } else {
            // label location
            LayoutParams lp = null;
            switch (weightPosition) {
                case Label:
                case Balance:
                    lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                    break;
                case Text:
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    break;
                default:
                    break;
            }
            lp.gravity = Gravity.START;
            textView.setLayoutParams(lp);
        }
        // text
        textView.setText(text);
        // style
        textView.setTextColor(color);
        // Sizes come from getDimension in pixels, so they are applied in pixel units, and only
        // when positive.
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // The minimum width applies only when the attribute was present.
        if (minWidth != null) {
            textView.setMinWidth(minWidth);
        }
        return textView;
    }

}

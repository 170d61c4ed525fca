package com.drarerio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.drarerio.android.compat.widget.TextViewCompatUtils;

import java.text.BreakIterator;

/**
 * A {@link TextView} that can use a custom font and can perform additional
 * operations based on other attributes.
 *
 * The following logical attributes are supported:
 * <ul>
 * <li>wrapWord: when <code>true</code>, word will not be broken due to not
 * enough space.</li>
 * </ul>
 */
public class CustomTextView extends AppCompatTextView implements ICustomTextView {
    /**
     * Character No-Break Space (NBSP)
     */
    public static final char NBSP = '\u00A0';

    private static final String HTTP_SCHEME = "http://";
    private static final String HTTPS_SCHEME = "https://";
    private static final String RE_FEED_NEW_LINE = "\r\n";
    private static final String NEW_LINE = "\n";
    private static final String WWW_DOT = "www.";
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String ONE_SPACE = " ";
    /**
     * Detects tokens that hold no visible word, such as runs of spaces or NBSP. The empty string
     * also matches.
     */
    private static final String REGEX_SPACES = "^[\\s|" + NBSP + "]*$";

    /**
     * Text as last set by callers. mWrappedString is the same text with line breaks inserted, and
     * only the latter is displayed when wrapping applies.
     */
    private CharSequence mOriginalString = "";
    private CharSequence mWrappedString;
    private boolean mWrapWord = false;
    /**
     * Width the current breaks were computed for. 0 means none yet, so the first positive width
     * always triggers a break pass.
     */
    private int mWrapWordReferenceWidth = 0;

    public CustomTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        CustomTextViewProvider.setCustomAttrs(this, attributeSet, defStyle, 0);
        construct(attributeSet, defStyle);
    }

    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        CustomTextViewProvider.setCustomAttrs(this, attributeSet, android.R.attr.textViewStyle, 0);
        construct(attributeSet, android.R.attr.textViewStyle);
    }

    public CustomTextView(Context context) {
        super(context);
        CustomTextViewProvider.setCustomAttrs(this, null, 0, 0);
        construct(null, 0);
    }

    private void construct(AttributeSet attributeSet, int defStyle) {
        // subpixel text positioning
        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        // Field initializers run after the super constructor and reset mOriginalString to "".
        // Re-applying android:text here records it again, while empty or missing text leaves "".
        if (null != attributeSet) {
            TypedArray typedArray = this.getContext().getTheme().obtainStyledAttributes(attributeSet,
                    new int[] { android.R.attr.text }, defStyle, 0);

            CharSequence charSequence = typedArray.getText(0);
            if (!TextUtils.isEmpty(charSequence)) {
                this.setText(charSequence);
            }

            // The TypedArray must not be used after recycle.
            typedArray.recycle();
        }
    }

    /**
     * @return Whether the text should not be broken when not enough space to
     *         draw within the content area.
     */
    public boolean isWrapWord() {
        return mWrapWord;
    }

    /**
     * @param wrapWord {@link #isWrapWord()}
     */
    public void setWrapWord(boolean wrapWord) {
        mWrapWord = wrapWord;
    }

    @Override
    public void setTypefaceStyle(int typefaceStyle) {
        CustomTextViewProvider.setTypefaceStyle(this, typefaceStyle);
    }

    @Override
    public void setFontWeight(FontWeight fontWeight) {
        CustomTextViewProvider.setFontWeight(this, fontWeight);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Re-setting the same text while wrapping shows the cached wrapped version, so the
        // inserted breaks are not lost.
        if (isWrapWord() && null != mOriginalString && mOriginalString.equals(text)
                && null != mWrappedString) {
            // reset breaks
            super.setText(mWrappedString, type);
            return;
        }

        // The stored original is what super holds after applying the buffer type, not necessarily
        // the passed object.
        super.setText(text, type);

        // keep store of the original text
        mOriginalString = super.getText();
        // New text is broken again at the next measure; the breaks of the old text no longer apply.
        mWrappedString = null;
        mWrapWordReferenceWidth = 0;
    }

    /**
     * Returns the text without inserted breaks, which may differ from what is displayed.
     */
    @Override
    public CharSequence getText() {
        return mOriginalString;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // workable only if wrap word is enabled and not ellipsized
        if (isWrapWord() && null == getEllipsize()) {
            // calculate the available width, based on the specified spec
            final int paddingWidth = TextViewCompatUtils.getTotalPaddingStart(this)
                    + TextViewCompatUtils.getTotalPaddingEnd(this);
            // For example, a spec size of 500 with 20 + 20 total padding leaves 460 px for text.
            final int availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;

            // recalculate breaks
            if (availableWidth > 0 && mWrapWordReferenceWidth != availableWidth) {
                // Breaks are recomputed only when the width changes to a new positive value, not
                // on every measure.
                mWrapWordReferenceWidth = availableWidth;
                // Sets new text during measurement. The super call below then measures the wrapped
                // text.
                doBreakText(mOriginalString, availableWidth, getPaint());
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Both versions are saved so the wrapped text can be shown again on restore.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.mOriginalString = mOriginalString;
        savedState.mWrappedString = mWrappedString;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState)state;
        mOriginalString = savedState.mOriginalString;
        mWrappedString = savedState.mWrappedString;

        // restore breaks if the text is originally wrapped
        if (isWrapWord() && null != mWrappedString) {
            // Keeps the restored original as mOriginalString while the wrapped text is displayed.
            maintainOriginalSetText(mWrappedString);
        }

        super.onRestoreInstanceState(savedState.getSuperState());
    }

    /**
     * Rewrites the text with explicit line breaks between words and turns spaces into NBSP, so
     * TextView does not break inside a line. Null or empty text returns early. Text narrower than
     * viewWidth returns early too, shown as set without the breaks made for a narrower width.
     */
    private void doBreakText(CharSequence text, int viewWidth, Paint textPaint) {
        // validate text
        if (null == text) {
            return;
        }

        // get string
        String str = text.toString();

        // validate string
        if (str.length() == 0) {
            return;
        }

        // Measured before the NBSP replacement, on the original spaces.
        float textWidth = textPaint.measureText(str);
        if (textWidth < viewWidth) {
            if (null != mWrappedString) {
                mWrappedString = null;
                setText(mOriginalString);
            }
            return;
        }

        // replace space by no break space (NBSP)
        str = str.replace(' ', NBSP);

        // initialize wrapped text
        StringBuilder builder = new StringBuilder();

        // initialize break iterator
        BreakIterator breakIterator = CustomTextViewProvider.getInstance()
                .getBreakIterator(getResources());

        // start break iterator from the first position
        breakIterator.setText(str);
        int start = breakIterator.first();
        int end = breakIterator.next();

        // Target width per line is the full width spread evenly over the fewest lines. For
        // example, width 1000 in a 400 px view gives ceil(2.5) = 3 lines of about 333.3 px.
        float textWidthPerLine = textWidth / ((int)Math.ceil(textWidth / viewWidth));
        int widthByPixel = 0;
        float wordWidth = 0;
        String word = null;
        boolean isUrl = false;

        // loop through the string and break words based on rules
        while (end != BreakIterator.DONE) {
            // get word
            word = str.substring(start, end);

            // measure word's width
            wordWidth = textPaint.measureText(word);

            // handle URL
            // url special rule: URLs should not be broken into 2 lines.
            if (word.startsWith(HTTP) || word.startsWith(HTTPS) || word.startsWith(WWW_DOT)) {
                // add white space before URL
                if (!isUrl) {
                    // Adds a separating space before a URL, unless the text so far ends with a
                    // scheme or a newline.
                    String lastPart = builder.toString();
                    if (!lastPart.endsWith(HTTP_SCHEME) && !lastPart.endsWith(HTTPS_SCHEME)
                            && !lastPart.endsWith(NEW_LINE)) {
                        builder.append(ONE_SPACE);
                    }
                }
                // isUrl stays true until a whitespace-only token arrives. Until then no newline is
                // inserted, keeping the URL on one line.
                isUrl = true;
            } else if (isUrl && word.matches(REGEX_SPACES)) {
                // end of URL
                isUrl = false;

                // add white space after URL.
                builder.append(ONE_SPACE);
            }

            // rule: word wider than single line width,
            // then add to builder even though would be broken into 2 lines.

            // rule: word wider than remaining width of the line,
            // or the line already exceeds the average width per line,
            // then start new line (not inside a URL)
            if (wordWidth > viewWidth
                    || (widthByPixel + wordWidth) > viewWidth
                    || widthByPixel > textWidthPerLine || isNewLine(word)) {
                // Inside a URL the line width is still reset even though no newline is added.
                if (!isUrl) {
                    builder.append(NEW_LINE);
                }
                widthByPixel = 0;
            }

            // rule: don't add new line at the beginning
            if (!isNewLine(word) && (widthByPixel > 0 || !word.matches(REGEX_SPACES))) {
                // add word to builder
                builder.append(word);
                // Compound assignment narrows to int, so each word's width is truncated before
                // being added.
                widthByPixel += wordWidth;
            }

            // next word
            start = end;
            end = breakIterator.next();
        }

        // trim strips leading and trailing newlines and ASCII spaces, but not NBSP, since it lies
        // above U+0020.
        mWrappedString = builder.toString().trim();
        maintainOriginalSetText(mWrappedString);
        // The text changed during measurement, so another layout pass is requested.
        requestLayout();
    }

    /**
     * True for "\n" and "\r\n" tokens. A lone "\r" is not treated as a newline.
     */
    private boolean isNewLine(String element) {
        // create our own isNewLine, based on different OS representation
        // unix and mac use \n, windows use \r\n
        if (NEW_LINE.equals(element) || RE_FEED_NEW_LINE.equals(element)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * To maintain the original text.
     */
    private void maintainOriginalSetText(CharSequence str) {
        // setText overwrites mOriginalString and clears the breaks. Saving and restoring them keeps
        // getText returning the caller's text, with str as its wrapped version.
        CharSequence original = mOriginalString;
        int referenceWidth = mWrapWordReferenceWidth;
        setText(str);
        mOriginalString = original;
        mWrappedString = str;
        mWrapWordReferenceWidth = referenceWidth;
    }

    /**
     * State of the {@link CustomTextView} instance.
     */
    private static class SavedState extends BaseSavedState {
        CharSequence mOriginalString;
        CharSequence mWrappedString;

        SavedState(Parcel source) {
            super(source);

            // Read order must match writeToParcel: the original first, then the wrapped text.
            mOriginalString = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
            mWrappedString = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
        }

        SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);

            mOriginalString = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
            mWrappedString = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            TextUtils.writeToParcel(mOriginalString, dest, flags);
            TextUtils.writeToParcel(mWrappedString, dest, flags);
        }

        public static final Parcelable.Creator<CustomTextView.SavedState> CREATOR = new ClassLoaderCreator<CustomTextView.SavedState>() {
            @Override
            public CustomTextView.SavedState[] newArray(int size) {
                return new CustomTextView.SavedState[size];
            }

            @Override
            public CustomTextView.SavedState createFromParcel(Parcel source, ClassLoader loader) {
                // The ClassLoader form of BaseSavedState exists from API 24. Older versions use
                // the loader-less constructor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return new CustomTextView.SavedState(source, loader);
                } else {
                    return createFromParcel(source);
                }
            }

            @Override
            public CustomTextView.SavedState createFromParcel(Parcel source) {
                return new CustomTextView.SavedState(source);
            }
        };
    }
}

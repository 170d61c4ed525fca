/*
 * Checks that a CustomTextView with word wrapping shows its text broken into lines to fit the
 * current width while getText still returns the text as it was set. shownAt lays the view out at a
 * given width and returns the text of its Layout.
 */
package com.drarerio.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomTextViewTest {

    /**
     * Long enough to need breaks at width 20 but not at width 10000.
     */
    private static final String TEXT = "Partner events and promotions for every distributor near you";

    private final CustomTextView view = new CustomTextView(RuntimeEnvironment.getApplication());

    @Test
    public void wrappedWordsFollowTheTextAndTheWidth() {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setWrapWord(true);
        // A different text is wrapped first, so the checks below show that a new text is broken
        // again rather than keeping the old lines.
        view.setText("An older text that was broken into lines before the new text came");
        assertTrue(shownAt(20).contains("\n"));

        view.setText(TEXT);
        String narrow = shownAt(20);
        // Turning each run of whitespace and NBSP back into one space gives the original, so
        // wrapping only adds breaks and non-breaking spaces.
        assertEquals(TEXT, narrow.replaceAll("[\\s" + CustomTextView.NBSP + "]+", " "));
        assertTrue(narrow.contains("\n"));

        // When the width is wide enough, nothing is broken.
        assertEquals(TEXT, shownAt(10000));
        // The text the view returns stays as it was set, without the wrap breaks.
        assertEquals(TEXT, view.getText().toString());
    }

    /** The text the view shows once laid out at that width. */
    private String shownAt(int width) {
        // The view is measured and laid out three times so that text it changes during one pass is
        // laid out again.
        for (int pass = 0; pass < 3; pass++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, width, view.getMeasuredHeight());
        }
        return view.getLayout().getText().toString();
    }
}

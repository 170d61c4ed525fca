/*
 * Checks that DoubleInputFilter, built with 2 and true, accepts a grouped number with commas and
 * refuses a leading sign.
 */
package com.drarerio.android.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleInputFilterTest {

    @Test
    public void aGroupedNumberTakesGroupingCommasAndNoSign() {
        DoubleInputFilter filter = new DoubleInputFilter(2, true);
        // null keeps the typed text, the empty replaced part refuses it
        assertNull(filter.filter("1,234.56", 0, 8, new SpannedString(""), 0, 0));
        // A minus or plus is refused both on its own and in front of a digit.
        assertEquals("", filter.filter("-", 0, 1, new SpannedString(""), 0, 0).toString());
        assertEquals("", filter.filter("+1", 0, 2, new SpannedString(""), 0, 0).toString());
    }
}

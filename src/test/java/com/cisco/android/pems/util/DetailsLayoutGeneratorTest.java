/*
 * Checks how DetailsLayoutGenerator builds a detail layout into the LinearLayout it is given. A
 * plain section, a heading and a table each add one child. Fields land in the open plain section,
 * table rows land in the open table, and a table row with no table open throws. The rows helper
 * flattens a table's grid of TextViews into one bracketed, comma-separated string, so a whole
 * table can be compared as a single value.
 */
package com.cisco.android.pems.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsLayoutGeneratorTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own activity,
     * content layout and generator.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout content = new LinearLayout(activity);
    private final DetailsLayoutGenerator generator = new DetailsLayoutGenerator(activity, content);

    @Test
    public void fieldsGoIntoTheOpenSectionAndTableRowsOnlyIntoATable() {
        LinearLayout plain = generator.beginPlain();
        generator.addField("Abstract");
        generator.endPlain();
        generator.addHeading("EVENT INFORMATION");
        generator.beginTable();
        generator.addTableRow("Audience", "Partner executives");
        generator.endTable();

        // The plain section, the heading and the table make three children, which puts the table
        // at index 2. After endTable no table is open, so the last addTableRow must throw.
        assertEquals(3, content.getChildCount());
        assertEquals("Abstract", ((TextView) plain.getChildAt(0)).getText().toString());
        assertEquals("[Audience, Partner executives]", rows((ViewGroup) content.getChildAt(2)));
        assertThrows(RuntimeException.class, () -> generator.addTableRow("Audience", "Partner executives"));
    }

    @Test
    public void contactRowsLabelOnlyTheFirstLineAndJoinTheLinesWithCommas() {
        generator.beginTable();
        generator.addContactRow("Contact", "Events Team", "+1 555 0110", "12", "events@vendor.example");
        generator.addContactRow("Contact", null, null, null, "security@vendor.example");

        // Trace: the first row gives "Contact" and then "Events Team,", an empty label, then "+1
        // 555 0110 ext. 12,", another empty label and the email. So only the first line is
        // labelled, and every line but the last ends with a comma. The second row has null name,
        // phone and extension, so it gives only "Contact" and the email.
        assertEquals("[Contact, Events Team,, , +1 555 0110 ext. 12,, , events@vendor.example, Contact, security@vendor.example]",
                rows((ViewGroup) content.getChildAt(0)));
    }

    private static String rows(ViewGroup table) {
        // The table's first child is the GridLayout. Its cells are read in child order, as label
        // and value in turn.
        GridLayout grid = (GridLayout) table.getChildAt(0);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            b.append(i == 0 ? "[" : ", ").append(((TextView) grid.getChildAt(i)).getText());
        }
        return b.append(']').toString();
    }
}

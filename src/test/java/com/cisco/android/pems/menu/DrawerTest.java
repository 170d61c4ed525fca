/*
 * Opens the events screen for a signed-in stub user and walks every child entry of the drawer's
 * expandable list. It clicks each entry and records the class of the activity that the started
 * intent resolves to. Before each click the drawer is reopened with no animation. After each
 * click, frames advances the main looper while drawing, so the drawer has shut before the next
 * entry is tried. The names go into a set, so entries that open the same screen count once. The
 * final check passes only if the number of distinct screens equals the number of MenuType values.
 */
package com.cisco.android.pems.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cisco.android.pems.R;
import com.cisco.android.pems.event.CiscoEventsActivity;
import com.cisco.disti.data.constant.MenuType;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SignIn;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void everyEntryOpensItsOwnScreen() throws Exception {
        SignIn.as("jdoe");
        Activity events = Robolectric.buildActivity(CiscoEventsActivity.class,
                CiscoEventsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ExpandableListView drawer = events.findViewById(R.id.list);
        Set<String> screens = new LinkedHashSet<>();
        for (int group = 0; group < drawer.getExpandableListAdapter().getGroupCount(); group++) {
            for (int child = 0; child < drawer.getExpandableListAdapter().getChildrenCount(group); child++) {
                ((DrawerLayout) events.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
                // The loops count by group and child, but performItemClick takes a flat list
                // position that also counts group headers. Packing the pair and asking the list
                // for its flat position converts one index to the other.
                int position = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                drawer.performItemClick(null, position, 0);
                frames(events.getWindow().getDecorView());
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                screens.add(events.getPackageManager().resolveActivity(started, 0).activityInfo.name);
            }
        }
        assertEquals(MenuType.values().length, screens.size());
    }

    /** Draws the screen for a second, as a device does, so the closing drawer slides shut. */
    private static void frames(View screen) {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Sixty rounds of 16 ms add up to 960 ms of looper time. Each round draws the decor view
        // into the same bitmap, which is sized once to the view.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(new Canvas(bitmap));
        }
    }
}

/*
 * Exercises the minutes list for a signed-in user: paging to the end, pull-to-refresh, and taps on
 * a row's title and share icon. waitFor idles the main looper until a condition holds. tap sends
 * touch events so that the list's own click handling is used.
 */
package com.cisco.android.pems.distiminutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cisco.android.pems.R;
import com.cisco.android.pems.event.VideoViewerActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.SignIn;

@RunWith(RobolectricTestRunner.class)
public class DistiMinutesActivityTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each pass and fails once 10 s have passed. Between passes it
        // idles the main looper and sleeps 20 ms, so background loads can finish.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the view as a finger would, through the list's own touch handling. */
    private static void tap(RecyclerView list, View view) {
        int[] at = new int[2], origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Finds the centre of the view in the list's coordinates; for example, a view at window x
        // 100 with width 40, in a list at x 0, gives x 120.
        float x = at[0] - origin[0] + view.getWidth() / 2f, y = at[1] - origin[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes at the same point as the down, so the list sees a tap rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void listsUpToTheTotalRefreshesPlaysAndShares() throws Exception {
        SignIn.as("jdoe");
        DistiMinutesActivity activity = Robolectric.buildActivity(DistiMinutesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        DistiMinutesActivity.DistiMinutesAdapter adapter = (DistiMinutesActivity.DistiMinutesAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() > 1);
        // the first page ends in a loading row; scrolling to it loads the rest
        assertNull(adapter.getItem(adapter.getItemCount() - 1));
        // Scrolling the loading row into view loads the next page, and the wait ends when the last
        // item is no longer null.
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> adapter.getItem(adapter.getItemCount() - 1) != null);
        int total = adapter.getItemCount();
        // 51 rows with no loading row left means paging stopped at the total.
        assertEquals(51, total);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        swipe.setRefreshing(true);
        // The layout's private listener field is called directly, doing what a swipe would do, and
        // the refresh must keep the row count.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(total, adapter.getItemCount());

        View row = list.getChildAt(0);
        tap(list, row.findViewById(R.id.all_video_title));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewerActivity.class.getName(), video.getComponent().getClassName());
        // The viewer gets one path for each video file of the first item.
        assertEquals(adapter.getItem(0).getVideoFiles().size(), video.getStringArrayListExtra("videoList").size());

        tap(list, row.findViewById(R.id.shareIcon));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}

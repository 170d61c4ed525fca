/*
 * Tests the paged promotions screen and its data source. The first test expects the RecyclerView
 * to hold at least 25 items, to grow past 25 once it is scrolled to the 25th row, and to open a
 * detail screen showing the tapped row's title. The second test calls PromotionDataSource
 * directly. It checks that a range load starting at 10 returns the same ids as positions 10 to 19
 * of the initial load. waitFor is the polling helper for the asynchronous steps.
 */
package com.cisco.android.pems.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.PositionalDataSource;
import androidx.recyclerview.widget.RecyclerView;

import com.cisco.android.pems.R;
import com.cisco.disti.data.model.EventInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SignIn;

@RunWith(RobolectricTestRunner.class)
public class PromotionsActivityTest {

    @Before
    public void signIn() throws Exception {
        SignIn.as("jdoe");
    }

    /**
     * Checks the condition every 20 ms and idles the main looper between checks, so posted
     * callbacks and LiveData updates get to run. It fails with "timed out" once 10 seconds pass
     * without the condition turning true.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listLoadsPagesWhileScrollingAndOpensTheTappedPromotion() throws Exception {
        PromotionsActivity activity = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        PromotionAdapter adapter = (PromotionAdapter) list.getAdapter();
        // getCurrentList stays null until the first page list arrives, so null is checked before
        // size.
        waitFor(() -> adapter.getCurrentList() != null && adapter.getCurrentList().size() >= 25);

        // Index 24 is the last of the first 25 items. The second wait passes only once the list
        // holds more items than that.
        list.scrollToPosition(24);
        waitFor(() -> adapter.getCurrentList().size() > 25);

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        EventInfo first = adapter.getCurrentList().get(0);
        View row = list.getChildAt(0);
        // A down event and an up event 50 ms apart at the same point, 5 px inside the first
        // visible row, make a tap. The tap is expected to start the detail activity.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5, 0));
        // The started intent is used to build a PromotionDetailActivity. Its title view is polled
        // until it matches the first item's title.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        PromotionDetailActivity shown = Robolectric.buildActivity(PromotionDetailActivity.class, detail).setup().get();
        TextView title = shown.findViewById(R.id.promotion_title);
        waitFor(() -> first.getTitle().equals(title.getText().toString()));
    }

    @Test
    public void dataSourceRangesFollowOneAnother() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MutableLiveData<LoadState> state = new MutableLiveData<>();
        PromotionDataSource source = new PromotionDataSource(app, state);
        List<EventInfo> all = new ArrayList<>();
        // These parameters mean start position 0, 30 items requested, page size 10 and no
        // placeholders. Only the two-argument onResult collects data; the three-argument one
        // discards whatever it receives.
        source.loadInitial(new PositionalDataSource.LoadInitialParams(0, 30, 10, false),
                new PositionalDataSource.LoadInitialCallback<EventInfo>() {
                    @Override public void onResult(List<EventInfo> data, int position, int totalCount) { }
                    @Override public void onResult(List<EventInfo> data, int position) {
                        assertEquals(0, position);
                        all.addAll(data);
                    }
                });
        List<EventInfo> page = new ArrayList<>();
        source.loadRange(new PositionalDataSource.LoadRangeParams(10, 10),
                new PositionalDataSource.LoadRangeCallback<EventInfo>() {
                    @Override public void onResult(List<EventInfo> data) {
                        page.addAll(data);
                    }
                });
        // The assertions follow the loads with no waiting, so both callbacks have to run before
        // loadInitial and loadRange return. At least 20 items are required so that indices 10 to
        // 19 exist.
        assertTrue(all.size() >= 20);
        assertEquals(10, page.size());
        for (int i = 0; i < page.size(); i++) {
            // For example, page item 0 must carry the id of item 10 of the initial load, and page
            // item 9 that of item 19.
            assertEquals(all.get(10 + i).getId(), page.get(i).getId());
        }
    }
}

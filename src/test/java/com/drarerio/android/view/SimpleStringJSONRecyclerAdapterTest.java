/*
 * Checks that SimpleStringJSONRecyclerAdapter.addData appends a new JSONArray page after the items
 * set by setData and reports only the added range to observers. The anonymous subclass supplies
 * bare view holders, and binding does nothing.
 */
package com.drarerio.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleStringJSONRecyclerAdapterTest {

    @Test
    public void addedPageIsAppendedAfterTheLoadedItems() {
        SimpleStringJSONRecyclerAdapter<RecyclerView.ViewHolder> adapter =
                new SimpleStringJSONRecyclerAdapter<RecyclerView.ViewHolder>(RuntimeEnvironment.getApplication()) {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    }
                };
        // Holds the start position and the item count of the last insert notification.
        final int[] inserted = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });

        adapter.setData(new JSONArray().put("a").put("b"), true);
        adapter.addData(new JSONArray().put("c").put("d").put("e"), true);

        // The two loaded items plus three added ones give a count of 5.
        assertEquals(5, adapter.getItemCount());
        assertEquals("b", adapter.getItem(1));
        assertEquals("c", adapter.getItem(2));
        assertEquals("e", adapter.getItem(4));
        // Past the end, getItem returns null instead of throwing.
        assertNull(adapter.getItem(5));
        // The insert is reported at position 2, right after the two loaded items, with a count of
        // 3.
        assertEquals(2, inserted[0]);
        assertEquals(3, inserted[1]);
    }
}

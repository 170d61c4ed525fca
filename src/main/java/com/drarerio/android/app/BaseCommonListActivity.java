/*
 * Base activity that hosts a list view, plain or expandable, loaded from a layout the subclass
 * names. The layout is set lazily by ensureList the first time the list is needed. The resulting
 * onContentChanged finds the list by android.R.id.list, wires the empty view and item clicks,
 * reattaches the stored adapter on later content changes, and posts a focus request. The adapter
 * type is not checked; it is cast to ExpandableListAdapter or ListAdapter depending on the list's
 * class. The progress and empty-text helpers look up framework view ids and log an error when they
 * are absent.
 */
package com.drarerio.android.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drarerio.android.framework.R;

/**
 * LV is the list view type and A the adapter type; A must fit the list's adapter interface or
 * setListAdapter fails with a ClassCastException.
 */
public abstract class BaseCommonListActivity<LV extends AbsListView, A> extends CommonActivity {
    private static final String LOG_TAG = "BaseCommonListActivity";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * False until the first onContentChanged; after that, each content change hands the stored
     * adapter to the new list view.
     */
    private boolean mFinishedStart = false;

    private final Runnable mRequestFocus = new Runnable() {
        @Override
        public void run() {
            mList.focusableViewAvailable(mList);
        }
    };

    /**
     * Casts the parent back to LV and forwards to the overridable onListItemClick.
     */
    private final AdapterView.OnItemClickListener mOnClickListener = (parent, v, position, id) -> onListItemClick((LV) parent, v, position, id);

    private TextView mEmptyText;
    private View mProgressContainer;
    private View mListContainer;
    private LV mList;
    private A mAdapter;

    protected abstract int getLayoutResId();

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Makes sure the layout exists before the superclass restores view state, so saved list
        // state has a view to land in.
        ensureList();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Drops a focus request that is still pending so it does not run after the activity is
        // destroyed.
        mHandler.removeCallbacks(mRequestFocus);
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View emptyView = findViewById(R.id.internalEmpty);
        // Reassigned on every content change, so later setContentView calls switch the activity to
        // the new list.
        mList = (LV) findViewById(android.R.id.list);
        if (mList == null) {
            throw new RuntimeException(
                    "Your content must have a ListView whose id attribute is " +
                            "'android.R.id.list'");
        }
        if (emptyView != null) {
            mList.setEmptyView(emptyView);
        }
        mList.setOnItemClickListener(mOnClickListener);
        // On the first content change the adapter is not yet set. A setListAdapter call made
        // before the layout triggers this path first and then assigns the adapter itself.
        if (mFinishedStart) {
            setListAdapter(mAdapter);
        }
        mHandler.post(mRequestFocus);
        mFinishedStart = true;
    }

    /**
     * Provide the activity with a new custom adapter to display in the
     * list, replacing any existing adapter.
     */
    public void setListAdapter(A adapter) {
        // Locks on the activity instance, so concurrent callers of setListAdapter run one at a
        // time.
        synchronized (this) {
            ensureList();
            mAdapter = adapter;
            if (mList instanceof ExpandableListView) {
                ((ExpandableListView) mList).setAdapter((ExpandableListAdapter) adapter);
            } else {
                mList.setAdapter((ListAdapter) adapter);
            }
        }
    }

    /**
     * These three use mList without ensureList, so the layout must already be set when they are
     * called.
     */
    public void setSelection(int position) {
        mList.setSelection(position);
    }

    public int getSelectedItemPosition() {
        return mList.getSelectedItemPosition();
    }

    public long getSelectedItemId() {
        return mList.getSelectedItemId();
    }

    public LV getListView() {
        ensureList();
        return mList;
    }

    /**
     * Get the adapter associated with this activity's AbsListView
     */
    public A getListAdapter() {
        return mAdapter;
    }

    protected void onListItemClick(LV l, View v, int position, long id) {
    }

    /**
     * setContentView ends in onContentChanged, which assigns mList; later calls return early.
     */
    private void ensureList() {
        if (mList != null) {
            return;
        }
        setContentView(getLayoutResId());
    }

    /**
     * Control whether the list is being displayed. You can make it not displayed if you are
     * waiting for the initial
     * data to show in it. During this time the progress container will be shown
     * instead.
     */
    public void setListShown(boolean shown) {
        // Views are looked up once and cached; if either stays missing, the error is logged again
        // on each call.
        if (mProgressContainer == null) {
            mProgressContainer = findViewById(R.id.progressContainer);
        }
        if (mListContainer == null) {
            mListContainer = findViewById(R.id.listContainer);
        }
        if (mProgressContainer == null || mListContainer == null) {
            Log.e(LOG_TAG, "Please use list_content layout from com.drarerio.android.framework.");
        } else {
            // shown = true hides the progress container and shows the list container; false does
            // the reverse.
            mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
            mListContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set the text to display when the list is empty.
     *
     * @param text Text to display when the list is empty.
     */
    public void setEmptyText(String text) {
        ensureList();
        // The empty TextView is looked up and registered with the list only on the first call.
        if (mEmptyText == null) {
            mEmptyText = (TextView) findViewById(R.id.internalEmpty);
            getListView().setEmptyView(mEmptyText);
        }
        if (mEmptyText == null) {
            Log.e(LOG_TAG, "Please use list_content layout from com.drarerio.android.framework.");
        } else {
            mEmptyText.setText(text);
        }
    }
}

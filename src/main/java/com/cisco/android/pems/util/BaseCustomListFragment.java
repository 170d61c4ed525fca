package com.cisco.android.pems.util;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarerio.android.framework.R;

/**
 * Fragment form of {@link com.drarerio.android.app.BaseCommonListActivity}. The layout of
 * getLayoutResId must hold an LV with id android.R.id.list; the internalEmpty, progressContainer
 * and listContainer views of the framework's list_content layout are used when present. A is cast
 * to ExpandableListAdapter when the list is an ExpandableListView and to ListAdapter otherwise.
 */
public abstract class BaseCustomListFragment<LV extends AbsListView, A> extends Fragment {
    private static final String LOG_TAG = "BaseCustomListFragment";

    private TextView mEmptyText;
    private View mProgressContainer;
    private View mListContainer;
    private LV mList;
    private A mAdapter;

    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    /**
     * Binds the list view, and gives it the adapter set before a view recreation. Throws if the
     * layout has no android.R.id.list.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (LV) view.findViewById(android.R.id.list);
        if (mList == null) {
            throw new RuntimeException(
                    "Your content must have a ListView whose id attribute is " +
                            "'android.R.id.list'");
        }
        mEmptyText = view.findViewById(R.id.internalEmpty);
        if (mEmptyText != null) {
            mList.setEmptyView(mEmptyText);
        }
        mProgressContainer = view.findViewById(R.id.progressContainer);
        mListContainer = view.findViewById(R.id.listContainer);
        if (mAdapter != null) {
            setListAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        mList = null;
        mEmptyText = null;
        mProgressContainer = null;
        mListContainer = null;
        super.onDestroyView();
    }

    /**
     * Provide the fragment with a new custom adapter to display in the list, replacing any
     * existing adapter. Before the view exists the adapter is kept and set in onViewCreated.
     */
    public void setListAdapter(A adapter) {
        mAdapter = adapter;
        if (mList == null) {
            return;
        }
        if (mList instanceof ExpandableListView) {
            ((ExpandableListView) mList).setAdapter((ExpandableListAdapter) adapter);
        } else {
            mList.setAdapter((ListAdapter) adapter);
        }
    }

    /**
     * Valid between onViewCreated and onDestroyView, null otherwise.
     */
    public LV getListView() {
        return mList;
    }

    public void setSelection(int position) {
        mList.setSelection(position);
    }

    /**
     * Control whether the list is being displayed. While it is not, the progress container is
     * shown instead.
     */
    public void setListShown(boolean shown) {
        if (mProgressContainer == null || mListContainer == null) {
            Log.e(LOG_TAG, "Please use list_content layout from com.drarerio.android.framework.");
        } else {
            mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
            mListContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set the text to display when the list is empty.
     *
     * @param text Text to display when the list is empty.
     */
    public void setEmptyText(CharSequence text) {
        if (mEmptyText == null) {
            Log.e(LOG_TAG, "Please use list_content layout from com.drarerio.android.framework.");
        } else {
            mEmptyText.setText(text);
        }
    }
}

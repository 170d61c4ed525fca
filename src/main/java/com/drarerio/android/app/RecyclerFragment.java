package com.drarerio.android.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerio.android.app.impl.RecyclerCommonLayoutHelper;

/**
 * Fragment that contains a RecyclerView {@link androidx.recyclerview.widget.RecyclerView} together with
 * a progress indicator and an empty view.
 */
public class RecyclerFragment extends Fragment implements RecyclerCommonLayoutHelper.IRecyclerFragment {

    /**
     * Created on first use, so the helper gets the activity the fragment is attached to at that
     * time rather than at construction.
     */
    private RecyclerCommonLayoutHelper mLayoutHelper;

    /**
     * Get the layout helper
     *
     * @return The layout helper is guaranteed to not be null
     */
    private RecyclerCommonLayoutHelper getLayoutHelper() {
        if (mLayoutHelper == null) {
            mLayoutHelper = new RecyclerCommonLayoutHelper(getActivity(), this);
        }

        return mLayoutHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the default layout. The helper looks up its views later through
        // getRootView, once getView returns this view.
        return getLayoutHelper().createDefaultView(inflater, container);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the helper's view references, observer and pending focus request, so views are
        // looked up again for a recreated view. The adapter is kept and set again on the new view.
        getLayoutHelper().onDestroyView();
    }

    /**
     * Configure the RecycleView
     *
     * @param adapter The adapter to pass to setAdapter
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        getLayoutHelper().setAdapter(adapter);
    }

    /**
     * Get the RecyclerView
     *
     * @return The RecyclerView for this fragment
     */
    public RecyclerView getRecyclerView() {
        return getLayoutHelper().getRecyclerView();
    }

    /**
     * Set the default message to display when the list is empty.
     *
     * @param text The String to display
     */
    public void setEmptyText(CharSequence text) {
        getLayoutHelper().setEmptyText(text);
    }

    /**
     * Set the view to show when loading data
     *
     * @param shown If true, then it shows the list, otherwise it shows the progress indicator.
     */
    public void setListShown(boolean shown) {
        getLayoutHelper().setListShown(shown);
    }

    /**
     * Set the view to show when loading data, without animation
     *
     * @param shown If true, then it shows the list, otherwise it shows the progress indicator.
     */
    public void setListShownNoAnimation(boolean shown) {
        getLayoutHelper().setListShownNoAnimation(shown);
    }

    /**
     * Get the RecyclerView's adapter
     *
     * @return The RecyclerView's adapter
     */
    public RecyclerView.Adapter getAdapter() {
        return getLayoutHelper().getAdapter();
    }

    @Override
    public View getRootView() {
        // Null before onCreateView returns and after the view is destroyed. In that state the
        // helper throws "Content view not yet created".
        return getView();
    }

}

package com.drarerio.android.app.impl;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implementation of {@link IActivityImpl} for an activity that hosts a RecyclerView
 */
public class RecyclerActivityImpl extends SimpleActivityImpl implements RecyclerCommonLayoutHelper.IRecyclerViewContext {

    /**
     * One helper per activity. The activity acts both as the Context and as the target for
     * setContentView.
     */
    private final RecyclerCommonLayoutHelper mHelper;

    /**
     * The bound requires an Activity that also implements IRecyclerActivity, so the helper can
     * inflate the default layout when no RecyclerView has been found yet.
     */
    public <T extends Activity & RecyclerCommonLayoutHelper.IRecyclerActivity> RecyclerActivityImpl(T activity) {
        mHelper = new RecyclerCommonLayoutHelper(activity, activity);
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        // Makes sure the views exist after state restore, which sets the default content if none
        // has been set.
        mHelper.ensureRecycler();
    }

    @Override
    public void onContentChanged(Activity activity) {
        // Looks the views up again on every content change. Throws if the content has no
        // RecyclerView with id recyclerView.
        mHelper.onActivityContentChanged(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Removes the posted focus request so it does not run after destroy.
        mHelper.onActivityDestroy();
    }

    /**
     * The content for a RecyclerActivity must have a RecyclerView with id recyclerView and may have a
     * TextView with id internalEmpty for the empty text.
     *
     * @param adapter The adapter to use with the recycler
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mHelper.setAdapter(adapter);
    }

    /**
     * Get the RecyclerView.
     *
     * @return The RecyclerView
     */
    public RecyclerView getRecyclerView() {
        return mHelper.getRecyclerView();
    }

    /**
     * Set the empty text
     *
     * @param msg The empty message to display
     */
    public void setEmptyText(CharSequence msg) {
        mHelper.setEmptyText(msg);
    }

    /**
     * Set the list to be shown.
     *
     * @param shown If true, it shows the list, otherwise it shows the progress indicator.
     */
    public void setListShown(boolean shown) {
        mHelper.setListShown(shown);
    }

    /**
     * Set the list to be shown, without animation.
     *
     * @param shown If true, it shows the list, otherwise it shows the progress indicator.
     */
    public void setListShownNoAnimation(boolean shown) {
        mHelper.setListShownNoAnimation(shown);
    }

    /**
     * Get the adapter
     *
     * @return The adapter
     */
    public RecyclerView.Adapter getAdapter() {
        return mHelper.getAdapter();
    }

}

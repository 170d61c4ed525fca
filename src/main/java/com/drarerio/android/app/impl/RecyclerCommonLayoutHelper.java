/*
 * Keeps a RecyclerView, a progress container, a list container and an optional empty-text view in
 * step for either a hosting activity or a fragment. Views are found lazily through ensureRecycler.
 * For an activity, it only calls setContentView, and the views are filled in when
 * onActivityContentChanged runs. For a fragment, it searches under getRootView. setAdapter stores
 * the adapter and registers one observer that shows the empty view only while the adapter has zero
 * items. The adapter and empty text outlive view destruction, while onDestroyView drops every view
 * reference so they are looked up again for the next view.
 */
package com.drarerio.android.app.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerio.android.framework.R;

public class RecyclerCommonLayoutHelper {

    /**
     * Used both for a fragment's inflated view and for the activity's content view.
     */
    private static final int DEFAULT_LAYOUT_RES_ID = R.layout.recycler_content;

    /**
     * Bound to the main looper, so the posted focus request runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final IRecyclerViewContext mHelperContext;
    /**
     * Reads mRecyclerView when it runs, not when it is posted. For this reason onDestroyView and
     * onActivityDestroy remove any pending post.
     */
    private final Runnable mRequestFocus = new Runnable() {
        public void run() {
            mRecyclerView.focusableViewAvailable(mRecyclerView);
        }
    };
    /**
     * Stays false until the first onActivityContentChanged finishes. After that, each content
     * change attaches the stored adapter to the newly found RecyclerView.
     */
    private boolean mFinishedStart = false;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.AdapterDataObserver mAdapterDataObserver;
    /**
     * Kept so that the text can be written into the empty view again whenever that view is found
     * anew.
     */
    private CharSequence mEmptyText;
    private TextView mEmptyView;
    /**
     * True while the list container is the visible one. Both setListShown and setAdapter's
     * first-adapter check compare against it.
     */
    private boolean mListShown;
    private View mProgressContainer;
    private View mListContainer;
    private RecyclerView mRecyclerView;

    /**
     * The constructor chosen fixes which branch ensureRecycler takes for the lifetime of the
     * helper.
     */
    public RecyclerCommonLayoutHelper(Context context, IRecyclerActivity activity) {
        mContext = context;
        mHelperContext = activity;
    }

    public RecyclerCommonLayoutHelper(Context context, IRecyclerFragment fragment) {
        mContext = context;
        mHelperContext = fragment;
    }

    public View createDefaultView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(DEFAULT_LAYOUT_RES_ID, container, false);
    }

    /**
     * Finds the fragment's views as soon as they exist.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ensureRecycler();
    }

    /**
     * The observer is nulled so the next setAdapter call builds a fresh one. mListShown is reset
     * so a recreated view counts as hidden.
     */
    public void onDestroyView() {
        if (mRecyclerView != null) {
            if (mAdapter != null && mAdapterDataObserver != null) {
                mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
                mAdapterDataObserver = null;
            }
            // The old view lets go of the adapter, which is kept, so it can be set again after the
            // view is recreated.
            mRecyclerView.setAdapter(null);
        }

        mHandler.removeCallbacks(mRequestFocus);
        mRecyclerView = null;
        mListShown = false;
        mListContainer = null;
        mProgressContainer = null;
        mEmptyView = null;
    }

    /**
     * Locks on the helper; the lock is reentrant for the inner setAdapter call that ensureRecycler
     * can make. Worked trace for a fragment whose stored adapter T is replaced by N:
     * ensureRecycler clears mAdapter and calls setAdapter(T), which registers the observer on T.
     * The outer call then unregisters it from T, attaches N and registers it on N, so only one
     * registration remains.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        synchronized (this) {
            ensureRecycler();

            if (mAdapter != null) {
                mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
            }

            // A single observer is reused across adapters, and each adapter is unregistered before
            // the swap.
            if (mAdapterDataObserver == null) {
                mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        updateEmptyTextVisibility();
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        updateEmptyTextVisibility();
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        updateEmptyTextVisibility();
                    }
                };
            }

            boolean hadAdapter = mAdapter != null;
            mAdapter = adapter;

            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(adapter);

                // The list is shown automatically only when the first adapter arrives while the
                // list is hidden. For example, after the fragment path hid it because no adapter
                // was set yet.
                if (!mListShown && !hadAdapter) {
                    // The list was hidden, and previously there was no adapter.
                    // It is now time to show it.
                    if (mHelperContext instanceof IRecyclerFragment) {
                        // A null window token means the root is not attached to a window yet, so
                        // the change is made without animation.
                        setListShown(true, ((IRecyclerFragment) mHelperContext).getRootView().getWindowToken() != null);
                    } else {
                        setListShown(true, true);
                    }
                }
            }

            // updateEmptyTextVisibility reads mAdapter's item count, so it is called only with a
            // non-null adapter. Passing null detaches the adapter and leaves the observer
            // unregistered.
            if (mAdapter != null) {
                updateEmptyTextVisibility();
                mAdapter.registerAdapterDataObserver(mAdapterDataObserver);
            }
        }
    }

    public RecyclerView getRecyclerView() {
        ensureRecycler();
        return mRecyclerView;
    }

    /**
     * Throws when the content has no internalEmpty view, for example a fragment whose root is
     * itself the RecyclerView.
     */
    public void setEmptyText(CharSequence msg) {
        ensureRecycler();

        if (mEmptyView == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }

        mEmptyView.setText(msg);
        mEmptyText = msg;
    }

    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    /**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminant progress indicator will be shown instead.
     *
     * @param shown   If true, the list view is shown; if false, the progress
     *                indicator.
     * @param animate If true, an animation will be used to transition to the
     *                new state.
     */
    private void setListShown(boolean shown, boolean animate) {
        ensureRecycler();

        if (mProgressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }

        // Returns early for a repeated call with the same value, so fades are not restarted.
        if (mListShown == shown) {
            return;
        }

        mListShown = shown;

        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
            } else {
                // Cancels any fade that is still running, so the views switch at once.
                mProgressContainer.clearAnimation();
                mListContainer.clearAnimation();
            }

            mProgressContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mListContainer.clearAnimation();
            }

            mProgressContainer.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
        }

    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Unlike the fragment path, this neither hides the empty view nor sets mListShown. A missing
     * internalEmpty simply leaves mEmptyView null.
     */
    public void onActivityContentChanged(Activity activity) {
        mProgressContainer = activity.findViewById(R.id.progressContainer);
        mListContainer = activity.findViewById(R.id.listContainer);

        mEmptyView = (TextView) activity.findViewById(R.id.internalEmpty);

        View rawRecyclerView = activity.findViewById(R.id.recyclerView);
        if (!(rawRecyclerView instanceof RecyclerView)) {
            if (rawRecyclerView == null) {
                throw new RuntimeException(
                        "Your content must have a RecyclerView whose id attribute is " +
                                "'R.id.recyclerView'");
            }

            throw new RuntimeException(
                    "Content has view with id attribute 'R.id.recyclerView' "
                            + "that is not a RecyclerView class");
        }

        mRecyclerView = (RecyclerView) rawRecyclerView;

        // Synchronize the empty text (if it was set before the content view was found)
        if (mEmptyView != null) {
            mEmptyView.setText(mEmptyText);
        }

        // On the first lookup the adapter is not attached here. When that lookup happens inside
        // setAdapter's ensureRecycler call, the outer setAdapter attaches the adapter itself.
        if (mFinishedStart) {
            setAdapter(mAdapter);
        }

        mHandler.post(mRequestFocus);
        mFinishedStart = true;
    }

    /**
     * Stops a pending focus request from running after the activity is gone.
     */
    public void onActivityDestroy() {
        mHandler.removeCallbacks(mRequestFocus);
    }

    /**
     * Make sure that RecyclerView is set up properly
     */
    public void ensureRecycler() {
        if (mHelperContext instanceof IRecyclerActivity) {
            ensureRecyclerActivity((IRecyclerActivity) mHelperContext);
        } else if (mHelperContext instanceof IRecyclerFragment) {
            ensureRecyclerFragment((IRecyclerFragment) mHelperContext);
        }
    }

    /**
     * Only inflates the default layout. mRecyclerView stays null until onActivityContentChanged
     * fills it.
     */
    private void ensureRecyclerActivity(IRecyclerActivity activity) {
        if (mRecyclerView != null) {
            return;
        }

        activity.setContentView(DEFAULT_LAYOUT_RES_ID);
    }

    private void ensureRecyclerFragment(IRecyclerFragment fragment) {
        if (mRecyclerView != null) {
            return;
        }

        View root = fragment.getRootView();
        // Throws if called before the fragment's view exists or after it was destroyed.
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }

        // Are we being used directly as the RecyclerView's content view?
        if (root instanceof RecyclerView) {
            mRecyclerView = (RecyclerView) root;
        } else {
            // Are we being used as a wrapper for RecyclerView (possibly with an empty view)
            mEmptyView = (TextView) root.findViewById(R.id.internalEmpty);
            if (mEmptyView != null) {
                // Hidden until setAdapter has an item count to check.
                mEmptyView.setVisibility(View.GONE);
            }

            mProgressContainer = root.findViewById(R.id.progressContainer);
            mListContainer = root.findViewById(R.id.listContainer);

            // Okay, let's search for an RecyclerView
            View rawRecyclerView = root.findViewById(R.id.recyclerView);
            if (!(rawRecyclerView instanceof RecyclerView)) {
                if (rawRecyclerView == null) {
                    throw new RuntimeException(
                            "Your content must have a RecyclerView whose id attribute is " +
                                    "'R.id.recyclerView'");
                }

                throw new RuntimeException(
                        "Content has view with id attribute 'R.id.recyclerView' "
                                + "that is not a RecyclerView class");
            }

            mRecyclerView = (RecyclerView) rawRecyclerView;

            // Synchronize the empty text (if it was set before the view was created)
            if (mEmptyView != null) {
                mEmptyView.setText(mEmptyText);
            }
        }

        // The list is assumed visible at first, so that the hide below is not skipped by the
        // no-change check. The progress indicator then shows until the first setAdapter flips the
        // state back.
        mListShown = true;

        if (mAdapter != null) {
            // Clear and set the adapter again now that the RecyclerView is present
            RecyclerView.Adapter temp = mAdapter;
            // Clearing mAdapter makes setAdapter skip the unregister step and treat temp as a
            // first adapter.
            mAdapter = null;
            setAdapter(temp);
        } else if (mProgressContainer != null) {
            setListShown(false, false);
        }

        mHandler.post(mRequestFocus);
    }

    private void updateEmptyTextVisibility() {
        if (mEmptyView != null) {
            // Shows the empty view at zero items and hides it at any other count. mAdapter must be
            // non-null here.
            if (mAdapter.getItemCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The operations shared by both kinds of host. The two sub-interfaces add what each lookup
     * path needs.
     */
    interface IRecyclerViewContext {
        void setAdapter(RecyclerView.Adapter<?> adapter);

        RecyclerView getRecyclerView();

        void setEmptyText(CharSequence emptyText);

        void setListShown(boolean shown);

        void setListShownNoAnimation(boolean shown);

        RecyclerView.Adapter getAdapter();
    }

    public interface IRecyclerFragment extends IRecyclerViewContext {
        void onViewCreated(View view, Bundle savedInstanceState);

        void onDestroyView();

        /**
         * The root under which the fragment path searches for views.
         */
        View getRootView();
    }

    public interface IRecyclerActivity extends IRecyclerViewContext {
        /**
         * Called by the activity path to install the default layout.
         */
        void setContentView(int layoutResID);
    }

}

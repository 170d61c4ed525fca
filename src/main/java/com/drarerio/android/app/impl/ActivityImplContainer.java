/*
 * Fans out activity lifecycle callbacks to a list of IActivityImpl objects, so that one activity
 * can combine several behaviours. Each callback visits the implementations in the order they were
 * added. Void callbacks reach every implementation. onOptionsItemSelected stops at the first
 * implementation that handles the item, while onActivityResult always calls all of them and
 * combines their results. The list is a plain ArrayList with no locking, so implementations should
 * be added or removed only outside a callback; changing it during a loop makes the iterator throw
 * ConcurrentModificationException.
 */
package com.drarerio.android.app.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;

public class ActivityImplContainer implements IActivityImpl {

    /**
     * Insertion order is dispatch order. Duplicates are allowed, and an implementation added twice
     * receives every callback twice.
     */
    private final ArrayList<IActivityImpl> mImplementations = new ArrayList<>();

    public void addImplementation(IActivityImpl impl) {
        mImplementations.add(impl);
    }

    /**
     * Removes only the first entry equal to impl and reports whether one was found.
     */
    public boolean removeImplementation(IActivityImpl impl) {
        return mImplementations.remove(impl);
    }

    public void reset() {
        mImplementations.clear();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (IActivityImpl impl : mImplementations) {
            impl.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onCreateOptionsMenu(Activity activity, MenuInflater inflater, Menu menu) {
        for (IActivityImpl impl : mImplementations) {
            impl.onCreateOptionsMenu(activity, inflater, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Activity activity, Menu menu) {
        for (IActivityImpl impl : mImplementations) {
            impl.onPrepareOptionsMenu(activity, menu);
        }
    }

    /**
     * Short-circuits: with implementations A (false), B (true) and C, the item is reported handled
     * after B, and C is never asked.
     */
    @Override
    public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        for (IActivityImpl impl : mImplementations) {
            if (impl.onOptionsItemSelected(activity, item)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onStart(Activity activity) {
        for (IActivityImpl impl : mImplementations) {
            impl.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (IActivityImpl impl : mImplementations) {
            impl.onStop(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (IActivityImpl impl : mImplementations) {
            impl.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (IActivityImpl impl : mImplementations) {
            impl.onPause(activity);
        }
    }

    /**
     * Unlike menu selection, every implementation sees the result. The OR only records whether any
     * of them claimed it: false, true, false gives true.
     */
    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        boolean handled = false;

        for (IActivityImpl impl : mImplementations) {
            handled |= impl.onActivityResult(activity, requestCode, resultCode, data);
        }


        return handled;
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        for (IActivityImpl impl : mImplementations) {
            impl.onRestoreInstanceState(activity, savedInstanceState);
        }
    }

    @Override
    public void onContentChanged(Activity activity) {
        for (IActivityImpl impl : mImplementations) {
            impl.onContentChanged(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (IActivityImpl impl : mImplementations) {
            impl.onDestroy(activity);
        }
    }

}

/*
 * Gives every IActivityImpl callback a do-nothing body, so a subclass overrides only the callbacks
 * it needs. The boolean callbacks return false, so inside ActivityImplContainer this class never
 * claims a menu item or activity result. A menu selection therefore passes on to the next
 * implementation, and the combined result is left unchanged.
 */
package com.drarerio.android.app.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Empty implementation of {@link IActivityImpl} for convenience
 */
public class SimpleActivityImpl implements IActivityImpl {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // NO-OP
    }

    @Override
    public void onCreateOptionsMenu(Activity activity, MenuInflater inflater, Menu menu) {
        // NO-OP
    }

    @Override
    public void onPrepareOptionsMenu(Activity activity, Menu menu) {
        // NO-OP
    }

    @Override
    public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        // Returning false lets ActivityImplContainer go on to the next implementation.
        return false;
    }

    @Override
    public void onStart(Activity activity) {
        // NO-OP
    }

    @Override
    public void onStop(Activity activity) {
        // NO-OP
    }

    @Override
    public void onResume(Activity activity) {
        // NO-OP
    }

    @Override
    public void onPause(Activity activity) {
        // NO-OP
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returning false adds nothing to the result that ActivityImplContainer ORs together.
        return false;
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        // NO-OP
    }

    @Override
    public void onContentChanged(Activity activity) {
        // NO-OP
    }

    @Override
    public void onDestroy(Activity activity) {
        // NO-OP
    }

}

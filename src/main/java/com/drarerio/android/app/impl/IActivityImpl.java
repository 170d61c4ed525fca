package com.drarerio.android.app.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Interface for activity Implementations
 */
public interface IActivityImpl {

    /**
     * Follow {@link Activity#onCreate(Bundle)}
     *
     * @param activity           The activity
     * @param savedInstanceState The bundle as received in {@link Activity#onCreate(Bundle)}
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    /**
     * Follow {@link android.app.Activity#onCreateOptionsMenu(Menu)}
     *
     * @param activity The activity
     * @param menu     The menu as received in {@link Activity#onCreateOptionsMenu(Menu)}
     */
    void onCreateOptionsMenu(Activity activity, MenuInflater inflater, Menu menu);

    /**
     * Follow {@link Activity#onPrepareOptionsMenu(Menu)}
     *
     * @param activity The activity
     * @param menu     The menu as received in {@link Activity#onPrepareOptionsMenu(Menu)}
     */
    void onPrepareOptionsMenu(Activity activity, Menu menu);

    /**
     * Follow {@link Activity#onOptionsItemSelected(MenuItem)}
     *
     * @param activity The activity
     * @param item     The item as received in {@link Activity#onOptionsItemSelected(MenuItem)}
     * @return True if the action has been taken care of; false otherwise
     */
    boolean onOptionsItemSelected(Activity activity, MenuItem item);

    /**
     * Follow {@link Activity#onStart()}
     *
     * @param activity The activity
     */
    void onStart(Activity activity);

    /**
     * Follow {@link Activity#onStop()}
     *
     * @param activity The activity
     */
    void onStop(Activity activity);

    /**
     * Follow {@link Activity#onResume()}
     *
     * @param activity The activity
     */
    void onResume(Activity activity);

    /**
     * Follow {@link Activity#onPause()}
     *
     * @param activity The activity
     */
    void onPause(Activity activity);

    /**
     * Follow {@link Activity#onActivityResult(int, int, Intent)}
     *
     * @param activity    The activity
     * @param requestCode The request code as received in {@link Activity#onActivityResult(int, int, Intent)}
     * @param resultCode  The result code as received in {@link Activity#onActivityResult(int, int, Intent)}
     * @param data        The data as received in {@link Activity#onActivityResult(int, int, Intent)}
     */
    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Follow {@link Activity#onRestoreInstanceState(Bundle)}
     *
     * @param activity           The activity
     * @param savedInstanceState The bundle as received in {@link Activity#onRestoreInstanceState(Bundle)}
     */
    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    /**
     * Follow {@link Activity#onContentChanged()}
     *
     * @param activity The activity
     */
    void onContentChanged(Activity activity);

    /**
     * Follow {@link Activity#onDestroy()}
     *
     * @param activity The activity
     */
    void onDestroy(Activity activity);
}

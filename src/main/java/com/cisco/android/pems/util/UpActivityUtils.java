package com.cisco.android.pems.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

class UpActivityUtils {

    /**
     * Returns true only for the home/up item, marking it consumed. Any other item is left for the
     * caller.
     */
    static boolean onOptionsItemSelected(MenuItem item, AppCompatActivity appCompatActivity, Bundle intentExtras) {
        // The action bar home/up action navigates up.
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateUp(appCompatActivity, intentExtras);
                return true;
        }
        return false;
    }

    private static void navigateUp(AppCompatActivity appCompatActivity, Bundle intentExtras) {
        // Extras are copied onto the parent intent, so the parent receives this screen's state.
        // With no parent declared, up behaves like back.
        Intent upIntent = NavUtils.getParentActivityIntent(appCompatActivity);
        if (upIntent != null) {
            if (intentExtras != null) {
                upIntent.putExtras(intentExtras);
            }

            if (NavUtils.shouldUpRecreateTask(appCompatActivity, upIntent)) {
                // This activity is NOT part of this app's task, so create a new task
                // when navigating up, with a synthesized back stack.
                TaskStackBuilder.create(appCompatActivity)
                        // Add all of this activity's parents to the back stack
                        .addNextIntentWithParentStack(upIntent)
                        // Navigate up to the closest parent
                        .startActivities();
            } else {
                // This activity is part of this app's task, so simply
                // navigate up to the logical parent activity.
                NavUtils.navigateUpTo(appCompatActivity, upIntent);
            }
        } else {
            appCompatActivity.onBackPressed();
        }
    }
}

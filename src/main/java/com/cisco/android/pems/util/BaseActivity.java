package com.cisco.android.pems.util;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Abstract implementation of {@link AppCompatActivity} which should be extended by subclasses for custom behavior.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass registers the notification popup here, so subclasses must call
        // super.onCreate.
        NotificationPopup.register(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // UpActivityUtils handles the item first. The default handling runs only when it returns
        // false.
        return UpActivityUtils.onOptionsItemSelected(item, this, null) || super.onOptionsItemSelected(item);
    }
}

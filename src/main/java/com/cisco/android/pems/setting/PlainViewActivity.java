/*
 * Shows a screen with a title and a block of plain text, both taken from the launching intent's
 * extras.
 */
package com.cisco.android.pems.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseActivity;

public class PlainViewActivity extends BaseActivity {
    public static final String TITLE = "title";
    public static final String EXTRA = "extra";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plain_view);

        // TITLE must hold a string resource id as an int, not the title text itself.
        setTitle(getIntent().getIntExtra(TITLE, 0));

        TextView tv = findViewById(R.id.more_content);
        String disclaimerText = getIntent().getStringExtra(EXTRA);
        tv.setText(disclaimerText);
    }
}

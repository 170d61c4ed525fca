package com.cisco.android.pems.setting;

import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseActivity;
import com.drarerio.android.widget.CustomTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Activity which displays the full terms and conditions in a webview within {@link R.layout#activity_terms}.
 */
public class TermsActivity extends BaseActivity {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = TermsActivity.class.getSimpleName();
    /**
     * Extra keys are prefixed with the class name so they cannot clash with other extras on the
     * same intent.
     */
    public static final String EXTRA_FIRST_TIME = TermsActivity.class.getName() + ".firstTime";
    public static final String EXTRA_ACCEPT_PENDING_INTENT = TermsActivity.class.getName() + ".acceptPendingIntent";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. The action bar and the custom title are only set
        // up when it exists.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeButtonEnabled(true);
                ab.setDisplayShowTitleEnabled(false);
            }

            CustomTextView title = findViewById(R.id.title);
            title.setText(R.string.terms_and_conditions);
        }

        // This defaults to false, so callers that omit the extra get a read-only view with no
        // accept or cancel buttons.
        boolean firstTime = getIntent().getBooleanExtra(EXTRA_FIRST_TIME, false);

        // On first launch show the accept and cancel buttons; otherwise hide the bottom bar.
        if (!firstTime) {
            findViewById(R.id.terms_bottom_bar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.terms_cancel).setOnClickListener(v -> finish());

            findViewById(R.id.terms_accept).setOnClickListener(v -> {

                // set preference indicating the user has accepted the terms so don't show this activity again anymore.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TermsActivity.this).edit();
                // Other code reads "show_terms" from the default shared preferences. apply()
                // writes asynchronously, so finish() does not wait for the disk write.
                editor.putBoolean("show_terms", false);
                editor.apply();

                // fire the pending intent to tell the caller to proceed
                PendingIntent pendingIntent = getIntent().getParcelableExtra(EXTRA_ACCEPT_PENDING_INTENT);
                // The PendingIntent is optional. Without one, accepting only records the
                // preference and closes the screen.
                if (pendingIntent != null) {
                    try {
                        // If the PendingIntent was cancelled, the activity still finishes below.
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException ex) {
                        // ignore this PendingIntent has been cancelled
                    }
                }

                finish();
            });
        }

        // stream the raw data into a StringBuilder for WebView parameter
        BufferedReader reader = null;
        InputStreamReader isr = null;
        InputStream input = null;
        StringBuilder stringBuffer = new StringBuilder();
        try {
            String line = null;

            input = getResources().openRawResource(R.raw.terms);
            // No charset is given, so the raw file is decoded with the platform default charset,
            // which is UTF-8 on Android.
            isr = new InputStreamReader(input);
            reader = new BufferedReader(isr);

            while ((line = reader.readLine()) != null) {
                // readLine() drops line terminators, so the HTML is handed to the WebView as one
                // line.
                stringBuffer.append(line);
            }
        } catch (IOException ex) {
            // show whatever was read so far
        } finally {
            // Gracefully close reader, input stream and input stream reader.
            if (input != null) {
                // The closes are nested so that each stream is still closed when an earlier close
                // fails. The reader and isr are only closed inside the input branch; input is
                // assigned first, so they cannot be open while input is null.
                try {
                    input.close();
                } catch (IOException ex) {
                    // ignore
                } finally {
                    // Gracefully close inputStreamReader.
                    if (isr != null) {
                        try {
                            isr.close();
                        } catch (IOException e) {
                            // ignore
                        } finally {
                            // Gracefully close BufferedReader.
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    // ignore
                                }
                            }
                        }
                    }
                }
            }
        }
        WebView webView = findViewById(R.id.terms_webView);
        // The null base URL gives relative links and images no base to resolve against.
        webView.loadDataWithBaseURL(null, stringBuffer.toString(), "text/html", "UTF-8", null);
    }
}

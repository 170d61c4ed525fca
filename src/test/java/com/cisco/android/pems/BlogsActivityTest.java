/*
 * Checks that BlogsActivity loads the configured blog URL into its web view and drives its
 * progress bar from the web view's chrome client.
 */
package com.cisco.android.pems;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlogsActivityTest {

    @Test
    public void loadsTheBlogAndShowsItsProgressUntilDone() {
        BlogsActivity activity = Robolectric.buildActivity(BlogsActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        // The expected URL is read from BuildConfig, so the test follows whatever the build sets.
        assertEquals(BuildConfig.CISCO_BLOG_URL, shadowOf(web).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The chrome client is called directly instead of loading a page. At 40 the bar shows and
        // reports 40, and at 100 it is gone.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }
}

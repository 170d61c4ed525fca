/*
 * Menu screen that shows the blog site from BuildConfig in a WebView with JavaScript on. A
 * progress bar tracks each page load, and Back steps through the WebView history before leaving
 * the activity.
 */
package com.cisco.android.pems;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cisco.android.pems.menu.BaseMenuActivity;
import com.cisco.disti.data.constant.MenuType;

public class BlogsActivity extends BaseMenuActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.blogs);
        setContentView(R.layout.activity_blogs);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // The bar is shown only when a load starts while it is hidden, updated on every
            // callback, and hidden once progress reaches 100. For example, 30 shows it at 30, 70
            // moves it, and 100 hides it.
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                    mProgressBar.setProgress(progress);
                }
                mProgressBar.setProgress(progress);
                if (progress == 100) {
                    mProgressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(BuildConfig.CISCO_BLOG_URL);
    }

    @Override
    public MenuType getMenuType() {
        return MenuType.CISCO_BLOG;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only once the WebView has no page history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Opens the page passed in the intent inside a WebView and mirrors its load progress in a progress
 * bar that disappears when loading completes.
 */
package com.draroren.xqjyp.func.home.website;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;

/**
 * One news page of the kindergarten website: loads the "url" extra in a WebView under the
 * "title" header.
 */
public class WebsiteDetailActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website_detail);
        setHeaderLeft("");
        setHeaderTitle(getIntent().getStringExtra("title"));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.wv_website_detail);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100. At 100 the bar is GONE, and any later navigation
                // that reports less shows it again.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

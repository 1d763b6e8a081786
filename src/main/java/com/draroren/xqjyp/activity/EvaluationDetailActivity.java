/*
 * Opens an evaluation page in a WebView by POSTing the logged-in parent's ids to the url from the
 * intent. A WebChromeClient shows a progress bar that follows loading and hides it 200 ms after it
 * reaches 100, using a background thread and a Handler. Links tapped in the page load in the same
 * WebView.
 */
package com.draroren.xqjyp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.prefs.AppPrefs;

import org.apache.http.util.EncodingUtils;

public class EvaluationDetailActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private String back;
    private Context context;
    private ProgressBar progressBar;

    private Handler mainHandler = new Handler();
    private int wjId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_detail);
        context = this;
        url = getIntent().getStringExtra("url");
        back = getIntent().getStringExtra("back");
        // wjId defaults to 0 when the caller, such as EvaluationActivity, sends no "wjId" extra.
        wjId = getIntent().getIntExtra("wjId", 0);
        initWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        setHeaderTitle(R.string.evalutaion_detail);
        setHeaderLeft("");
        progressBar = (ProgressBar) findViewById((R.id.progress_bar));
        webView = (WebView) findViewById(R.id.wv_ques_detail);
        // JavaScript, wide viewport, overview mode and single-column layout are set before the
        // first load so the POSTed page renders with them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setVisibility(View.VISIBLE);
                System.out.println("进度条实数" + newProgress);
                progressBar.setProgress(newProgress);

                // A sleeping thread delays the hide. The message goes to hideProgressHandler
                // because only the UI thread may change the view.
                if (newProgress == 100) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                hideProgressHandler.sendEmptyMessage(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

        // Form body of four fields, for example parentsid=42&classid=3&wj_id=0&nurseryid=5.
        // classid is read as an int preference and defaults to 0.
        String postData = "parentsid=" + AppPrefs.loginPrefs.getString("parentsid", "")
                + "&classid=" + AppPrefs.loginPrefs.getInt("classid", 0)
                + "&wj_id=" + wjId
                + "&nurseryid=" + AppPrefs.loginPrefs.getString("nurseryid", "");
        webView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there.
     */
    private Handler hideProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
        }
    };
}

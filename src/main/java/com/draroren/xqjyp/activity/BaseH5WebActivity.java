/*
 * Shows an HTML page fetched by a form POST that carries the logged-in parent's stored ids.
 * onCreate reads url, type, an optional tsid and title from the intent, and initWebView then
 * configures the WebView, wires the progress bar and starts PageLoadTask. The task posts in the
 * background and, back on the main thread, loads the returned HTML into the WebView. The WebView
 * and the request values live in static fields because the static task holds no reference to the
 * activity, so a newer instance overwrites what an earlier task will read.
 */
package com.draroren.xqjyp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class BaseH5WebActivity extends BaseActivity {

    private ProgressBar progressBar;
    /**
     * Static so that the static PageLoadTask can reach it when it loads the result.
     */
    private static WebView webView;
    private static InputStream rawStream;
    private Context context;
    /**
     * Written in onCreate and read by PageLoadTask, which also uses url as the base URL for the
     * loaded HTML.
     */
    private static String url, tsid;
    private static int type;
    private String title;
    /**
     * Runs on the main thread and hides the progress bar when the delayed message sent after
     * loading arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        context = this;
        url = getIntent().getStringExtra("url");
        type = getIntent().getIntExtra("type", 0);
        // tsid is read only for type 2, matching the extra form field that fetchContent adds for
        // that type.
        if (type == 2) {
            tsid = getIntent().getStringExtra("tsid");
        }
        title = getIntent().getStringExtra("title");
        // The title extra must be present because length() is called on it. Titles of 10 or more
        // characters are cut to 8 characters plus "...", so a 12-character title shows its first 8
        // characters followed by "...".
        if (title.length() >= 10) {
            title = title.substring(0, 8) + "...";
        }
        initWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        setHeaderTitle(title);
        setHeaderLeft("");
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.wv_html_detail);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        //缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        //重新调整布局，手势缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //进度条
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    // The background thread waits 200 ms and then signals the handler, so the bar
                    // is hidden on the main thread shortly after loading reaches 100.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                handler.sendEmptyMessage(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        rawStream = getResources().openRawResource(R.raw.test);
        // The URL travels as params[0] and is read back in fetchContent.
        new PageLoadTask().execute(new String[]{url});
    }


    private static class PageLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchContent((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showContent((String) result);
        }

        protected String fetchContent(String... params) {
            String url = params[0];
            String parentsid = AppPrefs.loginPrefs.getString("parentsid", "");
            String parentspwd = AppPrefs.loginPrefs.getString("parentspwd", "");
            // Missing prefs default to "", and a missing childrenid defaults to 0, which is sent
            // as "0".
            String childid = AppPrefs.loginPrefs.getInt("childrenid", 0) + "";
            String nurseryid = AppPrefs.loginPrefs.getString("nurseryid", "");
            String result = null;
            try {
                PostFormBuilder postFormBuilder = OkHttpUtils.post()
                        .url(url)
                        .addParams("parentsid", parentsid)
                        .addParams("parentspwd", parentspwd)
                        .addParams("childid", childid)
                        .addParams("nurseryid", nurseryid);
                if (type == 2) {
                    postFormBuilder.addParams("tsid", tsid);
                }
                // The blocking execute is acceptable here because fetchContent runs from
                // doInBackground, off the main thread.
                final Response response = postFormBuilder.build().execute();

                StringBuffer sb = new StringBuffer(response.body().string());
                Logger.d(sb.toString(), new Object[0]);
                result = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On IOException, result stays null and is passed unchanged to showContent.
            return result;
        }

        protected void showContent(String result) {
            webView.clearCache(true);
            webView.clearHistory();
            // Passing url as the base URL lets relative links and resources in the returned HTML
            // resolve against the request address.
            webView.loadDataWithBaseURL(url, result, "text/html", "utf-8", null);
        }
    }
}

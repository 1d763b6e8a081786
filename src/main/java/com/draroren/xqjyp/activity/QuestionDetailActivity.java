/*
 * Shows a question page loaded from the "url" extra in a WebView with JavaScript enabled, and
 * registers JsBridge under the name "OCModel". A WebChromeClient shows a progress bar and updates
 * it as the page loads. When loading reaches 100, a short-lived thread waits 200 ms and then
 * messages hideProgressHandler. That handler hides the bar on the main thread, since views cannot
 * be changed from the waiting thread.
 */
package com.draroren.xqjyp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.draroren.xqjyp.R;

public class QuestionDetailActivity extends BaseActivity {
    private String url, back;
    private Context context;
    private WebView webView;
    private ProgressBar progressBar;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_detail);
        context = this;
        url = getIntent().getStringExtra("url");
        back = getIntent().getStringExtra("back");
        initViews();
    }

    @SuppressLint("JavascriptInterface")
    private void initViews() {
        setHeaderTitle(R.string.question_detail);
        setHeaderLeft("");
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.wv_ques_detail);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each progress update makes the bar visible again, so a later navigation shows it
                // even after it was hidden.
                progressBar.setVisibility(View.VISIBLE);
                System.out.println("进度条实数" + newProgress);
                progressBar.setProgress(newProgress);
                // At 100 the hide is only scheduled. Further updates during the 200 ms delay can
                // still set the bar's progress before it is hidden.
                if (newProgress == 100) {
                   // hide the progress bar shortly after loading completes
                   new Thread(new Runnable() {
                       @Override
                       public void run() {
                           try{
                               // The pause runs on its own thread so the UI thread is not blocked.
                               // An interrupt skips the message and leaves the bar visible.
                               Thread.sleep(200);
                               hideProgressHandler.sendEmptyMessage(0);
                           }catch (InterruptedException e){
                               e.printStackTrace();
                           }
                       }
                   }).start();
                }
            }
        });
        webView.loadUrl(url);
        webView.addJavascriptInterface(new JsBridge(context), "OCModel");
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can change the progress bar safely.
     */
    private Handler hideProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Registered under "OCModel". It only keeps the context passed in when it is registered.
     */
    public class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }
    }
}

/*
 * Shows one knowledge article as HTML, chosen by the id extra sent from the list screen. onCreate
 * reads the extras, builds a ParentApi with the current language, sets up the header and starts
 * DetailLoadTask. The task fetches the article JSON in the background with the stored parent
 * credentials, then on the UI thread puts the title in a TextView and the unescaped body into the
 * WebView.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtil;
import com.draroren.xqjyp.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeDetail extends BaseActivity{

    private static final String TAG = KnowledgeDetail.class.getSimpleName();
    private ParentApi apiClient;
    private Context context;
    private String knowledgeId;
    private TextView headerTitle;
    private WebView webView;

    private String title;
    private String language;
    private TextView detailTitle;
    private TextView backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_knowledge_detail);
        context = this;
        // The id picks the article to fetch; the title extra only labels the back button.
        knowledgeId = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        language = super.getCurrentLanguage();
        apiClient = new ParentApi(language);
        initViews();
        loadDetail();

    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.tv_back);
        // Shows the list screen's title on the back button, so it names the screen that finish
        // returns to.
        backButton.setText(title);
        headerTitle = (TextView) findViewById(R.id.tv_title);
        headerTitle.setText(R.string.title_knowledge_detail);
        detailTitle = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webview);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void loadDetail() {
        new DetailLoadTask().execute(new String[0]);
    }

    public class DetailLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return this.fetchDetail((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.showDetail((String) o);
        }

        /**
         * Returns the raw JSON text, or null when offline so that showDetail reports an error.
         */
        protected String fetchDetail(String... params) {
            boolean netStatus = NetworkUtil.isNetworkConnected(KnowledgeDetail.this.getApplicationContext());
            if (netStatus) {
                return apiClient.getKnowledgeDetail(
                        AppPrefs.loginPrefs.getString("parentsid", ""),
                        AppPrefs.loginPrefs.getString("parentspwd", ""),
                        knowledgeId);
            } else {
                return null;
            }
        }

        protected void showDetail(String result) {
            // Connectivity is checked again on the UI thread; either failure shows a toast and
            // leaves the views as laid out.
            if (!NetworkUtil.isNetworkConnected(KnowledgeDetail.this) || result == null) {
                showToast(R.string.sys_network_error);
            } else {
                try {
                    // A null result, for example when the network dropped after onPreExecute, is
                    // handled above like a missing network.
                    JSONObject jo = new JSONObject(result);
                    // Each absent key leaves its value as "", so a reply without detail shows an
                    // empty page.
                    String title = "";
                    String detail = "";
                    String date = "";
                    if (jo.has("title")) {
                        title = jo.getString("title");
                    }
                    if (jo.has("detail")) {
                        detail = jo.getString("detail");
                    }
                    if (jo.has("date")) {
                        date = jo.getString("date");
                    }
                    detailTitle.setText(title);
                    // Sets how text without a declared charset is decoded; the body is also passed
                    // with a UTF-8 encoding below.
                    webView.getSettings().setDefaultTextEncodingName("utf-8");
                    Log.e("detail", detail);
                    // The server sends the HTML body with escaped tags and quotes
                    String  myDetail = detail.replace("&lt;", "<")
                            .replace("&quot;", "\"")
                            .replace("&gt;", ">");
                    // The data is passed as is, so characters such as '#' and '%' are kept.
                    webView.loadDataWithBaseURL(null, myDetail, "text/html", "UTF-8", null);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Offline at start: a toast is shown, and the cancelled task does not deliver a
            // result, so showDetail is not called.
            if (NetworkUtils.getNetworkType(KnowledgeDetail.this.context) == 0) {
                showToast(R.string.network_connection_error);
                super.cancel(true);
            }
        }
    }
}

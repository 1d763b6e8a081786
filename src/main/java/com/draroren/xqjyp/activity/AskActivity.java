/*
 * Collects a question's title and text, checks them, and posts them on a background task with the
 * signed-in parent's id, password, name and avatar from the login preferences. The news id extra
 * picks the request. With one, the text becomes a comment on that video, and the title field is
 * hidden and not required. Without one, it becomes a new question, and its category is the
 * question class only for type 0. On a success status the screen closes, and a plain question also
 * asks an open question list to refresh.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ask a question. With a "news_id" extra (from a parent school video) the text is posted as a
 * question on that video; otherwise it is posted as a question in category "question_class"
 * ("type" 0 from a category list, 1 quick ask, 2 ask an expert).
 */
public class AskActivity extends BaseActivity {
    private Context context;
    private ParentApi questionApi;
    private EditText titleEdit, contentEdit;
    private TextView submitButton;
    private int type;
    private String questionClass;
    private String newsId;
    private String title, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask);
        context = this;
        // Defaults to 0 when absent; 0 is the only type that sends the question class as the
        // category.
        type = getIntent().getIntExtra("type", 0);
        questionClass = getIntent().getStringExtra("question_class");
        newsId = getIntent().getStringExtra("news_id");
        questionApi = new ParentApi(getCurrentLanguage());
        initViews();
    }

    private void initViews() {
        setHeaderTitle(R.string.ask_question);
        String back = getIntent().getStringExtra("back");
        setHeaderLeft(back == null ? "" : back);
        submitButton = setHeaderRightText(R.string.submit);
        titleEdit = (EditText) findViewById(R.id.et_ask_title);
        contentEdit = (EditText) findViewById(R.id.et_ask_content);
        // a question on a video is one text only
        if (newsId != null) {
            titleEdit.setVisibility(View.GONE);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = titleEdit.getText().toString();
                content = contentEdit.getText().toString();
                // The title is checked only for plain questions, because the title field is hidden
                // when a news id is present.
                if (newsId == null && TextUtils.isEmpty(title)) {
                    showToast("提问题目不能为空");
                } else if (TextUtils.isEmpty(content)) {
                    showToast("问题说明不能为空");
                } else {
                    new SubmitTask().execute();
                }
            }
        });
    }

    class SubmitTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Network type 0 is treated as no connection. Cancelling here means onPostExecute is
            // not called, and no progress dialog has been started that would need stopping.
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToast(R.string.network_connection_error);
                cancel(true);
            } else {
                startProgressDialog(context, R.string.committing);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Missing preferences fall back to empty strings, so the request still goes out, with
            // blank fields.
            String pid = AppPrefs.loginPrefs.getString("parentsid", "");
            String pwd = AppPrefs.loginPrefs.getString("parentspwd", "");
            String name = AppPrefs.loginPrefs.getString("user_name", "");
            String avatar = AppPrefs.loginPrefs.getString("parentsavatar", "");
            if (newsId != null) {
                return questionApi.addVideoComment(pid, pwd, pid, name, questionClass, avatar, newsId, content, null, null, null);
            }
            // Example: type 1 or 2, or a null question class, sends an empty category; type 0 with
            // class "5" sends "5".
            String cate = (type == 0 && questionClass != null) ? questionClass : "";
            return questionApi.addQuestion(pid, pwd, cate, name, avatar, title, content);
        }

        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();
            // A null response is reported as a connection error and keeps the screen open with its
            // input.
            if (result == null) {
                showToast(R.string.network_connection_error);
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(result);
                // The server's info text is shown whatever the status; if info is absent,
                // optString gives an empty toast text.
                showToast(jsonObj.optString("info"));
                if (jsonObj.optString("status").equals("success")) {
                    // Only plain questions refresh the list, through the static instance's
                    // handler, and only while that screen exists.
                    if (newsId == null && QuestionActivity.instance != null) {
                        QuestionActivity.instance.refreshHandler.sendEmptyMessage(0);
                    }
                    finish();
                }
            } catch (JSONException e) {
                // An unparseable response also keeps the screen open, so the text can be sent
                // again.
                showToast(R.string.net_error);
            }
        }
    }
}

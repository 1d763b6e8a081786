/*
 * Collects free-text feedback about the app and submits it through KindergartenApi, together with
 * the stored parent id and password. The submit button checks connectivity and non-empty text,
 * copies the text into the content field and starts SubmitFeedbackTask. The task checks the
 * network again, shows a progress dialog, calls the API off the main thread and reads the "info"
 * and "status" fields of the reply. The reply's info is toasted, and only a "success" status
 * closes the screen.
 */
package com.draroren.xqjyp.func.mine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.entity.StatusInfo;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtil;
import com.draroren.xqjyp.util.NetworkUtils;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    private KindergartenApi feedbackApi;

    private Context context;
    private TextView backView;
    private TextView submitView;
    private EditText contentEdit;
    private TextView titleView;
    private String content = "";

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feedback);
        feedbackApi = new KindergartenApi(getCurrentLanguage());
        context = this;
        initViews();
        setListeners();
        // titleView is assigned in initViews, so this line must come after that call.
        titleView.setText(R.string.feed_back);
    }

    private void initViews(){
        submitView = (TextView) findViewById(R.id.tv_right);
        submitView.setText(R.string.commit);
        backView = (TextView) findViewById(R.id.tv_back);
        // Removes the back arrow and its text, leaving the back view as an empty area that still
        // finishes the screen on click.
        backView.setCompoundDrawables(null, null, null, null);
        backView.setText("");
        contentEdit = (EditText) findViewById(R.id.disp_txt);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentEdit.setHint(R.string.suggest_to_app);
    }

    private void setListeners(){
        backView.setOnClickListener(backListener);
        submitView.setOnClickListener(submitListener);
    }

    public View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isNetworkConnected(FeedBackActivity.this)) {
                showToast(R.string.network_connection_error);
            }
            else {
                // Kept in a field because doInBackground reads content instead of a task
                // parameter. The text is not trimmed, so input of only spaces counts as non-empty.
                content= contentEdit.getText().toString();
                if (content.equals("")) {
                    showToast(R.string.have_not_write);
                } else {
                    SubmitFeedbackTask asyncNotepad=new SubmitFeedbackTask();
                    asyncNotepad.execute();
                }
            }
        }
    };

    public class SubmitFeedbackTask extends AsyncTask<String, String, StatusInfo> {
        @Override
        protected void onPreExecute() {
            // A network type of 0 cancels the task before it runs, so doInBackground and
            // onPostExecute are skipped and no progress dialog is opened.
            if(NetworkUtils.getNetworkType(context)==0){
                showToast(R.string.network_connection_error);
                cancel(true);
            }
            else{
                startProgressDialog(context, R.string.committing);
            }
        }

        @Override
        protected StatusInfo doInBackground(String... params) {
            StatusInfo statusinfo = new StatusInfo();
            // Any failure, in the call or in parsing, turns into the connection-error text with no
            // status set here, so handleResult shows that message and keeps the screen open.
            try {
                String dataString = feedbackApi.submitAppFeedback(AppPrefs.loginPrefs.getString("parentsid",""),
                        AppPrefs.loginPrefs.getString("parentspwd",""),content);
                JSONObject jsonObj = new JSONObject(dataString);

                statusinfo.setInfo(jsonObj.getString("info"));
                statusinfo.setStatus(jsonObj.getString("status"));

            } catch (Exception e) {
                statusinfo.setInfo(getString(R.string.network_connection_error));
            }
            return statusinfo;
        }

        @Override
        protected void onPostExecute(StatusInfo result) {
            handleResult(result);
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        protected void handleResult( StatusInfo result){
            // Called from onPostExecute on the main thread, where dismissing the dialog and
            // finishing are allowed.
            stopProgressDialog();
            showToast(result.getInfo());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Putting the constant first means a null status just counts as failure.
            if ("success".equals(result.getStatus())) {
                finish();
            }
        }
    }
}

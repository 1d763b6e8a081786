/*
 * Lets the user type a text note and upload it, closing the screen when the server accepts it.
 * onCreate wires the views and click listeners, and onResume builds the GrowthApi for the current
 * language. A tap on the upload button checks the network, reads the text into noteContent and, if
 * the text is not empty, starts UploadNoteTask. The task sends the text with login values read
 * from AppPrefs and parses the JSON reply into a StatusInfo. It then either returns result code 1
 * and finishes, or shows a failure toast.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.GrowthApi;
import com.draroren.xqjyp.entity.StatusInfo;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtil;
import com.draroren.xqjyp.util.NetworkUtils;

import org.json.JSONObject;

/**
 * 成长特写发布
 */
public class Notepad extends BaseActivity {
    private TextView backButton;
    private TextView uploadButton;
    private EditText contentEdit;
    private TextView titleView;
    /**
     * Sent as the type argument of saveNote; nothing in this class changes it from 0.
     */
    private Integer noteType = 0;
    private String language;
    private GrowthApi noteApi;
    /**
     * Written by the upload click handler just before the task starts, then read by the background
     * thread in uploadNote.
     */
    private String noteContent = "";
    private Context context;


    /**
     * The API is rebuilt on every resume so a language change takes effect; since onResume follows
     * onCreate, noteApi exists before any click can reach the task.
     */
    @Override
    protected void onResume() {
        super.onResume();
        language = getCurrentLanguage();
        noteApi = new GrowthApi(language);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notepad);
        context = this;

        initViews();
        bindListeners();
        titleView.setText(R.string.growth_text);
    }


    private void initViews() {
        uploadButton = (TextView) findViewById(R.id.tv_right);
        backButton = (TextView) findViewById(R.id.tv_back);
        // Removes any icons so the back button shows only its cancel text.
        backButton.setCompoundDrawables(null, null, null, null);
        backButton.setText(R.string.cancel);
        uploadButton.setText(R.string.upload);
        contentEdit = (EditText) findViewById(R.id.disp_txt);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
        uploadButton.setOnClickListener(uploadClickListener);
    }

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    /**
     * 点击上传按钮后触发的事件..
     */
    public View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isNetworkConnected(Notepad.this)) {
                Toast.makeText(Notepad.this, R.string.network_connection_error, Toast.LENGTH_SHORT).show();
            } else {
                noteContent = contentEdit.getText().toString();
                // Only a fully empty string is rejected; text made of spaces is uploaded.
                if (noteContent.equals("")) {
                    showToast(R.string.have_not_write);
                } else {
                    UploadNoteTask asyncNotepad = new UploadNoteTask();
                    asyncNotepad.execute();
                }
            }
        }
    };

    /**
     * 发布成长特写
     */
    public class UploadNoteTask extends AsyncTask<String, Integer, StatusInfo> {

        @Override
        protected void onPreExecute() {
            // Cancelling in onPreExecute means the upload never runs and onPostExecute, which
            // stops the dialog, is not called, so the dialog is only started in the connected
            // branch.
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToast(R.string.network_connection_error);
                cancel(true);
            } else {
                startProgressDialog(context, R.string.uploading);
            }
        }

        @Override
        protected StatusInfo doInBackground(String... params) {
            return uploadNote(params);
        }

        @Override
        protected void onPostExecute(StatusInfo result) {
            onUploadResult(result);
        }

        /**
         * Missing login values default to "" and 0. Any exception from the request or the JSON
         * parsing is caught and printed, and the StatusInfo is returned without this method having
         * filled it in.
         */
        protected StatusInfo uploadNote(String... params) {
            StatusInfo statusinfo = new StatusInfo();
            try {
                String dataString = noteApi.saveNote(
                        AppPrefs.loginPrefs.getString("parentsid", ""),
                        AppPrefs.loginPrefs.getString("parentspwd", ""),
                        AppPrefs.loginPrefs.getInt("childrenid", 0),
                        noteContent,
                        noteType);
                JSONObject jsonObj = new JSONObject(dataString);
                if (jsonObj != null) {
                    statusinfo.setInfo(jsonObj.getString("info"));
                    statusinfo.setStatus(jsonObj.getString("status"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return statusinfo;
        }

        protected void onUploadResult(StatusInfo result) {
            stopProgressDialog();
            // Only an exact "success" status counts. A null result, a failed parse or any other
            // status all lead to the save-failure toast.
            if (result != null && "success".equals(result.getStatus())) {
                    // Result code 1 lets the calling screen tell a finished upload apart from a
                    // plain back or cancel.
                    setResult(1);
                    finish();
            } else {
                showToast(R.string.save_failure);
            }
        }
    }

}

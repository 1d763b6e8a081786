/*
 * Lets the signed-in parent change the password. The header's submit button checks the three
 * fields and then starts ModifyPasswordTask, which sends the saved parent id and password together
 * with the old and new ones off the UI thread. The click handler keeps the trimmed entries in
 * oldPass and newPass, and the task reads them from there. Any parsed reply shows its info text.
 * Only a "success" status also rewrites the "parentspwd" pref and closes the screen.
 */
package com.draroren.xqjyp.func.mine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Change the parent's password: old password, new password twice. On success the new password
 * replaces the stored one, since every request sends it.
 */
public class ModifyPassword extends BaseActivity {
    private Context context;
    private KindergartenApi api;
    private EditText oldEdit, newEdit, confirmEdit;
    /**
     * The submit click fills these just before the task starts. newPass is read again after a
     * successful reply to update the stored password.
     */
    private String oldPass, newPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        context = this;
        api = new KindergartenApi(getCurrentLanguage());
        setHeaderLeft("");
        setHeaderTitle(R.string.modify_password);
        TextView submitButton = setHeaderRightText(R.string.submit);
        oldEdit = (EditText) findViewById(R.id.et_old_pwd);
        newEdit = (EditText) findViewById(R.id.et_new_pwd);
        confirmEdit = (EditText) findViewById(R.id.et_confirm_pwd);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so only one toast shows.
                // Every entry is trimmed, so " x1" typed as the confirmation matches "x1 " typed
                // as the new password.
                oldPass = oldEdit.getText().toString().trim();
                newPass = newEdit.getText().toString().trim();
                if (TextUtils.isEmpty(oldPass)) {
                    showToast(R.string.old_pwd_empty);
                } else if (TextUtils.isEmpty(newPass)) {
                    showToast(R.string.new_pwd_empty);
                } else if (!newPass.equals(confirmEdit.getText().toString().trim())) {
                    showToast(R.string.pwd_not_same);
                } else {
                    new ModifyPasswordTask().execute();
                }
            }
        });
    }

    class ModifyPasswordTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Network type 0 means there is no active connection. Cancelling here keeps the
            // background request from running, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToast(R.string.network_connection_error);
                cancel(true);
            } else {
                startProgressDialog(context, R.string.committing);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The request carries the id and password saved at login. Both fall back to empty text
            // when the prefs lack them.
            return api.modifyPassword(AppPrefs.loginPrefs.getString("parentsid", ""),
                    AppPrefs.loginPrefs.getString("parentspwd", ""), oldPass, newPass);
        }

        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();
            // A null reply and text that is not JSON both end in the same network-error toast.
            if (result == null) {
                showToast(R.string.net_error);
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(result);
                // The server's info text is shown whether or not the change worked.
                showToast(jsonObj.optString("info"));
                if ("success".equals(jsonObj.optString("status"))) {
                    AppPrefs.loginPrefs.edit().putString("parentspwd", newPass).apply();
                    finish();
                }
            } catch (JSONException e) {
                showToast(R.string.net_error);
            }
        }
    }
}

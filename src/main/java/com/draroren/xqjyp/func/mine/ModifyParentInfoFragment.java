/*
 * Shows the signed-in parent's profile and keeps edited values in fields that the host reads
 * through the getters. LoadParentInfoTask fills those fields and the row texts from the server
 * once per view creation. Row taps then open a text dialog or a sex picker, which overwrite a
 * field and its text together. Nothing is sent from here, and avatar taps are only passed on to
 * the listener the host sets.
 */
package com.draroren.xqjyp.func.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.fragment.BaseFragment;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile of the signed-in parent (tab 0 of ModifyUserInfoActivity). Loads the member info; the
 * rows edit name, sex, WeChat and e-mail locally, and the getters hand them to the activity, which
 * sends them.
 */
public class ModifyParentInfoFragment extends BaseFragment {

    private KindergartenApi api;
    private Context context;

    public CircleImageView avatarView;

    private RelativeLayout nameRow, sexRow, weixinRow, emailRow;
    private TextView nameText, sexText, weixinText, emailText;

    /**
     * Edited values returned by the getters. They stay null and 0 until the load finishes or the
     * user edits them.
     */
    private String parentName;
    private int parentSex;
    private String weixin;
    private String email;

    /**
     * Positions 0 and 1 of this array double as the sex codes stored in parentSex, so the picker's
     * position is saved as the code.
     */
    private String[] sexOptions = new String[] {"女", "男"};

    private AvatarClickListener avatarClickListener;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public ModifyParentInfoFragment() {
    }

    public String getParentName() {
        return parentName;
    }

    public int getParentSex() {
        return parentSex;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getEmail() {
        return email;
    }

    public void setAvatarClickListener(AvatarClickListener listener) {
        this.avatarClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_parent, container, false);
        // context is set only here, so the click listener and the load task rely on onCreateView
        // having run.
        context = getActivity();
        api = new KindergartenApi(getLanguage());

        avatarView = (CircleImageView) view.findViewById(R.id.iv_parent_avatar);
        nameRow = (RelativeLayout) view.findViewById(R.id.tr_parent_name);
        sexRow = (RelativeLayout) view.findViewById(R.id.tr_parent_sex);
        weixinRow = (RelativeLayout) view.findViewById(R.id.tr_weixin);
        emailRow = (RelativeLayout) view.findViewById(R.id.tr_email);
        nameText = (TextView) view.findViewById(R.id.tv_parent_name);
        sexText = (TextView) view.findViewById(R.id.tv_parent_sex);
        weixinText = (TextView) view.findViewById(R.id.tv_weixin);
        emailText = (TextView) view.findViewById(R.id.tv_email);

        nameRow.setOnClickListener(clickListener);
        sexRow.setOnClickListener(clickListener);
        weixinRow.setOnClickListener(clickListener);
        emailRow.setOnClickListener(clickListener);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener has been set.
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(v);
                }
            }
        });

        // Started on each view creation, so its result overwrites any values edited before it
        // arrives.
        new LoadParentInfoTask().execute();
        return view;
    }

    /**
     * One listener serves all four rows and tells them apart by view id. The name, weixin and
     * email rows go to showEditDialog with their current value; the sex row opens a list dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tr_parent_name:
                    showEditDialog(R.string.parent_name, R.id.tr_parent_name, parentName);
                    break;
                case R.id.tr_parent_sex:
                    new AlertDialog.Builder(context)
                            .setItems(sexOptions, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the chosen position, 0 or 1, kept directly as the
                                    // sex code.
                                    parentSex = which;
                                    sexText.setText(sexOptions[which]);
                                }
                            })
                            .create()
                            .show();
                    break;
                case R.id.tr_weixin:
                    showEditDialog(R.string.weixin, R.id.tr_weixin, weixin);
                    break;
                case R.id.tr_email:
                    showEditDialog(R.string.email, R.id.tr_email, email);
                    break;
            }
        }
    };

    /**
     * rowId picks which field the typed text goes into. The sex row never comes here.
     */
    private void showEditDialog(int titleId, final int rowId, String currentContent) {
        final EditText etContent = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 20, 20, 20);
        etContent.setLayoutParams(lp);
        etContent.setText(currentContent);

        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setView(etContent)
                .setPositiveButton(R.string.com_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = etContent.getText().toString();
                        // An empty entry is ignored, so this dialog can change a field but never
                        // clear it.
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        switch (rowId) {
                            case R.id.tr_parent_name:
                                parentName = text;
                                nameText.setText(text);
                                break;
                            case R.id.tr_weixin:
                                weixin = text;
                                weixinText.setText(text);
                                break;
                            case R.id.tr_email:
                                email = text;
                                emailText.setText(text);
                                break;
                        }
                    }
                }).create().show();
    }

    public class LoadParentInfoTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // A network type of 0 shows the connection toast and cancels the task, so
            // onPostExecute is not called.
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                cancel(true);
            }
        }

        @Override
        protected String doInBackground(String... args) {
            // Blocking member-info request using the stored id and password, which default to
            // empty strings when absent.
            return api.loadMemberInfo(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""));
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result is handled as a network failure.
            if (result == null) {
                showToastRes(R.string.net_error);
                return;
            }
            try {
                // getJSONObject throws when data is missing, so in that case no field or text
                // changes.
                JSONObject jsonData = new JSONObject(result).getJSONObject("data");
                parentName = jsonData.optString("parentsname");
                parentSex = jsonData.optInt("sex");
                weixin = jsonData.optString("weixin");
                email = jsonData.optString("email");

                // The avatar path is appended to a fixed host prefix. The placeholder shows while
                // the image loads.
                Picasso.with(context)
                        .load("http://media.example" + jsonData.optString("parentsavatar")).placeholder(R.drawable.default_avatar)
                        .into(avatarView);
                nameText.setText(parentName);
                // Any code other than 0 shows the second label; for example, 2 shows index 1,
                // while parentSex keeps 2 until the user picks.
                sexText.setText(sexOptions[parentSex == 0 ? 0 : 1]);
                weixinText.setText(weixin);
                emailText.setText(email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets the host react to avatar taps (it picks and uploads the new picture).
     */
    public interface AvatarClickListener {
        public void onAvatarClick(View v);
    }
}

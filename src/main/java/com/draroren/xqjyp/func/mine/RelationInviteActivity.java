/*
 * Lets the parent invite someone by phone number under a chosen relationship. On create it shows a
 * progress dialog and loads the relationship list into relationClasses and relationNames. Tapping
 * the relationship text opens a picker once those names exist. Sending checks the phone with
 * isValidPhone and requires a chosen relationship, then posts the request and shows the server's
 * info message. The invite button opens RelationListActivity instead.
 */
package com.draroren.xqjyp.func.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.RelationClassList;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.zhy.http.okhttp.callback.GenericsCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationInviteActivity extends BaseActivity {
    private EditText phoneInput;
    private TextView relationText;
    private Button inviteButton, sendButton;
    private KindergartenApi presenter;
    private List<RelationClassList.RelationClass> relationClasses;
    private Context context;
    /**
     * -1 means no relationship chosen yet; the send handler refuses to send while it holds this
     * value.
     */
    private int selectedRelationId = -1;
    /**
     * Stays null until the list loads, so taps on the relationship text do nothing before then or
     * after a failed load.
     */
    private String[] relationNames;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relation_invite);
        this.context = this;
        this.presenter = new KindergartenApi(getCurrentLanguage());
        setupViews();
        setupListeners();
    }

    private void setupViews() {
        setHeaderLeft("");
        setHeaderTitle(R.string.relation_invite);
        relationClasses = new ArrayList<>();
        phoneInput = (EditText) findViewById(R.id.et_phone_num);
        relationText = (TextView) findViewById(R.id.tv_relationship);
        inviteButton = (Button) findViewById(R.id.btn_invite);
        sendButton = (Button) findViewById(R.id.btn_send);

        // Closed by both callbacks in loadRelationClasses, whichever runs.
        startProgressDialog(context, R.string.please_wait);
        loadRelationClasses();
    }

    private void setupListeners() {
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RelationListActivity.class));
            }
        });
        relationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relationNames != null) {
                    new AlertDialog.Builder(context)
                            .setItems(relationNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // `which` indexes relationClasses directly, because
                                    // relationNames was built from that list in the same order.
                                    selectedRelationId = relationClasses.get(which).getId();
                                    relationText.setText(relationClasses.get(which).getClass_name());
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber = phoneInput.getText().toString();
                // A blank number fails before the regex runs. Example: "13812345678" passes, and
                // "15412345678" is rejected because 15 may not be followed by 4.
                if (TextUtils.isEmpty(phoneNumber) || !isValidPhone(phoneNumber)){
                    showToast(R.string.invite_phone_hint);
                    return;
                }
                if (selectedRelationId == -1) {
                    showToast(R.string.please_select_relationship);
                    return;
                }
                sendInvite();
            }
        });
    }

    private void sendInvite() {
        presenter.sendRelationRequest(AppPrefs.loginPrefs.getString("parentsid", ""),
                AppPrefs.loginPrefs.getString("parentspwd", ""),
                phoneNumber,
                selectedRelationId,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast(R.string.network_connection_error);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // getString throws when the response has no info field; then no
                                // toast appears and only the stack trace is printed.
                                showToast(jsonObj.getString("info"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    private void loadRelationClasses() {
        presenter.loadRelationClasses(AppPrefs.loginPrefs.getString("parentsid", ""),
                AppPrefs.loginPrefs.getString("parentspwd", ""),
                new GenericsCallback<RelationClassList>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        stopProgressDialog();
                        showToast(R.string.network_connection_error);
                    }

                    @Override
                    public void onResponse(RelationClassList response, int id) {
                        stopProgressDialog();
                        if (response != null && response.getData() != null) {
                            // Appends to the list created in setupViews; the load runs once per
                            // activity, so entries are not duplicated.
                            relationClasses.addAll(response.getData());
                            // Rebuilt at the list's size with names in list order, keeping picker
                            // positions aligned with relationClasses.
                            relationNames = new String[relationClasses.size()];
                            for (int i = 0; i < relationClasses.size(); i++) {
                                relationNames[i] = relationClasses.get(i).getClass_name();
                            }
                        }
                    }
                });
    }

    /**
     * Accepts exactly 11 characters: a three-character prefix (13 and any digit, 15 and any
     * character except 4, 18 and any digit, 17 and 0–8, or 147/145) followed by eight digits.
     * Example: "17912345678" fails because 9 is outside 0–8. The pattern is compiled again on
     * every call.
     */
    public static boolean isValidPhone(String str) throws PatternSyntaxException {
        String regExp = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(147|145))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }
}

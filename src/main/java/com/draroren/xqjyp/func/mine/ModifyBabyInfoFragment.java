/*
 * Shows and edits a child's profile. On view creation it loads the child's record over the network
 * in an AsyncTask. It fills the name, sex, birthday, relation and card labels, and caches the
 * relation choices from the same response. Tapping a row opens a dialog that writes the new value
 * into both the field and its label. No method in this class sends the edits back, so callers read
 * them through the public getters. Avatar taps go to an optional listener, and the card-manage
 * row, bound through ButterKnife, opens EditCardInfoActivity.
 */
package com.draroren.xqjyp.func.mine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseH5WebActivity;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.entity.RelationBean;
import com.draroren.xqjyp.fragment.BaseFragment;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.CardNumberValidator;
import com.draroren.xqjyp.util.DateUtils;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBabyInfoFragment extends BaseFragment {

    /**
     * Created in onCreateView with the fragment's language and used only by the background load.
     */
    private KindergartenApi api;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, so it is null until
     * the view has been created.
     */
    Unbinder unbinder;

    /**
     * Filled by the ButterKnife binding class, which also routes this row's clicks to
     * onViewClicked.
     */
    @BindView(R.id.tr_card_manage)
    RelativeLayout mTrCardManage;

    private RelativeLayout nameRow;
    private RelativeLayout sexRow;
    private RelativeLayout birthRow;
    private RelativeLayout relationRow;
    private RelativeLayout cardRow;
    private RelativeLayout schoolRow;

    public CircleImageView avatarView;

    private TextView nameText;
    private TextView sexText;
    private TextView birthText;
    private TextView relationText;
    private TextView cardText;

    private String babyName;
    /**
     * Seconds since the epoch, both as the server sends it and as showBirthDialog stores it, so it
     * is multiplied by 1000 before formatting.
     */
    private long birthday;

    /**
     * Code 0 is labelled with the first entry of sexOptions and any other value with the second,
     * matching the index the sex dialog stores.
     */
    private int sex;
    /**
     * Comes from the server record and is replaced by the id of the RelationBean at the tapped
     * index in showRelationDialog.
     */
    private int relationId;

    private String relationName;
    private String avatarUrl;
    private String cardNumber;
    private String schoolUrl;

    /**
     * The array index doubles as the sex code stored in sex.
     */
    private String[] sexOptions = new String[] {"女", "男"};

    /**
     * Filled in parallel with relations from the response's relation array, so index i names the
     * entry whose id is relations.get(i).
     */
    private String[] relationTitles;
    private List<RelationBean> relations = new ArrayList<>();

    private Context context;

    /**
     * "1" and "2" correspond to the two radio buttons in the card dialog. "1" is also the fallback
     * when the server sends no type.
     */
    private String cardType = "1";

    /**
     * May stay null; the avatar click handler checks it before forwarding.
     */
    private BabyAvatarClickListener avatarClickListener;

    /**
     * These getters return the values as last loaded or edited in the dialogs.
     */
    public String getCardNumber() {
        return cardNumber;
    }

    public int getSex() {
        return sex;
    }

    public String getBabyName() {
        return babyName;
    }

    public long getBirthday() {
        return birthday;
    }

    public int getRelationId() {
        return relationId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_edit_baby, container, false);

        // Cached for the dialogs, toasts and the network check, which all need a Context.
        context = getActivity();

        api = new KindergartenApi(getLanguage());

        // initViews must run before bindListeners because the listeners are set on the views it
        // looks up. The load starts after both so its result can write into the labels.
        initViews(view);
        bindListeners();
        new LoadBabyInfoTask().execute();
        // Fills mTrCardManage and wires its click; the returned Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    private void initViews(View view) {
        avatarView = view.findViewById(R.id.iv_baby_avatar);
        nameRow = view.findViewById(R.id.tr_baby_name);
        sexRow = view.findViewById(R.id.tr_sex);
        birthRow = view.findViewById(R.id.tr_birth);
        relationRow = view.findViewById(R.id.tr_relation);
        cardRow = view.findViewById(R.id.tr_card);
        schoolRow = view.findViewById(R.id.tr_school);

        nameText = view.findViewById(R.id.tv_baby_name);
        sexText = view.findViewById(R.id.tv_baby_sex);
        birthText = view.findViewById(R.id.tv_birth);
        relationText = view.findViewById(R.id.tv_relation);
        cardText = view.findViewById(R.id.tv_card);

    }

    private void bindListeners() {
        nameRow.setOnClickListener(clickListener);
        sexRow.setOnClickListener(clickListener);
        birthRow.setOnClickListener(clickListener);
        relationRow.setOnClickListener(clickListener);
        cardRow.setOnClickListener(clickListener);
        schoolRow.setOnClickListener(clickListener);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(avatarClickListener != null){
                    avatarClickListener.onAvatarClick(v);
                }
            }
        });
    }

    public void setAvatarClickListener(BabyAvatarClickListener onBabyAvatarClick){
        this.avatarClickListener = onBabyAvatarClick;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife-bound field and its click listener once the view is gone.
        unbinder.unbind();
    }

    /**
     * Shared by all six rows and dispatched by view id. Each case opens its own dialog except
     * school, which starts a web activity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Built fresh on every tap; only the name case passes it on to a dialog.
            EditText etContent = new EditText(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not density-scaled.
            lp.setMargins(20, 20, 20, 20);
            etContent.setLayoutParams(lp);

            switch (v.getId()) {

                case R.id.tr_baby_name:
                    showEditDialog(etContent, R.string.baby_name, R.id.tr_baby_name, babyName);
                    break;

                case R.id.tr_sex:
                    showSexDialog();
                    break;

                case R.id.tr_birth:
                    showBirthDialog();
                    break;

                case R.id.tr_relation:
                    showRelationDialog();
                    break;

                case R.id.tr_card:
                    showCardDialog();
                    break;

                case R.id.tr_school:
                    // optString yields an empty string when school_url is missing, so the row then
                    // does nothing.
                    if (!TextUtils.isEmpty(schoolUrl)) {
                        Intent intent = new Intent(context, BaseH5WebActivity.class);
                        intent.putExtra("url", schoolUrl);
                        intent.putExtra("title", "学籍信息");
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    @OnClick(R.id.tr_card_manage)
    public void onViewClicked() {
        startActivity(new Intent(getActivity(),EditCardInfoActivity.class));
    }

    /**
     * doInBackground runs the request on a worker thread. onPostExecute runs on the main thread,
     * which is why parseBabyInfo can touch views.
     */
    public class LoadBabyInfoTask extends AsyncTask<String, Integer, String> {

        boolean started = false;

        @Override
        protected String doInBackground(String... args) {

            return requestBabyInfo(args);
        }

        @Override
        protected void onPostExecute(String result) {
            parseBabyInfo(result);
        }

        @Override
        protected void onPreExecute() {
            // Type 0 is treated as no connection. It only shows a warning; the request still runs.
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
            }
        }

        protected String requestBabyInfo(String... args) {

            // Credentials come from the login preferences. A missing child id is sent as "0", and
            // missing id or password as empty strings.
            return api.loadChildInfo(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""), AppPrefs.loginPrefs.getInt("childrenid", 0) + "");
        }

        protected void parseBabyInfo(String result) {

            Logger.json(result);

            // Runs before the null check, so a failed or unparsable reply still clears the
            // progress indicator.
            dismissProgress();

            // A null reply leaves every field and label unchanged.
            if (result != null) {

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // getJSONObject throws when data is absent, which skips everything below into
                    // the catch.
                    JSONObject jsonData = jsonObj.getJSONObject("data");

                    // The opt getters return "" or 0 for missing keys. A missing childsex
                    // therefore shows the first sex option.
                    babyName = jsonData.optString("childname");
                    avatarUrl = jsonData.optString("childavatar");
                    sex = jsonData.optInt("childsex");
                    birthday = jsonData.optLong("childbirthday");
                    relationName = jsonData.optString("relation_name");
                    relationId = jsonData.optInt("relationid");
                    cardNumber = jsonData.optString("kahao");
                    schoolUrl = jsonData.optString("school_url");

                    // An empty or missing card_type falls back to "1".
                    if (TextUtils.isEmpty(jsonData.optString("card_type"))) {
                        cardType = "1";
                    } else {
                        cardType = jsonData.optString("card_type");
                    }

                    // show info
                    Picasso.with(context)
                            .load("http://media.example" + avatarUrl).placeholder(R.drawable.default_avatar)
                            .into(avatarView);

                    if (sex == 0) {
                        sexText.setText("女");
                    } else {
                        sexText.setText("男");
                    }

                    nameText.setText(babyName);
                    // Seconds to milliseconds for formatting. For example, childbirthday
                    // 1500000000 becomes 1500000000000 ms before it is rendered as yyyy-MM-dd.
                    birthText.setText(DateUtils.formatMillis(birthday * 1000, "yyyy-MM-dd"));
                    relationText.setText(relationName);
                    cardText.setText(cardNumber);

                    // Read after the labels are set, so if relation is absent the labels still
                    // show but no relation choices are cached.
                    JSONArray jsonRelation = jsonObj.getJSONArray("relation");
                    if (jsonRelation != null) {
                        relationTitles = new String[jsonRelation.length()];
                        for (int i = 0; i < jsonRelation.length(); i++) {
                            relationTitles[i] = jsonRelation.getJSONObject(i).optString("title");
                            RelationBean bean = new RelationBean();
                            bean.setId(jsonRelation.getJSONObject(i).optInt("id"));
                            bean.setTitle(jsonRelation.getJSONObject(i).optString("title"));
                            relations.add(bean);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation skips onPostExecute, so the progress indicator is cleared here instead.
            dismissProgress();
            super.onCancelled();
        }

    }

    private void showSexDialog() {

        new AlertDialog.Builder(context)
                .setItems(sexOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped index is stored directly as the sex code.
                        sex = which;
                        sexText.setText(sexOptions[which]);
                    }
                })
                .create()
                .show();
    }

    private void showRelationDialog() {

        new AlertDialog.Builder(context)
                .setItems(relationTitles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // relationTitles and relations were built in the same order, so the tapped
                        // index picks the matching id.
                        relationId = relations.get(which).getId();
                        relationText.setText(relationTitles[which]);
                    }
                })
                .create().show();
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * Pre-checks the radio button for the current cardType, pre-fills the current number, and
     * validates input before accepting it.
     */
    private void showCardDialog() {

        LinearLayout viewDialogBroadcast = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_attend_card, null);
        final RadioGroup rgCardType = viewDialogBroadcast.findViewById(R.id.rg_card_type);
        final RadioButton rbAttendRfid = viewDialogBroadcast.findViewById(R.id.rb_attend_rfid);
        final RadioButton rbAttendBank = viewDialogBroadcast.findViewById(R.id.rb_attend_bank);
        final EditText etCardNumber = (EditText) viewDialogBroadcast.findViewById(R.id.et_card_number);

        // A cardType other than "1" or "2" leaves both radio buttons unchecked.
        if (!TextUtils.isEmpty(cardType)) {
            if (cardType.equals("1")) {
                rbAttendRfid.setChecked(true);
            } else if (cardType.equals("2")) {
                rbAttendBank.setChecked(true);
            }

        }
        etCardNumber.setText(cardNumber);
        // The selected type is written to cardType as soon as the radio selection changes.
        rgCardType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == rbAttendRfid.getId()) {
                    cardType = "1";
                } else if (i == rbAttendBank.getId()) {
                    cardType = "2";
                }
            }
        });

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(viewDialogBroadcast)
                .setTitle("设置卡号")
                .setPositiveButton("确认", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // getButton returns the button only once the dialog is shown. Replacing its click listener
        // stops the automatic dismiss, so the dialog closes only through the explicit dismiss
        // calls after valid input.
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String etCardStr = etCardNumber.getText().toString().trim();
                // Type "1" only requires non-empty input. Any other type goes through
                // CardNumberValidator, which returns "true" on success or a message that is shown
                // as a toast.
                if ("1".equals(cardType)) {
                    if (etCardStr.equals("")) {
                        Toast.makeText(context, "IC卡号不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        cardNumber = etCardStr;
                        cardText.setText(cardNumber);
                        alertDialog.dismiss();
                    }
                } else {
                    String checkResultStr = CardNumberValidator.validate(etCardStr);
                    if (checkResultStr.equals("true")) {
                        cardNumber = etCardStr;
                        cardText.setText(cardNumber);
                        alertDialog.dismiss();
                    } else {
                        Toast.makeText(context, checkResultStr, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Opens a date picker preset to today and stores the chosen day as seconds.
     */
    private void showBirthDialog() {

        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Calendar.set keeps the current time of day from getInstance. The month is
                // zero-based on both sides, so it passes straight through.
                calendar.set(year, month, dayOfMonth);
                // Integer division drops the milliseconds, e.g. 1500000000123 ms becomes
                // 1500000000 s.
                birthday = calendar.getTimeInMillis() / 1000;
                birthText.setText(DateUtils.formatMillis(birthday * 1000, "yyyy-MM-dd"));
            }

        }, mYear, mMonth, mDay).show();

    }

    /**
     * Shows etContent in a dialog and, on OK, writes its text to the field picked by tvId. Empty
     * text leaves the current value unchanged.
     */
    private void showEditDialog(final EditText etContent, int titleId, final int tvId, String currentContent) {

        etContent.setText(currentContent);

        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setView(etContent)
                .setPositiveButton(R.string.com_btn_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (tvId) {
                            case R.id.tr_baby_name:
                                if (!TextUtils.isEmpty(etContent.getText().toString())) {
                                    babyName = etContent.getText().toString();
                                    nameText.setText(babyName);
                                }
                                break;

                            case R.id.tr_weixin:
                                if (!TextUtils.isEmpty(etContent.getText().toString())) {
                                    birthText.setText(DateUtils.formatMillis(birthday * 1000, "yyyy-MM-dd"));
                                }
                                break;

                            case R.id.tr_relation:
                                if (!TextUtils.isEmpty(etContent.getText().toString())) {
                                    relationName = etContent.getText().toString();
                                    relationText.setText(relationName);
                                }

                                break;

                            case R.id.tr_card:
                                if (!TextUtils.isEmpty(etContent.getText().toString())) {
                                    cardNumber = etContent.getText().toString();
                                    cardText.setText(cardNumber);
                                }
                                break;
                        }
                    }
                }).create().show();

    }

    /**
     * Implemented by whoever handles avatar taps, registered through setAvatarClickListener.
     */
    public interface BabyAvatarClickListener{
        public void onAvatarClick(View v);
    }
}

/*
 * Shows one health record fetched by the id passed in the launching intent, and opens its
 * attachment in a web view on demand. onCreate binds the views and calls initData, which finishes
 * the screen at once if no id was passed and otherwise requests the detail. The response handler
 * takes the data field out of the JSON and maps it to a record with Gson. It stores that record in
 * the health field and writes colored height, weight and description labels. The attach button
 * reads the stored record, so before a reply arrives, or after a failed one, it only shows a
 * toast.
 */
package com.draroren.xqjyp.func.home.health;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.activity.BaseWebViewActivity;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.HealthBean;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthDetailActivity extends BaseActivity {

    @BindView(R.id.tv_health_height)
    TextView mTvHealthHeight;
    @BindView(R.id.tv_health_weight)
    TextView mTvHealthWeight;
    @BindView(R.id.tv_health_content)
    TextView mTvHealthContent;
    @BindView(R.id.btn_check_attach)
    Button mBtnCheckAttach;
    private ParentApi apiClient;
    private Context context;
    private String healthId;
    /**
     * Null until a detail reply parses; the attach click handler reads it.
     */
    HealthBean.Health health;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_detail);
        ButterKnife.bind(this);
        context = this;
        initData();
    }

    private void initData() {
        setHeaderLeft("");
        setHeaderTitle(R.string.health_detail);
        healthId = getIntent().getStringExtra("health_id");
        apiClient = new ParentApi(getCurrentLanguage());
        // TextUtils.isEmpty covers both a missing extra (null) and an empty value, and either one
        // closes the screen.
        if (!TextUtils.isEmpty(healthId)) {
            loadHealthDetail();
        } else {
            // exit
            finish();
        }
    }

    private void loadHealthDetail() {
        try {
            apiClient.getHealthDetail(healthId, new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleDetailResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Failure only prints the stack trace; the text views are left untouched and
                    // health stays null.
                    e.printStackTrace();
                }

                public void handleDetailResponse(String response, int id) {
                    Logger.json(response);
                    try {
                        JSONObject jObject = new JSONObject(response);

                        // If the data field is missing or empty, Gson returns null, and the null
                        // check below skips the display.
                        String healthJsonStr = jObject.optString("data");

                        health = new Gson().fromJson(healthJsonStr, HealthBean.Health.class);

                        if (health != null) {
                            SpannableString heightSpan = new SpannableString("身高：" + health.getHeight() + " cm");
                            SpannableString weightSpan = new SpannableString("体重：" + health.getWeight() + " kg");
                            SpannableString contentSpan = new SpannableString("体检描述：" + health.getContent());
                            int color = Color.parseColor("#F77049");
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                            // Only each label prefix is colored: the span runs from 0 to the
                            // prefix length, which is 3 characters for the height and weight
                            // labels (including the full-width colon) and 5 for the description
                            // label.
                            heightSpan.setSpan(colorSpan , 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            weightSpan.setSpan(colorSpan , 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            contentSpan.setSpan(colorSpan, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            mTvHealthHeight.setText(heightSpan);
                            mTvHealthWeight.setText(weightSpan);
                            mTvHealthContent.setText(contentSpan);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @OnClick(R.id.btn_check_attach)
    public void onViewClicked(View view) {
        // check attach.
        if (health != null && !TextUtils.isEmpty(health.getReport_url())) {
            // Uses the report_url of the record stored by the last successful detail reply.
            Intent healthAttach = new Intent(context, BaseWebViewActivity.class);
            healthAttach.putExtra("url", health.getReport_url());
            healthAttach.putExtra("title", "附件详情");
            startActivity(healthAttach);
        } else {
            showToast("暂无体检附件！");
        }
    }
}

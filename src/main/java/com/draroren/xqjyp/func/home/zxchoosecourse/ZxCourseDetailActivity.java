/*
 * Shows one course's page in a WebView, with a button to register for the course or cancel. The
 * course comes from the "course" extra that ZxCourseViewProvider puts in the Intent. If the
 * course's status is "0", the button is labelled as full and gets no click handler. Otherwise
 * updateRegButton sets the label and mRegState, a click sends both ids and mRegState through
 * CourseApi, and a "success" reply flips the label and state.
 */
package com.draroren.xqjyp.func.home.zxchoosecourse;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.CourseApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.ResultBean;
import com.draroren.xqjyp.entity.ZxCourseBean;
import com.zhy.http.okhttp.callback.GenericsCallback;

import okhttp3.Call;

public class ZxCourseDetailActivity extends BaseActivity
{
    @BindView(R.id.wv_action_share)
    WebView          mWvActionShare;
    @BindView(R.id.btn_subscribe)
    Button           mBtnSubscribe;

    private CourseApi mApi;
    private ZxCourseBean.Course mCourse;
    // Registration state sent with the next button click: "1" registers, "0" cancels
    private String mRegState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zx_course_detail);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews()
    {
        setHeaderTitle("详情");
        setHeaderLeft("");

        // The Intent must carry extras with a "course" entry; the cast expects the Course object
        // that the list row put there.
        mCourse = (ZxCourseBean.Course) getIntent().getExtras().get("course");
        Logger.d(mCourse);

        mApi = new CourseApi();

        mWvActionShare.getSettings().setJavaScriptEnabled(true);
        mWvActionShare.loadUrl(mCourse.getUrl());

        // getStatus() must not be null, because equals is called on it; a full course never gets a
        // click listener.
        if (mCourse.getStatus().equals("0")) {
            mBtnSubscribe.setText("人数已满");
            mBtnSubscribe.setClickable(false);
        } else {
            updateRegButton(mCourse.hasReg());
            mBtnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request sends the course id, the class id and the current mRegState, so
                    // what the click does depends on the last updateRegButton call.
                    mApi.getCourseDetails(mCourse.getCourseid(), mCourse.getCourseClassId(), mRegState, new GenericsCallback<ResultBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onResponse(ResultBean response, int id) {
                            handleResult(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.e(e, "请求选课出错");
                            showToast(R.string.net_error);
                        }

                        // mRegState is read when the reply arrives; any status other than
                        // "success" only shows the toast and leaves the label as it is. Example:
                        // with hasReg "1" the click sends "0", and on success updateRegButton("0")
                        // shows the register label and sets mRegState to "1".
                        public void handleResult(ResultBean response, int id) {
                            showToast(response.getInfo());
                            if (response.getStatus().equals("success")) {
                                if (mRegState.equals("1")) {
                                    updateRegButton("1");
                                } else {
                                    updateRegButton("0");
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void updateRegButton(String hasReg)
    {
        // Anything other than "1" counts as not registered; hasReg must not be null.
        if (hasReg.equals("1")) {
            mBtnSubscribe.setText("取消报名");
            mRegState = "0";
        } else {
            mBtnSubscribe.setText("报名");
            mRegState = "1";
        }
    }
}

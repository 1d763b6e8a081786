/*
 * Collects and submits a child leave request. On create it builds the pickers and loads the leave
 * types into two index-aligned lists: the names feed the options picker and the objects supply the
 * id. The start and end pickers store their choice as a Unix-seconds string and show it formatted.
 * The post button requires all four fields, rejects a start after the end, submits them as a map,
 * and on success returns RESULT_OK and closes.
 */
package com.draroren.xqjyp.func.home.leave;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ParentSessionApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.LeaveTypeListBean;
import com.draroren.xqjyp.entity.ResultBean;
import com.draroren.xqjyp.util.DateUtils;
import com.draroren.xqjyp.widget.DateTimePicker;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class AddLeaveActivity extends BaseActivity {
    @BindView(R.id.tv_leave_tpye)
    TextView mTvLeaveTpye;
    @BindView(R.id.ll_btn_leave_choose_type)
    LinearLayout mLlBtnLeaveChooseType;
    @BindView(R.id.tv_leave_start_time)
    TextView mTvLeaveStartTime;
    @BindView(R.id.ll_btn_leave_choose_start_time)
    LinearLayout mLlBtnLeaveChooseStartTime;
    @BindView(R.id.tv_leave_end_time)
    TextView mTvLeaveEndTime;
    @BindView(R.id.ll_btn_leave_choose_end_time)
    LinearLayout mLlBtnLeaveChooseEndTime;
    @BindView(R.id.et_leave_content)
    EditText mEtLeaveContent;
    @BindView(R.id.btn_post_leave)
    Button mBtnPostLeave;

    private ParentSessionApi api;
    /**
     * leaveTypes and leaveTypeNames are kept in the same order, so picker position i maps to
     * leaveTypes.get(i).
     */
    private List<LeaveTypeListBean.LeaveType> leaveTypes = new ArrayList<>();
    private List<String> leaveTypeNames = new ArrayList<>();
    private OptionsPickerView typePicker;
    private DateTimePicker startPicker;
    private DateTimePicker endPicker;
    /**
     * typeId, startTime and endTime stay null until chosen, and the post check relies on that.
     */
    private String typeId = null;
    private String startTime = null;
    private String endTime = null;
    private String content = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_leave);
        ButterKnife.bind(this);
        // initViews must run first because it creates api, which loadLeaveTypes calls.
        initViews();
        loadLeaveTypes();
    }

    private void loadLeaveTypes() {
        api.getLeaveTypes(new GenericsCallback<LeaveTypeListBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure both lists stay as they were, so the type picker has nothing to
                // choose from.
                showToast(R.string.tip_error_please_try_later);
                com.orhanobut.logger.Logger.e(e, "");
            }

            @Override
            public void onResponse(LeaveTypeListBean response, int id) {
                handleLeaveTypes(response, id);
            }

            public void handleLeaveTypes(LeaveTypeListBean response, int id) {
                com.orhanobut.logger.Logger.json(new Gson().toJson(response));
                // A null response leaves the lists unchanged; otherwise both are cleared together
                // so their indexes stay aligned.
                if (response != null) {
                    leaveTypes.clear();
                    leaveTypeNames.clear();
                    leaveTypes.addAll(response.getData());
                    for (LeaveTypeListBean.LeaveType type : leaveTypes) {
                        leaveTypeNames.add(type.getName());
                    }
                }
            }
        });
    }

    private void initViews() {
        setHeaderTitle("请假");
        setHeaderLeft("");
        api = new ParentSessionApi();
        //时间选择器
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Both pickers open at the current time, taken from the same calendar.
        startPicker = new DateTimePicker(this, calendar);
        startPicker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(DatePicker dp, TimePicker tp, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                // Only year through minute are overwritten, so seconds and milliseconds keep the
                // current clock; picking 09:30 at a moment with 42 seconds stores 09:30:42.
                Calendar startCa = Calendar.getInstance();
                startCa.set(Calendar.YEAR, year);
                // Calendar.MONTH is zero-based, so the picker's monthOfYear must also count
                // January as 0.
                startCa.set(Calendar.MONTH, monthOfYear);
                startCa.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                startCa.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startCa.set(Calendar.MINUTE, minute);
                // Kept as a seconds string; the post handler compares the two values numerically.
                startTime = DateUtils.toUnixSeconds(startCa.getTime());
                mTvLeaveStartTime.setText(DateUtils.format2(startCa.getTime(), "yyyy-MM-dd HH:mm"));
            }
        });
        endPicker = new DateTimePicker(this, calendar);
        endPicker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(DatePicker dp, TimePicker tp, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                Calendar endCa = Calendar.getInstance();
                endCa.set(Calendar.YEAR, year);
                endCa.set(Calendar.MONTH, monthOfYear);
                endCa.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                endCa.set(Calendar.HOUR_OF_DAY, hourOfDay);
                endCa.set(Calendar.MINUTE, minute);
                endTime = DateUtils.toUnixSeconds(endCa.getTime());
                mTvLeaveEndTime.setText(DateUtils.format2(endCa.getTime(), "yyyy-MM-dd HH:mm"));
            }
        });
        //选项选择器
        typePicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options1 < 0 || options1 >= leaveTypes.size()) {
                    return;
                }
                mTvLeaveTpye.setText(leaveTypes.get(options1).getName());
                typeId = leaveTypes.get(options1).getId();
                com.orhanobut.logger.Logger.d("选中的类型为：" + leaveTypes.get(options1).getName() + "  id为：" + typeId, new Object[0]);
            }
        }).build();
        typePicker.setPicker(leaveTypeNames);
    }

    @OnClick({R.id.ll_btn_leave_choose_type, R.id.ll_btn_leave_choose_start_time, R.id.ll_btn_leave_choose_end_time, R.id.btn_post_leave})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_btn_leave_choose_type:
                typePicker.f();
                break;
            case R.id.ll_btn_leave_choose_start_time:
                startPicker.show();
                break;
            case R.id.ll_btn_leave_choose_end_time:
                endPicker.show();
                break;
            case R.id.btn_post_leave:
                // Trimmed, so content made only of whitespace counts as empty.
                content = mEtLeaveContent.getText().toString().trim();
                if (typeId == null || startTime == null || endTime == null || TextUtils.isEmpty(content)) {
                    showToast("请完整填写全部请假内容");
                    return;
                }
                // Equal start and end pass this check; a start of 1000 with an end of 900 is
                // rejected.
                if (Long.valueOf(startTime) > Long.valueOf(endTime)) {
                    showToast("时间选择错误，请确认！");
                    return;
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("typeid", typeId);
                params.put("start_time", startTime);
                params.put("end_time", endTime);
                params.put("content", content);
                api.submitChildLeave(params, new GenericsCallback<ResultBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast(R.string.tip_error_please_try_later);
                        com.orhanobut.logger.Logger.e(e, "");
                    }

                    @Override
                    public void onResponse(ResultBean response, int id) {
                        handleSubmitResult(response, id);
                    }

                    public void handleSubmitResult(ResultBean response, int id) {
                        // The server's info text is shown for every response, and only a "success"
                        // status sets RESULT_OK for the caller and closes the form.
                        showToast(response.getInfo());
                        if (response.getStatus().equals("success")) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
                break;
        }
    }
}

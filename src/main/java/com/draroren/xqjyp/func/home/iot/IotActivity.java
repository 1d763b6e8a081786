/*
 * Shows the indoor-environment readings for the device id kept in login preferences. Each resume,
 * and onRefresh, calls loadData, which requests the environment record for that id. On success the
 * response data becomes a DeviceBean, its timestamp fills the time label and its points replace
 * the list contents, which IotViewProvider draws row by row. The items list and adapter are built
 * in initViews before any load, because the callbacks write into them.
 */
package com.draroren.xqjyp.func.home.iot;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ParentSessionApi;
import com.draroren.xqjyp.entity.DeviceBean;
import com.draroren.xqjyp.entity.IotBean;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.DateUtils;
import com.draroren.xqjyp.util.JsonUtil;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.Call;

public class IotActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ParentSessionApi api;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.rv_record_list)
    SuperRecyclerView mRvRecordList;
    private String deviceId;
    private Items items;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    private MultiTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iot);
        ButterKnife.bind(this);
        api = new ParentSessionApi();
        // Falls back to an empty default when no device id is stored, and that value is sent with
        // the request as is.
        deviceId = AppPrefs.loginPrefs.getString("device_id", "");
        // Must follow ButterKnife.bind, since initViews uses the bound title and list views.
        initViews();
    }

    private void initViews() {
        mTvTitle.setText("室内环境");
        //初始化展示数据
        items = new Items();
        adapter = new MultiTypeAdapter();
        // Only DeviceBean.PointBean is registered, so the list is only ever filled with point
        // entries.
        adapter.register(DeviceBean.PointBean.class, new IotViewProvider(this));
        initRecyclerView(mRvRecordList, this, adapter);
        // The progress view stays until the first response or error calls showRecycler.
        mRvRecordList.showProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate also covers the first load, because onResume
        // follows onCreate, and it refetches whenever the screen returns to the foreground.
        loadData();
    }

    private void loadData() {
        api.getEnvironmentRecord(deviceId, new GenericsCallback<IotBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                com.orhanobut.logger.Logger.e(e, "错误:");
                // On failure the list is shown again with whatever items it held before.
                mRvRecordList.showRecycler();
                showToast(R.string.net_error);
            }

            @Override
            public void onResponse(IotBean response, int id) {
                handleResponse(response, id);
            }

            public void handleResponse(IotBean response, int id) {
                if (response.getStatus().equals("success")) {
                    // The generic data object is written to JSON and read back to turn it into a
                    // DeviceBean.
                    String deviceBeanStr = JsonUtil.toJson(response.getData());
                    // The timestamp is parsed with Long.valueOf, so a non-numeric value throws;
                    // for example 1500000000 becomes 1500000000000 milliseconds before formatting.
                    DeviceBean deviceBean = JsonUtil.fromJson(deviceBeanStr, DeviceBean.class);
                    // the server sends the timestamp in seconds
                    mTvTime.setText(DateUtils.formatMillis(Long.valueOf(deviceBean.getTimestamp()) * 1000, "yyyy-MM-dd HH:mm:ss"));
                    List<DeviceBean.PointBean> pointBeanList = deviceBean.getValues();
                    // Clearing before addAll replaces the rows, so repeated resumes or refreshes
                    // do not duplicate them.
                    items.clear();
                    items.addAll(pointBeanList);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } else {
                    // For any status other than "success", the status text itself is shown to the
                    // user.
                    showToast(response.getStatus());
                }
                // Runs in both branches, so the progress view never stays up after a response.
                mRvRecordList.showRecycler();
            }
        });
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

}

/*
 * Shows a list of nutrition entries loaded for the logged-in parent's nursery. onCreate binds the
 * recycler view, builds a ParentApi for the current language and, in initViews, copies the login
 * values from AppPrefs and attaches an adapter over the entities list. onRefresh, used both at
 * start and for pull-to-refresh, shows progress and calls loadNutrition. loadNutrition either
 * reports no network or requests the list, then replaces the contents of entities in place and
 * refreshes the adapter.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.NutritionAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.NutritionListBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class NutritionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.rv_content)
    SuperRecyclerView mRvContent;
    private Context context;
    private String parentsId;
    private String parentsPwd;
    private String nurseryId;

    private LinearLayoutManager layoutManager;
    private NutritionAdapter adapter;
    private List<NutritionListBean.NutritionEntity> entities;
    private ParentApi nutritionApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_include_header_recyclerview);
        ButterKnife.bind(this);
        context = this;
        nutritionApi = new ParentApi(getCurrentLanguage());
        initViews();
        onRefresh();
    }


    private void initViews() {
        // Credentials are read once here, so later changes to the stored login values are not seen
        // until the activity is created again.
        parentsId = AppPrefs.loginPrefs.getString("parentsid", "");
        parentsPwd = AppPrefs.loginPrefs.getString("parentspwd", "");
        nurseryId = AppPrefs.loginPrefs.getString("nurseryid", "");
        setHeaderLeft("");
        setHeaderTitle(getResources().getString(R.string.title_nutrition).toString());

        layoutManager = new LinearLayoutManager(context);
        mRvContent.setLayoutManager(layoutManager);
        mRvContent.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        entities = new ArrayList<>();
        adapter = new NutritionAdapter(context, entities);
        mRvContent.setAdapter(adapter);
        mRvContent.setRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        mRvContent.showProgress();
        if (entities != null) {

        }
        loadNutrition();

    }

    /**
     * 加载营养简报
     */
    private void loadNutrition() {
        // With no network, a toast is shown and showRecycler ends the progress started by
        // onRefresh, without any request being made.
        if (NetworkUtils.getNetworkType(context) == 0) {
            showToast(R.string.net_error);
            mRvContent.showRecycler();
        } else {
            // The callback turns the reply into a NutritionListBean through
            // JsonGenericsSerializator before onResponse is called.
            nutritionApi.getNutritionList(parentsId, parentsPwd, nurseryId, new GenericsCallback<NutritionListBean>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    mRvContent.showRecycler();
                    showToast(R.string.network_connection_error);
                }

                @Override
                public void onResponse(NutritionListBean response, int id) {
                    handleResponse(response, id);
                }

                public void handleResponse(NutritionListBean response, int id) {
                    // Logs the whole parsed reply, turned back into JSON, for debugging.
                    Logger.json(new Gson().toJson(response));
                    // This local list hides the field of the same name, so the field is reached
                    // through NutritionActivity.this.
                    List<NutritionListBean.NutritionEntity> entities = response.getData();
                    // A null data list keeps the entries already shown; otherwise the old entries
                    // are replaced in place so the adapter keeps the same list object.
                    if (entities != null) {
                        NutritionActivity.this.entities.clear();
                        NutritionActivity.this.entities.addAll(entities);
                        adapter.notifyDataSetChanged();
                    }
                    // Called on every response so the progress view from onRefresh always ends.
                    mRvContent.showRecycler();
                }
            });
        }
    }
}

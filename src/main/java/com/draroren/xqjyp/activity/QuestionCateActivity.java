/*
 * Shows the question categories fetched from the server in a pull-to-refresh list. Tapping a
 * category opens QuestionActivity with that category's id, its name and the back label received by
 * this screen. onCreate clears the "infile" speech preference, wires the views, and calls
 * onRefresh directly for the first load. The categories list is shared with the adapter, and
 * LoadCategoriesTask refills it in place before notifying the adapter.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.QuestionCateAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.QuestionCateBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionCateActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private QuestionCateAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MySwipeRefreshLayout swipeRefresh;
    private Context context;
    private String backTarget;
    private ParentApi categoryApi;

    /**
     * The same list instance is handed to the adapter, so it must be refilled in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<QuestionCateBean> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_category);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Removing "infile" here means a later QuestionAddActivity does not add an infile extra to
        // its recognition intent. commit writes the change synchronously.
        sp.edit().remove("infile").commit();
        context = this;
        categoryApi = new ParentApi(getCurrentLanguage());
        // The "title" extra received here is forwarded under the key "back" to each opened
        // category.
        backTarget = getIntent().getStringExtra("title");
        initViews();
        setListeners();
        // The first load goes through onRefresh, so the spinner is shown exactly as it is for a
        // manual pull.
        onRefresh();
    }

    private void initViews() {
        setHeaderTitle(R.string.question_cate);
        setHeaderLeft("");
        recyclerView = (RecyclerView) findViewById(R.id.rv_question_cate);
        swipeRefresh = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefresh.setRefreshing(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QuestionCateAdapter(context, categories);
        recyclerView.setAdapter(adapter);
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new QuestionCateAdapter.QuestionCateItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, QuestionActivity.class);
                // The position indexes the shared list, so the data matches the row only while the
                // adapter was notified after the last refill.
                intent.putExtra("cate", categories.get(position).getId());
                intent.putExtra("back", backTarget);
                intent.putExtra("title", categories.get(position).getClassName());
                startActivity(intent);
            }
        });
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        new LoadCategoriesTask().execute();
    }

    class LoadCategoriesTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            if (NetworkUtils.getNetworkType(context) == 0) {
                // The spinner is stopped here because a task cancelled before its background step
                // never reaches showCategories.
                showToast(R.string.network_connection_error);
                swipeRefresh.setRefreshing(false);
                cancel(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return requestCategories(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showCategories(s);
        }

        protected String requestCategories(String... params) {
            // Requests the category list using the stored login id and password, each defaulting
            // to empty.
            return categoryApi.getQuestionClassList(AppPrefs.loginPrefs.getString("parentsid", ""),
                    AppPrefs.loginPrefs.getString("parentspwd", ""));
        }

        protected void showCategories(String result) {
            // The spinner is stopped first so it ends whether the reply is null, malformed or
            // valid.
            swipeRefresh.setRefreshing(false);
            if (result == null) {
                showToast(R.string.network_connection_error);
            } else try {
                JSONObject jsonObj = new JSONObject(result);
                JSONArray jsonArray = jsonObj.optJSONArray("question_class");
                // When the reply has no "question_class" array, the current list is kept and only
                // a toast is shown.
                if (jsonArray == null) {
                    showToast("暂无分类内容");
                } else {
                    // The list is cleared only once a valid array is present, then rebuilt in
                    // server order.
                    categories.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        QuestionCateBean bean = new QuestionCateBean();
                        // optInt yields 0 and optString yields an empty string for missing keys,
                        // so incomplete entries still become rows.
                        bean.setId(jsonArray.getJSONObject(i).optInt("id"));
                        bean.setClassName(jsonArray.getJSONObject(i).optString("classname"));
                        bean.setClassPic(jsonArray.getJSONObject(i).optString("classpic"));
                        bean.setClassInfo(jsonArray.getJSONObject(i).optString("classinfo"));
                        categories.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

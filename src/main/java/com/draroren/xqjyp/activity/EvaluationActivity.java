/*
 * Lists growth evaluation categories from ParentApi and opens the chosen one's page. Each refresh,
 * first on creation and then on swipe, runs a CategoryLoadTask. The task checks the network on the
 * UI thread, makes the blocking request in the background, then parses the result into the
 * evaluations list that backs the adapter. Tapping an item starts EvaluationDetailActivity with
 * the screen title as "back" and the item's url.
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

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.KnowledgeAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.EvaluationBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private Context context;
	private RecyclerView recyclerView;
	private List<EvaluationBean> evaluations = new ArrayList<>();
	private String title;

	private LinearLayoutManager layoutManager;
	private KnowledgeAdapter adapter;
	private MySwipeRefreshLayout swipeRefresh;
	private ParentApi api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_category);
		// The "infile" key is removed from the default shared preferences each time this screen is
		// created.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.edit().remove("infile").commit();
		context = this;
		api = new ParentApi(getCurrentLanguage());
		// title must be read before initViews, which puts it in the header.
		title = getIntent().getStringExtra("title");
		initViews();
		initListeners();
		onRefresh();
	}

	private void initViews() {
		setHeaderTitle(title);
		setHeaderLeft("");
		recyclerView = (RecyclerView) findViewById((R.id.rv_question_cate));
		swipeRefresh = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
		swipeRefresh.setRefreshing(false);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new KnowledgeAdapter(context, evaluations);
		recyclerView.setAdapter(adapter);
	}

	private void initListeners() {
		adapter.setOnItemClickListener(new KnowledgeAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(context, EvaluationDetailActivity.class);
				intent.putExtra("back", title);
				intent.putExtra("url", evaluations.get(position).getUrl());
				startActivity(intent);
			}
		});
		swipeRefresh.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		swipeRefresh.setRefreshing(true);
		new CategoryLoadTask().execute();
	}

	class CategoryLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestCategories(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showCategories(result);
		}

		@Override
		protected void onPreExecute() {
			// Network type 0 means no connection here, so the spinner stops and the task is
			// cancelled. A cancelled AsyncTask calls onCancelled instead of onPostExecute, so
			// showCategories is not reached.
			if (NetworkUtils.getNetworkType(context) == 0) {
				showToast(R.string.network_connection_error);
				swipeRefresh.setRefreshing(false);
				cancel(true);
			}
		}

		/**
		 * Runs on the background thread and returns the raw response string; a null result is
		 * treated as no data by showCategories.
		 */
		protected String requestCategories(String... params) {
			// 请求数据
			return api.getGrowthEvaluationClassList(AppPrefs.loginPrefs.getString("parentsid", ""),
					AppPrefs.loginPrefs.getString("parentspwd", ""));
		}

		/**
		 * The spinner is stopped first so that every path, including a JSON error, ends the
		 * refresh.
		 */
		protected void showCategories(String result) {
			Logger.json(result);
			swipeRefresh.setRefreshing(false);
			if (result == null) {
				showToast("暂无数据!");
			} else {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONObject(result).optJSONArray("data");
					// A response without a "data" array leaves the previous entries on screen.
					if (jsonArray == null) {
						showToast("暂无分类内容");
					} else {
						// Cleared only once a data array is present, then refilled in server order
						// with id, class_name and url.
						evaluations.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							EvaluationBean bean = new EvaluationBean();
							bean.setId(jsonArray.getJSONObject(i).optString("id"));
							bean.setName(jsonArray.getJSONObject(i).optString("class_name"));
							bean.setUrl(jsonArray.getJSONObject(i).optString("url"));
							evaluations.add(bean);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

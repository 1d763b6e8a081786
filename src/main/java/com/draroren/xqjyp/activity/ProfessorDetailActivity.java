/*
 * Shows an expert's details above a paged list of that expert's questions. ProfessorDetailLoadTask
 * fetches either the first page or the page after lastQuestionId, parses the questionlist array
 * into QuestionBean entries in the shared questions list, and gives the expert_info object to the
 * adapter. The adapter is created on the first load that returns a question array; later loads
 * reuse it and only notify it of list changes. Pull-to-refresh reloads page one, and
 * EndlessScrollListener requests the next page until noMoreData is set.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.ProfessorMultipleItemAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.EndlessScrollListener;
import com.draroren.xqjyp.widget.FullyLinearLayoutManager;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfessorDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	private Context context;
	private ParentApi questionApi;
	/** 专家id **/
	private int expertId;

	private MySwipeRefreshLayout swipeRefresh;
	private RecyclerView recyclerView;
	private List<QuestionBean> questions = new ArrayList<QuestionBean>();
	private ProfessorMultipleItemAdapter adapter;

	/** 上一个条目的id，分页用 **/
	private int lastQuestionId;
	/** 是否加载到最后，是，则不再加载了 **/
	private boolean noMoreData = false;

	private FullyLinearLayoutManager layoutManager;
	private EndlessScrollListener scrollListener;
	/** 跳转来源 **/
	private String backTarget;

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.professor_detail);
		context = this;
		questionApi = new ParentApi(getCurrentLanguage());

		// expId falls back to -1 when the extra is missing; the value is sent as text in every
		// request.
		expertId = getIntent().getIntExtra("expId", -1);
		backTarget = getIntent().getStringExtra("back");

		initViews();
		setupListeners();
		swipeRefresh.setRefreshing(true);
		// Loads the first page directly. The adapter is only created after the first successful
		// load, and a pull to refresh retries it if that load fails.
		new ProfessorDetailLoadTask(0).execute();
	}

	private void initViews() {
		setHeaderLeft("");
		setHeaderTitle(R.string.professor_detail);
		// Kept so it can be passed to the adapter when it is created.
		title = getResources().getString(R.string.professor_detail);

		recyclerView = (RecyclerView) findViewById(R.id.rv_question_list);
		recyclerView.setHasFixedSize(true);

		swipeRefresh = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

		layoutManager = new FullyLinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
	}

	private void setupListeners() {
		swipeRefresh.setOnRefreshListener(this);
		scrollListener = new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore() {
				// The next page is requested only while noMoreData is false and the extra check on
				// the refresh layout also passes.
				if (!noMoreData && !swipeRefresh.b()) {
					new ProfessorDetailLoadTask(1).execute();
				}
			}
		};
		recyclerView.setOnScrollListener(scrollListener);
	}

	@Override
	public void onRefresh() {
		if (questions != null && scrollListener != null) {
			// The scroll listener is reset before page one is reloaded, so endless paging starts
			// over.
			scrollListener.reset(0, true);
			swipeRefresh.setRefreshing(true);
			new ProfessorDetailLoadTask(0).execute();
		}
	}

	// loadType: 0 刷新第一页，其他 加载下一页
	class ProfessorDetailLoadTask extends AsyncTask<String, Void, String> {
		private int loadType;

		public ProfessorDetailLoadTask(int loadType) {
			this.loadType = loadType;
		}

		@Override
		protected void onPreExecute() {
			// With no network the task is cancelled here, so AsyncTask calls onCancelled instead
			// of onPostExecute; for that reason the spinner is stopped in this method.
			if (NetworkUtils.getNetworkType(context) == 0) {
				showToast(R.string.network_connection_error);
				swipeRefresh.setRefreshing(false);
				this.cancel(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			// Type 0 clears noMoreData and fetches page one; any other type asks for questions
			// after lastQuestionId.
			if (loadType == 0) {
				noMoreData = false;
				result = questionApi.getExpertInfo(AppPrefs.loginPrefs.getString("parentsid", ""),
						AppPrefs.loginPrefs.getString("parentspwd", ""), expertId + "");
			} else {
				result = questionApi.getExpertInfoMore(AppPrefs.loginPrefs.getString("parentsid", ""),
						AppPrefs.loginPrefs.getString("parentspwd", ""), expertId + "", lastQuestionId + "");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			swipeRefresh.setRefreshing(false);
			if (result == null) {
				showToast(R.string.network_connection_error);
			} else {
				try {
					JSONObject jsonObj = new JSONObject(result);
					JSONObject jsonExpert = jsonObj.optJSONObject("expert_info");
					JSONArray jsonArray = jsonObj.optJSONArray("questionlist");
					// A missing questionlist marks the end of paging; on the first load it also
					// means no adapter is created yet.
					if (jsonArray == null) {
						noMoreData = true;
					} else {
						if (loadType == 0) {
							questions.clear();
						}
						QuestionBean bean;
						for (int i = 0; i < jsonArray.length(); i++) {
							bean = new QuestionBean();
							bean.setId(jsonArray.getJSONObject(i).optInt("id"));
							bean.setTitle(jsonArray.getJSONObject(i).optString("title"));
							bean.setParentName(jsonArray.getJSONObject(i).optString("parentsname"));
							bean.setDate(jsonArray.getJSONObject(i).optLong("date"));
							bean.setQuestionClass(jsonArray.getJSONObject(i).optInt("question_class"));
							bean.setAnswerName(jsonArray.getJSONObject(i).optString("answer_name"));
							bean.setParentsAvatar(jsonArray.getJSONObject(i).optString("parentsavatar"));
							bean.setUrl(jsonArray.getJSONObject(i).optString("url"));
							// An empty file_path means the question has no voice clip; otherwise
							// the relative path gets the server prefix.
							if (!jsonArray.getJSONObject(i).optString("file_path").equals("")) {
								bean.setVoicePath("http://server.example" + jsonArray.getJSONObject(i).optString("file_path"));
							} else {
								bean.setVoicePath(null);
							}
							questions.add(bean);
						}
						if (questions.size() != 0) {
							// 取到加载的最后一个问题的id
							lastQuestionId = questions.get(questions.size() - 1).getId();
						}
						// The adapter is built once, from the first expert_info received, and
						// later pages only trigger a redraw of the shared list.
						if (adapter == null) {
							adapter = new ProfessorMultipleItemAdapter(context, jsonExpert, questions, title, expertId);
							recyclerView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

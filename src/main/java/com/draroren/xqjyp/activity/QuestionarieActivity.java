/*
 * Lists questionnaires for the logged-in parent's class and opens a detail screen for one not yet
 * answered. onCreate sets up the list and click handler, then onRefresh starts a
 * QuestionaireLoadTask. onResume calls onRefresh too, so the list reloads each time the screen
 * comes back, including right after creation. The task checks connectivity on the main thread and
 * fetches JSON in the background with credentials from login preferences. Back on the main thread,
 * it replaces the contents of questionaires, the same list object the adapter was built with.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.QuestionaireAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.QuestionaireListBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.JsonUtil;
import com.draroren.xqjyp.util.NetworkUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class QuestionarieActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private LinearLayoutManager layoutManager;
    private SuperRecyclerView recyclerView;
    private Context context;
    private QuestionaireAdapter adapter;
    private ParentApi questionApi;
    private String title;
    private List<QuestionaireListBean.QuestionaireBean> questionaires = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_list);
        context = this;
        questionApi = new ParentApi(getCurrentLanguage());
        title = getIntent().getStringExtra("title");

        initRecyclerView();
        setItemClickListener();
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    private void initRecyclerView() {
        setHeaderTitle(title);
        setHeaderLeft("");
        recyclerView = (SuperRecyclerView) findViewById(R.id.notice_list);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QuestionaireAdapter(context, questionaires);
        recyclerView.setAdapter(adapter);
        // The progress view stays until handleResult or a failed connectivity check calls
        // showRecycler.
        recyclerView.showProgress();
    }

    private void setItemClickListener() {
        adapter.setOnItemClickListener(new QuestionaireAdapter.QuestionaireItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(context, EvaluationDetailActivity.class);
                intent.putExtra("back", title);
                intent.putExtra("wjId", questionaires.get(position).getId());
                intent.putExtra("url", questionaires.get(position).getShow_url());

                // An answer_status of 1 shows a toast instead of opening the detail screen, and
                // the intent built above is discarded.
                if (questionaires.get(position).getAnswer_status() == 1) {
                    showToast("该问卷已答!");
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        AsyncTask loadTask = new QuestionaireLoadTask();
        loadTask.execute(new String[0]);
    }

    /**
     * As a raw AsyncTask, the String array passed to execute reaches doInBackground as Object[]
     * and is cast back. The returned String is likewise cast back in onPostExecute.
     */
    class QuestionaireLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchQuestionaires((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToast(R.string.network_connection_error);
                recyclerView.showRecycler();
                // Cancelling here keeps the fetch from reaching onPostExecute, so the list keeps
                // its old contents.
                cancel(true);
            }
        }

        protected String fetchQuestionaires(String... params) {
            String accountId = AppPrefs.loginPrefs.getString("parentsid", "");
            String pwd = AppPrefs.loginPrefs.getString("parentspwd", "");
            String classid = AppPrefs.loginPrefs.getInt("classid", 0) + "";
            String nurseryid = AppPrefs.loginPrefs.getString("nurseryid", "");

            // getAssessList runs on the background thread, and its String result, possibly null,
            // goes to handleResult.
            return questionApi.getAssessList(accountId, pwd, classid, nurseryid);
        }

        protected void handleResult(String result) {
            Logger.json(result);
            if (result == null) {
                showToast(R.string.network_connection_error);
            } else {
                QuestionaireListBean quesionare = JsonUtil.fromJson(result, QuestionaireListBean.class);
                if (quesionare != null && quesionare.getData() != null) {
                    // Clearing and refilling in place keeps the adapter and click handler reading
                    // the same list. When parsing fails or data is null, the old items stay but
                    // the progress view is still hidden.
                    questionaires.clear();
                    questionaires.addAll(quesionare.getData());
                    adapter.setData(questionaires);
                    adapter.notifyDataSetChanged();
                }
                recyclerView.showRecycler();
            }
        }
    }
}

/*
 * Shows the questions of the one online Q&A class given by classId. The first page is fetched by a
 * blocking getQuestionNewList call on QuestionLoadTask's background thread. Later pages come from
 * loadMoreQuestionNew through an OkHttp StringCallback, with the questionId of the last held
 * question as the cursor. Both paths parse with Gson into the same questions list the adapter
 * reads, then notify it. noMoreData, set when a later page arrives empty or unparseable, blocks
 * load-more until a successful refresh clears it.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.QuesNewDetailActivity;
import com.draroren.xqjyp.adapter.QuesNewQuesListAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.QuesNewQuesListBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The questions of one class of the online Q&A (a page of QuestionNewActivity). Swipe reloads,
 * scrolling loads the questions before the last one shown, a tap on a row opens its answers.
 */
@SuppressLint("ValidFragment")
public class QuestionNewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The class comes only from the constructor and is held in this field, not in the arguments.
     */
    private String classId;
    private ParentApi questionApi;
    /**
     * Read once in onCreate, so a login change after the fragment is created is not picked up.
     */
    private String parentsId, parentsPwd, nurseryId;
    private SuperRecyclerView questionList;
    private QuesNewQuesListAdapter adapter;
    private List<QuesNewQuesListBean.QuesNewQuesEntity> questions = new ArrayList<>();
    private boolean noMoreData = false;

    public QuestionNewFragment(String classId) {
        this.classId = classId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionApi = new ParentApi(getLanguage());
        parentsId = AppPrefs.loginPrefs.getString("parentsid", "");
        parentsPwd = AppPrefs.loginPrefs.getString("parentspwd", "");
        nurseryId = AppPrefs.loginPrefs.getString("nurseryid", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_question_new, container, false);
        questionList = (SuperRecyclerView) v.findViewById(R.id.rv_ques_new_list);
        questionList.setLayoutManager(new LinearLayoutManager(context));
        // An anonymous subclass so that each bound row gets a click listener. The listener keeps
        // the position the row had when it was bound.
        adapter = new QuesNewQuesListAdapter(context, questions) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, QuesNewDetailActivity.class);
                        // Passing the entity as an extra relies on QuesNewQuesEntity being
                        // Serializable.
                        intent.putExtra("question", questions.get(position));
                        startActivity(intent);
                    }
                });
            }
        };
        questionList.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        questionList.setRefreshListener(this);
        questionList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // The size check matters because loadMore reads the last element, which an empty
                // list does not have.
                if (!noMoreData && questions.size() != 0) {
                    loadMore();
                } else {
                    questionList.hideMoreProgress();
                }
            }
        }, 10);
        // The progress view stays until QuestionLoadTask, either on cancel or in onPostExecute,
        // switches to showRecycler.
        questionList.showProgress();
        onRefresh();
        return v;
    }

    @Override
    public void onRefresh() {
        new QuestionLoadTask().execute();
    }

    private void loadMore() {
        // The oldest question held becomes the cursor. If the last row's questionId is "120", the
        // request asks for questions before "120".
        String minId = questions.get(questions.size() - 1).getQuestionId();
        questionApi.loadMoreQuestionNew(parentsId, parentsPwd, nurseryId, classId, minId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToastRes(R.string.net_error);
                questionList.hideMoreProgress();
            }

            @Override
            public void onResponse(String response, int id) {
                QuesNewQuesListBean bean = parse(response);
                // A parse failure, a missing "data" array and an empty page all end paging alike.
                if (bean == null || bean.getData() == null || bean.getData().size() == 0) {
                    noMoreData = true;
                } else {
                    questions.addAll(bean.getData());
                    adapter.notifyDataSetChanged();
                }
                // Reached on every response path, so the progress view always closes.
                questionList.hideMoreProgress();
            }
        });
    }

    /**
     * Gson throws a RuntimeException subclass on malformed JSON, and this turns it into null. Gson
     * also returns null for an empty string, so callers only have to check for null.
     */
    private static QuesNewQuesListBean parse(String response) {
        try {
            return new Gson().fromJson(response, QuesNewQuesListBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Loads the first page of questions of this class.
     */
    private class QuestionLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // As in QuestionCateFragment, cancelling here skips doInBackground and onPostExecute,
            // so this branch attaches the adapter and leaves the progress view itself.
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                if (questionList.getAdapter() == null) {
                    questionList.setAdapter(adapter);
                }
                questionList.showRecycler();
                cancel(true);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Any exception from the call becomes null, which onPostExecute shows as a network
                // error.
                return questionApi.getQuestionNewList(parentsId, parentsPwd, nurseryId, classId);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                showToastRes(R.string.net_error);
            } else {
                QuesNewQuesListBean bean = parse(result);
                // The list is cleared only when a reply arrived, so a failed refresh keeps the
                // rows already shown.
                questions.clear();
                // A successful refresh re-enables load-more after an earlier page ended it.
                noMoreData = false;
                if (bean != null && bean.getData() != null) {
                    questions.addAll(bean.getData());
                }
                adapter.notifyDataSetChanged();
            }
            // Attached on the first result rather than in onCreateView, so the list keeps its
            // progress view until data or an error comes back.
            if (questionList.getAdapter() == null) {
                questionList.setAdapter(adapter);
            }
            questionList.showRecycler();
        }
    }
}

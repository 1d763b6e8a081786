/*
 * Lists the questions and comments attached to one video and loads them in pages through ParentApi
 * on an AsyncTask. A refresh (type 0) empties the list and fetches the first page. Scrolling near
 * the end (type 1) fetches the page after lastQuestionId until an empty page sets noMoreData. The
 * adapter is built on the same questions list, so the task fills that list and calls
 * notifyDataSetChanged. The adapter is attached to the recycler only once a load finishes or
 * fails. Tapping a row sends message 1 to the detail activity's playback handler and opens the
 * question's URL, and the add button opens AskActivity for this video and category.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.AskActivity;
import com.draroren.xqjyp.activity.ParentSchoolDetailActivity;
import com.draroren.xqjyp.activity.QuestionDetailActivity;
import com.draroren.xqjyp.adapter.QuestionAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ParentSchoolCommentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ParentApi apiClient;
    private QuestionAdapter adapter;
    private SuperRecyclerView recyclerView;
    private Context context;
    private List<QuestionBean> questions = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Id of the last question in the list, sent to the server as the paging cursor for the next
     * page.
     */
    private int lastQuestionId;
    /**
     * Set when a page comes back empty and cleared at the start of each refresh's background work;
     * while true, scroll requests only hide the progress.
     */
    private boolean noMoreData = false;
    private ImageView addCommentButton;
    private int videoId;
    private int cateId;

    /**
     * The two ids are kept in fields rather than in an arguments bundle; they feed the load
     * requests and the AskActivity extras.
     */
    public ParentSchoolCommentFragment(int videoId, int cateId) {
        this.videoId = videoId;
        this.cateId = cateId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as the context for the views, the adapter, the network check
        // and the intents.
        context = getActivity();
        apiClient = new ParentApi(getLanguage());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.parent_school_comment_fg, container, false);

        initViews(v);
        //第一次进入先刷新界面
        onRefresh();
        return v;
    }


    private void initViews(View view) {
        addCommentButton = (ImageView) view.findViewById(R.id.iv_add_comment);
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.rv_school);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QuestionAdapter(context, questions);
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        recyclerView.setRefreshListener(this);
        // The 10 is passed to the library as the threshold for onMoreAsked.
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                if (!noMoreData) {
                    new QuestionLoadTask(1).execute();
                } else {
                    recyclerView.hideMoreProgress();
                }
            }
        }, 10);
        adapter.setOnItemClickListener(new QuestionAdapter.QuestionItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The static instance is checked for null so the message is sent only when a
                // detail activity has set it.
                if(ParentSchoolDetailActivity.instance!=null){
                    ParentSchoolDetailActivity.instance.playbackHandler.sendEmptyMessage(1);
                }
                Intent intent = new Intent(context, QuestionDetailActivity.class);
                intent.putExtra("url", questions.get(position).getUrl());
                intent.putExtra("back", "家长学校");
                startActivity(intent);
            }
        });
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AskActivity.class);
                // Both ids are sent as decimal strings, e.g. cateId 3 becomes "3".
                intent.putExtra("question_class", cateId + "");
                intent.putExtra("news_id", videoId + "");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Guards against a call before initViews has built the adapter.
        if (questions != null && adapter != null) {
            // Old rows are cleared and the view is notified before the reload starts, so an
            // offline refresh leaves an empty list.
            questions.clear();
            adapter.notifyDataSetChanged();
            new QuestionLoadTask(0).execute();
        }
    }

    class QuestionLoadTask extends AsyncTask<String, Void, String> {
        private int type;

        public QuestionLoadTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            // A network type of 0 is treated as no connection. The task toasts, attaches the
            // adapter, and ends either the refresh display or the more-progress spinner, depending
            // on type. cancel(true) here means AsyncTask calls onCancelled instead of
            // onPostExecute.
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }
                if (type == 0) {
                    recyclerView.showRecycler();
                } else {
                    recyclerView.hideMoreProgress();
                }
                this.cancel(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            if (type == 0) {
                // noMoreData is reset on the worker thread, so a refresh lets paging resume even
                // after an earlier empty page.
                noMoreData = false;
                // The credentials come from login prefs and default to empty strings; the first
                // page is keyed only by the video id.
                result = apiClient.getVideoComments(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""), videoId + "");
            } else {
                // The cursor is sent as a string; if no page has loaded yet it is "0".
                result = apiClient.loadMoreVideoComments(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""), videoId + "", lastQuestionId + "");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result is handled as a network failure: a toast is shown and the list is left
            // unchanged.
            if (result == null) {
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }
                showToastRes(R.string.network_connection_error);
            } else {
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray array = jObj.optJSONArray("data");
                    // A missing or empty "data" array ends paging, and the list keeps any rows it
                    // already has.
                    if (array == null || array.length() == 0) {
                        noMoreData = true;
                        if (recyclerView.getAdapter() == null) {
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        // Each element becomes a QuestionBean appended to the list. The opt
                        // getters give 0 or "" for absent keys.
                        for (int i = 0; i < array.length(); i++) {
                            QuestionBean bean = new QuestionBean();
                            bean.setId(array.getJSONObject(i).optInt("id"));
                            bean.setTitle(array.getJSONObject(i).optString("title"));
                            bean.setParentName(array.getJSONObject(i).optString("parentsname"));
                            bean.setAnswerName(array.getJSONObject(i).optString("answer_name"));
                            bean.setDate(array.getJSONObject(i).optLong("date"));
                            bean.setQuestionClass(array.getJSONObject(i).optInt("news_id"));
                            bean.setAnswerName(array.getJSONObject(i).optString("answer_name"));
                            bean.setParentsAvatar(array.getJSONObject(i).optString("parentsavatar"));
                            bean.setPicPath(array.getJSONObject(i).optString("pic_path"));
                            // file_path is prefixed with the media host only when non-empty;
                            // otherwise the voice path is null.
                            if (!array.getJSONObject(i).optString("file_path").equals("")) {
                                bean.setVoicePath("http://media.example" + array.getJSONObject(i).optString("file_path"));
                            } else {
                                bean.setVoicePath(null);
                            }
                            bean.setUrl(array.getJSONObject(i).optString("url"));
                            questions.add(bean);
                        }
                    }
                    // The cursor is the last row's id: if the final row has id 38, the next load
                    // asks for questions after 38.
                    if (questions.size() != 0) {
                        lastQuestionId = questions.get(questions.size() - 1).getId();
                    }
                    adapter.notifyDataSetChanged();
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

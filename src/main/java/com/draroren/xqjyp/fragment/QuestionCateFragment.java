/*
 * Fills the Q&A page from a single JSON reply, fetched on a QuestionLoadTask background thread.
 * The "expertlist" array is rebuilt only on a first-page load, and "questionlist" entries are
 * appended page by page. Both lists are the same objects held by one MultipleItemAdapter, which
 * draws the carousel and the question rows, so they are changed in place and the adapter is
 * notified afterwards. Between onResume and onPause a Timer posts what=2 messages with a rising
 * count, and the handler uses them to turn the ViewPager inside the list. Paging sends lastId as
 * its cursor, and noMoreData stops requests once a page arrives empty.
 */
package com.draroren.xqjyp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.MultipleItemAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.ProfessorBean;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Q&A page: an expert carousel with the quick-ask and "my questions" buttons on top, then the
 * questions of all categories. The carousel turns every 4 s; while the user drags it,
 * MultipleItemAdapter sends 0 to {@link #handler} (stop turning) and 1 when the touch ends.
 */
public class QuestionCateFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned the most recently created instance in onCreate. It is a public static, so other
     * classes can reach its handler through it.
     */
    public static QuestionCateFragment instance;
    private ParentApi api;
    private SuperRecyclerView questionList;
    private MultipleItemAdapter adapter;
    private List<QuestionBean> questions = new ArrayList<>();
    private List<ProfessorBean> experts = new ArrayList<>();
    /**
     * The id of the last question held after a non-empty page, sent as the cursor for type 1
     * loads. For example, a first page ending with id 41 sets it to 41, so the next request passes
     * "41".
     */
    private int lastId;
    /**
     * Set when a page arrives with no questions, and cleared again by every first-page load.
     */
    private boolean noMoreData = false;
    /**
     * Switched off by message 0 and on by message 1. While it is false, ticks still arrive but the
     * pager does not move.
     */
    private boolean autoScroll = true;
    /**
     * Written only on the Timer thread. Each value is copied into the message's arg1, so the
     * handler works on that snapshot.
     */
    private int tickCount = 0;
    private Timer autoScrollTimer;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, normally the
     * main thread. Timer-thread ticks therefore reach the views on the thread that owns them.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    autoScroll = false;
                    break;
                case 1:
                    autoScroll = true;
                    break;
                case 2:
                    // a carousel tick
                    if (autoScroll && experts.size() != 0 && questionList != null) {
                        // The carousel is an item inside the RecyclerView, so it is missing when
                        // scrolled off or not yet bound, hence the null check below.
                        ViewPager pager = (ViewPager) questionList.findViewById(R.id.pager);
                        if (pager != null) {
                            // The running count wraps over the experts. For example, tick 7 with 3
                            // experts gives 7 % 3 = 1, so the pager scrolls smoothly to the second
                            // page.
                            pager.setCurrentItem(msg.arg1 % experts.size(), true);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        api = new ParentApi(getLanguage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.question_cate_fg, container, false);
        questionList = (SuperRecyclerView) v.findViewById(R.id.rv_question_list);
        questionList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives the same list objects this fragment fills, so clearing or adding to
        // them shows after notifyDataSetChanged. The child fragment manager serves pages hosted
        // inside this fragment.
        adapter = new MultipleItemAdapter(context, questions, experts, getResources().getString(R.string.question), getChildFragmentManager());
        questionList.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        questionList.setRefreshListener(this);
        // The 10 is the item threshold passed to SuperRecyclerView for asking for more.
        questionList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // Once the end is reached, no request is made, but the progress view that the list
                // already shows still has to be hidden.
                if (!noMoreData) {
                    new QuestionLoadTask(1).execute();
                } else {
                    questionList.hideMoreProgress();
                }
            }
        }, 10);
        // Starts the first load as soon as the view exists. The adapter is attached only when that
        // load finishes or is cancelled.
        onRefresh();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps repeated resumes from starting a second timer. onPause cancels the
        // timer and nulls it, because a cancelled Timer cannot be scheduled again.
        if (autoScrollTimer == null) {
            // true makes it a daemon thread.
            autoScrollTimer = new Timer(true);
            autoScrollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The count keeps rising across refreshes. Only its remainder modulo the
                    // expert count matters.
                    tickCount++;
                    Message message = Message.obtain();
                    message.what = 2;
                    message.arg1 = tickCount;
                    handler.sendMessage(message);
                }
            }, 4000, 4000);
        }
    }

    @Override
    public void onPause() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // A swipe always reloads from the first page.
        new QuestionLoadTask(0).execute();
    }

    /**
     * Loads the first page (type 0) or the page after lastId (type 1).
     */
    private class QuestionLoadTask extends AsyncTask<Void, Void, String> {
        private int loadType;

        QuestionLoadTask(int type) {
            loadType = type;
        }

        @Override
        protected void onPreExecute() {
            // A network type of 0 is treated as offline. Calling cancel(true) here means
            // doInBackground and onPostExecute do not run, so this branch has to attach the
            // adapter and stop the spinner itself.
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                if (questionList.getAdapter() == null) {
                    questionList.setAdapter(adapter);
                }
                if (loadType == 0) {
                    questionList.showRecycler();
                } else {
                    questionList.hideMoreProgress();
                }
                cancel(true);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // The credentials are read on each run and default to "" when no login is stored.
            String pid = AppPrefs.loginPrefs.getString("parentsid", "");
            String pwd = AppPrefs.loginPrefs.getString("parentspwd", "");
            if (loadType == 0) {
                // A null return reaches onPostExecute, which shows it as a network error.
                return api.getQuestionList(pid, pwd, null);
            }
            // "" + lastId turns the int cursor into its decimal text.
            return api.loadMoreQuestions(pid, pwd, null, "" + lastId);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                showToastRes(R.string.network_connection_error);
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray expertArray = jsonObj.optJSONArray("expertlist");
                    // Only a first-page load replaces the experts. Load-more replies, or replies
                    // without "expertlist", leave the carousel as it is.
                    if (expertArray != null && loadType == 0) {
                        experts.clear();
                        for (int i = 0; i < expertArray.length(); i++) {
                            JSONObject e = expertArray.getJSONObject(i);
                            ProfessorBean professor = new ProfessorBean();
                            professor.id = e.optInt("id");
                            professor.nickName = e.optString("nickname");
                            professor.professorName = e.optString("username");
                            // The reply gives a relative path, which is turned into a full URL by
                            // prefixing the media host.
                            professor.professorPic = "http://media.nursery.example" + e.optString("userpic");
                            experts.add(professor);
                        }
                    }
                    JSONArray jsonArray = jsonObj.optJSONArray("questionlist");
                    if (loadType == 0) {
                        // Reset on refresh so paging can resume after an earlier page ended the
                        // list.
                        noMoreData = false;
                        questions.clear();
                    }
                    // A missing or empty array ends paging. On a refresh the list has already been
                    // cleared, so it stays empty.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        noMoreData = true;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject q = jsonArray.getJSONObject(i);
                            QuestionBean bean = new QuestionBean();
                            bean.setId(q.optInt("id"));
                            bean.setTitle(q.optString("title"));
                            bean.setParentName(q.optString("parentsname"));
                            bean.setDate(q.optLong("date"));
                            bean.setQuestionClass(q.optInt("question_class"));
                            bean.setAnswerName(q.optString("answer_name"));
                            bean.setParentsAvatar(q.optString("parentsavatar"));
                            bean.setUrl(q.optString("url"));
                            // optString returns "" for a missing key, so questions without a file
                            // keep a null voicePath.
                            if (!q.optString("file_path").equals("")) {
                                bean.setVoicePath("http://media.nursery.example" + q.optString("file_path"));
                            }
                            questions.add(bean);
                        }
                        // After an append, the whole list's last element is also this page's last,
                        // which gives the next cursor.
                        lastId = questions.get(questions.size() - 1).getId();
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This runs for null replies too, so the adapter gets attached and the spinner or
            // more-progress always stops.
            if (questionList.getAdapter() == null) {
                questionList.setAdapter(adapter);
            }
            if (loadType == 0) {
                questionList.showRecycler();
            } else {
                questionList.hideMoreProgress();
            }
        }
    }
}

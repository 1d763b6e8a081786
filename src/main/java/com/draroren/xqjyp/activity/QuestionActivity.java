/*
 * Lists questions in one of two modes chosen by the "cate" extra: -1 shows the signed-in parent's
 * own questions, and any other value shows that category's questions together with a rotating
 * expert banner. The first load and pull-to-refresh start a task with load type 0, which replaces
 * the list. Scrolling near the end starts one with type 1, which appends the page after lastId
 * until an empty page sets noMoreData. Both tasks fetch on a background thread, then parse on the
 * main thread into the shared questions list that the adapter wraps. A daemon Timer posts ticks to
 * pagerHandler every four seconds to turn the banner; it starts once experts exist and is
 * cancelled in onStop.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.ProfessorPagerAdapter;
import com.draroren.xqjyp.adapter.QuestionAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.ProfessorBean;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static handle set in onCreate to the newest instance; nothing in this class clears it.
     */
    public static QuestionActivity instance;
    private SuperRecyclerView questionList;
    private ParentApi api;
    /**
     * -1 selects the parent's own questions in onRefresh and onMoreAsked; any other value is sent
     * to the server as the category.
     */
    private int category;
    private String title;
    private String backTitle;
    private Context context;
    private QuestionAdapter adapter;
    private TextView askButton;
    /**
     * Id of the last question in the list, sent as the cursor by load-more requests; it is updated
     * only when the list is non-empty.
     */
    private int lastId;
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private ProfessorPagerAdapter expertPagerAdapter;
    private int currentPage; // 轮播图的当前位置
    private Timer autoScrollTimer;
    private LinearLayoutManager layoutManager;

    //部分成员变量初始化
    private List<QuestionBean> questions = new ArrayList<>();
    /**
     * Set when a response carries no questions and cleared at the start of each full reload; while
     * it is set, onMoreAsked only hides the more-progress indicator.
     */
    private boolean noMoreData = false;
    /**
     * Counts timer ticks since the activity was created and is never reset, so after the timer
     * restarts the banner carries on from the same count.
     */
    private int tickCount = 0;
    private List<ProfessorBean> experts = new ArrayList<>();

    /**
     * Any message sent here triggers a full reload once the list and adapter exist; the message's
     * contents are ignored.
     */
    public Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (questions != null && adapter != null) {
                onRefresh();
            }
        }
    };

    private Handler pagerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // 自动轮播任务
                case 1:
                    // 有图片时才计算下一张的位置
                    if (experts.size() != 0) {
                        // The tick count wraps by the number of experts: with 3 experts, tick 4
                        // gives page 1 and tick 6 gives page 0. With no experts the previous page
                        // is kept.
                        currentPage = message.arg1 % experts.size();
                    }
                    pager.setCurrentItem(currentPage, true);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_list);

        context = this;
        instance = this;
        api = new ParentApi(getLanguage());

        title = getIntent().getStringExtra("title");
        backTitle = getIntent().getStringExtra("back");
        // A missing extra gives -1, so this screen defaults to the parent's own questions.
        category = getIntent().getIntExtra("cate", -1);

        initViews();
        setListeners();

        // The first load is a full reload; initViews must already have created the adapter,
        // because onRefresh does nothing without it.
        onRefresh();
    }

    @Override
    protected void onResume() {
        // 轮播图有内容且计时器未开启时，开启自动轮播
        if (experts.size() != 0 && autoScrollTimer == null) {
            // Timer(true) runs on a daemon thread; the first tick comes 4000 ms after scheduling
            // and then every 4000 ms. Experts only exist after a load, so on a fresh start the
            // timer is started in CategoryQuestionTask.showResult.
            autoScrollTimer = new Timer(true);
            autoScrollTimer.schedule(new AutoScrollTask(), 4000, 4000);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // 轮播图有内容且计时器已开启时，关闭自动轮播
        if (experts.size() != 0 && autoScrollTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is nulled to let onResume
            // create a new one.
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
        super.onStop();
    }

    private void initViews() {
        // Without a title extra the header falls back to the "my questions" label.
        if (title == null) {
            title = "我提问的";
        }
        if (backTitle == null){
            backTitle = "问答";
        }
        setHeaderTitle(title);

        setHeaderLeft("");

        askButton = setHeaderRightText(R.string.ask_question);
        // 使其不可见
        askButton.setVisibility(View.INVISIBLE);

        questionList = (SuperRecyclerView) findViewById(R.id.rv_question_list);
        layoutManager = new LinearLayoutManager(context);
        questionList.setLayoutManager(layoutManager);
        // The adapter wraps the questions list itself, so the tasks update it by changing that
        // list and calling notifyDataSetChanged; they also attach it to the view the first time a
        // load finishes.
        adapter = new QuestionAdapter(context, questions);

        // 专家轮播图
        pager = (ViewPager) findViewById(R.id.pager);
    }

    private void setListeners() {
        questionList.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        questionList.setRefreshListener(this);
        // 10 is handed to SuperRecyclerView as its load-more threshold; each request appends the
        // page that follows lastId.
        questionList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                if (noMoreData == false) {
                    if (category == -1) {   //加载更多我的提问
                        if (!noMoreData) {
                            new QuestionListTask(1).execute();
                        }
                    } else {    //加载更多问题类别
                        if (!noMoreData) {
                            new CategoryQuestionTask(1).execute();
                        }
                    }
                } else {
                    // With nothing left to load, the more-progress indicator the view has just
                    // shown is hidden again.
                    questionList.hideMoreProgress();
                }
            }
        }, 10);

        adapter.setOnItemClickListener(new QuestionAdapter.QuestionItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes questions, the same list the adapter shows; the current title
                // is passed as the back label for the detail screen.
                Intent detailIntent = new Intent(context, QuestionDetailActivity.class);
                // 向详情界面传递问题详情Url
                detailIntent.putExtra("url", questions.get(position).getUrl());
                detailIntent.putExtra("back", title);
                startActivity(detailIntent);
            }
        });

        // 右上角提问按钮
        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AskActivity gets type 0 and the category as text, which is "-1" in the parent's
                // own questions mode.
                Intent askIntent = new Intent(context, AskActivity.class);
                askIntent.putExtra("type", 0);
                askIntent.putExtra("question_class", "" + category);
                startActivity(askIntent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Each call starts a new task with load type 0, choosing the endpoint by mode.
        if (category == -1) {   //是“我提问的”
            if (questions != null && adapter != null) {
                new QuestionListTask(0).execute();
            }
        } else {
            if (questions != null && adapter != null) {
                new CategoryQuestionTask(0).execute();
            }
        }
    }

    /**
     * 使轮播图自动轮播的任务定义，定时给予处理程序一个信息
     * 信息内容为轮播图的下一张
     */
    private class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread, so it only counts and posts; the page change happens in
            // pagerHandler on the main thread.
            tickCount++;
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = tickCount;
            pagerHandler.sendMessage(message);
        }
    }

    /**
     * 按问题类别加载问题列表的异步任务
     */
    class CategoryQuestionTask extends
            AsyncTask<String, Integer, String> {
        // 请求起始位置是0还是其他（即是第一次加载还是加载更多页面）
        private int loadType;

        /**
         * 构造函数，根据所需要的数值初始化实例以便进行数据调用和更新,其中参数 1 代表增量更新，0 代表初始化全部更新
         */
        public CategoryQuestionTask(int type) {
            loadType = type;
        }

        @Override
        protected void onPreExecute() {
            // 请求之前检查网络连接
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToast(R.string.network_connection_error);
                if (questionList.getAdapter() == null) {
                    questionList.setAdapter(adapter);
                }
                if (loadType == 0) {
                    questionList.showRecycler();
                } else {
                    questionList.hideMoreProgress();
                }
                // 网络连接断开时取消请求
                cancel(true);
            }
        }

        /**
         * 在后台联网请求问题数据
         * @return 网络请求获得的原始结果字符串
         */
        @Override
        protected String doInBackground(String... args) {
            // Runs on AsyncTask's worker thread, so the blocking api calls in fetchFromServer stay
            // off the main thread.
            return fetchFromServer(args);
        }

        /**
         * 从服务器请求问题列表
         * @return 表示页面返回结果的字符串
         */
        protected String fetchFromServer(String... params) {
            String fromInternet = null;
            if (loadType == 0) {
                // Cleared before a full reload so that load-more works again after the list had
                // reached its end.
                noMoreData = false;
                fromInternet = api.getQuestionList(
                        AppPrefs.loginPrefs.getString("parentsid",
                                ""), AppPrefs.loginPrefs
                                .getString("parentspwd", ""), ""
                                + category);
            } else {

                // Load-more sends the category together with lastId as the paging cursor.
                fromInternet = api.loadMoreQuestions(
                        AppPrefs.loginPrefs.getString("parentsid",
                                ""), AppPrefs.loginPrefs
                                .getString("parentspwd", ""), ""
                                + category, "" + lastId);
            }
            return fromInternet;
        }

        /**
         * 任务完成之后根据所得字符串更新当前列表
         */
        protected void showResult(String result) {
            // A null result counts as a failed request: the current items stay, and the adapter is
            // only attached or refreshed.
            if (result == null) {
                showToast(R.string.network_connection_error);
                if (questionList.getAdapter() == null) {
                    questionList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // 首先进行轮播图的加载，先判断一开始有没有，没有则创建，否则只更新适配器就行
                    JSONArray expertArray = jsonObj.optJSONArray("expertlist");
                    // 如果请求到了的话更新轮播图
                    if (expertArray != null) {
                        if (loadType == 0) {
                            experts.clear();
                        }
                        for (int i = 0; i < expertArray.length(); i++) {
                            ProfessorBean professor = new ProfessorBean();
                            professor.id = expertArray.getJSONObject(i).optInt("id");
                            professor.nickName = expertArray.getJSONObject(i).optString("nickname");
                            professor.professorName = expertArray.getJSONObject(i).optString("username");
                            // The server gives a relative picture path, which is prefixed with the
                            // fixed media host.
                            professor.professorPic = "http://media.nursery.example" + expertArray.getJSONObject(i).optString("userpic");
                            experts.add(professor);
                        }

                        // The pager adapter, the indicator and their link are created on the first
                        // expert response only; later responses just notify the shared experts
                        // list.
                        if (expertPagerAdapter == null) {
                            expertPagerAdapter = new ProfessorPagerAdapter(getSupportFragmentManager(), experts);
                            pager.setAdapter(expertPagerAdapter);
                            indicator = (CirclePageIndicator) findViewById(R.id.indicator);
                            indicator.setViewPager(pager);
                        } else {
                            //对于之前创建好的轮播图，更新它的适配器就行
                            expertPagerAdapter.notifyDataSetChanged();
                        }
                        // 轮播图有内容且计时器未开启时，开启自动轮播
                        if (experts.size() != 0 && autoScrollTimer == null && !isFinishing()) {
                            autoScrollTimer = new Timer(true);
                            autoScrollTimer.schedule(new AutoScrollTask(), 4000, 4000);
                        }
                    }     //否则就用之前的（如果此前也没有的话那就只显示一开始默认值）

                    JSONArray jsonArray = jsonObj.optJSONArray("questionlist");
                    //判断有没有新的问题加载
                    if (jsonArray == null || jsonArray.length() == 0) {    //已经加载不到更多了
                        noMoreData = true;
                        if (questionList.getAdapter() == null) {
                            questionList.setAdapter(adapter);
                        }
                    } else {    //有新的问题加载出来
                        // A full reload clears the list only here, after the server has returned
                        // items; a load-more appends to the end in server order.
                        if (loadType == 0) {
                            questions.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QuestionBean bean = new QuestionBean();
                            bean.setId(jsonArray.getJSONObject(i).optInt("id"));
                            bean.setTitle(jsonArray.getJSONObject(i).optString("title"));
                            bean.setParentName(jsonArray.getJSONObject(i).optString("parentsname"));
                            // 问题被提出时的日期
                            bean.setDate(jsonArray.getJSONObject(i).optLong("date"));
                            bean.setQuestionClass(jsonArray.getJSONObject(i).optInt("question_class"));
                            bean.setAnswerName(jsonArray.getJSONObject(i).optString("answer_name"));
                            bean.setParentsAvatar(jsonArray.getJSONObject(i).optString("parentsavatar"));
                            bean.setUrl(jsonArray.getJSONObject(i).optString("url"));
                            questions.add(bean);
                        }
                    }
                    // 记录最后一个问题的id，用于加载更多
                    if (questions.size() != 0) {
                        // For example, after loading ids 30, 29 and 28, the next load-more sends
                        // 28 as lastId.
                        lastId = questions.get(questions.size() - 1).getId();
                    }
                    adapter.notifyDataSetChanged();
                    // 保证适配器只被设置一次
                    if (questionList.getAdapter() == null) {
                        questionList.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    // A response that fails to parse is only printed as a stack trace.
                    e.printStackTrace();
                }
            }
        }

        /**
         * 这个函数在doInBackground得到返回值之后自动被调用
         */
        @Override
        protected void onPostExecute(final String result) {
            // Runs on the main thread, so showResult can change the list, adapter and pager
            // directly.
            showResult(result);
        }
    }

    /**
     * 加载“我提问的”问题列表的异步任务
     */
    class QuestionListTask extends
            AsyncTask<String, Integer, String> {
        // 请求起始位置是0还是其他（即是第一次加载还是加载更多页面）
        private int loadType;

        /**
         * 构造函数，根据所需要的数值初始化实例以便进行数据调用和更新,其中参数 1 代表增量更新，0 代表初始化全部更新
         */
        public QuestionListTask(int type) {
            loadType = type;
        }

        /**
         * Same offline check as CategoryQuestionTask, made on the main thread before any request.
         */
        @Override
        protected void onPreExecute() {
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToast(R.string.network_connection_error);
                if (questionList.getAdapter() == null) {
                    questionList.setAdapter(adapter);
                }
                if (loadType == 0) {
                    questionList.showRecycler();
                } else {
                    questionList.hideMoreProgress();
                }
                // 网络连接断开时取消请求
                cancel(true);
            }
        }

        /**
         * 在后台联网请求问题数据
         * @return 网络请求获得的原始结果字符串
         */
        @Override
        protected String doInBackground(String... args) {
            return fetchFromServer(args);
        }

        /**
         * 从服务器请求“我提问的”问题列表
         * @return 表示页面返回结果的字符串
         */
        protected String fetchFromServer(String... params) {
            String fromInternet = null;
            if (loadType == 0) {
                // Cleared before a full reload so that paging can resume after the end had been
                // reached.
                noMoreData = false;
                fromInternet = api.getMyQuestionList(
                        AppPrefs.loginPrefs.getString("parentsid",
                                ""), AppPrefs.loginPrefs
                                .getString("parentspwd", ""));
            } else {

                // The parent's own questions page by lastId alone, without a category.
                fromInternet = api.loadMoreMyQuestions(
                        AppPrefs.loginPrefs.getString("parentsid",
                                ""), AppPrefs.loginPrefs
                                .getString("parentspwd", ""), "" + lastId);
            }
            return fromInternet;
        }

        /**
         * 任务完成之后根据所得字符串更新当前列表
         */
        protected void showResult(String result) {
            // A null result counts as a failed request; the items already shown are kept.
            if (result == null) {

                if (questionList.getAdapter() == null) {
                    questionList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                showToast(R.string.network_connection_error);
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // Unlike the category task, this one reads no expertlist, so the banner is
                    // never filled in this mode.
                    JSONArray jsonArray = jsonObj.optJSONArray("questionlist");
                    //判断有没有新的问题加载
                    if (jsonArray == null || jsonArray.length() == 0) {    //已经加载不到更多了
                        noMoreData = true;
                        if (questionList.getAdapter() == null) {
                            questionList.setAdapter(adapter);
                        }
                    } else {    //有新的问题加载出来
                        if (loadType == 0) {
                            questions.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QuestionBean bean = new QuestionBean();
                            bean.setId(jsonArray.getJSONObject(i).optInt("id"));
                            bean.setTitle(jsonArray.getJSONObject(i).optString("title"));
                            bean.setParentName(jsonArray.getJSONObject(i).optString("parentsname"));
                            // 问题被提出时的日期
                            bean.setDate(jsonArray.getJSONObject(i).optLong("date"));
                            bean.setQuestionClass(jsonArray.getJSONObject(i).optInt("question_class"));
                            bean.setAnswerName(jsonArray.getJSONObject(i).optString("answer_name"));
                            bean.setParentsAvatar(jsonArray.getJSONObject(i).optString("parentsavatar"));
                            bean.setUrl(jsonArray.getJSONObject(i).optString("url"));
                            // A non-empty file_path becomes an absolute voice URL under the media
                            // host; an empty or missing one stores null, so voice presence can be
                            // tested against null.
                            if (!jsonArray.getJSONObject(i).optString("file_path").equals("")) {
                                bean.setVoicePath("http://media.nursery.example"
                                        + jsonArray.getJSONObject(i).optString("file_path"));
                            } else {
                                bean.setVoicePath(null);
                            }
                            questions.add(bean);
                        }
                    }
                    // 记录最后一个问题的id，用于加载更多
                    if (questions.size() != 0) {
                        // Same cursor rule as the category task: the id of the last item shown
                        // becomes the next load-more's lastId.
                        lastId = questions.get(questions.size() - 1).getId();
                    }
                    adapter.notifyDataSetChanged();
                    // 保证适配器只被设置一次
                    if (questionList.getAdapter() == null) {
                        questionList.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    // A response that fails to parse is only printed as a stack trace.
                    e.printStackTrace();
                }
            }
        }

        /**
         * 这个函数在doInBackground得到返回值之后自动被调用
         */
        @Override
        protected void onPostExecute(final String result) {
            showResult(result);
        }
    }
}

/*
 * Shows a paged list of circle items that the user can open, comment on and like. onCreate reads
 * an optional title, opens a cache and wires the list, then loads the first page through
 * LoadCirclesTask(0); pull-to-refresh does the same, and scrolling near the end runs
 * LoadCirclesTask(-1) with lastItemId as the paging cursor. fetchCircles reads the cache when
 * offline and the API otherwise. parseCircles stores the first page in the cache and turns the
 * JSON into CircleItem objects in the shared circles list. Comment and like actions post to the
 * API and, on success, edit the matching CircleItem in place, refresh the adapter and send message
 * 1 to GrowthNoteActivity's refresh handler when its instance is set.
 */
package com.draroren.xqjyp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.GrowthMultiAdapter;
import com.draroren.xqjyp.api.GrowthApi;
import com.draroren.xqjyp.cache.CacheFactory;
import com.draroren.xqjyp.cache.CacheStore;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知列表
 *
 */
public class Notices extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SuperRecyclerView listView;//需要设置onrefresh事件 列表视图
    private LinearLayoutManager layoutManager;
    private GrowthMultiAdapter adapter;
    private TextView titleView;
    private GrowthApi noticeApi;
    /**
     * Id of the last item in circles after each successful parse, sent to loadMoreCircles so the
     * next page starts after it; it stays 0 until a parse fills the list.
     */
    private int lastItemId;
    private Context context;
    private String title;
    private String language;
    private CacheStore dataCache;
    /**
     * This same list object is handed to the adapter and is only cleared or appended to here, each
     * time followed by notifyDataSetChanged.
     */
    private ArrayList<CircleItem> circles = new ArrayList<>();
    /**
     * Set true when offline or when a reply has no "data" array, and reset only by an online
     * first-page load; while true, scroll requests for more are dropped.
     */
    private boolean isEndReached = false;
    /**
     * Cache slot that holds the raw first-page reply for offline display.
     */
    private int cacheKey = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_common_list);
        context = this;
        // May be null or empty; initViews then falls back to the default notice title, and the
        // final value is also passed on to the detail screen.
        this.title = getIntent().getStringExtra("title");
        dataCache = CacheFactory.create(context);
        initViews();
        setupListeners();
        // Runs after initViews and setupListeners because onRefresh needs the adapter, and the
        // list should already have its listeners when the first page arrives.
        onRefresh();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (SuperRecyclerView) findViewById(R.id.notice_list);
        layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);
        adapter = new GrowthMultiAdapter(context, circles);
        if (title == null || title.equals("")) {
            title = getResources().getString(R.string.title_notice);
        }
        titleView.setText(title);
        language = getCurrentLanguage();
        noticeApi = new GrowthApi(language);
        // The progress view stays until parseCircles calls showRecycler on one of its paths.
        listView.showProgress();
    }


    @Override
    public void onRefresh() {
        // Both values exist once initViews has run, so this guard only skips a refresh requested
        // before the adapter was built.
        if (circles != null && adapter != null) {
            new LoadCirclesTask(0).execute();
        }
    }

    private void setupListeners() {

        setHeaderLeft("");
        listView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        listView.setRefreshListener(this);
        // When the end has already been reached, only the more-spinner is hidden, so no request
        // for a further page is sent.
        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                if (!isEndReached) {
                    new LoadCirclesTask(-1).execute();
                } else {
                    listView.hideMoreProgress();
                }
            }
        }, 1);
        adapter.setOnItemClickListener(new GrowthMultiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CircleItem growth) {
                // The tapped item and the screen title go to the detail screen as extras.
                Intent intent = new Intent(Notices.this.context, GrowthPicDetailActivity.class);
                intent.putExtra("growth", growth);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
        adapter.setOnCommentActionListener(new GrowthMultiAdapter.OnCommentActionListener() {
            @Override
            public void onCommentAction(final CircleItem growth, final int position, String commentContent, boolean isDelete, final CircleItem.Comment comment) {
                // The delete path opens the options dialog only for comments whose username equals
                // the stored dynamic_username, so tapping someone else's comment does nothing. In
                // the dialog, the first option deletes and the second falls through the switch and
                // just closes it.
                if (isDelete) {
                    if (comment.getUsername().equals(AppPrefs.loginPrefs.getString("dynamic_username",""))) {
                        String[] options = new String[]{"删除", "取消"};
                        new AlertDialog.Builder(context).setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        deleteComment(growth,comment);
                                        break;
                                }
                            }
                        }).create().show();
                    }
                }else {
                    addComment(growth, commentContent);
                }
            }
        });
        adapter.setOnLikeClickListener(new GrowthMultiAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(CircleItem growth, boolean isChecked, int position) {
                toggleLike(growth);
            }
        });

    }

    /**
     * 删除自己评论
     */
    private void deleteComment(final CircleItem circle, final CircleItem.Comment comment) {
        // A delete goes through the same postComment call as an add: a circle id of -1, null
        // content and the comment id as a string, whereas addComment passes the circle id and
        // content with a null comment id. An error reply reaches the empty onError, so the list
        // stays as it was.
        noticeApi.postComment(
                AppPrefs.loginPrefs.getString("parentsid",""),
                AppPrefs.loginPrefs.getString("parentspwd",""),
                -1,
                null,
                comment.getId()+"",
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getString("status").equals("success")) {
                                showToast(json.getString("info"));

                                // The local item is changed to match the server instead of
                                // reloading. The comment is removed, the count goes down by one,
                                // and the has-comments flag is derived from the new count: for
                                // example 1 becomes 0 and the flag turns false.
                                circle.getComment_list().remove(comment);
                                circle.setComment_nums(circle.getComment_nums()-1);
                                if (circle.getComment_nums() == 0) {
                                    circle.setHasComments(false);
                                } else {
                                    circle.setHasComments(true);
                                }

                                adapter.notifyDataSetChanged();
                                // Lets a live GrowthNoteActivity refresh its copy, because the
                                // item was changed only here.
                                if (GrowthNoteActivity.instance != null) GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void addComment(final CircleItem circle, final String commentContent){
        noticeApi.postComment(
                AppPrefs.loginPrefs.getString("parentsid",""),
                AppPrefs.loginPrefs.getString("parentspwd",""),
                circle.getId(),
                commentContent,
                null,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    public void onResponse(String response, int id) {

                        try {
                            JSONObject json = new JSONObject(response);
                            // Unlike delete, the server's info message is shown whether or not the
                            // status is "success".
                            showToast(json.getString("info"));
                            if (json.getString("status").equals("success")) {
                                // optInt gives 0 when the reply has no comment id.
                                int commentId = json.optInt("commentid");
                                if (circle.isHasComments()) {
                                    // The local comment list grows only while the count is below
                                    // 3; after that only the counter rises. For example, a count
                                    // of 2 adds a third comment and becomes 3, and the next
                                    // comment makes the count 4 with the list unchanged.
                                    if (circle.getComment_nums() < 3) {
                                        circle.getComment_list().add(createComment(commentId));
                                        circle.setComment_nums(circle.getComment_nums() + 1);
                                    } else {
                                        circle.setComment_nums(circle.getComment_nums() + 1);
                                    }
                                } else {
                                    // The first comment on an item gets a new one-element list
                                    // instead of being appended, and the flag and count are set
                                    // directly to true and 1.
                                    ArrayList<CircleItem.Comment> commentList = new ArrayList<>();
                                    commentList.add(createComment(commentId));
                                    circle.setComment_list(commentList);
                                    circle.setHasComments(true);
                                    circle.setComment_nums(1);
                                }
                                adapter.notifyDataSetChanged();
                                if (GrowthNoteActivity.instance != null) GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Builds an inner Comment tied to this circle, holding the server's id, the
                    // typed text and the stored username; its commentid field is left unset.
                    private CircleItem.Comment createComment(int id) {
                        CircleItem.Comment comment = circle.new Comment();
                        comment.setId(id);
                        comment.setContent(commentContent);
                        comment.setUsername(AppPrefs.loginPrefs.getString("dynamic_username",""));
                        return comment;
                    }
                }
        );
    }

    /**
     * The server flips the like state, and the local item is only changed after a "success" reply.
     */
    private void toggleLike(final CircleItem growth ) {
        noticeApi.toggleLike(
                AppPrefs.loginPrefs.getString("parentsid",""),
                AppPrefs.loginPrefs.getString("parentspwd",""),
                growth.getId(),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    public void handleResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getString("status").equals("success")) {
                                showToast(json.getString("info"));
                                updateLikeState();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    private void updateLikeState() {
                        // Flips the like flag: 1 becomes 0 and any other value becomes 1.
                        growth.setIs_likes(growth.getIs_likes() == 1 ? 0 : 1);

                        // An item without likes gets a fresh empty list, so the search below and
                        // the add that may follow have a list to work on.
                        if (!growth.isHasLikes()) {
                            ArrayList<CircleItem.Like> likeList = new ArrayList<>();
                            growth.setLikes_list(likeList);
                        }
                        String jobName = AppPrefs.loginPrefs.getString("dynamic_username","");
                        String userid = AppPrefs.loginPrefs.getString("parentsid", "");
                        boolean isExist = false;
                        // The user's own like is found by comparing parentsid with each like's
                        // userid as text, so "42" matches userid 42. Removing it inside the
                        // for-each is followed at once by break, so iteration never resumes over
                        // the changed list.
                        for (CircleItem.Like bean : growth.getLikes_list()) {
                            if (userid.equals(bean.getUserid() + "")) {
                                growth.getLikes_list().remove(bean);
                                if (growth.getLikes_list().size() == 0) {
                                    growth.setHasLikes(false);
                                } else {
                                    growth.setHasLikes(true);
                                }
                                isExist = true;
                                break;
                            }
                        }

                        if (!isExist) {
                            CircleItem.Like like = growth.new Like();
                            like.setUsername(jobName);
                            // parentsid must parse as an integer here, because it is stored as the
                            // numeric userid of the new like.
                            like.setUserid(Integer.valueOf(userid));
                            growth.getLikes_list().add(like);
                            growth.setHasLikes(true);
                        }

                        adapter.notifyDataSetChanged();
                        if (GrowthNoteActivity.instance != null) GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);
                    }
                }
        );

    }


    /**
     * 加载朋友圈数据
     */
    public class LoadCirclesTask extends AsyncTask<String, Integer, String> {
        /**
         * 0 loads the first page (refresh) and -1 loads the next page; any other value matches no
         * switch case, so no request is made and the result is null.
         */
        Integer loadStatus = 0;
        boolean isLoading = false;
        /**
         * Set on the UI thread in onPreExecute and read by fetchCircles on the background thread.
         */
        boolean offline = false;

        public LoadCirclesTask(int loadStatus) {
            this.loadStatus = loadStatus;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchCircles(params);
        }

        @Override
        protected void onPostExecute(String result) {
            parseCircles(result);
        }

        @Override
        protected void onPreExecute() {

            if (NetworkUtils.getNetworkType(context) == 0) {
                offline = true;
            } else {
                offline = false;
            }

        }

        protected String fetchCircles(String... params) {
            String dataString = null;
            if (offline) {
                // Offline, only a first-page load returns data, read from the cache; a next-page
                // load gets null. Marking the end stops further next-page requests until an online
                // refresh clears the flag.
                dataString = loadStatus.intValue() == 0 ? dataCache.load(cacheKey) : null;
                isEndReached = true;
            } else {
                switch (loadStatus) {
                    case -1:
                        // lastItemId from the previous parse is the cursor, so next-page loads
                        // depend on a first page having been parsed.
                        dataString = noticeApi.loadMoreCircles(
                                AppPrefs.loginPrefs.getString("parentsid",""),
                                AppPrefs.loginPrefs.getString("parentspwd",""),
                                AppPrefs.loginPrefs.getInt("classid",0),
                                1, lastItemId);
                        break;
                    case 0:
                        // An online refresh clears the end flag, so paging can resume after an
                        // offline session or a reply with no data.
                        isEndReached = false;
                        dataString = noticeApi.getCircleList(
                                AppPrefs.loginPrefs.getString("parentsid",""),
                                AppPrefs.loginPrefs.getString("parentspwd",""),
                                AppPrefs.loginPrefs.getInt("classid",0),
                                1);
                        break;
                }
            }
            return dataString;
        }

        protected void parseCircles(String result) {
            // A null result comes from an offline next-page load, an empty cache or a null reply;
            // the list is still shown and the more-spinner is stopped so the UI does not stay
            // busy.
            if (result == null) {
                if (listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                }
                listView.showRecycler();
                listView.hideMoreProgress();
            } else {
                try {
                    if (loadStatus.intValue() != 0) {
                        // only the first page is kept for offline use; a later page (or its empty end reply) would replace it
                    } else if (!dataCache.isCached(cacheKey)) {
                        // The reply is stored before it is parsed, so a first-page reply that
                        // later fails to parse still replaces the cached copy.
                        dataCache.save(cacheKey, result);
                    } else {
                        dataCache.update(cacheKey, result);
                    }

                    JSONObject json = new JSONObject(result);
                    JSONArray jsonBlogs = json.optJSONArray("data");

                    // A reply with no "data" array marks the end of paging. On a first-page load
                    // the list is not cleared in this case, so the items already shown stay.
                    if (jsonBlogs == null) {
                        isEndReached = true;
                        listView.hideMoreProgress();
                        if (listView.getAdapter() == null) {
                            listView.setAdapter(adapter);
                        }
                    } else {
                        if (loadStatus.intValue() == 0) {
                            // Only a refresh clears the list; a next-page load appends after the
                            // existing items.
                            circles.clear();
                        }
                        for (int i = 0; i < jsonBlogs.length(); i++) {
                            CircleItem growth = new CircleItem();
                            growth.setId(jsonBlogs.getJSONObject(i).optInt("id"));
                            growth.setPicPath(jsonBlogs.getJSONObject(i).optString("pic_path"));
                            growth.setComment_nums(jsonBlogs.getJSONObject(i).optInt("comment_nums"));
                            growth.setVideoPath(jsonBlogs.getJSONObject(i).optString("video_path"));
                            growth.setAddTime(jsonBlogs.getJSONObject(i).optLong("addtime"));
                            growth.setDiaryId(jsonBlogs.getJSONObject(i).optInt("diaryid"));
                            growth.setCaption(jsonBlogs.getJSONObject(i).optString("caption"));
                            growth.setChildId(jsonBlogs.getJSONObject(i).optInt("childid"));
                            growth.setRecordSortid(jsonBlogs.getJSONObject(i).optInt("recordsortid"));
                            growth.setTypeId(jsonBlogs.getJSONObject(i).optInt("typeid"));
                            growth.setCaption(jsonBlogs.getJSONObject(i).optString("caption"));
                            growth.setClassId(jsonBlogs.getJSONObject(i).optInt("classid"));
                            growth.setUserTyperid(jsonBlogs.getJSONObject(i).optInt("usertyperid"));
                            growth.setUserId(jsonBlogs.getJSONObject(i).optInt("userid"));
                            growth.setIsBanji(jsonBlogs.getJSONObject(i).optInt("is_banji"));
                            growth.setcId(jsonBlogs.getJSONObject(i).optInt("cid"));
                            growth.setClassPicPath(jsonBlogs.getJSONObject(i).optString("class_pic_path"));
                            growth.setIsDelete(jsonBlogs.getJSONObject(i).optInt("is_delete"));
                            // The avatar and picture paths in the reply are relative, so a fixed
                            // media host is put in front of them.
                            growth.setAvatar("http://media.school-app.example" + jsonBlogs.getJSONObject(i).optString("avatar"));
                            growth.setUserName(jsonBlogs.getJSONObject(i).optString("username"));
                            growth.setIs_likes(jsonBlogs.getJSONObject(i).optInt("is_likes"));

                            JSONArray jsonchildpic = jsonBlogs.getJSONObject(i).optJSONArray("pic_list");
                            if (jsonchildpic != null) {
                                ArrayList<PictureBean> picList = new ArrayList<PictureBean>();
                                for (int j = 0; j < jsonchildpic.length(); j++) {
                                    PictureBean picBean = new PictureBean();
                                    picBean.setId(jsonchildpic.getJSONObject(j).optString("id"));
                                    picBean.setIsrc("http://media.school-app.example" + jsonchildpic.getJSONObject(j).optString("pic_path"));
                                    picBean.setPicwidth(jsonchildpic.getJSONObject(j).optInt("picwidth"));
                                    picBean.setPicheight(jsonchildpic.getJSONObject(j).optInt("picheight"));
                                    picList.add(picBean);
                                }
                                growth.setChildpic(picList);
                            }

                            JSONArray jsonLikesList = jsonBlogs.getJSONObject(i).optJSONArray("likes_list");
                            if (jsonLikesList != null) {
                                ArrayList<CircleItem.Like> likeList = new ArrayList<>();
                                for (int j = 0; j < jsonLikesList.length(); j++) {
                                    // The has-likes flag is set inside the loop, so an empty likes
                                    // array leaves it at the new CircleItem's default; comments
                                    // follow the same rule below.
                                    growth.setHasLikes(true);
                                    CircleItem.Like like = growth.new Like();
                                    like.setLikesid(jsonLikesList.getJSONObject(j).optInt("likesid"));
                                    like.setLikes_type(jsonLikesList.getJSONObject(j).optInt("likes_type"));
                                    like.setUsername(jsonLikesList.getJSONObject(j).optString("username"));
                                    like.setUserid(jsonLikesList.getJSONObject(j).optInt("userid"));
                                    likeList.add(like);
                                }
                                growth.setLikes_list(likeList);
                            }

                            JSONArray jsonCommentList = jsonBlogs.getJSONObject(i).optJSONArray("comment_list");
                            if (jsonCommentList != null) {
                                ArrayList<CircleItem.Comment> commentList = new ArrayList<>();
                                for (int j = 0; j < jsonCommentList.length(); j++) {
                                    growth.setHasComments(true);
                                    CircleItem.Comment comment = growth.new Comment();
                                    comment.setId(jsonCommentList.getJSONObject(j).optInt("id"));
                                    comment.setCommentid(jsonCommentList.getJSONObject(j).optInt("commentid"));
                                    comment.setContent(jsonCommentList.getJSONObject(j).optString("content"));
                                    comment.setUsername(jsonCommentList.getJSONObject(j).optString("username"));
                                    commentList.add(comment);
                                }
                                growth.setComment_list(commentList);
                            }
                            circles.add(growth);
                        }
                        // An empty result keeps the previous cursor.
                        if (circles.size() != 0) {
                            lastItemId = circles.get(circles.size() - 1).getId();
                        }
                        adapter.notifyDataSetChanged();
                        if (listView.getAdapter() == null) {
                            listView.setAdapter(adapter);
                        }
                        listView.showRecycler();
                    }
                } catch (JSONException e) {
                    // On a JSON error the items parsed before the failure stay in circles, but the
                    // adapter is not notified here; the list is shown and the spinner stopped.
                    e.printStackTrace();
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                    listView.showRecycler();
                    listView.hideMoreProgress();
                }
            }

        }
    }
}

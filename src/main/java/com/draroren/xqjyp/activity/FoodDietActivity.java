/*
 * Shows a scrolling list of records loaded from GrowthApi, with pull-to-refresh, load-more paging,
 * comments and likes. onCreate builds the views and listeners, creates the API client and then
 * calls onRefresh. onRefresh and the load-more listener each start a FetchDietTask. The task
 * fetches JSON in the background, then parses it on the main thread into circleItems, the list the
 * adapter shares. Comment and like actions call the server and, on success, edit the matching
 * CircleItem in place, refresh the adapter and notify GrowthNoteActivity when it has an instance.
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
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.GrowthMultiAdapter;
import com.draroren.xqjyp.api.GrowthApi;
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
 * Works as its own refresh listener, so a swipe calls onRefresh; all network results come back to
 * the main thread and edit the same circleItems list.
 */
public class FoodDietActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = FoodDietActivity.class.getSimpleName();

    /**
     * Header button found by id tv_right once setHeaderRight has placed its image; a tap opens
     * NutritionActivity.
     */
    TextView rightTextView;//右上角按钮

    /**
     * Set when a response has no "data" array, which stops later load-more requests; the refresh
     * path in requestData clears it again.
     */
    private boolean noMoreData = false;
    private String accountId;
    private int pageSize = 4;
    private GrowthApi circleApi;
    private GrowthMultiAdapter adapter;
    /**
     * The same list instance is given to the adapter, so every change must be followed by
     * adapter.notifyDataSetChanged.
     */
    private ArrayList<CircleItem> circleItems;//成长记录列表
    /**
     * Id of the last item after each parsed load, sent as the paging cursor for load-more; it
     * stays 0 until the first load adds items.
     */
    private int lastItemId;

    private SuperRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private String title;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teach_plan);
        Log.e("oncreate", "oncreate");
        context = this;
        title = getIntent().getStringExtra("title");
        // initViews must run before setListeners, because the listeners attach to rightTextView,
        // recyclerView and adapter, which are created there.
        initViews();
        setListeners();
        accountId = getLanguage();
        // circleApi must exist before onRefresh, since the task's background step calls it.
        circleApi = new GrowthApi(accountId);
        // The first load uses the refresh path (type 2), which also fills lastItemId for later
        // paging.
        onRefresh();
    }


    private void initViews() {
        setHeaderTitle(title);
        setHeaderRight(R.drawable.btn_home_food_diet_nutrition);
        rightTextView = (TextView) findViewById(R.id.tv_right);
        recyclerView = (SuperRecyclerView) findViewById(R.id.rv_baby);
        circleItems = new ArrayList<>();
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GrowthMultiAdapter(context, circleItems);
        recyclerView.setAdapter(adapter);
        // The progress view stays up until showResult calls showRecycler, whether the load
        // succeeds or fails.
        recyclerView.showProgress();

    }

    private void setListeners() {
        setHeaderLeft("");
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nutritionIntent = new Intent(context, NutritionActivity.class);
                startActivity(nutritionIntent);
            }
        });

        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        recyclerView.setRefreshListener(this);
        // When noMoreData is set, only the footer spinner is hidden so it does not stay on screen;
        // the 10 is passed to the library as its trigger threshold.
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                if (!noMoreData) {
                    // Type 1 appends the next page after lastItemId rather than replacing the
                    // list.
                    new FetchDietTask(1).execute(new String[0]);
                } else {
                    recyclerView.hideMoreProgress();
                }
            }
        }, 10);

        adapter.setOnItemClickListener(new GrowthMultiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CircleItem growth) {
                Intent intent = new Intent(context, GrowthPicDetailActivity.class);
                // putExtra accepts the CircleItem, so the type is Serializable or Parcelable; the
                // detail screen receives a copy, not this list's object.
                intent.putExtra("growth", growth);
                intent.putExtra("title", getResources().getString(R.string.title_teachplan_detail));
                startActivity(intent);
            }
        });

        adapter.setOnCommentActionListener(new GrowthMultiAdapter.OnCommentActionListener() {
            @Override
            public void onCommentAction(final CircleItem growth, int position, String commentContent, boolean isDelete, final CircleItem.Comment comment) {
                // isDelete marks a tap on an existing comment. The dialog only appears for
                // comments whose username equals the stored dynamic_username; taps on other users'
                // comments do nothing.
                if (isDelete) {
                    if (comment.getUsername().equals(AppPrefs.loginPrefs.getString("dynamic_username", ""))) {
                        final String[] items = new String[]{"删除", "取消"};
                        new AlertDialog.Builder(context)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Index 0 is the delete entry; index 1 (cancel) falls
                                        // through and only closes the dialog.
                                        switch (which) {
                                            case 0:
                                                deleteComment(growth, comment);
                                                break;
                                        }
                                    }
                                }).create().show();
                    }
                } else {
                    // Otherwise commentContent is the new text to post on this record.
                    addComment(growth, commentContent);
                }
            }
        });

        adapter.setOnLikeClickListener(new GrowthMultiAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(CircleItem growth, boolean isChecked, int position) {
                // isChecked and position are not used; the new state comes from flipping is_likes
                // after the server confirms.
                toggleLike(growth);
            }
        });

    }

    @Override
    public void onRefresh() {
        // Guards against a call before initViews has created the list and adapter.
        if (circleItems == null || adapter == null) return;
        new FetchDietTask(2).execute(new String[0]);
    }


    /**
     * 删除评论
     */
    private void deleteComment(final CircleItem circle, final CircleItem.Comment comment) {
        // Sends the comment id as a string, with -1 and null in the record and content slots that
        // addComment fills. On success the Comment object is removed from the item and the count
        // drops; for example, a count of 1 becomes 0, which clears hasComments.
        circleApi.commentAction(
                AppPrefs.loginPrefs.getString("parentsid", ""),
                AppPrefs.loginPrefs.getString("parentspwd", ""),
                -1,
                null,
                "" + comment.getId(),
                new StringCallback() {
                    // Network errors are ignored, so the item and the list stay unchanged and no
                    // message is shown.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        // The callback delivers the response body as an Object, so it is cast to
                        // String before parsing.
                        handleResponse((String) o, i);
                    }

                    public void handleResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getString("status").equals("success")) {// 删除评论成功
                                showToast(json.getString("info"));
                                circle.getComment_list().remove(comment);
                                circle.setComment_nums(circle.getComment_nums() - 1);
                                if (circle.getComment_nums() == 0) {
                                    circle.setHasComments(false);// 没有评论了
                                } else {
                                    circle.setHasComments(true);
                                }
                                adapter.notifyDataSetChanged();
                                // Sent only when GrowthNoteActivity.instance is set (it may never have been opened); the same
                                // notice is sent after adding a comment and after liking.
                                if (GrowthNoteActivity.instance != null) GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);//删除评论后通知成长记录页更新数据
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON, or that lacks "status", is only
                            // logged, and the item is left as it was.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 新增成长记录评论
     */
    private void addComment(final CircleItem circle, final String commentContent) {

        // Posts commentContent for the record's id. On success it adds a local Comment, so the
        // list updates without reloading.
        circleApi.commentAction(
                AppPrefs.loginPrefs.getString("parentsid", ""),
                AppPrefs.loginPrefs.getString("parentspwd", ""),
                circle.getId(),
                commentContent,
                null,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        handleResponse((String) o, i);
                    }

                    public void handleResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The "info" toast comes before the status check, so the server's
                            // message is shown even when the comment is rejected.
                            showToast(json.getString("info"));
                            if (json.getString("status").equals("success")) {
                                // optInt gives 0 when the response has no "commentid", so the
                                // local comment then carries id 0.
                                int commentId = json.optInt("commentid");
                                if (circle.isHasComments()) {
                                    // The local list holds at most three comments while the count
                                    // keeps rising. For example, with 3 comments shown, a new one
                                    // makes the count 4 and the list stays at 3.
                                    if (circle.getComment_nums() < 3) {// 最多只能存3条
                                        circle.getComment_list().add(buildComment(commentId));// 添加评论到列表
                                        circle.setComment_nums(circle.getComment_nums() + 1);
                                    } else {
                                        circle.setComment_nums(circle.getComment_nums() + 1);
                                    }
                                } else {// 第一次添加评论，添加评论列表
                                    // With no comments yet, a fresh one-element list replaces any
                                    // earlier list, so the item starts with a count of exactly 1.
                                    ArrayList<CircleItem.Comment> commentList = new ArrayList<>();
                                    commentList.add(buildComment(commentId));
                                    circle.setComment_list(commentList);
                                    circle.setHasComments(true);
                                    circle.setComment_nums(1);
                                }
                                adapter.notifyDataSetChanged();
                                if (GrowthNoteActivity.instance != null) GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);//评论后通知成长记录页更新数据
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Builds the comment with the stored dynamic_username, so the owner check in
                    // the delete listener later accepts it.
                    private CircleItem.Comment buildComment(int id) {
                        CircleItem.Comment comment = circle.new Comment();
                        comment.setId(id);
                        comment.setContent(commentContent);
                        comment.setUsername(AppPrefs.loginPrefs.getString("dynamic_username", ""));
                        return comment;
                    }
                });
    }

    /**
     * 点赞或取消点赞成长记录
     */
    private void toggleLike(final CircleItem circle) {
        // Sends one like request for the record. The server toggles the like, and updateLikes
        // mirrors that change locally only after a "success" status.
        circleApi.likeAction(
                AppPrefs.loginPrefs.getString("parentsid", ""),
                AppPrefs.loginPrefs.getString("parentspwd", ""),
                circle.getId(),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        handleResponse((String) o, i);
                    }

                    public void handleResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getString("status").equals("success")) {// 点赞或取消点赞成功
                                showToast(json.getString("info"));
                                updateLikes();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    private void updateLikes() {
                        // Flips between 1 and 0; any value other than 1 becomes 1.
                        circle.setIs_likes(circle.getIs_likes() == 1 ? 0 : 1);// 点赞变取消，取消变点赞
                        // Makes sure a list exists before the loop below; while hasLikes is false,
                        // any old list is replaced with an empty one.
                        if (!circle.isHasLikes()) {
                            ArrayList<CircleItem.Like> likeList = new ArrayList<>();
                            circle.setLikes_list(likeList);
                        }
                        String jobName = AppPrefs.loginPrefs.getString("dynamic_username", "");
                        String userid = AppPrefs.loginPrefs.getString("parentsid", "");
                        boolean isExist = false;
                        for (CircleItem.Like bean : circle.getLikes_list()) {
                            // parentsid is stored as a string and Like userid is an int, so both
                            // are compared as strings.
                            if (userid.equals(bean.getUserid() + "")) {// 当前用户已点过赞
                                // Breaking right after the remove ends the for-each, which avoids
                                // a ConcurrentModificationException from going on over the changed
                                // list.
                                circle.getLikes_list().remove(bean);// 取消点赞
                                if (circle.getLikes_list().size() == 0) {
                                    circle.setHasLikes(false);
                                } else {
                                    circle.setHasLikes(true);
                                }
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            CircleItem.Like like = circle.new Like();
                            like.setUsername(jobName);
                            // Integer.valueOf needs parentsid to be a decimal integer; an empty or
                            // non-numeric value throws NumberFormatException.
                            like.setUserid(Integer.valueOf(userid));
                            circle.getLikes_list().add(like);
                            circle.setHasLikes(true);
                        }

                        adapter.notifyDataSetChanged();
                        if (GrowthNoteActivity.instance != null) GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);//点赞后通知成长记录页更新数据
                    }
                });
    }





    /**
     * 加载列表数据：类型 1 为加载更多，2 为刷新
     */
    class FetchDietTask extends AsyncTask {
        /**
         * 1 means load more and 2 means refresh; requestData treats any value other than 1 as a
         * refresh, but only 2 clears the list.
         */
        private int requestType;
        boolean offline = false;

        @Override
        protected Object doInBackground(Object[] os) {
            // execute(new String[0]) passes that String[] as the varargs array, so the cast to
            // String[] succeeds.
            return requestData((String[]) os);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, so showResult may safely change circleItems and the views;
            // the result can be null.
            showResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            if (NetworkUtils.getNetworkType(context) == 0) {
                offline = true;
            } else {
                offline = false;
            }
        }

        public FetchDietTask(int type) {
            requestType = type;
        }

        /**
         * Runs on the background thread and returns the raw response body; showResult handles a
         * null result.
         */
        protected String requestData(String... params) {
            if (requestType == 1) {
                // lastItemId tells the server where the previous page ended.
                return circleApi.getMoreCircleList(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""), AppPrefs.loginPrefs.getInt("classid", 0), 3, lastItemId);//加载更多，传最后一条的id
            } else {
                // noMoreData is cleared here, before the refresh request, so load-more works again
                // after a swipe even if the end had been reached.
                noMoreData = false;
                return circleApi.getCircleList(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""),   AppPrefs.loginPrefs.getInt("classid", 0), 3);//刷新和第一次加载
            }
        }

        protected void showResult(String result) {
            Logger.json(result);
            recyclerView.showRecycler();
            // A null result keeps the current items and only stops the spinners, so a failed load
            // leaves the list as it was.
            if (result == null) {
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }
                recyclerView.hideMoreProgress();
                recyclerView.showRecycler();
                return;
            }
            try {
                if (requestType != 1) {
                }
                JSONObject json = new JSONObject(result);
                JSONArray jsonBlogs = json.optJSONArray("data");

                // A missing or non-array "data" marks the end. This happens before the refresh
                // clear, so a refresh with no data also keeps the old items.
                if (jsonBlogs == null) {//到底了，没数据了
                    noMoreData = true;
                    recyclerView.hideMoreProgress();
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(adapter);
                    }
                    recyclerView.showRecycler();
                    return;
                }

                // The list is cleared only once a valid array has arrived, so a refresh replaces
                // the items while a load-more appends to them.
                if (requestType == 2) {
                    circleItems.clear();
                }

                // Each element becomes one CircleItem; opt* getters give 0 or an empty string for
                // missing keys, so sparse records still parse.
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
                    // The avatar and picture paths from the server are relative, so a fixed base
                    // address is prefixed to each one.
                    growth.setAvatar("http://app.example" + jsonBlogs.getJSONObject(i).optString("avatar"));
                    growth.setUserName(jsonBlogs.getJSONObject(i).optString("username"));
                    growth.setIs_likes(jsonBlogs.getJSONObject(i).optInt("is_likes"));

                    JSONArray jsonchildpic = jsonBlogs.getJSONObject(i).optJSONArray("pic_list");
                    // pic_list is optional; without it the item has no picture list set.
                    if (jsonchildpic != null) {
                        ArrayList<PictureBean> picList = new ArrayList<>();
                        for (int j = 0; j < jsonchildpic.length(); j++) {
                            PictureBean picBean = new PictureBean();
                            picBean.setId(jsonchildpic.getJSONObject(j).optString("id"));
                            picBean.setIsrc("http://app.example" + jsonchildpic.getJSONObject(j).optString("pic_path"));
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
                            // hasLikes is set inside the loop, so it only becomes true when the
                            // array has at least one element; an empty array sets the list but
                            // leaves the flag alone.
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
                            // Like the likes above, hasComments only becomes true when at least
                            // one comment is present.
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

                    circleItems.add(growth);
                }
                // With an empty list the cursor keeps its earlier value, so the next load-more
                // resends the same id.
                if (circleItems.size() != 0) {
                    lastItemId = circleItems.get(circleItems.size() - 1).getId();//获得最后一条数据
                }
                adapter.notifyDataSetChanged();
                // Attaches the adapter if the view has none, so the parsed items are shown.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }
                recyclerView.showRecycler();
            } catch (JSONException e) {
                // If parsing fails partway, the items already added stay in circleItems, but the
                // adapter is not notified and the view is left as it was.
                e.printStackTrace();
            }


        }

    }
}

/*
 * Shows a paged feed of growth entries for the logged-in parent in a pull-to-refresh list, and
 * lets the user comment on, like and delete them. A full reload (DataTask type 2) runs on view
 * creation, on pull and on any reloadHandler message. Scrolling near the end runs DataTask type 1,
 * which asks for entries after lastGrowthId. Both hand their JSON string to parseGrowthList, which
 * appends CircleItem objects to growthList, the list the adapter renders. Comment, like and delete
 * replies change items in place on success, refresh the adapter and post message 1 to
 * GrowthNoteActivity's refreshHandler.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.GrowthNoteActivity;
import com.draroren.xqjyp.activity.GrowthPicDetailActivity;
import com.draroren.xqjyp.activity.ThemeStoryActivity;
import com.draroren.xqjyp.adapter.GrowthMultiAdapter;
import com.draroren.xqjyp.api.GrowthApi;
import com.draroren.xqjyp.cache.CacheFactory;
import com.draroren.xqjyp.cache.CacheStore;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.dialog.DialogItemClickListener;
import com.draroren.xqjyp.widget.dialog.DialogPlus;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression is needed because the class has a constructor with an argument. A fragment
 * rebuilt by the system goes through the no-argument constructor, so title is then null.
 */
@SuppressLint("ValidFragment")
public class BabyNoteFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set on every onCreateView, so it points at the most recently created view of this fragment,
     * not necessarily a visible one.
     */
    public static BabyNoteFragment instance;

    private GrowthApi growthApi;
    /**
     * Holds full-reload responses keyed by page, so the list can be rebuilt from the last response
     * when the device is offline.
     */
    private CacheStore cacheManager;

    private SuperRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GrowthMultiAdapter adapter;
    /**
     * The same list object is given to the adapter in initViews and is only cleared and appended
     * to afterwards, never replaced. Replacing it would leave the adapter showing a stale list.
     */
    private ArrayList<CircleItem> growthList;
    private String userKey;
    /**
     * Set when offline or when a response has no "data" array, and cleared by each online full
     * reload. While it is set, scroll-to-end requests only hide the progress indicator.
     */
    private boolean noMoreData=false;
    /**
     * Id of the last item in growthList after each parse. It is the cursor passed to
     * getMoreGrowthList, so load-more continues after the last shown entry.
     */
    private int lastGrowthId;

    private Button themeStoryButton;
    private Context context2;
    /**
     * Cache key for full reloads; nothing in this class changes it, so every reload reads and
     * writes the entry for page 1.
     */
    private int page=1;

    @SuppressLint("HandlerLeak")
    public Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if((growthList!= null) && (adapter != null)) {
                BabyNoteFragment.this.onRefresh();
            }
        };
    };
    private String title;

    public BabyNoteFragment(){

    }
    public BabyNoteFragment(String title){
        this.title=title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: context2 must be set before the cache store is built. initViews
        // must create recyclerView and adapter before initListeners attaches to them. growthApi
        // must exist before onRefresh starts the first DataTask, whose background step calls it.
        View view = inflater.inflate(R.layout.baby_note_fragment, container, false);
        context2=getActivity();
        instance=this;
        cacheManager = CacheFactory.getCacheStore(context2);
        initViews(view);
        initListeners();
        // The API client is built from getLanguage() and stored in userKey, so a language change
        // only takes effect when the view is recreated.
        userKey=getLanguage();
        growthApi=new GrowthApi(userKey);
        onRefresh();
        return view;
    }

    private void initViews(View view) {
        recyclerView=(SuperRecyclerView)view.findViewById(R.id.rv_baby);
        growthList=new ArrayList<CircleItem>();
        layoutManager=new LinearLayoutManager(context2);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter wraps growthList by reference; later parses only need notifyDataSetChanged
        // rather than a new adapter.
        adapter=new GrowthMultiAdapter(context2,growthList);
        recyclerView.setAdapter(adapter);

        themeStoryButton=(Button)view.findViewById(R.id.btn_theme_story);
        // The theme-story button is hidden at creation; its click listener is still attached in
        // initListeners.
        themeStoryButton.setVisibility(View.GONE);
    }

    private void initListeners() {
        themeStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context2,ThemeStoryActivity.class));
            }
        });

        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        recyclerView.setRefreshListener(this);
        // SuperRecyclerView calls onMoreAsked as the user scrolls toward the end, with 10 as the
        // item threshold passed to the library.
        recyclerView.setupMoreListener(new com.malinskiy.superrecyclerview.OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                if (!noMoreData) {
                    new DataTask(1).execute(new String[0]);
                }else{
                    // Without this the load-more spinner would stay visible, since no DataTask
                    // runs to hide it.
                    recyclerView.hideMoreProgress();
                }
            }
        }, 10);

        adapter.setOnCommentActionListener(new GrowthMultiAdapter.OnCommentActionListener() {
            @Override
            public void onCommentAction(final CircleItem growth,final int position,String commentContent, boolean isDelete, final CircleItem.Comment comment) {
                // The adapter uses one callback for both actions: isDelete true carries the
                // comment to remove, false carries the text to post.
                if(isDelete){
                    // Only the author may delete: the comment's username must equal the stored
                    // dynamic_username. For anyone else the tap does nothing.
                    if(comment.getUsername().equals(AppPrefs.loginPrefs.getString("dynamic_username",""))){
                        String[] options={"删除","取消"};
                        new AlertDialog.Builder(context2).setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the delete option; index 1 simply lets the dialog
                                // close.
                                switch (which) {
                                    case 0:
                                        deleteComment(growth,comment);
                                        break;
                                }
                            }
                        }).create().show();
                    }
                }else{
                    Logger.d(commentContent);
                    addComment(growth,commentContent);
                }
            }
        });
        adapter.setOnLikeClickListener(new GrowthMultiAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(CircleItem growth, boolean isChecked, int position) {
                // The like state is flipped locally only after the server reports success, so
                // isChecked is not used here.
                toggleLike(growth);
            }
        });
        adapter.setOnItemClickListener(new GrowthMultiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position,CircleItem growth) {
                // The whole CircleItem is passed as an extra, so CircleItem must be Serializable
                // or Parcelable; the type extra "baby" and the fragment title go with it.
                Intent intent=new Intent(context2, GrowthPicDetailActivity.class);
                intent.putExtra("growth",growth);
                intent.putExtra("title",title);
                intent.putExtra("type","baby");
                startActivity(intent);
            }
        });
        adapter.setOnMoreClickListener(new GrowthMultiAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(final CircleItem growth, long date, int type) {
                String[] deleteArray = {getResources().getString(R.string.delete),
                        getResources().getString(R.string.cancel)};
                DialogPlus dialogPlus = DialogPlus.newDialog(context2)
                        .setAdapter(new ArrayAdapter<String>(context2, R.layout.simple_list_item, deleteArray))
                        .setCancelable(true)
                        .setOnItemClickListener(new DialogItemClickListener() {
                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int which) {
                                // Only index 0 (delete) starts a request; any choice, including
                                // cancel, dismisses the dialog afterwards.
                                switch (which) {
                                    case 0: {
                                        new DeleteTask(growth).execute(new String[0]);
                                        break;
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).build();
                dialogPlus.show();
            }
        });

    }

    @Override
    public void onRefresh() {
        // Guards calls made through reloadHandler or the swipe listener before initViews has
        // created the list and adapter.
        if((growthList!= null) && (adapter != null)) {
            new DataTask(2).execute(new String[0]);
        }
    }

    // type 1 loads the entries after lastGrowthId; any other type reloads the list from the start
    class DataTask extends AsyncTask{
        /**
         * Besides selecting the request, the type decides post-processing: any type other than 1
         * caches the result, and only type 2 clears growthList before parsing.
         */
        private int type;
        boolean offline=false;

        public DataTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            // The network check runs on the main thread before the background step, and offline
            // holds its result so requestData does not need the Context.
            if(NetworkUtils.getNetworkState(context2)==0){
                offline=true;
            }else{
                offline=false;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is always started with an empty String array, so requestData gets no
            // arguments and reads everything from fields and preferences.
            return requestData((String[])params);
        }

        protected String requestData(String... params) {
            String result=null;
            // When offline, a full reload reads the page from the local cache instead of the server.
            // noMoreData is set so that scrolling down does not keep asking for more while only
            // cached data is available.
            if(offline){
                noMoreData=true;
                if (type != 1) {
                    result = cacheManager.getCache(page);
                }
            }else{
                if (type == 1) {
                    // Passes the stored parent id and password, null for the third argument, 4 for
                    // the fourth, and lastGrowthId as the cursor, so the server returns entries
                    // after the last one shown.
                    result = growthApi.getMoreGrowthList(AppPrefs.loginPrefs.getString("parentsid", ""),
                            AppPrefs.loginPrefs.getString("parentspwd", ""), null, 4,lastGrowthId);
                } else {
                    // An online full reload starts paging again, so the end-of-data flag from an
                    // earlier load is cleared.
                    noMoreData=false;
                    result = growthApi.getGrowthList(AppPrefs.loginPrefs.getString("parentsid", ""),
                            AppPrefs.loginPrefs.getString("parentspwd", ""), null, 4);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String)result);
        }

        protected void handleResult(String result){
            // A null result comes from an offline load-more, an empty cache or a failed request.
            // The list is then left as it was and only the spinner is hidden.
            if(result!=null){
                if (type != 1) {
                    // Writes the full-reload response under page so the next offline reload can
                    // replay it. An existing entry is updated rather than saved twice.
                    if (!cacheManager.hasCache(page)) {
                        cacheManager.saveCache(page, result);
                    } else {
                        cacheManager.updateCache(page, result);
                    }
                    if (type == 2) {
                        // Clearing happens only after a non-null result arrives, so a failed
                        // reload keeps the current items on screen instead of emptying the list.
                        growthList.clear();
                    }
                }
                parseGrowthList(result);
            }
            else{
                if(recyclerView.getAdapter()==null){
                    recyclerView.setAdapter(adapter);
                }
                recyclerView.hideMoreProgress();
            }
        }
    }

    private void parseGrowthList(String result) {
        try {
            JSONObject json=new JSONObject(result);
            // A missing or non-array "data" field is treated as the end of the feed rather than as
            // an error.
            JSONArray jsonBlogs=json.optJSONArray("data");
            if(jsonBlogs==null){
                noMoreData=true;
                recyclerView.hideMoreProgress();
                if(recyclerView.getAdapter()==null){
                    recyclerView.setAdapter(adapter);
                }
            }else {
                // Each entry becomes a CircleItem. Absent fields fall back to the opt* defaults
                // (0, empty string) instead of throwing, while getJSONObject throws JSONException
                // if an element is not an object.
                for(int i=0;i<jsonBlogs.length();i++) {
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
                    // The avatar value is a path; a fixed media host prefix is added so the
                    // adapter receives a full URL. Picture paths below are built the same way.
                    growth.setAvatar("http://media.example" + jsonBlogs.getJSONObject(i).optString("avatar"));
                    growth.setUserName(jsonBlogs.getJSONObject(i).optString("username"));
                    growth.setIs_likes(jsonBlogs.getJSONObject(i).optInt("is_likes"));

                    // A missing pic_list leaves the item's picture list unset; an empty array
                    // still sets an empty list.
                    JSONArray jsonchildpic=jsonBlogs.getJSONObject(i).optJSONArray("pic_list");
                    if(jsonchildpic!=null){
                        ArrayList<PictureBean> picList=new ArrayList<>();
                        for(int j=0;j<jsonchildpic.length();j++){
                            PictureBean picBean=new PictureBean();
                            picBean.setId(jsonchildpic.getJSONObject(j).optString("id"));
                            picBean.setIsrc("http://media.example"+jsonchildpic.getJSONObject(j).optString("pic_path"));
                            picBean.setPicwidth(jsonchildpic.getJSONObject(j).optInt("picwidth"));
                            picBean.setPicheight(jsonchildpic.getJSONObject(j).optInt("picheight"));
                            picList.add(picBean);
                        }
                        growth.setChildpic(picList);
                    }
                    JSONArray jsonLikesList=jsonBlogs.getJSONObject(i).optJSONArray("likes_list");
                    if(jsonLikesList!=null){
                        ArrayList<CircleItem.Like> likeList=new ArrayList<>();
                        for(int j=0;j<jsonLikesList.length();j++){
                            // hasLikes is set inside the loop, so an empty likes_list array sets
                            // an empty list but leaves hasLikes at its default. The comment loop
                            // below works the same way.
                            growth.setHasLikes(true);
                            CircleItem.Like like=growth.new Like();
                            like.setLikesid(jsonLikesList.getJSONObject(j).optInt("likesid"));
                            like.setLikes_type(jsonLikesList.getJSONObject(j).optInt("likes_type"));
                            like.setUsername(jsonLikesList.getJSONObject(j).optString("username"));
                            like.setUserid(jsonLikesList.getJSONObject(j).optInt("userid"));
                            likeList.add(like);

                        }
                        growth.setLikes_list(likeList);
                    }
                    JSONArray jsonCommentList=jsonBlogs.getJSONObject(i).optJSONArray("comment_list");
                    if(jsonCommentList!=null){
                        ArrayList<CircleItem.Comment> commentList=new ArrayList<>();
                        for(int j=0;j<jsonCommentList.length();j++){
                            growth.setHasComments(true);
                            CircleItem.Comment comment=growth.new Comment();
                            comment.setId(jsonCommentList.getJSONObject(j).optInt("id"));
                            comment.setCommentid(jsonCommentList.getJSONObject(j).optInt("commentid"));
                            comment.setContent(jsonCommentList.getJSONObject(j).optString("content"));
                            comment.setUsername(jsonCommentList.getJSONObject(j).optString("username"));
                            commentList.add(comment);
                        }
                        growth.setComment_list(commentList);
                    }
                    // Items are appended, so a load-more (type 1) keeps the existing entries. A
                    // full reload relies on handleResult having cleared the list first.
                    growthList.add(growth);
                }
                // With 3 existing items and 2 new ones, lastGrowthId becomes the id of the fifth
                // item. If nothing was parsed into an empty list, the previous cursor is kept.
                if(growthList.size()!=0){
                    lastGrowthId=growthList.get(growthList.size()-1).getId();
                }
                adapter.notifyDataSetChanged();
                // The adapter is set once in initViews; this only restores it if the view lost it.
                if(recyclerView.getAdapter()==null){
                    recyclerView.setAdapter(adapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteComment(final CircleItem circle,final CircleItem.Comment comment) {
        // Deletion goes through postComment: -1 in place of an entry id and null content, with the
        // comment id passed as a string.
        growthApi.postComment(AppPrefs.loginPrefs.getString("parentsid", ""),
                AppPrefs.loginPrefs.getString("parentspwd", ""), -1, null, comment.getId() + "", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int i) {
                handleResponse(response,i);
            }

            public void handleResponse(String response, int id) {
                try {
                    JSONObject json=new JSONObject(response);
                    if(json.getString("status").equals("success")){
                        showToast(json.getString("info"));
                        // The local list and count are updated only after the server reports
                        // success. With comment_nums at 1, it drops to 0 and hasComments becomes
                        // false, hiding the comment block.
                        circle.getComment_list().remove(comment);
                        circle.setComment_nums(circle.getComment_nums()-1);
                        if(circle.getComment_nums()==0){
                            circle.setHasComments(false);
                        }else{
                            circle.setHasComments(true);
                        }
                        adapter.notifyDataSetChanged();
                        // Notifies the hosting activity through its static instance and handler
                        // with message 1, after the local adapter refresh.
                        GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addComment(final CircleItem circle,final String commentContent) {
        // Posts new text for the entry's id with null in place of a comment id, the opposite
        // argument pattern to deleteComment.
        growthApi.postComment(AppPrefs.loginPrefs.getString("parentsid", ""),
                AppPrefs.loginPrefs.getString("parentspwd", ""), circle.getId(), commentContent, null, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int i) {
                handleResponse(response,i);
            }

            public void handleResponse(String response, int id) {
                Logger.json(response);
                try {
                    JSONObject json=new JSONObject(response);
                    // The server's info text is shown whether or not the status is success.
                    showToast(json.getString("info"));
                    if(json.getString("status").equals("success")){
                        int commentId=json.optInt("commentid");
                        if(circle.isHasComments()){
                            // Only the first three comments are kept locally. With comment_nums 3
                            // the count becomes 4 but the list keeps three entries; with 2, the
                            // new comment is appended and the count becomes 3.
                            if(circle.getComment_nums()<3) {
                                circle.getComment_list().add(buildComment(commentId));
                                circle.setComment_nums(circle.getComment_nums() + 1);
                            }else{
                                circle.setComment_nums(circle.getComment_nums() + 1);
                            }
                        }
                        else {
                            // The first comment on an entry needs a new list, because a parsed
                            // item without comments may have a null comment list.
                            ArrayList<CircleItem.Comment> commentList = new ArrayList<CircleItem.Comment>();
                            commentList.add(buildComment(commentId));
                            circle.setComment_list(commentList);
                            circle.setHasComments(true);
                            circle.setComment_nums(1);
                        }
                        adapter.notifyDataSetChanged();
                        GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The reply gives only the new id, so the local comment is filled in from the posted
            // text and the stored dynamic_username, which deleteComment later compares against.
            private CircleItem.Comment buildComment(int id) {
                CircleItem.Comment comment = circle.new Comment();
                comment.setId(id);
                comment.setContent(commentContent);
                comment.setUsername(AppPrefs.loginPrefs.getString("dynamic_username", ""));
                return comment;
            }
        });
    }

    private void toggleLike(final CircleItem circle) {
        // One endpoint both likes and unlikes; the request carries only the entry id, and the
        // local state is flipped in updateLikes on success.
        growthApi.toggleLike(AppPrefs.loginPrefs.getString("parentsid", ""),
                AppPrefs.loginPrefs.getString("parentspwd", ""), circle.getId(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int i) {
                handleResponse(response,i);
            }

            public void handleResponse(String response, int id) {
                try {
                    JSONObject json=new JSONObject(response);
                    if(json.getString("status").equals("success")){
                        showToast(json.getString("info"));
                        updateLikes();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void updateLikes() {
                // is_likes is flipped between 1 and 0; any other value becomes 1.
                circle.setIs_likes(circle.getIs_likes()==1?0:1);
                // Without likes the list may be null, so an empty list is installed before the
                // loop reads it.
                if(!circle.isHasLikes()){
                    ArrayList<CircleItem.Like> likeList=new ArrayList<>();
                    circle.setLikes_list(likeList);
                }
                String jobName=AppPrefs.loginPrefs.getString("dynamic_username","");
                String userid=AppPrefs.loginPrefs.getString("parentsid","");
                boolean isExist=false;
                // The current user is matched by comparing the stored parentsid with each like's
                // numeric userid as text. A match is an unlike: that entry is removed and the loop
                // stops at once, before the iterator advances past the removal.
                for(CircleItem.Like bean:circle.getLikes_list()){
                    if(userid.equals(bean.getUserid()+"")){
                        circle.getLikes_list().remove(bean);
                        if(circle.getLikes_list().size()==0){
                            circle.setHasLikes(false);
                        }else{
                            circle.setHasLikes(true);
                        }
                        isExist=true;
                        break;
                    }
                }
                // No match means a new like: an entry with the user's name and id is appended, so
                // the names shown update without a reload.
                if(!isExist){
                    CircleItem.Like like=circle.new Like();
                    like.setUsername(jobName);
                    like.setUserid(Integer.valueOf(userid));
                    circle.getLikes_list().add(like);
                    circle.setHasLikes(true);
                }
                adapter.notifyDataSetChanged();
                GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);
            }
        });
    }

    class DeleteTask extends AsyncTask{
        private CircleItem growth;

        public DeleteTask(CircleItem growth) {
            this.growth = growth;
        }

        @Override
        protected void onPreExecute() {
            // With the network state at 0 a message is shown and the task is cancelled before it
            // runs, so deleteGrowth is not called and onPostExecute does not run.
            if(NetworkUtils.getNetworkState(context2)==0){
                BabyNoteFragment.this.showToastRes(R.string.network_connection_error);
                cancel(true);
            }
        }

        protected String requestDelete(String... params) {
            return growthApi.deleteGrowth(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""),
                    growth.getId());
        }

        protected void handleDeleteResult(String result){
            if(result!=null){
                try {
                    JSONObject json=new JSONObject(result);
                    if(json.getString("status").equals("success")){
                        showToast(json.getString("info"));
                        // The position is read before removal, so notifyItemRemoved animates the
                        // right row. Removal finds the item by equals, which is identity unless
                        // CircleItem overrides it.
                        int pos=growthList.indexOf(growth);
                        growthList.remove(growth);
                        adapter.notifyItemRemoved(pos);
                        GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Like DataTask, the task is started with an empty String array, and requestDelete
            // uses only the entry captured in the constructor.
            return requestDelete((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, so handleDeleteResult can change growthList and the adapter
            // directly. A null result from a failed request leaves the list unchanged.
            handleDeleteResult((String)result);
        }
    }

}

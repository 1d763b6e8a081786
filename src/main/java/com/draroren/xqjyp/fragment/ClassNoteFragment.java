/*
 * Shows the growth-post feed of one class as a paged list and lets the user switch class, comment,
 * like, delete a post or copy it to the baby note. Opening the view first fills the list from a
 * single cached response, and every resume starts a network refresh through GrowthLoadTask;
 * scrolling near the end asks for the next page after lastGrowthId. All tasks and callbacks share
 * growthList, noMoreData and lastGrowthId, and each change to a post is made on the item in
 * memory, followed by an adapter notify. Comment and like changes also send message 2 to the
 * growth-note activity's refresh handler.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.GrowthNoteActivity;
import com.draroren.xqjyp.activity.GrowthPicDetailActivity;
import com.draroren.xqjyp.adapter.GrowthMultiAdapter;
import com.draroren.xqjyp.api.GrowthApi;
import com.draroren.xqjyp.cache.CacheFactory;
import com.draroren.xqjyp.cache.CacheStore;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.CircleItem.Comment;
import com.draroren.xqjyp.entity.CircleItem.Like;
import com.draroren.xqjyp.entity.ClassBean;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.util.ViewUtils;
import com.draroren.xqjyp.widget.dialog.DialogItemClickListener;
import com.draroren.xqjyp.widget.dialog.DialogPlus;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级记
 */
@SuppressLint("ValidFragment")
public class ClassNoteFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Hidden in initViews when fewer than two classes are known; otherwise opens the class picker.
	 */
	private Button switchButton;
	private GrowthMultiAdapter adapter;
	private LinearLayoutManager layoutManager;
	private SuperRecyclerView recyclerView;
	/**
	 * Activity context captured in onCreateView, so every member below can only be used after the
	 * view is created.
	 */
	private Context context4;
	private GrowthApi api;
	private CacheStore cache;
	
	/**
	 * Set when the server returns no data array or the device is offline; while true, load-more
	 * requests are skipped. A successful online refresh resets it.
	 */
	private boolean noMoreData = false;
	/**
	 * Single cache slot: the same key is read and written whatever classId is selected.
	 */
	private int cacheKey = 0;
	/**
	 * Id of the last parsed post, sent as the paging cursor when more posts are requested.
	 */
	private int lastGrowthId;
	/**
	 * Class whose feed is requested. It starts from the saved login class and is changed by the
	 * switch dialog.
	 */
	private int classId;
	/**
	 * Passed to the picture detail screen; stays null when the no-argument constructor is used.
	 */
	private String title;
	
	private ArrayList<CircleItem> growthList;
	/**
	 * When filled, the first entry is the login class and the rest come from the saved
	 * "otherclass" JSON.
	 */
	private List<ClassBean> classList=new ArrayList<ClassBean>();//班级切换班级集合
	
	public ClassNoteFragment(){}
	public ClassNoteFragment(String title){this.title = title;}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.class_note_fragment, container, false);
		context4 = getActivity();
		// The API, the cache and the class list all need context4, so it must be set before
		// initViews runs.
		api = new GrowthApi(getLanguage());
		cache = CacheFactory.getCache(context4);
		
		initViews(view);
		setListeners();
		
		// Read after initViews; loadOtherClasses reads the same preference on its own for the
		// first list entry.
		classId=AppPrefs.loginPrefs.getInt("classid", 0);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the first page, replacing what the cache or an earlier load put into
		// the list.
		onRefresh();
	}
	
	private void initViews(View view) {
		recyclerView = (SuperRecyclerView) view.findViewById(R.id.rv_class);
		switchButton = (Button) view.findViewById(R.id.btn_switch);
		
		loadOtherClasses();
		// Zero entries (no saved other classes) or one entry leaves nothing to switch to, so the
		// button is removed from the layout.
		if(classList.size()<=1)switchButton.setVisibility(View.GONE);
		
		ViewUtils.setViewSize(context4, switchButton, 0.127f, 0.127f);
		growthList = new ArrayList<CircleItem>();
		layoutManager = new LinearLayoutManager(context4);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter is built over growthList itself, so clearing or appending to that list is
		// what the screen shows after a notify.
		adapter = new GrowthMultiAdapter(context4, growthList);
		// Can attach the adapter early, because parseGrowthList sets it on the recycler view when
		// none is set yet.
		loadCache();
	}
	
	private void setListeners() {
		recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
		recyclerView.setRefreshListener(this);
		
        // The 10 is the item threshold handed to the library for deciding when to call
        // onMoreAsked.
        recyclerView.setupMoreListener(new OnMoreListener() {
			@Override
			public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
				if(!noMoreData){
					// Uses classId as it is at this moment; the task keeps its own copy even if
					// the user switches class later.
					new GrowthLoadTask(1,classId).execute();
				}else recyclerView.hideMoreProgress();
			}
        }, 10);
        
        adapter.setOnCommentActionListener(new GrowthMultiAdapter.OnCommentActionListener() {
			@Override
			public void onCommentAction(final CircleItem growth, int position, String commentContent, boolean isDelete, final CircleItem.Comment comment) {
				if(isDelete){
					// Only the current user's own comments, matched by username, offer a delete
					// dialog; taps on other comments do nothing.
					if(comment.getUsername().equals(AppPrefs.loginPrefs.getString("dynamic_username", "")))
					{
						String[] options={"删除","取消"};
						new AlertDialog.Builder(context4)
								.setItems(options, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Only the first option acts; the second just closes the
										// dialog.
										switch (which) {
											case 0:
												deleteComment(growth, comment);
												break;
										}
									}
								}).create().show();
					}
				}else addComment(growth, commentContent);
			}
		});
		
		adapter.setOnLikeClickListener(new GrowthMultiAdapter.OnLikeClickListener() {
			@Override
			public void onLikeClick(CircleItem growth, boolean isChecked, int position) {
				toggleLike(position);
			}
		});
		
		adapter.setOnItemClickListener(new GrowthMultiAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, CircleItem growth) {
				Intent intent = new Intent(context4, GrowthPicDetailActivity.class);
				intent.putExtra("growth", growth);
				intent.putExtra("title", title);
				intent.putExtra("type", "class");
				startActivity(intent);
			}
		});
		
		adapter.setOnMoreClickListener(new GrowthMultiAdapter.OnMoreClickListener() {
			@Override
			public void onMoreClick(final CircleItem growth, long addTimeCreate, int position) {
				String function = ""; 
				// The post's is_delete flag picks the action: 1 offers delete, 2 offers adding to
				// the baby note. Any other value leaves an empty label that only closes the
				// dialog.
				switch (growth.getIsDelete()) {
					case 1:function = getResources().getString(R.string.delete); break;
					case 2:function = getResources().getString(R.string.add_to_baby_note); break;
				}
				String[] deleteArray = {function, getResources().getString(R.string.cancel)};
		        DialogPlus dialogPlus = DialogPlus.newDialog(context4)
		        		.setAdapter(new ArrayAdapter(context4, R.layout.simple_list_item, deleteArray))
		        		.setCancelable(true)
		        		.setOnItemClickListener(new DialogItemClickListener(){
							@Override
							public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
								switch (position) {
								case 0:
									// Reads the flag again, so the task chosen always matches the
									// label shown in the first row.
									switch (growth.getIsDelete()) {
									case 1:
										new DeleteGrowthTask(growth).execute();
										break;
									case 2:
										new AddToBabyNoteTask(growth).execute();
										break;
									}
									dialog.dismiss(); return;
								default: break;
								}
								dialog.dismiss();
							}
		                })
		        		.build();
		        dialogPlus.show();
			}
		});
		
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds one label per class as nursery name plus class name, and appends a check
				// mark to the class now shown.
				if(classList.size()>0){
					String[] className=new String[classList.size()];
					for (int i = 0; i < classList.size(); i++) {
						if(classId==classList.get(i).getClassId()){
							className[i]=classList.get(i).getNurseryName()+" "+classList.get(i).getClassName()+"  √";
						}else{
							className[i]=classList.get(i).getNurseryName()+" "+classList.get(i).getClassName();
						}
					}
					DialogPlus dialogPlus=DialogPlus.newDialog(context4)
							.setAdapter(new ArrayAdapter(context4,R.layout.simple_list_item,className))
							.setCancelable(true).setOnItemClickListener(new DialogItemClickListener() {
								@Override
								public void onItemClick(DialogPlus dialog, Object item,
										View view, int position) {
									dialog.dismiss();
									// Picking the class already shown changes nothing. Any other
									// pick stores its id and reloads the feed for it.
									if(classId==classList.get(position).getClassId()){
										dialog.dismiss();
									}else{
										classId=classList.get(position).getClassId();
										onRefresh();
									}
								}
							}).build();
					dialogPlus.show();
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Type 2 is the refresh mode: the list is cleared and the response is cached, as shown in
		// showResult.
		new GrowthLoadTask(2,classId).execute();
	}
	/**
	 * Fills classList only when "otherclass" is non-empty. The login class is added first, then
	 * one bean per array element, with missing fields read as 0 or an empty string.
	 */
	private void loadOtherClasses(){
		String otherClass=AppPrefs.loginPrefs.getString("otherclass", "");
		try {
			if(!TextUtils.isEmpty(otherClass)){
				Logger.json(otherClass);
				// A malformed string throws here, before anything is added, so classList stays
				// empty and the switch button is hidden.
				JSONArray jsonClass=new JSONArray(otherClass);
				ClassBean classBean=new ClassBean();
				classBean.setClassId(AppPrefs.loginPrefs.getInt("classid", 0));
				classBean.setClassName(AppPrefs.loginPrefs.getString("className", ""));
				classBean.setNurseryName(AppPrefs.loginPrefs.getString("nurseryName", ""));
				classBean.setNurseryId(AppPrefs.loginPrefs.getString("nurseryid", ""));
				classList.add(classBean);
				for (int i = 0; i < jsonClass.length(); i++) {
					ClassBean bean=new ClassBean();
					// The nursery id is stored as text, so an integer 12 becomes "12".
					bean.setNurseryId(""+jsonClass.optJSONObject(i).optInt("nurseryid"));
					bean.setClassId(jsonClass.optJSONObject(i).optInt("classid"));
					bean.setType(jsonClass.optJSONObject(i).optInt("type"));
					bean.setNurseryName(jsonClass.optJSONObject(i).optString("nurseryname"));
					bean.setClassName(jsonClass.optJSONObject(i).optString("classname"));
					classList.add(bean);
				}
			}
		}  catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void loadCache() {
		String cacheResult = cache.read(cacheKey);
		// Null or empty cache leaves the list empty until the network refresh arrives.
		if(cacheResult!=null && !cacheResult.equals(""))parseGrowthList(cacheResult);
	}
	
	/**
	 * Appends posts to growthList and does not clear it, so callers that refresh must clear the
	 * list first. Missing fields fall back to 0, 0L or an empty string.
	 */
	private void parseGrowthList(String result){
		try {
			JSONObject json = new JSONObject(result);
			JSONArray jsonBlogs = json.optJSONArray("data");
			// A response with no "data" array counts as the end of the feed: paging stops and the
			// adapter is still attached so the current list shows.
			if (jsonBlogs == null){
				noMoreData = true;
				recyclerView.hideMoreProgress();
				if(recyclerView.getAdapter() == null)recyclerView.setAdapter(adapter);
			}else{
				for (int i = 0;i < jsonBlogs.length();i++) {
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
					// Avatar and picture paths are relative, so they are joined to a fixed host
					// prefix.
					growth.setAvatar("http://app.example" + jsonBlogs.getJSONObject(i).optString("avatar"));
					growth.setUserName(jsonBlogs.getJSONObject(i).optString("username"));
					growth.setIs_likes(jsonBlogs.getJSONObject(i).optInt("is_likes"));
					
					JSONArray jsonchildpic = jsonBlogs.getJSONObject(i).optJSONArray("pic_list");
					if (jsonchildpic != null){
						ArrayList<PictureBean> picList = new ArrayList<PictureBean>();
						for (int j = 0; j < jsonchildpic.length(); j++){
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
					if(jsonLikesList != null){
						ArrayList<Like> likeList = new ArrayList<Like>();
						for(int j = 0;j < jsonLikesList.length();j++){
							// Set only inside the loop, so an empty likes_list leaves hasLikes
							// unset while still storing an empty list.
							growth.setHasLikes(true);
							Like like = growth.new Like();
							like.setLikesid(jsonLikesList.getJSONObject(j).optInt("likesid"));
							like.setLikes_type(jsonLikesList.getJSONObject(j).optInt("likes_type"));
							like.setUsername(jsonLikesList.getJSONObject(j).optString("username"));
							like.setUserid(jsonLikesList.getJSONObject(j).optInt("userid"));
							likeList.add(like);
						}
						growth.setLikes_list(likeList);
					}
					
					JSONArray jsonCommentList = jsonBlogs.getJSONObject(i).optJSONArray("comment_list");
					if(jsonCommentList != null){
						ArrayList<CircleItem.Comment> commentList = new ArrayList<CircleItem.Comment>();
						for(int j = 0;j < jsonCommentList.length();j++){
							// Same rule for comments: hasComments becomes true only when at least
							// one comment is present.
							growth.setHasComments(true);
							Comment comment = growth.new Comment();
							comment.setId(jsonCommentList.getJSONObject(j).optInt("id"));
							comment.setCommentid(jsonCommentList.getJSONObject(j).optInt("commentid"));
							comment.setContent(jsonCommentList.getJSONObject(j).optString("content"));
							comment.setUsername(jsonCommentList.getJSONObject(j).optString("username"));
							commentList.add(comment);
						}
						growth.setComment_list(commentList);
					}
					growthList.add(growth);
				}
				// With posts of ids 40, 35 and 31 the cursor becomes 31, and the next load-more
				// request asks for posts after it.
				if(growthList.size()!=0)lastGrowthId = growthList.get(growthList.size() - 1).getId();
				adapter.notifyDataSetChanged();
				if(recyclerView.getAdapter() == null) recyclerView.setAdapter(adapter);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends -1 as the post id and the comment id as the last argument, which is the delete form of
	 * submitComment; network errors are ignored.
	 */
	private void deleteComment(final CircleItem circle, final CircleItem.Comment comment) {
		api.submitComment(AppPrefs.loginPrefs.getString("parentsid",""), AppPrefs.loginPrefs.getString("parentspwd",""), -1, null, comment.getId()+"", new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {}
			@Override
			public void onResponse(String response, int id) {
				handleResponse(response, id);
			}
			public void handleResponse(String response, int id) {
				JSONObject json;
				try {
					json = new JSONObject(response);
					if(json.getString("status").equals("success"))
					{
						showToast(json.getString("info"));
						// Updates the post locally instead of reloading: with a count of 1, the
						// count becomes 0 and the comments section is hidden.
						circle.getComment_list().remove(comment);
						circle.setComment_nums(circle.getComment_nums()-1);
						if(circle.getComment_nums()==0)
						{
							circle.setHasComments(false);
						}else{
							circle.setHasComments(true);
						}
						adapter.notifyDataSetChanged();
						GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts a new comment and, on success, updates the post in place using the comment id returned
	 * by the server.
	 */
	private void addComment(final CircleItem circle, final String commentContent) {
		api.submitComment(AppPrefs.loginPrefs.getString("parentsid",""), AppPrefs.loginPrefs.getString("parentspwd",""), circle.getId(), commentContent, null, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {}
			@Override
			public void onResponse(String response, int id) {
				handleResponse(response, id);
			}
			public void handleResponse(String response, int id) {
				JSONObject json;
				try {
					json = new JSONObject(response);
					// Shown before the status check, so the server's message appears whether or
					// not the comment was accepted.
					showToast(json.getString("info"));
					if(json.getString("status").equals("success"))
					{
						int commentid = json.optInt("commentid");
						if(circle.isHasComments()){
							// The new comment joins the shown list only while the count is below
							// 3. With count 2 it is added and the count becomes 3; with count 3
							// only the count becomes 4.
							if(circle.getComment_nums() < 3){
								circle.getComment_list().add(buildComment(commentid));
								circle.setComment_nums(circle.getComment_nums() + 1);
							}else{
								circle.setComment_nums(circle.getComment_nums() + 1);
							}
						}else{
							// First comment on a post: a fresh list is created, because the post
							// may have none.
							ArrayList<Comment> commentlist = new ArrayList<Comment>();
							commentlist.add(buildComment(commentid));
							circle.setComment_list(commentlist);
							circle.setHasComments(true);
							circle.setComment_nums(1);
						}
						adapter.notifyDataSetChanged();
						GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Id comes from the response (0 if absent); the name comes from the saved login
			// username so it matches the own-comment check used for deletes.
			private CircleItem.Comment buildComment(int id) {
				CircleItem.Comment comment = circle.new Comment();
				comment.setId(id);
				comment.setContent(commentContent);
				comment.setUsername(AppPrefs.loginPrefs.getString("dynamic_username", ""));
				return comment;
			}
		});
	}
	
	private void toggleLike(int positon) {
		// The item is fetched at tap time, and the callback keeps that object even if the list
		// changes before the reply arrives.
		final CircleItem circle = growthList.get(positon);
		api.likeGrowth(AppPrefs.loginPrefs.getString("parentsid",""), AppPrefs.loginPrefs.getString("parentspwd",""), circle.getId(), new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {}
			@Override
			public void onResponse(String response, int id) {
				handleResponse(response, id);
			}
			public void handleResponse(String response, int id) {
				JSONObject json;
				try {
					json = new JSONObject(response);
					if(json.getString("status").equals("success")){
						showToast(json.getString("info"));
						updateLikeState();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Flips is_likes between 1 and 0, then adds or removes the current user's entry in the
			// likes list, matching the saved parents id against each like's user id.
			private void updateLikeState(){
				circle.setIs_likes(circle.getIs_likes() == 1 ? 0 : 1);
				// Without a list flag the stored list may be missing, so an empty one is installed
				// before it is searched.
				if(!circle.isHasLikes()){
					ArrayList<CircleItem.Like> likeList = new ArrayList<CircleItem.Like>();
					circle.setLikes_list(likeList);
				}
				String jobName = AppPrefs.loginPrefs.getString("dynamic_username", "");
				String userid = AppPrefs.loginPrefs.getString("parentsid", "");
				boolean isExist = false;
				for(Like bean : circle.getLikes_list()){
					if(userid.equals(""+bean.getUserid())){
						circle.getLikes_list().remove(bean);
						if(circle.getLikes_list().size() == 0)circle.setHasLikes(false);
						else circle.setHasLikes(true);
						// Leaving the loop right after the removal stops the for-each iterator
						// from advancing over a list it just changed, which would throw
						// ConcurrentModificationException.
						isExist = true;break;
					}
				}
				// No existing like from this user means this tap is a like, so an entry with the
				// saved name and numeric id is appended.
				if(!isExist){
					Like like = circle.new Like();
					like.setUsername(jobName);
					like.setUserid(Integer.valueOf(userid));
					circle.getLikes_list().add(like);
					circle.setHasLikes(true);
				}
				adapter.notifyDataSetChanged();
				GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(2);
			}
		});
	}
	
	// taskType 1: 加载更多, 2: 刷新
	class GrowthLoadTask extends AsyncTask<String, Void, String>{
		/**
		 * Decided once on the UI thread before the background work starts, where network type 0
		 * means no connection.
		 */
		boolean isOffline = false;
		private int taskType;
		private int requestClassId;
		
		public GrowthLoadTask(int type,int classId){taskType = type;requestClassId = classId;}
		
		@Override
		protected void onPreExecute() {
			if(NetworkUtils.getNetworkType(context4) == 0)isOffline = true;
			else isOffline = false;
		}
		@Override
		protected String doInBackground(String... params) {
			return fetchGrowth(params);
		}
		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}
		
		/**
		 * Runs on the worker thread. Offline, load-more returns null and refresh returns the
		 * cached response; online, load-more uses lastGrowthId and refresh resets noMoreData.
		 */
		protected String fetchGrowth(String... params){
			String content;
			if(isOffline){
				noMoreData = true;
				content = taskType == 1 ? null : cache.read(cacheKey);
			}else{
				if(taskType == 1){
					content = api.getMoreClassGrowth(AppPrefs.loginPrefs.getString("parentsid",""), AppPrefs.loginPrefs.getString("parentspwd",""), requestClassId,  null, lastGrowthId);
				}else{
					noMoreData = false;
					content = api.getClassGrowth(AppPrefs.loginPrefs.getString("parentsid",""), AppPrefs.loginPrefs.getString("parentspwd",""), requestClassId,  null);
				}
			}
			return content;
		}
		/**
		 * Runs on the UI thread. A refresh clears the list before the result is applied, so a null
		 * refresh leaves an empty list and a null load-more leaves the list unchanged.
		 */
		protected void showResult(String result){
			recyclerView.setRefreshing(false);
			if(taskType == 2 && growthList.size() > 0)growthList.clear();
			if(result == null){
				if(recyclerView.getAdapter() == null)recyclerView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				recyclerView.hideMoreProgress();
			}else{
				// Only refresh results are cached; load-more pages never overwrite the stored
				// first page.
				if(taskType != 1){
					if(cache.exists(cacheKey)){
						cache.update(cacheKey, result);
						// Clears again after updating the cache, so parseGrowthList always starts
						// from an empty list on refresh.
						growthList.clear();
					}else{
						cache.insert(cacheKey, result);
					}
				}
				parseGrowthList(result);
			}
		}
	}
	
	/**
	 * Deletes one post on the server and, on success, removes it from the list with an
	 * item-removal animation.
	 */
	class DeleteGrowthTask extends AsyncTask<String, Void, String>{
		
		private CircleItem growth;
		
		public DeleteGrowthTask(CircleItem growth){
			this.growth = growth;
		}
		
		@Override
		protected void onPreExecute() {
			if(NetworkUtils.getNetworkType(context4) == 0){
				showToastRes(R.string.network_connection_error);
				// Cancelling before the background step means onPostExecute is not called, so
				// nothing in the list changes.
				cancel(true);
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			return requestInBackground(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
		protected String requestInBackground(String... params) {
			return api.deleteGrowth(AppPrefs.loginPrefs.getString("parentsid",""), AppPrefs.loginPrefs.getString("parentspwd",""), growth.getId());
		}
		
		protected void handleResult(String result){
			if(result != null){
				try {
					JSONObject json = new JSONObject(result);
					if(json.getString("status").equals("success")){
						showToast(json.getString("info"));
						// The index is taken before removal because notifyItemRemoved needs the
						// old position of the item.
						int pos = growthList.indexOf(growth);
						growthList.remove(growth);
						adapter.notifyItemRemoved(pos);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Copies a post into the baby note of the child id saved at login (0 if none), showing a
	 * progress dialog while online.
	 */
	class AddToBabyNoteTask extends AsyncTask<String, Void, String>{
		boolean isOffline = false;
		private CircleItem growth;
		
		public AddToBabyNoteTask(CircleItem growth){
			this.growth = growth;
		}
		
		@Override
		protected void onPreExecute() {
			// Offline only shows a toast. The progress dialog is opened only when online, and
			// handleResult dismisses it in both cases.
			if(NetworkUtils.getNetworkType(context4) == 0)showToastRes(R.string.network_connection_error);
			else showProgress(context4, R.string.progressing);
		}
		
		protected String requestInBackground(String... params) {
			return api.addToBabyNote(AppPrefs.loginPrefs.getString("parentsid",""), 
					AppPrefs.loginPrefs.getString("parentspwd",""), 
					growth.getId(), 
					AppPrefs.loginPrefs.getInt("childrenid", 0), 
					null);
		}
		
		protected void handleResult(String result){
			dismissProgress();
			if(result != null){
				try {
					JSONObject json = new JSONObject(result);
					// The server's message is shown regardless of status, and the list is left
					// unchanged.
					showToast(json.getString("info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		protected String doInBackground(String... params) {
			return requestInBackground(params);
		}
		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
	}

}

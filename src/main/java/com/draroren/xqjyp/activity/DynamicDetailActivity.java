/*
 * Shows one growth post, passed in as the "growth" extra, with its comment thread. The user can
 * page through comments, add or delete their own comments and toggle a like. The post is the only
 * element of the adapter's list, so every change is made on that CircleItem in place and then the
 * adapter is notified. Server calls go through GrowthApi with parentsid and parentspwd from login
 * preferences. Each success also sends message 0 to GrowthNoteActivity's refreshHandler when that
 * instance exists, so its list follows the change; network errors are ignored without feedback.
 */
package com.draroren.xqjyp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.DynamicMultiAdapter;
import com.draroren.xqjyp.api.GrowthApi;
import com.draroren.xqjyp.entity.CircleItem;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.draroren.xqjyp.prefs.AppPrefs;

public class DynamicDetailActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

	private SuperRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private DynamicMultiAdapter adapter;
	private ArrayList<CircleItem> circleList;
	private CircleItem circle;

	/**
	 * Id of the last comment held, sent as the cursor for the next page. For example, after
	 * comments 10, 11 and 12 load it is 12, and the next request passes "12".
	 */
	private int lastCommentId;
	/**
	 * Stays false while pages keep arriving and becomes true when a page returns no comments.
	 * After that, reaching the end of the list only hides the progress.
	 */
	private boolean hasMore=false;
	private Context context;
	private static final String TAG = DynamicDetailActivity.class.getSimpleName();

	private String userId;
	private GrowthApi api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach_plan);
		context = this;

		initViews();
		initListeners();
		// GrowthApi is constructed with the value from getLanguage(). api must exist before
		// onRefresh issues the first request.
		userId = getLanguage();
		api = new GrowthApi(userId);

		// The first load goes through onRefresh, so the passed item's comment list must be
		// non-null for the clear() there.
		onRefresh();
	}

	private void initViews() {
		setHeaderTitle(R.string.detail);
		recyclerView = (SuperRecyclerView) findViewById(R.id.rv_baby);

		circleList = new ArrayList<>();
		// The item must be supplied under "growth"; without it circle is null and later calls on
		// it fail.
		circle = (CircleItem) getIntent().getSerializableExtra("growth");
		circleList.add(circle);

		layoutManager = new LinearLayoutManager(context);
		recyclerView.setRefreshListener(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new DynamicMultiAdapter(context, circleList);
		recyclerView.setAdapter(adapter);	
	}

	private void initListeners() {
		setHeaderLeft("");
		recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
		
		// Runs when the list nears its end and loads the next page, unless an empty page has
		// already been seen.
		recyclerView.setupMoreListener(new OnMoreListener() {

			@Override
			public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
				if (!hasMore) {
					loadMoreComments();
				}
				else {
					recyclerView.hideMoreProgress();
				}
			}
		},2);
		
		adapter.setOnItemEnterListener(new DynamicMultiAdapter.OnItemEnterListener() {

			@Override
			public void onEnter(int position, CircleItem growth) {
				Intent intent =new Intent(context, GrowthPicDetailActivity.class);
					intent.putExtra("growth", growth);
					intent.putExtra("type", "baby");
				startActivity(intent);
			}
		});

			adapter.setOnItemCommentListener(new DynamicMultiAdapter.OnItemCommentListener() {

				@Override
				public void onComment(final CircleItem growth, int position, String commentContent, boolean isDelete, final CircleItem.Comment comment) {
					// isDelete is true when the user taps an existing comment. Only comments whose
					// username equals the stored dynamic_username offer the two-item dialog, where
					// item 0 deletes and item 1 just closes it.
					if (isDelete) {
						if (comment.getUsername().equals(AppPrefs.loginPrefs.getString("dynamic_username", ""))) {
							String[] items = new String[] { "删除", "取消" };

							new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										deleteComment(growth, comment);
										break;
									}
								}
							}).create().show();
						}
					} else {
						addComment(growth, commentContent);
					}

				}
			});

			adapter.setOnItemFavouriteListener(new DynamicMultiAdapter.OnItemFavouriteListener() {

				@Override
				public void onFavourite(CircleItem circle, boolean isBaby, int position) {
					toggleLike(circle);

				}
			});

	}

	/**
	 * Loads the first page by passing null as the cursor, replaces the item's comment list with
	 * the parsed entries and records the last id for paging. A parse failure still installs
	 * whatever entries were read before it.
	 */
	private void loadComments() {
		api.getCommentList(AppPrefs.loginPrefs.getString("parentsid", ""), 
				AppPrefs.loginPrefs.getString("parentspwd", ""), 
				circle.getId(), null, new StringCallback() {
					
					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						
					}
					
					@Override
					public void onResponse(String arg0, int arg1) {
						List<CircleItem.Comment> commentList=new ArrayList<>();
						try {
							JSONObject json=new JSONObject(arg0);
							JSONArray commentArray=json.optJSONArray("comment_list");
							if (commentArray!=null) {
								for (int i = 0; i < commentArray.length(); i++) {
									CircleItem.Comment comment=circle.new Comment();
									comment.setId(commentArray.getJSONObject(i).optInt("id"));
									comment.setCommentid(commentArray.getJSONObject(i).optInt("commentid"));
									comment.setContent(commentArray.getJSONObject(i).optString("content"));
									comment.setUsername(commentArray.getJSONObject(i).optString("username"));
									
									commentList.add(comment);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						circle.setComment_list(commentList);
						adapter.notifyDataSetChanged();
						if (circle.getComment_list().size()!=0) {
							lastCommentId = circle.getComment_list().get(circle.getComment_list().size()-1).getId();	
						}
					}
				});
	}

	private void loadMoreComments() {
		api.getCommentList(AppPrefs.loginPrefs.getString("parentsid", ""), 
				AppPrefs.loginPrefs.getString("parentspwd", ""), 
				circle.getId(), ""+lastCommentId, new StringCallback() {
					
					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						
					}
					
					@Override
					public void onResponse(String arg0, int arg1) {
						// Reset on each response so that a non-empty page keeps paging enabled.
						hasMore=false;
						List<CircleItem.Comment> commentList=new ArrayList<>();
						try {
							JSONObject json=new JSONObject(arg0);
							JSONArray commentArray=json.optJSONArray("comment_list");
							if (commentArray!=null) {
								for (int i = 0; i < commentArray.length(); i++) {
									CircleItem.Comment comment=circle.new Comment();
									comment.setId(commentArray.getJSONObject(i).optInt("id"));
									comment.setCommentid(commentArray.getJSONObject(i).optInt("commentid"));
									comment.setContent(commentArray.getJSONObject(i).optString("content"));
									comment.setUsername(commentArray.getJSONObject(i).optString("username"));
									
									commentList.add(comment);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// An empty page marks the end: hasMore turns true and onMoreAsked stops
						// requesting.
						if (commentList.size()==0) {
							hasMore=true;
							recyclerView.hideMoreProgress();
						}else {
							circle.getComment_list().addAll(commentList);
							adapter.notifyDataSetChanged();
						}
						// The cursor advances to the last id of the grown list, so if this page
						// ends with id 15 the next request passes "15".
						if (circle.getComment_list().size()!=0) {
							lastCommentId = circle.getComment_list().get(circle.getComment_list().size()-1).getId();	
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// Cleared in place before the request, so the adapter shows an empty thread until
		// loadComments sets the new list.
		circle.getComment_list().clear();
		loadComments();
		
	}

	private void deleteComment(final CircleItem circle, final CircleItem.Comment comment) {
		// A delete is an updateComment call with post id -1, null content and the comment id as a
		// string. On success the comment is removed and comment_nums drops by one.
		api.updateComment(AppPrefs.loginPrefs.getString("parentsid", ""),
				AppPrefs.loginPrefs.getString("parentspwd", ""), 
				-1, null, ""+comment.getId(), new StringCallback() {
					
					@Override
					public void onResponse(String arg0, int arg1) {
						try {
							JSONObject json=new JSONObject(arg0);
							if (json.getString("status").equals("success")) {
								showToast(json.getString("info"));
								circle.getComment_list().remove(comment);
								circle.setComment_nums(circle.getComment_nums()-1);
								adapter.notifyDataSetChanged();
								if (GrowthNoteActivity.instance != null) GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						
					}
				});
	}

	private void addComment(final CircleItem circle, final String commentContent) {
		// An add is an updateComment call with the post id, the text and a null comment id. The
		// server's commentid becomes the id of the locally built comment, which is attributed to
		// dynamic_username.
		api.updateComment(AppPrefs.loginPrefs.getString("parentsid", ""), 
				AppPrefs.loginPrefs.getString("parentspwd", ""), 
				circle.getId(), commentContent, null, new StringCallback() {
					
					private CircleItem.Comment createComment(int id) {
						CircleItem.Comment comment=circle.new Comment();
						comment.setId(id);
						comment.setContent(commentContent);
						comment.setUsername(AppPrefs.loginPrefs.getString("dynamic_username", ""));
						return comment;
					}
					
					@Override
					public void onResponse(String arg0, int arg1) {
						try {
							JSONObject json=new JSONObject(arg0);
							if (json.getString("status").equals("success")) {
								showToast(json.getString("info"));
								int commentid = json.optInt("commentid");
								circle.getComment_list().add(createComment(commentid));
								circle.setComment_nums(circle.getComment_nums()+1);
								adapter.notifyDataSetChanged();
								if (GrowthNoteActivity.instance != null) GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						
					}
				});
	}

	/**
	 * Sends a like toggle and mirrors it locally only after a success status.
	 */
	private void toggleLike(final CircleItem circle) {
		api.toggleLike(AppPrefs.loginPrefs.getString("parentsid", ""),
				AppPrefs.loginPrefs.getString("parentspwd", ""),
				circle.getId(), new StringCallback() {
					
					private void updateLikeState() {
						// is_likes flips between 1 and 0, and any other value becomes 1.
						circle.setIs_likes(circle.getIs_likes()==1?0:1);
						// When hasLikes is false, the likes list is replaced by a new empty one
						// before it is searched.
						if (!circle.isHasLikes()) {
							ArrayList<CircleItem.Like> likeList=new ArrayList<>();
							circle.setLikes_list(likeList);
						}
						String jobName = AppPrefs.loginPrefs.getString("dynamic_username", "");
						boolean isExist=false;
						// Removes the user's like if one with the same username exists, otherwise
						// adds one. The break right after remove keeps the loop from iterating the
						// modified list. For example, a post liked only by this user ends with an
						// empty list and hasLikes false.
						for(CircleItem.Like bean:circle.getLikes_list()){
							if (bean.getUsername().equals(jobName)) {
								circle.getLikes_list().remove(bean);
								if(circle.getLikes_list().size()==0){
									circle.setHasLikes(false);
								}
								isExist=true;
								break;
							}
						}
						if (!isExist) {
							CircleItem.Like like=circle.new Like();
							like.setUsername(jobName);
							circle.getLikes_list().add(like);
						}
						circle.setHasLikes(circle.getLikes_list().size()!=0);
						adapter.notifyDataSetChanged();
						if (GrowthNoteActivity.instance != null) GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(0);
					}
					
					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject json=new JSONObject(response);
							if (json.getString("status").equals("success")) {
								showToast(json.getString("info"));
								updateLikeState();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onError(Call call, Exception e, int id) {
					}
				});

	}

}

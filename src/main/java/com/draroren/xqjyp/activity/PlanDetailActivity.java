/*
 * Shows a paged feed of posts with pictures, likes and comments, and lets the user add comments,
 * delete their own comments and toggle likes. onCreate builds the list, adapter and listeners,
 * then starts a first-page load. Pull-to-refresh and reaching the end of the list each run
 * PlanDetailLoadTask, which fetches JSON on a background thread and turns each entry into a
 * CircleItem in growthList, the same list the adapter displays. Paging relies on two shared
 * fields: lastItemId marks where the next page starts, and noMoreData stops page requests once the
 * server returns no data array. Comment and like actions call GrowthApi with callbacks that edit
 * the affected CircleItem in place and redraw the adapter instead of reloading.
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

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.GrowthMultiAdapter;
import com.draroren.xqjyp.api.GrowthApi;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.CircleItem.Comment;
import com.draroren.xqjyp.entity.CircleItem.Like;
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

public class PlanDetailActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = PlanDetailActivity.class.getSimpleName();
	private String planId;
	private GrowthApi growthApi;
	private SuperRecyclerView recyclerView;
	private ArrayList<CircleItem> growthList;
	private LinearLayoutManager layoutManager;
	private Context context;
	private GrowthMultiAdapter adapter;
	// 上一个条目的id，分页用
	private int lastItemId;
	// 是否加载到最后，是，则不再加载了
	private boolean noMoreData = false;
	/**
	 * Number of comments kept in a post's visible comment list when a comment is added; past this
	 * count, addComment raises only the counter.
	 */
	private int commentLimit = 3;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach_plan);
		context = this;

		title = getIntent().getStringExtra("title");
		initViews();
		setupListeners();
		// growthApi must exist before onRefresh, because the load task calls it from
		// doInBackground; initViews runs earlier so the list and adapter exist for setupListeners
		// and for the guard in onRefresh.
		planId = getLanguage();
		growthApi = new GrowthApi(planId);
		onRefresh();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		setHeaderTitle(title);
		recyclerView = (SuperRecyclerView) this.findViewById(R.id.rv_baby);

		// The adapter is given this same list, so later loads change it in place and only need
		// notifyDataSetChanged.
		growthList = new ArrayList<CircleItem>();

		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new GrowthMultiAdapter(context, growthList);
		recyclerView.setAdapter(adapter);
		// The progress view stays until the first load's onPostExecute calls showRecycler.
		recyclerView.showProgress();
	}

	/**
	 * 绑定监听器
	 */
	private void setupListeners() {
		setHeaderLeft("");
		recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
		recyclerView.setRefreshListener(this);
		// Fires as the user nears the end of the list; 10 is the item threshold handed to the
		// library.
		recyclerView.setupMoreListener(new OnMoreListener() {

			@Override
			public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
				// Once a load has found no data array, further end-of-list requests only hide the
				// spinner and reach no server until a refresh resets the flag.
				if (!noMoreData) {
					new PlanDetailLoadTask(1).execute();
				} else {
					recyclerView.hideMoreProgress();
				}
			}
		}, 10);
		adapter.setOnItemClickListener(new GrowthMultiAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, CircleItem growth) {
				Intent intent = new Intent(context, GrowthPicDetailActivity.class);
				intent.putExtra("growth", growth);
				intent.putExtra("title", getResources().getString(R.string.title_teachplan_detail));
				startActivity(intent);
			}
		});
		adapter.setOnCommentActionListener(new GrowthMultiAdapter.OnCommentActionListener() {
			@Override
			public void onCommentAction(CircleItem growth, int position, final String commentContent, boolean isDelete,
					final CircleItem.Comment comment) {
				if (isDelete) {
					// Only comments whose username matches the stored dynamic_username open the
					// dialog; tapping anyone else's comment does nothing. Option 0 deletes and
					// option 1 just closes the dialog.
					if (comment.getUsername().equals(AppPrefs.loginPrefs.getString("dynamic_username", ""))) {
						String items[] = { "删除", "取消" };
						AlertDialog dialog = new AlertDialog.Builder(context)
								.setItems(items, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										switch (which) {
										case 0:
											deleteComment(growth, comment);
											break;

										default:
											break;
										}
									}
								}).create();
						dialog.show();
					}
				} else {
					// Not a delete, so the action posts the typed text as a new comment.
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
	 * 下拉刷新，加载第一页数据
	 */
	@Override
	public void onRefresh() {
		// Both fields are set in initViews, which onCreate runs before its own call here, so the
		// first load is not skipped.
		if (growthList != null && adapter != null) {
			new PlanDetailLoadTask(2).execute();
		}
	}

	// loadType: 1 加载下一页，2 刷新第一页
	class PlanDetailLoadTask extends AsyncTask<String, Void, String> {
		private int loadType;
		boolean noNetwork = false;

		public PlanDetailLoadTask(int loadType) {
			this.loadType = loadType;
		}

		@Override
		protected void onPreExecute() {
			if (NetworkUtils.getNetworkType(context) == 0) {
				noNetwork = true;
			} else {
				noNetwork = false;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			// Type 1 continues after lastItemId, the id of the last item already loaded; any other
			// type fetches the first page and clears noMoreData so paging can resume after a
			// refresh.
			if (loadType == 1) {
				result = growthApi.getGrowthListMore(AppPrefs.loginPrefs.getString("parentsid", ""),
						AppPrefs.loginPrefs.getString("parentspwd", ""),
						AppPrefs.loginPrefs.getInt("classid", 0), 2, lastItemId);
			} else {
				noMoreData = false;
				result = growthApi.getGrowthList(AppPrefs.loginPrefs.getString("parentsid", ""),
						AppPrefs.loginPrefs.getString("parentspwd", ""),
						AppPrefs.loginPrefs.getInt("classid", 0), 2);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			recyclerView.showRecycler();
			// A null result leaves the current list untouched and only stops the load-more
			// spinner.
			if (result == null) {
				if (recyclerView.getAdapter() == null) {
					recyclerView.setAdapter(adapter);
				}
				recyclerView.hideMoreProgress();
			} else {
				try {
					if (loadType != 1) {
					}
					JSONObject jsonObj = new JSONObject(result);
					JSONArray jsonBlogs = jsonObj.optJSONArray("data");

					// Setting noMoreData here makes onMoreAsked skip requests until the next
					// refresh.
					if (jsonBlogs == null) {
						// 已经加载到最后
						noMoreData = true;
						recyclerView.hideMoreProgress();
						if (recyclerView.getAdapter() == null) {
							recyclerView.setAdapter(adapter);
						}
					} else {
						// A refresh replaces the whole list; a next page is appended after the
						// items already shown.
						if (loadType == 2) {
							growthList.clear();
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
							// Avatar and picture paths arrive relative and are prefixed with the
							// fixed server address.
							growth.setAvatar("http://server.example" + jsonBlogs.getJSONObject(i).optString("avatar"));
							growth.setUserName(jsonBlogs.getJSONObject(i).optString("username"));
							growth.setIs_likes(jsonBlogs.getJSONObject(i).optInt("is_likes"));
							JSONArray jsonchildpic = jsonBlogs.getJSONObject(i).optJSONArray("pic_list");
							if (jsonchildpic != null) {
								ArrayList<PictureBean> picList = new ArrayList<PictureBean>();
								for (int j = 0; j < jsonchildpic.length(); j++) {
									PictureBean picBean = new PictureBean();
									picBean.setId(jsonchildpic.getJSONObject(j).optString("id"));
									picBean.setIsrc("http://server.example" + jsonchildpic.getJSONObject(j).optString("pic_path"));
									picBean.setPicwidth(jsonchildpic.getJSONObject(j).optInt("picwidth"));
									picBean.setPicheight(jsonchildpic.getJSONObject(j).optInt("picheight"));
									picList.add(picBean);
								}
								growth.setChildpic(picList);
							}

							JSONArray jsonLikesList = jsonBlogs.getJSONObject(i).optJSONArray("likes_list");
							if (jsonLikesList != null) {
								ArrayList<Like> likeList = new ArrayList<CircleItem.Like>();
								for (int j = 0; j < jsonLikesList.length(); j++) {
									// hasLikes becomes true only when the array has at least one
									// element; an empty array gives an empty list and leaves the
									// flag as it was. Comments below follow the same rule.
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
							if (jsonCommentList != null) {
								ArrayList<CircleItem.Comment> commentList = new ArrayList<CircleItem.Comment>();
								for (int j = 0; j < jsonCommentList.length(); j++) {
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
						// The last item's id becomes the cursor for the next page; for example, if
						// the list now ends with id 38, the next load-more request passes 38.
						if (growthList.size() != 0) {
							lastItemId = growthList.get(growthList.size() - 1).getId();
						}

						adapter.notifyDataSetChanged();
						if (recyclerView.getAdapter() == null) {
							recyclerView.setAdapter(adapter);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除一条评论
	 */
	private void deleteComment(final CircleItem growth, final Comment comment) {
		// submitComment handles both adding and deleting: here the post id is -1, the content is
		// null and the comment's id is passed as a string.
		growthApi.submitComment(AppPrefs.loginPrefs.getString("parentsid", ""),
				AppPrefs.loginPrefs.getString("parentspwd", ""), -1, null, comment.getId() + "",
				new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {

					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj.getString("status").equals("success")) {
								showToast(jsonObj.getString("info"));
								// The comment is removed locally and the count lowered instead of
								// reloading; for example, a count of 1 drops to 0 and hasComments
								// turns false.
								growth.getComment_list().remove(comment);
								growth.setComment_nums(growth.getComment_nums() - 1);
								if (growth.getComment_nums() == 0) {
									growth.setHasComments(false);
								} else {
									growth.setHasComments(true);
								}
								adapter.notifyDataSetChanged();
								// When a GrowthNoteActivity instance exists, message 1 is sent to
								// its handler so that screen can refresh as well.
								if (GrowthNoteActivity.instance != null) GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 发布一条评论
	 */
	private void addComment(final CircleItem growth, final String commentContent) {
		// Adding passes the post id and text with a null comment id; the server returns the new
		// comment's id under commentid.
		growthApi.submitComment(AppPrefs.loginPrefs.getString("parentsid", ""),
				AppPrefs.loginPrefs.getString("parentspwd", ""), growth.getId(), commentContent, null,
				new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							// The server's info message is shown whether or not the status is
							// success.
							showToast(jsonObj.getString("info"));
							if (jsonObj.getString("status").equals("success")) {
								int commentId = jsonObj.optInt("commentid");
								if (growth.isHasComments()) {
									// Only the first commentLimit comments are kept in the list;
									// for example, with a count of 2 the new comment is appended
									// and the count becomes 3, while the next comment only raises
									// the count to 4.
									if (growth.getComment_nums() < commentLimit) {
										growth.getComment_list().add(assembleComment(commentId));
										growth.setComment_nums(growth.getComment_nums() + 1);
									} else {
										growth.setComment_nums(growth.getComment_nums() + 1);
									}
								} else {
									// A post with no comments yet gets a fresh one-element list
									// and a count of 1.
									ArrayList<Comment> commentList = new ArrayList<CircleItem.Comment>();
									commentList.add(assembleComment(commentId));
									growth.setComment_list(commentList);
									growth.setHasComments(true);
									growth.setComment_nums(1);
								}
								adapter.notifyDataSetChanged();
								if (GrowthNoteActivity.instance != null) GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					/**
					 * 拼装评论
					 * 
					 * @param commentId
					 *            评论id
					 */
					private Comment assembleComment(int commentId) {
						// Built from the local text and the current username, since the response
						// carries only the new id.
						Comment comment = growth.new Comment();
						comment.setId(commentId);
						comment.setContent(commentContent);
						comment.setUsername(AppPrefs.loginPrefs.getString("dynamic_username", ""));
						return comment;
					}
				});
	}

	/**
	 * 点赞或取消点赞
	 */
	private void toggleLike(final CircleItem growth) {
		// The same call both likes and unlikes; on success the local state is flipped to match.
		growthApi.like(AppPrefs.loginPrefs.getString("parentsid", ""),
				AppPrefs.loginPrefs.getString("parentspwd", ""), growth.getId(), new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj.getString("status").equals("success")) {
								showToast(jsonObj.getString("info"));
								toggleLikeReset();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					private void toggleLikeReset() {
						// Flips is_likes between 1 and 0.
						growth.setIs_likes(growth.getIs_likes() == 1 ? 0 : 1);
						// When hasLikes is false a fresh empty list is installed, so the loop
						// below always has a list to scan.
						if (!growth.isHasLikes()) {
							ArrayList<Like> likeList = new ArrayList<CircleItem.Like>();
							growth.setLikes_list(likeList);
						}
						String jobName = AppPrefs.loginPrefs.getString("dynamic_username", "");
						String userid = AppPrefs.loginPrefs.getString("parentsid", "");
						boolean isExist = false;
						// The current user is matched by comparing the stored parentsid with each
						// like's userid as text; a match is removed and the loop breaks at once,
						// so iteration never continues over the changed list.
						for (Like bean : growth.getLikes_list()) {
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
						// No like from this user was found, so the action was a like: one is added
						// with the username and the parentsid parsed as an int.
						if (!isExist) {
							Like like = growth.new Like();
							like.setUsername(jobName);
							like.setUserid(Integer.valueOf(userid));
							growth.getLikes_list().add(like);
							growth.setHasLikes(true);
						}
						adapter.notifyDataSetChanged();
						// 刷新笔记界面
						if (GrowthNoteActivity.instance != null) GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(1);
					}
				});
	}

}

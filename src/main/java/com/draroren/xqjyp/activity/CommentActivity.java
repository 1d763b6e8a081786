/*
 * Lists comments for the logged-in parent's child, with pull-to-refresh, load-more paging and
 * deletion. CommentLoadTask does all loading: mode 0 reloads from CommentApi, mode 2 fetches the
 * comments after lastCommentId, and when offline it reads the cached first page instead. Each
 * response's "array" is parsed into Comment objects in the comments list, which the adapter shows;
 * noMoreData stops further paging. Deleting goes through a two-item dialog and then
 * DeleteCommentTask, which drops the comment when the server reports "success". Back opens
 * MainTabActivity.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.CommentsAdapter;
import com.draroren.xqjyp.api.CommentApi;
import com.draroren.xqjyp.cache.CacheFactory;
import com.draroren.xqjyp.cache.CacheStore;
import com.draroren.xqjyp.entity.Comment;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtil;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.dialog.DialogItemClickListener;
import com.draroren.xqjyp.widget.dialog.DialogPlus;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private SuperRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private CommentsAdapter adapter;
	private Context context;
	private String language;
	private CommentApi commentApi;
	/**
	 * Shared with the adapter and changed only in the tasks' onPostExecute, so all edits happen on
	 * the main thread.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	/**
	 * Cursor for getMoreComments: the id of the last comment in the list, updated after every
	 * non-null load.
	 */
	private String lastCommentId;
	private CacheStore commentCache;
	/**
	 * Set true when offline or when a page comes back empty; an online refresh sets it false
	 * again.
	 */
	private boolean noMoreData = false;
	/**
	 * Used only as the key for cache store calls; it is never sent to the API.
	 */
	private int pageSize = 5;
	private String title;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment);
		title = getIntent().getStringExtra("title");
		context = this;
		commentCache = CacheFactory.getCacheStore(context);
		// initViews must run before setListeners, because setListeners uses the adapter that
		// initViews creates.
		initViews();
		setListeners();
		language = getCurrentLanguage();
		commentApi = new CommentApi(language);
		// The first load is a refresh, so commentApi must already exist.
		this.onRefresh();
	}

	private void initViews() {
		// 获取控件
		recyclerView = (SuperRecyclerView) findViewById(R.id.comment_list);
		// 设置recyclerView布局方式(LinearLayoutManager, GridLayoutManager, and
		// StaggeredGridLayoutManager)
		layoutManager = new LinearLayoutManager(context);
		// 关联recyclerView
		recyclerView.setLayoutManager(layoutManager);
		titleView = (TextView) findViewById(R.id.tv_title);
		if (title == null || title.equals("")) {
			title = getResources().getString(R.string.title_comment);
		}
		titleView.setText(title);
		// 构造适配器
		adapter = new CommentsAdapter(context, comments);

	}

	@Override
	public void onRefresh() {
		new CommentLoadTask(0).execute();
	}

	private void setListeners() {
		// 刷新监听
		recyclerView.setRefreshingColorResources(
				android.R.color.holo_orange_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light);
		recyclerView.setRefreshListener(this);

		// 加载更多的监听
		recyclerView.setupMoreListener(new OnMoreListener() {
			@Override
			public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
				if (!noMoreData) {
					// Mode 2 asks for the page after lastCommentId.
					new CommentLoadTask(2).execute();
				} else {
					// With no more data the spinner is hidden at once and no request is made.
					recyclerView.hideMoreProgress();
				}
			}
		}, 10);
		// Delete listener
		adapter.setOnItemDeleteListener(new CommentsAdapter.OnItemDeleteListener() {

			@Override
			public void onItemDelete(View view, final Comment comment) {
				final String[] deleteArray = new String[] {
						getResources().getString(R.string.delete),
						getResources().getString(R.string.cancel) };
				DialogPlus dialogPlus = DialogPlus.newDialog(context)
						.setAdapter(new ArrayAdapter<String>(context,
								R.layout.simple_list_item, deleteArray))
						.setCancelable(true)
						.setOnItemClickListener(new DialogItemClickListener() {

							@Override
							public void onItemClick(DialogPlus dialog,
									Object item, View view, int position) {
								// Position 0 is the "delete" entry of deleteArray; "cancel" only
								// dismisses the dialog.
								switch (position) {
								case 0:
									new DeleteCommentTask(comment.getId(),
											comment).execute();
									break;

								default:
									break;
								}
								dialog.dismiss();
							}
						}).build();
				dialogPlus.show();
			}

		});

		// 回退监听
		setHeaderLeft("");
	}

	/**
	 * 评论加载任务
	 * 
	 * 
	 */
	public class CommentLoadTask extends AsyncTask<String, Void, String> {

		/**
		 * 0 means refresh and 2 means load more; online, any other value makes doInBackground
		 * return null.
		 */
		Integer loadStatus = 0;
		boolean unusedFlag = false;
		boolean isOffline = false;

		public CommentLoadTask(int loadStatus) {
			this.loadStatus = loadStatus;
		}

		@Override
		protected void onPreExecute() {
			// Network type 0 counts as offline; this is decided on the main thread before the
			// background work starts.
			if (NetworkUtils.getNetworkType(context) == 0) {
				isOffline = true;
			} else {
				isOffline = false;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if (isOffline) {
				// 缓存的处理
				noMoreData = true; // 离线不需要加载更多
				// Offline ignores loadStatus and returns the cached refresh response, and
				// onPostExecute then clears the list, so even a load-more replaces it with the
				// cached page.
				return commentCache.getCache(pageSize);
			} else {
				switch (loadStatus) {
				case 0:
					noMoreData = false;
					// Credentials and child id come from login prefs, with "" and 0 when they are
					// missing.
					return commentApi.getComments(
							AppPrefs.loginPrefs.getString("parentsid", ""),
							AppPrefs.loginPrefs.getString("parentspwd", ""),
							AppPrefs.loginPrefs.getInt("childrenid", 0));
				case 2:
					return commentApi.getMoreComments(
							AppPrefs.loginPrefs.getString("parentsid", ""),
							AppPrefs.loginPrefs.getString("parentspwd", ""),
							AppPrefs.loginPrefs.getInt("childrenid", 0),
							lastCommentId);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			recyclerView.setRefreshing(false);
			// No response: the list is left as it was, but the adapter is still attached and the
			// load-more spinner is stopped.
			if (result == null) {
				if (recyclerView.getAdapter() == null) {
					recyclerView.setAdapter(adapter);
				}
				recyclerView.hideMoreProgress();
			} else {
				try {
					// 缓存获取到的评论
					if (loadStatus != 2) {
						if (commentCache.hasCache(pageSize)) {
							commentCache.updateCache(pageSize, result);
						} else {
							commentCache.insertCache(pageSize, result);
						}
					}
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj != null) {
						JSONArray jsonArray = jsonObj.optJSONArray("array");
						// An empty or missing array ends paging for this list.
						if (jsonArray == null || jsonArray.length() == 0) {
							noMoreData = true;
							if (recyclerView.getAdapter() == null) {
								recyclerView.setAdapter(adapter);
							}
						} else {
							// A refresh or offline load replaces the list, while a load-more
							// appends to it.
							if (loadStatus == 0 || isOffline) {
								comments.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject Obj = (JSONObject) jsonArray.opt(i);
								JSONArray picArray = Obj
										.optJSONArray("commentpic");
								Comment comment = new Comment();
								comment.setId(Obj.optString("id"));
								comment.setTeacherName(Obj
										.optString("teachername"));
								comment.setDetail(Obj.optString("detail"));
								comment.setDate
										(
												Obj.optString("date"));
								// Avatar and picture paths arrive relative and are prefixed with
								// the server host.
								comment.setAvartar("http://www.server.example"
										+ Obj.optString("avatar"));

								if (picArray != null) {
									ArrayList<PictureBean> picList = new ArrayList<PictureBean>();
									for (int j = 0; j < picArray.length(); j++) {
										PictureBean picBean = new PictureBean();
										picBean.setId(picArray.getJSONObject(j)
												.optString("id"));
										picBean.setIsrc(
												"http://www.server.example"
														+ picArray
																.getJSONObject(j)
																.optString("url"));
										// optInt gives 0 when the size is missing.
										picBean.setPicwidth(picArray
												.getJSONObject(j).optInt(
														"picwidth"));
										picBean.setPicheight(picArray
												.getJSONObject(j).optInt(
														"picheight"));
										picList.add(picBean);
									}
									comment.setChildpic(picList);
								}

								comments.add(comment);
							}
						}
					}
				} catch (JSONException e) {
					// On a parse error, comments parsed before the failure stay in the list, and
					// the adapter is still updated below.
					e.printStackTrace();
				}
				if (comments.size() != 0) {
					// For example, with ids a, b, c in the list, the cursor becomes c and the next
					// load-more asks for comments after c.
					lastCommentId = comments.get(comments.size() - 1).getId();
				}
				adapter.setComments(comments);
				adapter.notifyDataSetChanged();
				if (recyclerView.getAdapter() == null) {
					recyclerView.setAdapter(adapter);
				}
			}

		}

	}
	
	// 删除评论
	class DeleteCommentTask extends AsyncTask<String, Void, String> {

		private String commentId;
		private Comment comment;

		/**
		 * 
		 * @param commentId
		 *            要删除的评论id
		 */
		public DeleteCommentTask(String commentId, Comment comment) {
			this.commentId = commentId;
			this.comment = comment;
		}

		@Override
		protected void onPreExecute() {
			if (!NetworkUtil.isNetworkConnected(context)) {
				showToast(R.string.network_connection_error);
				// A task cancelled here gets no onPostExecute call, so the list is left unchanged.
				cancel(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return commentApi.deleteComment(
					AppPrefs.loginPrefs.getString("parentsid", ""),
					AppPrefs.loginPrefs.getString("parentspwd", ""),
					AppPrefs.loginPrefs.getInt("childrenid", 0), commentId);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				showToast(R.string.network_connection_error);
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// Only a "success" status removes the comment; any other status leaves the
					// list unchanged and shows nothing.
					if (jsonResult.optString("status").equals("success")) {
						showToast(jsonResult.getString("info"));
						// The index is read before removal so notifyItemRemoved gets the comment's
						// old position.
						int pos = comments.indexOf(comment);
						comments.remove(comment);
						adapter.notifyItemRemoved(pos);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	private void goToMain() {
		Intent intent=new Intent(this,MainTabActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// On Back, the activity goes to the main tab and then finishes.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				goToMain();
			}
		return super.onKeyDown(keyCode, event);
	}
}

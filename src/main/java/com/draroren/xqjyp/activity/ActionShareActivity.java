/*
 * Shows a paged list of activity posts for one nursery and lets the user switch nurseries or open
 * a post. onCreate reads the login preferences, builds the views and listeners, then starts a
 * first-page load. LoadShareTask fetches a page through ParentApi2 off the UI thread and merges it
 * into shares, which the adapter renders. Pull-to-refresh reloads page one, and scrolling near the
 * end asks for the page after lastId until noMoreData is set. The raw first-page response is
 * cached under cacheKey and shown when there is no network.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.ActionDetailActivity;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.ActionShareAdapter;
import com.draroren.xqjyp.api.ParentApi2;
import com.draroren.xqjyp.cache.CacheFactory;
import com.draroren.xqjyp.cache.CacheStore;
import com.draroren.xqjyp.entity.ActionShareBean;
import com.draroren.xqjyp.entity.ClassBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.util.ViewUtils;
import com.draroren.xqjyp.widget.dialog.DialogBackPressListener;
import com.draroren.xqjyp.widget.dialog.DialogCancelListener;
import com.draroren.xqjyp.widget.dialog.DialogDismissListener;
import com.draroren.xqjyp.widget.dialog.DialogItemClickListener;
import com.draroren.xqjyp.widget.dialog.DialogPlus;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionShareActivity extends BaseActivity implements  SwipeRefreshLayout.OnRefreshListener {
	private SuperRecyclerView listView;
	private TextView rightView;
	private TextView titleView;
	private Context context;
	private LoadShareTask loadTask;
	private String title;
	private ActionShareAdapter adapter;
	/**
	 * Backing list given to the adapter once. Tasks clear it and append to it only in
	 * onPostExecute, on the UI thread, so the adapter always sees this same instance.
	 */
	private List<ActionShareBean> shares = new ArrayList<ActionShareBean>();
	/**
	 * Set by an offline load or by an empty page. While it is set, load-more requests are ignored.
	 * Only a first-page load with network clears it again.
	 */
	private boolean noMoreData = false;
	private LinearLayoutManager layoutManager;
	private ParentApi2 apiClient;
	/**
	 * Paging cursor sent with load-more requests. It is reset after each parsed response to the id
	 * of the last item in shares.
	 */
	private int lastId;
	/**
	 * Starts from the login preference and changes when another nursery is picked in the switch
	 * dialog. It is compared with ClassBean ids as a String.
	 */
	private String nurseryId;
	private List<ClassBean> classes = new ArrayList<ClassBean>();
	/**
	 * Index of the item whose detail screen was opened, so onActivityResult knows which item to
	 * update. The value -1 means no item has been opened.
	 */
	private int clickedPosition = -1;
	private Button switchButton;
	private CacheStore shareCache;
	private int cacheKey=0x06;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_share);
		title = getIntent().getStringExtra("title");
		context = this;
		apiClient = new ParentApi2(getCurrentLanguage());
		nurseryId=AppPrefs.loginPrefs.getString("nurseryid", "");
		shareCache= CacheFactory.create(context);
		initViews();
		initListeners();
		// This runs after initViews so that the adapter and list view exist by the time the task's
		// onPostExecute uses them.
		onRefresh();
	}

	private void initViews() {
		listView = (SuperRecyclerView) findViewById(R.id.lv_action_share);
		rightView = (TextView) findViewById(R.id.tv_right);
		rightView.setVisibility(View.INVISIBLE);
		titleView=(TextView) findViewById(R.id.tv_title);
		titleView.setText(title);
		layoutManager=new LinearLayoutManager(context);
		listView.setLayoutManager(layoutManager);
		adapter = new ActionShareAdapter(context, shares);
		switchButton=(Button) findViewById(R.id.btn_switch);
		// loadClassList fills classes before the size check. For example, an "otherclass" value of
		// "[]" gives one entry and hides the button. One extra class gives two entries and shows
		// it. A value that fails to parse leaves classes empty, which also hides the button.
		loadClassList();
		if (classes.size()<=1) {
			switchButton.setVisibility(View.GONE);
		}
		ViewUtils.setViewSize(context, switchButton, 0.127f, 0.127f);
	}

	private void initListeners() {
		listView.setRefreshingColorResources(android.R.color.holo_orange_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light);
		listView.setRefreshListener(this);
		listView.setupMoreListener(new OnMoreListener() {
			@Override
			public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
				// Each request starts its own type-1 task, which is not stored in loadTask.
				if (!noMoreData) {
					new LoadShareTask(1).execute();
				}
			}
		}, 0);
		adapter.setOnItemClickListener(new ActionShareAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// The tapped item's url, enrollment flag, id and count go to the detail screen.
				// clickedPosition is recorded first so the returned count can be written back to
				// this item.
				Intent intent = new Intent(context, ActionDetailActivity.class);
				intent.putExtra("url", shares.get(position).getUrl());
				intent.putExtra("isEnroll", shares.get(position).getIs_baoming());
				intent.putExtra("pid", shares.get(position).getId());
				intent.putExtra("title", title);
				intent.putExtra("cnt", shares.get(position).getCnt());
				clickedPosition = position;
				startActivityForResult(intent, 0);
			}
		});
		setHeaderLeft("");
		switchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The class list is rebuilt from preferences on every tap, with the login class
				// first. If the stored JSON fails to parse, the exception comes before anything is
				// added, so the list stays empty and no dialog is shown.
				final List<ClassBean> classList = new ArrayList<ClassBean>();
				String otherClass = AppPrefs.loginPrefs.getString("otherclass", "");
				try {
					JSONArray jsonClass = new JSONArray(otherClass);
					ClassBean classBean = new ClassBean();
					classBean.setClassId(AppPrefs.loginPrefs.getInt("classid", 0));
					classBean.setClassName(AppPrefs.loginPrefs.getString("className", ""));
					classBean.setNurseryName(AppPrefs.loginPrefs.getString("nurseryName", ""));
					classBean.setNurseryId(AppPrefs.loginPrefs.getString("nurseryid", ""));
					classList.add(classBean);
					for (int i = 0; i < jsonClass.length(); i++) {
						ClassBean bean = new ClassBean();
						// The JSON nursery id is an int. It is turned into a String so it can be
						// compared with nurseryId using equals.
						bean.setNurseryId(""
								+ jsonClass.optJSONObject(i).optInt("nurseryid"));
						bean.setClassId(jsonClass.optJSONObject(i).optInt(
								"classid"));
						bean.setType(jsonClass.optJSONObject(i).optInt("type"));
						bean.setNurseryName(jsonClass.optJSONObject(i)
								.optString("nurseryname"));
						bean.setClassName(jsonClass.optJSONObject(i)
								.optString("classname"));
						classList.add(bean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (classList.size() > 0) {
					String[] className = new String[classList.size()];
					for (int i = 0; i < classList.size(); i++) {
						// Mark the currently selected nursery
						if (nurseryId.equals(classList.get(i).getNurseryId())) {
							// The label is the nursery name, a space, then the class name, with "
							// √" appended for the current nursery.
							className[i]=classList.get(i).getNurseryName()+" "+classList.get(i).getClassName()+"  √";
						}else {
							className[i]=classList.get(i).getNurseryName()+" "+classList.get(i).getClassName();
						}
					}
					DialogPlus dialogPlus = DialogPlus.newDialog(context).setAdapter(new ArrayAdapter(context, R.layout.simple_list_item, className)).setCancelable(true).setOnItemClickListener(new DialogItemClickListener() {
						
						@Override
						public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
							dialog.dismiss();
							// Picking the current nursery only closes the dialog. Picking another
							// one switches nurseryId, empties the list at once, and starts a fresh
							// first-page load.
							if (nurseryId.equals(classList.get(position).getNurseryId())) {
								dialog.dismiss();
							}
							else {
								nurseryId=classList.get(position).getNurseryId();
								shares.clear();
								adapter.notifyDataSetChanged();
								if (loadTask != null) {
									// A cancelled AsyncTask delivers to onCancelled instead of
									// onPostExecute. So a late response for the previous nursery
									// is not merged into the list.
									loadTask.cancel(true);
									loadTask=null;
								}
								loadTask=new LoadShareTask(0);
								loadTask.execute();
							}
						}
					}).setOnDismissListener(new DialogDismissListener() {
						
						@Override
						public void onDismiss(DialogPlus dialog) {
						}
					}).setOnCancelListener(new DialogCancelListener() {
						
						@Override
						public void onCancel(DialogPlus dialog) {
						}
					}).setOnBackPressListener(new DialogBackPressListener() {
						
						@Override
						public void onBackPressed(DialogPlus dialogPlus) {
						}
					}).build();
					dialogPlus.show();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh and onCreate both land here. Each starts an untracked type-0 task.
		new LoadShareTask(0).execute();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 with data carries the updated count for the tapped item. A result
		// code of 1 sets that count to 1.
		if (resultCode == 0) {
			if (data!=null) {
				int cnt = data.getIntExtra("cnt", 0);
				if (clickedPosition!=-1) {
					shares.get(clickedPosition).setCnt(cnt);
				}
			}
		}
		else if (resultCode == 1) {
			if (clickedPosition!=-1) {
				shares.get(clickedPosition).setCnt(1);
			}
		}
	}

	/**
	 * Loads one page in the background and merges it on the UI thread. type 0 replaces the list,
	 * and type 1 appends the page after lastId.
	 */
	class LoadShareTask extends AsyncTask<String, Void, String> {

		/**
		 * 0 loads the first page and 1 loads the page after lastId. Only first pages are cached,
		 * so offline mode shows the first page.
		 */
		private int type;
		boolean offline=false;

		public LoadShareTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			// The network check runs on the UI thread before doInBackground. A network type of 0
			// is treated as no connection.
			if (NetworkUtils.getNetworkType(context) == 0) {
				offline=true;
			}
			else {
				offline=false;
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			if (offline) {
				// Without a connection, a first-page load shows the cached list
				noMoreData = true;
				// Offline load-more returns null, so the list keeps what it has.
				if (type != 1) {
					result=shareCache.read(cacheKey);
				}
			}else {
				switch (type) {
				case 0:
					// A networked first-page load re-enables paging before the request goes out.
					noMoreData = false;
					result = apiClient.activityList(AppPrefs.loginPrefs.getString("parentsid", ""), 
							AppPrefs.loginPrefs.getString("parentspwd", ""),nurseryId);
					break;
				case 1:
					result = apiClient.activityListLoadMore(AppPrefs.loginPrefs.getString("parentsid", ""), 
							AppPrefs.loginPrefs.getString("parentspwd", ""),nurseryId, lastId);
					break;
				// Any other type leaves result null.
				default:
					break;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Logger.json(result);
			// A null result changes no items. It still attaches the adapter on the first load so
			// the list view is set up.
			if (result == null) {
				if (listView.getAdapter() == null) {
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			try {
				// Only non-load-more responses are cached. The raw text is stored before parsing:
				// update replaces an existing entry, and insert creates the first one.
				if (type!=1) {
					if (shareCache.has(cacheKey)) {
						shareCache.update(cacheKey, result);
						
					}else {
						shareCache.insert(cacheKey, result);
					}
				}
				JSONObject json = new JSONObject(result);
				if (json != null) {
					JSONObject jsonData = json.optJSONObject("data");
					if (jsonData != null) {
						JSONArray jsonArray = jsonData.optJSONArray("blogs");
						// A type-0 page clears the old items only when it has items of its own. An
						// empty page keeps the current list and stops further paging.
						if (jsonArray != null && jsonArray.length() != 0) {
							if (type == 0) {
								shares.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								ActionShareBean bean = new ActionShareBean();
								bean.setId(jsonArray.getJSONObject(i).optInt(
										"id"));
								bean.setTitle(jsonArray.getJSONObject(i)
										.optString("title"));
								bean.setNurseryid(jsonArray.getJSONObject(i)
										.optInt("nurseryid"));
								bean.setIs_baoming(jsonArray.getJSONObject(i)
										.optInt("is_baoming"));
								bean.setStartdate(jsonArray.getJSONObject(i)
										.optLong("startdate"));
								bean.setEnddate(jsonArray.getJSONObject(i)
										.optLong("enddate"));
								// A non-empty relative picurl gets a fixed media host prefixed. An
								// empty one stays empty.
								if (!TextUtils.isEmpty(jsonArray
										.getJSONObject(i).optString("picurl"))) {
						            bean.setPicurl("http://media.example"+ jsonArray
										.getJSONObject(i).optString("picurl"));
								}
								else {
									bean.setPicurl("");
								}
								bean.setCnt(jsonArray.getJSONObject(i).optInt("cnt"));
								bean.setName(jsonArray.getJSONObject(i).optString("name"));
								bean.setUrl(jsonArray.getJSONObject(i).optString("url"));
								shares.add(bean);
							}
						}
						else {
							noMoreData = true;
						}
						// For example, after a page whose last item has id 57, lastId becomes 57
						// and the next load-more asks for posts after it.
						if (shares.size()!=0) {
							lastId=shares.get(shares.size()-1).getId();
						}
						adapter.notifyDataSetChanged();
						// The adapter is attached on the first successful load only. Later loads
						// just notify it.
						if (listView.getAdapter() == null) {
							listView.setAdapter(adapter);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fills classes with the login class first, then each entry of the "otherclass" JSON array.
	 * The result only decides whether the switch button is shown. A parse failure throws before
	 * the first add, so classes stays empty.
	 */
	private void loadClassList() {
		String otherClass = AppPrefs.loginPrefs.getString("otherclass", "");
		try {
			JSONArray jsonClass = new JSONArray(otherClass);
			ClassBean classBean = new ClassBean();
			classBean.setClassId(AppPrefs.loginPrefs.getInt("classid", 0));
			classBean.setClassName(AppPrefs.loginPrefs.getString("className", ""));
			classBean.setNurseryName(AppPrefs.loginPrefs.getString("nurseryName", ""));
			classBean.setNurseryId(AppPrefs.loginPrefs.getString("nurseryid", ""));
			classes.add(classBean);
			for (int i = 0; i < jsonClass.length(); i++) {
				ClassBean bean = new ClassBean();
				bean.setNurseryId("" + jsonClass.optJSONObject(i).optInt("nurseryid"));
				bean.setClassId(jsonClass.optJSONObject(i).optInt("classid"));
				bean.setType(jsonClass.optJSONObject(i).optInt("type"));
				bean.setNurseryName(jsonClass.optJSONObject(i).optString("nurseryname"));
				bean.setClassName(jsonClass.optJSONObject(i).optString("classname"));
				classes.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

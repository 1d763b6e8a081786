/*
 * Shows the logged-in parent's relation list and lets the user delete entries. onCreate builds the
 * API client, then initViews ties the adapter to a shared list and starts the first load, and
 * setListeners adds the delete hook. A delete sends the stored credentials and the relation id,
 * toasts the server's info text and reloads the list only on success. Every load refills the same
 * list in place and tells the adapter to redraw.
 */
package com.draroren.xqjyp.func.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.adapter.RelationAdapter;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.RelationListBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationListActivity extends BaseActivity {

	private Context context;
	private SuperRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private RelationAdapter adapter;
	/**
	 * Owned by this activity but also held by the adapter, so it is only cleared and refilled,
	 * never reassigned.
	 */
	private List<RelationListBean.RelationDetailBean> relations;
	private KindergartenApi api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_list);
		context = this;
		api = new KindergartenApi(getCurrentLanguage());
		initViews();
		// Must run after initViews, because the adapter it attaches to is created there and would
		// still be null before.
		setListeners();
	}

	private void initViews(){
		setHeaderLeft("");
		setHeaderTitle(R.string.relation_list);
		// Created before the adapter so the adapter is built around this exact list instance.
		relations = new ArrayList<>();
		recyclerView = (SuperRecyclerView) findViewById(R.id.notice_list);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new RelationAdapter(context, this.relations);
		recyclerView.setAdapter(adapter);
		// The request is asynchronous, so the list stays empty until the response arrives.
		loadRelations();
	}

	private void setListeners(){
		adapter.setOnDeleteListener(new RelationAdapter.RelationDeleteListener() {
			@Override
			public void onDelete(View view, RelationListBean.RelationDetailBean relation) {
				deleteRelation(relation);
			}
		});
	}

	private void deleteRelation(RelationListBean.RelationDetailBean relation){
		// Credentials come from the login preferences and fall back to empty strings when absent.
		api.deleteCp(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""),
				relation.getId()+"", new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						try {
							if(response != null) {
								JSONObject json = new JSONObject(response);
								showToast(json.optString("info"));
								// The info toast shows whatever the outcome; only an exact
								// "success" status reloads, and a missing status reads as "" and
								// skips it.
								if (json.optString("status").equals("success")) {
									loadRelations();
								}
							}
						} catch (JSONException e) {
							// A body that is not valid JSON is only logged, so the user gets no
							// toast for it.
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						showToast(R.string.network_connection_error);
					}
				});
	}

	private void loadRelations(){
		api.loadChildCpList(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""),
				new GenericsCallback<RelationListBean>(new JsonGenericsSerializator()) {
					@Override
					public void onError(Call call, Exception e, int i) {
						showToast(R.string.network_connection_error);
					}

					@Override
					public void onResponse(RelationListBean response, int i) {
						// A null response or null data leaves the list as it was.
						if(response != null && response.getData() != null){
							relations.clear();
							relations.addAll(response.getData());
							adapter.notifyDataSetChanged();
						}
					}
		});
	}
}

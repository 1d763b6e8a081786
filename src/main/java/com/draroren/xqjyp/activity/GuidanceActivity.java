/*
 * Shows a three-column grid of three fixed entries. Tapping an entry opens its own screen and
 * passes the entry's text as the title. initViews fills the list through initData before the
 * adapter wraps it. The click listener is attached after initViews, because the adapter is null
 * until then. Pull-to-refresh only stops the spinner.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.HomeAdapter;
import com.draroren.xqjyp.entity.HomeInfoBean;
import com.draroren.xqjyp.func.home.story.StoryActivity;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class GuidanceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	
	private Context context;
	private RecyclerView recyclerView;
	private MySwipeRefreshLayout swipeRefresh;
	private GridLayoutManager layoutManager;
	private HomeAdapter adapter;
	private List<HomeInfoBean> infoList=new ArrayList<HomeInfoBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_guidance);
		initViews();
		// Must follow initViews, which is where adapter is assigned.
		adapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Routing is by list position, not by the entries' id fields: 0 is parent school,
				// 1 is stories and 2 is evaluation. Any other position does nothing.
				switch(position){
				case 0:
					//家长学校
					Intent intent=new Intent(context,ParentSchoolActivity.class);
					intent.putExtra("title", infoList.get(position).infoText);
					startActivity(intent);
					break;
				case 1:
					//故事汇
					Intent intent2=new Intent(context,StoryActivity.class);
					intent2.putExtra("title", infoList.get(position).infoText);
					startActivity(intent2);
					break;
				case 2:
					//测评
					Intent intent3=new Intent(context,EvaluationActivity.class);
					intent3.putExtra("title", infoList.get(position).infoText);
					startActivity(intent3);
					break;
				}
			}
		});
	}
	
	private void initViews(){
		setHeaderTitle(R.string.tab_guidance);
		setHeaderBackGone();
		// The list is filled before the adapter is created from it, so the grid shows all three
		// entries on its first layout.
		initData();
		recyclerView=(RecyclerView)findViewById(R.id.guidance_list);
		swipeRefresh=(MySwipeRefreshLayout)findViewById(R.id.swipe_container);
		swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, 
				R.color.blue);
		swipeRefresh.setOnRefreshListener(this);
		// Three columns place the three entries in a single row.
		layoutManager=new GridLayoutManager(context, 3);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter=new HomeAdapter(context,infoList);
		recyclerView.setAdapter(adapter);
	}
	
	private void initData(){
		HomeInfoBean info1=new HomeInfoBean();
		info1.id=1;
		info1.infoImageRid=R.drawable.guide_knowledge;
		info1.infoImage=null;
		info1.infoText="育儿指导";
		HomeInfoBean info2=new HomeInfoBean();
		info2.id=2;
		info2.infoImageRid=R.drawable.guide_story;
		info2.infoImage=null;
		info2.infoText="故事汇";
		HomeInfoBean info3=new HomeInfoBean();
		info3.id=3;
		info3.infoImageRid=R.drawable.guide_judge;
		info3.infoImage=null;
		info3.infoText="测评";
		infoList.add(info1);
		infoList.add(info2);
		infoList.add(info3);
	}
	
	@Override
	public void onRefresh() {
		// Nothing is reloaded, so the refresh indicator is dismissed at once.
		swipeRefresh.setRefreshing(false);
	}
}

/*
 * Shows a list of parent ratings. onCreate sets up the header and a RecyclerView whose adapter
 * shares the ratings list, then starts LoadRatingsTask. The task requests data with the stored
 * login id and password, parses the "data" array into PeopleRateBean rows appended to that list,
 * and refreshes the adapter. Tapping a row opens RatingRecordActivity for that parent.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.PeopleRateAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.PeopleRateBean;
import com.draroren.xqjyp.func.home.story.RatingRecordActivity;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleRatingActivity extends BaseActivity {

	private Context context;
	private ParentApi ratingService;

	private String title;

	private RecyclerView recyclerView;
	private FullyLinearLayoutManager layoutManager;
	private PeopleRateAdapter adapter;

	/**
	 * Shared with the adapter, so rows that parseRatings adds appear after notifyDataSetChanged.
	 */
	private List<PeopleRateBean> ratings=new ArrayList<>();

	private boolean hasLoaded=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.professor_detail);
		context = this;
		ratingService = new ParentApi(getCurrentLanguage());
		title = getIntent().getStringExtra("title");
		initViews();

		setItemClickListener();

		// Started only after initViews, because parseRatings notifies the adapter created there.
		new LoadRatingsTask().execute();
	}

	private void initViews(){
		setHeaderLeft("");
		setHeaderTitle(R.string.story_rate);


		recyclerView=(RecyclerView)findViewById(R.id.rv_question_list);
		recyclerView.setHasFixedSize(true);
		layoutManager=new FullyLinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new PeopleRateAdapter(context, ratings);
		recyclerView.setAdapter(adapter);

	}

	private void setItemClickListener(){
		adapter.setOnItemClickListener(new PeopleRateAdapter.PeopleRateItemClickListener() {
			@Override
			public void onItemClick(View v, int pos) {
				Intent intent=new Intent(context,RatingRecordActivity.class);
				intent.putExtra("back", getResources().getString(R.string.story_rate));
				intent.putExtra("parentName",ratings.get(pos).getParentsname());
				// Concatenation passes the numeric id as a String extra.
				intent.putExtra("otherId",""+ratings.get(pos).getParentsid());
				intent.putExtra("avatar",ratings.get(pos).getParentsavatar());
				startActivity(intent);
			}
		});
	}

	class LoadRatingsTask extends AsyncTask<String,Void,String> {

		@Override
		protected void onPreExecute() {
			// Network type 0 is treated as offline. Cancelling here means onPostExecute is not
			// called, so nothing is parsed.
			if (NetworkUtils.getNetworkType(context) == 0) {
				showToast(R.string.network_connection_error);
				cancel(true);
			}
		}


		protected String doInBackground(String... params) {
			return fetchRatings(params);
		}

		protected void onPostExecute(String result) {
			parseRatings(result);
		}

		protected String fetchRatings(String... params) {
			// Missing stored credentials are sent as empty strings.
			return ratingService.getStoryParentTop(AppPrefs.loginPrefs.getString("parentsid",""),AppPrefs.loginPrefs.getString("parentspwd",""));
		}

		protected void parseRatings(String result) {
			// A null response gets the same toast as being offline, and the list is left
			// unchanged.
			if (result == null) {
				showToast(R.string.network_connection_error);
			} else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonStory=jsonObject.optJSONArray("data");
					if(jsonStory!=null){
						// If an element is not an object, getJSONObject throws. Rows added before
						// it stay in ratings, but the adapter is not notified.
						for(int i=0;i<jsonStory.length();i++){
							PeopleRateBean rateBean=new PeopleRateBean();
							rateBean.setParentsid(jsonStory.getJSONObject(i).optInt("parentsid"));
							rateBean.setParentssex(jsonStory.getJSONObject(i).optInt("parentssex"));
							// A missing, empty, null or non-numeric value is read as 0.
							rateBean.setXing_avg((float) jsonStory.getJSONObject(i).optDouble("xing_avg", 0));
							rateBean.setParentsname(jsonStory.getJSONObject(i).optString("parentsname"));
							rateBean.setParentsavatar(jsonStory.getJSONObject(i).optString("parentsavatar"));
							// Rows are appended without clearing, so each run of the task adds to
							// the existing list.
							ratings.add(rateBean);
						}
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

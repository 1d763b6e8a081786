/*
 * Shows the pictures of one growth entry, passed in as a serialized CircleItem, in a grid. An edit
 * toggle puts the grid into select mode. The selected picture ids are sent to the server either to
 * delete them from the entry or to add them to the logged-in child's book. Both buttons build the
 * shared selectedIds string on the UI thread before starting a task that reads it in the
 * background. After a reply the screen closes and asks BabyNoteFragment to reload.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.PictureSelectAdapter;
import com.draroren.xqjyp.api.GrowthApi;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.fragment.BabyNoteFragment;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.NoScrollGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowthPicDetailActivity extends BaseActivity{

	private Context context;
	private TextView titleView;
	private TextView rightTextView;
	private CircleItem growthItem;
	private NoScrollGridView picGrid;
	private PictureSelectAdapter picAdapter;
	private String pageTitle;
	private GrowthApi serverApi;
	private String contentType;
	private LinearLayout bottomOptionLayout;
	private Button addBabyButton;
	private Button deleteButton;
	private boolean editMode;
	/**
	 * Written by the delete and add click handlers and read by both tasks in doInBackground, so it
	 * must be filled before execute is called.
	 */
	private String selectedIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		serverApi=new GrowthApi(getCurrentLanguage());
		// The "growth" extra is required, because initViews dereferences growthItem right away.
		growthItem=(CircleItem)getIntent().getSerializableExtra("growth");
		pageTitle=getIntent().getStringExtra("title");
		contentType=getIntent().getStringExtra("type");
		editMode=false;
		setContentView(R.layout.growth_pic_detail);
		initViews();
		initListeners();
	}
	
	private void initViews() {
		titleView=(TextView)findViewById(R.id.tv_title);
		titleView.setText(R.string.growth_note_detail);
		rightTextView=(TextView)findViewById(R.id.tv_right);
		rightTextView.setText(R.string.edit);
		picGrid=(NoScrollGridView)findViewById(R.id.gv_pic);
		picAdapter=new PictureSelectAdapter(context,growthItem.getChildpic(),false);
		picGrid.setAdapter(picAdapter);
		bottomOptionLayout=(LinearLayout)findViewById(R.id.ll_bottom_option);
		addBabyButton=(Button)findViewById(R.id.btn_add_baby);
		deleteButton=(Button)findViewById(R.id.btn_delete);
		// isDelete 0 hides the edit toggle, so neither action is reachable. 1 allows only delete
		// and 2 allows only add. Any other value leaves both buttons showing.
		switch(growthItem.getIsDelete()){
		case 0:
			rightTextView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			rightTextView.setVisibility(View.VISIBLE);
			addBabyButton.setVisibility(View.GONE);
			break;
		case 2:
			rightTextView.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			break;
		}
	}

	private void initListeners() {
		setHeaderLeft("");
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int gvPostion, long arg3) {
				//跳转到大图浏览页面
				Intent intent = new Intent(context, ChildPhotoDetail.class);
				// ChildPhotoDetail gets the picture list through this static field, not through
				// the intent, so the field is set before the activity starts.
				ChildPhotoDetail.pictures = growthItem.getChildpic();
				intent.putExtra("position", gvPostion);
	     		context.startActivity(intent);
			}
		});
		rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the mode, relabels the toggle as Cancel or Edit, and shows or
				// hides the action bar. The grid is then redrawn so the selection marks appear or
				// disappear.
				editMode=!editMode;
				picAdapter.setSelectMode(editMode);
				if(editMode){
					rightTextView.setText(R.string.cancel);
					bottomOptionLayout.setVisibility(View.VISIBLE);
				}else{
					rightTextView.setText(R.string.edit);
					bottomOptionLayout.setVisibility(View.GONE);
				}
				picAdapter.notifyDataSetChanged();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIds="";
				// Ids are joined with a comma after each one and the last comma is removed. For
				// example, ids 5 and 9 give "5,9," and then "5,9".
				for(int i=0;i<picAdapter.getSelectedPictures().size();i++){
					selectedIds+=picAdapter.getSelectedPictures().get(i).getId()+",";
				}
				if(selectedIds.length()>0){
					selectedIds=selectedIds.substring(0, selectedIds.length()-1);
				}
				// An empty string means nothing was selected, so a toast is shown and no request
				// is made.
				if(TextUtils.isEmpty(selectedIds)){
					showToast("请选择要删除的照片!");
				}else{
					new DeletePhotoTask(growthItem.getId()).execute();
				}
			}
		});
		addBabyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIds="";
				for(int i=0;i<picAdapter.getSelectedPictures().size();i++){
					selectedIds+=picAdapter.getSelectedPictures().get(i).getId()+",";
				}
				if(selectedIds.length()>0){
					selectedIds=selectedIds.substring(0, selectedIds.length()-1);
				}
				new AddBabyTask(growthItem.getTypeId()).execute();
			}
		});
	}
	
	
	class AddBabyTask extends AsyncTask<String, Integer, String> {
		
		private int typeId;
		public AddBabyTask(int typeId){
			this.typeId=typeId;
		}
		@Override
		protected void onPreExecute() {
			// A network state of 0 cancels the task before it is submitted. doInBackground and
			// onPostExecute then never run, so no progress dialog is shown that would need
			// stopping.
			if(NetworkUtils.getNetworkState(context)==0){//网络未连接
				showToast(R.string.network_connection_error);
				cancel(true);
			}else{//网络已连接
				startProgressDialog(context,R.string.progressing);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return sendAddRequest(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
        
		protected String sendAddRequest(String...params){
			// The request uses the stored parent id and password, the entry id, the child id from
			// prefs (0 if missing) and the joined picture ids.
			return serverApi.addPicturesToBaby(AppPrefs.loginPrefs.getString
					("parentsid",""), AppPrefs.loginPrefs.getString("parentspwd",""), 
					growthItem.getId(), AppPrefs.loginPrefs.getInt("childrenid",0), selectedIds);
		}
		
		protected void handleResult(String result){
			// The dialog is stopped first so it closes even if the reply is null or cannot be
			// parsed. In both of those cases the screen stays open.
			stopProgressDialog();
			if(result!=null){
				try{
					JSONObject obj=new JSONObject(result);
					// If "info" is missing, a JSONException skips the finish and reload below.
					showToast(obj.getString("info"));
					// Closes the screen and asks the growth book to reload for any parsed reply,
					// without checking status; the reload is sent only when BabyNoteFragment.instance is set.
					finish();
					if (BabyNoteFragment.instance != null) BabyNoteFragment.instance.reloadHandler.sendEmptyMessage(0);
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	class DeletePhotoTask extends AsyncTask<String, Integer, String>{
		
		private int dynamicId;
		public DeletePhotoTask(int dynamicId){
			this.dynamicId=dynamicId;
		}
		@Override
		protected void onPreExecute() {
			if(NetworkUtils.getNetworkState(context)==0){
				showToast(R.string.network_connection_error);
				cancel(true);
			}else{
				startProgressDialog(context,R.string.progressing);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return sendDeleteRequest(params);
		}
		
		protected void onPostExecute(String result){
			handleResult(result);
		}
		
		/**
		 * The task's dynamicId, which is the entry id, is sent together with the comma-joined
		 * picture ids.
		 */
		protected String sendDeleteRequest(String...params){
			return serverApi.deletePictures(AppPrefs.loginPrefs.getString
					("parentsid",""), AppPrefs.loginPrefs.getString("parentspwd",""), 
					this.dynamicId, selectedIds);
		}
		
		protected void handleResult(String result){
			stopProgressDialog();
			if(result!=null){
				try {
					JSONObject obj=new JSONObject(result);
					showToast(obj.getString("info"));
					// Unlike the add task, the screen closes and the reload is requested only when
					// status equals "success". Any other status leaves the screen open after the
					// toast.
					if(obj.getString("status").equals("success")){
						finish();
						if (BabyNoteFragment.instance != null) BabyNoteFragment.instance.reloadHandler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}

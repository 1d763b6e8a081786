/*
 * Lets the user edit the parent's and the child's profile details and avatars on two swipeable tab
 * pages, then sends the changes to the server and caches accepted values in the login preferences.
 * The header submit button runs SubmitInfoTask, which reads the form of the parent fragment when
 * submitType is 0 and of the child fragment otherwise. An avatar tap records the target in
 * currentType, opens the image selector, crops the single picked image into cropFile, shows it,
 * and runs UploadAvatarTask. These steps share cropFile, currentType and submitType as fields, so
 * each later step reads what the earlier step stored.
 */
package com.draroren.xqjyp.func.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseFragmentActivity;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.config.AppConstants;
import com.draroren.xqjyp.entity.ResultBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.Base64Utils;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.util.ImageCompressor;
import com.draroren.xqjyp.util.ViewUtils;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfoActivity extends BaseFragmentActivity{
	private ModifyParentInfoFragment parentInfoFragment;
	private ModifyBabyInfoFragment babyInfoFragment;
	private ViewPager viewPager;
	private com.shizhefei.view.indicator.b tabIndicatorView;
	private com.shizhefei.view.indicator.c tabIndicator;
	private Context context;
	private TextView submitButton;
	private KindergartenApi requestService;
	private File cropFile;
	private String cropFileName;
	ArrayList<String> selectedImagePaths;
	private	int submitType;
	private List<Fragment> fragments = new ArrayList<>();
	private LinearLayout tabHeaderLayout;
	private SubmitInfoTask submitTask;
	private ImageCompressor imageCompressor;
	/**
	 * Which avatar is being replaced: 1 for the child, 2 for the parent, with the parent as the
	 * default before any tap.
	 */
	private int currentType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_story);
		context = this;
		requestService = new KindergartenApi(getLanguage());
		imageCompressor = new ImageCompressor();
		// Both fragments must exist before initViews adds them to the page list and initListeners
		// attaches avatar listeners to them.
		babyInfoFragment = new ModifyBabyInfoFragment();
		parentInfoFragment = new ModifyParentInfoFragment();
		initViews();
		
		initListeners();
		
	}
	
		
	private void initViews(){
		setHeaderLeft("");
			
		submitButton = (TextView)findViewById(R.id.tv_right2);
		submitButton.setBackgroundResource(R.drawable.btn_header_submit);
		tabHeaderLayout = (LinearLayout)findViewById(R.id.ll_tab_header);
		ViewUtils.setViewSize(context, submitButton, 0.07f, 0.07f);
				
		// List order sets page order: index 0 is the parent page and index 1 is the child page,
		// which matches the titles in TabPagerAdapter.
		fragments.add(parentInfoFragment);
		fragments.add(babyInfoFragment);
		
		initTabs();
		
	}

	

	private void initTabs(){		
		tabIndicatorView = (com.shizhefei.view.indicator.b) findViewById(R.id.fiv_tab);
		viewPager = (ViewPager) findViewById(R.id.story_view_pager);
		tabIndicatorView.setScrollBar(new com.shizhefei.view.indicator.slidebar.a_2(context, getResources().getColor(R.color.header_title_color),
				DateUtil.dpToPx(context, 3.0f), ScrollBar.Gravity.BOTTOM));
		tabIndicatorView.setOnTransitionListener(new com.shizhefei.view.indicator.a.a_2()
		.a(getResources().getColor(R.color.header_title_color), getResources().getColor(R.color.header_title_color)).a(16f,16f));
		viewPager.setOffscreenPageLimit(2);			
		tabIndicator = new com.shizhefei.view.indicator.c(tabIndicatorView, viewPager);
		tabIndicator.a(new TabPagerAdapter(getSupportFragmentManager()));
		// Widens the tab header when the two titles are long together: titles of 4 and 3
		// characters sum to 7, giving width 0.43, while 2 and 2 sum to 4, giving 0.23.
		if(getResources().getString(R.string.modify_parent_info).length() + getResources().getString(R.string.modify_baby_info).length() >= 6){
			ViewUtils.setViewWidth(context, tabHeaderLayout, 0.43f);
		}else {
			ViewUtils.setViewWidth(context, tabHeaderLayout, 0.23f);
		}
		
	}
	
	private void initListeners() {	
		submitButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// submitType keeps this value for both parts of the task; 0 submits the parent
				// form and any other value submits the child form.
				submitType = tabIndicator.a();
				// Cancels a task still in flight, so a cancelled AsyncTask skips onPostExecute and
				// gives no stale toast or preference write.
				if(submitTask != null){
					submitTask.cancel(true);
					submitTask = null;
				}
				submitTask = new SubmitInfoTask();
				submitTask.execute();
				
			}
		});
		babyInfoFragment.setAvatarClickListener(new ModifyBabyInfoFragment.BabyAvatarClickListener(){
			@Override
			public void onAvatarClick(View v) {
				currentType = 1;
				openImageSelector(1);
			}
		});
		parentInfoFragment.setAvatarClickListener(new ModifyParentInfoFragment.AvatarClickListener(){
			@Override
			public void onAvatarClick(View v) {
				currentType = 2;
				openImageSelector(2);
			}
		});
	}
	
	/**
	 * Feeds the indicator a fixed two pages, with each page and its title taken by index from the
	 * shared fragments list.
	 */
	public class TabPagerAdapter extends com.shizhefei.view.indicator.c.a_2{
		
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int a() {		
			// Fixed at 2 to match the two fragments added in initViews; a larger count would make
			// a(position) read past the list.
			return 2;
		}
		
		@Override
		public Fragment a(int position) {	
			return fragments.get(position);
		}
		
		@Override
		public View a(int position, View convertView, ViewGroup container) {		
			// Reuses a passed-in tab view and inflates tab_top only when none is given; the
			// layout's root is cast to TextView.
			if (convertView == null) {
			        convertView = LayoutInflater.from(context).inflate(R.layout.tab_top, container, false);
			    }
			    TextView textView = (TextView) convertView;
			    if(position == 1){
			    	textView.setText(R.string.modify_baby_info);
			    }else {
			    	textView.setText(R.string.modify_parent_info);
			    }
			    
			return convertView;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			case 1:
				// Only a result with exactly one path goes on to cropping; an empty or larger list
				// is ignored.
				selectedImagePaths = data.getStringArrayListExtra("select_result");
				if(selectedImagePaths.size() == 1){
					File f = new File(selectedImagePaths.get(0));
					Uri uri = Uri.fromFile(f);
					startCrop(uri);
				}

				break;
			case 2:
				// Case 2 answers the crop request that startCrop sends; cropFile names the output
				// file set there, and currentType chooses which fragment shows the preview.
				if (data != null) {					 
					if (cropFile !=  null){
						if(currentType == 1){
							Picasso.with(context).
							load(cropFile).
							into(babyInfoFragment.avatarView);
						}else {
							Picasso.with(context).
							load(cropFile).
							into(parentInfoFragment.avatarView);
						}
						new UploadAvatarTask().execute();
					}
				}
				break;			
		    default:
		    	break;		   
		    }
		}

	}
	
	/**
	 * The size argument does not reach the selector; the caller's choice is carried by
	 * currentType, which is set before this call.
	 */
	public void openImageSelector(int size) {
		me.nereo.multi_image_selector.a_2 selector = me.nereo.multi_image_selector.a_2.a();
		selector.a(true);
		selector.a(1);
		selector.b();
		selector.a(selectedImagePaths);
		selector.a(this, 1);
	} 
	
	private void startCrop(Uri uri) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/*");
		cropIntent.putExtra("crop", "true");
		// A 1:1 aspect ratio and a 250 by 250 output give a square avatar.
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);

		cropIntent.putExtra("outputX", 250);
		cropIntent.putExtra("outputY", 250);

		// A millisecond timestamp gives each crop a new name such as crop1700000000000.jpg,
		// creating the images directory first if it is absent.
		cropFileName = "" + System.currentTimeMillis();
		File dir = new File(AppConstants.imagesDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		cropFile = new File(dir, "/crop" + cropFileName + ".jpg");
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		cropIntent.putExtra("outputFormat", "JPEG");
		cropIntent.putExtra("noFaceDetection", true); // no face detection
		cropIntent.putExtra("return-data", true);
		// Request code 2 routes the result to the preview and upload branch of onActivityResult.
		startActivityForResult(cropIntent, 2);
	}

	public class SubmitInfoTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if(submitType == 0){
				Logger.d(parentInfoFragment.getParentName() +"  /  "+ parentInfoFragment.getParentSex() + "  /  "
						+ parentInfoFragment.getWeixin() + "  /  " +  parentInfoFragment.getEmail());
				// Credentials come from the login preferences and default to empty strings; int
				// and sex values are turned into strings by concatenating them with "".
				result = requestService.editMember(AppPrefs.loginPrefs.getString("parentsid", "")
						,AppPrefs.loginPrefs.getString("parentspwd", ""),
						parentInfoFragment.getParentName(), parentInfoFragment.getParentSex() + "",
						parentInfoFragment.getWeixin(), parentInfoFragment.getEmail());
				
			}else {
				result = requestService.editChild(AppPrefs.loginPrefs.getString("parentsid", ""),
						AppPrefs.loginPrefs.getString("parentspwd", ""),
						AppPrefs.loginPrefs.getInt("childrenid", 0) + "", babyInfoFragment.getRelationId()+ "",
								babyInfoFragment.getBabyName() , babyInfoFragment.getSex()+ "" ,
								babyInfoFragment.getBirthday() + "",babyInfoFragment.getCardNumber(),
								babyInfoFragment.getCardType());
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {		
			super.onPostExecute(result);
			// A null result, as from a failed request, skips parsing, and no toast is shown.
			Logger.json(result);
			try {
				if(result != null){
					JSONObject jsonObj = new JSONObject(result);
					Gson gson = new Gson();
					ResultBean resultBean = gson.fromJson(result, ResultBean.class);
					// The cached parent or child name is updated only on status "success", while
					// the server's info message is shown in every case.
					if(jsonObj.optString("status").equals("success")){
						if(submitType == 0){
							AppPrefs.loginPrefs.edit().putString("parentsname", parentInfoFragment.getParentName()).apply();
						}else {
							AppPrefs.loginPrefs.edit().putString("childrenname", babyInfoFragment.getBabyName()).apply();
						}
					}
					showToast(jsonObj.optString("info"));
				}
			} catch (JSONException e) {			
				e.printStackTrace();
			}
		}
		
	}
	
	public class UploadAvatarTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// The crop is read from disk, compressed to bytes, and sent Base64-encoded; 896 and
			// 672 are passed to the compressor with that same meaning.
			Bitmap bitmap = imageCompressor.compress(cropFile.getAbsolutePath(), 896, 672);
			byte[] data = imageCompressor.compressBitmap(bitmap);
			String pic = Base64Utils.encode(data);
			// currentType decides the endpoint: 1 sends the child avatar together with the cached
			// childrenid (defaulting to 0), and any other value sends the parent avatar.
			if(currentType == 1){
				result = requestService.editChildAvatar(AppPrefs.loginPrefs.getString("parentsid", ""),
						AppPrefs.loginPrefs.getString("parentspwd", ""), AppPrefs.loginPrefs.getString("nurseryid", ""), AppPrefs.loginPrefs.getInt("childrenid", 0) + "", pic);
			}else {
				result = requestService.editAvatar(AppPrefs.loginPrefs.getString("parentsid", ""),
						AppPrefs.loginPrefs.getString("parentspwd", ""), AppPrefs.loginPrefs.getString("nurseryid", ""), pic);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {		
			super.onPostExecute(result);
			Logger.json(result);
			try {
				if(result != null){
					JSONObject jsonObj = new JSONObject(result);
					showToast(jsonObj.optString("info"));
					// On success the avatar value from the server replaces the cached child or
					// parent avatar, again chosen by currentType as read at this moment.
					if(jsonObj.optString("status").equals("success")){
						if(currentType == 1){
							AppPrefs.loginPrefs.edit().putString("childavatar", jsonObj.optString("avatar")).apply();
						}else {
							AppPrefs.loginPrefs.edit().putString("parentsavatar", jsonObj.optString("avatar")).apply();
						}
					}
				}
			} catch (JSONException e) {			
				e.printStackTrace();
			}
		}
		
	}

	
}

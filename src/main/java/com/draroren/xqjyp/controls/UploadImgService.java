/*
 * Uploads the picked pictures one at a time, each sent with the diary text, and then tells the
 * growth-note screen to refresh. onStartCommand reads the extras, drops the placeholder entry and
 * resets the counters, and startUpload then either sends the diary alone or starts the thread for
 * the first picture. Each picture thread compresses, Base64-encodes and uploads its file, then
 * posts its index to the handler. The handler updates the count and starts the next index, or
 * hides the progress view after the last one, so uploads run strictly one after another.
 */
package com.draroren.xqjyp.controls;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.draroren.xqjyp.activity.GrowthNoteActivity;
import com.draroren.xqjyp.api.ApiClient;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.Base64Utils;
import com.draroren.xqjyp.util.ImageCompressor;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImgService extends Service{
	
	/**
	 * Created while the service is constructed on the main thread, so handleMessage runs there and
	 * may touch the activity's views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				int position = (Integer) msg.obj;
				GrowthNoteActivity.uploadProgressLayout.setVisibility(View.VISIBLE);
				// The number shown is the list size minus the successes so far; with 3 pictures
				// and a successful first upload it shows "2", and after a failure it stays at "3".
				GrowthNoteActivity.uploadNumText.setText(picPaths.size()-successCount+"");
				// For 3 pictures, indexes 0 and 1 start the next thread; index 2 equals size-1 and
				// ends the batch.
				if(position < picPaths.size()-1){
					position++;
					new PictureUploadThread(position).start();
				}else if(position == picPaths.size()-1){
					GrowthNoteActivity.uploadProgressLayout.setVisibility(View.GONE);
					GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(0);
				}
				break;
			}
		}
	};

	private List<String> picPaths;
	private String diary;
	private int processedCount, successCount;
	private long startTime;
	private int openFlag;
	private ApiClient client;
	private ImageCompressor imageUtil;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		picPaths = intent.getStringArrayListExtra("pics");
		openFlag = intent.getIntExtra("isOpen", 0);
		//过滤掉拍照的假照片
		if(picPaths.contains("camera_default")){
			// remove(Object) drops only the first matching entry.
			picPaths.remove("camera_default");
		}
		diary = intent.getStringExtra("diary");
		processedCount = 0;
		successCount = 0;
		
		client = new ApiClient(getLanguage());
		// Seconds since the epoch, taken once per start so every picture in this batch carries the
		// same value after the marker.
		startTime = System.currentTimeMillis()/1000;
		imageUtil = new ImageCompressor();
		startUpload();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	private void startUpload(){
		if(picPaths.size() == 0){
			new DiaryUploadThread().start();
		}else{
			GrowthNoteActivity.uploadProgressLayout.setVisibility(View.VISIBLE);
			GrowthNoteActivity.uploadNumText.setVisibility(View.VISIBLE);
			GrowthNoteActivity.uploadNumText.setText(picPaths.size()+"");
			new PictureUploadThread(0).start();
		}
	}
	
	class DiaryUploadThread extends Thread{
		@Override
		public void run(){
			// The diary-only path sends null as the picture, and it triggers the refresh only on a
			// "success" status.
			String jsonString = client.uploadGrowthNote(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""),
					AppPrefs.loginPrefs.getString("nurseryid", ""), 4, AppPrefs.loginPrefs.getInt("classid", 0), openFlag, diary, null);
			if(jsonString != null){
				try {
					JSONObject object = new JSONObject(jsonString);
					String status = object.optString("status");
					if(status.equals("success")){
						GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	class PictureUploadThread extends Thread{
		
		private int index;
		
		public PictureUploadThread(int index){
			this.index = index;
		}
		
		@Override
		public void run(){
			// Sampled to about 896 x 672 before compression.
			Bitmap bitmap = imageUtil.decodeSampledBitmap(picPaths.get(index), 448 * 2, 336 * 2);
			byte[] buffer = imageUtil.compressToBytes(bitmap);
			String pic = Base64Utils.encode(buffer);
			// The encoded picture and the batch time are joined into one field by the literal
			// marker.
			String childPic = pic + "<=(@_@)=>" +startTime;
			String jsonString = client.uploadGrowthNote(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""),
					AppPrefs.loginPrefs.getString("nurseryid", ""), 4, AppPrefs.loginPrefs.getInt("classid", 0), openFlag, diary, childPic);
			processedCount++;
			if(jsonString != null){
				try {
					JSONObject object = new JSONObject(jsonString);
					String status = object.optString("status");
					if(status.equals("success")){
						successCount++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Posted whatever the outcome, so a failed or unparsable response still moves the
			// chain on to the next picture.
			handler.obtainMessage(1, index).sendToTarget();
		}
	}
	
	//获取系统语言
	protected String getLanguage()
	{
		Locale locale = getResources().getConfiguration().locale;
		
		String sysLanguage = locale.getLanguage();
		
		// This stored language always wins, since the system value is replaced whenever the two
		// differ; with the system on "en" and nothing stored, the result is "zh".
		String currentLanguage = AppPrefs.loginPrefs.getString("current_language", "zh");
		
		if(!sysLanguage.equals(currentLanguage)){
			sysLanguage = currentLanguage;
		}
		
		return sysLanguage;
	}
}

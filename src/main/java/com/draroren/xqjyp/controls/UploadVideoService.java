/*
 * Uploads one video together with its cover image and text, then reports the outcome with a toast
 * and refreshes the growth-note screen on success. onStartCommand reads the extras and starts the
 * upload, which shows the progress view and hides the count text. A background thread
 * Base64-encodes the cover and the whole video file and passes both to uploadVideo with a
 * callback. The callback turns the reply into a status code and posts it to the handler, which
 * hides the progress view and shows the matching toast.
 */
package com.draroren.xqjyp.controls;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.draroren.xqjyp.activity.GrowthNoteActivity;
import com.draroren.xqjyp.api.GrowthApi;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoService extends Service{
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				// Hidden before branching, so every reported outcome clears the progress view.
				GrowthNoteActivity.uploadProgressLayout.setVisibility(View.GONE);
				int status = (Integer) msg.obj;
				// 1 is success, 0 a non-success status, -1 an unparsable response, -2 a null
				// response or a network error.
				switch(status){
				case 1:
					GrowthNoteActivity.instance.refreshHandler.sendEmptyMessage(0);
					Toast.makeText(GrowthNoteActivity.instance, "上传成功", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(GrowthNoteActivity.instance, "上传失败", Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(GrowthNoteActivity.instance, "上传失败", Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(GrowthNoteActivity.instance, "网络不稳定，上传失败", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			}
		}
	};

	private String videoPath, videoPicPath, videoText, openFlag;
	private GrowthApi videoClient;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		videoClient = new GrowthApi(getLanguage());
		videoPath = intent.getStringExtra("videoPath");
		videoPicPath = intent.getStringExtra("videoPic");
		// isOpen is read as a string extra here and passed through unchanged.
		openFlag = intent.getStringExtra("isOpen");
		videoText = intent.getStringExtra("videoText");
		startUpload();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	private void startUpload(){
		GrowthNoteActivity.uploadProgressLayout.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the text's space in the layout while hiding the count, which has no
		// meaning for a single video.
		GrowthNoteActivity.uploadNumText.setVisibility(View.INVISIBLE);
		new VideoUploadThread().start();
	}
	
	//用base64编码图片
	public static String encodeImage(String imPath)
	{
		// When the path is null or empty, or decoding fails, bm stays null, compress throws, and
		// the catch below returns null.
		Bitmap bm = null;

		if (imPath != null && imPath.length() > 0)
		{
			bm = decodeBitmap(imPath);
		}

		ByteArrayOutputStream baos = null;
		String result = null;
		try
		{
			baos = new ByteArrayOutputStream();
			// Quality 100 re-encodes the image as JPEG with the least loss.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			baos.flush();
			baos.close();

			// CRLF makes the wrapped Base64 lines end in carriage return plus line feed.
			result = Base64.encodeToString(baos.toByteArray(), Base64.CRLF);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				baos.flush();
				baos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	private static Bitmap decodeBitmap(String path)
	{
		Bitmap bitmap = null;

		try
		{
			// decodeFile returns null when the file can't be decoded, and any exception is
			// swallowed, so callers see null in both cases.
			bitmap = BitmapFactory.decodeFile(path);
		}
		catch (Exception e)
		{

		}

		return bitmap;
	}
	
	//获取系统语言
	protected String getLanguage()
	{
		Locale locale = getResources().getConfiguration().locale;
		
		String sysLanguage = locale.getLanguage();
		
		String currentLanguage = AppPrefs.loginPrefs.getString("current_language", "zh");
		
		if(!sysLanguage.equals(currentLanguage)){
			sysLanguage = currentLanguage;
		}
		
		return sysLanguage;
	}
	
	class VideoUploadThread extends Thread{
		@Override
		public void run(){
			
			// May be null when there is no cover, and it is passed on as is.
			String videoPic = encodeImage(videoPicPath);
			
			// 准备上传视频
			File file = new File(videoPath);
			try {
				FileInputStream in = new FileInputStream(file);
				// Buffer is sized to the file length at open time plus slack, and is read until the
				// end of the file, so the whole video is taken into memory.
				byte buffers[] = new byte[(int) file.length() + 100];
				int len = 0;
				// Reads until read reports end of file or the buffer is full; for a 1000-byte file
				// the buffer holds 1100, len ends at 1000, and only those len bytes are encoded.
				for (int n; (n = in.read(buffers, len, buffers.length - len)) > 0; ) len += n;
				String video = Base64.encodeToString(buffers, 0, len,
						Base64.DEFAULT);
				
				videoClient.uploadVideo(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""),
						AppPrefs.loginPrefs.getString("nurseryid", ""), 4, AppPrefs.loginPrefs.getInt("classid", 0), openFlag, videoText, videoPic, video, new StringCallback() {
						
						@Override
						public void onResponse(String arg0, int arg1) {
							handleResponse(arg0, arg1);
						}
						
						// A null body maps to -2, a "success" status to 1, any other status to 0,
						// and JSON that can't be parsed to -1.
						public void handleResponse(String result, int id){
							if(result == null){
								handler.obtainMessage(1, -2).sendToTarget();
							}else{
								try{
									JSONObject object = new JSONObject(result);
									// getString throws when "status" is missing, so such a reply
									// also ends up as -1.
									String status = object.getString("status");
									if(status.equals("success")){
										handler.obtainMessage(1, 1).sendToTarget();
									}else{
										handler.obtainMessage(1, 0).sendToTarget();
									}
								}catch(JSONException e){
									e.printStackTrace();
									handler.obtainMessage(1, -1).sendToTarget();
								}
							}
						}
						
						@Override
						public void onError(Call arg0, Exception arg1, int arg2) {
							// Network failures share code -2 with a null body.
							handler.obtainMessage(1, -2).sendToTarget();
						}
					});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Shows a splash image with a seconds countdown while, if a phone number and password are stored,
 * a background login runs against the kindergarten API. The login reply fills the login
 * preferences with parent, nursery and child data, may connect the Rong IM client and may start a
 * second background user request. A delayed callback at three seconds reads isBackendLoginSuccess
 * and opens either the main tab screen or the login screen. A reply with several children and no
 * stored child instead cancels that callback and opens the choose-baby screen. The flag and the
 * handler are the state shared by the timer path and the login path.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.config.AppConstants;
import com.draroren.xqjyp.entity.Children;
import com.draroren.xqjyp.entity.EZVideoInfo;
import com.draroren.xqjyp.func.mine.ChooseBabyActivity;
import com.draroren.xqjyp.util.DateUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.draroren.xqjyp.prefs.AppPrefs.loginPrefs;

public class Splash extends BaseActivity {

	private Context context;
	private static final String TAG=Splash.class.getSimpleName();
	String parentsTel;
	String parentsPwd;
	/**
	 * Starts true and becomes false only when credentials are missing, the reply is empty or the
	 * status is not success. A null reply or a JSON error leaves it as it was, so the main tab
	 * screen opens in those cases, as it also does when no reply has arrived by the three-second
	 * mark.
	 */
	private boolean isBackendLoginSuccess = true;
	private TextView counterView;
	private Countdown countdown;
	/**
	 * Holds the delayed navigation callback, so the login path can drop it with
	 * removeCallbacksAndMessages before opening the choose-baby screen.
	 */
	private Handler handler;
	private KindergartenApi api;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash);	
		context=this;
		api=new KindergartenApi(getCurrentLanguage());
		
		ImageView layout_splash = (ImageView)findViewById(R.id.iv_splash);
		counterView=(TextView)findViewById(R.id.tv_time_counter);
		
		BitmapDrawable bd;
		
		// The view's background is replaced only when an image comes back; with null the view
		// keeps what the layout gave it.
		bd=DateUtil.loadSplashBackground(this);
		if (bd!=null) {
			layout_splash.setBackgroundDrawable(bd);
		}
		parentsTel=loginPrefs.getString("parentstel", "");
		parentsPwd=loginPrefs.getString("parentspwd", "");
		// Either value missing means no login attempt: the flag goes false, so the timer opens the
		// login screen.
		if (TextUtils.isEmpty(parentsTel)||TextUtils.isEmpty(parentsPwd)) {
			isBackendLoginSuccess=false;
		}else{
			LoginTask asyncLogin=new LoginTask();
			asyncLogin.execute();
		}
		
		
		// Runs for four seconds with one-second ticks; only the ticks do anything, and they update
		// the counter text.
		countdown=new Countdown(4000, 1000);
		handler=new Handler();
		// This fires at three seconds unless the choose-baby screen opened first, so whatever
		// isBackendLoginSuccess holds at that moment decides the next screen.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				openNextActivity();
			}
		}, 3000);
		countdown.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
	/**
	 * Chooses the next screen from the flag at call time and finishes the splash, so Back does not
	 * return to it.
	 */
	private void openNextActivity(){
		Intent intent=new Intent();
		if (isBackendLoginSuccess) {
			intent.setClass(Splash.this, MainTabActivity.class);
		}else {
			intent.setClass(Splash.this, Login.class);
		}
		startActivity(intent);
		Splash.this.finish();
	}

	/**
	 * Hands the token to the Rong IM client; each callback outcome is only logged, so a failed
	 * connection does not change which screen opens.
	 */
	private void connectRongIM(String token){
		Log.e(TAG, "conect start+++++++++++++++++++++++++++++++");
		// Only connect from the application's main process
		if (getApplicationInfo().packageName.equals(UerbParentsApplication
				.getCurProcessName(getApplicationContext()))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Logger.d("--onTokenIncorrect");
				}
				@Override
				public void onSuccess(String userid) {
					Logger.d("--onSuccess"+userid);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Logger.d("--onError"+errorCode);
				}
			});
		}
	}

	/**
	 * Drives the on-screen seconds counter; onFinish does nothing.
	 */
	class Countdown extends CountDownTimer {

		public Countdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time: with 2999 ms left it shows 2, so the
			// text steps down once per tick.
			counterView.setText(""+millisUntilFinished/1000);
		}
	}
	/**
	 * Sends a second user request with the stored parent id and password in the background. It
	 * only prints the raw reply to standard output, and its result feeds nothing else.
	 */
	private class FetchInfoTask extends AsyncTask<String, Void, String>{
		@Override  
        protected String doInBackground(String... params)  
        {  
            String infoStr = fetchInfo(params);  
              
            return infoStr;  
        }  
        @Override  
        protected void onPostExecute(String result)  
        {  
            printResult(result);  
        }  
          
        protected String fetchInfo(String... params)  
        {  
            String infoStr = api.userLogin(loginPrefs.getString("parentsid", ""),loginPrefs.getString("parentspwd", ""));
            return infoStr;  
        }  
          
        protected void printResult(String result)  
        {  
            System.out.println(result);  
        }  
    } 
	/**
	 * Performs the credential login off the main thread and applies the reply on it; onCreate
	 * starts it only when both stored credentials are non-empty.
	 */
	public class LoginTask extends AsyncTask<String, Void, String>{
		@Override  
	    protected String doInBackground(String... params)  
	    {  
	        String infoStr = login(params);  
	          
	        return infoStr;  
	    }  
	    @Override  
	    protected void onPostExecute(String result)  
	    {  
	        handleLoginResult(result);  
	    }  
	      
	    /**
	     * An IOException from the request is printed and becomes a null result.
	     */
	    protected String login(String... params)  
	    {  
	        String infoStr = null;  
	        try {
				infoStr = api.login(parentsTel,parentsPwd);
			} catch (IOException e) {
				e.printStackTrace();
			}  
	        return infoStr;  
	    }  
	      
	    /**
	     * Parses the reply and, on success, copies it into the login preferences. A null reply is
	     * ignored entirely. Any JSONException, for example from a missing status, nursery_logo or
	     * childname key, aborts the rest of the method without touching the flag.
	     */
	    protected void handleLoginResult(String result)  
	    {
			try {
				if (result != null) {
					JSONObject json = null;
					if (!TextUtils.isEmpty(result)) {
						json = new JSONObject(result);
					}
					if (json != null) {
						// getString throws when status is absent, which lands in the catch below.
						if (json.getString("status").equals("success")) {
							isBackendLoginSuccess=true;
							// The extra user request is skipped when the AppConstants switch is
							// set.
							if(!AppConstants.skipUserInfoFetch){
								FetchInfoTask asyncTask = new FetchInfoTask();
								asyncTask.execute();
							}
							JSONArray childArray=json.optJSONArray("childid");
							// A reply without a childid array only shows a notice; none of the
							// token, parent or nursery fields below get stored.
							if (childArray == null) {
								showToast("您目前还没有添加孩子！");
							}else{
								// The token is saved before the read-back; apply updates the
								// in-memory preferences at once, so the next getString sees the
								// new value.
								loginPrefs.edit().putString("rongyun_token", json.optString("token")).apply();
								if(loginPrefs.getString("rongyun_token",null)!=null){
									Log.e(TAG,"+++++++++++++++++++++++++++++++ connect to rongIM");
									connectRongIM(loginPrefs.getString("rongyun_token",null));
								}
								loginPrefs.edit().putString("parentsid", json.optString("id")).apply();
								loginPrefs.edit().putString("nurseryid", json.optString("nurseryid")).apply();
								loginPrefs.edit().putString("nurseryName", json.optString("nurseryname")).apply();
								loginPrefs.edit().putString("parentsavatar", json.optString("parentsavatar")).apply();
								loginPrefs.edit().putString("user_name", json.optString("parentsname")).apply();
								loginPrefs.edit().putString("parentsname", json.optString("parentsname")).apply();
								JSONArray otherClassArray=json.optJSONArray("otherclass");
								if(otherClassArray !=null){
									loginPrefs.edit().putString("otherclass",otherClassArray.toString()).apply();
								}
								// Unlike the optString reads, getString throws if nursery_logo is
								// absent, which skips everything after this line.
								String nursery_logo_url=json.getString("nursery_logo");								
								if (!nursery_logo_url.equals("")) {
									DateUtil.cacheNurseryLogo(context, loginPrefs.getString("nurseryid",""), nursery_logo_url);		
								}else{
									// With an empty logo URL the per-nursery key, for example
									// logo_12 for nursery 12, is cleared to an empty string.
									loginPrefs.edit().putString("logo_"+loginPrefs.getString("nurseryid",""), "").apply();
								}

								// The stored index logo is the server path appended to a fixed
								// base address.
								loginPrefs.edit().putString("index_logo", "http://parents.example" + json.optString("index_logo")).apply();
								// Set to true when there is exactly one child; no branch here
								// writes false.
								if (childArray != null && childArray.length() == 1) {
									loginPrefs.edit().putBoolean("is_one_child", true).apply();
								}
								List<Children> childInfos = new ArrayList<Children>();
								// Each element is cast to JSONObject. childname uses getString, so
								// a child without a name throws and stops the whole method, while
								// the other fields fall back to 0 or an empty string.
								for (int i = 0; i < childArray.length(); i++) {
									JSONObject tempObject = (JSONObject) childArray.opt(i);
									Children child=new Children();
									child.setChildID(tempObject.optInt("id"));
									child.setClassId(tempObject.optInt("classid"));
									child.setChildName(tempObject.getString("childname"));
									child.setChildAvatar(tempObject.optString("childavatar"));
									child.setClassName(tempObject.optString("classname"));
									child.setClassType(tempObject.optString("classtype"));
									child.setJobName(tempObject.optString("jobname"));
									childInfos.add(child);
								}

                                // With exactly one child that child becomes the selected one; with
                                // several, the choose-baby screen opens when no child id is stored.
                                if (childInfos.size() == 1) {
                                    loginPrefs.edit().putString("childrenname", childInfos.get(0).getChildName()).apply();
                                    loginPrefs.edit().putInt("childrenid", childInfos.get(0).getChildID()).putString("dynamic_username", childInfos.get(0).getJobName()).apply();
                                    loginPrefs.edit().putInt("classid", childInfos.get(0).getClassId()).apply();
                                    loginPrefs.edit().putString("className", childInfos.get(0).getClassName()).apply();
                                    loginPrefs.edit().putString("classType", childInfos.get(0).getClassType()).apply();
                                    loginPrefs.edit().putString("childavatar", childInfos.get(0).getChildAvatar()).apply();
                                } else {
                                    // A previously stored child id, meaning anything but the -1
                                    // default, keeps the normal timer path. An empty childid array
                                    // matches neither branch and also keeps it.
                                    if ((loginPrefs.getInt("childrenid", -1) == -1) && childInfos.size() > 1) {
                                        // Removing every pending handler message cancels the
                                        // three-second navigation, so the splash opens only the
                                        // choose-baby screen.
                                        handler.removeCallbacksAndMessages(null);
                                        Intent intent = new Intent(context, ChooseBabyActivity.class);
                                        startActivity(intent);
                                        Splash.this.finish();
                                    }
                                }

                                // Optional camera settings: when present they are mapped through
                                // Gson onto EZVideoInfo and stored on the application object.
                                JSONObject ezInfo=json.optJSONObject("ezVideoInfo");
								if(ezInfo!=null) {
									Logger.d(ezInfo.toString());
									EZVideoInfo ezVideoInfo = new Gson().fromJson(ezInfo.toString(), EZVideoInfo.class);
									UerbParentsApplication.setEZVideoInfo(ezVideoInfo);
								}
							}
						}else{
							Logger.d("验证登录失败!");
							// The server's info text is shown as the failure message.
							showToast(json.optString("info"));
							isBackendLoginSuccess=false;
						}
					}else{
						// An empty reply string leads here.
						showToast("未知错误,请稍候再试");
						isBackendLoginSuccess=false;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }  
	} 
}

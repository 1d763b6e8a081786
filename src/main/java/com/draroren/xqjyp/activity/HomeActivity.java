/*
 * Runs the home screen. It shows a three-column grid of modules loaded from the server, or from
 * the local cache when offline. Tapping a tile opens that module's screen, and the first tile
 * shows an unread-message badge. onCreate builds language-aware API clients, stores the teacher
 * contact list in prefs and starts the first module load, and swipe-to-refresh reruns that load.
 * Module id 9 starts an SDK login on a worker thread, and the result comes back as a Handler
 * message that either opens CM_MainActivity and finishes this screen or shows an error. Some
 * module ids hand off to other installed packages instead.
 */
package com.draroren.xqjyp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.HomeAdapter;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.cache.CacheFactory;
import com.draroren.xqjyp.cache.CacheStore;
import com.draroren.xqjyp.entity.HomeInfoBean;
import com.draroren.xqjyp.func.home.health.HealthActivity;
import com.draroren.xqjyp.func.home.iot.IotActivity;
import com.draroren.xqjyp.func.home.leave.AskForLeaveActivity;
import com.draroren.xqjyp.func.home.story.StoryActivity;
import com.draroren.xqjyp.func.home.website.WebsiteActivity;
import com.draroren.xqjyp.func.home.zxchoosecourse.ZxChooseCourseActivity;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.FileUtil;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.util.ViewUtils;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.lanlanex.app.logutil.CM_NetUtil;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter;
import com.lanlanex.app.ui.CM_MainActivity;
import com.lanlanex.app.util.CM_ActivityUtil;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 / home interface
 *
 */
public class HomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	
	static int retryCount = 0;
	static long lastLoadTime = 0L;
	private Context context;
    private ImageView titleImage;
    private RecyclerView recyclerView;
    private TextView unreadView;
    /**
     * Shared list: ModuleListTask.showModules clears and refills it on the main thread,
     * HomeAdapter renders it, and the item click listener indexes into it.
     */
    private List<HomeInfoBean> infoList = new ArrayList<HomeInfoBean>();
    private HomeAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Created in ApkDownloadTask.onPreExecute only for network type 1. It is dismissed and set to
     * null either when progress reaches 100 or in installApk, whichever comes first.
     */
    private ProgressDialog downloadDialog;

    private KindergartenApi homeService;
    private ParentApi authService;
    /**
     * launchGame treats a non-null value as a download already in progress and returns without
     * starting another.
     */
    private ApkDownloadTask downloadTask;

    private MySwipeRefreshLayout refreshLayout;

    /**
     * Holds the most recent module-list task so that loadModules can cancel it before starting a
     * new one.
     */
    private ModuleListTask moduleTask;
    /**
     * Keeps the last module-list JSON under cacheKey. It is written on every non-null result and
     * read in place of the network when the device is offline.
     */
    private CacheStore homeCache;
    /**
     * Built by showLoginDialog and shown by login(). handleSdkMessage dismisses it and sets it to
     * null on any of the four message codes it handles.
     */
    private ProgressDialog loginDialog;
    /**
     * Passed to CM_SDKDevCenter at construction, and the SDK delivers its results through it.
     */
    private  Handler handler;
    private String language;

   
   
    /**
     * Key for the module list in homeCache, shared by fetchModules (read) and showModules (insert
     * or update).
     */
    private int cacheKey = 9;
    /**
     * Stays null until the end of onCreate, which is why onDestroy checks it before releasing.
     */
    private CM_SDKDevCenter devCenter = null;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home_gridview);

        context = this;
        // The language must be known first because both API clients below are constructed with it.
        language = getCurrentLanguage();
        homeService = new KindergartenApi(language);
        authService = new ParentApi(language);
        // The cache must exist before initViews, because initViews ends with onRefresh, which
        // starts the ModuleListTask that reads or writes homeCache.
        homeCache = CacheFactory.getCache(context);

        initViews();
        loadUnreadCount();
        // Fetches the teacher list and stores its "array" in prefs under "contact_info"; nothing
        // on this screen reads the result.
        new ContactsTask().execute();
        
        // A Handler built with no Looper argument binds to the current thread's Looper, which here
        // is the main thread. So handleSdkMessage runs on the UI thread even though userLogin is
        // called from a worker thread.
        handler  = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				handleSdkMessage(msg);
				
			}			
        	
        };
        devCenter = new CM_SDKDevCenter(this, handler);
        devCenter.addUserListener();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// The user listener is removed here and re-added in onResume, so SDK user messages reach
    	// the handler while the screen is in the foreground.
    	devCenter.removeUserListener();
    }
    
	@Override
    protected void onResume() {
    	super.onResume();
    	devCenter.addUserListener();

	   
    }

    /**
     * Starts a fresh UnreadCountTask; its result is written into the badge on the first grid tile.
     */
    void loadUnreadCount() {
        UnreadCountTask asyncMessage = new UnreadCountTask();
        asyncMessage.execute();
    }
    
    
    /**
     * 处理SDK消息
     * handler SDK message
     */
    private void handleSdkMessage(Message msg)
    {
    	// Every handled code first closes loginDialog if it is showing. Only 1801 with a success
    	// result leads to CM_MainActivity. Any other result for 1801, and every result for 1802 to
    	// 1804, goes to CM_ActivityUtil.showErrorMessage. Other codes fall to the empty default
    	// and are ignored.
    	switch (msg.what) {
    	//用户登录消息
		case 1801:
		{
			int result = msg.arg1;
			// arg1 carries the SDK result code, and only CM_DCE_OPERATE_SUCCESS counts as a
			// successful login.
			if(CM_DVS_Center_Error.valueOf(result) 
					== CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS )
			{
				Intent intent = new Intent(this, CM_MainActivity.class);
				Log.i("HomeGridView", "------>startActivity");
				startActivity(intent);
				// Dismissing before finish() keeps the progress dialog from staying attached to
				// the window of an activity that is being destroyed.
				if(null != loginDialog && loginDialog.isShowing())
				{
					loginDialog.dismiss();
					loginDialog = null;
				}
				handler = null;
				System.out.println(handler==null);
				// Finishing removes the home screen from the back stack, so leaving
				// CM_MainActivity does not return here.
				finish();
				
			}else
			{
				if(null != loginDialog && loginDialog.isShowing())
				{
					loginDialog.dismiss();
					loginDialog = null;
				}
				CM_ActivityUtil.showErrorMessage(this, result);
			}
		}
			break;
			
		// Handled the same way as 1803 and 1804: close the dialog and pass arg1 to the error
		// display.
		case 1802:
		{
			int result = msg.arg1;
			if(null != loginDialog && loginDialog.isShowing())
			{
				loginDialog.dismiss();
				loginDialog = null;
			}
			CM_ActivityUtil.showErrorMessage(this, result);
		
		}
			break;
	
		case 1803:
		{
			int result = msg.arg1;
			if(null != loginDialog && loginDialog.isShowing())
			{
				loginDialog.dismiss();
				loginDialog = null;
			}
			CM_ActivityUtil.showErrorMessage(this, result);
			break;
		}
		case 1804:
		{
			int result = msg.arg1;
			if(null != loginDialog && loginDialog.isShowing())
			{
				loginDialog.dismiss();
				loginDialog = null;
			}
			
			CM_ActivityUtil.showErrorMessage(this, result);
			break;
		}
		
		// Any other message code is ignored.
		default:
    	
    	}
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Skips the release when devCenter was never created.
    	if(null != devCenter)
    		devCenter.releaseSDKDevRes();
    }

    
    
   

    /**
     * 创建登录框
     * create login dialog
     */
    private void showLoginDialog()
    {
        // Each call replaces the previous dialog reference with a new, unshown dialog; login()
        // calls show() right after.
        loginDialog = new ProgressDialog(this);
        loginDialog.setTitle("登录");
        loginDialog.setMessage("正在登录...");
    }
    
    /**
     * 异步登录SDK服务器
     * login SDK server
     */
    public void login()
    {

    	// Airplane mode or no valid network leads to a dialog offering the system network
    	// settings, and no login is attempted. Otherwise the progress dialog is shown and
    	// userLogin runs on a new thread, keeping the UI thread free while it waits.
    	if(CM_NetUtil.idFly(this)||!CM_NetUtil.IsExitVaildNetWork(this))
    	{
    		new AlertDialog.Builder(this)
    		.setTitle("无网络连接")  
    		.setMessage("是否进行网络设置")  
    		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
    		{    
                public void onClick(DialogInterface dialog, int which) 
                {
                	// Opens the system network settings through CM_NetUtil, then closes this
                	// prompt.
                	CM_NetUtil.getSystemNetSetting(HomeActivity.this);

                	dialog.dismiss();
                }
    		})    
    		.setNegativeButton("取消",
    				new DialogInterface.OnClickListener()
    				{
    					public void onClick(DialogInterface dialog, int which)
    					{   
    						dialog.cancel();
    					}
    				} ) .show();
    		
    	}
    	else
    	{
    		showLoginDialog();
    		loginDialog.show();
    		
    		Thread t = new Thread(new Runnable() {
    			
    			@Override
    			public void run() 
    			{
       				//这里填写服务器或代理服务器IP
    				int result = devCenter.userLogin("demo", "", "203.0.113.10", Short.parseShort("6666"));	
    				// The returned code is only logged. The dialog is closed and the next screen
    				// chosen when the SDK posts its message to the handler. The port string goes
    				// through Short.parseShort, so it must fit a short (at most 32767) or a
    				// NumberFormatException is thrown on this thread.
    				Log.i("HomeGridView", "login result" + Integer.toString(result));
    			}
    		});
    		
    		// The thread is started and not joined; login() returns at once.
    		t.start();
    		
    	}

    }

    /**
     * Maps a tile's module id to an action. Most ids open an in-app activity with the tile text as
     * the "title" extra; for example, id 4 logs and opens FoodDietActivity. Id 9 starts the SDK
     * login, ids 20 and 46 hand off to other packages, -1 does nothing, and any unlisted id,
     * including 0, shows an update prompt.
     */
    private void openModule(HomeInfoBean bean) {
        switch (bean.id) {
            case 2:
                Intent growthIntent = new Intent(this, GrowthNoteActivity.class);
                growthIntent.putExtra("title", bean.infoText);
                startActivity(growthIntent);
                break;
            case 3:
                Intent planIntent = new Intent(this, PlanDetailActivity.class);
                planIntent.putExtra("title", bean.infoText);
                startActivity(planIntent);
                break;
            case 4:
                Logger.d("食谱",new Object[0]);
                Intent foodIntent = new Intent(this, FoodDietActivity.class);
                foodIntent.putExtra("title", bean.infoText);
                startActivity(foodIntent);
                break;

            case 5:
                Intent commentIntent = new Intent(this, CommentActivity.class);
                commentIntent.putExtra("title", bean.infoText);
                startActivity(commentIntent);
                break;
            case 6:
                Intent attendanceIntent = new Intent(this, AttendActivity.class);
                attendanceIntent.putExtra("title", bean.infoText);
                startActivity(attendanceIntent);
                break;
            case 46:
            	// Only when the external package is installed does the code request an auth code,
            	// using the stored parent id and password plus a fixed string. Otherwise a toast
            	// asks the user to install it.
            	if(isPackageInstalled(this, "wawayaya.kids_iread")) {
            		authService.getAuthCode(AppPrefs.loginPrefs.getString("parentsid", ""),
            				AppPrefs.loginPrefs.getString("parentspwd", ""), "123456789", new StringCallback() {
    					@Override
    					public void onResponse(String response, int id) {
    						handleAuthCode(response, id);
    					}

    					@Override
    					public void onError(Call call, Exception e, int id) {
    						// A failed request is only printed, so the tap gives no visible
    						// feedback.
    						e.printStackTrace();
    					}

    					// JSON that fails to parse ends the handler silently. A response without a
    					// "code" key still launches, with an empty auth code, because optString
    					// returns "".
    					public void handleAuthCode(String authCodeStr, int respStatus) {
    						JSONObject authCodeJson = null;
    						try {
    							authCodeJson = new JSONObject(authCodeStr);
    						} catch (JSONException e) {
    							e.printStackTrace();
    							return;
    						}
    						String authCode = authCodeJson.optString("code");
    						
							Bundle bd = new Bundle();
							bd.putString("username", AppPrefs.loginPrefs.getString("parentsname", ""));
							bd.putString("authcode", authCode);
			                bd.putString("target", "yzt");
			            	bd.putString("action", "youerbaop");
			                
			                Intent intent = new Intent(Intent.ACTION_MAIN);
			                String clsName = "com.wawayaya.ui.MainActivity";
			                ComponentName component = new ComponentName("wawayaya.kids_iread", clsName);
			                intent.setComponent(component);
			                intent.putExtras(bd);
			                intent.addCategory(Intent.CATEGORY_LAUNCHER);
			                // FLAG_ACTIVITY_NEW_TASK starts the other app's activity in its own
			                // task rather than in this app's task.
			                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                startActivity(intent);
						}
    				});
            	}else {
            		showToast("请先安装wawayaya！");
            	}
            	break;
            case 9:
                login();
                break;
            case 20:
            	// The game parameter is built as the "parentsid" pref, then "@", then the
            	// "parentsname" pref; for example, "p1" and "n1" give "p1@n1".
            	String id = AppPrefs.loginPrefs.getString("parentsid", "");
            	String pwd = AppPrefs.loginPrefs.getString("parentsname", "");
				launchGame("com.dsideal.gamepark",
							"com.dsideal.gamepark.Main", id + "@" + pwd);
				break;
            case 35:
                Intent quesIntent = new Intent(this, QuestionarieActivity.class);
                quesIntent.putExtra("title", bean.infoText);
                startActivity(quesIntent);
                break;
            case 41:
                Intent storyIntent = new Intent(this, StoryActivity.class);
                storyIntent.putExtra("title", bean.infoText);
                startActivity(storyIntent);
                break;
            case 45:
                Intent evaluationIntent = new Intent(this, EvaluationActivity.class);
                evaluationIntent.putExtra("title", bean.infoText);
                startActivity(evaluationIntent);
                break;
            case 7:
                Intent shareIntent = new Intent(this, ActionShareActivity.class);
                shareIntent.putExtra("title", bean.infoText);
                startActivity(shareIntent);
                break;
            case 38: // 建议与意见
            	Intent suggestionIntent = new Intent(context, SuggestionActivity.class);
                suggestionIntent.putExtra("title", bean.infoText);
                startActivity(suggestionIntent);
                break;
            case 8: // 育儿知识
            	Intent knowledgeIntent = new Intent(this, QuestionCateActivity.class);
                knowledgeIntent.putExtra("title", bean.infoText);
                startActivity(knowledgeIntent);
                break;
            case 51:
            	Intent websiteIntent = new Intent(context, WebsiteActivity.class);
                websiteIntent.putExtra("title", bean.infoText);
                startActivity(websiteIntent);
                break;

            case 22: // 家园互动
            	Intent schoolIntent = new Intent(this, ParentSchoolActivity.class);
                schoolIntent.putExtra("title", bean.infoText);
                startActivity(schoolIntent);
            	break;
            case 47:
            	Intent healthIntent = new Intent(this, HealthActivity.class);
                healthIntent.putExtra("title", bean.infoText);
                startActivity(healthIntent);
            	break;
            case 54: // 请假
            	Intent leaveIntent = new Intent(this, AskForLeaveActivity.class);
                leaveIntent.putExtra("title", bean.infoText);
                startActivity(leaveIntent);
            	break;
            case 50:
            	Intent iotIntent = new Intent(this, IotActivity.class);
                iotIntent.putExtra("title", bean.infoText);
                startActivity(iotIntent);
            	break;
            case 26:
            	Intent noticeIntent = new Intent(this, Notices.class);
                noticeIntent.putExtra("title", bean.infoText);
                startActivity(noticeIntent);
            	break;
            case 66:
            	Intent courseIntent = new Intent(this, ZxChooseCourseActivity.class);
                courseIntent.putExtra("title", bean.infoText);
                startActivity(courseIntent);
            	break;
            case 40: // 进入在线提问
                Intent questionNewIntent = new Intent(context, QuestionNewActivity.class);
            	questionNewIntent.putExtra("title", bean.infoText);
            	startActivity(questionNewIntent);
                break;
            // An id of -1 is deliberately a no-op and does not trigger the update prompt.
            case -1:
                break;
            default:
                showToast("您当前的版本还不支持该功能,请及时更新!");
                break;
        }
    }
    
    /**
     * 判断应用是否安装
     * is or not install
     */
    private boolean isPackageInstalled(Context context,String packageName) {

		// Scans the full installed-package list and compares names case-insensitively, returning
		// on the first match. The scan is linear in the number of installed packages, and an empty
		// list gives false.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}

		return false;

	}

    private void initViews() {
        setHeaderBackGone();

        // The header title comes from the "nurseryName" pref and is empty when that pref is
        // missing.
        setHeaderTitle(AppPrefs.loginPrefs.getString("nurseryName", ""));
        titleImage = (ImageView) findViewById(R.id.iv_home_title);
        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green,R.color.blue);
        refreshLayout.setOnRefreshListener(this);

        ViewUtils.setViewSize(context, titleImage, 1.0f, 0.42f);
        // Picasso shows index_logo_default while it loads the logo URL stored under "index_logo".
        Picasso.with(context).load(AppPrefs.loginPrefs.getString("index_logo", "ddd")).placeholder(R.drawable.index_logo_default).into(titleImage);
        recyclerView = (RecyclerView) findViewById(R.id.gridview);
        // Three tiles per row.
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter holds the same infoList instance, so showModules only has to refill it and
        // call notifyDataSetChanged.
        adapter = new HomeAdapter(context, infoList);
        recyclerView.setAdapter(adapter);
        // This view comes from a detached item layout; showUnreadCount later replaces it with the
        // badge inside the first laid-out grid child.
        unreadView = (TextView) getLayoutInflater().inflate(R.layout.home_gv_item, null).findViewById(R.id.unreadNum);

        adapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (infoList.size() >= position) {
                    // position indexes into the same list the adapter is displaying.
                    openModule(infoList.get(position));
                }
            }
        });

        // Triggers the first module load. It must come after the adapter is set, because onRefresh
        // does nothing while the adapter is null.
        onRefresh();
    }

    /**
     * cancel(true) means the previous task's onPostExecute is not delivered, so only the newest
     * result updates the grid.
     */
    private void loadModules() {
        if (moduleTask != null) {
            moduleTask.cancel(true);
            moduleTask = null;
        }
        moduleTask = new ModuleListTask();
        moduleTask.execute();
    }
    
    /**
     * Uses resolveActivity to tell whether the target activity exists. When it does not, network
     * type 2 or 0 shows a toast, a non-null downloadTask shows the already-downloading toast, and
     * otherwise a VIEW intent opens the download link. When it exists, the activity is launched
     * directly with Paras in the "GameParas" extra.
     */
    public void launchGame(String PackageName,String ActivityName,String Paras){
		Intent intent = new Intent();
		intent.setClassName(PackageName, ActivityName);
		
		// A null resolution means no installed package provides that class name.
		if (getPackageManager().resolveActivity(intent, 0) == null) {
			
			if(NetworkUtils.getNetworkType(context) == 2) {
				showToast(R.string.no_wifi);
				return;
			}
			if(NetworkUtils.getNetworkType(context) == 0)
			{
				showToast(R.string.network_connection_error);
				return;
			}
			if(downloadTask != null) {
				showToast(R.string.game_is_downloading);
				return;
			}
			
			Uri uri = Uri.parse("http://files.example/Public/software/paradise.apk");
			Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent1);
		} else {
		    // An explicit component addresses the named activity in the other package directly.
		    ComponentName componentName = new ComponentName(PackageName,ActivityName); //参数1:第三方包名 参数2:包名+第三方activity名
		    Intent intentStart = new Intent();
		    Bundle bundle = new Bundle();
		    bundle.putString("GameParas", Paras);
		    intentStart.putExtras(bundle);
		    intentStart.setComponent(componentName);
		    startActivity(intentStart);
		}
    }

    /**
     * The spinner is stopped immediately; showModules stops it again when data arrives. The null
     * checks make the call a no-op before initViews has built the adapter.
     */
    @Override
    public void onRefresh() {
        if (infoList != null && adapter != null) {
            refreshLayout.setRefreshing(false);
            loadModules();
        }
    }

    /**
     * Runs the teacher-list request in the background and stores the JSON array in prefs; the
     * activity only reads it back elsewhere through prefs.
     */
    public class ContactsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchContacts(params);
        }

        @Override
        protected void onPreExecute() {
            if (NetworkUtils.getNetworkType(context) == 0) {

            }
        }

        protected String fetchContacts(String... params) {
            // A missing "childrenid" pref sends 0.
            return homeService.teacherList(AppPrefs.loginPrefs.getString("parentsid", ""),
                    AppPrefs.loginPrefs.getString("parentspwd", ""), AppPrefs.loginPrefs.getInt("childrenid", 0));
        }

        @Override
        protected void onPostExecute(String result) {
            saveContacts(result);
        }

        protected void saveContacts(String result) {
            // A null result or a missing "array" leaves any previously stored "contact_info"
            // unchanged.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.optJSONArray("array");
                    if (jsonArray != null) {
                        AppPrefs.loginPrefs.edit().putString("contact_info", jsonArray.toString()).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the APK on a background thread. onPreExecute picks between showing a progress
     * dialog and cancelling, downloadApk streams to the configured path, onProgressUpdate drives
     * the dialog, and onPostExecute hands the file to the installer.
     */
    class ApkDownloadTask extends AsyncTask<String, Integer, File> {

        HomeActivity activity;

        @Override
        protected File doInBackground(String... params) {
            return downloadApk(params);
        }

        @Override
        protected void onPreExecute() {
            if (NetworkUtils.getNetworkType(activity.context) == 1) {
                activity.downloadDialog = new ProgressDialog(activity.context);
                activity.downloadDialog.setMessage(activity.getResources().getString(R.string.game_downloading));
                activity.downloadDialog.setIndeterminate(false);
                activity.downloadDialog.setMax(100);
                activity.downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                activity.downloadDialog.setCancelable(true);
                activity.downloadDialog.show();
            } else if (NetworkUtils.getNetworkType(activity.context) == 2) {
                activity.showToast(R.string.no_wifi);
                // Cancelling here means onPostExecute is not delivered, so installApk is never
                // reached.
                cancel(true);
            } else if (NetworkUtils.getNetworkType(activity.context) == 0) {
                activity.showToast(R.string.network_connection_error);
                cancel(true);
            }
        }

        @Override
        protected void onPostExecute(File result) {
            installApk(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        protected File downloadApk(String... params) {
            File file = null;
            try {
                URL url = new URL("http://files.example/Public/software/paradise.apk");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // getContentLength returns -1 when the size is unknown. In that case the copy
                // below is skipped, but the File for the target path is still returned.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                if (length != -1) {
                    FileUtil.ensureDirectory(activity.getResources().getString(R.string.app_apk_location_path));
                    FileOutputStream out = new FileOutputStream(activity.getResources().getString(
                            R.string.app_apk_location_path)
                            + "paradise.apk");
                    byte[] buffer = new byte[1024];
                    int destPos = 0;
                    int percent;
                    int lastProgress = 0;
                    while (true) {
                        // Reads at most 1024 bytes at a time and stops at end of stream (-1).
                        int readLen = is.read(buffer);
                        if (readLen == -1) {
                            break;
                        }
                        out.write(buffer, 0, readLen);
                        destPos += readLen;
                        // Integer percentage of the bytes written. For example, with a length of
                        // 200000, a position of 10240 gives 10240*100/200000 = 5.
                        percent = destPos * 100 / length;
                        // report progress only in 5% steps
                        if (percent % 5 == 0 && percent != lastProgress && percent > 0 ) {
                            lastProgress = percent;
                            if(percent != 0)
                            {
                            	publishProgress(percent);
                            }
                        }
                    }
                    out.flush();
                    out.close();
                }
                is.close();
                // Assigned only after the stream is closed, so an exception anywhere earlier
                // leaves file null.
                file = new File(activity.getResources().getString(R.string.app_apk_location_path) + "paradise.apk");
            } catch (Exception e) {
                // Any failure is printed, and the null return makes installApk skip installation.
                e.printStackTrace();
            }
            return file;
        }

        /**
         * When progress reaches 100 the dialog is dismissed and set to null, so installApk later
         * finds nothing to dismiss.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            activity.downloadDialog.setProgress(values[0].intValue());
            if (values[0].intValue() == 100) {
                activity.downloadDialog.setProgress(100);
                activity.downloadDialog.dismiss();
                activity.downloadDialog = null;
            }
        }

        protected void installApk(File result) {
            // Covers downloads whose last reported step was below 100, where the dialog is still
            // open.
            if (activity.downloadDialog != null) {
                activity.downloadDialog.dismiss();
                activity.downloadDialog = null;
            }

            if (result != null) {
                NetworkUtils.installApk(activity.context, result.getAbsolutePath());
            }
        }
    }

    /**
     * Loads the main-page data in the background and shows its "unread_msg_count" on the first
     * tile's badge.
     */
    public class UnreadCountTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchUnreadCount(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showUnreadCount(result);
        }

        protected String fetchUnreadCount(String... params) {
            // Defaults to "0", which is kept on a network failure, bad JSON or a missing key, so
            // the badge is then hidden.
            String unread_msg_count = "0";
            try {
                String dataString = homeService.loadMain(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""));
                JSONObject obj = new JSONObject(dataString);
                unread_msg_count = obj.getString("unread_msg_count");
            } catch (Exception e) {
                // keep the default count
            }
            return unread_msg_count;
        }

        protected void showUnreadCount(String unreadCount) {
            try {
                // Only the badge inside the first grid child is updated, so the count shows on
                // whichever module is at position 0.
                unreadView = (TextView) recyclerView.getChildAt(0).findViewById(R.id.unreadNum);
                // "0" hides the badge; any other value, for example "3", shows "+ 3" in red at
                // size 20.
                if (unreadCount.equals("0")) {
                    unreadView.setVisibility(View.GONE);
                } else {
                    unreadView.setVisibility(View.VISIBLE);
                    unreadView.setText("+ " + unreadCount);
                    unreadView.setTextColor(getResources().getColor(R.color.red));
                    unreadView.setTextSize(20.0f);
                }
            } catch (Exception e) {
                // the grid may not be laid out yet
            }
        }
    }

    /**
     * Chooses between cache and network before running, fetches the module list, then writes it
     * back to the cache and rebuilds infoList for the grid.
     */
    public class ModuleListTask extends AsyncTask<String, Integer, String> {
        boolean useCache = false;

        @Override
        protected String doInBackground(String... params) {
            return fetchModules(params);
        }

        @Override
        protected void onPreExecute() {
            // Decided on the main thread before doInBackground starts; fetchModules reads the flag
            // from the worker thread.
            if (NetworkUtils.getNetworkType(context) == 0) {
                useCache = true;
            } else {
                useCache = false;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showModules(result);
        }

        protected String fetchModules(String... params) {
            // Offline, the cached JSON under cacheKey is used. Online, the module list is
            // requested with the stored parent id, password and nursery id.
            return useCache ? homeCache.read(cacheKey) : homeService.appModuleLogin(
                    AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""),
                    AppPrefs.loginPrefs.getString("nurseryid", ""));
        }

        protected void showModules(String result) {
           
            Logger.json(result);
            // Stops the refresh spinner whether or not data arrived.
            refreshLayout.setRefreshing(false);
            if (result != null) {
                try {
                    // Every non-null result is cached before parsing, including text that later
                    // fails JSON parsing and results that were read from the cache itself.
                    if (homeCache.exists(cacheKey)) {
                        homeCache.update(cacheKey, result);
                    } else {
                        homeCache.insert(cacheKey, result);
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.optJSONArray("modulelist");
                    // A missing "modulelist" keeps the current tiles; the adapter is still
                    // notified.
                    if (jsonArray != null) {
                        // The list is rebuilt from scratch so that the tile order follows the
                        // server array.
                        infoList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HomeInfoBean bean = new HomeInfoBean();
                            // optInt gives 0 when "moduleid" is missing, and openModule then shows
                            // the update prompt for that tile.
                            bean.id = jsonArray.getJSONObject(i).optInt("moduleid");
                            // The icon URL is a fixed host prefix plus the "mlogo" path, and the
                            // tile text comes from "zh".
                            bean.infoImage = "http://media.example" + jsonArray.getJSONObject(i).optString("mlogo");
                            bean.infoText = jsonArray.getJSONObject(i).optString("zh");
                            infoList.add(bean);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A parse error skips notifyDataSetChanged, leaving the grid as it was.
                    e.printStackTrace();
                }
            }
        }
    }
}

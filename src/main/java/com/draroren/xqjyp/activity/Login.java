/*
 * Runs the login screen: the form is prefilled with the phone and password saved by an earlier
 * successful login, and the login button starts LoginTask once both fields are non-empty.
 * LoginTask calls loginApi.login on a background thread and passes the raw JSON reply to
 * handleLoginResult on the UI thread. On a "success" status, that method writes the account,
 * nursery and children details into AppPrefs.loginPrefs and connects RongIM with the returned
 * token. It then opens either the main tabs or the child chooser and stores the video credentials
 * in the application. The back key ends the whole process, and the register link opens
 * RegisterActivity.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.config.LoginConfig;
import com.draroren.xqjyp.entity.Children;
import com.draroren.xqjyp.entity.EZVideoInfo;
import com.draroren.xqjyp.entity.Parent;
import com.draroren.xqjyp.func.mine.ChooseBabyActivity;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.util.NetworkUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {
    private EditText usernameField, passwordField;
    private TextView registerLink;
    private Button loginButton;
    private KindergartenApi loginApi;
    private String username, password;
    private Parent parent = new Parent();
    private ArrayList<Children> childrenList = new ArrayList<>();
    private double screenWidth;
    private double screenHeight;
    private Context context;
    private String language;
    private int contentHeight;
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        resources = getResources();
        context = this;
        initViews();
        setListeners();
        language = getCurrentLanguage();
        loginApi = new KindergartenApi(language);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 获取根布局的高度
        float scale = getResources().getDisplayMetrics().density;
        // Converts 150dp to pixels, with +0.5 to round to the nearest pixel; at density 2.0 this
        // gives (int) 300.5 = 300.
        int fHeight = (int) (150.0f * scale + 0.5f);
        // The remaining screen height is divided by 3.5; a 1920px screen gives (1920 - 300) / 3.5
        // = 462.857, truncated to 462.
        contentHeight = (int) ((screenHeight - fHeight) / 3.5);

        // These keys are written by handleLoginResult after a successful login, so on a first run
        // both fields stay empty through the "" default.
        String spParentTel = AppPrefs.loginPrefs.getString("parentstel", "");
        String spParentPwd = AppPrefs.loginPrefs.getString("parentspwd", "");
        usernameField.setText(spParentTel);
        passwordField.setText(spParentPwd);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        registerLink = (TextView) findViewById(R.id.tv_register);
        loginButton = (Button) findViewById(R.id.btn_login);

    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                username = usernameField.getText().toString();
                password = passwordField.getText().toString();
                // Only a truly empty field is rejected; input made of spaces passes on to the
                // login request.
                if (username.equals("")) {
                    showToast(R.string.input_username);
                } else if (password.equals("")) {
                    showToast(R.string.input_password);
                } else {
                    // A new AsyncTask is created per click because an AsyncTask instance can only
                    // be executed once.
                    LoginTask asyncLogin = new LoginTask();
                    asyncLogin.execute();
                }
            }
        });
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    private void connectRongIm(String token) {
        // The connection is made only when the current process name equals the package name, so
        // any secondary process of the app skips RongIM.
        if (getApplicationInfo().packageName.equals
                (UerbParentsApplication.getCurProcessName(getApplicationContext()))) {
            /**
             * 建立与服务器的连接
             */
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                    Logger.d("--onTokenIncorrect");
                }

                /**
                 * 连接融云成功
                 */
                @Override
                public void onSuccess(String o) {
                    logConnected(o);
                }

                public void logConnected(String userid) {
                    Logger.d("--onSuccess" + userid);
                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Logger.d("--onError" + errorCode);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键是否使退出程序
        boolean baseReturn = false;
        // Back does not return to a previous screen: it asks the application to exit and then
        // terminates the VM.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按下的是BACK按键
            Logger.d("----->onKeyDown");
            UerbParentsApplication.exitApp();
            System.exit(0);

            // 返回true表示对back按键进行拦截，你还可以对其他按键进行拦截，这样该按键就会失去原有的按键功能
            // 返回false表示对按下按键原有功能的认可，不作拦截
            baseReturn = true;
        } else {
            baseReturn = super.onKeyDown(keyCode, event);
        }

        return baseReturn;
    }

    /**
     * Logs in again with the stored parent id and password rather than the typed phone; it defines
     * no onPostExecute, so the returned string is not handled on the UI thread.
     */
    private class AutoLoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return loginApi.userLogin(AppPrefs.loginPrefs.getString("parentsid", ""),
                    AppPrefs.loginPrefs.getString("parentspwd", ""));
        }
    }

    public class LoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays null when login throws IOException, which handleLoginResult reports as a
            // network error.
            String url = null;
            try {
                url = loginApi.login(username, password);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return url;
        }

        @Override
        protected void onPreExecute() {
            // 判断网络是否可用
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToast(R.string.network_connection_error);
                this.cancel(true);
            }

            startProgressDialog(context, R.string.login_validating);
        }

        @Override
        protected void onPostExecute(String result) {
            handleLoginResult(result);
        }

        @Override
        protected void onCancelled() {
            stopProgressDialog();
            super.onCancelled();
        }

        /**
         * 处理登录反馈结果
         */
        protected void handleLoginResult(String result) {
            // The dialog is closed first so it is gone on every path below, including the JSON
            // error path.
            stopProgressDialog();
            if (result != null) {
                try {
                    JSONObject jsonObj = null;
                    // An empty reply leaves jsonObj null, so nothing further happens and no
                    // message is shown.
                    if (!TextUtils.isEmpty(result)) {
                        jsonObj = new JSONObject(result);
                    }

                    if (jsonObj != null) {
                        // getString throws JSONException when "status" is absent, which lands in
                        // the catch below with no message shown; any other status value shows the
                        // server's "info" text.
                        if (jsonObj.getString("status").equals("success")) {
                            // 如果是自动时登录失败
                            // 不用再次请求自动登录
                            if (!LoginConfig.autoLogin) {
                                AutoLoginTask asyncAutoLogin = new AutoLoginTask();
                                asyncAutoLogin.execute();
                            }


                            // 记录登录状态
                            AppPrefs.loginPrefs.edit().putString("parentstel", username).apply();
                            // 子女集合
                            JSONArray childrenArray = jsonObj.optJSONArray("childid");
                            // optString stores an empty string rather than null when "token" is
                            // absent, so the null check below passes for any parsed reply.
                            AppPrefs.loginPrefs.edit().putString("rongyun_token", jsonObj.optString("token")).apply();
                            if (AppPrefs.loginPrefs.getString("rongyun_token", null) != null) {
                                connectRongIm(AppPrefs.loginPrefs.getString("rongyun_token", null));
                            }
                            AppPrefs.loginPrefs.edit().putString("device_id", jsonObj.optString("deviceId")).apply();
                            AppPrefs.loginPrefs.edit().putString("parentsid", jsonObj.optString("id")).apply();
                            //家长密码
                            AppPrefs.loginPrefs.edit().putString("parentspwd", password).apply();
                            // A reply without a "childid" array goes straight to the main tabs;
                            // there is no return, so the remaining prefs below are still written.
                            if (childrenArray == null) {
                                showToast(jsonObj.optString("info"));
                                // 登录成功跳转到主界面
                                Intent intent = new Intent(Login.this, MainTabActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            AppPrefs.loginPrefs.edit().putString("nurseryid", jsonObj.optString("nurseryid")).apply();
                            AppPrefs.loginPrefs.edit().putString("nurseryName", jsonObj.optString("nurseryname")).apply();
                            AppPrefs.loginPrefs.edit().putString("parentsavatar", jsonObj.optString("parentsavatar")).apply();
                            AppPrefs.loginPrefs.edit().putString("user_name", jsonObj.optString("parentsname")).apply();

                            JSONArray otherClassArray = jsonObj.optJSONArray("otherclass");
                            if (otherClassArray != null) {
                                AppPrefs.loginPrefs.edit().putString("otherclass", otherClassArray.toString()).apply();
                            }

                            // Unlike the optString calls, getString throws when "nursery_logo" is
                            // missing, which skips the children and video steps below.
                            String nursery_logo_url = jsonObj.getString("nursery_logo");
                            if (!nursery_logo_url.equals("")) {
                                DateUtil.saveNurseryLogo(context, AppPrefs.loginPrefs.getString("nurseryid", ""), nursery_logo_url);
                            } else {
                                // With no logo URL the per-nursery key is cleared; nurseryid "12"
                                // gives the key "logo_12".
                                AppPrefs.loginPrefs.edit().putString("logo_" + AppPrefs.loginPrefs.getString("nurseryid", ""), "").apply();
                            }

                            //登陆页面logo
                            AppPrefs.loginPrefs.edit().putString("index_logo", "http://parents.example" + jsonObj.optString("index_logo")).apply();
                            //保存家长名字
                            AppPrefs.loginPrefs.edit().putString("parentsname", jsonObj.optString("parentsname")).apply();

                            if (childrenArray != null) {
                                // The flag is only ever set to true here, never back to false, so
                                // a value left from an earlier single-child login remains.
                                if (childrenArray.length() == 1) {
                                    AppPrefs.loginPrefs.edit().putBoolean("is_one_child", true).apply();
                                }
                            }
                            //当只有一个孩子的时候，账号中保存他的班级名
                            if (childrenArray != null) {
                                // 其他孩子的最后孩子记录
                                AppPrefs.loginPrefs.edit().putString("other_children", childrenArray.toString()).apply();
                                ArrayList<Children> children = new ArrayList<>();
                                // Each element is expected to be a JSON object; getString throws
                                // when "childname" is missing, while the optInt fields fall back
                                // to 0.
                                for (int j = 0; j < childrenArray.length(); j++) {
                                    JSONObject value = (JSONObject) childrenArray.opt(j);
                                    Children child = new Children();
                                    child.setChildID(value.optInt("id"));
                                    child.setClassId(value.optInt("classid"));
                                    child.setChildName(value.getString("childname"));
                                    child.setChildAvatar(value.optString("childavatar"));
                                    child.setClassName(value.optString("classname"));
                                    child.setClassType(value.optString("classtype"));
                                    child.setJobName(value.optString("jobname"));
                                    children.add(child);
                                }
                                // With exactly one child, that child's id, class and display
                                // fields become the active selection stored in prefs.
                                if (children.size() == 1) {
                                    AppPrefs.loginPrefs.edit().putString("childrenname", children.get(0).getChildName()).apply();
                                    AppPrefs.loginPrefs.edit().putInt("childrenid", children.get(0).getChildID()).apply();
                                    AppPrefs.loginPrefs.edit().putInt("classid", children.get(0).getClassId()).apply();
                                    AppPrefs.loginPrefs.edit().putString("className", children.get(0).getClassName()).apply();
                                    AppPrefs.loginPrefs.edit().putString("classType", children.get(0).getClassType()).apply();
                                    AppPrefs.loginPrefs.edit().putString("childavatar", children.get(0).getChildAvatar()).apply();
                                    AppPrefs.loginPrefs.edit().putString("dynamic_username", children.get(0).getJobName()).apply();

                                    showToast(jsonObj.optString("info"));
                                    // 登录成功跳转到主界面
                                    Intent intent = new Intent(Login.this, MainTabActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                // With several children and no stored childrenid (the -1 default),
                                // the user must pick one; a stored id, e.g. 42 from an earlier
                                // session, skips the chooser.
                                if (children.size() > 1 && AppPrefs.loginPrefs.getInt("childrenid", -1) == -1) {
                                        Intent intent = new Intent(context, ChooseBabyActivity.class);
                                        startActivity(intent);
                                        finish();
                                } else if (children.size() != 1) {
                                    startActivity(new Intent(Login.this, MainTabActivity.class));
                                    finish();
                                }
                            }

                            //萤石云视频认证令牌
                            JSONObject videoObj = jsonObj.optJSONObject("ezVideoInfo");
                            if (videoObj != null) {
                                Logger.d(videoObj.toString());
                                Gson gson = new Gson();
                                // The JSON object is turned back into text so Gson can bind it to
                                // the EZVideoInfo fields, and the result is kept on the
                                // application for other screens.
                                EZVideoInfo info = gson.fromJson(videoObj.toString(), EZVideoInfo.class);
                                UerbParentsApplication.setEZVideoInfo(info);
                            }
                        } else {
                            showToast(jsonObj.optString("info"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // 数据加载失败
                showToast(R.string.network_connection_error);
            }
        }
    }
}

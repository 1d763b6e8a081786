/*
 * Registers a new account once the phone number is confirmed by an SMS code through SMSSDK. The
 * get-code button asks the SDK to send a code to the typed number, and the register button checks
 * the form and asks the SDK to verify the code. The SDK reports through an EventHandler that
 * repackages each event as a Message for the handler field. When verification succeeds,
 * handleMessage starts RegisterSubmitTask. That task sends the username, password and nickname
 * last read by the register click to the server, and closes the screen if the JSON reply says
 * success.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.KindergartenApi;
import com.draroren.xqjyp.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private Context context;
    private KindergartenApi registerService;
    private EditText usernameInput;
    private EditText validateInput;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private EditText nicknameInput;
    private Button registerButton;
    private Button getCodeButton;
    private String username;
    private String validateCode;
    private String password;
    private String repeatPassword;
    private String nickname;
    private static String appKey = "YOUR_SMSSDK_APP_KEY";
    private static String appSecret = "YOUR_SMSSDK_APP_SECRET";

    /**
     * Created with no Looper argument while the activity is constructed, so handleMessage runs on
     * the main thread, where it shows toasts and starts the task.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            // Only a result of -1 proceeds, and then only event 3 acts; -1 for any other event
            // does nothing. Any other result treats msg.obj as a Throwable and picks one of two
            // failure toasts by whether event is 2.
            if (result == -1) {
                if (event == 3) {//提交验证码成功
                    RegisterSubmitTask asyncNotepad = new RegisterSubmitTask();
                    asyncNotepad.execute(new String[0]);

                }
            } else {
                ((Throwable) data).printStackTrace();
                showToast(event == 2 ? "获取验证码失败!" : "验证码错误,注册失败!");

            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        context = this;
        registerService = new KindergartenApi(getCurrentLanguage());
        findViews();
        setListeners();
        SMSSDK.initSDK(this, appKey, appSecret);


        // afterEvent only copies event, result and data into a Message, moving the handling from
        // whatever thread the SDK calls on onto the handler.
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;

                handler.sendMessage(msg);
            }
        };
        // The handler stays registered until onDestroy unregisters all handlers.
        SMSSDK.registerEventHandler(eh);
    }

    private void findViews() {
        usernameInput = (EditText) findViewById(R.id.username);
        validateInput = (EditText) findViewById(R.id.validate);
        nicknameInput = (EditText) findViewById(R.id.nickname);
        passwordInput = (EditText) findViewById(R.id.password);
        repeatPasswordInput = (EditText) findViewById(R.id.repeat_password);
        getCodeButton = (Button) findViewById(R.id.btn_get_validate);
        registerButton = (Button) findViewById(R.id.btn_register);
    }

    private void setListeners() {
        //get validation code by sms code
        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                username = usernameInput.getText().toString();

                if (TextUtils.isEmpty(username)) {
                    showToast(R.string.input_username);
                } else
                //发送短信，传入国家区号和手机号码
                {
                    SMSSDK.getVerificationCode("86", username);

                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                username = usernameInput.getText().toString();
                validateCode = validateInput.getText().toString();
                password = passwordInput.getText().toString();
                repeatPassword = repeatPasswordInput.getText().toString();
                nickname = nicknameInput.getText().toString();

                // The checks run in order and stop at the first failure, so each click shows one
                // toast; e.g. an empty username and an empty password show only the username
                // prompt.
                if (TextUtils.isEmpty(username)) {
                    showToast(R.string.input_username);
                } else if (TextUtils.isEmpty(validateCode)) {
                    showToast(R.string.input_validate);
                } else if (TextUtils.isEmpty(password)) {
                    showToast(R.string.input_password);
                } else if (TextUtils.isEmpty(repeatPassword)) {
                    showToast(R.string.input_confirm_error);
                } else if (TextUtils.isEmpty(nickname)) {
                    showToast(R.string.input_nickname);
                } else if (!TextUtils.isEmpty(repeatPassword) && !TextUtils.isEmpty(password) && !repeatPassword.equals(password)) {
                    showToast(R.string.modify_password_error);
                } else {
                    // Only the SDK checks the code; registerService.register later receives
                    // username, password and nickname but not validateCode.
                    SMSSDK.submitVerificationCode("86", username, validateCode);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterAllEventHandler();
    }

    public class RegisterSubmitTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return submitRegistration((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleRegisterResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToast(R.string.network_connection_error);
                cancel(true);
            } else {
                startProgressDialog(context, R.string.committing);
            }
        }

        protected String submitRegistration(String... params) {
            // Runs on the background thread and reads fields set on the main thread by the
            // register click.
            return registerService.register(username, password, nickname);
        }

        protected void handleRegisterResult(String result) {
            stopProgressDialog();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    showToast(jsonObj.optString("info"));

                    // optString returns an empty string for a missing key, so a reply without
                    // status shows its info and keeps the screen open. Invalid JSON only prints
                    // the stack trace, after the dialog is already closed.
                    if (jsonObj.optString("status").equals("success")) {
                        finish();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

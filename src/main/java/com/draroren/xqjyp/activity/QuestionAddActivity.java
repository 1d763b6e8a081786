/*
 * Lets a parent write a question with a title and a description, either typed or filled in by
 * speech recognition, and then posts it under the category id taken from the launching intent.
 * onCreate creates a SpeechRecognizer bound to VoiceRecognitionService and registers the activity
 * as its listener. Each record button sets recordTarget, which decides whether onResults fills the
 * title field or the content field. When the "api" preference is true, recognition runs through
 * the in-process recognizer, and speechState is shared between the button handlers and the
 * listener callbacks. Otherwise an external recognition activity is launched, and its result
 * reaches the same onResults through onActivityResult. Submit checks both fields and then runs
 * SubmitQuestionTask, which posts the question and, on success, closes this screen and signals
 * QuestionActivity to refresh.
 */
package com.draroren.xqjyp.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.speech.VoiceRecognitionService;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAddActivity extends BaseActivity implements RecognitionListener {
    private static final String TAG = QuestionAddActivity.class.getSimpleName();
    private EditText titleEdit, contentEdit;
    private SpeechRecognizer speechRecognizer;
    private Context context;
    private int cateId;
    private String title, content;
    private TextView submitButton;
    private ImageView titleRecordButton, contentRecordButton;
    private ParentApi questionApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_add);
        context = this;
        recordTarget = 0;
        // The category id defaults to 0 when the extra is absent, and it is sent as a string with
        // the submitted question.
        cateId = getIntent().getIntExtra("cate", 0);
        // This initial value is replaced by the title field's text as soon as submit is clicked.
        title = getIntent().getStringExtra("back");
        questionApi = new ParentApi(getCurrentLanguage());
        initViews();
        setListeners();
    }

    private void initViews() {
        setHeaderTitle("提问");
        setHeaderLeft("");
        submitButton = setHeaderRightText(R.string.submit);
        titleEdit = (EditText) findViewById(R.id.tv_cate_title);
        contentEdit = (EditText) findViewById(R.id.tv_cate_content);
        titleRecordButton = (ImageView) findViewById(R.id.iv_title_record);
        contentRecordButton = (ImageView) findViewById(R.id.iv_content_record);
        // Passing the VoiceRecognitionService component binds the recognizer to that service
        // rather than to the device's default recognizer.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this, new ComponentName(this, VoiceRecognitionService.class));
        // All recognition callbacks come back to this activity, which updates speechState and
        // writes results into the fields.
        speechRecognizer.setRecognitionListener(this);
    }

    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is copied into fields because SubmitQuestionTask reads title and
                // content from the activity rather than from its execute arguments.
                title = titleEdit.getText().toString();
                content = contentEdit.getText().toString();
                // The title is checked before the content, so when both are empty only the title
                // message is shown and nothing is submitted.
                if (TextUtils.isEmpty(title)) {
                    showToast("提问题目不能为空");
                } else if (TextUtils.isEmpty(content)) {
                    showToast("问题说明不能为空");
                } else new SubmitQuestionTask().execute();
            }
        });
        contentRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 1 makes onResults write the recognized text into the content field
                // instead of the title.
                recordTarget = 1;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The "api" preference selects in-process listening, driven by the state machine
                // below. When it is false, each click simply launches the external recognizer
                // again.
                boolean enableOffline = sharedPreferences.getBoolean("api", false);
                if (enableOffline) {
                    // One button toggles recognition depending on the current state. A click from
                    // idle starts listening and sets MANUAL_START_DONE. A click while waiting
                    // cancels. A click while speaking stops capture so the speech is still
                    // recognized. For example: state 0, click, state 2; onReadyForSpeech sets 3;
                    // onBeginningOfSpeech sets 4; click, stopListening, state 5; onResults resets
                    // to 0.
                    switch (speechState) {
                        case STATE_WORKING:
                            startVoiceRecognition();
                            speechState = STATE_MANUAL_START_DONE;
                            break;
                        case STATE_MANUAL_START_DONE:
                            cancelRecognition();
                            speechState = STATE_WORKING;
                            break;
                        case STATE_READY_FOR_SPEECH:
                            cancelRecognition();
                            speechState = STATE_WORKING;
                            break;
                        case STATE_SPEAKING:
                            // stopListening ends audio capture but lets the engine recognize what
                            // was captured so far, so onResults still arrives and fills the field.
                            stopRecognition();
                            speechState = STATE_MANUAL_SPEAK_DONE;
                            break;
                        case STATE_MANUAL_SPEAK_DONE:
                            cancelRecognition();
                            speechState = STATE_WORKING;
                            break;
                    }
                } else startVoiceRecognition();
            }
        });
        titleRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 0 sends the recognized text to the title field. The branches below
                // behave exactly as in the content button handler.
                recordTarget = 0;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean enableOffline = sharedPreferences.getBoolean("api", false);
                if (enableOffline) {
                    switch (speechState) {
                        case STATE_WORKING:
                            startVoiceRecognition();
                            speechState = STATE_MANUAL_START_DONE;
                            break;
                        case STATE_MANUAL_START_DONE:
                            cancelRecognition();
                            speechState = STATE_WORKING;
                            break;
                        case STATE_READY_FOR_SPEECH:
                            cancelRecognition();
                            speechState = STATE_WORKING;
                            break;
                        case STATE_SPEAKING:
                            stopRecognition();
                            speechState = STATE_MANUAL_SPEAK_DONE;
                            break;
                        case STATE_MANUAL_SPEAK_DONE:
                            cancelRecognition();
                            speechState = STATE_WORKING;
                            break;
                    }
                } else startVoiceRecognition();
            }
        });
    }

    /**
     * Builds the recognition intent from the preferences. It then either listens in-process on
     * speechRecognizer or starts the external recognizer activity with request code 1, whose
     * result returns through onActivityResult.
     */
    private void startVoiceRecognition() {
        Intent intent = new Intent();
        this.putRecognitionParams(intent);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The raw "args" preference is passed through unchanged as an extra.
        final String args = sp.getString("args", "");
        if (args != null) {
            intent.putExtra("args", args);
        }
        boolean enableOffline = sp.getBoolean("api", false);
        if (enableOffline) {
            // Resetting to -1 means that if onEndOfSpeech never fires, onResults computes an
            // elapsed time of roughly the current epoch milliseconds. That is far above 60000, so
            // the "waited" note is omitted.
            speechEndTime = -1;
            speechRecognizer.startListening(intent);
        } else {
            // The external path does not touch speechEndTime, so the timing note in onResults
            // reflects whatever value was last stored.
            intent.setAction("com.baidu.action.RECOGNIZE_SPEECH");
            startActivityForResult(intent, 1);
        }
    }

    // 语音识别状态，由录音按钮和识别回调切换
    private static final int STATE_WORKING = 0;
    private static final int STATE_READY_FOR_SPEECH = 3;
    private static final int STATE_MANUAL_START_DONE = 2;
    private static final int STATE_SPEAKING = 4;
    private static final int STATE_MANUAL_SPEAK_DONE = 5;
    /**
     * Starts idle, so the first click on a record button in offline mode begins listening.
     */
    private int speechState = 0;
    private int recordTarget;
    /**
     * The state is reset here as well, so any caller of cancelRecognition leaves the machine idle
     * even without assigning the state itself.
     */
    private void cancelRecognition() {
        speechRecognizer.cancel();
        speechState = STATE_WORKING;
    }

    /**
     * Does not change speechState. Callers set it, and the later onEndOfSpeech, onResults or
     * onError callbacks move it on.
     */
    private void stopRecognition() {
        speechRecognizer.stopListening();
    }

    /**
     * Copies optional recognition settings from the default preferences into intent extras. Each
     * string value is cut at its first comma and trimmed, so a stored "abc, label" becomes "abc".
     */
    public void putRecognitionParams(Intent intent) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        if (sp.contains("infile")) {
            // Unlike the keys below, infile is added even when the trimmed value is empty.
            // QuestionCateActivity removes this preference when it opens.
            String tmp = sp.getString("infile", "").replaceAll(",.*", "")
                    .trim();
            intent.putExtra("infile", tmp);
        }

        if (sp.getBoolean("outfile", false)) {
            // Writing the captured audio to a fixed path is controlled only by the boolean
            // "outfile" preference.
            intent.putExtra("outfile", "sdcard/outfile.pcm");
        }

        // 设置识别采样率
        if (sp.contains("sample")) {
            String tmp = sp.getString("sample", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                // Integer.parseInt throws NumberFormatException when the trimmed text is not an
                // integer. For example, "16000,desc" is trimmed to "16000" and parses to 16000.
                intent.putExtra("sample", Integer.parseInt(tmp));
            }
        }

        // 指定language
        if (sp.contains("language")) {
            String tmp = sp.getString("language", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                intent.putExtra("language", tmp);
            }
        }

        // 指定nlu
        if (sp.contains("nlu")) {
            String tmp = sp.getString("nlu", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                intent.putExtra("nlu", tmp);
            }
        }

        // 指定vad
        if (sp.contains("vad")) {
            String tmp = sp.getString("vad", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                intent.putExtra("vad", tmp);
            }
        }

        if (sp.contains("prop")) {
            String tmp = sp.getString("prop", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                intent.putExtra("prop", Integer.parseInt(tmp));
            }
        }

        // Defaults to true, so the five cue sounds are sent unless the preference has been
        // explicitly turned off.
        if (sp.getBoolean("tips_sound", true)) {
            intent.putExtra("sound_start", R.raw.bdspeech_recognition_start);
            intent.putExtra("sound_end", R.raw.bdspeech_speech_end);
            intent.putExtra("sound_success", R.raw.bdspeech_recognition_success);
            intent.putExtra("sound_error", R.raw.bdspeech_recognition_error);
            intent.putExtra("sound_cancel", R.raw.bdspeech_recognition_cancel);
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the recognizer's connection to its service before the activity itself is torn
        // down.
        speechRecognizer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is forwarded, so a cancelled or failed external recognition
        // leaves both fields as they were.
        if (resultCode == RESULT_OK) {
            Bundle results = data.getExtras();
            onResults(results);
        }
    }


    /**
     * Holds the time of the last onEndOfSpeech, or -1 when none has been recorded since listening
     * started.
     */
    private long speechEndTime = -1;

    @Override
    public void onReadyForSpeech(Bundle params) {
        // Moving to READY_FOR_SPEECH makes the next button click cancel rather than start again.
        speechState = STATE_READY_FOR_SPEECH;
        logMessage("准备就绪，可以开始说话");
    }

    @Override
    public void onBeginningOfSpeech() {
        speechState = STATE_SPEAKING;
        logMessage("检测到用户的已经开始说话");
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        // Recorded so that onResults can report how long recognition took after the user stopped
        // speaking.
        speechEndTime = System.currentTimeMillis();
        speechState = STATE_MANUAL_SPEAK_DONE;
        logMessage("检测到用户的已经停止说话");
    }

    @Override
    public void onError(int error) {
        // Any error returns to idle, so the next click starts a fresh recognition.
        speechState = STATE_WORKING;
        StringBuilder sb = new StringBuilder();
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                sb.append("音频问题");
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                sb.append("连接超时");
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                sb.append("其它客户端错误");
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                sb.append("权限不足");
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                sb.append("网络问题");
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                sb.append("没有匹配的识别结果");
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                sb.append("引擎忙");
                break;
            case SpeechRecognizer.ERROR_SERVER:
                sb.append("服务端错误");
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                sb.append("没有语音输入");
                break;
        }
        // Codes not listed in the switch still log the numeric code, just without a description in
        // front of it.
        sb.append(":" + error);
        logMessage("识别失败：" + sb.toString());
    }

    @Override
    public void onResults(Bundle results) {
        // Measured before anything else so the logged delay covers only the time until this
        // callback arrived.
        long end2finish = System.currentTimeMillis() - speechEndTime;
        speechState = STATE_WORKING;
        ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        logMessage("识别成功：" + Arrays.toString(nbest.toArray(new String[nbest.size()])));
        String json_res = results.getString("origin_result");
        try {
            // The raw "origin_result" string is pretty-printed with four-space indentation when it
            // parses. Any exception falls back to logging it unformatted.
            logMessage("origin_result=\n" + new JSONObject(json_res).toString(4));
        } catch (Exception e) {
            logMessage("origin_result=[warning: bad json]\n" + json_res);
        }

        String strEnd2Finish = "";
        // Delays of 60 seconds or more are dropped from the log. For example, 850 ms gives
        // "(waited 850ms)", while the -1 start value produces a huge difference and no note.
        if (end2finish < 60 * 1000) {
            strEnd2Finish = "(waited " + end2finish + "ms)";
        }
        // Only the top candidate is used. It replaces the chosen field's whole text, and an empty
        // string leaves the field unchanged.
        if (recordTarget == 0) {

            if(!nbest.get(0).equals("")){
                titleEdit.setText(nbest.get(0));
            }
        } else {
            if(!nbest.get(0).equals("")) {
                contentEdit.setText(nbest.get(0));
            }
        }

        logMessage(nbest.get(0) + strEnd2Finish);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // Interim hypotheses are only logged. They never touch the edit fields.
        ArrayList<String> nbest = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (nbest.size() > 0) {
            logMessage("~临时识别结果：" + Arrays.toString(nbest.toArray(new String[0])));
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        switch (eventType) {
            // 引擎切换
            case 12:
                int type = params.getInt("engine_type");
                logMessage("*引擎切换至" + (type == 0 ? "在线" : "离线"));
                break;
            // 错误事件
            case 11:
                // String concatenation turns a missing reason into the text "null" instead of
                // failing.
                String reason = params.get("reason") + "";
                logMessage("EVENT_ERROR, " + reason);
                break;
        }
    }
    private void logMessage(String msg) {
        Log.d(TAG, "----" + msg);
    }
    /**
     * Posts the question on a background thread and handles the server's reply on the UI thread.
     */
    class SubmitQuestionTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToast(R.string.network_connection_error);
                // Cancelling before the background step runs means onPostExecute is not called, so
                // the user sees only the network toast.
                cancel(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return submitQuestion(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String submitQuestion(String... params) {
            // Sends the stored login id, password, user name and avatar from loginPrefs, each
            // defaulting to empty, along with the category id and the title and content captured
            // at click time.
            return questionApi.addQuestion(AppPrefs.loginPrefs.getString("parentsid", ""),
                    AppPrefs.loginPrefs.getString("parentspwd", ""),
                    cateId + "",
                    AppPrefs.loginPrefs.getString("user_name", ""),
                    AppPrefs.loginPrefs.getString("parentsavatar", ""),
                    title,
                    content
            );
        }

        protected void handleResult(String result) {
            // A null reply is treated as a failed request.
            if (result == null) {
                showToast(R.string.network_connection_error);
            } else try {
                JSONObject jsonObj = new JSONObject(result);
                // The server's info message is shown whatever the status. The screen closes only
                // when status is exactly "success".
                showToast(jsonObj.optString("info"));
                if (jsonObj.optString("status").equals("success")) {
                    QuestionAddActivity.this.finish();
                    // Sends message 0 to QuestionActivity's refresh handler after this screen
                    // finishes.
                    QuestionActivity.instance.refreshHandler.sendEmptyMessage(0);
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON is only printed, and the screen stays open with
                // the user's text intact.
                e.printStackTrace();
            }
        }
    }
}

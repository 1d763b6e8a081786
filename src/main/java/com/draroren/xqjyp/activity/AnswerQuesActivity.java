/*
 * Collects an answer to a question, shows a live character count against a 500-character cap, and
 * posts the answer with the stored login credentials. onCreate reads the credentials from
 * AppPrefs.loginPrefs and the question extras, builds a ParentApi for the current language, and
 * attaches CharCountWatcher to the input. onClick checks the trimmed text and then calls
 * addAnswer. The callback closes the screen only when the response's "status" is "success".
 */
package com.draroren.xqjyp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for writing and submitting an answer to one question. The question id, title and class id arrive as
 * the "question_id", "question_title" and "class_id" intent extras.
 */
public class AnswerQuesActivity extends BaseActivity {

  /**
   * Login values copied once from AppPrefs.loginPrefs in onCreate; onClick sends the copies and
   * does not re-read the preferences.
   */
  String parentId;
  String parentPassword;
  String childId;
  String nurseryId;
  String questionId;
  String questionTitle;

  ParentApi answerRequester;

  @BindView(R.id.et_answer) EditText mEtAnswer;
  @BindView(R.id.tv_tip_text_count) TextView mTvTipTextCount;
  @BindView(R.id.btn_sumbit_answer) Button mBtnSumbitAnswer;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_answer_ques);
    ButterKnife.bind(this);
    parentId = AppPrefs.loginPrefs.getString("parentsid", "");
    parentPassword = AppPrefs.loginPrefs.getString("parentspwd", "");
    // The child id is stored as an int preference and turned into text here; a missing key gives
    // "0".
    childId = "" + AppPrefs.loginPrefs.getInt("childrenid", 0);
    nurseryId = AppPrefs.loginPrefs.getString("nurseryid", "");
    questionId = getIntent().getStringExtra("question_id");
    questionTitle = getIntent().getStringExtra("question_title");
    answerRequester = new ParentApi(getCurrentLanguage());
    setHeaderLeft("");
    setHeaderTitle(questionTitle);
    // Attached after ButterKnife.bind, because the watcher writes into mTvTipTextCount, which bind
    // sets.
    mEtAnswer.addTextChangedListener(new CharCountWatcher());
  }

  /**
   * The 500 limit applies to the trimmed text, so 502 characters that include two trailing spaces
   * still pass. The counter in CharCountWatcher uses the untrimmed length and would show that
   * input in red.
   */
  @OnClick(R.id.btn_sumbit_answer) public void onClick(View view) {
    String content = mEtAnswer.getText().toString().trim();
    if (TextUtils.isEmpty(content)) {
      showToast("回答内容不能为空！");
    } else if (content.length() > 500) {
      showToast("回答内容请勿超过500字!");
    } else {
      // "class_id" is read from the intent at submit time rather than stored in onCreate.
      answerRequester.addAnswer(parentId, parentPassword, nurseryId, getIntent().getStringExtra("class_id"), questionId, content,
          new StringCallback() {
            @Override public void onResponse(Object o, int i) {
              parseResponse((String) o, i);
            }

            @Override public void onError(Call call, Exception e, int i) {
              showToast(R.string.network_connection_error);
            }

            // If the status is anything other than "success", nothing is shown and the screen
            // stays open. Malformed JSON, or a missing "status" or "info" key, makes getString
            // throw; that JSONException is only logged.
            public void parseResponse(String response, int id) {
              try {
                JSONObject json = new JSONObject(response);
                if (json.getString("status").equals("success")) {
                  showToast(json.getString("info"));
                  finish();
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          });
    }
  }

  /**
   * Turns the field length into the count label: empty text clears it, 1 to 500 characters show
   * "n/500", and more than that shows the number in red.
   */
  class CharCountWatcher implements TextWatcher {
    private CharSequence lastText;
    private final int maxLength = 500;
    String tipText;

    @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      // Keeps the latest text the EditText reports; afterTextChanged reads the Editable directly
      // instead.
      lastText = charSequence;
    }

    @Override public void afterTextChanged(Editable editable) {
      int contentSize = editable.length();

      if (contentSize <= maxLength) {

        if (contentSize == 0) {
          mTvTipTextCount.setText("");
        } else {
          tipText = contentSize + "/" + maxLength;
          mTvTipTextCount.setText(tipText);
        }
      } else {
        // Only the count is wrapped in the font tag, so 512 characters render as a red "512"
        // followed by a plain "/500".
        tipText = "<font color='#ff0000'>" + contentSize + "</font>" + "/" + maxLength;
        mTvTipTextCount.setText(Html.fromHtml(tipText));
      }
    }
  }
}

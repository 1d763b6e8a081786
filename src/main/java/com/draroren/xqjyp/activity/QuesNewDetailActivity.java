/*
 * Shows one question, taken from the intent's "question" extra, and lists the answers the server
 * returns for it. onCreate binds the views, reads the login values from AppPrefs, fills the header
 * from the question and then fetches the answers. onResume fetches them again, so returning to
 * this screen refreshes the list. Each successful fetch stores the parsed list in answers and
 * builds a new adapter over it, and the long-press handler indexes that same list. Long-pressing
 * an answer whose parents id matches the session's offers to delete it, and a reported success
 * reloads the list.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.QuesNewAnsListAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.api.ParentSessionApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.QuesNewAnsListBean;
import com.draroren.xqjyp.entity.QuesNewQuesListBean;
import com.draroren.xqjyp.entity.ResultBean;
import com.draroren.xqjyp.listener.RecyclerItemClickListener;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.widget.CircleImageView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.GenericsCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class QuesNewDetailActivity extends BaseActivity {
    @BindView(R.id.tv_ques_title)
    TextView mTvQuesTitle;
    @BindView(R.id.tv_ques_content)
    TextView mTvQuesContent;
    @BindView(R.id.civ_parents_avatar)
    CircleImageView mCivParentsAvatar;
    @BindView(R.id.tv_parents_name)
    TextView mTvParentsName;
    @BindView(R.id.tv_ques_date)
    TextView mTvQuesDate;
    @BindView(R.id.rv_ques_new_ans_list)
    SuperRecyclerView mRvQuesNewAnsList;
    @BindView(R.id.btn_answer_ques)
    Button mBtnAnswerQues;

    /**
     * Set to this activity in onCreate and used as the Context for the adapter, layout manager,
     * image loading and dialog.
     */
    private Context context;

    /**
     * Built in onCreate with the current language; loadAnswers fetches through it, while answerApi
     * handles deletion.
     */
    ParentApi questionApi;
    ParentSessionApi answerApi;
    QuesNewAnsListAdapter answerAdapter;
    /**
     * Replaced on every successful load; onItemLongClick reads it by adapter position, so it has
     * to stay the list the current adapter was built with.
     */
    private List<QuesNewAnsListBean.QuesNewAnsEntity> answers;
    /**
     * Read once in onCreate; childrenId is the stored int turned into text, "0" when absent, and
     * loadAnswers sends only parentsId, parentsPwd and nurseryId.
     */
    String parentsId;
    String parentsPwd;
    String childrenId;
    String nurseryId;
    /**
     * Deserialized from the "question" extra; initViews, loadAnswers and onClick all dereference
     * it, so the starting intent must carry it.
     */
    QuesNewQuesListBean.QuesNewQuesEntity question;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ques_new_detail);
        ButterKnife.bind(this);
        context = this;
        answerApi = new ParentSessionApi();

        question = (QuesNewQuesListBean.QuesNewQuesEntity) getIntent().getSerializableExtra("question");

        questionApi = new ParentApi(getCurrentLanguage());
        parentsId = AppPrefs.loginPrefs.getString("parentsid", "");
        parentsPwd = AppPrefs.loginPrefs.getString("parentspwd", "");
        childrenId = AppPrefs.loginPrefs.getInt("childrenid", 0) + "";
        nurseryId = AppPrefs.loginPrefs.getString("nurseryid", "");

        // initViews has to run before loadAnswers: it sets the layout manager and shows the
        // progress view that the load's callbacks later swap for the list.
        initViews();
        loadAnswers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the list is requested on first start and again each
        // time the user comes back, for example after answering on AnswerQuesActivity.
        loadAnswers();
    }

    private void loadAnswers() {
        // Requests answers by the question's class id and question id; both callbacks end in
        // showRecycler, so the progress view is dismissed on success, on network error and on
        // unparseable data alike.
        questionApi.getAnswerList(parentsId, parentsPwd, nurseryId, question.getClassId(), question.getQuestionId(), new StringCallback() {
            @Override
            public void onResponse(String s, int i) {
                parseAnswers(s, i);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                mRvQuesNewAnsList.showRecycler();
            }

            public void parseAnswers(String response, int id) {
                com.orhanobut.logger.Logger.json(response);
                QuesNewAnsListBean bean;
                try {
                    // A body that is not valid JSON for QuesNewAnsListBean, or one without a data
                    // list, leaves the current adapter and list untouched.
                    bean = new Gson().fromJson(response, QuesNewAnsListBean.class);
                } catch (JsonParseException e) {
                    bean = null;
                }
                if (bean == null || bean.getData() == null) {
                    mRvQuesNewAnsList.showRecycler();
                    return;
                }
                answers = bean.getData();
                // A fresh adapter is made per load instead of updating the old one, so the rows
                // always match the latest response.
                answerAdapter = new QuesNewAnsListAdapter(context, answers);
                mRvQuesNewAnsList.setAdapter(answerAdapter);
                answerAdapter.notifyDataSetChanged();
                mRvQuesNewAnsList.showRecycler();
            }
        });
    }

    private void initViews() {
        //设置头部栏
        setHeaderLeft("");
        setHeaderTitle("回答");

        // The avatar is loaded only when a value is present; otherwise the view keeps what its
        // layout sets.
        if (!TextUtils.isEmpty(question.getParentsavatar())) {
            Picasso.with(context).load("" + question.getParentsavatar()).into(mCivParentsAvatar);
        }
        mTvQuesTitle.setText(question.getTitle());
        // Empty content hides the view entirely instead of leaving a blank gap.
        if (TextUtils.isEmpty(question.getContent())) {
            mTvQuesContent.setVisibility(View.GONE);
        } else {
            mTvQuesContent.setVisibility(View.VISIBLE);
            mTvQuesContent.setText(question.getContent());
        }
        mTvParentsName.setText(question.getParentsname());
        // The raw date value is shown through DateUtil.formatDate.
        mTvQuesDate.setText(DateUtil.formatDate(question.getDate()));

        layoutManager = new LinearLayoutManager(context);
        mRvQuesNewAnsList.setLayoutManager(layoutManager);
        mRvQuesNewAnsList.showProgress();

        //添加点击事件
        mRvQuesNewAnsList.addOnItemTouchListener(new RecyclerItemClickListener(context, mRvQuesNewAnsList.getRecyclerView(), new RecyclerItemClickListener.ItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                //短按  未定
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // position comes from the touched row and indexes the same list the current
                // adapter shows.
                final QuesNewAnsListBean.QuesNewAnsEntity ansEntity = answers.get(position);
                // Only the signed-in parent's own answers react to a long press; equals is called
                // on the answer's parents id, so that id has to be non-null.
                if (ansEntity.getParentsid().equals(ParentSessionApi.getParentsId())) {    //如果是自己的回答
                    AlertDialog dialog = new AlertDialog.Builder(context).
                            a("确认要删除该回答吗?").
                            b(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).
                            a(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    /**
                                     * 调用接口删除回答
                                     */
                                    answerApi.deleteAnswer(ansEntity.getAnsId(), new GenericsCallback<ResultBean>(new JsonGenericsSerializator()) {
                                        @Override
                                        public void onResponse(ResultBean s, int i) {
                                            handleDeleteResult(s, i);
                                        }

                                        @Override
                                        public void onError(Call call, Exception e, int i) {
                                            // Failure to reach the server shows a generic network
                                            // error and logs the exception; the list is left
                                            // unchanged.
                                            showToast(R.string.net_error);
                                            com.orhanobut.logger.Logger.e(e, "删除失败");
                                        }

                                        public void handleDeleteResult(ResultBean response, int id) {
                                            // The server's info text is shown for either outcome;
                                            // only a status of exactly "success" triggers a
                                            // reload.
                                            showToast(response.getInfo());
                                            if (response.getStatus().equals("success")) {
                                                //删除成功，重新刷新页面的信息
                                                loadAnswers();
                                            }
                                        }
                                    });
                                }
                            }).
                            b();
                    dialog.show();
                }
            }
        }));
    }

    /**
     * Opens the answer screen with the question's id and title; no result is awaited, because
     * onResume reloads the answers on return.
     */
    @OnClick(R.id.btn_answer_ques)
    public void onClick(View v) {
        Intent ansQuesIntent = new Intent(context, AnswerQuesActivity.class);
        ansQuesIntent.putExtra("question_id", question.getQuestionId());
        ansQuesIntent.putExtra("question_title", question.getTitle());
        startActivity(ansQuesIntent);
    }
}

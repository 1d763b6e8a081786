/*
 * Shows a question list under a professor header: position 0 is a ProfessorHolder, and every later
 * position p is a QuestionHolder bound to questions.get(p - 1). The header holds a professor
 * ViewPager with a page indicator and two buttons. The buttons share clickListener, which opens
 * the ask or my-questions screen. Question rows open a detail screen, and voice questions can be
 * played through the system's ACTION_VIEW handler. The title given to the constructor is sent as
 * the "back" extra on every screen launched from here.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.AskActivity;
import com.draroren.xqjyp.activity.QuestionActivity;
import com.draroren.xqjyp.activity.QuestionDetailActivity;
import com.draroren.xqjyp.entity.ProfessorBean;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.xqjyp.fragment.QuestionCateFragment;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.List;

public class MultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final Context context;
    private List<QuestionBean> questions;
    private List<ProfessorBean> professors;
    private FragmentManager fragmentManager;
    private SimpleDateFormat dateFormat;

    private static MediaPlayer mediaPlayer = null;

    private AnimationDrawable animation = null;
    private static boolean playing = false;


    private String title;

    /**
     * title is kept only to pass as the "back" extra. fm is used to build the professor pager
     * adapter.
     */
    public MultipleItemAdapter(Context context, List<QuestionBean> cateList, List<ProfessorBean> pdataList, String title, FragmentManager fm) {
        this.questions = cateList;
        this.professors = pdataList;
        this.context = context;
        this.title = title;
        this.inflater = LayoutInflater.from(context);
        this.fragmentManager = fm;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 (ITEM_TYPE_IMAGE) inflates the professor header layout. Every other type reuses
        // the audio list-item layout as a question row.
        return viewType == (MultipleItemAdapter.ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) ? new ProfessorHolder(inflater.inflate(R.layout.question_function_rv_item, parent, false)) : new QuestionHolder(inflater.inflate(R.layout.common_audio_lv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionHolder) {
            // position 0 is the professor header
            final QuestionBean cate = questions.get(position - 1);
            QuestionHolder tHolder = (QuestionHolder) holder;
            // The play button is hidden first and shown again only when a voice path exists, so a
            // recycled row never keeps a play button from another question.
            tHolder.playView.setVisibility(View.GONE);

            tHolder.nameView.setText(cate.getParentName());
            if (cate.getTitle() == null || cate.getTitle().equals("")) {
                tHolder.captionView.setVisibility(View.GONE);
            } else {
                tHolder.captionView.setVisibility(View.VISIBLE);
            }
            tHolder.captionView.setText(cate.getTitle());
            // The avatar path is relative and gets the fixed server base put in front. The default
            // avatar shows while it loads.
            Picasso.with(context).load("http://server.example" + cate.getParentsAvatar()).placeholder(R.drawable.default_avatar).into(tHolder.avatarView);
            tHolder.dateView.setText(DateUtil.formatDate(cate.getDate() + ""));
            if (cate.getVoicePath() != null && !cate.getVoicePath().equals("")) {
                tHolder.playView.setVisibility(View.VISIBLE);
            }
            tHolder.playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The MIME type comes from the URL's file extension, so the system can offer
                    // an app for that audio type. FLAG_ACTIVITY_NEW_TASK allows the start when
                    // context is not an Activity.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(cate.getVoicePath());
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Intent mediaIntent = new Intent(android.content.Intent.ACTION_VIEW);

                    mediaIntent.setDataAndType(Uri.parse(cate.getVoicePath()), mimeType);
                    mediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mediaIntent);
                }
            });

            tHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QuestionDetailActivity.class);
                    // The detail screen gets only the question's URL, not the bean itself.
                    intent.putExtra("url", cate.getUrl());
                    intent.putExtra("back", title);
                    context.startActivity(intent);
                }
            });
            // A null, empty or literal "null" answerer name shows a fixed no-answer text.
            // Otherwise the name is shown after an expert label.
            if (cate.getAnswerName() == null || cate.getAnswerName().equals("") || cate.getAnswerName().equals("null")) {
                tHolder.professorView.setText("暂无回答");
            } else {
                tHolder.professorView.setText("专家:" + cate.getAnswerName());
            }


        } else if (holder instanceof ProfessorHolder) {
            ProfessorHolder iholder = (ProfessorHolder) holder;
            iholder.quickAskView.setOnClickListener(clickListener);
            iholder.mineView.setOnClickListener(clickListener);
            // With no professors the pager is left empty. The first bind creates the adapter and
            // links the indicator, and later binds only refresh the existing adapter.
            if (professors.size() != 0) {
                if (iholder.pagerAdapter == null) {
                    iholder.pagerAdapter = new ProfessorPagerAdapter(fragmentManager, professors);
                    iholder.pager.setAdapter(iholder.pagerAdapter);
                    iholder.indicator.setViewPager(iholder.pager);
                } else {
                    iholder.pagerAdapter.notifyDataSetChanged();

                }
                // Sends message 0 to QuestionCateFragment's handler while a finger moves on the
                // pager, and 1 on release or cancel. Returning false lets the ViewPager still
                // handle the swipe.
                iholder.pager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                QuestionCateFragment.instance.handler.sendEmptyMessage(1);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                QuestionCateFragment.instance.handler.sendEmptyMessage(0);
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * One listener serves both header buttons and tells them apart by view id. Any other id starts
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btn_quick_ask:
                    intent = new Intent(context, AskActivity.class);
                    intent.putExtra("type", 1);
                    break;
                case R.id.btn_question_mine:
                    intent = new Intent(context, QuestionActivity.class);
                    intent.putExtra("title", context.getResources().getString(R.string.my_question));
                    break;
                default:
                    break;
            }
            if (intent != null) {
                intent.putExtra("back", title);
                context.startActivity(intent);
            }
        }
    };

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header. Every other position is a question.
        return position == 0 ? ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal() : ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty question list still shows the professor
        // header.
        return questions.size() + 1;
    }

    /**
     * The ordinals are the view-type ints: 0 for the header, 1 for question rows.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_IMAGE,
        ITEM_TYPE_TEXT
    }


    public static class ProfessorHolder extends RecyclerView.ViewHolder {
        private ProfessorPagerAdapter pagerAdapter;
        private TextView quickAskView;
        private TextView mineView;
        private ViewPager pager;
        private CirclePageIndicator indicator;

        public ProfessorHolder(View view) {
            super(view);
            this.quickAskView = (TextView) view.findViewById(R.id.btn_quick_ask);
            this.mineView = (TextView) view.findViewById(R.id.btn_question_mine);
            this.pager = (ViewPager) view.findViewById(R.id.pager);
            this.indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        }
    }

    /**
     * Not static, so each holder keeps a reference to its adapter.
     */
    public class QuestionHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        TextView captionView;
        CircleImageView avatarView;
        TextView dateView;


        TextView deleteView;
        ImageView playView;
        TextView professorView;



        View rootView;

        public QuestionHolder(View convertView) {
            super(convertView);

            this.nameView = (TextView) convertView.findViewById(R.id.parents_name);
            this.captionView = (TextView) convertView.findViewById(R.id.notice_lastmsg);
            this.avatarView = (CircleImageView) convertView.findViewById(R.id.parents_avatar);
            this.dateView = (TextView) convertView.findViewById(R.id.notice_date);

            this.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);


            this.professorView = (TextView) convertView.findViewById(R.id.tv_professor);
            // Always visible in this adapter, because every row shows either an answerer name or
            // the no-answer text.
            professorView.setVisibility(View.VISIBLE);
            this.playView = (ImageView) convertView.findViewById(R.id.iv_play);

            // The whole row view, used so a tap anywhere on the row opens the question detail.
            this.rootView = convertView;
        }

    }
}

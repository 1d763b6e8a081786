/*
 * Shows an expert's profile as the first RecyclerView row and the expert's answered questions as
 * the rows below, and plays a question's voice clip when its voice area is tapped. The header is
 * filled from expertJson, and each question row from questions at one less than its position.
 * Playback state lives in the static mediaPlayer and isPlaying, which every adapter instance
 * shares, while playingIconView remembers the icon last tapped in this instance. The click handler
 * sends message 1 to ParentSchoolDetailActivity's playbackHandler before a clip starts.
 * Completion, errors and stop taps send message 0, whenever that activity instance is set.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.AskActivity;
import com.draroren.xqjyp.activity.ParentSchoolDetailActivity;
import com.draroren.xqjyp.activity.QuestionDetailActivity;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * professor's RecyclerView adapter
 */
public class ProfessorMultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String title;
    private int professorId;
    /**
     * Static, so a clip started from one adapter instance is the same player another instance
     * stops or replaces. A new player is created for each clip and set to null once it completes
     * or fails.
     */
    private static MediaPlayer mediaPlayer = null;
    /**
     * Set to true only in onPrepared, so it stays false while a clip is still preparing; stopVoice
     * clears it.
     */
    private static boolean isPlaying = false;
    /**
     * Icon of the row tapped last in this instance; the click handler compares it with the tapped
     * row's icon to tell a stop tap from a switch to another clip.
     */
    private ImageView playingIconView;
    private AnimationDrawable animationDrawable = null;
    /**
     * The ordinals of these constants serve as the integer view types: ITEM_TYPE_IMAGE for the
     * header at position 0, ITEM_TYPE_TEXT for every question row.
     */
    public enum ITEM_TYPE {  //recyclerView item type
        ITEM_TYPE_IMAGE,
        ITEM_TYPE_TEXT
    }
    private final Context context;
    private final LayoutInflater inflater;
    private List<QuestionBean> questions;

    private SimpleDateFormat dateFormat;
    private JSONObject expertJson;

    public ProfessorMultipleItemAdapter (Context context,JSONObject jsonExpert,List<QuestionBean> cateList,String title,int professorId){
        this.questions = cateList;
        this.expertJson = jsonExpert;
        this.context = context;
        this.title = title;
        this.professorId = professorId;
        this.inflater = LayoutInflater.from(context);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        return viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal() ?
                new ProfessorHeaderViewHolder(inflater.inflate(R.layout.professor_detail_rv_header,parent,false)) :
                new QuestionViewHolder(inflater.inflate(R.layout.question_list_rv_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        if (holder instanceof QuestionViewHolder){
            final QuestionViewHolder tHolder = (QuestionViewHolder) holder;
            // Hidden first and shown again below only for a question with a voice path, so a
            // recycled row never keeps the voice area of an earlier question.
            tHolder.voiceLayout.setVisibility(View.GONE);
            final QuestionBean cate = questions.get(position-1); // the position 0 is Header
            tHolder.titleText.setText(cate.getTitle());
            // The stored date is in seconds. The long literal keeps the product in long
            // arithmetic, so a value such as 1,500,000,000 becomes 1,500,000,000,000 ms without
            // int overflow.
            tHolder.dateText.setText(dateFormat.format(new Date(cate.getDate() * 1000L)));
            tHolder.sponsorText.setText(cate.getParentName());
            // A missing name and the literal text "null" both count as no answerer and clear the
            // label, which a recycled row would otherwise keep.
            if(cate.getAnswerName() != null && !cate.getAnswerName().equals("null")){
                tHolder.professorText.setText("专家:" + cate.getAnswerName());
            }else{
                tHolder.professorText.setText("");
            }
            Picasso.with(context)
                    .load("http://img.example" + cate.getParentsAvatar())
                    .placeholder(R.drawable.default_avatar)
                    .into(tHolder.sponsorAvatar);

            if(cate.getVoicePath() != null &&  ! cate.getVoicePath().equals("")) {
                tHolder.voiceLayout.setVisibility(View.VISIBLE);
            }

            tHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QuestionDetailActivity.class);
                    intent.putExtra("url", cate.getUrl());
                    intent.putExtra("back", title);
                    context.startActivity(intent);
                }
            });

            tHolder.voiceLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // There are three cases. If a clip is playing and this row's icon was tapped
                    // last, playback stops and message 0 is sent. If a clip from another row is
                    // playing, it stops, message 1 is sent and this clip starts. If nothing is
                    // playing, message 1 is sent and this clip starts. For example, tapping row A,
                    // then row B, then B again plays A, switches to B, then stops.
                    if(isPlaying){
                        if(playingIconView != null){
                            stopVoice(playingIconView);
                            if(playingIconView != tHolder.voiceIcon){
                                if(ParentSchoolDetailActivity.instance != null){
                                    ParentSchoolDetailActivity.instance.playbackHandler.sendEmptyMessage(1);
                                }
                                playVoice(cate.getVoicePath(), tHolder.voiceIcon);
                            }else{
                                if(ParentSchoolDetailActivity.instance != null){
                                    ParentSchoolDetailActivity.instance.playbackHandler.sendEmptyMessage(0);
                                }
                            }
                        }
                    }else{
                        if(ParentSchoolDetailActivity.instance != null){
                            ParentSchoolDetailActivity.instance.playbackHandler.sendEmptyMessage(1);
                        }
                        playVoice(cate.getVoicePath(), tHolder.voiceIcon);
                    }

                    // Recorded in every case, a stop included, so the next tap is compared against
                    // this row.
                    playingIconView = tHolder.voiceIcon;
                }
            });
        }else if(holder instanceof ProfessorHeaderViewHolder){
            ProfessorHeaderViewHolder iholder = (ProfessorHeaderViewHolder) holder;
            // optString and optInt return an empty string or 0 for a missing key instead of
            // throwing, so a partial expert object still fills the header.
            iholder.nameText.setText(expertJson.optString("username"));
            iholder.companyText.setText("擅长领域"+":"+expertJson.optString("question_class"));
            iholder.answerCountText.setText(""+ expertJson.optInt("counts"));
            iholder.helpCountText.setText(""+ expertJson.optInt("help_counts"));
            iholder.briefText.setText(expertJson.optString("userinfo"));
            Picasso.with(context)
                    .load("http://img.example" + expertJson.optString("useravatar"))
                    .into(iholder.professorAvatar);
            iholder.askButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, AskActivity.class);
                    intent.putExtra("type",2);
                    intent.putExtra("expertId","" + professorId);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position){
        return position == 0 ? ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal() : ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
    }

    @Override
    public int getItemCount(){
        // One extra row for the header; with an empty question list the adapter still shows the
        // header alone.
        return questions.size() + 1;
    }

    /**
     * Builds a new player on every call and prepares it asynchronously, so a remote voiceUrl does
     * not block the calling thread. A failure releases the player, tells the user and reports stop.
     */
    public void playVoice(final String voiceUrl, final ImageView voiceIconView) {
        final AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Each call overwrites the shared reference, so any older player that is still preparing
        // stops being the current one.
        mediaPlayer = new MediaPlayer(); //创建MediaPlayer对象

        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(voiceUrl); //设置数据源
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Covers a tap on another row during preparation: only the player still held
                    // in mediaPlayer may start and animate, and any older one releases itself.
                    if (mp != mediaPlayer) {
                        mp.release();
                        return;
                    }
                    mp.start();  //播放
                    isPlaying = true;
                    startVoiceAnimation(voiceIconView);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    onVoiceError(mp, voiceIconView);
                    // Returning true marks the error as handled, so the completion listener does
                    // not run for the same failure.
                    return true;
                }
            });

            //播完后的listener
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released and set to null before stopVoice runs, so stopVoice
                    // finds mediaPlayer null and does not stop or release it a second time.
                    mediaPlayer.release();
                    mediaPlayer = null;  //然后将对象释掉
                    stopVoice(voiceIconView);
                    if(ParentSchoolDetailActivity.instance != null){
                        ParentSchoolDetailActivity.instance.playbackHandler.sendEmptyMessage(0);
                    }

                }
            });
            mediaPlayer.prepareAsync();     //准备

        } catch (Exception e) {
            // The failing player here is the one just created, so onVoiceError takes its full
            // path: release, reset, toast and message 0.
            onVoiceError(mediaPlayer, voiceIconView);
        }
    }

    private void onVoiceError(MediaPlayer mp, ImageView voiceIconView) {
        // Released whether it is current or not. A stale player from an earlier tap is dropped
        // silently, without touching the current clip's icon or state.
        mp.release();
        if (mp != mediaPlayer) {
            return;
        }
        // Cleared before stopVoice, so that stopVoice does not stop or release the player that was
        // just released.
        mediaPlayer = null;
        // The animation is stopped only if the clip had started; a failure during preparation
        // leaves the icon as it was.
        if (isPlaying) {
            stopVoice(voiceIconView);
        }
        Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
        if(ParentSchoolDetailActivity.instance != null){
            ParentSchoolDetailActivity.instance.playbackHandler.sendEmptyMessage(0);
        }
    }

    public void stopVoice(ImageView voiceIconView) {
        // The cast expects the icon's current drawable to be an AnimationDrawable, as
        // startVoiceAnimation leaves it; afterwards the icon returns to the still image.
        animationDrawable = (AnimationDrawable) voiceIconView.getDrawable();
        animationDrawable.stop();
        isPlaying = false;
        voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
        // The completion and error paths set mediaPlayer to null before calling here, so this step
        // acts only when a tap stops a running clip.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    private void startVoiceAnimation(ImageView voiceIconView){
        // voice_from_icon has to resolve to an animation drawable, because the next line casts the
        // view's drawable to AnimationDrawable.
        voiceIconView.setImageResource(R.drawable.voice_from_icon);
        animationDrawable = (AnimationDrawable) voiceIconView.getDrawable();
        animationDrawable.start();
    }


    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shadows RecyclerView.ViewHolder's own itemView with the same row view, so either
         * reference gives the whole row.
         */
        public View itemView;
        public TextView titleText;
        public TextView dateText;
        public TextView sponsorText;
        public TextView professorText;
        public CircleImageView sponsorAvatar;
        public ImageView voiceIcon;
        public LinearLayout voiceLayout;

        public QuestionViewHolder(final View convertView) {
            super(convertView);
            itemView = convertView;
            titleText = (TextView) convertView.findViewById(R.id.tv_ques_title);
            dateText = (TextView) convertView.findViewById(R.id.tv_ques_date);
            sponsorText = (TextView) convertView.findViewById(R.id.tv_ques_sponser);
            sponsorAvatar = (CircleImageView) convertView.findViewById(R.id.iv_sponser_image);
            professorText = (TextView) convertView.findViewById(R.id.tv_professor);
            voiceIcon = (ImageView)convertView.findViewById(R.id.iv_comment_voice);
            voiceLayout = (LinearLayout)convertView.findViewById(R.id.ll_comment_voice);
        }
    }

    /**
     * Static, so it holds no reference to the adapter. onBindViewHolder can still read its private
     * fields because both sit in the same top-level class.
     */
    public static class ProfessorHeaderViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView professorAvatar;
        private TextView nameText, companyText;
        private TextView answerCountText, helpCountText;
        private TextView briefText;
        private ImageView askButton;
        public ProfessorHeaderViewHolder(final View view) {
            super(view);
            professorAvatar = (CircleImageView) view.findViewById(R.id.civ_professor);
            nameText = (TextView) view.findViewById(R.id.tv_pro_name);
            companyText = (TextView) view.findViewById(R.id.tv_pro_com);
            answerCountText = (TextView) view.findViewById(R.id.tv_answer_num);
            helpCountText = (TextView) view.findViewById(R.id.tv_help_person_num);
            briefText = (TextView) view.findViewById(R.id.tv_professor_brief);
            askButton = (ImageView) view.findViewById(R.id.btn_ask);
        }
    }
}

/*
 * Lists parents' questions with avatar, name, optional title, formatted date and the answering
 * expert, plus a play button when a voice recording exists. Each bind reads the QuestionBean at
 * that position, resets the optional views and then sets their visibility. It also wires two click
 * listeners. The play button hands the recording's URL to whatever app handles its MIME type, and
 * the row reports its bound position to the optional item listener.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.xqjyp.util.TimeFormatUtil;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    private Context context;
    private List<QuestionBean> questions;
    private AnimationDrawable animation = null;
    private static MediaPlayer mediaPlayer = null;
    private static boolean isPlaying = false;
    private QuestionItemClickListener listener;

    public QuestionAdapter(Context context, List<QuestionBean> cates) {
        this.context = context;
        this.questions = cates;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public void setOnItemClickListener(QuestionItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, final int position) {
        final QuestionBean cate = questions.get(position);
        // Hidden first so a recycled row that showed a button does not keep it; the button is
        // shown again below only if this question has a voice path.
        holder.playButton.setVisibility(View.GONE);
        holder.parentName.setText(cate.getParentName());
        // A null or empty title hides the view. setText below still runs, so the view's text
        // always matches the current bean.
        if (cate.getTitle() == null || cate.getTitle().equals("")) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
        }
        holder.title.setText(cate.getTitle());
        Picasso.with(context).load("http://app.example" + cate.getParentsAvatar())
                .placeholder(R.drawable.default_avatar)
                .into(holder.avatar);
        // The date value is turned into a string before formatting, whatever its numeric type.
        holder.date.setText(TimeFormatUtil.formatTime("" + cate.getDate()));
        if (cate.getVoicePath() == null || cate.getVoicePath().equals(""))
            ;
        else {
            holder.playButton.setVisibility(View.VISIBLE);
        }
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hand the voice file over to an external player
                String extension = MimeTypeMap.getFileExtensionFromUrl(cate.getVoicePath());
                // The extension comes from the URL text, e.g. a path ending in .mp3 gives mp3 and
                // an audio MIME type; an unknown extension yields a null type.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                mediaIntent.setDataAndType(Uri.parse(cate.getVoicePath()), mimeType);
                // Needed because context may not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                mediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mediaIntent);
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

        // The literal string "null" is treated like a missing name, so any of the three cases
        // shows the text meaning "no answer yet". Otherwise the name is shown with a prefix
        // meaning "expert".
        if (cate.getAnswerName() == null || cate.getAnswerName().equals("") || cate.getAnswerName().equals("null")) {
            holder.expertName.setText("暂无回答");
        } else {
            holder.expertName.setText("专家:" + cate.getAnswerName());
        }
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_audio_lv_item, parent, false);
        return new QuestionViewHolder(rootView);
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder{
        TextView parentName;
        TextView title;
        CircleImageView avatar;
        TextView date;
        TextView deleteButton;
        ImageView playButton;
        TextView expertName;
        View rootView;

        public QuestionViewHolder(View convertView) {
            super(convertView);
            parentName = (TextView) convertView.findViewById(R.id.parents_name);
            title = (TextView) convertView.findViewById(R.id.notice_lastmsg);
            avatar = (CircleImageView) convertView.findViewById(R.id.parents_avatar);
            date = (TextView) convertView.findViewById(R.id.notice_date);
            deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
            expertName = (TextView) convertView.findViewById(R.id.tv_professor);
            // Made visible once per holder, so each bind only changes its text.
            expertName.setVisibility(View.VISIBLE);
            playButton = (ImageView) convertView.findViewById(R.id.iv_play);
            rootView = convertView;
        }
    }

    public interface QuestionItemClickListener {
        void onItemClick(View view, int position);
    }
}

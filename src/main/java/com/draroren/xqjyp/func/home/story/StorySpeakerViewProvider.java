/*
 * Fills one list row for each parent's recording of a story, showing the avatar, parent name, date
 * and average rating, and routes taps on the play and rate areas to listeners that the hosting
 * screen sets. Method b inflates item_story_speaker into a ViewHolder whose fields ButterKnife
 * fills, and method a binds a StoryDetailBean.ParentStory into that holder. The listeners are read
 * when a tap happens, not when the row is bound. setPlayListener and setRateListener can therefore
 * be called before or after rows appear, and a null listener makes the tap do nothing.
 */
package com.draroren.xqjyp.func.home.story;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.StoryDetailBean;
import com.draroren.xqjyp.util.DateUtils;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

public class StorySpeakerViewProvider extends me.drakeet.multitype.b<StoryDetailBean.ParentStory, StorySpeakerViewProvider.ViewHolder> {
    /**
     * Used only as the Picasso context for loading avatars.
     */
    private Activity activity;
    private PlayClickListener playListener;
    private RateClickListener rateListener;

    public StorySpeakerViewProvider(Activity activity){
        this.activity = activity;
    }

    @NonNull
    @Override
    protected ViewHolder b(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_story_speaker, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void a(@NonNull final ViewHolder holder, @NonNull StoryDetailBean.ParentStory parentStory) {
        // The avatar path is appended to a fixed server prefix; the default avatar shows while
        // loading and stays if the load fails.
        Picasso.with(activity)
                .load("http://app.example" + parentStory.getParentsavatar())
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(holder.ivParentAvatar);
        holder.tvDetailParentName.setText(parentStory.getParentsname());
        // addtime is a string of seconds, which Long.valueOf parses and the factor 1000 turns into
        // milliseconds, so "60" becomes 60000; a non-numeric value throws NumberFormatException.
        holder.tvDetailStoryTime.setText(DateUtils.formatMillis(Long.valueOf(parentStory.getAddtime()) * 1000L, "yyyy-MM-dd"));
        String rateScoreAvg;
        // A plain "0" is shown as "0.0"; any other value is shown unchanged after the rating
        // label.
        if (parentStory.getXing_avg().equals("0")){
            rateScoreAvg = "0.0";
        } else {
            rateScoreAvg = parentStory.getXing_avg();
        }
        holder.tvDetailRateScore.setText("评分" + rateScoreAvg);

        // A new listener is attached on each bind so it captures the current holder; the int from
        // a(holder) is computed at click time and passed on as the position.
        holder.flBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null){
                    playListener.onClick(v, holder.tvDetailParentName, a(holder));
                }
            }
        });

        holder.llBtnDetailRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateListener != null){
                    rateListener.onClick(v, a(holder));
                }
            }
        });
    }

    public void setPlayListener(PlayClickListener onPlayButtonClickListener){
        this.playListener = onPlayButtonClickListener;
    }

    public void setRateListener(RateClickListener onRateButtonOnClickListener){
        this.rateListener = onRateButtonOnClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_parent_avatar)
        CircleImageView ivParentAvatar;
        @BindView(R.id.iv_player_status)
        ImageView ivPlayerStatus;
        @BindView(R.id.fl_btn_play)
        FrameLayout flBtnPlay;
        @BindView(R.id.tv_detail_parent_name)
        TextView tvDetailParentName;
        @BindView(R.id.tv_detail_story_time)
        TextView tvDetailStoryTime;
        @BindView(R.id.tv_detail_rate_score)
        TextView tvDetailRateScore;
        @BindView(R.id.ll_btn_detail_rate)
        LinearLayout llBtnDetailRate;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives the tapped play area, the row's name view and the position, so the host can update
     * that row's display.
     */
    public interface PlayClickListener{
        void onClick(View view, TextView name, int position);
    }

    public interface RateClickListener{
        void onClick(View view, int position);
    }
}

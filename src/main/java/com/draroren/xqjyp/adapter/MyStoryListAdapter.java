/*
 * Shows the user's stories as title and date rows, expands the row whose play button was tapped to
 * reveal its title and content, and plays that story's audio through one AudioPlayer.
 * selectedPosition, expandedBody and playButton carry the last tapped row across clicks and into
 * later binds. Each tap either starts the tapped row's audio from the beginning, pausing another
 * row first, or pauses or resumes the current one, and the static playing flag tracks which.
 * pausePlayer and releasePlayer let the owning screen stop the player.
 */
package com.draroren.xqjyp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.MyStoryListBean;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.widget.AudioPlayer;
import com.draroren.xqjyp.widget.PlayerUnableSeekBar;

import java.util.List;

public class MyStoryListAdapter extends RecyclerView.Adapter<MyStoryListAdapter.ViewHolder> {

    private List<MyStoryListBean.MyStoryBean> dataList;
    private Context mContext;
    private RecyclerView recyclerView;

    private Activity activity;
    private AudioPlayer player;
    /**
     * Static, so every instance of this adapter shares it; it is resynced with player.isPlaying()
     * only when the selected row is tapped again.
     */
    private static boolean playing = false;
    private LinearLayout expandedBody = null;//点击展开项
    private int selectedPosition = -1;   //未选中状态
    private ImageView playButton = null;

    public MyStoryListAdapter(List<MyStoryListBean.MyStoryBean> dataList, Context context, RecyclerView recyclerView, Activity activity) {
        this.dataList = dataList;
        this.mContext = context;
        this.recyclerView = recyclerView;
        this.activity = activity;
        // One player serves every row; its source, progress bar and status view are switched
        // whenever a different row is tapped.
        player=new AudioPlayer();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_story_list_rv_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position is captured final so the click listener below acts on the row this holder
        // showed when it was bound.
        final MyStoryListBean.MyStoryBean myStoryBean = dataList.get(position);
        //绑定数据
        holder.tvStoryNewTitleList.setText(myStoryBean.getTitle());
        holder.tvStoryNewTime.setText(DateUtil.formatDate(myStoryBean.getAddtime()));
        // Rebinding the selected row, as after it scrolls back into view, reopens its body and
        // points expandedBody, playButton and the player's status view at this holder, because the
        // old holder may now show another row.
        if (position == selectedPosition) {
            holder.tvStoryNewTitle.setText(myStoryBean.getTitle());
            holder.tvStoryNewContent.setText(myStoryBean.getContent());
            holder.llStoryBody.setVisibility(View.VISIBLE);
            holder.ivBtnPlay.setImageResource(player.isPlaying() ? R.mipmap.btn_mystory_stop : R.mipmap.btn_mystory_play);
            expandedBody = holder.llStoryBody;
            playButton = holder.ivBtnPlay;
            player.setStatusView(playButton, R.mipmap.btn_mystory_play);
        } else {
            // A recycled holder may still be expanded from another row, so its body and icon are
            // reset on every bind.
            holder.llStoryBody.setVisibility(View.GONE);
            holder.ivBtnPlay.setImageResource(R.mipmap.btn_mystory_play);
        }


        holder.ivBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the body opened last, which may belong to another row; it is null
                // until the first tap or the first bind of a selected row.
                if (MyStoryListAdapter.this.expandedBody != null) {
                    MyStoryListAdapter.this.expandedBody.setVisibility(View.GONE);
                }
                holder.tvStoryNewTitle.setText(myStoryBean.getTitle());
                holder.tvStoryNewContent.setText(myStoryBean.getContent());

                holder.llStoryBody.setVisibility(View.VISIBLE);

                MyStoryListAdapter.this.expandedBody = holder.llStoryBody;

                //使用ViewTreeObserver，在view绘制完成之后回调
                holder.llStoryContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //移除监听,避免多次调用
                        holder.llStoryContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        //页面显示前拿不到view的坐标和高度,故在view绘制完成之后再计算
                        View selectedView = recyclerView.getChildAt(position);//选中项
                        int currentItemBottom = holder.llStoryContainer.getHeight();//展开项高度
                        //屏幕高度减去状态栏和49dp的底栏
                        int screenHeightImportant = getScreenHeight(activity) - getStatusBarHeight() - com.xiasuhuei321.loadingdialog.view.b.a(mContext, 49);
                    }
                });

                //显示播放相关的信息
                if (playing && selectedPosition != position) { //另一个项正在播放
                    // Another row was playing: pause it and return its button to the play icon
                    // before this row takes over the player.
                    playing = false;
                    player.pause();
                    if (playButton != null) {
                        playButton.setImageResource(R.mipmap.btn_mystory_play);//将原来的播放按钮的播放图标重置为初始状态
                    }
                }

                // Example: with row 2 selected and playing, a tap on row 5 pauses row 2 above,
                // then here loads row 5's audio with its seek bar, makes its button the status
                // view and plays from the start.
                if (selectedPosition != position) {//未播放，或另外一项在播放
                    playButton = holder.ivBtnPlay;
                    holder.ivBtnPlay.setImageResource(R.mipmap.btn_mystory_stop);
                    player.setSource("http://media.example" + myStoryBean.getVideo_path(), holder.skbProgress);
                    player.setStatusView(playButton, R.mipmap.btn_mystory_play);
                    player.play();
                    playing = true;
                } else {//自己在播放
                    // Same row tapped again: the flag is first resynced with the player, which may
                    // have stopped on its own.
                    playing = player.isPlaying();
                    if (!playing && player.isFinished()) {//原来播放停止了，点击再播放
                        holder.ivBtnPlay.setImageResource(R.mipmap.btn_mystory_stop);
                        player.setSource("http://media.example" + myStoryBean.getVideo_path(), holder.skbProgress);
                        player.setStatusView(playButton, R.mipmap.btn_mystory_play);
                        player.play();
                        playing = true;
                    } else {
                        // The icon is chosen from the state before the toggle: with playing true
                        // the track is paused, the button shows the play icon and playing becomes
                        // false.
                        player.togglePlay();
                        if (playing) {
                            holder.ivBtnPlay.setImageResource(R.mipmap.btn_mystory_play);
                        } else {
                            holder.ivBtnPlay.setImageResource(R.mipmap.btn_mystory_stop);
                        }
                        playing = !playing;
                    }


                }

                // Updated only after the branches above, since each of them compares against the
                // previous selection.
                selectedPosition = position;

            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_story_new_title)
        TextView tvStoryNewTitle;
        @BindView(R.id.tv_story_new_content)
        TextView tvStoryNewContent;
        @BindView(R.id.ll_story_body)
        LinearLayout llStoryBody;
        @BindView(R.id.iv_btn_play)
        ImageView ivBtnPlay;
        @BindView(R.id.tv_story_new_title_list)
        TextView tvStoryNewTitleList;
        @BindView(R.id.tv_story_new_time)
        TextView tvStoryNewTime;
        @BindView(R.id.skbProgress)
        PlayerUnableSeekBar skbProgress;
        @BindView(R.id.ll_story_container)
        LinearLayout llStoryContainer;


        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    /**
     * 获取系统状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        // getIdentifier returns 0 when the platform defines no status_bar_height dimension, in
        // which case the height stays 0.
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 暂停播放器
     */
    public void pausePlayer() {
        // Pauses the shared player only; playing, selectedPosition and the row icons are left as
        // they were.
        if (player != null) {
            player.pause();
        }
    }

    /**
     * 销毁播放器
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

}

/*
 * Plays one audio story from a URL given in the launching intent and shows its title and text. A
 * single button toggles playback, and the seek bar is handed to VoicePlayer.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.util.VoicePlayer;

public class StoryPlayerActivity extends BaseActivity {

	private Context context;
	private String title;
	private String url;
	private String content;
	private String backAction;
	private TextView contentView;
	private Button playButton;
	private SeekBar progressBar;
	private VoicePlayer player;
	/**
	 * Turns false only on a pause. Until then a press calls play(url), and afterwards it calls
	 * resume, so after a run that ends with no pause the next press starts the URL again.
	 */
	private boolean notStarted=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_player);
		context=this;
		backAction=getIntent().getStringExtra("back");
		url=getIntent().getStringExtra("url");
		title=getIntent().getStringExtra("title");
		content=getIntent().getStringExtra("content");
		initViews();
		setListeners();		
	}

	private void initViews(){
		setHeaderLeft("");
		setHeaderTitle(title);
		contentView=(TextView)findViewById(R.id.tv_story_content);
		playButton=(Button)findViewById(R.id.btn_play);
		progressBar=(SeekBar)findViewById(R.id.sb_story);
		player=new VoicePlayer(progressBar);
		contentView.setText(content);
	}
	private void setListeners(){
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.mediaPlayer.isPlaying()) {
					player.pause();
					notStarted=false;
					playButton.setText(R.string.play);
				}else{
					if (notStarted) {
						player.play(url);
					}else{
						player.resume();
					}
					playButton.setText(R.string.pause);
				}				
			}
		});
		// Resets the button label when playback ends, so the next press reads as play.
		player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setText(R.string.play);
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released once and set to null, so a later pass here skips the release.
		if(player!=null){
			player.release();
			player=null;
		}
	}

	
		
}

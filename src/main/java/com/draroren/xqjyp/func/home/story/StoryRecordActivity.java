/*
 * Records a spoken version of a story into an mp3 file, plays it back, and uploads it
 * Base64-encoded for the story passed in the launching intent. onCreate reads the intent extras
 * and fixes the file name. The record and play buttons switch the recorder and the MediaPlayer on
 * and off through the isRecording and isPlayingBack flags, while a self-rescheduling handler
 * counts seconds as long as recordingState is RECORDING. The upload button reads the whole file,
 * encodes it and runs UploadAudioTask, which posts it through the ParentApi built in onResume and
 * closes the screen with result code 1 on a "success" status.
 */
package com.draroren.xqjyp.func.home.story;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.audio.AudioRecorder;
import com.draroren.xqjyp.config.AppConstants;
import com.draroren.xqjyp.entity.StatusInfo;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.Base64Utils;
import com.draroren.xqjyp.util.NetworkUtil;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.util.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class StoryRecordActivity extends BaseActivity {

	/**
	 * Bound in onCreate to audioDir plus audioFileName, the same file that playback and upload
	 * read.
	 */
	private AudioRecorder recorder;

	private String audioFileName;
	private String storyContent;
	private String storyTitle;
	private String language;
	private int cateId;
	private int storyId;

	private TextView backView;
	private TextView uploadView;
	private TextView audioTimeView;
	private TextView contentView;
	private ImageView recordButton;
	private ImageView playButton;
	private ProgressBar progressBar;
	private Context context;
	private ParentApi api;

	private Integer pendingCount = 0;

	/**
	 * Created once with the activity and released only in onDestroy; playAudio resets it before
	 * each use so it can be reused for every playback.
	 */
	private MediaPlayer player = new MediaPlayer();
	protected String displayText;
	private int elapsedSeconds = 0;
	protected String audioBase64;// 上传的base64格式语音数据
	private byte[] audioData;// 上传的原语音数据

	private static final int RECORDING = 1;
	private static final int IDLE = 0;
	/**
	 * Gates timerHandler: a message that arrives while IDLE is dropped, so the count stops even if
	 * a tick was already queued.
	 */
	private int recordingState = IDLE;
	private boolean isPlayingBack = false;
	private boolean isRecording = false;
	public View.OnClickListener recordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap while recording or playing stops the recording and restores the record icon;
			// otherwise recording starts and the icon switches to pause.
			if (isRecording || isPlayingBack) {
				recordButton.setImageResource(R.drawable.audio_record);
				isRecording = false;
				stopRecording();
			} else {
				recordButton.setImageResource(R.drawable.audio_pause);
				isRecording = true;
				startRecording(audioFileName);
			}
		}
	};

	public View.OnClickListener playClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Playback needs a recording on disk; before the first recording the file does not
			// exist and a toast is shown instead.
			if (new File(AppConstants.audioDir + audioFileName).exists()) {
				// Playback starts only when nothing is playing or recording; in any other state
				// the tap stops playback and restores the play icon.
				if (!isPlayingBack && !isRecording) {
					isPlayingBack = true;
					playButton.setImageResource(R.drawable.audio_pause);
					playAudio(AppConstants.audioDir + audioFileName);
				} else {
					isPlayingBack = false;
					playButton.setImageResource(R.drawable.audio_play);
					stopPlayback();
				}
			} else {
				StoryRecordActivity.this.showToast(R.string.have_not_record);
			}

		}
	};

	public View.OnClickListener uploadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			displayText = contentView.getText().toString();
			if (NetworkUtil.isNetworkConnected(StoryRecordActivity.this)) {
				try {
					// The whole file is read into memory and Base64-encoded into audioBase64,
					// which UploadAudioTask sends; a missing file makes readFileBytes throw, and
					// the catch shows the not-recorded toast.
					audioData = readFileBytes(AppConstants.audioDir
							+ audioFileName, StoryRecordActivity.this);
					audioBase64 = Base64Utils.encode(audioData);
					if (audioData == null)
						showToast(R.string.begin_record);
					else {
						UploadAudioTask asyncAudio = new UploadAudioTask();
						asyncAudio
								.execute("http://app.example/pmobile.php?s=/Diary/childaudio/");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.have_not_record);
				}
			} else {
				showToast(R.string.network_connection_error);
			}

		}
	};

	public View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Recording and playback are stopped before finishing so the recorder and player are
			// not left running after the screen closes.
			if (isRecording) {
				stopRecording();
			}
			if (isPlayingBack) stopPlayback();
			finish();
		}
	};

	/**
	 * Runs the upload off the main thread: onPreExecute checks the network and opens a progress
	 * dialog, doInBackground calls upload, and onPostExecute hands the StatusInfo to handleResult
	 * back on the main thread.
	 */
	public class UploadAudioTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			// A network type of 0 cancels the task here; after cancel(true) AsyncTask calls
			// onCancelled instead of onPostExecute, so handleResult does not run, and no dialog
			// was opened to dismiss.
			if (NetworkUtils.getNetworkType(context) == 0) {
				showToast(R.string.network_connection_error);
				cancel(true);
			} else
				startProgressDialog(context, R.string.uploading);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			String url = (String) params[0];

			return upload(url);
		}

		@Override
		protected void onPostExecute(Object result) {
			StatusInfo info = (StatusInfo) result;
			handleResult(info);
		}

		/**
		 * Sends the stored parent id and password, the story id as a string and the Base64 audio,
		 * then copies "info" and "status" from the JSON reply; if the call or the parsing throws,
		 * the StatusInfo is returned without those values set.
		 */
		protected StatusInfo upload(String... params) {
			StatusInfo statusinfo = new StatusInfo();
			try {
				String dataString = api.addStory(
						AppPrefs.loginPrefs.getString("parentsid", ""),
						AppPrefs.loginPrefs.getString("parentspwd", ""), ""
								+ storyId, audioBase64);
				JSONObject jsonObj = new JSONObject(dataString);
				statusinfo.setInfo(jsonObj.getString("info"));
				statusinfo.setStatus(jsonObj.getString("status"));
			} catch (Exception e) {
			}
			return statusinfo;
		}

		protected void handleResult(StatusInfo result) {
			stopProgressDialog();
			// Only a "success" status reports result code 1 to the caller and closes the screen;
			// any other status just dismisses the dialog and leaves the user here.
			if ("success".equals(result.getStatus())) {
				StoryRecordActivity.this.setResult(1);
				StoryRecordActivity.this.finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The api is rebuilt on every resume so it uses the current language; uploads depend on
		// it, and onResume runs before any button can be tapped.
		language = getCurrentLanguage();
		api = new ParentApi(language);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_record);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Creates the audio directory up front so the recorder has somewhere to write its file.
		boolean exists = new File(AppConstants.audioDir).exists();
		if (!exists) {
			new File(AppConstants.audioDir).mkdirs();
		}

		// Missing extras default to -1 for the ids and null for the title and content.
		storyId = getIntent().getIntExtra("storyId", -1);
		cateId = getIntent().getIntExtra("cateId", -1);
		storyTitle = getIntent().getStringExtra("title");
		storyContent = getIntent().getStringExtra("content");

		this.context = this;

		initViews();
		bindListeners();

		// The name is fixed once per activity, so every recording, playback and upload on this
		// screen uses the same path.
		audioFileName = SystemClock.currentThreadTimeMillis() + ".mp3";
		recorder = new AudioRecorder(new File(AppConstants.audioDir,
				audioFileName));
		// The recorder updates this bar while recording; stopRecording puts it back to 0.
		recorder.setProgressBar(progressBar);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback and any recording are stopped before the player is released, since a released
		// MediaPlayer cannot be used again.
		stopPlayback();
		if (isRecording) {
			stopRecording();
		}
		player.release();
	}

	private void initViews() {

		setHeaderTitle(storyTitle);
		uploadView = (TextView) findViewById(R.id.tv_right);
		backView = (TextView) findViewById(R.id.tv_back);
		backView.setCompoundDrawables(null, null, null, null);
		backView.setText("");
		ViewUtils.setViewSize(this, backView, 0.07f, 0.07f);

		uploadView.setText(R.string.upload);

		audioTimeView = (TextView) findViewById(R.id.audio_time);
		recordButton = (ImageView) findViewById(R.id.btnMake);
		playButton = (ImageView) findViewById(R.id.btnPlay);

		contentView = (TextView) findViewById(R.id.disp_txt);
		// Scrolling lets long story text fit the fixed text area.
		contentView.setText(storyContent);
		contentView.setMovementMethod(new ScrollingMovementMethod());

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
	}

	private void bindListeners() {
		recordButton.setOnClickListener(recordClickListener);
		playButton.setOnClickListener(playClickListener);
		backView.setOnClickListener(backClickListener);
		uploadView.setOnClickListener(uploadClickListener);
	}

	/**
	 * The first timer message is handled at once, so the display reads 00:01 as soon as recording
	 * starts and then advances each second.
	 */
	private void startRecording(String fileName) {
		try {
			recorder.startRecording();
			playButton.setClickable(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		recordingState = RECORDING;
		timerHandler.sendEmptyMessage(0);
	}

	private void stopRecording() {
		// Removing the pending tick first ends the count; elapsedSeconds goes back to 0, but
		// audioTimeView keeps its last text until the next recording starts.
		timerHandler.removeMessages(0);
		playButton.setClickable(true);
		recorder.stopRecording();
		progressBar.setProgress(0);
		recordingState = IDLE;
		elapsedSeconds = 0;
	}

	private void playAudio(String path) {
		try {
			if (player.isPlaying()) {
				player.stop();
			}
			// reset returns the player to its idle state, the only state in which setDataSource is
			// accepted; the completion listener restores the flag and the play icon when the clip
			// ends by itself.
			player.reset();
			player.setDataSource(path);
			player.prepare();
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlayingBack = false;
					playButton.setImageResource(R.drawable.audio_play);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only stops an active playback; the player stays allocated for reuse, and the callers update
	 * isPlayingBack.
	 */
	private void stopPlayback() {
		try {
			if (player.isPlaying()) {
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Counts recording seconds, rescheduling itself every second while recording
	private Handler timerHandler = new Handler() {
		// Each message adds a second, refreshes the display and queues the next tick a second
		// later, so the chain ends only when stopRecording removes the message or the state is no
		// longer RECORDING.
		public void handleMessage(Message msg) {
			if (recordingState != RECORDING)
				return;
			super.handleMessage(msg);
			elapsedSeconds++;
			audioTimeView.setText(formatElapsed());
			timerHandler.sendMessageDelayed(timerHandler.obtainMessage(0), 1000);
		}
	};

	/**
	 * Builds mm:ss with each part zero-padded to two digits: 7 gives "00:07" and 75 gives "01:15";
	 * minutes have no upper limit, so 6000 gives "100:00".
	 */
	private String formatElapsed() {
		String result;
		if (elapsedSeconds >= 60) {
			int minuteTemp = elapsedSeconds / 60;
			String minuteStr;
			if (minuteTemp > 9) {
				minuteStr = "" + minuteTemp;
			} else {
				minuteStr = "0" + minuteTemp;
			}
			int secTemp = elapsedSeconds % 60;
			String secStr;
			if (secTemp > 9) {
				secStr = "" + secTemp;
			} else {
				secStr = "0" + secTemp;
			}
			result = minuteStr + ":" + secStr;
		} else {
			String secStr;
			if (elapsedSeconds > 9) {
				secStr = "" + elapsedSeconds;
			} else {
				secStr = "0" + elapsedSeconds;
			}
			result = "00:" + secStr;
		}
		return result;
	}

	/**
	 * Copies the file through a 1024-byte buffer into one byte array; a missing file throws
	 * FileNotFoundException to the caller.
	 */
	public static byte[] readFileBytes(String Path, Context context)
			throws Exception {
		FileInputStream inStream = new FileInputStream(Path);
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only playback is stopped here; recording is stopped by the back button or by onDestroy.
		stopPlayback();
	}

}

package com.draroren.xqjyp.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.func.mine.PersonActivity;

/**
 * The main screen: four tabs (home, messages, guidance, me), each an activity of its own. Back
 * asks to be pressed again before the app quits, unless the extra "isShowQuitHints" is false.
 * While visible it listens for the push messages that MyReceiver forwards.
 */
public class MainTabActivity extends TabActivity {

	/**
	 * The receiver below is registered for this action only.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	/** True while this screen is in front; MyReceiver forwards push messages only then. */
	public static boolean isVisible = false;

	/**
	 * Two Back presses within 2000 ms quit the app. The first press only shows the toast.
	 */
	private static final long QUIT_INTERVAL = 2000;

	private TabHost tabHost;
	private boolean isShowQuitHints = true;
	private long lastBackTime = 0;
	private Toast toast;
	private MessageReceiver messageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		UerbParentsApplication.addActivity(this);
		isShowQuitHints = getIntent().getBooleanExtra("isShowQuitHints", true);
		// One toast is reused, so repeated presses do not stack several toasts.
		toast = Toast.makeText(this, R.string.press_again_to_quit, Toast.LENGTH_SHORT);

		tabHost = getTabHost();
		addTab("home", R.string.tab_home, HomeActivity.class);
		addTab("info", R.string.tab_info, ConversationListActivity.class);
		addTab("guidance", R.string.tab_guidance, GuidanceActivity.class);
		addTab("person", R.string.tab_person, PersonActivity.class);
		tabHost.setCurrentTab(0);

		registerMessageReceiver();
	}

	private void addTab(String tag, int labelId, Class<?> screen) {
		tabHost.addTab(tabHost.newTabSpec(tag)
				.setIndicator(getString(labelId))
				.setContent(new Intent(this, screen)));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest start. The quit-hint flag is read again and
		// defaults to true when the extra is absent.
		setIntent(intent);
		isShowQuitHints = intent.getBooleanExtra("isShowQuitHints", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
	}

	@Override
	protected void onPause() {
		isVisible = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Registered in onCreate, so it is always registered by the time this runs.
		unregisterReceiver(messageReceiver);
		UerbParentsApplication.removeActivity(this);
		super.onDestroy();
	}

	/** Back reaches this screen before the tab's own activity sees it. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both down and up are consumed so the tab's activity never sees Back; only the up event
		// calls onBackPressed, so one press counts once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		// Because lastBackTime starts at 0, the first press always shows the toast. Presses at 0
		// and 1500 ms quit. Presses at 0 and 2500 ms show the toast again and restart the window.
		// With hints off, the first press quits.
		if (isShowQuitHints && now - lastBackTime > QUIT_INTERVAL) {
			lastBackTime = now;
			toast.show();
			return;
		}
		UerbParentsApplication.exitApp();
	}

	private void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter(MESSAGE_RECEIVED_ACTION);
		// From Android 13 the export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter);
		}
	}

	/** A pushed message while the tabs are shown: it is shown as a toast. */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra("message");
				// A missing or empty message shows nothing.
				if (message != null && message.length() > 0) {
					Toast.makeText(MainTabActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}

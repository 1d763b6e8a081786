/*
 * Shows the centre's device tree one level at a time and turns a tapped channel into an open
 * monitor. Results of the device manager arrive through DevListListener, which calls showList;
 * showList replaces the adapter and records the shown node, which goUp later uses to pick the
 * parent level. Session events from the centre either reload the tree after a successful re-login
 * or, while this screen is in front, send the user back to the login screen.
 */
package com.lanlanex.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.lanlanex.app.center.MyPlayerController;
import com.lanlanex.app.center.devmgr.CM_DevListAdapter;
import com.lanlanex.app.center.devmgr.CM_GetDevListInterface;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter;
import com.lanlanex.app.util.CM_ActivityUtil;
import com.mivino.monitor.center.devmgr.DeviceManager;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.CM_DeviceInterface;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.DeviceGroup;

import java.util.ArrayList;

/**
 * The monitoring centre's device tree: groups, then devices, then channels. Tapping a channel
 * starts monitoring it and opens the monitor screen; back goes up one level and, at the top,
 * logs out of the centre.
 */
public class CM_MainActivity extends CM_BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ListView devListView;
	private TextView titleText;
	private Button backBtn;
	/**
	 * Replaced on every showList, so positions from onItemClick always refer to the list currently
	 * shown.
	 */
	private CM_DevListAdapter<CM_DeviceInterface<?, ?>> adapter;
	private CM_SDKDevCenter devCenter;
	private DeviceManager devManager;
	private DevListListener devListListener;
	/** The group whose children are shown, or the device whose channels are shown. */
	private Object shownNode = null;
	/** The session events are left to the monitor screen while it is in front. */
	private boolean resumed = false;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CM_SDKDevCenter.MSG_USER_LOGIN:
				// A re-login after a lost connection: the tree is fetched again.
				if (msg.arg1 == 0)
					devManager.reloadTree();
				else if (resumed)
					goToLogin(msg.arg1);
				break;
			// goToLogin shows the error for arg1, opens the login screen and finishes this one.
			case CM_SDKDevCenter.MSG_CONNECT_ERROR:
			case CM_SDKDevCenter.MSG_RECONNECT_FAILED:
			case CM_SDKDevCenter.MSG_CLIENT_LOGOUT:
				if (resumed)
					goToLogin(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cm_main_layout);

		devListView = (ListView) findViewById(R.id.dev_list);
		titleText = (TextView) findViewById(R.id.textTitle);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		devListView.setOnItemClickListener(this);

		devCenter = new CM_SDKDevCenter(this, handler);
		devCenter.addUserListener();
		// The context-free getSDKDevResCenter returns the instance the CM_SDKDevCenter constructor
		// above creates, so that line must run first.
		devManager = CM_SDKDevCenter.getSDKDevResCenter().getCenterOutlet().getDevMgr();
		devListListener = new DevListListener();
		// Nothing is shown yet; the list appears when the manager's result reaches getGroupList.
		devManager.reloadTree();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Channel icons show which channels are being monitored.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		devManager.removeListener(devListListener);
		devCenter.releaseSDKDevRes();
	}

	/**
	 * The node recorded here is what goUp reads to decide where back leads.
	 */
	private void showList(String title, ArrayList<CM_DeviceInterface<?, ?>> items, Object node) {
		shownNode = node;
		titleText.setText(title);
		adapter = new CM_DevListAdapter<CM_DeviceInterface<?, ?>>(this, R.layout.cm_dev_list_item, items);
		devListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CM_DeviceInterface<?, ?> node = adapter.getItem(position);
		adapter.setSelect_Position(position);
		switch (node.getNodeType()) {
		case GROUP:
			devListListener.showGroupList((DeviceGroup) node);
			break;
		case DEVICE:
			// The channels appear only when the manager answers through showDeviceList.
			devManager.fetchDevice(((Device) node).getDeviceId());
			break;
		case CHANNEL:
			// The channel is opened on the shared player controller before the monitor screen is
			// started.
			MyPlayerController.getMyPlayerController(this).getPlayerController()
					.openChannel((CM_Channel) node);
			startActivity(new Intent(this, CM_MonitorActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn)
			goUp();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so the system never finishes the screen directly; goUp
		// decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goUp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** One level up; at the top the monitors are closed, the centre logged out and the screen left. */
	private void goUp() {
		// For example, a device's channels lead back to its group, a subgroup leads to its parent
		// group, and the root group (parent null) or nothing shown leads to closing everything.
		if (shownNode instanceof Device) {
			devListListener.showGroupList(((Device) shownNode).getParent());
		} else if (shownNode instanceof DeviceGroup && ((DeviceGroup) shownNode).getParent() != null) {
			devListListener.showGroupList(((DeviceGroup) shownNode).getParent());
		} else {
			MyPlayerController.getMyPlayerController(this).getPlayerController().closeAllMonitor();
			// Stops the centre's command handling before leaving, which ends the session for this
			// process.
			CM_SDKDevCenter.getSDKDevResCenter().getCenterOutlet().stopCommandHandler();
			finish();
		}
	}

	private void goToLogin(int rc) {
		CM_ActivityUtil.showErrorMessage(this, rc);
		startActivity(new Intent(this, CM_LoginActivity.class));
		finish();
	}

	/** Receives the device manager's results on this screen's thread. */
	private class DevListListener extends CM_GetDevListInterface {

		@Override
		public void initListener(Context context2, DeviceManager mDevManager2) {
			context = CM_MainActivity.this;
			mDevManager = CM_SDKDevCenter.getSDKDevResCenter().getCenterOutlet().getDevMgr();
			mDevManager.addListener(this);
		}

		@Override
		public void onGetDevData() {
		}

		@Override
		public void getGroupList(ArrayList<CM_DeviceInterface<?, ?>> myList) {
			// Recording the root group makes the next back press leave the screen.
			DeviceGroup root = mDevManager.getRootGroup();
			showList(getString(R.string.cm_dev_list_title), myList, root);
		}

		@Override
		public void showDeviceList(Device device) {
			ArrayList<CM_DeviceInterface<?, ?>> items = new ArrayList<CM_DeviceInterface<?, ?>>();
			for (CM_Channel channel : device.getChildren())
				items.add(channel);
			showList(device.toString(), items, device);
		}

		@Override
		public void showGroupList(DeviceGroup group) {
			// A null group, such as the parent of a device without one, leaves the current list
			// unchanged.
			if (group == null)
				return;
			// The root level uses the fixed list title; deeper groups show their own name.
			String title = group.getParent() == null ? getString(R.string.cm_dev_list_title) : group.toString();
			showList(title, group.getChildren(), group);
		}
	}
}

/*
 * Collects the centre login, runs it on a worker thread and reacts to the centre's replies, which
 * CM_SDKDevCenter posts to this screen's Handler. The click handler validates the fields, shows a
 * progress dialog and starts the blocking login; each reply dismisses that dialog and either opens
 * the device list or shows the error. The Handler is registered with the centre in onCreate and
 * detached in onDestroy.
 */
package com.lanlanex.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter;
import com.lanlanex.app.util.CM_ActivityUtil;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;

/**
 * Logs in to the monitoring centre again after the session was lost: user name, password, centre
 * address and port; on success the device list opens.
 */
public class CM_LoginActivity extends CM_BaseActivity implements View.OnClickListener {

	/**
	 * Prefilled values only; userLogin still replaces the host and port when the center_config
	 * preferences hold an address.
	 */
	private static final String DEFAULT_USER = "demo";
	private static final String DEFAULT_HOST = "203.0.113.10";
	private static final String DEFAULT_PORT = "6666";

	private EditText userEdit, pwdEdit, hostEdit, portEdit;
	private Button loginBtn;
	private ProgressDialog loginDialog;
	private CM_SDKDevCenter devCenter;

	/**
	 * Created on the UI thread, so the centre's events and the worker thread's messages are
	 * handled there and can touch the views and the dialog.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CM_SDKDevCenter.MSG_USER_LOGIN:
				dismissDialog();
				// Finishing after starting the device list keeps this screen out of the back
				// stack.
				if (CM_DVS_Center_Error.valueOf(msg.arg1) == CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS) {
					startActivity(new Intent(CM_LoginActivity.this, CM_MainActivity.class));
					finish();
				} else {
					CM_ActivityUtil.showErrorMessage(CM_LoginActivity.this, msg.arg1);
				}
				break;
			case CM_SDKDevCenter.MSG_CONNECT_ERROR:
			case CM_SDKDevCenter.MSG_RECONNECT_FAILED:
			// For a logout, arg1 is the centre's reason rather than a result code, but it goes to
			// the same error message.
			case CM_SDKDevCenter.MSG_CLIENT_LOGOUT:
				dismissDialog();
				CM_ActivityUtil.showErrorMessage(CM_LoginActivity.this, msg.arg1);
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
		setContentView(R.layout.cm_login_layout);

		userEdit = (EditText) findViewById(R.id.cm_user_edit);
		pwdEdit = (EditText) findViewById(R.id.cm_pwd_edit);
		hostEdit = (EditText) findViewById(R.id.cm_host_edit);
		portEdit = (EditText) findViewById(R.id.cm_port_edit);
		loginBtn = (Button) findViewById(R.id.cm_login_btn);
		userEdit.setText(DEFAULT_USER);
		hostEdit.setText(DEFAULT_HOST);
		portEdit.setText(DEFAULT_PORT);
		loginBtn.setOnClickListener(this);

		// Must be registered before any login is started, or the MSG_USER_LOGIN reply would find
		// no listener.
		devCenter = new CM_SDKDevCenter(this, handler);
		devCenter.addUserListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		devCenter.releaseSDKDevRes();
	}

	@Override
	public void onClick(View v) {
		if (v != loginBtn)
			return;
		final String user = userEdit.getText().toString().trim();
		// The password is not trimmed and may be empty; only user, host and port are required.
		final String pwd = pwdEdit.getText().toString();
		final String host = hostEdit.getText().toString().trim();
		String portText = portEdit.getText().toString().trim();
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(host) || TextUtils.isEmpty(portText)) {
			Toast.makeText(this, R.string.cm_login_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		final short port;
		try {
			int value = Integer.parseInt(portText);
			// Values above 32767 are kept as their low 16 bits, so 40000 becomes -25536 as a
			// short.
			if (value < 0 || value > 65535)
				throw new NumberFormatException(portText);
			port = (short) value;
		} catch (NumberFormatException e) {
			Toast.makeText(this, R.string.cm_login_bad_port, Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays up until a login reply or a connect error reaches the Handler.
		loginDialog = new ProgressDialog(this);
		loginDialog.setTitle(R.string.cm_login_title);
		loginDialog.setMessage(getString(R.string.cm_login_running));
		loginDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// userLogin blocks while connecting, which is why it runs here and not on the UI
				// thread.
				int rc = devCenter.userLogin(user, pwd, host, port);
				// A connection that cannot even be started sends no event.
				if (CM_DVS_Center_Error.valueOf(rc) != CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS)
					handler.obtainMessage(CM_SDKDevCenter.MSG_CONNECT_ERROR, rc, 0).sendToTarget();
			}
		}).start();
	}

	/**
	 * Nulling the field makes a second call, such as the one in onDestroy after a reply, do
	 * nothing.
	 */
	private void dismissDialog() {
		if (loginDialog != null && loginDialog.isShowing())
			loginDialog.dismiss();
		loginDialog = null;
	}
}

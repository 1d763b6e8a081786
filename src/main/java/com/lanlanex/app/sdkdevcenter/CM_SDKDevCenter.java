package com.lanlanex.app.sdkdevcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.mivino.monitor.center.account.CenterListener;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.CenterOutlet;

/**
 * A screen's link to the monitoring centre: logs in and posts the centre's events to the
 * screen's Handler (what = event code, arg1 = result).
 */
public class CM_SDKDevCenter implements CenterListener {

	/** Login result (also after an automatic re-login); arg1 = rc. */
	public static final int MSG_USER_LOGIN = 1801;
	/** The centre could not be reached; arg1 = rc. */
	public static final int MSG_CONNECT_ERROR = 1802;
	/** Reconnecting gave up; arg1 = rc. */
	public static final int MSG_RECONNECT_FAILED = 1803;
	/** The centre logged the user out; arg1 = reason. */
	public static final int MSG_CLIENT_LOGOUT = 1804;
	/** Monitor permission; arg1 = 1 permitted, 0 not. */
	public static final int MSG_MONITOR_PERM = 1086;

	/**
	 * Preferences that, when set, point the login at another centre (e.g. a test machine). Their own
	 * file, so that signing out (which clears video_config) keeps them.
	 */
	public static final String PREFS_NAME = "center_config";
	public static final String KEY_CENTER_HOST = "center_host";
	public static final String KEY_CENTER_PORT = "center_port";

	private static final String TAG = "CM_SDKDevCenter";

	private final Context context;
	private Handler handler;
	private final CM_SDKDevResCenter resCenter;

	public CM_SDKDevCenter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// Every instance shares the one process-wide engine; the first call creates it.
		this.resCenter = CM_SDKDevResCenter.getSDKDevResCenter(context);
	}

	public static CM_SDKDevResCenter getSDKDevResCenter() {
		return CM_SDKDevResCenter.getSDKDevResCenter();
	}

	private CenterOutlet outlet() {
		return resCenter.getCenterOutlet();
	}

	public void addUserListener() {
		// Pair with releaseSDKDevRes, which removes this listener and drops the Handler.
		outlet().getResponseHandler().addListener(this);
	}

	public void removeUserListener() {
		outlet().getResponseHandler().removeListener(this);
	}

	/** Detaches this screen from the centre; the engine itself keeps running for other screens. */
	public void releaseSDKDevRes() {
		removeUserListener();
		// Events that still arrive after this are dropped by post, which sees a null handler.
		handler = null;
	}

	/**
	 * Connects to the centre and starts the login; the result arrives as MSG_USER_LOGIN. The
	 * address given is replaced by the centre_host / center_port settings when they are set.
	 * Blocks while connecting, so it is called off the UI thread.
	 */
	public int userLogin(String name, String password, String serverIP, short port) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String host = prefs.getString(KEY_CENTER_HOST, null);
		// An empty host setting counts as unset and keeps the given address.
		if (host != null && host.length() > 0)
			serverIP = host;
		int configPort = prefs.getInt(KEY_CENTER_PORT, 0);
		// A missing key or 0 keeps the given port. A stored value above 32767 becomes negative as
		// a short, e.g. 40000 becomes -25536.
		if (configPort > 0)
			port = (short) configPort;
		Log.i(TAG, "userLogin " + name + "@" + serverIP + ":" + port);
		return outlet().getCenterClient().login(name, password, serverIP, port);
	}

	private void post(int what, int arg1) {
		// Read once into a local, so a concurrent releaseSDKDevRes cannot null it between the
		// check and the send.
		Handler h = handler;
		if (h != null)
			h.obtainMessage(what, arg1, 0).sendToTarget();
	}

	@Override
	public void onUserDataReady(int rc) {
		post(MSG_USER_LOGIN, rc);
	}

	@Override
	public void onGetOwnerPermDataReply(int rc, boolean bReadOnly) {
		// Permitted only when the reply is a success and bReadOnly is true; any error code gives
		// 0.
		boolean permitted = CM_DVS_Center_Error.valueOf(rc) == CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS
				&& bReadOnly;
		post(MSG_MONITOR_PERM, permitted ? 1 : 0);
	}

	@Override
	public void onNotifyPermChange(boolean permRead, boolean permWrite) {
		// Only the read right decides monitoring; permWrite is not used here.
		post(MSG_MONITOR_PERM, permRead ? 1 : 0);
	}

	@Override
	public void onNotifyClientLogout(int iReason) {
		post(MSG_CLIENT_LOGOUT, iReason);
	}

	@Override
	public void onConnectError(int rc) {
		post(MSG_CONNECT_ERROR, rc);
	}

	@Override
	public void onNotifyClientReconnectFailed(int rc2) {
		post(MSG_RECONNECT_FAILED, rc2);
	}

	/**
	 * These replies are not passed on to the screen.
	 */
	@Override
	public void onChangePasswordResponse(int rc) {
	}

	@Override
	public void onSyncLogonAccountBalanceInfo(long uiAMSAccountID, long uiBalance) {
	}

	@Override
	public void onGetAccountBalanceInfo(int rc, long uiAMSAccountID, long uiBalance) {
	}
}

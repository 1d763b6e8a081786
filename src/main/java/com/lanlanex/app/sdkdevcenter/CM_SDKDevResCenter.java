package com.lanlanex.app.sdkdevcenter;

import android.content.Context;

import com.mivino.monitor.center.account.CenterListener;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.CenterOutlet;

/**
 * The one monitoring-centre engine of the process: owns the CenterOutlet (started once) and asks
 * the centre for the user's permissions after each login.
 */
public class CM_SDKDevResCenter {

	/** Network work threads of the engine. */
	private static final int WORK_THREADS = 2;
	/** Video decode threads. */
	private static final int VIDEO_THREADS = 2;

	/**
	 * Guarded by the class lock through both getters.
	 */
	private static CM_SDKDevResCenter sdkDevResCenter = null;

	private final Context context;
	private final CenterOutlet centerOutlet = new CenterOutlet();
	private final CenterController centerController = new CenterController();

	private CM_SDKDevResCenter(Context context) {
		// The application context is kept when there is one, so the singleton does not hold on to
		// an activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Runs once only, because the constructor runs only for the first
		// getSDKDevResCenter(Context).
		centerOutlet.init(WORK_THREADS, VIDEO_THREADS);
		// The listener is not kept in a field, so it stays registered for the life of the engine.
		centerOutlet.getResponseHandler().addListener(new PermRequester());
	}

	/**
	 * Later calls ignore their context and return the first instance.
	 */
	public static synchronized CM_SDKDevResCenter getSDKDevResCenter(Context context) {
		if (sdkDevResCenter == null)
			sdkDevResCenter = new CM_SDKDevResCenter(context);
		return sdkDevResCenter;
	}

	/** The instance made by an earlier getSDKDevResCenter(Context), or null. */
	public static synchronized CM_SDKDevResCenter getSDKDevResCenter() {
		return sdkDevResCenter;
	}

	public Context getContext() {
		return context;
	}

	public CenterOutlet getCenterOutlet() {
		return centerOutlet;
	}

	public CenterController getCenterController() {
		return centerController;
	}

	/** The logged-in user's rights, as the centre last sent them. */
	public class UserPerm {
		public boolean hasMonitorPerm() {
			return centerOutlet.getResponseHandler().getPermRead();
		}

		public boolean hasPTZPerm() {
			return centerOutlet.getResponseHandler().getPermControl();
		}

		public boolean hasRecordPerm() {
			return centerOutlet.getResponseHandler().getPermExport();
		}

		/**
		 * Uses the same export right as hasRecordPerm.
		 */
		public boolean hasCatchPerm() {
			return centerOutlet.getResponseHandler().getPermExport();
		}
	}

	public class CenterController {
		private final UserPerm userPerm = new UserPerm();

		public UserPerm getUserPerm() {
			return userPerm;
		}

		public CenterOutlet getOutlet() {
			return centerOutlet;
		}
	}

	/** Requests the permissions once the user data of a login has arrived. */
	private class PermRequester implements CenterListener {
		@Override
		public void onUserDataReady(int rc) {
			// Permissions are requested only after a successful login; a failed one leaves them as
			// they were.
			if (CM_DVS_Center_Error.valueOf(rc) == CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS)
				centerOutlet.getResponseHandler().requestPermissions();
		}

		@Override
		public void onGetOwnerPermDataReply(int rc, boolean bReadOnly) {
		}

		@Override
		public void onNotifyPermChange(boolean permRead, boolean permWrite) {
		}

		@Override
		public void onNotifyClientLogout(int iReason) {
		}

		@Override
		public void onConnectError(int rc) {
		}

		@Override
		public void onNotifyClientReconnectFailed(int rc2) {
		}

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
}

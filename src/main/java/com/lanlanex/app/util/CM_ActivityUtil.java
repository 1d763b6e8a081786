package com.lanlanex.app.util;

import android.content.Context;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;

/**
 * Shows a monitoring-centre result code to the user.
 */
public class CM_ActivityUtil {

	/** Toasts the text of the wire code rc (see CM_DVS_Center_Error). */
	public static void showErrorMessage(Context context, int rc) {
		CM_DVS_Center_Error error = CM_DVS_Center_Error.valueOf(rc);
		String text = null;
		// A code that CM_DVS_Center_Error does not know, or one without a text in the array, falls
		// back to the unknown-error text with the number.
		if (error != null) {
			text = CM_DVS_Center_Error.valueOfString(
					context.getResources().getStringArray(R.array.cm_center_error), error);
		}
		if (text == null)
			text = context.getString(R.string.cm_error_unknown, rc);
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

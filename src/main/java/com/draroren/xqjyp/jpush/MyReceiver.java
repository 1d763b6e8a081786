/*
 * Handles push broadcasts: it logs every extra, then branches on the intent action. Custom
 * messages are forwarded as an app broadcast, but only while MainTabActivity is visible. On a
 * notification-open action the extras JSON is read for msg_type: 7 starts UpdateService, and any
 * other value opens the activity from resolveTargetClass with the original extras plus an isjpush
 * flag. The other actions are only logged.
 */
package com.draroren.xqjyp.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.d;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.activity.MainTabActivity;
import com.draroren.xqjyp.controls.UpdateService;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + buildExtrasString(bundle));

		if (d.b.equals(intent.getAction())) {
			String regId = bundle.getString(d.m_2);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (d.f_3.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(d.u));

			// 当接收到自定义消息时发个广播出去，告诉主界面
			sendMessageBroadcast(context, bundle);
		} else if (d.g.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				// Read as an int, matching how buildExtrasString prints this key.
				int notifactionId = bundle.getInt(d.y);
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (d.h.equals(intent.getAction())) {
			String content = bundle.getString(d.x);
			Logger.json(content);
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			Log.e("jpush content", "content=" + content);
			if (content != null) {
				try {
					JSONObject jo = new JSONObject(content);
					int msg_type = 0;
					if (jo.has("msg_type")) {
						// msg_type arrives as a JSON string and is parsed to an int; when the key
						// is missing it stays 0 and takes the activity branch.
						msg_type = Integer.parseInt(jo.getString("msg_type"));
					}
					// For example {"msg_type":"7"} starts UpdateService, while {"msg_type":"3"} or
					// no msg_type opens MainTabActivity.
					if (msg_type != 7) {
						Intent i = new Intent();
						Class<?> clazz = resolveTargetClass(i, msg_type);
						i.setClass(context, clazz);
						// The received bundle is reused, so the started activity sees every push
						// extra plus this flag.
						bundle.putBoolean("isjpush", true);
						i.putExtras(bundle);
						// NEW_TASK is needed because a receiver's context is not an Activity;
						// CLEAR_TOP brings an existing instance forward and closes the activities
						// above it.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(i);
					} else {
						Intent service = new Intent(context, UpdateService.class);
						context.startService(service);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		} else if (d.F.equals(intent.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(d.x));

		} else if (d.a.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(d.l, false);
			Log.e(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 拼接所有的 intent extra 数据
	private static String buildExtrasString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = bundle.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			// Each key is read with the type it is stored as: this key as an int, the next as a
			// boolean, and all others as strings.
			if (key.equals(d.y)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(d.l)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// send msg to MainTabActivity
	private void sendMessageBroadcast(Context context, Bundle bundle) {
		// When the main screen is not visible the message is dropped, not queued.
		if (MainTabActivity.isVisible) {
			String message = bundle.getString(d.u);
			String extras = bundle.getString(d.x);
			Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			// Extras are attached only when they parse as a non-empty JSON object; "{}" or invalid
			// JSON gives a broadcast carrying just the message.
			if (!JPushUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (extraJson != null && extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {

				}
			}
			context.sendBroadcast(msgIntent);
		}
	}

	// 点击通知后要打开的界面
	private Class<?> resolveTargetClass(Intent i, int msg_type) {
		Class<?> tar;
		// The switch has only a default branch, so every msg_type resolves to MainTabActivity.
		switch (msg_type){
			default:
				tar = MainTabActivity.class;
				break;
		}
		return tar;
	}
}

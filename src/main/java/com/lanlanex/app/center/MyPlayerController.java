/*
 * Lazily creates one process-wide holder, and on first request one CM_PlayerController built from
 * the SDK resource center for the stored context. Later calls reuse both and ignore any new
 * context passed in.
 */
package com.lanlanex.app.center;

import android.content.Context;

import com.lanlanex.app.center.videomgr.CM_PlayerController;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevResCenter;

public class MyPlayerController {
	
	private static MyPlayerController mController = null;
	private CM_PlayerController playerController = null;
	private Context mContext;
	public MyPlayerController(Context context){
		mContext = context;
	}
	public static MyPlayerController getMyPlayerController(Context context){
		if(mController == null)
			mController = new MyPlayerController(context);
		return mController;
	}
	
	public CM_PlayerController getPlayerController(){
		if(playerController == null)
			playerController = new CM_PlayerController(CM_SDKDevResCenter.getSDKDevResCenter(mContext));
		return playerController;
	}
}

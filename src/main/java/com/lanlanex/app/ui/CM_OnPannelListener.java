/*
 * Callbacks a panel sends to the monitor screen: monitor type, frame rate, the capture, record,
 * listen and split-screen buttons, and pan, focus and zoom events.
 */
package com.lanlanex.app.ui;

import android.view.View;

public interface CM_OnPannelListener {

	public void onSelectMonitorType(int dataFlag);
	public void onClickPlusBtn();
	public void onClickMinusBtn();	
	public void onClickCatchBtn(View v);
	public void onClickRecordingBtn(View v);
	public void onClickListenBtn(View v);
	
	public void onClick1to4Btn(View v);
	

	/**
	 * Each _Down method has an _Up partner; CM_MonitorActivity maps the pair to a move command and
	 * its STOP.
	 */
	public void onTouchUpBtn_Down();
	public void onTouchDownBtn_Down();
	public void onTouchLeftBtn_Down();
	public void onTouchRightBtn_Down();
	public void onTouchUpBtn_Up();
	public void onTouchDownBtn_Up();
	public void onTouchLeftBtn_Up();
	public void onTouchRightBtn_Up();
	public void onMinusFocus_Down();
	public void onPlusFocus_Down();
	public void onMinusMutiple_Down();
	public void onPlusMutiple_Down();
	public void onMinusFocus_Up();
	public void onPlusFocus_Up();
	public void onMinusMutiple_Up();
	public void onPlusMutiple_Up();
}

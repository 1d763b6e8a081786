/*
 * Builds an on-screen camera control panel and passes each press to one CM_OnPannelListener. The
 * caller constructs it, sets the listener, then calls initPannel. initPannel clears the parent
 * container, inflates the panel into this view and adds this view to the parent. Single-tap
 * controls go through onClick: frame rate, capture, record, listen, the 1/4 view switch and the
 * three quality radios. Hold-down controls go through ButtonTouchListener: direction, zoom and
 * focus. They get one callback on press and a matching one on release or cancel. Handlers call the
 * listener directly, so it must be set before the panel gets input.
 */
package com.lanlanex.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;

/**
 * 操作面板
 */
public class CM_PannelControl extends RelativeLayout implements View.OnClickListener{
	/**
	 * Log tag used by setFrameRate.
	 */
	private static final String TAG = "--->CM_PannelControl<---";
	
	/**
	 * Kept for LayoutInflater in initPannelUI. The constructors store it but inflate nothing.
	 */
	private Context context;
	/**操作面板上的控件*/
	private ViewGroup frame_layout,multiple_layout,focus_layout,center_layout,left_layout,data_select_layout;
	/**播放帧率调节按钮*/
	private ImageButton frame_plus,frame_minus;
	/**上下左右控制按钮*/
	private ImageButton up_btn,down_btn,left_btn,right_btn;
	/**预览数据选择*/
	private RadioButton stand_view_select,better_view_select,high_view_select;
	/**聚焦按钮*/
	private ImageButton focus_minus,focus_plus;
	/**变倍按钮*/
	private ImageButton multiple_minus,multiple_plus;
	/**1画面4画面切换按钮*/
	private ImageButton pannel_1to4_btn;
	/**录制按钮、抓图按钮、声音播放按钮*/
	private ImageButton record_btn,catch_btn,listen_btn;
	/**帧率显示*/
	private TextView frame_txt;
	/**变倍显示*/
	private TextView multiple_txt;
	/**聚焦显示*/
	private TextView focus_txt;
	
	/**
	 * Container passed to initPannel. Only this field's assignment uses it.
	 */
	private ViewGroup parent;
	
	/**监听器*/
	private CM_OnPannelListener listener;
	
	/**
	 * Same as the two-argument constructor with no XML attributes.
	 */
	public CM_PannelControl(Context context){
		this(context,null);
	}
	
	/**
	 * The view is empty after construction. Its children and all button fields exist only after
	 * initPannel runs.
	 */
	public CM_PannelControl(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context=context;
	}
	
	/**设置监听器*/
	public void setListener(CM_OnPannelListener listener){
		// Not null-checked here or in any handler.
		this.listener=listener;
	}
	
	public CM_OnPannelListener getListener(){
		return listener;
	}
	
	/**
	 * The parent's existing children are removed before this panel is added, so the panel becomes
	 * the container's only child.
	 */
	public void initPannel(ViewGroup parent){
		this.parent=parent;
		parent.removeAllViews();
		initPannelUI();
		parent.addView(this);
	}
	
	private void initPannelUI(){
		// With attachToRoot true, inflate returns the root, which is this view. So v.findViewById
		// searches the freshly inflated children.
		View v=LayoutInflater.from(context).inflate(R.layout.pannel_control,this,true);
		frame_layout=(ViewGroup)v.findViewById(R.id.layout_frame);
		// Zoom and focus are looked up inside layout_right. Each of their sub-layouts holds a text
		// view with the same id frame_txt, so scoping the search picks the right one.
		multiple_layout=(ViewGroup)(v.findViewById(R.id.layout_right)).findViewById(R.id.layout_multiple);
		focus_layout=(ViewGroup)v.findViewById(R.id.layout_right).findViewById(R.id.layout_focus);
		center_layout=(ViewGroup)v.findViewById(R.id.layout_center);
		left_layout=(ViewGroup)v.findViewById(R.id.layout_left);
		data_select_layout=(ViewGroup)v.findViewById(R.id.monitor_type);
		
		//初始化帧率调节
		frame_plus=(ImageButton)(frame_layout.findViewById(R.id.plus_btn));
		frame_minus=(ImageButton)(frame_layout.findViewById(R.id.minus_btn));
		// Found through frame_layout, because the id frame_txt is reused in the zoom and focus
		// sub-layouts.
		frame_txt=(TextView)(frame_layout.findViewById(R.id.frame_txt));
		frame_plus.setOnClickListener(this);
		frame_minus.setOnClickListener(this);
		
		//初始化变倍调节
		multiple_minus=(ImageButton)multiple_layout.findViewById(R.id.minus_multiple_btn);
		multiple_plus=(ImageButton)multiple_layout.findViewById(R.id.plus_multiple_btn);
		multiple_txt=(TextView)multiple_layout.findViewById(R.id.frame_txt);
		pannel_1to4_btn=(ImageButton)v.findViewById(R.id.layout_right).findViewById(R.id.pannel_1to4_btn);
		// The zoom buttons also get the touch listener below. onClick has no case for their ids,
		// so only their touch callbacks reach the listener.
		multiple_plus.setOnClickListener(this);
		multiple_minus.setOnClickListener(this);
		pannel_1to4_btn.setOnClickListener(this);
		
		//初始化聚焦调节
		focus_minus=(ImageButton)focus_layout.findViewById(R.id.minus_focus_btn);
		focus_plus=(ImageButton)focus_layout.findViewById(R.id.plus_focus_btn);
		focus_txt=(TextView)focus_layout.findViewById(R.id.frame_txt);
		focus_plus.setOnClickListener(this);
		focus_minus.setOnClickListener(this);
		
		//抓图、录像、音频
		catch_btn=(ImageButton)left_layout.findViewById(R.id.catch_btn);
		record_btn=(ImageButton)left_layout.findViewById(R.id.recording_btn);
		listen_btn=(ImageButton)left_layout.findViewById(R.id.listen_btn);
		
		//上下左右
		up_btn=(ImageButton)center_layout.findViewById(R.id.up_btn);
		down_btn=(ImageButton)center_layout.findViewById(R.id.down_btn);
		left_btn=(ImageButton)center_layout.findViewById(R.id.left_btn);
		right_btn=(ImageButton)center_layout.findViewById(R.id.right_btn);
		
		catch_btn.setOnClickListener(this);
		record_btn.setOnClickListener(this);
		listen_btn.setOnClickListener(this);
		
		//初始化数据选择
		stand_view_select=(RadioButton)data_select_layout.findViewById(R.id.radio_stand);
		better_view_select=(RadioButton)data_select_layout.findViewById(R.id.radio_better);
		high_view_select=(RadioButton)data_select_layout.findViewById(R.id.radio_high);
		stand_view_select.setOnClickListener(this);
		better_view_select.setOnClickListener(this);
		high_view_select.setOnClickListener(this);
		
		//设置触摸事件监听器
		ButtonTouchListener bTouchListener=new ButtonTouchListener();
		up_btn.setOnTouchListener(bTouchListener);
		down_btn.setOnTouchListener(bTouchListener);
		left_btn.setOnTouchListener(bTouchListener);
		right_btn.setOnTouchListener(bTouchListener);
		multiple_minus.setOnTouchListener(bTouchListener);
		multiple_plus.setOnTouchListener(bTouchListener);
		focus_minus.setOnTouchListener(bTouchListener);
		focus_plus.setOnTouchListener(bTouchListener);
	}
	
	@Override
	public void onClick(View v) {
		// Any id not listed, such as the zoom and focus buttons, falls through with no action.
		switch(v.getId()){
		case R.id.minus_btn:
			//播放帧率减一
			listener.onClickMinusBtn();
			break;
		case R.id.plus_btn:
			//播放帧率加一
			listener.onClickPlusBtn();
			break;
		case R.id.catch_btn:
			//抓图回调
			listener.onClickCatchBtn(v);
			break;
		case R.id.recording_btn:
			//录制回调
			listener.onClickRecordingBtn(v);
			break;
		case R.id.listen_btn:
			//音频控制
			listener.onClickListenBtn(v);
			break;
		case R.id.pannel_1to4_btn:
			//1画面/4画面切换
			listener.onClick1to4Btn(v);
			break;
		case R.id.radio_stand:
			//普清
			stand_view_select.setChecked(true);
			listener.onSelectMonitorType(0);
			break;
		case R.id.radio_better:
			//清晰
			better_view_select.setChecked(true);
			listener.onSelectMonitorType(1);
			break;
		case R.id.radio_high:
			//高清
			high_view_select.setChecked(true);
			listener.onSelectMonitorType(2);
			break;
		}
	}

	
	/**
	 * 设置播放帧率控制按钮可用
	 */
	private void setFreamChangeEnable(boolean bool){
		if(bool){
			// Enabled and disabled states swap the group's background drawable along with both
			// buttons' enabled flag. The same pattern appears in the two methods that follow.
			frame_layout.setBackgroundResource(R.drawable.mp_background);
		}else{
			frame_layout.setBackgroundResource(R.drawable.mp_background_disabled);
		}
		frame_plus.setEnabled(bool);
		frame_minus.setEnabled(bool);
	}
	
	/**
	 * 设置变倍控制按钮可用
	 */
	private void setMultipleChangeEnable(boolean bool){
		if(bool){
			multiple_layout.setBackgroundResource(R.drawable.mp_background);
		}else{
			multiple_layout.setBackgroundResource(R.drawable.mp_background_disabled);
		}
		multiple_minus.setEnabled(bool);
		multiple_plus.setEnabled(bool);
	}
	
	/**
	 * 聚焦可用
	 */
	private void setFocusChangeEnable(boolean bool){
		if(bool){
			focus_layout.setBackgroundResource(R.drawable.mp_background);
		}else{
			focus_layout.setBackgroundResource(R.drawable.mp_background_disabled);
		}
		focus_plus.setEnabled(bool);
		focus_minus.setEnabled(bool);
	}
	
	/**
	 * 设置云台控制按钮可用
	 */
	public void setPTZPerm(boolean PTZ){
		// Changes only enabled flags. Unlike setMultipleChangeEnable and setFocusChangeEnable, it
		// leaves the zoom and focus group backgrounds as they are.
		center_layout.setEnabled(PTZ);
		up_btn.setEnabled(PTZ);
		down_btn.setEnabled(PTZ);
		left_btn.setEnabled(PTZ);
		right_btn.setEnabled(PTZ);
		
		//聚焦、变倍
		multiple_minus.setEnabled(PTZ);
		multiple_plus.setEnabled(PTZ);
		focus_plus.setEnabled(PTZ);
		focus_minus.setEnabled(PTZ);
	}
	
	/**
	 * 语音按钮可用
	 * @param listenPerm
	 */
	public void setListenBtnPerm(boolean listenPerm){
		listen_btn.setEnabled(listenPerm);
	}
	
	/**
	 * 录像按钮可用
	 * @param recordPerm
	 */
	public void setRecordBtnPerm(boolean recordPerm){
		record_btn.setEnabled(recordPerm);
	}
	
	/**
	 * 抓拍按钮可用
	 * @param catchPerm
	 */
	public void setCatchBtnPerm(boolean catchPerm){
		catch_btn.setEnabled(catchPerm);
	}
	
	/**
	 * 设置按钮背景
	 */
	public void setListenBtnBackgroud(int background){
		// The argument is a drawable resource id passed to setBackgroundResource, the same as in
		// the next two setters.
		listen_btn.setBackgroundResource(background);
	}
	
	public void setCatchBtnBackgroud(int background){
		catch_btn.setBackgroundResource(background);
	}
	
	public void setRecordBtnBackgroud(int background){
		record_btn.setBackgroundResource(background);
	}
	
	/**
	 * 获取当前播放的帧率
	 */
	public int getFrameRate(){
		// Reads back the text written by setFrameRate. For example "8F" splits on "F" into "8",
		// and parseInt returns 8. If the text does not start with digits, parseInt throws
		// NumberFormatException.
		String string=frame_txt.getText().toString().split("F")[0];
		return Integer.parseInt(string);
	}
	
	/**
	 * 设置帧率
	 */
	public void setFrameRate(int currentFrame){
		Log.e(TAG,"currentFrame="+currentFrame);
		// Values outside 1..12 are ignored, so the text and the button states stay unchanged. For
		// example, 0 or 13 does nothing.
		if(currentFrame>12||currentFrame<1){
			return;
		}
		// The rate is stored only as text with an "F" suffix. getFrameRate parses it back from
		// there.
		frame_txt.setText(currentFrame+"F");
		// After the range check, this branch means exactly 1, so only plus stays usable. At 12
		// only minus stays usable. For example, 5 enables both.
		if(currentFrame<=1){
			 frame_minus.setEnabled(false);
			 frame_plus.setEnabled(true);
		}else if(currentFrame>=12){
			frame_plus.setEnabled(false);
			frame_minus.setEnabled(true);
		}else{
			frame_minus.setEnabled(true);
			frame_plus.setEnabled(true);
		}
	}

	/**
	 * 设置预览流数据大小
	 */
	public void setMonitorDataFlag(int currentFlag){
		// Codes other than 0, 1 and 2 leave the selection untouched. Unlike onClick, this method
		// does not notify the listener.
		switch(currentFlag){
		case 0:
			stand_view_select.setChecked(true);
			break;
		case 1:
			better_view_select.setChecked(true);
			break;
		case 2:
			high_view_select.setChecked(true);
			break;
		}
	}
	
	/**内部类---触摸事件监听器*/
	class ButtonTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL are handled; cancel is treated as up.
			// Other actions, such as move, send no callback.
			switch(event.getAction()){
			// On press, a direction button replaces the center pad's background with the image for
			// that direction. Zoom and focus buttons only notify the listener.
			case MotionEvent.ACTION_DOWN:
				switch(v.getId()){
				case R.id.up_btn:
					//向上
					center_layout.setBackgroundResource(R.drawable.ptz_up_pressed_background);
					listener.onTouchUpBtn_Down();
					break;
				case R.id.down_btn:
					//向下
					center_layout.setBackgroundResource(R.drawable.ptz_down_pressed_background);
					listener.onTouchDownBtn_Down();
					break;
				case R.id.left_btn:
					//向左
					center_layout.setBackgroundResource(R.drawable.ptz_left_pressed_background);
					listener.onTouchLeftBtn_Down();
					break;
				case R.id.right_btn:
					//向右
					center_layout.setBackgroundResource(R.drawable.ptz_right_pressed_background);
					listener.onTouchRightBtn_Down();
					break;
				case R.id.minus_multiple_btn:
					//变倍减一
					listener.onMinusMutiple_Down();
					break;
				case R.id.plus_multiple_btn:
					//变倍加一
					listener.onPlusMutiple_Down();
					break;
				case R.id.minus_focus_btn:
					//焦距减一
					listener.onMinusFocus_Down();
					break;
				case R.id.plus_focus_btn:
					//焦距加一
					listener.onPlusFocus_Down();
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				switch(v.getId()){
				case R.id.up_btn:
					//向上
					center_layout.setBackgroundResource(R.drawable.pannel_control_background);
					listener.onTouchUpBtn_Up();
					break;
				case R.id.down_btn:
					//向下
					center_layout.setBackgroundResource(R.drawable.pannel_control_background);
					listener.onTouchDownBtn_Up();
					break;
				case R.id.left_btn:
					//向左
					center_layout.setBackgroundResource(R.drawable.pannel_control_background);
					listener.onTouchLeftBtn_Up();
					break;
				case R.id.right_btn:
					//向右
					center_layout.setBackgroundResource(R.drawable.pannel_control_background);
					listener.onTouchRightBtn_Up();
					break;
				case R.id.minus_multiple_btn:
					// Each zoom or focus release sends the Up callback matching the Down sent on
					// press, so the listener can stop the action it started.
					listener.onMinusMutiple_Up();
					break;
				case R.id.plus_multiple_btn:
					listener.onPlusMutiple_Up();
					break;
				case R.id.minus_focus_btn:
					//焦距--
					listener.onMinusFocus_Up();
					break;
				case R.id.plus_focus_btn:
					//焦距++
					listener.onPlusFocus_Up();
					break;
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the button's own handling, such as
			// its pressed state and click detection, still runs.
			return false;
		}
		
	}
}

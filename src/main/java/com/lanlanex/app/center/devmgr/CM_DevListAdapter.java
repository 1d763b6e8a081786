/*
 * Binds a list of device-tree nodes (groups, devices and channels) to rows inflated from a layout
 * resource, and picks an icon, status text and colours for each node type. Every item is cast to
 * CM_DeviceInterface, so the list must hold only such nodes. The setters only store values, and
 * their effect shows on the next getView pass. Channel rows also ask the shared MyPlayerController
 * whether that channel is being monitored live.
 */
package com.lanlanex.app.center.devmgr;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.CM_DeviceInterface;
import com.mivino.monitor.util.CM_DeviceInterface.DEVICE_NODE_TYPE;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.DeviceGroup;
import com.lanlanex.app.center.MyPlayerController;

import java.util.ArrayList;

public class CM_DevListAdapter<T> extends BaseAdapter {
	private Context mContext;
	private static final String TAG;
	static {
		TAG = "-->CM_DevListAdapter<--"; 
	}
	/**
	 * Caches the child views of one inflated row and is stored as the row's tag, so recycled rows
	 * skip findViewById; index records the position last bound.
	 */
	public class ViewHolder {
		public TextView textView;
		public ImageView imageview;
		public ImageButton imagebutton;
		public TextView userState;
		public int index;
	}

	private LayoutInflater inflater;
	private ArrayList<T> data;
	/**
	 * Opaque ARGB black and white, used for unselected and selected channel text.
	 */
	private final int defaultTextColor = 0xff000000;
	private final int selectTextColor = 0xffffffff;
	private CM_DeviceInterface<?,?> parentDevice = null;
	/**
	 * -1 means no row is selected.
	 */
	private int select_position = -1;
	/**
	 * When false, groups and devices draw with their offline icons, and devices show the
	 * client-offline text whatever status they report.
	 */
	private boolean isOnline = true;
	private int resId = 0;
	private ViewHolder m_holder = null;
	private int default_color = R.drawable.list_shape;
	/**
	 * Icon size in pixels. The 20 defaults stay only when the short constructor runs, because the
	 * full constructor reads both sizes from dimension resources.
	 */
	private int item_height = 20;
	private int item_width = 20;
	
	private int item_text_color= android.R.color.black;

	/**
	 * Sets up only the inflater; the item list and the row layout resId are not assigned by this
	 * constructor.
	 */
	public CM_DevListAdapter(Context context) {
		mContext =  context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public CM_DevListAdapter(Context context, int resId, ArrayList<T> data) {
		mContext = context;
		item_width = (int)mContext.getResources().getDimension(R.dimen.dev_item_width);
		item_height = (int)mContext.getResources().getDimension(R.dimen.dev_item_height);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.resId = resId;
		// The parent node is taken from the first item only, so an empty list leaves parentDevice
		// null. For a channel item, getNodeData is treated as its owning Device; for group and
		// device items, it is treated as a DeviceGroup.
		if(data.size()>0){
			T temp = data.get(0);
			assert(temp instanceof CM_DeviceInterface);
			CM_DeviceInterface<?, ?> device_node = (CM_DeviceInterface<?, ?>) temp;
			if(device_node.getNodeType() == DEVICE_NODE_TYPE.GROUP){
				parentDevice = (DeviceGroup) device_node.getNodeData();
			}else if(device_node.getNodeType() == DEVICE_NODE_TYPE.DEVICE){
				parentDevice = (DeviceGroup) device_node.getNodeData();
			}else if(device_node.getNodeType() == DEVICE_NODE_TYPE.CHANNEL){
				parentDevice = (Device) device_node.getNodeData();
			}else
				parentDevice = null;
		}
	}

	public int getCount() {
		return data.size();
	}

	public T getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the root layout's layout_ attributes are not
			// applied to the row.
			convertView = inflater.inflate(resId, null);
			m_holder = new ViewHolder();
			m_holder.textView = (TextView) convertView
					.findViewById(R.id.ItemTitle);
			m_holder.imageview = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			m_holder.imagebutton = (ImageButton) convertView
					.findViewById(R.id.imageButton);
			m_holder.userState = (TextView) convertView
					.findViewById(R.id.devState);
			convertView.setTag(m_holder);
		} else {
			m_holder = (ViewHolder) convertView.getTag();
		}
		// Every field below is set on each call, because a recycled row still carries the previous
		// item's state.
		m_holder.index = position;
		// Keeping the button unfocusable lets clicks on the row itself still reach the list.
		m_holder.imagebutton.setFocusable(false);
		m_holder.imagebutton.setImageResource(R.drawable.attrib_expander);
		m_holder.textView.setText(getItem(position).toString());
		// Forces the icon to item_width by item_height, for example the values last passed to
		// setItemSize.
		ViewGroup.LayoutParams para=m_holder.imageview.getLayoutParams();
		para.height = item_height;
		para.width = item_width;
		m_holder.imageview.setLayoutParams(para);
		T temp = getItem(position);
		assert temp instanceof CM_DeviceInterface;
		CM_DeviceInterface<?, ?> device_node = (CM_DeviceInterface<?, ?>) temp;
		switch (device_node.getNodeType()) {
		case GROUP:
			if (isOnline) {
				m_holder.imageview.setBackgroundResource(R.drawable.group_online);
			} else {
				m_holder.imageview.setBackgroundResource(R.drawable.group_outline);
			}
			m_holder.userState.setText("");
			m_holder.userState.setVisibility(TextView.INVISIBLE);
			break;
		case DEVICE:
			Device mDevice = (Device) device_node;
			if (isOnline){
				// With isOnline true, the icon and text follow the device's status; for example,
				// DEV_NORMAL gives device_online and the dev_normal string.
				m_holder.imageview.setBackgroundResource(getStatusImageRes(mDevice.getStatus()));
				m_holder.userState.setText(getStatusString(mDevice.getStatus()));
			}	
			else {
				m_holder.imageview .setBackgroundResource(R.drawable.device_client_outline);
				m_holder.userState.setText(mContext.getResources().getString(R.string.device_client_outline));
			}
			break;
		case CHANNEL:
			CM_Channel channel = (CM_Channel) device_node;
			// The live-monitor check runs only when the context is an Activity; otherwise the row
			// keeps whatever icon background the recycled view already had.
			if(mContext instanceof Activity){
				if(MyPlayerController.getMyPlayerController(mContext).getPlayerController().isRealMonitor(channel.getGlobalId())){
					m_holder.imageview.setBackgroundResource(R.drawable.channel_online);
				}else
					m_holder.imageview.setBackgroundResource(R.drawable.channel_outline);
			}
			m_holder.userState.setTextColor(selectTextColor);
			// Selection highlighting applies only to channel rows. The selected row gets the
			// selected background and white text; other rows get list_shape, black text and a
			// hidden state label.
			if (position == select_position) {
				convertView.setBackgroundResource(R.drawable.listivew_selected_bg);
				m_holder.textView.setTextColor(selectTextColor);
			} else {
				convertView.setBackgroundResource(default_color);
				m_holder.textView.setTextColor(defaultTextColor);
				m_holder.userState.setVisibility(TextView.INVISIBLE);
			}
			break;
		default:
			// Node types not handled above get the group offline icon and a literal "default"
			// label.
			m_holder.imageview.setBackgroundResource(R.drawable.group_outline);
			m_holder.userState.setText("default");
			break;
		}
		return convertView;
	}

	/**
	 * 设置点中的位置
	 * 
	 * @param sel
	 */
	public void setSelect_Position(int sel) {
		select_position = sel;
	}

	public int getSelect_position() {
		return select_position;
	}

	/**
	 * Returns null when nothing is selected or when the stored position is past the end, for
	 * example after the list shrank.
	 */
	public DEVICE_NODE_TYPE getSelectNodeType() {
		DEVICE_NODE_TYPE result = null;
		if(select_position>=0&&select_position<getCount()){
			T temp = getItem(select_position);
			assert(temp instanceof CM_DeviceInterface);
			CM_DeviceInterface<?, ?> device_node = (CM_DeviceInterface<?, ?>) temp;
			result = device_node.getNodeType();
		}
		return result;
	}

	public CM_DeviceInterface<?, ?> getParentDevice() {
			return parentDevice;
	}

	/**
	 * Replaces the item without redrawing. The cast to T is not checked at runtime, so the item
	 * must already be a CM_DeviceInterface for getView to bind it.
	 */
	@SuppressWarnings("unchecked")
	public void setItem(int position, Object item) {
		data.set(position, (T) item);
	}
	/**
	 * Maps a status to its localized label; null, or a status not listed, yields an empty string.
	 */
	public CharSequence getStatusString(CM_Constants.DEV_STATUS deviceStatus) {
		String result = "";
		if (deviceStatus == null)
			return result;

		switch (deviceStatus) {
		case DEV_OFFLINE:
			result = mContext.getResources().getString(R.string.dev_offline);
			break;
		case DEV_NORMAL:
			result = mContext.getResources().getString(R.string.dev_normal);
			break;
		case DEV_ABNORMAL:
			result = mContext.getResources().getString(R.string.dev_abnormal);
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Maps a status to a device icon. Null yields 0, which setBackgroundResource treats as
	 * clearing the background, and any unlisted status falls back to the abnormal icon.
	 */
	public int getStatusImageRes(CM_Constants.DEV_STATUS deviceStatus) {
		int result = 0;
		if (deviceStatus == null)
			return result;

		switch (deviceStatus) {
		case DEV_OFFLINE:
			result = R.drawable.device_outline;
			break;
		case DEV_NORMAL:
			result = R.drawable.device_online;
			break;
		case DEV_ABNORMAL:
			result = R.drawable.device_abnormal;
			break;
		default:
			result = R.drawable.device_abnormal;
			break;
		}
		return result;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setItemSize(int item_width, int item_height) {
		this.item_width = item_width;
		this.item_height = item_height;
	}

	public void setItem_text_color(int item_text_color) {
		this.item_text_color = item_text_color;
	}
}

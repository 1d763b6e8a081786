package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * The EZ cloud camera access of the signed-in parent, read with Gson from the login reply's
 * "ezVideoInfo" object.
 */
public class EZVideoInfo {
	/**
	 * There are no setters because Gson writes the private fields by reflection.
	 */
	private String accessToken;
	private List<DeviceListBean> deviceList;

	public String getAccessToken() {
		return accessToken;
	}

	public List<DeviceListBean> getDeviceList() {
		return deviceList;
	}

	/** One camera device and the channel numbers the parent may watch. */
	public static class DeviceListBean {
		private String deviceSerial;
		/**
		 * Null when the key is missing. Gson uses the declared element type to give Integer
		 * values.
		 */
		private List<Integer> cameraNo;

		public String getDeviceSerial() {
			return deviceSerial;
		}

		public List<Integer> getCameraNo() {
			return cameraNo;
		}
	}
}

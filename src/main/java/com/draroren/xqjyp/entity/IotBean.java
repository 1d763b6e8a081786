package com.draroren.xqjyp.entity;

/**
 * Reply of the indoor environment record (Gson); data is parsed again as DeviceBean.
 */
public class IotBean {
	private String status;
	/**
	 * Gson turns an Object field into a map, list or primitive. Turn it back into JSON before
	 * reading it as DeviceBean.
	 */
	private Object data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}


	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}

package com.draroren.xqjyp.entity;

/**
 * Status and message of a server reply ({"status","info"}). Both start empty so a failed request
 * reads as a non-success status.
 */
public class StatusInfo {
	/**
	 * Gson calls the implicit no-argument constructor, so a missing key keeps the initial value.
	 * An explicit JSON null still sets null.
	 */
	private String status = "";
	private String info = "";

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}

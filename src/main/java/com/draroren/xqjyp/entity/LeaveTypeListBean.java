/*
 * Gson target for the list of leave types; each LeaveType pairs a String id with a name.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * Leave types (Gson).
 */
public class LeaveTypeListBean {
	/**
	 * Null when the reply has no data key.
	 */
	private List<LeaveType> data;

	public List<LeaveType> getData() {
		return data;
	}

	public void setData(List<LeaveType> data) {
		this.data = data;
	}

	/** One leave type. */
	public static class LeaveType {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}


		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}

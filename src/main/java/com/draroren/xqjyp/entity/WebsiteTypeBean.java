/*
 * Gson target for the website's news types: a status string plus a "data" array of TypeBean. Each
 * TypeBean is shaped like RelationClassList.RelationClass, except that its id is a String.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * School website news types (Gson; status "1" = ok).
 */
public class WebsiteTypeBean {
	private String status;
	private List<TypeBean> data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}


	public List<TypeBean> getData() {
		return data;
	}

	public void setData(List<TypeBean> data) {
		this.data = data;
	}

	/** One news type. */
	public static class TypeBean {
		private String id;
		private String class_name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}


		public String getClass_name() {
			return class_name;
		}

		public void setClass_name(String class_name) {
			this.class_name = class_name;
		}
	}
}

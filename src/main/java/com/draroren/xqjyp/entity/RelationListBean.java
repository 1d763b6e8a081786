/*
 * Gson target for the guardian list of a child. Each element holds an id and a phone number as
 * strings, two names, an avatar and an int list_order, all named after their JSON keys.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * Guardians of the child (Gson).
 */
public class RelationListBean {
	private List<RelationDetailBean> data;

	public List<RelationDetailBean> getData() {
		return data;
	}

	public void setData(List<RelationDetailBean> data) {
		this.data = data;
	}

	/** One guardian. */
	public static class RelationDetailBean {
		/**
		 * A String here, whereas RelationClassList.RelationClass keeps its id as an int.
		 */
		private String id;
		/**
		 * A String, so a value sent as text keeps any leading zero or plus sign.
		 */
		private String parentstel;
		private String parentsname;
		private String name;
		private String parentsavatar;
		/**
		 * Reads 0 when absent. Nothing in this class sorts by it.
		 */
		private int list_order;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}


		public String getParentstel() {
			return parentstel;
		}

		public void setParentstel(String parentstel) {
			this.parentstel = parentstel;
		}


		public String getParentsname() {
			return parentsname;
		}

		public void setParentsname(String parentsname) {
			this.parentsname = parentsname;
		}


		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}


		public String getParentsavatar() {
			return parentsavatar;
		}

		public void setParentsavatar(String parentsavatar) {
			this.parentsavatar = parentsavatar;
		}


		public int getList_order() {
			return list_order;
		}

		public void setList_order(int list_order) {
			this.list_order = list_order;
		}
	}
}

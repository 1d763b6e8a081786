/*
 * Gson target for the classes a guardian may be invited to. It is a "data" array of entries, each
 * with an int id and a class_name named after its JSON key.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * Classes a guardian may be invited to (Gson).
 */
public class RelationClassList {
	private List<RelationClass> data;

	public List<RelationClass> getData() {
		return data;
	}

	public void setData(List<RelationClass> data) {
		this.data = data;
	}

	/** One class. */
	public static class RelationClass {
		/**
		 * An int, so a missing id reads as 0.
		 */
		private int id;
		private String class_name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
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

/*
 * Gson target for the child's health records: data holds one Health per record and is null, not
 * empty, when the reply has none.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * Health records of the child (Gson).
 */
public class HealthBean {
	private List<Health> data;

	public List<Health> getData() {
		return data;
	}

	public void setData(List<Health> data) {
		this.data = data;
	}

	/** One health record. */
	public static class Health {
		private String id;
		private String health_name;
		/**
		 * addtime is a String, so sorting by it compares text unless a caller parses it first.
		 */
		private String addtime;
		private String content;
		/**
		 * height and weight are Strings with no unit attached here, so any arithmetic needs
		 * parsing first.
		 */
		private String height;
		private String weight;
		/**
		 * report_url is kept as sent, and nothing here checks that it is present.
		 */
		private String report_url;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}


		public String getHealth_name() {
			return health_name;
		}

		public void setHealth_name(String health_name) {
			this.health_name = health_name;
		}


		public String getAddtime() {
			return addtime;
		}

		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}


		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}


		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}


		public String getWeight() {
			return weight;
		}

		public void setWeight(String weight) {
			this.weight = weight;
		}


		public String getReport_url() {
			return report_url;
		}

		public void setReport_url(String report_url) {
			this.report_url = report_url;
		}
	}
}

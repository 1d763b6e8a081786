/*
 * Holds a Gson-parsed list of the online question classes: a "data" array whose elements each pair
 * a class id with its display name, both kept as strings.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * Classes of the online questions (Gson).
 */
public class QuesNewClassBean {
	/**
	 * Gson leaves this null when the reply has no "data" key, so code that iterates it needs a
	 * null check first.
	 */
	private List<QuesNewClassEntity> data;

	public List<QuesNewClassEntity> getData() {
		return data;
	}

	public void setData(List<QuesNewClassEntity> data) {
		this.data = data;
	}

	/** One class. */
	public static class QuesNewClassEntity {
		private String questionClassId;
		private String questionClassName;

		public String getQuestionClassId() {
			return questionClassId;
		}

		public void setQuestionClassId(String questionClassId) {
			this.questionClassId = questionClassId;
		}


		public String getQuestionClassName() {
			return questionClassName;
		}

		public void setQuestionClassName(String questionClassName) {
			this.questionClassName = questionClassName;
		}
	}
}

/*
 * Gson target for the answers to one question: data holds one QuesNewAnsEntity per answer and
 * stays null, not empty, when absent.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * Answers to a question (Gson).
 */
public class QuesNewAnsListBean {
	private List<QuesNewAnsEntity> data;

	public List<QuesNewAnsEntity> getData() {
		return data;
	}

	public void setData(List<QuesNewAnsEntity> data) {
		this.data = data;
	}

	/** One answer. */
	public static class QuesNewAnsEntity {
		private String answer_content;
		private String avatar;
		private String username;
		/**
		 * answer_date is text with no parsing, so any ordering by it compares strings.
		 */
		private String answer_date;
		/**
		 * parentsid and ansId are Strings, unlike the int parentsid in PeopleRateBean, so matching
		 * the two needs a conversion.
		 */
		private String parentsid;
		/**
		 * ansId uses camel case while the other fields use underscores, so a name-based mapping
		 * must match each spelling exactly.
		 */
		private String ansId;

		public String getAnswer_content() {
			return answer_content;
		}

		public void setAnswer_content(String answer_content) {
			this.answer_content = answer_content;
		}


		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}


		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}


		public String getAnswer_date() {
			return answer_date;
		}

		public void setAnswer_date(String answer_date) {
			this.answer_date = answer_date;
		}


		public String getParentsid() {
			return parentsid;
		}

		public void setParentsid(String parentsid) {
			this.parentsid = parentsid;
		}


		public String getAnsId() {
			return ansId;
		}

		public void setAnsId(String ansId) {
			this.ansId = ansId;
		}
	}
}

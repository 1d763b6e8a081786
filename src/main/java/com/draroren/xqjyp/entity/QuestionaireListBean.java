/*
 * Gson target for a questionnaire list. The "data" array maps to QuestionaireBean elements, and
 * their field names match the JSON keys verbatim, underscores included, because Gson matches on
 * field names.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * Questionnaires (Gson).
 */
public class QuestionaireListBean {
	private List<QuestionaireBean> data;

	public List<QuestionaireBean> getData() {
		return data;
	}

	public void setData(List<QuestionaireBean> data) {
		this.data = data;
	}

	/** One questionnaire. */
	public static class QuestionaireBean {
		private int id;
		/**
		 * Kept as the raw string from the reply.
		 */
		private String show_url;
		/**
		 * An int, so an absent key reads as 0, the same as an explicit 0.
		 */
		private int answer_status;
		private String wj_name;
		/**
		 * A long that Gson sets to 0 when the key is missing.
		 */
		private long addtime;
		private int is_anonymous;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}


		public String getShow_url() {
			return show_url;
		}

		public void setShow_url(String show_url) {
			this.show_url = show_url;
		}


		public int getAnswer_status() {
			return answer_status;
		}

		public void setAnswer_status(int answer_status) {
			this.answer_status = answer_status;
		}


		public String getWj_name() {
			return wj_name;
		}

		public void setWj_name(String wj_name) {
			this.wj_name = wj_name;
		}


		public long getAddtime() {
			return addtime;
		}

		public void setAddtime(long addtime) {
			this.addtime = addtime;
		}


		public int getIs_anonymous() {
			return is_anonymous;
		}

		public void setIs_anonymous(int is_anonymous) {
			this.is_anonymous = is_anonymous;
		}
	}
}

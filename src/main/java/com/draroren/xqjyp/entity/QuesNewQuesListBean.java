/*
 * Holds a Gson-parsed list of the questions in one class: a "data" array whose elements carry the
 * ids, title, text, the asker's name and avatar, and a date, all as unparsed strings. The element
 * type is Serializable so one question can travel as an Intent extra, which is how
 * QuestionNewFragment hands a tapped row to the answers screen.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Questions of a class (Gson).
 */
public class QuesNewQuesListBean {
	private List<QuesNewQuesEntity> data;

	public List<QuesNewQuesEntity> getData() {
		return data;
	}

	public void setData(List<QuesNewQuesEntity> data) {
		this.data = data;
	}

	/** One question. */
	public static class QuesNewQuesEntity implements Serializable {
		private String classId;
		/**
		 * QuestionNewFragment sends the last held element's questionId as the cursor when it asks
		 * for the next page.
		 */
		private String questionId;
		private String parentsavatar;
		private String title;
		private String content;
		private String parentsname;
		/**
		 * Kept as the raw text from the reply; nothing here parses or formats it.
		 */
		private String date;

		public String getClassId() {
			return classId;
		}

		public void setClassId(String classId) {
			this.classId = classId;
		}


		public String getQuestionId() {
			return questionId;
		}

		public void setQuestionId(String questionId) {
			this.questionId = questionId;
		}


		public String getParentsavatar() {
			return parentsavatar;
		}

		public void setParentsavatar(String parentsavatar) {
			this.parentsavatar = parentsavatar;
		}


		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}


		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}


		public String getParentsname() {
			return parentsname;
		}

		public void setParentsname(String parentsname) {
			this.parentsname = parentsname;
		}


		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}
	}
}

/*
 * A plain mutable record of one parenting question. QuestionCateFragment builds one through these
 * setters for each element of the reply's "questionlist" array.
 */
package com.draroren.xqjyp.entity;

/**
 * A parenting question.
 */
public class QuestionBean {
	private int id;
	private String title;
	private String parentName;
	private String answerName;
	/**
	 * Filled by optLong("date"), so a reply without the key leaves 0 here.
	 */
	private long date;
	/**
	 * Filled by optInt("question_class"), so a missing key reads as 0.
	 */
	private int questionClass;
	/**
	 * Stored exactly as received, with no host prefix added.
	 */
	private String parentsAvatar;
	private String picPath;
	/**
	 * Set only when the reply's file_path is non-empty, and then with the media host prefixed.
	 * Otherwise it stays null, which distinguishes questions without audio.
	 */
	private String voicePath;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}


	public String getAnswerName() {
		return answerName;
	}

	public void setAnswerName(String answerName) {
		this.answerName = answerName;
	}


	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}


	public int getQuestionClass() {
		return questionClass;
	}

	public void setQuestionClass(int questionClass) {
		this.questionClass = questionClass;
	}


	public String getParentsAvatar() {
		return parentsAvatar;
	}

	public void setParentsAvatar(String parentsAvatar) {
		this.parentsAvatar = parentsAvatar;
	}


	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}


	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

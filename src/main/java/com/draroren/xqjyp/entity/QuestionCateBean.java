/*
 * A plain mutable record of one category: a numeric id, a name, a picture reference and a
 * description, with only getters and setters.
 */
package com.draroren.xqjyp.entity;

/**
 * A question or video category.
 */
public class QuestionCateBean {
	/**
	 * A primitive int, so a record that was never filled reads 0 rather than null.
	 */
	private int id;
	private String className;
	private String classPic;
	private String classInfo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}


	public String getClassPic() {
		return classPic;
	}

	public void setClassPic(String classPic) {
		this.classPic = classPic;
	}


	public String getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(String classInfo) {
		this.classInfo = classInfo;
	}
}

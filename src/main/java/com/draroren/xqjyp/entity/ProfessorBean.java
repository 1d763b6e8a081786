package com.draroren.xqjyp.entity;

/**
 * An expert of the Q&A module.
 */
public class ProfessorBean {
	/**
	 * Public fields without accessors. The id reads 0 until assigned.
	 */
	public int id;
	public String nickName;
	public String professorName;
	public String professorPic;
}

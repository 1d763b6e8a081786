/*
 * Public-field holder for one video with no accessors; its int fields default to 0.
 */
package com.draroren.xqjyp.entity;

/**
 * A parent-school video.
 */
public class ParentSchoolBean {
	public int id;
	public int cateId;
	public String videoTitle;
	public String videoPicUrl;
	public String videoContent;
	public String videoUrl;
	public int clicks;
}

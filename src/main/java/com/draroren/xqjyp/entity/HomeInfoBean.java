package com.draroren.xqjyp.entity;

/**
 * One cell of the home and guidance grids. An id of -1 marks a filler cell.
 */
public class HomeInfoBean {
	public int id;
	/** Icon URL; null means the local resource infoImageRid is shown. */
	public String infoImage;
	public String infoText;
	/**
	 * Used only while infoImage is null. Android never assigns resource id 0.
	 */
	public int infoImageRid;
}

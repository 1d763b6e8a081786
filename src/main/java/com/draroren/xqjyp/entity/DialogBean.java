package com.draroren.xqjyp.entity;

/**
 * An entry of the add-growth-note chooser.
 */
public class DialogBean {
	/**
	 * Both are Android resource ids. Left at 0 they refer to no resource.
	 */
	public int imageResId;
	public int textResId;
}

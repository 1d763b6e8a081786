/*
 * Holds the name and avatar of the parent whose recordings are listed, as two plain strings that
 * start null.
 */
package com.draroren.xqjyp.entity;

/**
 * The parent whose recordings are listed.
 */
public class StoryUser {
	private String userName;
	private String userAvatar;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
}

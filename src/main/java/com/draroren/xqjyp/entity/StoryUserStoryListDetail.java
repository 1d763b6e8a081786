/*
 * Gson target for one recording of that parent: title, text, video path and addtime. Here addtime
 * is a long, whereas StoryDetailBean.ParentStory keeps addtime as a string.
 */
package com.draroren.xqjyp.entity;

/**
 * A recording of that parent (Gson).
 */
public class StoryUserStoryListDetail {
	private String title;
	private long addtime;
	private String video_path;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}


	public String getVideo_path() {
		return video_path;
	}

	public void setVideo_path(String video_path) {
		this.video_path = video_path;
	}


	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

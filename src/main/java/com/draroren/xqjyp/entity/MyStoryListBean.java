/*
 * Gson target for the parent's recorded stories, one MyStoryBean each under data; every story
 * field is a String.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * Recorded stories (Gson).
 */
public class MyStoryListBean {
	private List<MyStoryBean> data;

	public List<MyStoryBean> getData() {
		return data;
	}

	public void setData(List<MyStoryBean> data) {
		this.data = data;
	}

	/** One recorded story. */
	public static class MyStoryBean {
		private String title;
		/**
		 * addtime is text, not a parsed date.
		 */
		private String addtime;
		private String content;
		/**
		 * video_path is kept as sent; this class does not check that a path or file exists.
		 */
		private String video_path;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}


		public String getAddtime() {
			return addtime;
		}

		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}


		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}


		public String getVideo_path() {
			return video_path;
		}

		public void setVideo_path(String video_path) {
			this.video_path = video_path;
		}
	}
}

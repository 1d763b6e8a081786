/*
 * Gson target for a story detail reply. "data" is a single object holding the story's title and
 * text, not an array as in the list beans. The sibling "listParentStory" array lists the parents'
 * recordings of that story. Every recording field, including addtime and xing_avg, is a string, so
 * any date formatting or number parsing is up to the caller.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * A story with the parents' recordings of it (Gson).
 */
public class StoryDetailBean {
	private Story data;
	/**
	 * Gson fills this only from the exact key "listParentStory"; a reply without that key leaves
	 * it null.
	 */
	private List<ParentStory> listParentStory;

	public Story getData() {
		return data;
	}

	public void setData(Story data) {
		this.data = data;
	}


	public List<ParentStory> getListParentStory() {
		return listParentStory;
	}

	public void setListParentStory(List<ParentStory> listParentStory) {
		this.listParentStory = listParentStory;
	}

	/** The story text. */
	public static class Story {
		private String title;
		private String content;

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
	}

	/** A parent's recording of the story. */
	public static class ParentStory {
		private String id;
		/**
		 * Kept as received, with no host prefix added here.
		 */
		private String video_path;
		private String parentsavatar;
		private String parentsname;
		private String addtime;
		/**
		 * A string, so turning it into a number means handling null or non-numeric text.
		 */
		private String xing_avg;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}


		public String getVideo_path() {
			return video_path;
		}

		public void setVideo_path(String video_path) {
			this.video_path = video_path;
		}


		public String getParentsavatar() {
			return parentsavatar;
		}

		public void setParentsavatar(String parentsavatar) {
			this.parentsavatar = parentsavatar;
		}


		public String getParentsname() {
			return parentsname;
		}

		public void setParentsname(String parentsname) {
			this.parentsname = parentsname;
		}


		public String getAddtime() {
			return addtime;
		}

		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}


		public String getXing_avg() {
			return xing_avg;
		}

		public void setXing_avg(String xing_avg) {
			this.xing_avg = xing_avg;
		}
	}
}

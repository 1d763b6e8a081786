/*
 * Gson target for nutrition articles under data; each NutritionEntity carries a title, picture
 * path, time and link, all as Strings.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * Nutrition articles (Gson).
 */
public class NutritionListBean {
	private List<NutritionEntity> data;

	public List<NutritionEntity> getData() {
		return data;
	}

	public void setData(List<NutritionEntity> data) {
		this.data = data;
	}

	/** One article. */
	public static class NutritionEntity {
		private String title;
		/**
		 * pic_path and url are separate strings, and nothing here joins them with a host.
		 */
		private String pic_path;
		/**
		 * addtime stays text, with no date parsing.
		 */
		private String addtime;
		private String url;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}


		public String getPic_path() {
			return pic_path;
		}

		public void setPic_path(String pic_path) {
			this.pic_path = pic_path;
		}


		public String getAddtime() {
			return addtime;
		}

		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}


		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}

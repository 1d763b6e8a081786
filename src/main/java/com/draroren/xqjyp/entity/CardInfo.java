/*
 * Gson target listing the child's cards, each reduced to its card number string.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * The child's attendance cards (Gson: {"data":[{"card_number"}]}).
 */
public class CardInfo {
	/**
	 * Null, not empty, when the reply lacks data, so check it before iterating.
	 */
	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	/** One card. */
	public static class DataBean {
		private String card_number;

		public String getCard_number() {
			return card_number;
		}

		public void setCard_number(String card_number) {
			this.card_number = card_number;
		}
	}
}

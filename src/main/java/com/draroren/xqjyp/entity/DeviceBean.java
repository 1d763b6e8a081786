/*
 * Holder for one reading time and its per-room readings; PointBean is a static nested class, so it
 * can be created without a DeviceBean.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * Indoor environment readings of one time (Gson).
 */
public class DeviceBean {
	/**
	 * timestamp is a String, not a number, and nothing here parses it.
	 */
	private String timestamp;
	private List<PointBean> values;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}


	public List<PointBean> getValues() {
		return values;
	}

	public void setValues(List<PointBean> values) {
		this.values = values;
	}

	/** Readings of one room. */
	public static class PointBean {
		private String title;
		/**
		 * temperature, pm25 and humidity are Strings, so charts or thresholds must parse them and
		 * handle null or non-numeric text.
		 */
		private String temperature;
		private String pm25;
		private String humidity;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}


		public String getTemperature() {
			return temperature;
		}

		public void setTemperature(String temperature) {
			this.temperature = temperature;
		}


		public String getPm25() {
			return pm25;
		}

		public void setPm25(String pm25) {
			this.pm25 = pm25;
		}


		public String getHumidity() {
			return humidity;
		}

		public void setHumidity(String humidity) {
			this.humidity = humidity;
		}
	}
}

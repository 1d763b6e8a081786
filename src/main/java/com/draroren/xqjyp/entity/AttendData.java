/*
 * One swipe as read by Gson, with no conversion: addtime is a raw long, and temperature and photo
 * stay strings exactly as sent.
 */
package com.draroren.xqjyp.entity;

/**
 * One card swipe (Gson).
 */
public class AttendData {
	private String card_number;
	private long addtime;
	/**
	 * A String, so callers must parse it before any numeric check.
	 */
	private String temperature;
	private String photo;

	public String getCard_number() {
		return card_number;
	}

	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}


	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}


	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}


	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}

/*
 * Gson target for one month: days stays text, and data holds the swipes and is left null rather
 * than empty when the reply has no data key.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

/**
 * A month of card swipes (Gson: {"days","data":[...]}).
 */
public class AttendBean {
	private String days;
	private List<AttendData> data;

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}


	public List<AttendData> getData() {
		return data;
	}

	public void setData(List<AttendData> data) {
		this.data = data;
	}
}

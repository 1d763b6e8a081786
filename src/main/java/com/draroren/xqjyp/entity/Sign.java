/*
 * The attendance of one day: its date plus sign-in and sign-off times, all unparsed strings, and
 * each null until set.
 */
package com.draroren.xqjyp.entity;

/**
 * Sign-in and sign-off times of one day.
 */
public class Sign {
	private String date;
	private String signOn;
	private String signOff;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}


	public String getSignOn() {
		return signOn;
	}

	public void setSignOn(String signOn) {
		this.signOn = signOn;
	}


	public String getSignOff() {
		return signOff;
	}

	public void setSignOff(String signOff) {
		this.signOff = signOff;
	}
}

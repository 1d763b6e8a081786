/*
 * Stores a date-time as a day count and a scaled time of day, converting through the JVM's raw
 * time-zone offset, which ignores daylight saving.
 */
package com.mivino.lang;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SGDateTime implements Marshallable {
	private static final long localOffset = TimeZone.getDefault().getRawOffset();
	protected final Date date = new Date();

	public void setTime(int time) {
		long dt = (getDays() - 719528) * 86400000L + time / 10 - localOffset;
		date.setTime(dt);
	}

	public void setDateTime(int days, int time) {
		long dt = (days - 719528) * 86400000L + time / 10 - localOffset;
		date.setTime(dt);
	}

	/**
	 * 转换成yyyy-MM-dd HH:mm:ss格式时间返回
	 */
	@Override
	public String toString() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(date);
		return dateString;
	}

	public int getDays() {
		// Local 1970-01-01 yields 719528, and each later local day adds one.
		return (int)((date.getTime() + localOffset) / 86400000L) + 719528;
	}

	public int getTimeValue() {
		int ret = (int) ((date.getTime() + localOffset) / 1000L);
		// Seconds of the day times 10000, so 01:00:00 gives 3600 * 10000 = 36000000, and setTime
		// divides by 10 to get 3600000 ms back.
		return ((ret + 86400) % 86400) * 10000; 
	}
	
	@Override
	public void serializeFrom(SerialBuffer is) {
		int days = is.readInt();
		int time = is.readInt();
		setDateTime(days, time);
	}

	@Override
	public void serializeTo(SerialBuffer os) {
		os.writeInt(getDays());
		os.writeInt(getTimeValue());
	}
}
